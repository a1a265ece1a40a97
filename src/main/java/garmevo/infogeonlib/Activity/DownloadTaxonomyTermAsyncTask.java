/*
 * Runs one incremental taxonomy request on an AsyncTask when online, moving the watermark only
 * after a positive insert result.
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
 * Pulls the taxonomy terms (tid, pid, vid, voc_name, item_name; e.g. the "Country_List" the
 * account address spinners use) changed since "taxonomy_pulled_time".
 */
public class DownloadTaxonomyTermAsyncTask {

    public void getAllTaxonomyTerms(final Context context, final String cookie, final String token) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    // Captured before the request, so terms changed while it runs are pulled again
                    // next time.
                    String requestTime = InfogeonUtil.getUnixTime();
                    String response = WebServiceUtil.callWebServiceTaxonomyTerms(cookie, token, sharedPreferences.getString("taxonomy_pulled_time", "0"));
                    // There is no size check: the body must parse as a JSON array or the
                    // constructor throws, the catch ends the task and the watermark stays; the
                    // handler is only built once the status is 200.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")
                            && new InfogeonDatabaseHandler(context).insertTaxonomyTermData(new JSONArray(response)) > 0) {
                        sharedPreferences.edit().putString("taxonomy_pulled_time", requestTime).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
