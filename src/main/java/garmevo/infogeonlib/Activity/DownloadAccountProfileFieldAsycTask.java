/*
 * Pulls profile-field definitions incrementally on a background thread, stores them from the raw
 * JSON array and advances their watermark only when the store reports rows written. Nothing runs
 * offline, and errors are swallowed after printing.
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
 * Pulls the account profile-field definitions (id, att_name, is_options, weight and their option
 * values) changed since "last_accounts_profile_field_pulled_time".
 */
public class DownloadAccountProfileFieldAsycTask {

    public void getAllAccountsProfileFieldData(final Context context, final String cookie, final String token) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    // Read before the call so changes made during the request are not skipped next
                    // time.
                    String requestTime = InfogeonUtil.getUnixTime();
                    String response = WebServiceUtil.callWebServiceAccountProfileFieldList(cookie, token,
                            sharedPreferences.getString("last_accounts_profile_field_pulled_time", "0"));
                    // The body is parsed straight into a JSONArray; a body that is not an array
                    // throws, is caught below, and leaves the watermark as it was.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")
                            && new InfogeonDatabaseHandler(context).insertAccountProfileFieldData(new JSONArray(response)) > 0) {
                        // commit writes synchronously, which is acceptable here because this runs
                        // on the background thread.
                        sharedPreferences.edit().putString("last_accounts_profile_field_pulled_time", requestTime).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
