/*
 * Shows the page whose address arrives in the "url" extra in a WebView that fits the page to the
 * screen and allows pinch zoom, and closes the screen when the close icon is tapped.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garmevo.infogeonlib.R;

/**
 * The certificate at extra "url" full screen, zoomable, with a close button.
 */
public class CertificateFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_full_screen);
        WebView webView = (WebView) findViewById(R.id.webView);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden; the wide viewport
        // together with overview mode opens the page zoomed out to the screen width.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.closeIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
