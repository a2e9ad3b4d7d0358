// Stand-in for the ad SDK's rewarded video (no ad network here): a load makes it ready (or fails with no fill); a show rewards.
package com.appmediation.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appmediation.sdk.listeners.AMRewardedListener;
import com.appmediation.sdk.models.AMError;

import java.util.UUID;

public class AMRewardedVideo {

    // The reward an ad network's settings would name for this app.
    private static final String CURRENCY_NAME = "points";
    private static final String CURRENCY_AMOUNT = "1";

    private static AMRewardedListener listener;
    private static boolean ready;
    private static boolean noFill;

    /** Stands for the network having no video to give, so that loads fail; for tests and tries only. */
    public static void setNoFill(boolean noFill) {
        AMRewardedVideo.noFill = noFill;
    }

    public static void setListener(AMRewardedListener rewardedListener) {
        listener = rewardedListener;
    }

    public static boolean isReady() {
        return ready;
    }

    /** A failed load is told a second later, as the network's answer would come. */
    public static void load(Activity activity) {
        final String session = UUID.randomUUID().toString();
        if (noFill) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(new AMError("No fill"));
                    }
                }
            }, 1000);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onLoaded("AMRewardedVideo", session);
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
                    listener.onCompleted(CURRENCY_NAME, CURRENCY_AMOUNT);
                    listener.onClosed();
                }
            }
        });
    }
}
