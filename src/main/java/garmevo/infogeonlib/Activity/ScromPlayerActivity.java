/*
 * Plays a packaged HTML course in a WebView through a viewer page bundled in the app's assets.
 * onCreate first reads a manifest XML from the app's external files directory and takes the href
 * of the first file element that contains ".html". If nothing is found it falls back to
 * index_lms.html. It then builds a file URL under a second external directory and passes it to the
 * viewer page as the file query parameter. The WebView stays invisible until a page finishes
 * loading, and page scripts can reach showToast through the "AndroidFunction" bridge.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import garmevo.infogeonlib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ScromPlayerActivity extends AppCompatActivity {
    WebView scrom_play;

    /**
     * Written only by listf, which leaves here the last matching path it visits.
     */
    String path="";
    String val="";
    String fileName="";
    /**
     * Latches on the first matching href so that later html entries in the manifest do not replace
     * fileName.
     */
    boolean flag=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorm_player);

        scrom_play = (WebView) findViewById(R.id.scrom_play);

        scrom_play.getSettings().setJavaScriptEnabled(true);
        scrom_play.clearCache(true);
        scrom_play.getSettings().setUseWideViewPort(true);
        scrom_play.setInitialScale(1);
        scrom_play.getSettings().setBuiltInZoomControls(true);
        scrom_play.clearHistory();

        scrom_play.getSettings().setAllowFileAccess(true);
        scrom_play.getSettings().setDomStorageEnabled(true);
        scrom_play.getSettings().setJavaScriptEnabled(true);
        scrom_play.getSettings().setPluginState(WebSettings.PluginState.ON);
        scrom_play.getSettings().setLoadWithOverviewMode(true);
        scrom_play.getSettings().setUseWideViewPort(true);
        scrom_play.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets script in the asset viewer page, itself a file URL, read the course file, which is
        // also a file URL.
        scrom_play.getSettings().setAllowFileAccessFromFileURLs(true);
        scrom_play.getSettings().setAllowUniversalAccessFromFileURLs(false);
        scrom_play.getSettings().setAllowContentAccess(true);
        // Page JavaScript calls this object as window.AndroidFunction; only its
        // @JavascriptInterface methods are visible there.
        scrom_play.addJavascriptInterface(new MyJavaScriptInterface(this), "AndroidFunction");

        FileInputStream fis = null;
        try{
            File f= new File(getExternalFilesDir("ScoArt12_No_Quiz"),"/imsmanifest.xml");

            fis = new FileInputStream(f);

            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);

            XmlPullParser parser = pullParserFactory.newPullParser();
            // A null encoding lets the parser detect the encoding from the XML itself.
            parser.setInput(fis, null);
            int eventType = parser.getEventType();

            // take the first .html file referenced by the manifest
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // With namespace awareness on, getName returns the local name, so a prefixed
                // element still matches "file".
                if(eventType == XmlPullParser.START_TAG && parser.getName().equals("file")){
                    // The empty namespace selects an unprefixed href attribute.
                    String val=parser.getAttributeValue("","href");
                    if(val.contains(".html")){
                        if(!flag){
                            fileName=val;
                            flag=true;
                        }
                    }

                }

                eventType = parser.next();

            }

            // This is a static WebView setting, so it turns on remote debugging for every WebView
            // in the process, not just this one.
            scrom_play.setWebContentsDebuggingEnabled(true);
            scrom_play.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    // Sends page console output to logcat; returning true marks the message as
                    // handled.
                    Log.d("MyApplication", cmsg.message() + " -- From line "
                            + cmsg.lineNumber() + " of "
                            + cmsg.sourceId() );
                    return true;
                }
            });
            scrom_play.setWebViewClient(new WebViewClient() {
                // Reads a whole asset into memory and appends it to the page head as a new script
                // element.
                private void injectScriptFile(WebView view, String scriptFile) {
                    InputStream input;
                    try {
                        input = getAssets().open(scriptFile);
                        byte[] buffer = new byte[input.available()];
                        input.read(buffer);
                        input.close();

                        // String-ify the script byte-array using BASE64 encoding
                        String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                        view.loadUrl("javascript:(function() {" +
                                "var parent = document.getElementsByTagName('head').item(0);" +
                                "var script = document.createElement('script');" +
                                "script.type = 'text/javascript';" +
                                // the browser BASE64-decodes the string back into the script
                                "script.innerHTML = window.atob('" + encoded + "');" +
                                "parent.appendChild(script)" +
                                "})()");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {


                    super.onPageStarted(view, url, favicon);
                    Toast.makeText(ScromPlayerActivity.this, "pre load", Toast.LENGTH_SHORT).show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                    // Returning false lets the WebView load every navigation itself, inside this
                    // view.
                    return false;
                }



                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    System.out.println("js body5555>>>"+url);

                    // Reveals the view that was hidden just before loadUrl.
                    scrom_play.setVisibility(View.VISIBLE);
                }

            });

        }catch (Exception e){
            // If the manifest is missing or cannot be parsed, this installs a client that only
            // reveals the view; fileName keeps any value set before the failure.
            Log.e("ScromPlayerActivity", "Unable to read manifest", e);
            scrom_play.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    scrom_play.setVisibility(View.VISIBLE);
                }
            });
        }finally {
            if(fis!=null){
                try{
                    fis.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        // Runs whether or not parsing succeeded, so a manifest with no html file and an unreadable
        // manifest both fall back to the same page.
        if (fileName.isEmpty()) {
            fileName="index_lms.html";
        }
        System.out.println("filename>>>>"+fileName);

        scrom_play.setVisibility(View.INVISIBLE);

        String mainPath=getExternalFilesDir("Garmevo/HTML5/8942_unZipped")+"/";
        System.out.println("mainPath>>>>"+mainPath);
        String full_path="file:///"+mainPath+fileName;
        System.out.println("full_path>>>>"+full_path);
        String url="file:///android_asset/scorm/viewer_scorm.html?file="+full_path;
        scrom_play.loadUrl(url);

    }

    /**
     * Walks the directory tree depth-first and stores in path the file names ending in index.html
     * or story.html, so a later match overwrites an earlier one. If listFiles gives no array, the
     * loop's exception is caught below.
     */
    public void listf(String directoryName) {
        try{
            File directory = new File(directoryName);

            // get all the files from a directory
            File[] fList = directory.listFiles();
            for (File file : fList) {
                if (file.isFile()) {
                    if(file.getName().endsWith("index.html")||file.getName().endsWith("story.html")){
                        System.out.println(file.getAbsolutePath());
                        path=file.getAbsolutePath();
                    }

                } else if (file.isDirectory()) {
                    listf(file.getAbsolutePath());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Holds the context used to show toasts requested from page script.
     */
    public class MyJavaScriptInterface {

        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            System.out.println(toast);
        }

    }



}
