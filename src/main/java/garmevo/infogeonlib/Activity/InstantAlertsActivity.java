/*
 * Reloads the channels from the local database into alertList on every resume, and the adapter
 * reads that same field. A server refresh runs once per onCreate, only when online, and when it
 * completes it reloads the list unless the activity is finishing. While binding, each row queries
 * its own unread count. The bell writes the opposite mute status to the database and reloads the
 * list, and a tap on the row passes the channel's fields to the details screen.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The instant-alert channels of the user, from the local store: title, unread count and a bell that
 * mutes or unmutes the channel. When online the channels are refreshed from instant_alert_manager/0.
 * A row opens InstantAlertDetailsActivity.
 */
public class InstantAlertsActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerView recyclerView;
    TextView emptyText;
    /**
     * loadAlerts replaces this list rather than changing it, and the adapter always reads the
     * current field, so notifyDataSetChanged must follow every replacement.
     */
    List<InstantAlertBean> alertList = new ArrayList<>();
    /**
     * An inner-class adapter with no list of its own; it reads the activity's alertList and
     * database handler.
     */
    AlertsAdapter alertsAdapter = new AlertsAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alerts);

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(R.string.instant_alerts_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(InstantAlertsActivity.this);
        emptyText = findViewById(R.id.alertsEmptyText);
        recyclerView = findViewById(R.id.alertsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(alertsAdapter);

        if (InfogeonUtil.isOnline(this)) {
            // Offline, only stored channels are shown. The first local load still happens in
            // onResume, and the task reloads again once the server reply is stored.
            new DownloadAlertsAsyncTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // unread counts change after a thread was read
        loadAlerts();
    }

    void loadAlerts() {
        // A fresh query on the main thread on every call: each resume, each mute toggle, and each
        // completed refresh.
        alertList = infogeonDatabaseHandler.getAllInstantAlerts("");
        alertsAdapter.notifyDataSetChanged();
        // The empty text is shown only when the query returned no channels.
        emptyText.setVisibility(alertList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so the default menu handling is never reached.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition must be set after super.onBackPressed() so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /** Refreshes the channels from instant_alert_manager/0, stored as DownloadService does. */
    private class DownloadAlertsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The cookie and token are read on the background thread and sent with the request.
            HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(InstantAlertsActivity.this);
            String response = WebServiceUtil.callWebServiceInstantAlerts(cookieToken.get("Cookie"), cookieToken.get("token"));
            // The status is read from the static responseMessageCode left by the call. The reply
            // is stored only with status "200" and a trimmed body longer than 2 characters, which
            // rules out an empty body, "[]" and "{}".
            if (WebServiceUtil.responseMessageCode.equals("200") && response.trim().length() > 2) {
                infogeonDatabaseHandler.insertInstantAlerts(response.trim());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips the reload when the activity is closing, so a late reply does not touch views
            // that are going away.
            if (!isFinishing()) {
                loadAlerts();
            }
        }
    }

    class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertHolder> {

        class AlertHolder extends RecyclerView.ViewHolder {
            TextView title, unreadCount;
            ImageView muteIcon;

            AlertHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.alertTitle);
                unreadCount = itemView.findViewById(R.id.alertUnreadCount);
                muteIcon = itemView.findViewById(R.id.alertMuteIcon);
            }
        }

        @Override
        public AlertHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlertHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_alert_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AlertHolder holder, int position) {
            final InstantAlertBean alert = alertList.get(position);
            // Anything other than "1", including null, counts as unmuted "0"; "1".equals accepts
            // null.
            final String muteStatus = "1".equals(alert.getMuteStatus()) ? "1" : "0";
            holder.title.setText(alert.getTitle());
            // One database query per bound row, so counts are current each time the list is
            // reloaded.
            int unread = infogeonDatabaseHandler.getUnreadAlertCount(alert.getFirebaseId());
            holder.unreadCount.setText(String.valueOf(unread));
            holder.unreadCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // Status "1" shows the mute icon; otherwise the bell is shown.
            holder.muteIcon.setImageResource(muteStatus.equals("1") ? R.drawable.ic_mute : R.drawable.ic_notification);
            holder.muteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes the opposite of the status captured at bind time; the reload rebinds
                    // the row so the icon and this listener pick up the new value.
                    infogeonDatabaseHandler.toggleMuteStatus(alert.getAlertId(), muteStatus.equals("1") ? "0" : "1");
                    loadAlerts();
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(InstantAlertsActivity.this, InstantAlertDetailsActivity.class);
                    intent.putExtra("title", alert.getTitle());
                    intent.putExtra("discussion_token", alert.getFirebaseId());
                    intent.putExtra("status", alert.getStatus());
                    intent.putExtra("alertid", alert.getAlertId());
                    intent.putExtra("mutestatus", muteStatus);
                    // A null exception time is sent as "" so the details screen always gets a
                    // string.
                    intent.putExtra("exception_time", alert.getExceptionTime() == null ? "" : alert.getExceptionTime());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return alertList.size();
        }
    }
}
