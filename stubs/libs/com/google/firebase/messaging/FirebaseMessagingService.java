/*
 * Stand-in for the Firebase Cloud Messaging library, which can't be had here (it is served only
 * from Google's own Maven repository): the service that push messages and new tokens are handed
 * to. It takes the same intents the library's service takes: action
 * "com.google.firebase.MESSAGING_EVENT" with the message as extras, and
 * "com.google.firebase.messaging.NEW_TOKEN" with the extra "token". They are handled one by one on
 * the main thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new token is issued for this app instance. */
    public void onNewToken(String token) {
    }
}
