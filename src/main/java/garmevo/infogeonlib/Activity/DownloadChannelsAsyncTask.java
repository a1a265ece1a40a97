/*
 * Runs the first-run channel pull as a background task. It reads the shared content watermark,
 * fetches and parses the channel list, and stores it, choosing the store method by whether this is
 * the first pull. The result is returned as 1 or 0 and broadcast from the main thread to whoever
 * listens for the channel response.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * First-run channel pull, the same feed and watermark as DownloadContentService's channel block,
 * ending with DATA_PROCESS_CHANNEL_RESPONSE.
 */
public class DownloadChannelsAsyncTask {

    public void getAllChannelsData(final Context context, final String cookie, final String token) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
                    String lastPulledTime = sharedPreferences.getString("last_contents_pulled_time", "0");
                    // Taken before the call so items changed in flight are pulled again next time.
                    String requestTime = InfogeonUtil.getUnixTime();
                    String webResponse = WebServiceUtil.callWebServiceContentList(cookie, token, lastPulledTime);
                    // A body of 50 characters or fewer is treated as holding no channels and is
                    // not parsed.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {
                        List<ContentListDataBean> channelDataBeanList = JSONUtil.parseJSONContentList(webResponse);
                        if (channelDataBeanList.size() > 0) {
                            // A watermark of "0" means nothing has been pulled yet, so the bulk
                            // insert is used; later pulls go through insertContentsData.
                            long id = lastPulledTime.equals("0") ? infogeonDatabaseHandler.insertContentsBulkData(channelDataBeanList)
                                    : infogeonDatabaseHandler.insertContentsData(channelDataBeanList);
                            if (id > 0) {
                                sharedPreferences.edit().putString("last_contents_pulled_time", requestTime).commit();
                                // 1 is returned only after rows were stored and the watermark
                                // saved; every other path, exceptions included, falls through to
                                // 0.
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
                // Sent after every executed task with Success 1 or 0; when offline no task runs
                // and nothing is broadcast.
                Intent intent = new Intent();
                intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_CHANNEL_RESPONSE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("Success", success);
                context.sendBroadcast(intent);
            }
        }.execute();
    }
}
