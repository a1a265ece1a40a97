/*
 * Pulls form-field point rules changed since the stored watermark on a background thread, stores
 * the raw JSON array, and advances the watermark only when rows were written. Nothing runs
 * offline, and errors are printed and dropped.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONArray;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Pulls the form-field point rules (ptsid, nid, cid, rid, type, option_id, points, range_from,
 * range_to, rules_operator, rules_id, rules_info) changed since "field_points_pulled_time".
 */
public class DownloadFormFIeldPointsAsycTask {

    public void getAllFormFieldPoints(final Context context, final String cookie, final String token) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    // Captured before the request so changes made during it are pulled again next
                    // time.
                    String requestTime = InfogeonUtil.getUnixTime();
                    String response = WebServiceUtil.callWebServiceFormFieldPoints(cookie, token, sharedPreferences.getString("field_points_pulled_time", "0"));
                    // A body that is not a JSON array throws, is caught below, and leaves the
                    // watermark unchanged.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")
                            && new InfogeonDatabaseHandler(context).insertFormFieldPointsData(new JSONArray(response)) > 0) {
                        sharedPreferences.edit().putString("field_points_pulled_time", requestTime).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
