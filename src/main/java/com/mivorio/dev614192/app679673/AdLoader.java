package com.mivorio.dev614192.app679673;

import ads.InterstitialAd;

/**
 * Loads the app's one interstitial ad and keeps its AdState. The helper that shows the ad gets
 * its shown, closed and failed reports.
 */
final class AdLoader {
    static final InterstitialAd ad = new InterstitialAd();
    static int state;
    static InterstitialHelper showing;

    static void initialize() {
        ad.setListener(new InterstitialAd.Listener() {
            @Override
            public void onAdLoaded() {
                state = AdState.LOADED;
            }

            @Override
            public void onAdShown() {
                state = AdState.SHOWING;
                showing.adShown();
            }

            @Override
            public void onAdClosed() {
                state = AdState.CLOSED;
                showing.adClosed();
            }

            @Override
            public void onAdFailedToShow() {
                state = AdState.FAILED;
                showing.adFailedToShow();
            }
        });
        reload();
    }

    /**
     * Loads a new ad unless one is loading, loaded or showing.
     */
    static void reload() {
        if (state != AdState.LOADING && state != AdState.LOADED && state != AdState.SHOWING) {
            state = AdState.LOADING;
            ad.load();
        }
    }
}
