// Stand-in for the ad SDK's rewarded video listener (no ad network here).
package com.appmediation.sdk.listeners;

import com.appmediation.sdk.models.AMError;

public interface AMRewardedListener {
    void onLoaded(String adName, String session);

    void onShowed();

    void onCompleted(String currencyName, String currencyAmount);

    void onFailed(AMError error);

    void onClicked();

    void onClosed();
}
