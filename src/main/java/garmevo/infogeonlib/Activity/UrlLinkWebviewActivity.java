/*
 * Shows a URL (a document or audio/video) in a full-screen-capable WebView and times how long it
 * is viewed. The portal session cookie is applied before loading. A StopWatch starts at the first
 * finished page and is paused and resumed with the activity. When a minimum viewing time applies,
 * back navigation is blocked by a confirm dialog until the stopwatch reaches it. Each onStop marks
 * the document complete in the local database when the minimum is met, and writes one metrics JSON
 * row into a pending table. The first stop inserts that row and later stops update it through the
 * static pid.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class UrlLinkWebviewActivity extends AppCompatActivity {

    /**
     * Row id of this viewing's pending metrics row; 0 means none has been inserted yet.
     */
    private static long pid;
    /**
     * Only navigations whose scheme and host match this URL are sent the Cookie header.
     */
    private static final String PORTAL_URL = "https://portal.example";
    RelativeLayout container;
    RelativeLayout relativeTop;
    ImageView imag1;
    TextView title1;

    private VideoEnabledWebView wv1;

    private VideoEnabledWebChromeClient webChromeClient;
    private String url="";
    ProgressDialog progress;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    String viewingTime;
    StopWatch sw;
    /**
     * Ensures the stopwatch is started once, at the first onPageFinished, and not restarted by
     * later pages.
     */
    private boolean swStarted = false;

    Handler h = new Handler();
    String file_fid,mid,filetype,nodeType,endFilTtime,month,mdid,year,week;

    String startTime="0";
    int position;
    /**
     * These two flags let a redirect chain finish before the progress dialog is hidden; see
     * onPageFinished.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    /**
     * Compared directly with sw.getTimeDifference() in isDocCompleted, so both must use the same
     * unit; 0 means no minimum applies.
     */
    long minimunTime=0;
    String minTime="";
    AlertDialog adDocEnd ;
    private boolean isBackClicked=false;

    ModuleDocumentsDetailsActivity sd = new ModuleDocumentsDetailsActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_link_webview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reset on every new instance so its first onStop inserts a fresh row instead of updating
        // the previous viewing's row.
        pid = 0;
        container = (RelativeLayout)findViewById(R.id.container);
        relativeTop = (RelativeLayout)findViewById(R.id.relativeTop);
        imag1 = (ImageView)findViewById(R.id.imageView1);
        title1 = (TextView)findViewById(R.id.title_text);
        HashMap<String, String> cookie_token_map=  InfogeonUtil.getCookieToken(this);
        final String cookie= cookie_token_map.get("Cookie");
        String token= cookie_token_map.get("token");

        final HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
        // Held for shouldOverrideUrlLoading, which adds it only to portal navigations.
        additionalHttpHeaders.put("Cookie",cookie);

        sw=new StopWatch();

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Drops any session cookies before the portal cookie is set, so the portal sees only the
        // token just read.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(PORTAL_URL,cookie);
        CookieSyncManager.getInstance().sync();
        infogeonDatabaseHandler=new InfogeonDatabaseHandler(this);
        // Wall-clock start in seconds; onStop uploads metrics only when this is not "0".
        startTime = String.valueOf(System.currentTimeMillis()/1000);
        url=getIntent().getStringExtra("url");
        filetype=getIntent().getStringExtra("type");
        file_fid=getIntent().getStringExtra("file_fid");
        mid=getIntent().getStringExtra("mid");
        mdid=getIntent().getStringExtra("mdid");
        // -1 means the caller gave no list position, so completion never touches the module list.
        position=getIntent().getIntExtra("position",-1);
        viewingTime=getIntent().getStringExtra("viewingTime");
        System.out.println("viw time >>"+viewingTime);
        int is_completed=getIntent().getIntExtra("is_completed",0);
        // The minimum applies only when a nonzero viewing time is given and the document is not
        // already completed.
        if(!viewingTime.isEmpty()&&!viewingTime.equals("0")&&is_completed==0){

            minTime= InfogeonUtil.getDocumentViewingTime(Long.parseLong(viewingTime));
            String met="This document requires a minimum viewing time of "+minTime+". Make sure you have uninterpreted viewing time.";
            System.out.println("viw time >>"+viewingTime);
            // An empty formatted time leaves minimunTime at 0, which means no minimum is enforced.
            if(!minTime.equals("")){
                minimunTime=Long.parseLong(viewingTime);
                InfogeonUtil.showCustomLongToast(this,met,"Viewing Time");
            }
        }

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.activity_url_webview_layout, null);

        wv1 = (VideoEnabledWebView)findViewById(R.id.webView);
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, wv1)
        {
            // Overridden with an empty body, so progress callbacks take no action here.
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }

            @Override
            public Bitmap getDefaultVideoPoster()
            {
                // For mp4 a blank 10x10 bitmap replaces the default poster shown before playback.
                if ("mp4".equals(filetype)) {
                    return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                }
                return super.getDefaultVideoPoster();
            }
        };

        // Entering fullscreen sets the fullscreen and keep-screen-on flags and dims the system
        // bars. Leaving it clears both flags, including the keep-screen-on flag added at the top
        // of onCreate.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
            {
                if (fullscreen)
                {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
                else
                {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14)
                    {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        wv1.setWebChromeClient(webChromeClient);
        wv1.requestFocus(View.FOCUS_DOWN);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.getSettings().setAllowContentAccess(true);
        wv1.getSettings().setAllowFileAccess(true);
        wv1.getSettings().setDatabaseEnabled(true);
        wv1.getSettings().setDomStorageEnabled(true);
        wv1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wv1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.getSettings().setLoadWithOverviewMode(true);
        wv1.getSettings().setUseWideViewPort(true);
        wv1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        wv1.setScrollbarFadingEnabled(false);
        wv1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This choice replaces the software layer type set a few lines above.
        if(Build.VERSION.SDK_INT >= 19) {

            wv1.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else {

            wv1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Built-in zoom is enabled only for document types.
        if(filetype.equals("word")||filetype.equals("powerpoint")||filetype.equals("pdf")){
            wv1.getSettings().setBuiltInZoomControls(true);

        }

        wv1.loadUrl(url);
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The dialog cannot be dismissed by the user; it goes away only in onPageFinished or
        // onDestroy.
        progress.setCancelable(false);
        progress.show();
        WebViewClient yourWebClient = new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                if (!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;
                if (isPortalUrl(urlNewString)) {
                    view.loadUrl(urlNewString,additionalHttpHeaders);
                } else {
                    view.loadUrl(urlNewString);
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if(!redirect){
                    loadingFinished = true;
                }
                if(loadingFinished && !redirect){
                    if(filetype.equals("mp4")||filetype.equals("mp3")){
                        // Sets controlsList="nodownload" on the first video element of the
                        // finished page.
                        wv1.loadUrl("javascript:(function() { var list = document.getElementsByTagName(\"video\")[0];list.setAttribute(\"controlsList\", \"nodownload\");})()");

                    }
                    progress.hide();
                    wv1.setVisibility(View.VISIBLE);
                }else{
                    redirect = false;
                }
                // Viewing time starts with the first finished page, not when the activity was
                // created.
                if (!swStarted) {
                    swStarted = true;
                    sw.start();
                }

                if(filetype!=null&&(filetype.equals("word")||filetype.equals("powerpoint")||filetype.equals("pdf"))){
                    // Runs after every finished document page, removing the element whose role is
                    // toolbar.
                    wv1.loadUrl("javascript:(function() { document.querySelector('[role=\"toolbar\"]').remove();})()");
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }

        };
        wv1.setWebViewClient(yourWebClient);



        if(filetype.equals("mp4")){
            wv1.setWebChromeClient(webChromeClient);
        }

        imag1.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onBackPressed();

                    }
                }
        );

        title1.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );


        // Each touch shows the top bar and posts a hide 2000 ms later. Returning false lets the
        // touch continue to the views underneath.
        container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("Touch touch  top..");
                relativeTop.setVisibility(View.VISIBLE);
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relativeTop.setVisibility(View.GONE);
                    }
                }, 2000);
                return false;
            }
        });
    }

    private static boolean isPortalUrl(String link) {
        if (link == null) {
            return false;
        }
        Uri target = Uri.parse(link);
        Uri portal = Uri.parse(PORTAL_URL);
        return portal.getScheme().equalsIgnoreCase(target.getScheme())
                && target.getHost() != null
                && portal.getHost().equalsIgnoreCase(target.getHost());
    }

    /**
     * A client that loads every navigation in the same view itself.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }

    /**
     * A chrome client whose default video poster is a blank 10x10 bitmap.
     */
    private class WebChromeClientCustomPoster extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pausing here and resuming in onResume keeps time spent in the background out of the
        // viewing time.
        super.onPause();
        sw.pause();
    }



    @Override
    protected void onResume() {
        super.onResume();
        sw.resume();

    }

    @Override
    protected void onDestroy() {
        wv1.destroy();
        if(progress!=null&&progress.isShowing()){
            progress.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        endFilTtime =String.valueOf(System.currentTimeMillis()/1000);
        boolean isDocCompleted=isDocCompleted();
        int is_completed=0;
        if(isDocCompleted){
            if(position!=-1){
                updateDocumentCompletedStatus(mdid,position);
                is_completed=1;
            }

        }

        if(!startTime.equals("0")){
            uploadDocumentMetricsDataToServer(is_completed);
        }
        super.onStop();
        if(adDocEnd!=null){
            adDocEnd.dismiss();
        }
    }

    /**
     * The wall-clock difference only decides whether to write; the stored time_spent is the
     * stopwatch value. Example: start 1000 and end 1060 give timeSpent 60, so a row is written. If
     * start equals end, nothing is written. Any exception is silently dropped.
     */
    private void uploadDocumentMetricsDataToServer(int is_completed){

        try{
            String unixTime = String.valueOf(System.currentTimeMillis() / 1000);
            Calendar cal = Calendar.getInstance();
            // Create a calendar object with the specified time value
            cal.setTimeInMillis(Long.parseLong(unixTime) * 1000);
            String Month = (String) DateFormat.format("MM", cal.getTime());
            year = String.valueOf(cal.get(Calendar.YEAR));

            week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));
            int timeSpent= Integer.valueOf(endFilTtime)-Integer.valueOf(startTime);
            long timeSpentFrmWatch=sw.getTimeDifference();

            if(timeSpent>0){


                JSONObject jO = new JSONObject();
                jO.put("device_key", InfogeonUtil.getGUID());
                jO.put("entity_type", filetype);
                jO.put("entity_id", file_fid);
                jO.put("mid", mid);
                jO.put("capture_date", InfogeonUtil.getUnixTime());
                jO.put("user_attempts","1");
                jO.put("time_spent", timeSpentFrmWatch);
                jO.put("start_time", startTime);
                jO.put("end_time", endFilTtime);
                jO.put("year", year);
                jO.put("month", Month);
                jO.put("week",week);
                jO.put("device_type","0");
                jO.put("device_info", InfogeonUtil.getDeviceInfo(this));
                jO.put("viewed", is_completed);

                // first stop inserts the pending row, later stops update it
                if(pid==0){
                    // The returned row id is kept so that later stops update this same row.
                    pid=infogeonDatabaseHandler.insertContentPendingJson(mid, "2", jO.toString());

                }else{
                    infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pid), jO.toString());
                }

                System.out.println("module doc metrics json"+jO.toString());
            }


        }catch (Exception e){

        }

    }

    /**
     * Example: with a minimum of 300 and a stopwatch reading of 120 this returns false; a minimum
     * of 0 always returns true.
     */
    private boolean isDocCompleted(){
        long viwTimr=sw.getTimeDifference();
        System.out.println("min view time>>>"+viwTimr);
        if(minimunTime==0||viwTimr>=minimunTime){
            return true;
        }
        return false;
    }

    /**
     * Pauses the stopwatch while the dialog is open. Yes, No and cancelling each resume it, and
     * Yes also finishes the activity. The later setCancelable(true) is the setting in effect, so
     * back or an outside tap cancels.
     */
    private void showConfirmDocEndPopup(long viwTimr) {
        try {
            sw.pause();
            String vt=InfogeonUtil.getDocumentViewingTime(viwTimr);
            String msg="Minimum viewing time: "+minTime+"\n";
            msg +="You completed: "+vt+"\n\n";
            msg +="Quitting now, will require you to begin again. ";

            AlertDialog.Builder adb = new AlertDialog.Builder(this);

            adb.setIcon(R.drawable.appicon);
            adb.setCancelable(false);
            adb.setMessage(msg);
            adb.setTitle("Are you sure you want to quit?");

            adb.setCancelable(true);
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    sw.resume();
                }
            });
            adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sw.resume();
                    finish();

                }
            });
            adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sw.resume();
                }
            });
            // Kept so that onStop can dismiss the dialog if it is still showing.
            adDocEnd = adb.show();
        }catch (Exception c){

        }

    }
    @Override
    public void onBackPressed() {
        // Set before the completion update so updateDocumentCompletedStatus skips its background
        // module check on this path and on any later onStop.
        isBackClicked=true;
        if(isDocCompleted()){
            if(position!=-1){
                updateDocumentCompletedStatus(mdid,position);
            }
        }else{
            showConfirmDocEndPopup(sw.getTimeDifference());
            return;
        }


        // A fullscreen video is closed first, then the page history is walked back, and only after
        // that does the activity close.
        if (!webChromeClient.onBackPressed()) {
            if (wv1.canGoBack()) {
                wv1.goBack();
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Marks the document completed in the database with "1" and in the shared module list at
     * position. The background module-pass check runs only when the user has not pressed back; the
     * thread keeps a reference to this activity while it runs.
     */
    private void updateDocumentCompletedStatus(String mdid,int position){
        long daD=infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdid,"1");
        System.out.println("moduele doc completed>>"+mdid+">>>"+daD);
        if(ModuleDocumentsDetailsActivity.modulesDocList!=null){
            ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
        }

        if(!isBackClicked){
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            InfogeonUtil.checkUserPassedModule(UrlLinkWebviewActivity.this, ModuleDocumentsDetailsActivity.module_mid);
                        }
                    }
            ).start();
        }
    }



}
