package com.mivorio.dev614192.app679673;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shows AdLoader's ad over an activity. Playing audio pauses while the ad shows, and the item
 * that the state receiver kept resumes when the ad is done.
 */
final class InterstitialHelper extends InterstitialHelperBase {
    private Activity activity;

    InterstitialHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    protected int getState() {
        return AdLoader.state;
    }

    @Override
    protected boolean isLoaded() {
        return AdLoader.ad.isLoaded();
    }

    @Override
    protected boolean canShow(Activity activity) {
        return enabled && isLoaded();
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (!canShow(activity)) {
            return false;
        }
        this.activity = activity;
        AdLoader.showing = this;
        // Showing from the request on, so the base class keeps the action until the ad is done.
        AdLoader.state = AdState.SHOWING;
        AdLoader.ad.show(activity);
        return true;
    }

    @Override
    protected void onAdShown(Activity activity) {
        registerStateReceiver(appContext);
        awaitingItemUpdate = true;
        paused = true;
        appContext.startService(new Intent("com.mivorio.dev614192.app679673.soundboard.action.PAUSE_IF_PLAYING",
                null, appContext, SoundboardService.class));
    }

    void adShown() {
        onAdShown(activity);
    }

    void adClosed() {
        onAdClosed();
        resumeAudio();
    }

    void adFailedToShow() {
        onAdFailedToShow();
        resumeAudio();
    }

    private void resumeAudio() {
        if (paused) {
            paused = false;
            unregisterStateReceiver(appContext);
            appContext.startService(new Intent("com.mivorio.dev614192.app679673.soundboard.action.PLAY_IF_PAUSED",
                    null, appContext, SoundboardService.class).putExtra(AudioService.EXTRA_CURRENT_ITEM, currentItem));
        }
    }
}
