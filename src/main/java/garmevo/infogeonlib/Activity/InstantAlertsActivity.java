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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
    List<InstantAlertBean> alertList = new ArrayList<>();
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
        alertList = infogeonDatabaseHandler.getAllInstantAlerts("");
        alertsAdapter.notifyDataSetChanged();
        emptyText.setVisibility(alertList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * Stores the channels of the reply: a JSON array of {alert_id, firebase_id, title, status,
     * exception_time}, or an object holding such records (or such an array) under its keys.
     */
    private class DownloadAlertsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(InstantAlertsActivity.this);
                String response = WebServiceUtil.callWebServiceInstantAlerts(cookieToken.get("Cookie"), cookieToken.get("token"));
                if (!WebServiceUtil.responseMessageCode.equals("200")) {
                    return null;
                }
                Object json = new JSONTokener(response.trim()).nextValue();
                JSONArray alerts = json instanceof JSONArray ? (JSONArray) json : new JSONArray();
                if (json instanceof JSONObject) {
                    Iterator<String> keys = ((JSONObject) json).keys();
                    while (keys.hasNext()) {
                        Object value = ((JSONObject) json).get(keys.next());
                        if (value instanceof JSONArray) {
                            alerts = (JSONArray) value;
                        } else if (value instanceof JSONObject) {
                            alerts.put(value);
                        }
                    }
                }
                for (int i = 0; i < alerts.length(); i++) {
                    JSONObject alert = alerts.getJSONObject(i);
                    infogeonDatabaseHandler.insertInstantAlertsChannelData(alert.optString("alert_id"), alert.optString("firebase_id"),
                            alert.optString("title"), alert.optString("status"), alert.optString("exception_time"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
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
            final String muteStatus = "1".equals(alert.getMuteStatus()) ? "1" : "0";
            holder.title.setText(alert.getTitle());
            int unread = infogeonDatabaseHandler.getUnreadAlertCount(alert.getFirebaseId());
            holder.unreadCount.setText(String.valueOf(unread));
            holder.unreadCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.muteIcon.setImageResource(muteStatus.equals("1") ? R.drawable.ic_mute : R.drawable.ic_notification);
            holder.muteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
