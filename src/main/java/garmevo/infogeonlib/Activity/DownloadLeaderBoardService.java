/*
 * Fetches the leaderboard for the group in "gid" on the service's worker thread and stores the
 * trimmed response under that gid. The completion broadcast always goes out, with Success 1 only
 * when a non-blank 200 response was handed to the store.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Refreshes the cached leaderboard of the group in extra "gid" and reports the result with
 * DATA_PROCESS_LEADERBBOARD_RESPONSE (Success 1 after a stored response, else 0).
 */
public class DownloadLeaderBoardService extends IntentService {

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    public DownloadLeaderBoardService() {
        super(DownloadLeaderBoardService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays 0 for a missing gid, no connection, a non-200 or blank reply, or any exception.
        int success = 0;
        try {
            String gid = intent.getStringExtra("gid");
            if (gid != null && InfogeonUtil.isOnline(this)) {
                infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
                HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
                String webResponse = WebServiceUtil.callWebServiceLeaderboardData(cookieToken.get("Cookie"), cookieToken.get("token"), gid);
                // A body that is only whitespace counts as failure and is not stored.
                if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && !webResponse.trim().isEmpty()) {
                    // Success is set once this call returns without throwing; its return value is
                    // not checked.
                    infogeonDatabaseHandler.insertLeaderboardData(gid, webResponse.trim());
                    success = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent broadcast = new Intent();
        broadcast.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("Success", success);
        sendBroadcast(broadcast);
    }
}
