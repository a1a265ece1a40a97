/*
 * Broadcast receiver that runs six pending-item queries against the local database. When any of
 * them returns rows, it posts one reminder notification whose tap opens the launcher activity. The
 * intent is not read; all input comes from the database and string resources. Every failure,
 * including an unknown launcher class, is caught and printed, so onReceive never throws.
 */
package garmevo.infogeonlib.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

/**
 * The daily 9 AM alarm: reminds the user when the outbox still holds items that were not sent.
 */
public class TimeAlarm extends BroadcastReceiver {

    /**
     * The same id is passed to channel creation and to the builder. On API 26 and later a
     * notification is shown only on a channel that exists, so the two must match.
     */
    static final String NOTIFICATION_CHANNEL_ID = "22";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
            // The outbox counts as empty only when all six queries return no rows. Because of
            // short-circuiting, the first non-empty query skips the rest. Only content types "0",
            // "1" and "3" are checked, each with an empty second argument.
            boolean isOutboxEmpty = infogeonDatabaseHandler.retrieveWebfromReportDataJSON("0").size() <= 0
                    && infogeonDatabaseHandler.getAllPendingAccount().size() <= 0
                    && infogeonDatabaseHandler.getAllContentJsonByType("0", "").size() <= 0
                    && infogeonDatabaseHandler.getAllContentJsonByType("1", "").size() <= 0
                    && infogeonDatabaseHandler.getAllContentJsonByType("3", "").size() <= 0
                    && infogeonDatabaseHandler.getAllPendingLeads().size() <= 0;
            // With nothing pending, the method returns before any notification is built.
            if (isOutboxEmpty) {
                return;
            }
            String message = "You have one or more pending items in your outbox. "
                    + "Connect to the Internet and ensure your outbox is empty.";
            // The activity class name comes from a string resource and is resolved by reflection.
            // An unknown name throws ClassNotFoundException; the catch below absorbs it, and no
            // notification is posted.
            Intent launcher = new Intent(context, Class.forName(context.getString(R.string.filename_launcher)));
            // CLEAR_TOP together with SINGLE_TOP brings back an existing launcher instance instead
            // of stacking a new one.
            launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Auto-cancel removes the notification once it is tapped, and BigTextStyle shows the
            // whole message when the notification is expanded. FLAG_IMMUTABLE is required for
            // PendingIntents on recent Android versions.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle("Reminder")
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, launcher,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Notification channels exist only from API 26 onward. Creating a channel again with
            // an existing id does not duplicate it, so this runs on every alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH));
                builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            }
            // The fixed id 2 makes each new reminder replace the previous one instead of adding
            // another.
            notificationManager.notify(2, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
