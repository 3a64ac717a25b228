/*
 * Handles Firebase Cloud Messaging callbacks. A message with a non-empty data map enqueues a
 * one-time WorkManager job that runs MyWorker; a notification payload is only logged. A new token
 * goes first to AppsFlyer uninstall tracking and then to sendRegistrationToServer, whose body is
 * empty. sendNotification builds a notification that opens the activity class held by GMSDK.
 */
package com.global.sdk.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.appsflyer.AppsFlyerLib;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The job is queued only when the data map has at least one entry. A message with only
            // a notification part schedules nothing.
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Data payloads are always handed off to WorkManager.
            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " +    remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The AppsFlyer update runs before sendRegistrationToServer, so the token reaches
        // uninstall tracking on every refresh.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        sendRegistrationToServer(token);
    }

    /**
     * Schedule async work using WorkManager.
     */
    private void scheduleJob() {
        try {
            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                    .build();
            // Exceptions from building or enqueuing the work are caught and printed, so a failure
            // to schedule never propagates out of onMessageReceived.
            WorkManager.getInstance().beginWith(work).enqueue();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }


    /**
     * Currently does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // The target is the runtime class of the activity that GMSDK returns, so that call must
        // yield an activity at this point.
        Intent intent = new Intent(this, GMSDK.getActivity().getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, and request code 0 is the same
        // for every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's channel id must equal the id of the channel created below so that the
        // notification is posted to it on Oreo and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "")
                .setSmallIcon(R.drawable.ic_stat_4k)
                .setContentTitle(this.getApplication().getResources().getString(R.string.gm_app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "";
            String channelDescription = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelDescription, importance);
            notificationManager.createNotificationChannel(channel);
        }

        // Every notification uses id 0, so each new one replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
