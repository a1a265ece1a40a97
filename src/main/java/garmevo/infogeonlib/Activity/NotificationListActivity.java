/*
 * Lists stored notifications from the database handler. Right after loading them it stores the
 * current time in milliseconds as the last-seen time. Each row shows the stored title and its
 * formatted date. A tap builds an intent for the launcher class named by a string resource and
 * passes the type parsed from the title, plus the notification id for the types that look one up.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.OutboxListBean;
import garmevo.infogeonlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The push notifications stored by MyNotificationManager, newest first. Opening the list marks them
 * seen (pref "noti_timestamp", milliseconds like the rows), which clears the home bell's dot. A tap
 * opens the notification's target through the notification launcher.
 */
public class NotificationListActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    ArrayList<OutboxListBean> notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.noti_title);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // Loaded once in onCreate, so notifications stored while the screen is open do not show
        // until it is reopened.
        notifications = infogeonDatabaseHandler.getAllNotificationByTimestamp(0);
        // commit writes synchronously, so the new seen time is stored before this method goes on.
        getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit().putLong("noti_timestamp", System.currentTimeMillis()).commit();

        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyView(findViewById(R.id.noNotificationsTv));
        recyclerView.setAdapter(new NotificationAdapter());
    }

    /** The message is stored as "type:title"; the type picks the screen as on a notification tap. */
    private void openNotification(OutboxListBean notification) {
        try {
            // The trimmed text before the first colon is the type, and a title with no colon is
            // taken whole. For example, "Lead: New enquiry" gives "Lead".
            String type = notification.getTitle().split(":")[0].trim();
            // The launcher class is resolved by name at run time. If no such class exists, the
            // exception is only logged and nothing opens.
            Intent intent = new Intent(this, Class.forName(getString(R.string.filename_launcher)));
            intent.putExtra("type", type);
            // bottom_pos 0 matches what the drawer passes when it opens the home screen.
            intent.putExtra("bottom_pos", 0);
            // Only these types are looked up by id; the others open the home screen.
            if (Arrays.asList("Module", "Document", "On Demand", "Lead").contains(type)) {
                intent.putExtra("nid", notification.getNid());
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView notiTitle, notiDate;

            ViewHolder(View itemView) {
                super(itemView);
                notiTitle = (TextView) itemView.findViewById(R.id.notiTitle);
                notiDate = (TextView) itemView.findViewById(R.id.notiDate);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final OutboxListBean notification = notifications.get(position);
            holder.notiTitle.setText(notification.getTitle());
            try {
                // The stored date must be epoch milliseconds written as text, shown with a 12-hour
                // clock and AM/PM in the device's default time zone. Text that does not parse as a
                // long shows an empty date and does not break the bind.
                holder.notiDate.setText(new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(Long.parseLong(notification.getDate()))));
            } catch (NumberFormatException e) {
                holder.notiDate.setText("");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's bean, so a recycled holder that is bound
                    // again gets the new row's bean.
                    openNotification(notification);
                }
            });
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back and returns to whichever screen opened this list.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
