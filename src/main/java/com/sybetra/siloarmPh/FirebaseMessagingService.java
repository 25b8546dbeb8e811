/*
 * Handles Firebase Cloud Messaging callbacks. When a push arrives, its notification title is shown
 * as a local, high-priority tray notification that opens CountryActivity when tapped. When the
 * registration token is refreshed, the new token is stored in the shared static
 * AppControl.registration_Id. The push body is only logged. The title becomes both the ticker and
 * the content text, while the visible title is always the app name.
 */
package com.sybetra.siloarmPh;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.CountryActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //매시지 수신
        Log.i("--------", "------------ onMessageReceived : " +remoteMessage.getNotification().getBody());
        Log.i("--------", "------------ onMessageReceived : " +remoteMessage.getNotification().getTitle());
        // Only the title is passed on, so the body text never reaches the tray notification.
        showNotification(remoteMessage.getNotification().getTitle());
    }

    @Override
    public void onNewToken(String token) {
        Log.i("--------", "Refreshed token: " + token);
        // Overwrites any earlier token in the static field, so code that reads it afterwards sees
        // only the newest one.
        AppControl.registration_Id = token;
    }

    private void showNotification(String message) {

        // STEP1. 알림 클릭 시 실행될 화면 설정
        Intent intent = new Intent(this, CountryActivity.class);
        // CLEAR_TOP finishes the activities above an existing CountryActivity and brings it to the
        // top, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_CANCEL_CURRENT, each new push cancels the previously issued
        // PendingIntent and replaces it with a fresh one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // STEP2. notification Build
        NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = null;

        // Notification channels exist only from Android O on; older versions use the builder
        // constructor that takes no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.YELLOW);
            notificationChannel.setSound(null,null);
            notificationChannel.setShowBadge(true);

            // Creating a channel whose id already exists keeps that channel's settings, so the
            // vibration, light and sound choices above take effect only the first time.
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(this,notificationChannel.getId());

        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }


        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
                .setSmallIcon(R.drawable.appicon)
                .setContentTitle(getString(R.string.app_name))
                .setTicker(message)
                .setContentText(message)
                .setPriority(4)
                .setContentIntent(pendingIntent)
                .setSound(null).setVibrate(new long[]{0}).setAutoCancel(true); // 알림 클릭 시 알림 삭제


        // STEP3. set Style of notification (the constructor attaches the style to the builder)
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
        // Sets the expanded text. The fixed notification id 0 in the notify call below means each
        // new push replaces the one already in the tray.
        bigTextStyle.bigText(message);



        // STEP4 manager Nofity
        notificationManager.notify(0 /* ID of notification */, bigTextStyle.build());
    }


}
