/*
 * Reacts to connectivity broadcasts by filling a non-cancelable error dialog with a message,
 * title, icon and retry button, and shows it only when the broadcast reports no connectivity. The
 * retry button dismisses the dialog or shows a toast, depending on that same broadcast's flag.
 */
package com.velsavik.postearnmoney.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsavik.postearnmoney.R;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Created on the first broadcast and reused by later ones to the same receiver; MainActivity
     * makes a new receiver each onResume.
     */
    Dialog dialog;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // True when the device has no network; it defaults to false when the extra is absent, so
        // such broadcasts never show the dialog.
        final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (dialog==null){
            dialog = new Dialog(context);
        }
        dialog.setContentView(R.layout.dailog_with_message_and_button);
        dialog.setCanceledOnTouchOutside(false);
        // With both set, back and outside touches do nothing, so the retry button is the only way
        // to close the dialog.
        dialog.setCancelable(false);
        TextView textViewNetMessage = dialog.findViewById(R.id.text_view_dialog_message);
        textViewNetMessage.setText(R.string.no_internet_available);
        textViewNetMessage.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.view_line_above_ok).setVisibility(View.VISIBLE);
        TextView textViewRetry = dialog.findViewById(R.id.button_dialog_ok);
        textViewRetry.setText(R.string.retry);
        textViewRetry.setVisibility(View.VISIBLE);

        ImageView imageViewDialog = dialog.findViewById(R.id.image_view_success);
        imageViewDialog.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dialog_error));
        imageViewDialog.setVisibility(View.VISIBLE);

        TextView textViewTitleDialog = dialog.findViewById(R.id.text_view_dialog_title);
        textViewTitleDialog.setText("No Internet Available!");
        textViewTitleDialog.setVisibility(View.VISIBLE);

        // The click checks the flag captured from the broadcast that built these views; the next
        // broadcast re-inflates the layout and installs a fresh listener.
        textViewRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!noConnectivity){
                    dialog.dismiss();
                }else {
                    Toast.makeText(context, "Please Connect and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only shown here; a broadcast that reports a connection rebuilds the content but leaves
        // closing to the retry button.
        if (noConnectivity){
            dialog.show();
        }
    }
}
