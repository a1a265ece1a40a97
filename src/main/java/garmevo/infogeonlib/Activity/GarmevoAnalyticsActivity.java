/*
 * Shows an analytics web page inside a WebView, signed in with the stored session cookie. onCreate
 * copies the cookie into the WebView cookie store and builds the address from a fixed base plus a
 * path kept in shared preferences. It loads that address and shows a blocking spinner, which the
 * client's onPageFinished dismisses. The client keeps same-host navigation in the WebView, hands
 * other hosts to external apps, and strips a header element from each finished page by script.
 * Back from the toolbar, home item or button finishes with a custom slide animation.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.HashMap;

public class GarmevoAnalyticsActivity extends AppCompatActivity {
    WebView web;
    ProgressDialog progress;
    private static String cookie;
    String mUrl = "";
    private SharedPreferences sharedPreferences;
    private static boolean isError;
    ProgressBar progressBar;
    ImageView backBtn;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);

        web = (WebView) findViewById(R.id.webview01);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Analytics");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        HashMap<String, String> map = InfogeonUtil.getCookieToken(GarmevoAnalyticsActivity.this);
        String mCookie = map.get("Cookie");
        String mToken = map.get("token");
        HashMap<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Cookie", mCookie);
        sharedPreferences = getSharedPreferences("infogeon", 0);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Old session cookies are removed first so only the current session cookie is sent. The
        // sync call then flushes the store, which older Android versions rely on CookieSyncManager
        // to do.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("https://apps.vendor.example", mCookie);
        CookieSyncManager.getInstance().sync();
        mUrl = "https://apps.vendor.example/";
        // When no path is stored, the address is just the base, because the default is an empty
        // string.
        String s = sharedPreferences.getString("garmevo_insights_url", "");
        mUrl = mUrl + s;

        web.requestFocus(View.FOCUS_DOWN);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowContentAccess(true);
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the WebView blocks mixed content by default; compatibility mode lets
            // some insecure subresources, such as images, load on a secure page.
            web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        web.loadUrl(mUrl);
        progress = new ProgressDialog(GarmevoAnalyticsActivity.this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        // The dialog cannot be cancelled, and only onPageFinished dismisses it, so it stays up
        // until some page finishes loading.
        progress.show();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                // Only pages of the analytics host load here, with the session; other links open
                // outside the app.
                if (!Uri.parse(mUrl).getHost().equalsIgnoreCase(String.valueOf(Uri.parse(url).getHost()))) {
                    // String.valueOf turns a missing host on the link into the text "null", so the
                    // comparison above never receives null. Returning true even after
                    // ActivityNotFoundException keeps the WebView from loading the foreign link
                    // itself.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                web.loadUrl(url);
                return true;
            }

            // Records whether the latest load started on mUrl itself or on any other address;
            // onPageFinished reads it to give focus only after the main page.
            private int webViewPreviousState;
            private final int PAGE_STARTED = 0x1;
            private final int PAGE_REDIRECTED = 0x2;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url.contentEquals(mUrl)) {
                    webViewPreviousState = PAGE_STARTED;
                } else {
                    webViewPreviousState = PAGE_REDIRECTED;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {

                }
                // Remove the page's header element from the loaded page
                String javascript = "javascript:(function() { var element = document.getElementsByClassName('headerbant')[0];element.parentNode.removeChild(element);})()";
                // Loading a javascript: URL runs the script in the current page; this happens
                // after every finished page, including redirects.
                web.loadUrl(javascript);
                // Focus is enabled only when the last load started at mUrl, not after a redirect
                // or a followed link.
                if (webViewPreviousState == PAGE_STARTED) {
                    web.setFocusable(true);
                    web.setFocusableInTouchMode(true);
                }
            }

        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Always returns true, so every menu item is treated as handled here and none reaches the
        // superclass.
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Called right after the activity finishes, so the slide animations from R.anim replace
        // the default exit transition.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);

    }

}
