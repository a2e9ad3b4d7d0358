/*
 * Reads a dialog description from Firebase Remote Config and shows at most one of three kinds,
 * chosen by DialogType: an update prompt, an ad linking to a store page, or an announcement.
 * Update and ad dialogs stay silent while the REMIND_ME_LATER flag is set, and their left button
 * sets it; announcements are tracked by storing the last shown DialogAnnouncementId. showDialog is
 * a separate plain OK dialog that reads no config. Both methods build through
 * CustomDialog.Builder.
 */
package com.velsavik.postearnmoney.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.velsavik.postearnmoney.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

//this is a helper class for communicating with firebase remote config and show dialog
public class DialogHelper {

    /**
     * This method is responsible for not connecting with remote config and for showing a simple
     * OK dialog
     *
     * @param context Context reference of activity or fragment
     * @param title   Title of dialog
     * @param message Message of dialog
     * @param image   Image of dialog
     */
    public static void showDialog(final Context context, final String title, final String message, final Drawable image) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        // The OK button gets a null listener, so the builder's default handler dismisses the
        // dialog on tap.
        builder.setTitle(title)
                .setImage(image)
                .setMessage(message)
                .setOkButton(context.getString(R.string.ok), null)
                .build()
                .show();
    }

    public static void checkRemoteDialog(final Context context) {
        // Uses whatever values the Remote Config instance currently holds; nothing is fetched or
        // activated here, so missing keys come back as empty strings.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String dialogType = firebaseRemoteConfig.getString("DialogType");
        String title = firebaseRemoteConfig.getString("DialogTitle");
        String message = firebaseRemoteConfig.getString("DialogMessage");
        String dialogImageUrl = firebaseRemoteConfig.getString("DialogImageUrl");
        String positiveButtonTitle = firebaseRemoteConfig.getString("DialogPositiveButtonTitle");
        String negativeButtonTitle = firebaseRemoteConfig.getString("DialogNegativeButtonTitle");
        final String positiveButtonUrl = firebaseRemoteConfig.getString("DialogPositiveButtonActionUrl");
        String dialogLauncherId = firebaseRemoteConfig.getString("DialogAnnouncementId");
        // An empty NewVersionCode (not fetched or missing) counts as 0; other text that is not an
        // integer throws NumberFormatException out of this method.
        String versionCode = firebaseRemoteConfig.getString("NewVersionCode");
        int newVersionCode = versionCode.isEmpty() ? 0 : Integer.valueOf(versionCode);

        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        final SharedPreferences datePreferences = context.getSharedPreferences("SHARED_PREFERENCE_DATE", Context.MODE_PRIVATE);
        // This one flag silences both the update and the ad dialog until the splash's daily reset
        // clears it.
        final boolean remindMeLater = datePreferences.getBoolean("REMIND_ME_LATER", false);
        final String lastLaunchedDialogId = sharedPreferences.getString("ANNOUNCEMENT_ID", "");

        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title).setMessage(message);


        //check update version
        if (dialogType.equals("UpdateType") && 22 < newVersionCode && !remindMeLater) {
            // Shown only when the remote version code exceeds 22, e.g. "23" passes while "22" or
            // an empty value (read as 0) does not.
            builder.setRightButton(positiveButtonTitle, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The config value is appended as a package id; the market scheme opens
                        // the store app, and when no activity handles it the web store page is
                        // opened instead.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + positiveButtonUrl)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + positiveButtonUrl)));
                    }
                }
            });
            builder.setLeftButton(negativeButtonTitle, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Setting the flag suppresses both the update and ad dialogs on later calls;
                    // dismissing goes through the builder because the dialog is not cancelable.
                    SharedPreferences.Editor editor = datePreferences.edit();
                    editor.putBoolean("REMIND_ME_LATER", true);
                    editor.apply();
                    builder.dismiss();
                }
            });
            // The update dialog uses a bundled icon, while the ad branch loads its image from
            // DialogImageUrl.
            builder.setImage(context.getResources().getDrawable(R.drawable.ic_update));
            builder.build();
            builder.show();
        }



        //check ad
        else if (dialogType.equals("AdType") && !remindMeLater) {
            // Same two buttons as the update branch; only the image source differs.
            builder.setRightButton(positiveButtonTitle, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + positiveButtonUrl)));
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + positiveButtonUrl)));
                    }
                }
            });
            builder.setLeftButton(negativeButtonTitle, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = datePreferences.edit();
                    editor.putBoolean("REMIND_ME_LATER", true);
                    editor.apply();
                    builder.dismiss();
                }
            });
            builder.setImageUri(Uri.parse(dialogImageUrl));
            builder.build();
            builder.show();
        }


        //check announcement
        else if (dialogType.equals("AnnouncementType") && !lastLaunchedDialogId.equals(dialogLauncherId)) {
            // The id is saved before showing, so each announcement id appears once; an empty
            // remote id never shows while nothing is stored, since it equals the empty default.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ANNOUNCEMENT_ID", dialogLauncherId);
            editor.apply();
            builder.dismiss();
            // No image is set, and the OK button uses the default dismiss handler.
            builder.setOkButton(context.getString(R.string.ok), null);
            builder.build();
            builder.show();
        }
    }
}
