/*
 * Pulls profile-field values incrementally. The background step maps each JSON row into an
 * AccountProfileFieldDataBean, stores the batch, and moves the watermark only when rows were
 * written. Afterwards onDone, when non-null, runs on the main thread whether or not the pull
 * worked.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Pulls the accounts' profile-field values (eaoid, eaid, entity_id = account guid,
 * attribute_value) changed since "last_accounts_profile_field_data_pulled_time". The optional
 * onDone runs on the main thread afterwards (every present caller passes null).
 */
public class DownloadAccountProfileFieldDataAsycTask {

    public void getAllAccountsProfileFieldUserData(final Context context, final String cookie, final String token, final Runnable onDone) {
        // When offline the method returns before any task exists, so onDone does not run in that
        // case.
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    // Captured before the request so the next pull overlaps anything changed
                    // during this one.
                    String requestTime = InfogeonUtil.getUnixTime();
                    String response = WebServiceUtil.callWebServiceAccountProfileFieldUserDataList(cookie, token,
                            sharedPreferences.getString("last_accounts_profile_field_data_pulled_time", "0"));
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        // getString throws on any missing key, which abandons the whole batch:
                        // nothing is stored and the watermark stays put.
                        JSONArray rows = new JSONArray(response);
                        List<AccountProfileFieldDataBean> values = new ArrayList<>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            AccountProfileFieldDataBean value = new AccountProfileFieldDataBean();
                            // eaoid identifies the value, eaid the field, entity_id the account
                            // guid and attribute_value the value itself.
                            value.setField_value_id(row.getString("eaoid"));
                            value.setField_id(row.getString("eaid"));
                            value.setField_guid(row.getString("entity_id"));
                            value.setField_value(row.getString("attribute_value"));
                            values.add(value);
                        }
                        // An empty reply or zero rows written keeps the old watermark, so the same
                        // window is asked for again.
                        if (values.size() > 0 && new InfogeonDatabaseHandler(context).insertAccountProfileFieldUserData(values) > 0) {
                            sharedPreferences.edit().putString("last_accounts_profile_field_data_pulled_time", requestTime).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread, so onDone may touch views.
                if (onDone != null) {
                    onDone.run();
                }
            }
        }.execute();
    }
}
