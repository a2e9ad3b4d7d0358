// Stand-in for the ad SDK's banner listener (no ad network here).
package com.appmediation.sdk.listeners;

import com.appmediation.sdk.models.AMError;

public interface AMBannerListener {
    void onLoaded();

    void onShowed();

    void onFailed(AMError error);

    void onClicked();
}
