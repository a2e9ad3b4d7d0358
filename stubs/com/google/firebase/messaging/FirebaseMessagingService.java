// Stand-in for Firebase Cloud Messaging's service (no messaging server here): the app overrides onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The host delivers a message as a MESSAGING_EVENT intent whose extras are the message's data. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only data messages, with none of the SDK's notification payloads, deleted-message or
        // send callbacks.
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            RemoteMessage.Builder message = new RemoteMessage.Builder(getPackageName());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    message.addData(key, extras.getString(key));
                }
            }
            onMessageReceived(message.build());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
