/*
 * Stand-in for the ad network's interstitial ad, not the real SDK: the ad network is not rebuilt.
 * load() reports the ad loaded; show() reports it shown and, DISPLAY_MILLISECS later, closed, or
 * failed to show when none is loaded or the activity is finishing. Each report is posted to the
 * main thread.
 */
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface Listener {
        void onAdLoaded();

        void onAdShown();

        void onAdClosed();

        void onAdFailedToShow();
    }

    /** How long a shown ad stays before it reports itself closed. */
    public static final long DISPLAY_MILLISECS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean loaded;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        if (!loaded || activity.isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToShow();
                }
            });
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShown();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        }, DISPLAY_MILLISECS);
    }
}
