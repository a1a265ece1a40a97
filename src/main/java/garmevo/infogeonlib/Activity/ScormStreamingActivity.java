/*
 * Plays a SCORM training package from a content server inside an HTML5WebView. onCreate reads the
 * saved session cookie, token and user ids, and takes the module and document ids from the
 * launching intent. When the device is online it starts getHTMLSessionData, which fetches signed
 * CloudFront cookie values in the background; setHtmlWebiew then puts them in the WebView cookie
 * store and loads the SCORM viewer page. A 401 or 403 from that fetch starts LoginBackground,
 * which logs in again with the stored credentials and retries the fetch, or clears the login and
 * opens LoginActivity. Each onStop writes time-spent metrics to a pending row in the local
 * database, keyed by the static pid.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.Util.StopWatch;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("unused")
public class ScormStreamingActivity extends Activity {
    String path = "";
    Activity activity;

    /**
     * Session cookie in "name=id" form. It is sent to the content host and replaced by
     * LoginBackground after a re-login; being static, it is shared by every instance.
     */
    private static String cookie;
    private static String token;
    SharedPreferences.Editor editSharedPreferences;
    private String userEmail, userPassword;
    AlertDialog alertDialog;
    String userId, cmid;
    private SharedPreferences sharedPreferences;

    /**
     * preSetTimeOut holds the screen-off timeout that setTimeout read before overwriting it;
     * onDestroy only prints it.
     */
    private static int preSetTimeOut, pendingTime;
    String baseUrl;
    Intent intent;
    ImageView imag1;
    /**
     * The cloud_* values are filled by getHTMLSessionData. html_s3_url starts as the intent extra
     * and is overwritten by the server's s3_path. startTime is Unix seconds, set when loading
     * begins.
     */
    String fileid, docid, guid, file_fid, filetype, cloud_policy = "", cloud_signature = "", cloud_keypair = "", html_s3_url = "", mdid = "", startTime, toatleTime, mid, updated;
    private static Double latitude, longitude;
    /**
     * Created with the activity on the main thread; it runs the delayed hiding of the top bar.
     */
    Handler h = new Handler();
    String device_info = "";
    private String taken = "", isSandisk = "";
    HashMap<String, String> additionalHttpHeaders =
            new HashMap<String, String>();
    ProgressDialog progressDoalog;
    RelativeLayout relativeTop;
    TextView title1;
    private static String mainUrl;
    String month, week, year;
    /**
     * Started in setHtmlWebiew and paused and resumed with the activity; its time difference
     * becomes time_spent in the metrics.
     */
    StopWatch sw;
    /**
     * Database row id of this session's pending metrics JSON; 0 means no row has been inserted
     * yet.
     */
    private static long pid;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    HTML5WebView web;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        intent = getIntent();
        // pid is static, so it is reset here; otherwise this viewing would update the previous
        // activity's metrics row instead of inserting its own.
        pid = 0;
        sw = new StopWatch();
        try {
            // Keeps the display on while the content plays, for as long as this window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Path suffix appended to the login endpoint in LoginBackground.
            compnay_login_url = getResources().getString(R.string.login_url);
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
            sharedPreferences = getSharedPreferences("infogeon", MODE_PRIVATE);

            HashMap<String, String> returnedToken = InfogeonUtil.getCookieToken(ScormStreamingActivity.this);
            cookie = returnedToken.get("Cookie");

            token = returnedToken.get("token");
            sharedPreferences = ScormStreamingActivity.this.getSharedPreferences("infogeon", MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            userEmail = sharedPreferences.getString("username", "");
            userPassword = sharedPreferences.getString("password", "");
            // uid and cmid fall back to "0" when they are not stored; cmid becomes part of the
            // content path.
            userId = sharedPreferences.getString("uid", "0");
            cmid = sharedPreferences.getString("cmid", "0");
            System.out.println("uid>>>>>" + userId);
            System.out.println("cmid>>>>>" + cmid);

            mid = intent.getStringExtra("mid");
            fileid = intent.getStringExtra("fileid");
            docid = intent.getStringExtra("docid");
            mdid = intent.getStringExtra("mdid");
            html_s3_url = intent.getStringExtra("html_s3_url");
            System.out.println("html s3 url>>>>>" + html_s3_url);
            device_info = InfogeonUtil.getDeviceInfo(ScormStreamingActivity.this);

            // 32 random characters followed by docid, mid and userId. With docid "12", mid "7" and
            // uid "3" the guid ends in "1273". A missing extra adds the text "null".
            guid = getSaltString() + docid + mid + userId;
            filetype = "scorm";
            file_fid = docid;


            web = new HTML5WebView(ScormStreamingActivity.this);
            web.getSettings().setJavaScriptEnabled(true);

            web.getSettings().setUseWideViewPort(true);
            web.setInitialScale(1);
            web.getSettings().setAllowFileAccess(true);
            web.getSettings().setDomStorageEnabled(true);
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setPluginState(WebSettings.PluginState.ON);
            web.getSettings().setLoadWithOverviewMode(true);
            web.getSettings().setUseWideViewPort(true);
            web.getSettings().setPluginState(WebSettings.PluginState.ON);

            // Lets scripts in pages loaded from file URLs read other file URLs and content from
            // any origin.
            web.getSettings().setAllowFileAccessFromFileURLs(true);
            web.getSettings().setAllowUniversalAccessFromFileURLs(true);
            web.getSettings().setAllowContentAccess(true);

            // The session fetch starts only when online. finish() does not return, so the view
            // setup below still runs when offline.
            if (InfogeonUtil.isOnline(ScormStreamingActivity.this)) {
                progressDoalog = new ProgressDialog(this);
                progressDoalog.setMax(100);
                progressDoalog.setMessage("Preparing session...");
                progressDoalog.show();
                // With cancelable set, the user can close the dialog with Back; the background
                // fetch still completes.
                progressDoalog.setCancelable(true);
                getHTMLSessionData();
            } else {
                InfogeonUtil.showCustomToast(ScormStreamingActivity.this, "Please connect to internet and try.", "No internet");
                finish();
            }

            if (savedInstanceState != null)
                web.restoreState(savedInstanceState);
            // The top bar, close image and title are views supplied by HTML5WebView.
            relativeTop = web.getWebRelativelayout();
            imag1 = web.getWebImageView();
            title1 = web.getWebTextView();

            // Each touch shows the top bar and posts a hide one second later. Returning false lets
            // the WebView still receive the touch.
            web.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    relativeTop.setVisibility(View.VISIBLE);
                    h.postDelayed(new Runnable() {
                        public void run() {
                            relativeTop.setVisibility(View.GONE);
                        }
                    }, 1000);
                    return false;
                }
            });

            // Tapping either the image or the title closes the player.
            imag1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            title1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ex) {

            // Any failure during setup is only printed, and the activity stays open with whatever
            // was set up before it.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used to get list of unzip file to play
     *
     * @param Parent
     */

    public void listf(String Parent) {
        try {
            // Walks the tree depth first in listFiles order. Each file ending in index.html or
            // story.html overwrites path, so the last match found wins.
            File root = new File(Parent);
            // listFiles returns null when Parent is not a readable directory; the loop then
            // throws, and the catch below ends this level.
            File[] files = root.listFiles();


            for (File file : files) {
                if (file.isFile()) {
                    if (file.getName().endsWith("index.html")||file.getName().endsWith("story.html")) {
                        System.out.println(file.getAbsolutePath());
                        path = file.getAbsolutePath();
                    }
                } else if (file.isDirectory()) {
                    listf(file.getAbsolutePath());
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the stopwatch keeps time spent in the background out of time_spent.
        sw.pause();
        if (web != null)
            web.stopLoading();
    }

    @Override
    public void onBackPressed() {
        // When the WebView has its own history, Back steps through the content; otherwise the
        // WebView is destroyed and the activity closes.
        if (web.isFocused() && web.canGoBack())
            web.goBack();
        else {
            if (web != null) {
                web.stopLoading();
                web.destroy();
            }
            super.onBackPressed();
            activity.finish();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Starts DownloadContentService with the HTML flag every time the player stops.
            Intent downloadIntent = new Intent(ScormStreamingActivity.this, DownloadContentService.class);
            downloadIntent.putExtra("HTML", true);
            // startService throws IllegalStateException when the app may not start services from
            // the background; the stop then carries on without it.
            startService(downloadIntent);
        } catch (IllegalStateException ex) {


        }

        if (web != null)
            web.stopLoading();

        // Runs on every stop, so each trip to the background saves the latest totals into the same
        // pending row.
        uploadDocumentMetricsDataToServer();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (web != null) {
            // Child views are removed before destroy() releases the WebView.
            web.removeAllViews();
            web.destroy();
        }

        System.out.println("preSetTime Destroy: " + preSetTimeOut);
        finish();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here when the WebView cannot go back within its history; the key event
        // is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(web != null && web.isFocused() && web.canGoBack())) {

            if (web != null)
                web.stopLoading();
            activity.finish();

        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Used for set sleep time of screen
     *
     * @param position
     */

    private void setTimeout(int position) {
        // Positions 0 to 5 map to 15 s, 30 s, 1 min, 2 min, 10 min and 30 min in milliseconds; any
        // other position writes -1.
        int screen_time_value = -1;
        switch (position) {
            case 0:
                screen_time_value = 15000;
                break;
            case 1:
                screen_time_value = 30000;
                break;
            case 2:
                screen_time_value = 60000;
                break;
            case 3:
                screen_time_value = 120000;
                break;
            case 4:
                screen_time_value = 600000;
                break;
            case 5:
                screen_time_value = 1800000;
                break;
        }
        try {

            // The current timeout is saved before it is overwritten. Only SettingNotFoundException
            // from the read is caught here.
            preSetTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screen_time_value);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


    /**
     * Builds the metrics JSON and stores it in the local pending table through
     * InfogeonDatabaseHandler. Every exception is ignored, so a failure stores nothing.
     */
    private void uploadDocumentMetricsDataToServer() {
        try {


            // End of the session in Unix seconds. end_time below is the same clock, used only to
            // derive the calendar fields.
            String endtime = String.valueOf(System.currentTimeMillis() / 1000L);

            String end_time = String.valueOf(System.currentTimeMillis() / 1000L);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(end_time) * 1000L);
            // Two-digit month, for example "03". WEEK_OF_MONTH follows the default locale's first
            // day of the week.
            String month = (String) DateFormat.format("MM", calendar.getTime());
            year = String.valueOf(calendar.get(Calendar.YEAR));
            week = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));
            // Elapsed wall-clock seconds, e.g. start 1700000000 and end 1700000125 give 125. If
            // startTime is null because loading never began, valueOf throws and nothing is saved.
            int totalTime = Integer.valueOf(endtime) - Integer.valueOf(startTime);

            // Unlike totalTime, this figure leaves out the time the stopwatch was paused.
            long videoPlayedTime = sw.getTimeDifference();
            // A stop within the same second as the start gives 0, and no row is written.
            if (totalTime > 0) {
                JSONObject parentObj = new JSONObject();
                parentObj.put("device_key", guid);
                parentObj.put("entity_type", filetype);
                parentObj.put("entity_id", file_fid);
                parentObj.put("mid", mid);
                parentObj.put("capture_date", InfogeonUtil.getUnixTime());
                parentObj.put("user_attempts", "1");
                parentObj.put("time_spent", videoPlayedTime);
                parentObj.put("start_time", startTime);
                parentObj.put("end_time", endtime);
                parentObj.put("year", year);
                parentObj.put("month", month);
                parentObj.put("week", week);
                parentObj.put("device_type", "0");
                parentObj.put("device_info", InfogeonUtil.getDeviceInfo(ScormStreamingActivity.this));
                // The first save inserts with mid and type "2" and keeps the returned id in pid.
                // Later saves overwrite that row, so one viewing yields one row.
                if (pid == 0) {
                    pid = infogeonDatabaseHandler.insertContentPendingJson(mid, "2", parentObj.toString());
                } else {
                    infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pid), parentObj.toString());
                }

                System.out.println("module doc metrics json" + parentObj.toString());
            }

        } catch (Exception ex) {
        }

    }

    /**
     * Returns 32 characters drawn from a 62-character alphabet; the first value of SALTCHARS is
     * replaced before any use.
     */
    protected String getSaltString() {
        String SALTCHARS = "1234567890abcdefghijklmnopqrstuvwxyz";
        StringBuilder salt = new StringBuilder();
        try {
            SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890" + "abcdefghijklmnopqrstuvwxyz";

            Random rnd = new Random();
            while (salt.length() < 32) { // length of the random string.
                // nextFloat is in [0,1), so index runs from 0 to 61. For example, 0.5 × 62 = 31
                // selects '6'.
                int index = (int) (rnd.nextFloat() * SALTCHARS.length());
                salt.append(SALTCHARS.charAt(index));
            }
            SALTCHARS = salt.toString();
        } catch (Exception ex) {
        }
        return SALTCHARS;
    }

    /**
     * Set from R.string.login_url in onCreate.
     */
    private String compnay_login_url = "";


    /**
     * Fetches the CloudFront session data needed to stream the HTML content.
     */
    private void getHTMLSessionData() {
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... voids) {
                String response = "";
                try {
                    // Uses the current static cookie and token. The HTTP status is then read from
                    // the static WebServiceUtil.responseMessageCode.
                    response = WebServiceUtil.callWebServicesHTMLSession(cookie, token, mdid);
                    System.out.println("html session  res received");
                    // Only a 200 with a body longer than 50 characters is parsed. A missing key
                    // throws, and response becomes "", which leads to the error toast.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.length() > 50) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            cloud_policy = jsonObject.getString("CloudFront-Policy");
                            cloud_signature = jsonObject.getString("CloudFront-Signature");
                            cloud_keypair = jsonObject.getString("CloudFront-Key-Pair-Id");
                            html_s3_url = jsonObject.getString("s3_path");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            response = "";
                        }
                    } else {
                        // On 401 or 403, "expire" leaves the progress dialog showing.
                        // LoginBackground dismisses it and then retries or sends the user to log
                        // in.
                        if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                            System.out.println("session expired..");
                            System.out.println("session expired");
                            LoginBackground();
                            response = "expire";
                        } else
                            response = "";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    response = "";
                }
                return response;
            }

            @SuppressLint("HandlerLeak")
            @Override
            protected void onPostExecute(String value) {
                try {
                    // html_s3_url is null when the intent had no extra and the fetch did not set
                    // it. equals then throws, and the catch only dismisses the dialog.
                    if (html_s3_url.equals("")) {
                        if (progressDoalog != null)
                            progressDoalog.dismiss();

                        InfogeonUtil.showCustomToast(ScormStreamingActivity.this, "Unable to load training. Please try again later.", "Load Issue");
                    } else if (!value.equals("expire")) {
                        if (!value.isEmpty()) {
                            if (progressDoalog != null)
                                progressDoalog.dismiss();
                            // The values were set in doInBackground; AsyncTask makes them visible
                            // here on the main thread.
                            setHtmlWebiew(cloud_policy, cloud_signature, cloud_keypair);
                        } else {
                            if (progressDoalog != null)
                                progressDoalog.dismiss();

                            InfogeonUtil.showCustomToast(ScormStreamingActivity.this, "Unable to load training. Please try again later.", "Load Issue");
                        }
                    }
                    System.out.println("1stt");
                    System.out.println("1stt");
                    System.out.println("1stt");
                } catch (Exception ex) {

                    ex.printStackTrace();
                    if (progressDoalog != null)
                        progressDoalog.dismiss();

                }
            }
        }.execute(new Void[]{null, null, null});

    }


    private void setHtmlWebiew(String cloud_policy, String cloud_signature, String cloud_keypair) {
        try {
            // Timing and startTime begin only once loading starts, so no metrics exist before this
            // point.
            sw.start();


            startTime = String.valueOf(System.currentTimeMillis() / 1000L);
            // Each signed value is stored as a secure, httpOnly cookie for the parent domain, so
            // the WebView sends it to the content host as well as the app host.
            String policyEnd = "; path=/; domain=.contenthub.example; secure; httpOnly";
            String v = "CloudFront-Policy=" + cloud_policy + policyEnd;
            String c = "CloudFront-Signature=" + cloud_signature + policyEnd;
            String p = "CloudFront-Key-Pair-Id=" + cloud_keypair + policyEnd;
            CookieSyncManager.createInstance(ScormStreamingActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            // Clears cookies that have no expiry before the new session cookies are added.
            cookieManager.removeSessionCookie();

            cookieManager.setCookie("https://apps.contenthub.example", cookie);
            cookieManager.setCookie("https://apps.contenthub.example", v);
            cookieManager.setCookie("https://apps.contenthub.example", c);
            cookieManager.setCookie("https://apps.contenthub.example", p);


            // Flushes the cookie store so the values are in place before loadUrl.
            CookieSyncManager.getInstance().sync();


            // For example, cmid "5" and s3 path "pkg/index.html" end in
            // "/5/modules-document-files/pkg/index.html".
            path = "https://content.contenthub.example/apps.contenthub.example/" + cmid + "/modules-document-files/" + html_s3_url;


            if (!path.equals("")) {
                System.out.println("original path>>>" + path);
                additionalHttpHeaders.put("Cookie", cookie);
                additionalHttpHeaders.put("token", token);
                // The viewer page receives the content path and the user, module, document and
                // company ids, plus guid and device info, as query parameters.
                String path_url = "https://content.contenthub.example/apps.contenthub.example/scorm_app/viewer_scorm.html?file=" + path + "&uid=" + userId + "&mid=" + mid + "&docid=" + docid + "&cmid=" + cmid + "&guid=" + guid + "&device_info=" + device_info;
                web.loadUrl(path_url);
                // The content layout is set only here, so until session data arrives the window
                // shows only the progress dialog.
                setContentView(web.getLayout());
            } else {
                System.out.println("Empty path");
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    private void LoginBackground() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {


                String login_url_call = "https://apps.contenthub.example/infocapture/" + compnay_login_url;
                // Logs in with the email and password stored in shared preferences; the status is
                // read from the static responseMessageCode.
                String response_key = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, login_url_call);
                String response_code = "";


                response_code = WebServiceUtil.responseMessageCode;
                if (response_code.equalsIgnoreCase("200")) {

                    String session_name, session_id, token;

                    session_name = JSONUtil.parseJSONResponse(response_key, "session_name");
                    session_id = JSONUtil.parseJSONResponse(response_key, "sessid");
                    token = JSONUtil.parseJSONResponse(response_key, "token");
                    // The cookie is "name=id", e.g. session_name "SESSa" and sessid "x9" give
                    // "SESSa=x9".
                    session_name = session_name + "=" + session_id;

                    // The uid must parse as an integer; otherwise the code becomes "" and the
                    // relaunch is skipped.
                    String uid = getUserId(response_key, "uid");
                    try {
                        Integer.parseInt(uid);


                        // The commit runs on the background thread. The static cookie and token
                        // are also updated so that the retried fetch uses them. The local token
                        // hides the field, so the field is named in full.
                        editSharedPreferences.putString("token", token);
                        editSharedPreferences.putString("Cookie", session_name);
                        editSharedPreferences.putBoolean("already_login", true);
                        editSharedPreferences.commit();
                        cookie = session_name;
                        ScormStreamingActivity.token = token;

                    } catch (Exception nfe) {
                        response_code = "";
                        nfe.printStackTrace();
                    }
                }

                return response_code;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (progressDoalog != null)
                        progressDoalog.dismiss();

                    // 200 retries the session fetch, without a dialog because it was just
                    // dismissed. 401, 403 and 203 clear the stored login and open LoginActivity in
                    // a fresh task. Any other code only dismisses the dialog.
                    if (result.equalsIgnoreCase("200")) {
                        System.out.println("login success after session");
                        System.out.println("login success after session");
                        getHTMLSessionData();

                    } else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("403") || result.equalsIgnoreCase("203")) {
                        editSharedPreferences.remove("token").commit();
                        editSharedPreferences.remove("uid").commit();
                        editSharedPreferences.remove("Cookie").commit();
                        editSharedPreferences.remove("already_login").commit();
                        editSharedPreferences.remove("username").commit();
                        editSharedPreferences.remove("password").commit();
                        editSharedPreferences.remove("is_company_admin").commit();
                        // The redirect is skipped if the activity is already finishing.
                        if (!activity.isFinishing()) {
                            InfogeonUtil.showCustomLongToast(ScormStreamingActivity.this, "Your session has timed out. Please login again to continue.", "Error!");
                            Intent i = new Intent(ScormStreamingActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }.execute(new String[]{null, null, null});
    }

    /**
     * Expects a top-level object with a "user" object. "uid" returns its string. "roles" returns
     * "true" if any role value equals "Company Admin", ignoring case. Any other key, a non-object
     * response or a JSONException returns "".
     */
    public String getUserId(String response, String key) {
        String uid = "";
        try {
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObj = ((JSONObject) json).getJSONObject("user");
                if (key.equalsIgnoreCase("uid")) {
                    uid = jsonObj.getString(key);
                } else if (key.equalsIgnoreCase("roles")) {
                    JSONObject object = jsonObj.getJSONObject(key);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String value = object.getString(keys.next());
                        if (value.equalsIgnoreCase("Company Admin")) {
                            uid = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uid;
    }
}
