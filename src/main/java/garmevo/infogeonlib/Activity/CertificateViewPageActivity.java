/*
 * Drives the certificate screen through one shared url field. onCreate reads the session cookie
 * and token and starts DownloadCourseCertificate. Its onPostExecute fills the module name and
 * completion date, stores the returned path in url and loads it. The save and share actions, from
 * buttons or menu, check for an existing file and otherwise reach downloadCertificate, directly or
 * after the storage-permission callback. The onComplete receiver then reports the result and opens
 * the share chooser if sharing was asked for. The receiver is registered in onCreate and
 * unregistered in onDestroy, and the flags certificateDownloadClicked and shareClicked carry
 * intent between the click handlers and that receiver.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Shows a module's completion certificate. The certificate URL is fetched from the server using
 * the module's local database row and loaded into a WebView. The image can be saved and shared as
 * a PNG under external storage /Garmevo, named by url.hashCode().
 */
public class CertificateViewPageActivity extends AppCompatActivity {

    /**
     * Stays empty until onPostExecute stores the server path; every saved-file name is derived
     * from this value's hashCode, so file checks only refer to the real certificate after that
     * point.
     */
    private String url = "";
    private String mid;
    TextView moduleName, date;
    /**
     * Session values from InfogeonUtil.getCookieToken, sent with the certificate request and added
     * as headers on the DownloadManager request.
     */
    private static String cookie;
    private static String token;
    ArrayList<ModulesDataBean> modulesList;
    ProgressDialog progressBar;
    /**
     * Status code text copied from WebServiceUtil.responseMessageCode right after the request;
     * onPostExecute accepts only "200".
     */
    private String jsonCertificatesResCode = "";
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ImageView maximiseIv;
    /**
     * Gates onComplete: raised when the initial request starts, and lowered when that request
     * fails or after one completion broadcast has been handled.
     */
    private boolean certificateDownloadClicked = false;
    private long lastDownload = -1L;
    private DownloadManager downloadManager = null;
    CustomFontTextView saveImage, shareImage;
    /**
     * Raised by either share action so that onComplete opens the share chooser once the file has
     * arrived.
     */
    private boolean shareClicked = false;
    /**
     * Request code matched in onRequestPermissionsResult to tell the storage request apart from
     * any other.
     */
    private final int USER_STORAGE_CODE = 11111;
    LinearLayout progressBarLL;
    private WebView wv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_view_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Back");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(CertificateViewPageActivity.this);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered before any download can be enqueued so the completion broadcast is not
        // missed; paired with the unregisterReceiver call in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        saveImage = (CustomFontTextView) findViewById(R.id.saveImage);
        shareImage = (CustomFontTextView) findViewById(R.id.shareImage);
        moduleName = (TextView) findViewById(R.id.moduleName);
        date = (TextView) findViewById(R.id.date);
        maximiseIv = (ImageView) findViewById(R.id.maximiseIv);
        // Selects the module rows in the local database and is sent with the certificate request.
        mid = getIntent().getStringExtra("mid");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installing a policy built with no detections replaces any existing VM policy, so the
        // file Uri handed to the share intent in shareImageClicked does not trigger StrictMode's
        // file-exposure check on Android N and later.
        StrictMode.setVmPolicy(builder.build());
        HashMap<String, String> map = InfogeonUtil.getCookieToken(CertificateViewPageActivity.this);
        cookie = map.get("Cookie");
        token = map.get("token");
        wv1 = (WebView) findViewById(R.id.webView);
        // MyBrowser keeps link navigation inside this WebView.
        wv1.setWebViewClient(new MyBrowser());
        wv1.getSettings().setLoadsImagesAutomatically(true);
        wv1.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport zooms the page out so the certificate fits the view's
        // width.
        wv1.getSettings().setLoadWithOverviewMode(true);
        wv1.getSettings().setUseWideViewPort(true);
        wv1.setPadding(0, 0, 0, 0);

        progressBar = new ProgressDialog(CertificateViewPageActivity.this);
        progressBar.setCancelable(false);
        progressBar.setMessage("Please wait...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBarLL = (LinearLayout) findViewById(R.id.progressBarLL);
        // The spinner layout stays visible until onPostExecute or the error path in doInBackground
        // hides it.
        progressBarLL.setVisibility(View.VISIBLE);
        // Raised before the request starts so that a later completion broadcast is acted on by
        // onComplete.
        certificateDownloadClicked = true;
        new DownloadCourseCertificate().execute();

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path that downloadCertificate writes to; if the file is already there, the
                // download is skipped and the user is told it was saved.
                boolean imageFileExists = new File(Environment.getExternalStorageDirectory() + "/Garmevo/" + String.valueOf(url.hashCode()) + ".png").exists();
                if (!imageFileExists) {
                    progressBar = new ProgressDialog(CertificateViewPageActivity.this);
                    progressBar.setCancelable(false);
                    progressBar.setMessage("Downloading...");
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // On M and later the download is not started here; onRequestPermissionsResult
                    // starts it once the request comes back granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CertificateViewPageActivity.this.requestPermissions(permissions, USER_STORAGE_CODE);
                    } else {
                        progressBarLL.setVisibility(View.VISIBLE);
                        downloadCertificate();
                    }
                } else {
                    InfogeonUtil.showToast(CertificateViewPageActivity.this, "Certificate downloaded successfully.");
                }
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean imageFileExists = new File(Environment.getExternalStorageDirectory() + "/Garmevo/" + String.valueOf(url.hashCode()) + ".png").exists();
                // Set before the download so that onComplete shares the file once it arrives, or
                // set just before sharing an existing file directly.
                shareClicked = true;
                if (imageFileExists) {
                    shareImageClicked();
                } else {
                    progressBar = new ProgressDialog(CertificateViewPageActivity.this);
                    progressBar.setCancelable(false);
                    progressBar.setMessage("Downloading...");
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CertificateViewPageActivity.this.requestPermissions(permissions, USER_STORAGE_CODE);
                    } else {
                        progressBarLL.setVisibility(View.VISIBLE);
                        downloadCertificate();
                    }
                }

            }
        });

        maximiseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-screen activity receives the same url, and is opened only when
                // InfogeonUtil.isOnline reports a connection.
                if (InfogeonUtil.isOnline(CertificateViewPageActivity.this)) {
                    Intent i = new Intent(CertificateViewPageActivity.this, CertificateFullScreenActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                } else {
                    InfogeonUtil.showCustomToast(CertificateViewPageActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case USER_STORAGE_CODE: {
                boolean result = true;
                // A single denied entry fails the whole request, so the download starts only when
                // every requested permission was granted.
                for (int i : grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED){
                        result = false;
                        break;
                    }
                }
                if (result) {

                    // If permission is granted
                    progressBarLL.setVisibility(View.VISIBLE);
                    downloadCertificate();
                } else {

                    InfogeonUtil.showCustomToast(this, "Unable to save image. Please try again.", "Permission denied");
                }
            }
            break;
        }
    }


    /**
     * Sends the saved PNG through an ACTION_SEND chooser using a file Uri; any exception is
     * swallowed, so a failure leaves the screen unchanged.
     */
    private void shareImageClicked() {
        try {
            File imagePath = new File(Environment.getExternalStorageDirectory() + "/Garmevo/" + String.valueOf(url.hashCode()) + ".png");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
            startActivity(Intent.createChooser(shareIntent, "Share Certificate"));
        } catch (Exception e) {
        }
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this WebView
            // instead of handing it to an external browser.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Returns the default display's width as a percentage of the metrics width, truncated to an
     * int; for example 1080 over 1080 gives 1.0, then 100.
     */
    private int getScale() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        Double val = new Double(width) / new Double(widthPixels);
        val = val * 100d;
        return val.intValue();
    }


    /**
     * Reads the module rows for mid and requests the certificate of the signed-in user. With no
     * rows, jsonStr stays empty and no request is made.
     */
    private class DownloadCourseCertificate extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String jsonStr = "";
            try {
                // Runs off the UI thread; the list kept here is read by onPostExecute and
                // downloadCertificate, both of which use element 0.
                modulesList = infogeonDatabaseHandler.getAllModulesListByMid(mid);
                if (modulesList.size() > 0) {
                    // The uid comes from the "infogeon" preferences and falls back to an empty
                    // string when none is stored.
                    jsonStr = WebServiceUtil.callWebServiceDownloadCertificate(cookie, token, mid, getSharedPreferences("infogeon", Context.MODE_PRIVATE).getString("uid", ""));
                    jsonCertificatesResCode = WebServiceUtil.responseMessageCode;
                }
            } catch (Exception e) {
                // Views may only change on the UI thread, hence runOnUiThread. jsonStr stays empty
                // here, so parsing it in onPostExecute throws and the catch branch shows the error
                // toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBarLL.setVisibility(View.GONE);
                    }
                });
            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                progressBarLL.setVisibility(View.GONE);
                moduleName.setText(modulesList.get(0).getModule_name());
                // completed_date holds seconds since the epoch as text; multiplying by 1000
                // converts it to the milliseconds Date expects, for example 1000 seconds becomes
                // 1000000 ms. Formatting in UTC keeps the shown day from shifting with the
                // device's time zone.
                Date date1 = new Date(Long.parseLong(modulesList.get(0).getCompleted_date()) * 1000);
                DateFormat format1 = new SimpleDateFormat("dd - MMM - yyyy");
                format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = format1.format(date1);
                CertificateViewPageActivity.this.date.setText(date);
                JSONObject jsonObj = new JSONObject(result);
                // Both an HTTP status of "200" and a JSON status of "true" are required. Otherwise
                // a toast is shown and the flag is cleared, so onComplete ignores later
                // broadcasts.
                if (jsonCertificatesResCode.equalsIgnoreCase("200")) {
                    if (jsonObj.getString("status").equals("true")) {
                        System.out.println("Before URL PAth:>>>" + jsonObj.getString("path"));
                        // Every save, share and full-screen path hashes or passes on the value
                        // stored here.
                        url = jsonObj.getString("path");
                        setWebviewData();
                    } else {
                        InfogeonUtil.showToast(CertificateViewPageActivity.this, "Network error. Certificate not generated.");
                        certificateDownloadClicked = false;
                    }
                } else {
                    InfogeonUtil.showToast(CertificateViewPageActivity.this, "Network error. Certificate not generated");
                    certificateDownloadClicked = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressBarLL.setVisibility(View.GONE);
                InfogeonUtil.showToast(CertificateViewPageActivity.this, "Network error.Certificate not generated.");
                certificateDownloadClicked = false;
            }
        }

    }

    private void setWebviewData() {
        try {
            wv1.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the target directory and builds a DownloadManager request for url, saving into the
     * public external directory under the same hashed name. It enqueues only while that file is
     * missing, and the request's title is the first module's name.
     */
    private void downloadCertificate() {
        try {
            File dir1 = new File(Environment.getExternalStorageDirectory() + "/Garmevo");
            if (!dir1.exists())
                dir1.mkdirs();
            // This path must match the download destination below and the existence checks
            // elsewhere: public external /Garmevo, named by url.hashCode() plus ".png".
            File file = new File(dir1.getPath() + "/" + String.valueOf(url.hashCode()) + ".png");
            downloadManager =
                    (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri1 = Uri.parse(url);
            DownloadManager.Request request1 = new DownloadManager.Request(
                    uri1);
            // DownloadManager fetches the file outside the WebView, so the session cookie and
            // token must be sent as request headers.
            request1.addRequestHeader("Cookie", cookie);
            request1.addRequestHeader("token", token);
            request1.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
            request1.setTitle(modulesList.get(0).getModule_name());
            // Keeps the download out of the system downloads list; completion is reported only
            // through the onComplete receiver.
            request1.setVisibleInDownloadsUi(false);
            request1.setDestinationInExternalPublicDir(
                    "/Garmevo", String.valueOf(url.hashCode()) + ".png");
            if (!file.exists()) {
                lastDownload = downloadManager.enqueue(request1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Judges success by whether the target file now exists rather than by the id in the broadcast.
     * It hides the spinner in every case, including when the flag is already lowered.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            try {
                if (certificateDownloadClicked) {
                    boolean imageFileExists = new File(Environment.getExternalStorageDirectory() + "/Garmevo/" + String.valueOf(url.hashCode()) + ".png").exists();
                    if (imageFileExists) {
                        InfogeonUtil.showToast(CertificateViewPageActivity.this, "Certificate downloaded successfully.");
                        if (shareClicked) {
                            shareImageClicked();
                        }
                    }
                    certificateDownloadClicked = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressBarLL.setVisibility(View.GONE);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This menu path calls downloadCertificate directly, with no runtime permission request
        // beforehand.
        if (id == R.id.save_certi) {
            boolean imageFileExists = new File(Environment.getExternalStorageDirectory() + "/Garmevo/" + String.valueOf(url.hashCode()) + ".png").exists();
            if (!imageFileExists) {
                progressBar = new ProgressDialog(CertificateViewPageActivity.this);
                progressBar.setCancelable(false);
                progressBar.setMessage("Downloading...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                progressBarLL.setVisibility(View.VISIBLE);
                downloadCertificate();
            } else {
                InfogeonUtil.showToast(CertificateViewPageActivity.this, "Certificate downloaded successfully.");
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.share_certi) {
            boolean imageFileExists = new File(Environment.getExternalStorageDirectory() + "/Garmevo/" + String.valueOf(url.hashCode()) + ".png").exists();
            // As with the share button, the flag makes onComplete open the chooser once a started
            // download has finished.
            shareClicked = true;
            if (imageFileExists) {
                shareImageClicked();
            } else {
                progressBar = new ProgressDialog(CertificateViewPageActivity.this);
                progressBar.setCancelable(false);
                progressBar.setMessage("Downloading...");
                progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBarLL.setVisibility(View.VISIBLE);
                downloadCertificate();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

}
