// Stand-in for the ad SDK's setup and consent (no ad network here): the consent is kept in SharedPreferences.
package com.appmediation.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.appmediation.sdk.listeners.GdprDialogListener;

public class AMSDK {

    /** There is no ad network to connect to, so there is nothing to set up. */
    public static void init(Activity activity, String appKey) {
    }

    public static void setGdprConsent(Context context, boolean consent) {
        preferences(context).edit().putBoolean("consent", consent).apply();
    }

    public static boolean wasConsentSet(Context context) {
        return preferences(context).contains("consent");
    }

    /** Asks for consent in a dialog and keeps the answer. */
    public static void showGdprNotice(final Activity activity, final GdprDialogListener listener) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean consent = which == DialogInterface.BUTTON_POSITIVE;
                setGdprConsent(activity, consent);
                listener.onOptionSelected(consent);
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("Allow personalised ads?")
                .setPositiveButton("Allow", answer)
                .setNegativeButton("Deny", answer)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancelled();
                    }
                })
                .show();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("amsdk_consent", Context.MODE_PRIVATE);
    }
}
