/*
 * Builds one non-cancelable dialog from a fixed layout, filling an optional title, image, message
 * and up to three buttons. Setters only store values; build() creates the Dialog, fills each view
 * and makes it visible only when its value was supplied, so anything left unset keeps the layout's
 * own visibility. show() and dismiss() act on the dialog from the latest build() and do nothing
 * before it. A button without its own listener falls back to the builder's onClick, which just
 * dismisses.
 */
package com.velsavik.postearnmoney.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;
import com.squareup.picasso.Picasso;

public class CustomDialog {

    public static class Builder implements View.OnClickListener {

        Context context;
        String title, message, okText, rightText, leftText;
        View.OnClickListener okListener, rightListener, leftListener;
        Drawable image;
        Uri imageUri;
        Dialog dialog;
        int layoutId;

        public Builder(Context context) {
            this.context = context;

            // Every builder uses this one layout; build() looks up all of its view ids, so a
            // replacement layout must contain each of them.
            layoutId = R.layout.dailog_with_message_and_button;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setImage(Drawable image) {
            this.image = image;
            return this;
        }

        public Builder setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder setOkButton(String title, View.OnClickListener listener) {
            this.okText = title;
            this.okListener = listener;
            return this;
        }

        public Builder setRightButton(String title, View.OnClickListener listener) {
            this.rightText = title;
            this.rightListener = listener;
            return this;
        }

        public Builder setLeftButton(String title, View.OnClickListener listener) {
            this.leftText = title;
            this.leftListener = listener;
            return this;
        }

        /**
         * Each call creates a new Dialog and replaces the stored one, so show() and dismiss() then
         * act only on the newest.
         */
        public Builder build() {
            dialog = new Dialog(context);
            dialog.setContentView(layoutId);
            // Back presses and outside touches cannot close the dialog, which is why every button
            // gets a listener that can dismiss it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView titleTextView = dialog.findViewById(R.id.text_view_dialog_title);
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
                titleTextView.setVisibility(View.VISIBLE);
            }

            ImageView imageView = dialog.findViewById(R.id.image_view_success);
            // A Drawable takes precedence over a Uri; with both set, imageUri is ignored.
            if (image != null) {
                imageView.setImageDrawable(image);
                imageView.setVisibility(View.VISIBLE);
            } else if (imageUri != null) {
                // Picasso loads the image asynchronously, showing the launcher icon until it
                // arrives.
                Picasso.get()
                        .load(imageUri)
                        .placeholder(R.drawable.ic_launcher)
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            }

            TextView messageTextView = dialog.findViewById(R.id.text_view_dialog_message);
            if (!TextUtils.isEmpty(message)) {
                messageTextView.setText(message);
                messageTextView.setVisibility(View.VISIBLE);
            }

            TextView okTextView = dialog.findViewById(R.id.button_dialog_ok);
            View viewDialogOkAboveLine = dialog.findViewById(R.id.view_line_above_ok);
            if (!TextUtils.isEmpty(okText)) {
                okTextView.setText(okText);
                okTextView.setVisibility(View.VISIBLE);
                viewDialogOkAboveLine.setVisibility(View.VISIBLE);
            }
            // A listener is attached even when the button stays hidden; a supplied listener
            // replaces the default dismiss, so it must call dismiss() itself to close the dialog.
            if (okListener != null) okTextView.setOnClickListener(okListener);
            else okTextView.setOnClickListener(this);

            LinearLayout layoutButton = dialog.findViewById(R.id.linear_layout_dialog_button);
            View viewDialogBelowOkLine = dialog.findViewById(R.id.view_line_below_ok);
            TextView rightTextView = dialog.findViewById(R.id.button_right);
            if (!TextUtils.isEmpty(rightText)) {
                rightTextView.setText(rightText);
                rightTextView.setVisibility(View.VISIBLE);
                // Either side button reveals the shared button row; only the right one also shows
                // the divider below the OK button.
                layoutButton.setVisibility(View.VISIBLE);
                viewDialogBelowOkLine.setVisibility(View.VISIBLE);
            }
            if (rightListener != null) rightTextView.setOnClickListener(rightListener);
            else rightTextView.setOnClickListener(this);


            TextView leftTextView = dialog.findViewById(R.id.button_left);
            if (!TextUtils.isEmpty(leftText)) {
                leftTextView.setText(leftText);
                leftTextView.setVisibility(View.VISIBLE);
                layoutButton.setVisibility(View.VISIBLE);
            }
            if (leftListener != null) leftTextView.setOnClickListener(leftListener);
            else leftTextView.setOnClickListener(this);


            return this;
        }

        public void show() {
            if (dialog != null) dialog.show();
        }

        public void dismiss() {
            if (dialog != null) dialog.dismiss();
        }

        /**
         * Default handler for any button that was given no listener of its own.
         */
        @Override
        public void onClick(View view) {
            if (dialog != null) dialog.dismiss();
        }
    }


}
