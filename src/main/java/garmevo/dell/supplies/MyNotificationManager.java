/*
 * Turns an incoming push text into a posted notification and a tap intent. displayNotification
 * splits the text into type, title and nid held in static fields. sendNotification then maps the
 * type to extras for NavigationActivityLauncher, starts the matching download only while the app
 * is in the foreground, and posts the notification. The "isFirstNew" counter in the "infogeon"
 * preferences supplies the notification id and is incremented after each post, so earlier
 * notifications are not replaced. Posts with a non-empty nid are also saved through
 * InfogeonDatabaseHandler.
 */
package garmevo.dell.supplies;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import garmevo.infogeonlib.Activity.DownloadAccountListAsycTask;
import garmevo.infogeonlib.Activity.DownloadContentService;
import garmevo.infogeonlib.Activity.DownloadLeadService;
import garmevo.infogeonlib.Activity.DownloadPulseCheckQuestionsAsycTask;
import garmevo.infogeonlib.Activity.DownloadService;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.HashMap;
import java.util.List;

public class MyNotificationManager {
    public static String TAG = "Marlo";
    /**
     * Set once, from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context mCtx;

    /**
     * The "infogeon" preferences file, shared with MyFirebaseMessagingService and
     * NavigationActivityLauncher; holds the "isFirstNew" counter.
     */
    SharedPreferences sharedPreferences;
    private static MyNotificationManager mInstance;
    /**
     * Session values from InfogeonUtil.getCookieToken, refreshed on each displayNotification and
     * passed to the pulse-check and account download tasks.
     */
    private static String cookie;
    private static String token;
    /**
     * Parsed id, "1" when the text has no third part; sent as the "nid" extra and stored with the
     * notification row.
     */
    static String nid = "";

    static String title = "";
    static String data;
    static String msg = "";

    /**
     * Parsed type; selects the branch in sendNotification and is "Custom" for text without "@".
     */
    static String type = "";
    public static final String CHANNEL_ID = "garmevo_learn_channel";
    public static int IS_FIRST_NOTIFICATION = 0;
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    static final String NOTIFICATION_CHANNEL_ID = "22";

    private MyNotificationManager(Context context) {
        mCtx = context;
    }

    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    public void displayNotification(String title, String message) {

        // Re-read on every call so download tasks started below get the current values.
        HashMap<String, String> hashMap = InfogeonUtil.getCookieToken(mCtx);
        cookie = hashMap.get("Cookie");
        token = hashMap.get("token");

        sharedPreferences = mCtx.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(mCtx);
        editSharedPreferences = sharedPreferences.edit();
        IS_FIRST_NOTIFICATION = sharedPreferences.getInt("isFirstNew", 0);

        // Tests the static field, not the title parameter that shadows it; the field starts as ""
        // and is only assigned trimmed strings.
        if (MyNotificationManager.title != null) {
            msg = "";
            try {
                Log.v(TAG, title);
                // Payload format: "type@title[@nid]"
                if (title.contains("@")) {
                    // Example: "Module@New deck@42" gives type "Module", title "New deck", nid
                    // "42" and msg "Module:New deck"; "Periodic@Monthly" gets nid "1". split drops
                    // trailing empty pieces, so "Lead@" yields one element, shttl[1] throws, msg
                    // stays "" and nothing is posted.
                    String[] shttl = title.split("@");
                    type = shttl[0].trim();
                    MyNotificationManager.title = shttl[1].trim();
                    if (shttl.length > 2) {
                        MyNotificationManager.nid = shttl[2].trim();
                    } else {
                        MyNotificationManager.nid = "1";
                    }
                    msg = type + ":" + MyNotificationManager.title;
                } else {
                    // Text without "@" is shown as is; type "Custom" matches no branch in
                    // sendNotification, so it opens tab 0.
                    msg = title;
                    type = "Custom";
                    MyNotificationManager.title = title;
                    MyNotificationManager.nid = "1";
                }
                System.out.println(title);
                System.out.println(type);
                System.out.println(MyNotificationManager.title);
                System.out.println(MyNotificationManager.nid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (msg != null && !msg.equals(""))
                sendNotification(msg, type, nid);

            Log.i(TAG, "Received: " + title.toString());
        }
    }

    private void sendNotification(String msg, String type, String nid) {
        try {
            Log.i(TAG, "msg: " + msg);


            // Runs the foreground check on an AsyncTask and blocks here on get() until it returns;
            // if it throws, the catch below drops the whole notification.
            boolean checkForegroundOrNot = new ForegroundCheckTask().execute(mCtx).get();

            mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Code saved with the notification row at the end; "Periodic" and "On Demand" share 2,
            // and unknown types get 9.
            int type_code = 0;
            Intent intent = new Intent(mCtx, NavigationActivityLauncher.class);
            // If NavigationActivityLauncher is already in the task, activities above it are
            // cleared and that instance receives the intent instead of a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Each download below runs only while checkForegroundOrNot is true; in the background
            // only the tap intent is built. Pulse Check and Account alone use the cookie and
            // token.
            if (type.equals("Pulse Check")) {
                type_code = 1;
                intent.putExtra("bottom_pos", 0);
                intent.putExtra("type", "Pulse Check");
                if (checkForegroundOrNot)
                    new DownloadPulseCheckQuestionsAsycTask().getPulseCheckQuestionsData(mCtx, cookie, token);

            } else if (type.equals("Periodic")) {
                type_code = 2;
                intent.putExtra("type", "Periodic");
                Intent service = new Intent(mCtx, DownloadService.class);
                if (checkForegroundOrNot)
                    mCtx.startService(service);
                intent.putExtra("bottom_pos", 2);
            } else if (type.equals("On Demand")) {
                type_code = 2;
                intent.putExtra("type", "On Demand");
                // Only "On Demand", "Module" and "Document" add "nid", which is what makes
                // NavigationActivityLauncher open a specific item instead of just a tab.
                intent.putExtra("nid", nid);
                Intent service = new Intent(mCtx, DownloadService.class);
                if (checkForegroundOrNot)
                    mCtx.startService(service);
                intent.putExtra("bottom_pos", 2);

            } else if (type.equals("Account")) {
                type_code = 3;
                intent.putExtra("type", "Account");
                if (checkForegroundOrNot)
                    new DownloadAccountListAsycTask().getAllAccountsData(mCtx, cookie, token);
                intent.putExtra("bottom_pos", 2);

            } else if (type.equals("Account Form")) {
                type_code = 4;
                intent.putExtra("type", "Account Form");
                Intent service = new Intent(mCtx, DownloadService.class);
                if (checkForegroundOrNot)
                    mCtx.startService(service);
                intent.putExtra("bottom_pos", 2);

            } else if (type.equals("Channels")) {
                type_code = 5;
                intent.putExtra("type", "Channels");
                // Channels and Module ask DownloadContentService for channels, modules and module
                // documents; Document asks only for module documents.
                Intent service = new Intent(mCtx, DownloadContentService.class);
                service.putExtra("channel", true);
                service.putExtra("module", true);
                service.putExtra("module_docs", true);
                if (checkForegroundOrNot)
                    mCtx.startService(service);
                intent.putExtra("bottom_pos", 1);

            } else if (type.equals("Module")) {
                type_code = 6;
                intent.putExtra("type", "Module");
                intent.putExtra("nid", nid);
                intent.putExtra("bottom_pos", 1);
                Intent service = new Intent(mCtx, DownloadContentService.class);
                service.putExtra("channel", true);
                service.putExtra("module", true);
                service.putExtra("module_docs", true);
                if (checkForegroundOrNot)
                    mCtx.startService(service);

            } else if (type.equals("Document")) {
                type_code = 7;
                intent.putExtra("type", "Document");
                intent.putExtra("nid", nid);
                Intent service = new Intent(mCtx, DownloadContentService.class);
                service.putExtra("module_docs", true);
                if (checkForegroundOrNot)
                    mCtx.startService(service);
                intent.putExtra("bottom_pos", 1);

            } else if (type.equals("Lead")) {
                // No "nid" here, so NavigationActivityLauncher takes its no-nid path and remaps
                // the tab from the "values" preference.
                type_code = 8;
                intent.putExtra("type", "Lead");
                Intent service = new Intent(mCtx, DownloadLeadService.class);
                if (checkForegroundOrNot)
                    mCtx.startService(service);
                intent.putExtra("bottom_pos", 3);

            } else {
                // Any other type, including "Custom", adds no "type" extra and opens tab 0.
                type_code = 9;
                intent.putExtra("bottom_pos", 0);
            }

            // The request code is the notification id + 1 (0 is the instant alerts'), so each
            // notification keeps its own PendingIntent and extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, sharedPreferences.getInt("isFirstNew", 0) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The title is the app name; BigTextStyle shows the full msg when expanded, and
            // setContentText gives the collapsed line.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(mCtx.getResources().getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setSound(soundUri);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);

            // The channel is created on each post on API 26+; for an existing channel the system
            // keeps its first importance, lights and vibration settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID, mCtx.getResources().getString(R.string.app_name), importance);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{0, 100});
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            Log.i(TAG, "notify: " + msg);
            // Example: with "isFirstNew" at 4, the notification id is 4, the PendingIntent request
            // code 5, and the stored counter becomes 5, so the next post gets id 5.
            mNotificationManager.notify(sharedPreferences.getInt("isFirstNew", 0), mBuilder.build());
            // commit() writes synchronously, so the incremented value is stored before this method
            // returns.
            editSharedPreferences.putInt("isFirstNew", sharedPreferences.getInt("isFirstNew", 0) + 1).commit();
            // nid is empty only when the text's third part is blank, such as "Module@x@ ", and
            // then no row is stored.
            if (!nid.isEmpty())
                infogeonDatabaseHandler.insertNotificationData(nid, String.valueOf(type_code), msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        /**
         * True only when a running process named exactly the package name is at
         * IMPORTANCE_FOREGROUND; processes with a ":name" suffix never match, and a null process
         * list counts as background.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }


}
