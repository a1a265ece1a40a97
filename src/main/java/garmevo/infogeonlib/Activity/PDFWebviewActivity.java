/*
 * Shows a document, given by URL in the launching intent, inside a WebView through the bundled
 * PDF.js viewer page, and tracks how long the user keeps it open. A StopWatch started in onCreate
 * is paused and resumed with the activity lifecycle, and its reading is compared with an optional
 * minimum viewing time. Leaving early through back asks for confirmation; meeting the minimum
 * marks the document completed in the local database and in ModuleDocumentsDetailsActivity's
 * shared list. Each onStop stores a metrics JSON row in the pending-content table for later
 * upload.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import java.util.Map;

import org.json.JSONObject;

public class PDFWebviewActivity extends AppCompatActivity {

    /**
     * Values read from the launching intent in onCreate; url is then rewritten into the viewer URL
     * that is actually loaded.
     */
    private String url="",filetype,file_fid,mid,mdid;
    int position;
    private WebView wv1;
    String week,month,year,startTime,endFilTtime;
    Handler h;
    /**
     * Static, so it is shared by every instance; onCreate resets it to 0 so each opening inserts
     * one pending row, and later stops of the same opening update that row.
     */
    static long pid;
    /**
     * loadingFinished and redirect together decide when the page is really done, so the spinner is
     * not hidden on an intermediate redirect.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    String nodeType;
    RelativeLayout container, relativeTop;
    ImageView imag1;
    TextView title1;
    StopWatch sw;
    /**
     * Zero means no minimum, which makes isDocCompleted always true; otherwise it holds the
     * intent's viewingTime and is compared directly with the stopwatch reading.
     */
    long minimunTime=0;
    String viewingTime;
    String minTime="";
    AlertDialog adDocEnd;
    /**
     * Set by onBackPressed so that updateDocumentCompletedStatus skips the background module-pass
     * check on that exit path.
     */
    private boolean isBackClicked = false;
    ProgressDialog progress;
    ModuleDocumentsDetailsActivity sd = new ModuleDocumentsDetailsActivity();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_webview_layout);
        h = new Handler();

        startTime = "0";
        pid = 0;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        container = (RelativeLayout) findViewById(R.id.container);
        relativeTop = (RelativeLayout) findViewById(R.id.relativeTop);
        imag1 = (ImageView) findViewById(R.id.imageView1);
        title1 = (TextView) findViewById(R.id.title_text);

        // The Cookie value is both stored in the CookieManager and sent as an explicit header for
        // loads that isAuthorUrl accepts.
        HashMap<String, String> cookieTokenMap = InfogeonUtil.getCookieToken(PDFWebviewActivity.this);

        final String cook = cookieTokenMap.get("Cookie");
        final String token = cookieTokenMap.get("token");
        final Map extraHeaders = new HashMap();
        extraHeaders.put("Cookie", cook);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        // Session cookies are cleared before the fresh cookie is set, so an old session cannot be
        // sent alongside it.
        cookieManager.removeSessionCookie();

        final String author = "https://apps.example-host.example";
        cookieManager.setCookie(author, cook);
        CookieSyncManager.getInstance().sync();

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(PDFWebviewActivity.this);

        // Epoch seconds; onStop compares it with endFilTtime, and the metrics row is written only
        // when the two differ.
        startTime = String.valueOf(System.currentTimeMillis() / 1000);
        Intent intent = getIntent();

        url = intent.getStringExtra("url");
        filetype = intent.getStringExtra("type");
        file_fid = intent.getStringExtra("file_fid");
        mid = intent.getStringExtra("mid");
        mdid = intent.getStringExtra("mdid");
        // -1 means the document has no place in the shared list, so completion is not marked in
        // onStop or onBackPressed.
        position = intent.getIntExtra("position", -1);
        viewingTime = intent.getStringExtra("viewingTime");
        int is_completed = intent.getIntExtra("is_completed", 0);

        sw = new StopWatch();
        sw.start();

        // No minimum applies when viewingTime is empty or "0" or the document is already
        // completed; minimunTime then stays 0.
        if (viewingTime.isEmpty() || viewingTime.equals("0") || is_completed == 1) {

        } else {
            minTime = InfogeonUtil.getDocumentViewingTime(Long.parseLong(viewingTime));
            String message = "This document requires a minimum viewing time of " + minTime + ". Make sure you have uninterpreted viewing time.";

            System.out.println("viw time >>" + viewingTime);
            // The minimum is enforced only when the formatted time is non-empty, so a value that
            // formats to "" leaves minimunTime at 0.
            if (!minTime.equals("")) {
                minimunTime = Long.parseLong(viewingTime);
                InfogeonUtil.showCustomLongToast(PDFWebviewActivity.this, message, "Viewing Time");
            }
        }

        // The source URL is percent-encoded so its own query characters do not break the viewer's
        // query string; zoom=page-width fits the page to the screen width.
        url = "file:///android_asset/pdfjs/web/viewer.html?file="+Uri.encode(url)+"#zoom=page-width";

        wv1 = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = wv1.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);

        wv1.setWebChromeClient(new WebChromeClient());
        wv1.loadUrl(url);

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        // Not cancelable; it stays up until onPageFinished sees a load that was not redirected, or
        // until onDestroy.
        progress.show();


        wv1.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A new navigation while the previous one is unfinished is treated as a redirect,
                // so the next onPageFinished does not hide the spinner.
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                // The cookie header is attached only to https URLs on the same host as author;
                // every other URL loads without it.
                if (isAuthorUrl(url, author)) {
                    view.loadUrl(url,extraHeaders);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Example: page A redirects to B, so redirect becomes true; A's finish only clears
                // redirect, and B's finish then shows the page.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {

                    // For media files, the first video element gets controlsList="nodownload" once
                    // the page has settled.
                    if (filetype.equals("mp4") || filetype.equals("mp3")) {
                        String str1 = "javascript:(function() { " +
                                "var list = document.getElementsByTagName(\"video\")[0];" +
                                "list.setAttribute(\"controlsList\", \"nodownload\");})()";
                        wv1.loadUrl(str1);
                    }

                    progress.hide();
                    wv1.setVisibility(View.VISIBLE);
                } else {
                    redirect = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }


        });
        // This replaces the plain WebChromeClient set before loading, giving mp4 videos a blank
        // poster.
        if (filetype.equals("mp4")) {
            wv1.setWebChromeClient(new WebChromeClientCustomPoster());
        }

        imag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Each touch shows the top bar and hides it again after 1000 ms; returning false lets the
        // touch still reach the views below.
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
                }, 1000);

                return false;
            }
        });

    }

    private static boolean isAuthorUrl(String target, String author) {
        if (target == null) {
            return false;
        }
        Uri targetUri = Uri.parse(target);
        Uri authorUri = Uri.parse(author);
        return "https".equalsIgnoreCase(targetUri.getScheme())
                && authorUri.getHost() != null
                && authorUri.getHost().equalsIgnoreCase(targetUri.getHost());
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pausing here keeps time spent in the background out of the viewing-time count; onResume
        // continues it.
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
        // The WebView is destroyed first, then the spinner is dismissed if it is still showing, so
        // the window does not leak.
        wv1.destroy();
        if(progress != null){
            if(progress.isShowing()){
                progress.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // End time in epoch seconds, read by uploadDocumentMetricsDataToServer to compute the
        // session length.
        endFilTtime = String.valueOf(System.currentTimeMillis() / 1000);
        boolean isCompleted = false;

        // Completion is checked again on every stop, e.g. when the user switches apps after
        // meeting the minimum.
        if (isDocCompleted() && position != -1) {
            updateDocumentCompletedStatus(mdid, position);
            isCompleted = true;
        }

        // startTime is set in onCreate, so metrics are stored whenever onCreate has run; is_viewed
        // is 1 only when completion was just marked.
        if (!startTime.equals("0")) {
            int is_viewed;
            if (isCompleted) {
                is_viewed = 1;
            } else {
                is_viewed = 0;
            }
            uploadDocumentMetricsDataToServer(is_viewed);
        }

        super.onStop();

        // The quit dialog is dismissed after super.onStop so it does not stay attached to the
        // stopped window.
        if (adDocEnd != null) {
            adDocEnd.dismiss();
        }

    }

    private class WebChromeClientCustomPoster extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // A 10x10 ARGB_8888 bitmap starts fully transparent, so videos show no default poster
            // image.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    private void uploadDocumentMetricsDataToServer(int is_viewed) {
        try {
            String currTime = String.valueOf(System.currentTimeMillis() / 1000);
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(Long.parseLong(currTime) * 1000);
            final String month = (String) DateFormat.format("MM", date.getTime());
            year = String.valueOf(date.get(Calendar.YEAR));
            week = String.valueOf(date.get(Calendar.WEEK_OF_MONTH));

            // Whole seconds: start 1000 and end 1045 give 45, so a row is stored; a stop within
            // the same second gives 0, and nothing is stored.
            int diff = (Integer.valueOf(endFilTtime) - Integer.valueOf(startTime));
            // The stopwatch reading, not diff, is stored as time_spent, so paused time is
            // excluded.
            long timeDiff = sw.getTimeDifference();

            if (diff > 0) {
                JSONObject iconObj = new JSONObject();
                iconObj.put("device_key", InfogeonUtil.getGUID());
                iconObj.put("entity_type", filetype);
                iconObj.put("entity_id", file_fid);
                iconObj.put("mid", mid);
                iconObj.put("capture_date", InfogeonUtil.getUnixTime());
                iconObj.put("user_attempts", "1");
                iconObj.put("time_spent", timeDiff);
                iconObj.put("start_time", startTime);
                iconObj.put("end_time", endFilTtime);
                iconObj.put("year", year);
                iconObj.put("month", month);
                iconObj.put("week", week);
                iconObj.put("device_type", "0");
                iconObj.put("device_info", InfogeonUtil.getDeviceInfo(PDFWebviewActivity.this));
                iconObj.put("viewed", is_viewed);

                // The first stop inserts the row and keeps its id; later stops overwrite that same
                // row with newer totals.
                if (pid == 0) {
                    pid = infogeonDatabaseHandler.insertContentPendingJson(mid, "2", iconObj.toString());
                } else {
                    infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pid), iconObj.toString());
                }
                System.out.println("module doc metrics json" + iconObj.toString());
            }
        } catch (Exception e) {

        }
    }

    private boolean isDocCompleted() {
        long timeDiffInMilli = sw.getTimeDifference();
        System.out.println("time difff" + timeDiffInMilli);
        // Example: a minimum of 0 always passes; with a minimum of 300, a reading of 120 fails and
        // a reading of 300 passes.
        if (minimunTime == 0 || timeDiffInMilli >= minimunTime) {
            return true;
        } else {
            return false;
        }
    }

    private void showConfirmDocEndPopup(long timediff) {
        try {
            // The stopwatch is paused while the dialog is up, and each way out (cancel, Yes, No)
            // resumes it.
            sw.pause();
            String docViewingTime = InfogeonUtil.getDocumentViewingTime(timediff);
            String message = "Minimum viewing time: " + minTime + "\n";
            message += "You completed: " + docViewingTime + "\n\n";
            message += "Quitting now, will require you to begin again. ";

            AlertDialog.Builder adb = new AlertDialog.Builder(PDFWebviewActivity.this);
            // The later setCancelable(true) is the one in effect, so back or outside taps cancel
            // the dialog and run onCancel.
            adb.setIcon(R.drawable.appicon).setCancelable(false).setMessage(message).setTitle("Are you sure you want to quit?")
                    .setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    sw.resume();
                }

            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    sw.resume();
                    // Quitting here does not mark completion; onStop then checks the stopwatch
                    // again and stores the metrics.
                    finish();
                }

            }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    sw.resume();
                }
            });

            adDocEnd = adb.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Set before updateDocumentCompletedStatus runs, so the module-pass thread is not started
        // on this path or on the onStop that follows.
        isBackClicked = true;
        if (isDocCompleted()) {
            if (position != -1) {
                updateDocumentCompletedStatus(mdid, position);
            }
            super.onBackPressed();
        } else {
            showConfirmDocEndPopup(sw.getTimeDifference());
        }
    }

    private void updateDocumentCompletedStatus(final String mdidStr, final int position) {

        long status = infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdidStr, "1");
        System.out.println("moduele doc completed>>" + mdidStr + ">>>" + status);

        if (ModuleDocumentsDetailsActivity.modulesDocList != null) {
            int docsSize = ModuleDocumentsDetailsActivity.modulesDocList.size();
            // The in-memory list is updated only when the index is within bounds, so a shorter or
            // missing list is left unchanged.
            if (docsSize > 0 && position < docsSize) {
                ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
            }
        }

        if (!isBackClicked) {
            // The module-pass check runs on a separate thread, so the database work it may do
            // stays off the UI thread during onStop.
            Thread goCourseListthread = new Thread(new Runnable() {
                @Override
                public void run() {
                    InfogeonUtil.checkUserPassedModule(PDFWebviewActivity.this, ModuleDocumentsDetailsActivity.module_mid);
                }
            });
            goCourseListthread.start();
        }

    }

}
