/*
 * Turns each incoming Firebase data message into a status-bar notification. The notification takes
 * its title and text from the "title" and "msg" entries of the data map, and tapping it reopens
 * the app through its launch intent. onNewToken only passes the token to the base class, so
 * nothing in this class stores or sends it.
 */
package com.calleria.user.PushNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calleria.user.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String str = "sdsadsa";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // These three log lines print the whole data map and then the two keys used below; a key
        // that is missing from the message is logged as null.
        Log.d("Message", "Message received [" + remoteMessage.getData() +"]");
        Log.d("Message", "Message received [" + remoteMessage.getData().get("title") + "]");
        Log.d("Message", "Message received [" + remoteMessage.getData().get("msg") + "]");


       // Reuses the package's own launch intent as the tap target, with its package constraint
       // cleared.
       Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // FLAG_CANCEL_CURRENT with the fixed request code 1 cancels any earlier pending intent
        // under that code, so only the newest one stays valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // "Updates" is the channel id the notification is posted under; auto-cancel removes it
        // once tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Updates")
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("msg"))
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Chooses between two small icons by platform level; the black accent color is set only on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_driver_transparent);
            notificationBuilder.setColor(Color.BLACK);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon_user_android);

        }

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1 makes every new message replace the previous notification rather than add
        // another.
        manager.notify(1, notificationBuilder.build());

    }

}
