// Stand-in for the ad SDK's banner (no ad network here): shows nothing in the view and reports it shown.
package com.appmediation.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appmediation.sdk.listeners.AMBannerListener;
import com.appmediation.sdk.models.AMError;

public class AMBanner {

    private static AMBannerListener listener;

    public static void setListener(AMBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void showInView(final Activity activity, final int viewId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (activity.findViewById(viewId) == null) {
                    listener.onFailed(new AMError("No view for the banner"));
                } else {
                    listener.onLoaded();
                    listener.onShowed();
                }
            }
        });
    }
}
