/*
 * Handles GCM intents on the IntentService worker thread. When the intent has extras, is a regular
 * message and Storage allows push, it posts a notification carrying the "message" extra. The wake
 * lock taken by GcmBroadcastReceiver is released after this check, whether or not a notification
 * was posted. Tapping the notification opens SplashScreen with the NEED_CHECK_PAGE flag set.
 */
package com.qualeren.zebrataxi.api.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.qualeren.zebrataxi.R;
import com.qualeren.zebrataxi.activities.MainActivity;
import com.qualeren.zebrataxi.activities.SplashScreen;
import com.qualeren.zebrataxi.general.Storage;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Класс-прослойка между регистрацией на плучение сообщений и BroadcastReceiver
 * Обработка сообщений от гугла
 */
public class GcmIntentService extends IntentService {

    /**
     * A fixed id, so each new notification replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "GCM_SERVICE";
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        // Name given to the worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Other message types, such as send errors or deleted notices, are dropped without a
        // notification.
        if (!extras.isEmpty()
                && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)
                && Storage.getInstance().isPushAllowed()) {

            sendNotification(extras);
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Bundle.getString gives null when the key is absent, which leaves the notification
        // without body text.
        String message = extras.getString("message");

        Intent intent = new Intent(this, SplashScreen.class);
        intent.putExtra(MainActivity.NEED_CHECK_PAGE, true);

        // NEW_TASK is required to start an activity from a service; CLEAR_TOP with SINGLE_TOP
        // reuses an existing SplashScreen instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_taxi)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.label_oreder_status_changed))
                .setContentText(message)
                .setAutoCancel(true);

        //Звук уведомления
        Uri customSoundUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        // Plays the device's default notification sound.
        mBuilder.setSound( customSoundUri );

        mBuilder.setContentIntent(contentIntent);
        // Posting under NOTIFICATION_ID overwrites any earlier order-status notification.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
