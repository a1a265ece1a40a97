/*
 * Pulls the module documents changed since "last_documents_pulled_time" on an AsyncTask and stores
 * them, moving that watermark only when the insert returns a positive id. On a first pull, judged
 * by the watermark read before the request, it also pulls document metrics under their own
 * watermark, whether or not the document step stored anything. Afterwards, on the main thread, the
 * optional first-run progress views are raised to the halfway mark; offline, the method returns
 * without touching them.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.util.List;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * First-run module documents pull (same feed and watermark as DownloadContentService, metrics on a
 * first pull too), then moves the first-run progress views, when given, to 50%.
 */
public class DownloadModulesDocumentsAsycTask {

    public void getAllModulesDocumentsData(final Context context, final String cookie, final String token,
                                           final ProgressBar progressBar, final CustomFontTextView progressText,
                                           final CustomFontTextView progressBottomText) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
                    // "0" means no documents were ever stored; it selects the bulk insert and,
                    // further down, the metrics pull.
                    String lastPulledTime = sharedPreferences.getString("last_documents_pulled_time", "0");
                    String requestTime = InfogeonUtil.getUnixTime();
                    String webResponse = WebServiceUtil.callWebServiceModuleDocumentsList(cookie, token, lastPulledTime);
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {
                        List<ModuleDocumentsDataBean> docs = JSONUtil.parseJSONModuleDocumentsList(webResponse);
                        if (docs.size() > 0) {
                            // Later pulls pass the file names already stored, so the per-row
                            // insert can compare the fresh rows against them.
                            long id = lastPulledTime.equals("0") ? infogeonDatabaseHandler.insertModulesDocumentsBulkData(docs)
                                    : infogeonDatabaseHandler.insertModulesDocumentsData(docs, infogeonDatabaseHandler.getAllModulesDocumentsFileNameList());
                            if (id > 0) {
                                sharedPreferences.edit().putString("last_documents_pulled_time", requestTime).commit();
                            }
                        }
                    }
                    // Tests the value read before the pull, so a first pull that stored documents
                    // and advanced the watermark still fetches metrics.
                    if (lastPulledTime.equals("0")) {
                        String metricsRequestTime = InfogeonUtil.getUnixTime();
                        webResponse = WebServiceUtil.callWebServiceModulesDocMetricsData(cookie, token,
                                sharedPreferences.getString("last_modules_doc_metrics_pulled_time", "0"));
                        // The metrics body only has to pass 10 characters; their watermark moves
                        // only if the parsed rows insert with a result above 0.
                        if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 10
                                && infogeonDatabaseHandler.insertModulesDocumentsMetricsData(JSONUtil.parseJSONModulesDocMetricsList(webResponse)) > 0) {
                            sharedPreferences.edit().putString("last_modules_doc_metrics_pulled_time", metricsRequestTime).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs even after a failed pull, since doInBackground always returns null. Only
                // progressBar is checked, so the two text views must be given whenever it is. The
                // bar never moves back: a secondary progress already at 60 stays at 60 and the
                // texts are left as they are.
                if (progressBar != null && progressBar.getSecondaryProgress() < 50) {
                    progressBar.setSecondaryProgress(50);
                    progressText.setText("50%");
                    progressBottomText.setText("Are we there yet? Yup.Half way there.");
                }
            }
        }.execute();
    }
}
