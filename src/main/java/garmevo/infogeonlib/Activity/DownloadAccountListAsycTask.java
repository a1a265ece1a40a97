/*
 * Pulls the account list incrementally. When online, a background task reads the watermark from
 * the "infogeon" preferences, calls the account service, parses the reply and passes it to
 * insertAccountsData with the guids already stored. Only a store that reports more than zero rows
 * moves the watermark forward.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

/**
 * Pulls the accounts changed since "last_accounts_pulled_time" and stores them (new guids are
 * inserted, known ones updated).
 */
public class DownloadAccountListAsycTask {

    public void getAllAccountsData(final Context context, final String cookie, final String token) {
        if (!InfogeonUtil.isOnline(context)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
                    InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
                    // Taken before the request, so records changed while the call is in flight
                    // fall after the saved watermark and are pulled again next time.
                    String requestTime = InfogeonUtil.getUnixTime();
                    // The "0" default makes the first run ask for everything since time zero.
                    String response = WebServiceUtil.callWebServiceAccountList(cookie, token, sharedPreferences.getString("last_accounts_pulled_time", "0"));
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        List<AccountsDetailsBean> accounts = JSONUtil.parseJSONAccountList(response);
                        // An empty parse or nothing stored keeps the old watermark, so the next
                        // run retries the same window.
                        if (accounts.size() > 0 && infogeonDatabaseHandler.insertAccountsData(accounts, infogeonDatabaseHandler.getAllAccountsGuids()) > 0) {
                            sharedPreferences.edit().putString("last_accounts_pulled_time", requestTime).commit();
                        }
                    }
                } catch (Exception e) {
                    // Failures are only printed; the caller gets no signal and the watermark is
                    // left unchanged.
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
