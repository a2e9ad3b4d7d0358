// Stand-in for the ad SDK's interstitial (no ad network here): a load makes it ready; a show displays nothing.
package com.appmediation.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appmediation.sdk.listeners.AMListener;

public class AMInterstitial {

    private static AMListener listener;
    private static boolean ready;
    private static boolean loading;

    public static void setListener(AMListener interstitialListener) {
        listener = interstitialListener;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void load(Activity activity) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                ready = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
    }

    /** Not ready again until the next load. */
    public static void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShowed();
                    listener.onClosed();
                }
            }
        });
    }
}
