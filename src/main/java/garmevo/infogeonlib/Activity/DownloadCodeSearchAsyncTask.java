/*
 * Pulls code-search attributes, then their values, on one background thread. Each step has its own
 * watermark, captured just before its own request and saved only when that step stored rows.
 * Afterwards, on the main thread, any progress views passed in are moved to 75% if they were
 * lower.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Pulls the code-search attributes and their values (each with its own watermark,
 * "code_header_pulled_time" and "code_values_pulled_time"), then moves the first-run progress
 * views, when given, to 75%.
 */
public class DownloadCodeSearchAsyncTask {

    public void getCodeSearchData(final Context context, final String cookie, final String token, final ProgressBar progressBar,
                                  final CustomFontTextView progressText, final CustomFontTextView progressBottomText) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
                    // Each request gets its own timestamp so each watermark matches the moment its
                    // own call started.
                    String headerRequestTime = InfogeonUtil.getUnixTime();
                    String response = WebServiceUtil.callWebServiceCodeSearchHeader(cookie, token, sharedPreferences.getString("code_header_pulled_time", "0"));
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")
                            && infogeonDatabaseHandler.insertCodeSearchHeaderData(JSONUtil.parseJSONCodeHeader(response)) > 0) {
                        sharedPreferences.edit().putString("code_header_pulled_time", headerRequestTime).commit();
                    }
                    // The values pull runs even when the header step failed or stored nothing;
                    // only an exception in the header step skips it, since both share one try.
                    String valuesRequestTime = InfogeonUtil.getUnixTime();
                    response = WebServiceUtil.callWebServiceCodeSearchValues(cookie, token, sharedPreferences.getString("code_values_pulled_time", "0"));
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")
                            && infogeonDatabaseHandler.insertCodeSearchValuesData(JSONUtil.parseJSONCodeValues(response)) > 0) {
                        sharedPreferences.edit().putString("code_values_pulled_time", valuesRequestTime).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Moves progress only forward, so a higher value already shown is kept. When
                // progressBar is non-null, both text views must also be non-null.
                if (progressBar != null && progressBar.getSecondaryProgress() < 75) {
                    progressBar.setSecondaryProgress(75);
                    progressText.setText("75%");
                    progressBottomText.setText("Almost there.");
                }
            }
        }.execute();
    }
}
