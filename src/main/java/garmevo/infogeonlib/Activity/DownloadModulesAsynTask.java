/*
 * Pulls the module list changed since the "last_modules_pulled_time" watermark on an AsyncTask,
 * stores it in the local database and reports the outcome by broadcast. A pull counts only when
 * the reply passes the status and size checks, parses to at least one module and the insert
 * returns a positive id, and only then does the watermark move. When the device is offline nothing
 * runs and no broadcast is sent.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * First-run module pull, the same feed and watermark as DownloadContentService's module block.
 * Success sends DATA_PROCESS_CHANNEL_RESPONSE and DATA_PROCESS_MODULE_RESPONSE with 1, otherwise
 * only the module one with 0.
 */
public class DownloadModulesAsynTask {

    public void getAllModulessData(final Context context, final String cookie, final String token) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
                    // "0" marks a first pull, which picks the bulk insert below over the per-row
                    // one.
                    String lastPulledTime = sharedPreferences.getString("last_modules_pulled_time", "0");
                    // Taken before the request, so anything changed while it runs falls after the
                    // next watermark and is pulled again.
                    String requestTime = InfogeonUtil.getUnixTime();
                    String webResponse = WebServiceUtil.callWebServiceModuleList(cookie, token, lastPulledTime);
                    // A 200 whose body is 50 characters or fewer is treated as holding no modules.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {
                        List<ModulesDataBean> modulesDataBeanList = JSONUtil.parseJSONModulesList(webResponse);
                        if (modulesDataBeanList.size() > 0) {
                            long id = lastPulledTime.equals("0") ? infogeonDatabaseHandler.insertModulesBulkData(modulesDataBeanList)
                                    : infogeonDatabaseHandler.insertModulesData(modulesDataBeanList);
                            if (id > 0) {
                                sharedPreferences.edit().putString("last_modules_pulled_time", requestTime).commit();
                                return 1;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer success) {
                // success is always 1 or 0 here, as doInBackground returns nothing else, so
                // unboxing it cannot fail.
                if (success == 1) {
                    send(context, "DATA_PROCESS_CHANNEL_RESPONSE", 1);
                }
                send(context, "DATA_PROCESS_MODULE_RESPONSE", success);
            }
        }.execute();
    }

    /**
     * The action is the shared prefix plus the given name, so receivers must register for the full
     * string with the default category; the result travels in the "Success" extra.
     */
    private static void send(Context context, String action, int success) {
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action." + action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", success);
        context.sendBroadcast(intent);
    }
}
