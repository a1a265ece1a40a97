/*
 * Turns a received broadcast into a reminder notification. The text comes from the intent's "msg"
 * extra, and tapping the notification opens the launcher activity named by a string resource. On
 * Android O and later the receiver also creates a high-importance channel and tags the builder
 * with it before posting. The content intent and channel are attached to the builder before the
 * final build is posted.
 */
package garmevo.infogeonlib.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import garmevo.infogeonlib.R;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private NotificationManager mNotificationManager;
    static final String NOTIFICATION_CHANNEL_ID = "22";

    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("msg");
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Reminder")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSound(notification);

        mBuilder.setAutoCancel(true);
        // The notification built here is discarded; only the build inside the final notify call is
        // posted, and that build carries the content intent and channel set below.
        mBuilder.build();
        Intent mainActivity = null;
        try {
            // The launcher class is resolved by name at runtime from R.string.filename_launcher.
            // The extras ask it to open with type "Lead" and bottom position 3.
            mainActivity = new Intent(context, Class.forName(context.getString(R.string.filename_launcher)));
            mainActivity.putExtra("type", "Lead");
            mainActivity.putExtra("bottom_pos", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // CLEAR_TOP together with SINGLE_TOP brings an existing launcher instance on the back
        // stack forward instead of stacking a new copy on top of it.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0,
                mainActivity, 0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{0, 100});

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            // Creating a channel with an id that already exists keeps the single existing channel,
            // so running this on every alarm does not multiply channels.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // A fixed id of 1 means a later reminder replaces one that is still showing rather than
        // adding a second.
        mNotificationManager.notify(1, mBuilder.build());
    }


}
