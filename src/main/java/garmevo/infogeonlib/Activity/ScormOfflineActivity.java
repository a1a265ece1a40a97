/*
 * Plays a locally unzipped SCORM package inside a WebView by loading a bundled viewer page,
 * passing it the package's entry file and session identifiers as query parameters. The page's
 * script reports tracking JSON through a JavaScript bridge, which records a score row and a
 * pending payload in the local database and marks the module document completed once the package
 * reports completion or a pass. A stopwatch runs with the activity's pause and resume, and each
 * onStop saves a metrics JSON row for the session. Row ids live in static fields so later reports
 * update the same rows instead of inserting new ones.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;


public class ScormOfflineActivity extends Activity{

    /**
     * Database id of the pending SCORM payload row; 0 means none has been inserted yet this
     * session.
     */
    private static long pendingId = 0;
    WebView web;
    Intent intent;
    Activity activity;
    TextView title1;
    ImageView imag1;
    RelativeLayout relativeTop;
    String mid,fileid, docid,mdid;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences sharedPreferences;
    String html_s3_url;
    String baseUrl;
    private static String cookie, token, mainUrl;

    /**
     * Database id of the score row written by the bridge; 0 until the first report inserts it.
     */
    private static long scoreInsetId;

    String device_info = "";
    String updated,toatleTime,userId,cmid;
    /**
     * Database id of the pending metrics row written on stop; 0 until the first save.
     */
    private static long pid;
    String guid,filetype,file_fid;
    String year, month, week,startTime;

    StopWatch sw;

    int position = 0;

    AlertDialog adDocEnd;
    android.app.AlertDialog alertDialog;

    private String taken = "";
    private String isSandisk = "";

    HashMap<String, String> additionalHttpHeaders = new HashMap<>();
    Handler h = new Handler();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorm_player);


        // The ids are static, so they are cleared here; otherwise a new session would update the
        // rows left by the previous session.
        pendingId = 0;
        pid = 0;
        scoreInsetId = 0;
        // Started before anything loads, so the measured time covers the whole visit; onPause and
        // onResume pause and resume it.
        sw = new StopWatch();
        sw.start();

        web = (WebView) findViewById(R.id.scrom_play);

        activity = this;
        intent = getIntent();
        try {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
            sharedPreferences = getSharedPreferences("infogeon", 0);

            HashMap<String, String> cook = InfogeonUtil.getCookieToken(this);
            cookie = cook.get("Cookie");
            token = cook.get("token");

            userId = sharedPreferences.getString("uid", "0");
            cmid = sharedPreferences.getString("cmid", "0");

            // Session start in Unix seconds; it goes to the viewer as "started", is the score
            // row's taken date, and is the base for the elapsed-time check on stop.
            startTime = String.valueOf(System.currentTimeMillis() / 1000);
            device_info = InfogeonUtil.getDeviceInfo(ScormOfflineActivity.this);

            System.out.println("uid>>>>>" + userId);
            System.out.println("cmid>>>>>" + cmid);

            mid = intent.getStringExtra("mid");
            fileid = intent.getStringExtra("fileid");
            docid = intent.getStringExtra("docid");
            mdid = intent.getStringExtra("mdid");

            position = intent.getIntExtra("position",0);
            html_s3_url = intent.getStringExtra("html_s3_url");
            System.out.println("html s3 url>>>>>" + html_s3_url);

            // Builds a per-session key from 32 random characters plus docid, mid and userId, for
            // example 32 characters followed by "12", "5" and "7".
            guid = getSaltString() + docid + mid + userId;
            filetype = "scorm";
            file_fid = docid;

            new File(this.getExternalFilesDir("Garmevo"),"/HTML5");

            // Packages are expected unzipped under a folder named after fileid; the trailing slash
            // lets the entry path be appended directly.
            String downloadUrl="Garmevo/HTML5/"+fileid+"_unZipped/";
            String downloadsPath=this.getExternalFilesDir(downloadUrl)+"/";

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
            web.getSettings().setAllowFileAccessFromFileURLs(true);
            web.getSettings().setAllowUniversalAccessFromFileURLs(false);
            web.getSettings().setAllowContentAccess(true);

            // Must run before setHtmlWebiew, which loads nothing while path is still empty.
            getScormStartPath(downloadsPath,html_s3_url);


            // The page calls this bridge as AndroidFunction; its showToast method carries the
            // tracking data.
            web.addJavascriptInterface(new MyJavaScriptInterface(this), "AndroidFunction");



            web.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false keeps every navigation inside this WebView instead of
                    // handing it to another app.
                    return false;
                }
            });

            setHtmlWebiew();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    String path = "";
    public void getScormStartPath(String rootPath,String path_file)
    {
        try {

            path_file = path_file.replaceAll("\\s+","");
            path_file = path_file.replaceAll("\\(","");
            path_file = path_file.replaceAll("\\)","");

            // With fewer than two segments the print of arrayPath[1] throws before path is set, so
            // path stays "" and nothing is loaded.
            String[] arrayPath = path_file.split("/");
            System.out.println("lenhth"+arrayPath.length);
            System.out.println("lenhth one"+arrayPath[0]);
            System.out.println("lenhth two"+arrayPath[1]);

            // The first path segment is dropped; the rest is resolved under the local unzipped folder
            path = "file:///"+rootPath;
            // Segment 0 is skipped and a slash goes between segments but not after the last one.
            for(int i = 0;i<arrayPath.length;i++)
            {
                if(i>0) {
                    path += arrayPath[i];
                    if ((i + 1) < arrayPath.length)
                        path += "/";
                }
            }

            System.out.println("file ful path"+path);
        }catch (Exception ex)
        {ex.printStackTrace();}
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
        // Back first walks the WebView's own history; only with no history is the view torn down
        // and the activity closed.
        if (web.isFocused() && web.canGoBack()) {
            web.goBack();
        } else {
                if (web != null) {
                    web.stopLoading();
                    web.destroy();
                }
            super.onBackPressed();
            activity.finish();
        }
    }
    /**
     * True until the first onResume, which comes right after onCreate has already loaded the
     * viewer.
     */
    private boolean isLoad = true;
    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();
        try{
            if (web != null) {
                // Later resumes reload the viewer with the same path, guid and start time, so the
                // page starts over but keeps the session identity.
                if(!isLoad) {
                    String url = "file:///android_asset/scorm/viewer_scorm.html?file="+path+"&uid=" + userId + "&mid=" + mid + "&docid=" + docid + "&cmid=" + cmid + "&guid=" + guid + "&device_info=" + device_info+"&started="+startTime;
                    System.out.println("resume");
                    web.loadUrl(url);
                }
            }
            isLoad = false;
        }catch (Exception e){

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Starting a service can throw IllegalStateException when the app may not start it at
            // that moment; the exception is ignored so the metrics below are still saved.
            startService(new Intent(ScormOfflineActivity.this, ConnectionPushDataToSever.class));
        } catch (IllegalStateException e) {
        }

            if (web != null) {
                web.stopLoading();
            }

        // Runs on every stop, so leaving and returning several times keeps overwriting one metrics
        // row through pid.
        uploadDocumentMetricsDataToServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
            if (web != null) {
                web.removeAllViews();
                web.destroy();
            }
        System.out.println("preSetTime Destroy: " + preSetTimeOut);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Closes the activity on back when the WebView has no history to go back in; otherwise the
        // key goes to super, which leads to onBackPressed and goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(web != null && web.isFocused() && web.canGoBack())) {
                if (web != null) {
                    web.stopLoading();
                }
            activity.finish();
        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * Screen-off timeout read before setTimeout overwrote it; it is only printed in onDestroy.
     */
    private static int preSetTimeOut;

    /**
     * Maps option 0 to 5 onto a screen-off timeout in milliseconds, from 15000 (15 s) up to
     * 1800000 (30 min); any other option writes -1.
     */
    private void setTimeout(int op) {
        int time = -1;
        switch (op) {
            case 0:
                time = 15000;
                break;
            case 1:
                time = 30000;
                break;
            case 2:
                time = 60000;
                break;
            case 3:
                time = 120000;
                break;
            case 4:
                time = 600000;
                break;
            case 5:
                time = 1800000;
                break;
        }
        try {
            preSetTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Saves a metrics JSON for this session to the local pending table (type "2", keyed by mid).
     */
    private void uploadDocumentMetricsDataToServer() {
        try {
            String cudt = String.valueOf(System.currentTimeMillis() / 1000);
            String dateTime = String.valueOf(System.currentTimeMillis() / 1000);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(dateTime) * 1000);
            String month = (String) DateFormat.format("MM", cal.getTime());

            year = String.valueOf(cal.get(Calendar.YEAR));
            week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));

            // Wall-clock seconds since start; a stop within the same second gives 0 and saves
            // nothing.
            int userAttemt = Integer.valueOf(cudt) - Integer.valueOf(startTime);
            long sec = sw.getTimeDifference();
            if(userAttemt>0)
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("device_key", guid);
                jsonObject.put("entity_type", filetype);
                jsonObject.put("entity_id", file_fid);
                jsonObject.put("mid", mid);
                jsonObject.put("capture_date", InfogeonUtil.getUnixTime());
                jsonObject.put("user_attempts", "1");
                // time_spent comes from the stopwatch, which excludes paused periods, while
                // start_time and end_time are wall-clock values.
                jsonObject.put("time_spent", sec);
                jsonObject.put("start_time", startTime);
                jsonObject.put("end_time", cudt);
                jsonObject.put("year", year);
                jsonObject.put("month", month);
                jsonObject.put("week", week);
                jsonObject.put("device_type", "0");
                jsonObject.put("device_info", InfogeonUtil.getDeviceInfo(ScormOfflineActivity.this));

                // The first save inserts and keeps the row id; later stops replace that row's
                // JSON.
                if (pid == 0) {
                    pid = infogeonDatabaseHandler.insertContentPendingJson(mid, "2", jsonObject.toString());
                } else {
                    infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pid), jsonObject.toString());
                }

                System.out.println("module doc metrics json"+jsonObject.toString());
            }

        }
        catch (Exception e)
        {}
    }

    /**
     * Returns 32 characters picked at random from the 62-character ALPHABET; SALTCHARS is only the
     * fallback if building fails.
     */
    protected String getSaltString()
    {
        String SALTCHARS = "1234567890abcdefghijklmnopqrstuvwxyz";
        String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
        try
        {
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 32)
        { // length of the random string.
            // nextFloat is in [0, 1), so the index stays within 0 to 61.
            int index = (int) (rnd.nextFloat() * ALPHABET.length());
            salt.append(ALPHABET
                    .charAt(index));
        }
        SALTCHARS = salt.toString();
        }
        catch (Exception e)
        {
        }
        return SALTCHARS;

    }

    /**
     * Loads the bundled viewer with the resolved package path and the session parameters as its
     * query string.
     */
    private void setHtmlWebiew () {
        try {
            if(!path.equals("")) {
                System.out.println("original path>>>" + path);
                additionalHttpHeaders.put("Cookie", cookie);
                additionalHttpHeaders.put("token", token);
                String url = "file:///android_asset/scorm/viewer_scorm.html?file="+path+"&uid=" + userId + "&mid=" + mid + "&docid=" + docid + "&cmid=" + cmid + "&guid=" + guid + "&device_info=" + device_info+"&started="+startTime;
                web.loadUrl(url);

            }
            else
            {
                System.out.println("Empty path");
            }
        } catch (Exception e) {
        }
    }
    /**
     * Bridge object exposed to the page's script; its methods run on a thread that is not the main
     * thread.
     */
    public class MyJavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        /** Receives SCORM tracking data from the web page and stores score and pending data */
        @JavascriptInterface
        public void showToast(String toast) {

            System.out.println(toast);

            JSONArray array;
            JSONObject object;
            float row_score = 0;
            // The page sends JSON that is encoded again as a string, so every backslash is removed
            // and the outer quote characters are cut off, for example "{\"a\":1}" with quotes
            // becomes {"a":1}.
            String str = toast.replaceAll("\\\\","");
            str = str.substring(1, str.length() - 1);
            try {


                object = new JSONObject(str);

                // getString throws if any of these three keys is missing; the catch then skips
                // storing anything for that report.
                String completion_status = object.getString("completion_status");
                String success_status  = object.getString("success_status");
                String score_raw = object.getString("score_raw");

                System.out.println(completion_status);
                System.out.println(success_status);
                System.out.println(score_raw);


                // Raw score is the sum of weighting over interactions whose result is "correct",
                // for example weights 2 and 3 correct with one wrong give 5.0.
                if(object.has("interactions")) {
                    array = object.getJSONArray("interactions");

                    for (int i = 0; i < array.length(); i++) {
                        if (array.getJSONObject(i).getString("result").equals("correct")) {
                            row_score += Float.parseFloat(array.getJSONObject(i).getString("weighting"));
                        }
                    }
                }

                System.out.println(row_score);


                // The first report inserts the score row with doc type "2"; later reports update
                // that row's score, percent and statuses.
                if(scoreInsetId==0) {
                    ArrayList<HTMLScoreInfoDataBean> saveHTMLTrainingPointsWithPercentList = new ArrayList<>();
                    HTMLScoreInfoDataBean htmlScoreInfoDataBean = new HTMLScoreInfoDataBean();
                    htmlScoreInfoDataBean.setDocid(docid);
                    htmlScoreInfoDataBean.setMid(mid);
                    htmlScoreInfoDataBean.setScore(String.valueOf(row_score));
                    htmlScoreInfoDataBean.setTaken_date(startTime);
                    htmlScoreInfoDataBean.setDocType("2");
                    htmlScoreInfoDataBean.setDocStatus("0");
                    htmlScoreInfoDataBean.setHtmlPercent(score_raw);
                    htmlScoreInfoDataBean.setDocScoreData("");
                    htmlScoreInfoDataBean.setCompletion_status(completion_status);
                    htmlScoreInfoDataBean.setSuccess_status(success_status);
                    saveHTMLTrainingPointsWithPercentList.add(htmlScoreInfoDataBean);
                    scoreInsetId = infogeonDatabaseHandler.insertHTMLTrainingPointsWithPercent(saveHTMLTrainingPointsWithPercentList);
                }
                else {
                    infogeonDatabaseHandler.updateScormTrainingPoints(String.valueOf(scoreInsetId), String.valueOf(row_score), score_raw, completion_status, success_status);
                }

                // Also keeps the full report as a pending payload (type "4", keyed by docid),
                // again inserting once and then updating.
                if(pendingId==0) {
                    pendingId = infogeonDatabaseHandler.insertContentPendingJson(docid, "4", str);
                }
                else
                {
                    infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pendingId),str);
                }


                // Either completion or a pass is enough to mark the document completed; it runs
                // again on each such report.
                if(completion_status.equalsIgnoreCase("completed") || success_status.equalsIgnoreCase("passed"))
                {
                    updateDocumentCompletedStatus();

                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the module document completed both in the database and in the static list of the
     * module documents screen, at the position passed in the intent, which defaults to 0.
     */
    private void updateDocumentCompletedStatus()
    {
        infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
        ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
    }


}
