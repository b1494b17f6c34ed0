/*
 * Handles Firebase Cloud Messaging callbacks. A message with a notification payload becomes a
 * system notification that opens SplashActivity, and a data payload is only logged. Each new
 * registration token is passed to ApiHelper.sendFirebaseToken. Every notification uses NOTIF_ID,
 * so a newer one replaces the one still shown instead of adding another.
 */
package tv.classroom.app.capacitacionmovil.modules;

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

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.activities.SplashActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;

public class FirebaseService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The same channel id is used by the builder and by the channel created on Android O and
     * later. The two must match, or the notification is not shown on those versions.
     */
    public static final String NOTIF_CHANNEL_ID = "notif_channel_id_512";
    public static final int NOTIF_ID = 512;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Title and body are passed on unchanged, including when the sender left either one
            // out.
            sendNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.d(TAG, "onDeletedMessages");

    }

    /**
     * Called when FCM issues or rotates the token. The token is not stored here, only sent through
     * ApiHelper.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("FirebaseService", "Refreshed token");
        //update token on API
        ApiHelper.sendFirebaseToken(s);
    }

    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        // With CLEAR_TOP, if SplashActivity is already in the task, the activities above it are
        // removed rather than a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent fire only once. Request code 0 is the same for
        // every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIF_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26. Creating a channel whose id already exists
        // adds no duplicate, so doing it for every message leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIF_CHANNEL_ID,
                    "Notificaciones",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(channel);
        }
        // Because the id is fixed, each message overwrites the previous notification.
        notificationManager.notify(NOTIF_ID /* ID of notification */, notificationBuilder.build());
    }
}
