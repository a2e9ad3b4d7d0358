package com.velsavik.postearnmoney.util;

import android.app.Activity;
import android.util.Log;

import com.appmediation.sdk.AMInterstitial;
import com.appmediation.sdk.listeners.AMListener;
import com.appmediation.sdk.models.AMError;

/**
 * Loads and shows full-screen interstitial ads, reloading them after they are closed or fail.
 */

public class AdManager {

    /**
     * Starts the first load and registers one listener that reloads after a failure or a close, so
     * another ad is pending for the next showIfReady. Every reload uses the activity passed here.
     */
    public void initialize(final Activity activity) {
        AMInterstitial.load(activity);
        AMInterstitial.setListener(new AMListener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onShowed() {
            }

            @Override
            public void onFailed(AMError error) {
                Log.d("AMInterstitial", error.toString());
                AMInterstitial.load(activity);
            }

            @Override
            public void onClicked() {

            }

            @Override
            public void onClosed() {
                AMInterstitial.load(activity);
            }
        });
    }

    /**
     * Shows an ad only when one has finished loading; otherwise nothing appears, and a load starts
     * unless one is running.
     */
    public void showIfReady(Activity activity) {
        if (AMInterstitial.isReady())
            AMInterstitial.show(activity);
        else if (!AMInterstitial.isLoading())
            AMInterstitial.load(activity);
    }
}
