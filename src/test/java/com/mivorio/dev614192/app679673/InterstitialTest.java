/*
 * Tests how InterstitialHelper and the launcher list work with SoundboardService around an
 * interstitial ad. SoundboardServiceTest's helpers drive the service directly, while the tests
 * idle the main looper through the ad's display time. They check pausing and resuming playback,
 * and when the wrapped action runs.
 */
package com.mivorio.dev614192.app679673;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import ads.InterstitialAd;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts calls to action, so a test can check that the action ran exactly once.
     */
    private int runs;
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs++;
        }
    };

    private static LauncherActivity launch() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playingAudioPausesWhileTheAdShowsAndTheKeptItemResumes() {
        SoundboardService service = SoundboardServiceTest.createService();
        SoundboardServiceTest.send(service, SoundboardServiceTest.action("PLAY")
                .putExtra(AudioService.EXTRA_CURRENT_ITEM, SoundboardServiceTest.ONE));
        LauncherActivity activity = launch();
        ((ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent pause = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev614192.app679673.soundboard.action.PAUSE_IF_PLAYING", pause.getAction());
        SoundboardServiceTest.send(service, pause);
        assertEquals(AudioService.PlaybackState.Paused, service.state);
        // The helper keeps the item that was playing when the pause was requested.
        assertEquals(SoundboardServiceTest.ONE, InterstitialHelperBase.currentItem);
        // Only the first Paused broadcast after the request is kept.
        app.sendBroadcast(new Intent(AudioService.BROADCAST_STATE_CHANGED).putExtra(AudioService.EXTRA_STATE, "Paused")
                .putExtra(AudioService.EXTRA_CURRENT_ITEM, SoundboardServiceTest.TWO));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SoundboardServiceTest.ONE, InterstitialHelperBase.currentItem);

        // After the ad's display time, the next activity starts and a resume request follows; the
        // service resumes the kept item ONE, not TWO.
        shadowOf(Looper.getMainLooper()).idleFor(InterstitialAd.DISPLAY_MILLISECS, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev614192.app679673.soundboard.action.PLAY_IF_PAUSED", resume.getAction());
        SoundboardServiceTest.send(service, resume);
        assertEquals(AudioService.PlaybackState.Playing, service.state);
        assertEquals(SoundboardServiceTest.ONE, service.currentItem);
    }

    @Test
    public void whileAnAdLoadsTheActionRunsAtOnceAndOnlyOnce() {
        LauncherActivity activity = launch();
        // Setting CLOSED and reloading puts the loader in the loading case.
        AdLoader.state = AdState.CLOSED;
        AdLoader.reload();
        new InterstitialHelper(activity).showInterstitial(activity, action);
        // The action runs at once while the ad loads, and the display time passing does not run it
        // again.
        assertEquals(1, runs);
        shadowOf(Looper.getMainLooper()).idleFor(InterstitialAd.DISPLAY_MILLISECS, TimeUnit.MILLISECONDS);
        assertEquals(1, runs);
    }

    @Test
    public void anAdThatIsNotShownRunsTheActionAtOnce() {
        LauncherActivity activity = launch();
        InterstitialHelper helper = new InterstitialHelper(activity);
        // With the helper disabled, showInterstitial returns false and runs the action
        // immediately.
        helper.enabled = false;
        assertEquals(false, helper.showInterstitial(activity, action));
        assertEquals(1, runs);
    }
}
