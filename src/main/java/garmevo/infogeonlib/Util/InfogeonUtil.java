/*
 * Collects static helpers the screens and services share: reading the login cookie and token from
 * the "infogeon" preferences, checking connectivity, showing toasts and dialogs, checking email
 * syntax, building identifiers and device strings, and converting between Unix seconds and text.
 * The local-time day boundaries (00:00, 12:00, 17:00 and the next 00:00) all come from one
 * Calendar helper in the device time zone, while the "dd-MM-yyyy" parsers work in GMT, so the two
 * kinds of value are not interchangeable. checkUserPassedModule reads a module's rows through
 * InfogeonDatabaseHandler, decides pass or fail, queues a pending JSON record and starts
 * ConnectionPushDataToSever to upload it.
 */
package garmevo.infogeonlib.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Patterns;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import garmevo.infogeonlib.Activity.ConnectionPushDataToSever;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

/**
 * Static helpers shared by the screens and services. All times are Unix seconds.
 */
public final class InfogeonUtil {

    /** Type folder under getExternalFilesDir where recorded voice answers live. */
    public static final String VOICE_DIRECTORY_NAME = "Voice";

    /**
     * The private constructor blocks instances; every member is used statically.
     */
    private InfogeonUtil() {
    }

    /** The session cookie and CSRF token stored at login, under the keys "Cookie" and "token". */
    public static HashMap<String, String> getCookieToken(Context context) {
        // A missing key reads as "" rather than null, so the returned map always holds both
        // entries, even before any login has stored them.
        SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        HashMap<String, String> map = new HashMap<>();
        map.put("Cookie", sharedPreferences.getString("Cookie", ""));
        map.put("token", sharedPreferences.getString("token", ""));
        return map;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager or no active network both give false rather than an
        // exception; otherwise the result is whether that network reports itself connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showCustomToast(Context context, String message, String title) {
        customToast(context, message, title, Toast.LENGTH_SHORT);
    }

    public static void showCustomLongToast(Context context, String message, String title) {
        customToast(context, message, title, Toast.LENGTH_LONG);
    }

    /**
     * Builds the toast view in code: a dark background at alpha 230 of 255, padding in raw pixels,
     * a bold white title above a white message; the two public wrappers only pick the duration.
     */
    private static void customToast(Context context, String message, String title, int duration) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.argb(230, 50, 50, 50));
        layout.setPadding(30, 20, 30, 20);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        layout.addView(titleView);
        layout.addView(messageView);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // The custom layout replaces the standard toast view entirely, so the title and message
        // are its only content.
        toast.setView(layout);
        toast.show();
    }

    public static void showDialog(Context context, String message, String title) {
        new AlertDialog.Builder(context).setIcon(R.drawable.appicon).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    /** Informs of a finished action; OK closes the given screen, whose data is no longer current. */
    public static void showDialogSuccess(final Activity activity, String message, String title) {
        // The dialog cannot be cancelled with back or an outside tap, so OK is the only way out
        // and the activity is always finished once the user leaves it.
        new AlertDialog.Builder(activity).setIcon(R.drawable.appicon).setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static String getGUID() {
        // A random UUID, so each call gives a new identifier that is unique in practice.
        return UUID.randomUUID().toString();
    }

    /** Manufacturer, model and Android release, URL-safe (it is put into URLs unencoded). */
    public static String getDeviceInfo(Context context) {
        String info = Build.MANUFACTURER + "_" + Build.MODEL + "_Android" + Build.VERSION.RELEASE;
        // Each character that is not a letter, digit, dot, underscore or hyphen becomes "_"; for
        // example manufacturer "Maker", model "X 1" and release "8.1" give "Maker_X_1_Android8.1".
        return info.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String getUnixTime() {
        return String.valueOf(getLongUnixTime());
    }

    public static long getLongUnixTime() {
        // Integer division drops the milliseconds, so the value is whole seconds, rounded down.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The day offset is applied before the clock fields are set, so Calendar handles month and
     * year rollover; for example offset 1 on the last day of a month gives the 1st of the next
     * month at hour:00:00.000 local time.
     */
    private static long todayAt(int hour, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /** Start of today (local 00:00). */
    public static long getMorningStartUnixTime() {
        return todayAt(0, 0);
    }

    /** End of the morning (local 12:00 today). */
    public static long getMorningUnixTime() {
        return todayAt(12, 0);
    }

    /** End of the afternoon (local 17:00 today). */
    public static long getAfternoonUnixTime() {
        return todayAt(17, 0);
    }

    /** Start of tomorrow (local 00:00). */
    public static long getMorningNextDayStartUnixTime() {
        return todayAt(0, 1);
    }

    public static String startOfDayTimeStamp() {
        // Holds the same value as getMorningStartUnixTime, as a decimal string.
        return String.valueOf(todayAt(0, 0));
    }

    /** "dd-MM-yyyy" to 00:00:00 GMT of that day; 0 when it does not parse. */
    public static long getUnixTimeFromDate(String cDate) {
        return gmtTimeOfDate(cDate, "000000");
    }

    /** "dd-MM-yyyy" to 18:29:00 GMT of that day (23:59 IST); 0 when it does not parse. */
    public static long getLastUnixTimeFromDate(String cDate) {
        return gmtTimeOfDate(cDate, "182900");
    }

    private static long gmtTimeOfDate(String cDate, String hhmmss) {
        try {
            // The input must be day, month and year joined by "-"; the parts are reassembled year,
            // month, day and followed by hhmmss, so "D-M-Y" with "000000" becomes "YMD000000".
            String[] date = cDate.split("-");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // SimpleDateFormat is lenient by default, so out-of-range values roll over rather than
            // fail: day 32 of month 1 parses as day 1 of month 2.
            return simpleDateFormat.parse(date[2] + date[1] + date[0] + hhmmss).getTime() / 1000;
        } catch (Exception e) {
            // Any failure, including null input or fewer than three parts, gives 0, so callers
            // cannot tell a bad date from the epoch.
            return 0;
        }
    }

    /** A seconds timestamp as "dd-MM-yyyy"; "" when it is not a number. */
    public static String getDate(String unixSeconds) {
        return formatSeconds(unixSeconds, "dd-MM-yyyy");
    }

    public static String getDateAndTime(String unixSeconds) {
        return formatSeconds(unixSeconds, "dd-MM-yyyy hh:mm a");
    }

    private static String formatSeconds(String unixSeconds, String pattern) {
        try {
            // Formatting uses the device's default time zone, unlike the GMT parsing above, so a
            // value from getUnixTimeFromDate shows the previous calendar day on a device west of
            // GMT; "hh:mm a" is 12-hour time with AM or PM.
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(unixSeconds.trim()) * 1000));
        } catch (Exception e) {
            // Null, blank or non-numeric input gives "".
            return "";
        }
    }

    /** A duration in seconds as text, e.g. 150 gives "2 min 30 sec"; "" when negative. */
    public static String getDocumentViewingTime(long seconds) {
        if (seconds < 0) {
            return "";
        }
        // For 3725 seconds: hours 1, minutes (3725 % 3600) / 60 = 2, seconds 3725 % 60 = 5, giving
        // "1 hr 2 min 5 sec"; 3600 gives just "1 hr".
        long hours = seconds / 3600, minutes = (seconds % 3600) / 60, secs = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(" hr ");
        }
        if (minutes > 0) {
            text.append(minutes).append(" min ");
        }
        // Seconds are shown when non-zero or when nothing else was written, so a zero duration
        // reads "0 sec" instead of "".
        if (secs > 0 || text.length() == 0) {
            text.append(secs).append(" sec");
        }
        // Trimming removes the trailing space left by " hr " or " min " when the seconds part is
        // skipped.
        return text.toString().trim();
    }

    /**
     * After a document or quiz of module mid is completed, decides from the stored rows whether the
     * module is passed (every doc and quiz completed, or a completion date already stored). If so the
     * pass status ("1" passed, "2" not) comes from the quiz and HTML5 averages against the module's
     * quiz pass percent, and a changed result is queued as pending content type "1" and pushed.
     * Runs on a worker thread; touches no views.
     */
    public static void checkUserPassedModule(Context context, String mid) {
        try {
            InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
            ArrayList<ModulesDataBean> modulesList = infogeonDatabaseHandler.getAllModulesListByMid(mid);
            ArrayList<ModuleDocumentsDataBean> modulesDocList = infogeonDatabaseHandler.getAllModulesDocumentsListByChid(mid);
            // Without a module row there is nothing to decide; an empty document list, by
            // contrast, leaves userPassed true.
            if (modulesList.isEmpty()) {
                return;
            }
            ModulesDataBean module = modulesList.get(0);
            boolean userPassed = true;
            // Only entries of type "doc" or "quiz" (in any case) count; a single one with
            // doc_completed 0 blocks passing, and other types are ignored.
            for (ModuleDocumentsDataBean doc : modulesDocList) {
                if ((doc.getEntity_type().equalsIgnoreCase("doc") || doc.getEntity_type().equalsIgnoreCase("quiz"))
                        && doc.getDoc_completed() == 0) {
                    userPassed = false;
                }
            }
            // A stored completion date ("0" means none) counts as passed whatever the current
            // document flags say, so the score is recomputed; with no date, content status types
            // "1" and "0" for this mid are deleted before deciding.
            if (!module.getCompleted_date().equals("0")) {
                userPassed = true;
            } else {
                infogeonDatabaseHandler.deleteContentJsonStatus(mid, "1");
                infogeonDatabaseHandler.deleteContentJsonStatus(mid, "0");
            }
            if (!userPassed) {
                return;
            }
            String modulePassed = "1";
            // A pass percent of "0" means no threshold, so the module is "1" without scoring.
            if (!module.getQuiz_avg_pass_percent().equals("0")) {
                LinkedHashMap<String, String> quizPointsCount = infogeonDatabaseHandler.getQuizPointsCount();
                HashMap<String, Float> userPoints = infogeonDatabaseHandler.getQuizTotalPointsInfo(mid);
                HashMap<String, Float> quizAvgMarks = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(mid);
                int valueCount = 0;
                float percentageSum = 0;
                // Each quiz adds its points as a percent of its maximum (6 of 8 gives 75) and each
                // html5 doc adds its stored average; both count toward valueCount even when no
                // score is found, so a missing score pulls the average down as 0.
                for (ModuleDocumentsDataBean doc : modulesDocList) {
                    String id = doc.getEntity_id();
                    if (doc.getEntity_type().equalsIgnoreCase("quiz")) {
                        // These checks skip quizzes with no stored maximum, no user points, or a
                        // maximum of 0, which would otherwise divide by zero.
                        if (quizPointsCount.get(id) != null && userPoints.get(id) != null
                                && Float.parseFloat(quizPointsCount.get(id)) > 0) {
                            percentageSum += userPoints.get(id) * 100 / Float.parseFloat(quizPointsCount.get(id));
                        }
                        valueCount++;
                    } else if (doc.getEntity_type().equalsIgnoreCase("doc") && doc.getDoc_type().equalsIgnoreCase("html5")) {
                        if (quizAvgMarks.get(doc.getDocid()) != null) {
                            percentageSum += quizAvgMarks.get(doc.getDocid());
                        }
                        valueCount++;
                    }
                }
                // With a quiz at 75, an html5 doc at 60 and a threshold of 70, the average (75 +
                // 60) / 2 = 67.5 falls short, so the result is "2"; with valueCount 0 the module
                // stays "1".
                if (valueCount != 0 && percentageSum / valueCount < Float.parseFloat(module.getQuiz_avg_pass_percent())) {
                    modulePassed = "2";
                }
            }
            // A changed pass status always queues a record; an unchanged one queues only when the
            // module has no completion date yet and no type "1" record is pending for this mid.
            if ((module.getCompleted_date().equals("0") || !modulePassed.equals(module.getPass_status()))
                    && (infogeonDatabaseHandler.getAllContentJsonByType("1", mid).size() == 0
                    || !modulePassed.equals(module.getPass_status()))) {
                JSONObject json = new JSONObject();
                json.put("pass_status", modulePassed);
                json.put("user_points", module.getAll_docs_viewed_points());
                json.put("mid", mid);
                // The completion date is the current time in Unix seconds, as a string.
                json.put("completed_date", getUnixTime());
                infogeonDatabaseHandler.insertContentPendingJson(mid, "1", json.toString());
                // The module row gets the same points and status, so the next call compares
                // against this result and does not queue it again.
                infogeonDatabaseHandler.updateModulePoints(module.getAll_docs_viewed_points(), modulePassed, mid);
                // The upload service starts after the insert, so it finds the new pending record.
                context.startService(new Intent(context, ConnectionPushDataToSever.class));
            }
        } catch (Exception e) {
            // Database, JSON and number-format errors (such as a non-numeric pass percent) are
            // only printed; steps already done are not undone.
            e.printStackTrace();
        }
    }
}
