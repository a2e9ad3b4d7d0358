/*
 * Turns incoming data messages into a "liked your post" notification. onMessageReceived ignores
 * messages without a data payload and passes the data map to showLikeNotification. That method
 * reads an on/off switch and a running counter from shared preferences, then builds a notification
 * that opens MainActivity through a back stack when tapped. It posts the notification only when
 * the switch is on.
 */
package com.velsavik.postearnmoney.firebaseUtils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingServices extends FirebaseMessagingService{

    //at time when particular message is received
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //if the message contain data payload
        if(remoteMessage.getData().size() > 0){
            //show notification
            showLikeNotification(remoteMessage.getData());
        }
    }

    public void showLikeNotification(Map<String,String> messageData) {
        SharedPreferences sharedPreferences= this.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        boolean notificationStatus=sharedPreferences.getBoolean("NOTIFICATION_STATUS",true);
        // The stored counter doubles as the notification id, so each notification gets its own id
        // and does not replace an earlier one; e.g. a stored 4 posts with id 4 and saves 5.
        final int notificationCount=sharedPreferences.getInt("NOTIFICATION_COUNT",0);
        final SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt("NOTIFICATION_COUNT",(notificationCount+1));
        // The counter advances even when notifications are switched off, because the switch is
        // checked only at the end.
        editor.apply();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(messageData.get("username").concat(getString(R.string.liked_your_post)));

        Intent intent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        if (mNotificationManager!=null && notificationStatus) {
            mNotificationManager.notify(notificationCount, mBuilder.build());
        }
    }
}
