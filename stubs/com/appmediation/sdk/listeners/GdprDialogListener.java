// Stand-in for the ad SDK's consent dialog listener (no ad network here).
package com.appmediation.sdk.listeners;

public interface GdprDialogListener {
    void onCancelled();

    void onOptionSelected(boolean consent);
}
