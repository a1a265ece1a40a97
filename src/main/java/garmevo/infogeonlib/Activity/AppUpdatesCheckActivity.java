/*
 * Checks whether a newer build of the app exists and offers its APK. onCreate reads the installed
 * versionCode and, when online, runs CheckTask. The task fetches the server answer off the main
 * thread. Back on the main thread, it compares that version with versionCode to choose one of
 * three messages and whether to show the download link. Tapping the link opens apkUrl with
 * ACTION_VIEW.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.HashMap;

/**
 * The non-Play build's update screen: asks the server for the newest version (apk_version/<our
 * versionCode>, answering {"version": n, "url": apk address}), stores it as "server_app_ver" and,
 * when it is newer, offers the APK for download.
 */
public class AppUpdatesCheckActivity extends AppCompatActivity {
    TextView updateMessage, updateDownload;
    /**
     * Empty until a check returns a url. The link is shown only when this is non-empty.
     */
    String apkUrl = "";
    /**
     * Stays 0 if the package lookup fails, so any server version above 0 then counts as newer.
     */
    int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_updates_check);
        updateMessage = (TextView) findViewById(R.id.update_message);
        updateDownload = (TextView) findViewById(R.id.update_download);
        updateDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            }
        });
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (InfogeonUtil.isOnline(this)) {
            // Offline, no request is made and only the message is set.
            new CheckTask().execute();
        } else {
            updateMessage.setText("Please turn on your Wi-Fi or Mobile Data for continue.");
        }
    }

    private class CheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> map = InfogeonUtil.getCookieToken(AppUpdatesCheckActivity.this);
            String response = WebServiceUtil.callWebServicesToCheckAppUpdaes(map.get("Cookie"), map.get("token"), versionCode);
            // The static responseMessageCode is read right after the call. Any code other than
            // "200" makes the result null, which onPostExecute reports as a failed check.
            return "200".equals(WebServiceUtil.responseMessageCode) ? response : null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Stays 0 when the answer is null or its version does not parse. The exception is
            // caught, and nothing is stored then.
            int serverVersion = 0;
            try {
                serverVersion = Integer.parseInt(JSONUtil.parseJSONResponse(response, "version"));
                // commit writes the preference synchronously, here on the main thread.
                getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit().putInt("server_app_ver", serverVersion).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            apkUrl = response == null ? "" : JSONUtil.parseJSONResponse(response, "url");
            if (response == null) {
                updateMessage.setText("Unable to check for updates. Please try again later.");
            } else if (serverVersion > versionCode && !apkUrl.isEmpty()) {
                updateMessage.setText("Version " + serverVersion + " is available. Download and install it to update the app.");
                updateDownload.setVisibility(View.VISIBLE);
            } else {
                updateMessage.setText("Your app is up to date.");
            }
        }
    }
}
