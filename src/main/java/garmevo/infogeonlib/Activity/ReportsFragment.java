/*
 * Shows a dashboard with three counts from the local database (report forms, accounts and outbox
 * entries) and opens the matching screen when a panel is tapped. The counts are filled in by a
 * task posted to the main thread's queue while the view is built. That task runs after
 * onCreateView returns, and the counts are not reloaded in onResume. The forms panel opens the
 * home page at a bottom tab chosen from the saved "content" preference.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

public class ReportsFragment extends Fragment {

    TextView form_count, account_count, outbox_count;
    LinearLayout accountsLL, outboxLL, formsLL;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    int formCount, accountCount, outboxCount;
    /**
     * Saved "content" preference, read once per view creation; it is empty when unset.
     */
    String content = "";
    private SharedPreferences sharedPreferences;
    /**
     * Bound to the main looper, so posted work runs on the UI thread and may update the views.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reports_fragment, container, false);
        accountsLL = (LinearLayout) rootView.findViewById(R.id.accountsLL);
        outboxLL = (LinearLayout) rootView.findViewById(R.id.outboxLL);
        formsLL = (LinearLayout) rootView.findViewById(R.id.formsLL);

        form_count = (TextView) rootView.findViewById(R.id.form_count);
        account_count = (TextView) rootView.findViewById(R.id.account_count);
        outbox_count = (TextView) rootView.findViewById(R.id.outbox_count);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        // Mode 0 is private to this app.
        sharedPreferences = getActivity().getSharedPreferences(
                "infogeon", 0);

        content = sharedPreferences.getString(
                "content", "");

        formsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getActivity(), HomePageActivity.class);
                // "0" selects tab position 1 and "1" selects position 2; any other value,
                // including empty, adds no extra, so the home page opens at its default tab.
                if(content.equals("0")) {
                    homeIntent.putExtra("bottom_pos", 1);
                }else if(content.equals("1")){
                    homeIntent.putExtra("bottom_pos", 2);
                }else if(content.equals("")){

                }
                startActivity(homeIntent);
            }
        });

        accountsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent accIntent = new Intent(getActivity(), AccountsNewActivity.class);
                startActivity(accIntent);
            }
        });

        outboxLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent outboxIntent = new Intent(getActivity(), OutBoxListActivity.class);
                startActivity(outboxIntent);
            }
        });

        // Runs once, after the current main-thread work finishes; returning to this fragment does
        // not refresh the numbers.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                formCount = infogeonDatabaseHandler.getReportListCount("0", "", "", "");
                accountCount = infogeonDatabaseHandler.getAllAccountsDataCount();
                outboxCount = infogeonDatabaseHandler.getOutboxDataCount();

                form_count.setText(String.valueOf(formCount));
                account_count.setText(String.valueOf(accountCount));
                outbox_count.setText(String.valueOf(outboxCount));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
