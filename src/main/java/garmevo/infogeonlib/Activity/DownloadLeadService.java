/*
 * Syncs leads on the service's worker thread. When online it reads the stored cookie and token,
 * requests leads changed since the watermark and stores the JSON array. The watermark advances
 * only when rows were written, and the refresh broadcast is sent on every run, including offline
 * and failed ones.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONArray;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Leads sync: pulls the leads changed since "lead_data_pulled_time" (objects with the lead_* keys,
 * keyed by lead_m_guid) into the local store, then sends DATA_PROCESS_HOME_REFRESH_RESPONSE so home
 * re-reads its lead card.
 */
public class DownloadLeadService extends IntentService {

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    public DownloadLeadService() {
        super(DownloadLeadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (InfogeonUtil.isOnline(this)) {
                SharedPreferences sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
                // The session map supplies the "Cookie" and "token" entries used for the request.
                HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
                // Taken before the request so leads changed during it are pulled again next time.
                String requestTime = InfogeonUtil.getUnixTime();
                String response = WebServiceUtil.callWebServiceLeadFullData(cookieToken.get("Cookie"), cookieToken.get("token"),
                        sharedPreferences.getString("lead_data_pulled_time", "0"));
                // A non-array body throws, is caught below, and keeps the old watermark.
                if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")
                        && infogeonDatabaseHandler.insertLeadsData(new JSONArray(response)) > 0) {
                    sharedPreferences.edit().putString("lead_data_pulled_time", requestTime).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent outside the try, so listeners refresh even after an error.
        Intent refresh = new Intent();
        refresh.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_HOME_REFRESH_RESPONSE");
        refresh.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(refresh);
    }
}
