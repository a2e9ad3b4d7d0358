// Stand-in for the ad SDK's interstitial listener (no ad network here).
package com.appmediation.sdk.listeners;

import com.appmediation.sdk.models.AMError;

public interface AMListener {
    void onLoaded();

    void onShowed();

    void onFailed(AMError error);

    void onClicked();

    void onClosed();
}
