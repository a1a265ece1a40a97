/*
 * Shows the instant-alert messages of one discussion as a list grouped by calendar day. onCreate
 * loads cached alerts from the local database, marks them viewed, groups them by day into
 * movieCategories, and subscribes to the Firebase node InstantAlerts/<discussion_token>/<uid>.
 * Each Firebase update rebuilds the shared collections from the snapshot, writes it to the local
 * database, re-reads and regroups it, then broadcasts an action that the inner receiver handles by
 * attaching or refreshing the adapter. The isEmpty flag tells the receiver whether onCreate
 * already attached an adapter, and onDestroy drops both the receiver and the Firebase listener.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.InstantAlert.DateCategory;
import garmevo.infogeonlib.InstantAlert.DateCategoryAdapter;
import garmevo.infogeonlib.InstantAlert.DatesViewHolder;
import garmevo.infogeonlib.InstantAlert.ExpandableRecyclerAdapter;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InstantAlertDetailsActivity extends AppCompatActivity {

    // firebase
    private FirebaseAuth mAuth;

    private RecyclerView recyclerView;
    private DateCategoryAdapter mAdapter;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy; it receives the broadcast
     * sent after every Firebase update.
     */
    FirebaseInstantAlertReceiver moduleChatReceiver;
    SharedPreferences.Editor editSharedPreferences;
    private SharedPreferences sharedPreferences;
    /**
     * Day groups handed to the adapter; the Firebase listener clears and refills this same list
     * object on each update.
     */
    List<DateCategory> movieCategories = new ArrayList<>();
    /**
     * Bound to the main looper so posted work runs on the UI thread after the current onCreate
     * pass.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Read from the "infogeon" preferences; it forms the last segment of the Firebase path, so
     * each user listens to their own alert node.
     */
    String uid = "";
    ProgressDialog progressBar;
    /**
     * Copied from the discussion_token extra; used both as the Firebase child key and as the local
     * database key for cached alerts.
     */
    private String firebaseId = "";
    String formTitle;
    String formStatus;
    String discussion_token;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RelativeLayout empty_view;
    Long nid;
    ImageView silence_button;
    FirebaseStorage storage;
    StorageReference storageRef;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference dbReplyReference;
    String mutestatus;
    String alertid;
    TextView timestampTv;
    String exception_time;

    ArrayList<InstantAlertDataBean> alertArrayList = new ArrayList<>();
    /**
     * Keys are "dd MMMM yyyy" strings from getDate. HashMap keeps no order, so datesArray records
     * the order in which each day was first seen.
     */
    HashMap<String, ArrayList<InstantAlertDataBean>> messagesGroupedByDate = new HashMap<String, ArrayList<InstantAlertDataBean>>();
    ArrayList<String> datesArray = new ArrayList<>();

    DatabaseReference dbReference;

    /**
     * 1 when onCreate found no cached alerts and attached no adapter; the receiver then builds the
     * adapter and resets it to 0.
     */
    int isEmpty = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alert_details);

        silence_button = (ImageView) findViewById(R.id.silence_button);

        Intent intent = getIntent();
        formTitle = intent.getStringExtra("title");
        discussion_token = intent.getStringExtra("discussion_token");
        formStatus = intent.getStringExtra("status");
        alertid = intent.getStringExtra("alertid");
        // Expected to hold "1" (muted) or "0"; it drives both the bell icon and the value toggled
        // in the click handler.
        mutestatus = intent.getStringExtra("mutestatus");
        // Unix time in seconds, or absent or empty, in which case no timestamp line is shown.
        exception_time = intent.getStringExtra("exception_time");

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(formTitle);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAuth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();

        firebaseId = discussion_token;

        progressBar = new ProgressDialog(InstantAlertDetailsActivity.this);
        progressBar.setMessage("Please Wait...");

        recyclerView = findViewById(R.id.recyclerview);
        timestampTv = findViewById(R.id.timestampTv);

        DatabaseReference alertsReference = FirebaseDatabase.getInstance().getReference("InstantAlerts");
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(InstantAlertDetailsActivity.this);

        //emptyView
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);

        uid = sharedPreferences.getString("uid","");

        // Listens only to this user's branch under the discussion:
        // InstantAlerts/<firebaseId>/<uid>.
        dbReference = alertsReference.child(firebaseId).child(uid);


        if(mutestatus.equals("1")) {
            silence_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
        }

        ArrayList<InstantAlertDataBean> instantAlertDataArrayList = new ArrayList<>();

        //check local database to load previous messages.
        instantAlertDataArrayList = infogeonDatabaseHandler.getAllInstantAlertData(firebaseId,"");

        // Sets the viewed time of each cached alert to the current time in milliseconds and writes
        // it back, so opening the screen records them as seen; alert times themselves are in
        // seconds.
        for(int i=0;i<instantAlertDataArrayList.size();i++) {
            //add timestamp in the arraylist
            instantAlertDataArrayList.get(i).setViewedTime(System.currentTimeMillis()+"");
        }

        //update time stamp in the database
        infogeonDatabaseHandler.insertAllInstantAlertData(instantAlertDataArrayList);


        // With nothing cached, the spinner stays up until the first snapshot arrives, and the
        // adapter is left for the receiver to attach.
        if(instantAlertDataArrayList.size()==0) {
            progressBar.show();
            isEmpty = 1;
            empty_view.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        if(instantAlertDataArrayList.size()>0 && exception_time!=null && !exception_time.equals("")) {
            // Remembers the chat id of the last cached alert in the static field shared by all
            // instances.
            lastChatId = instantAlertDataArrayList.get(instantAlertDataArrayList.size()-1).getChatId();

            // exception_time is in seconds, so it is scaled to milliseconds for Date; a value of
            // 3600 becomes 3,600,000 ms.
            Date date = new Date(Long.parseLong(exception_time)*1000);

            Long morningTime = InfogeonUtil.getMorningStartUnixTime();

            if (Long.parseLong(exception_time) < (morningTime + 24 * 60 * 60)) {
            }else if(Long.parseLong(exception_time) == (morningTime + 24 * 60 * 60)) {
            }else{
            }


            // 12-hour clock with an AM/PM marker, formatted in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

            timestampTv.setText("Not submitted users' list will come at "+sdf.format(date));
            timestampTv.setVisibility(View.VISIBLE);
        }


        // Buckets each alert under its day string, appending to an existing bucket or starting a
        // new one, and records the day in datesArray the first time it appears.
        for (int i =0;i<instantAlertDataArrayList.size();i++){

            String date =  getDate(Long.parseLong(instantAlertDataArrayList.get(i).getTime()));
            if (messagesGroupedByDate.containsKey(date)) {
                ArrayList<InstantAlertDataBean> updatedArray = messagesGroupedByDate.get(date);
                updatedArray.add(instantAlertDataArrayList.get(i));
                messagesGroupedByDate.put(date, updatedArray);
            } else {
                ArrayList<InstantAlertDataBean> valArray = new ArrayList<>();
                valArray.add(instantAlertDataArrayList.get(i));
                messagesGroupedByDate.put(date, valArray);
            }

            if (!datesArray.contains(date)) {
                datesArray.add(date);
            }
        }

        // The bound uses the map size while the index reads datesArray; the two always match
        // because a day enters datesArray exactly when it first becomes a map key.
        for (int i = 0; i < messagesGroupedByDate.size(); i++) {
            ArrayList<InstantAlertDataBean> instantAlertDataBeans = this.messagesGroupedByDate.get(datesArray.get(i));
            DateCategory dateCategory = new DateCategory(datesArray.get(i), instantAlertDataBeans);
            movieCategories.add(dateCategory);
        }

        // Firebase delivers the first callback later on the main thread, after onCreate has
        // returned, so mAdapter and the views are set by then.
        dbReference.addValueEventListener(valueEventListener);

        mAdapter = new DateCategoryAdapter(InstantAlertDetailsActivity.this, movieCategories);

        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {

            @Override
            public void onListItemExpanded(int position) {

            }

            @Override
            public void onListItemCollapsed(int position) {

            }
        });

        // Only when cached alerts exist is the adapter attached here; otherwise the receiver
        // attaches it once data arrives.
        if(isEmpty==0) {
            recyclerView.setAdapter(mAdapter);

            int currentCount = movieCategories.size();

            // stackFromEnd makes the list open at its bottom, showing the latest day first.
            refresh.post(new Runnable() {
                public void run() {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(InstantAlertDetailsActivity.this);
                    layoutManager.setStackFromEnd(true);
                    recyclerView.setLayoutManager(layoutManager);

                }
            });
        }

        onClickListeners();

        //for inflating message list
        IntentFilter intentFilterTwo = new IntentFilter(
                FirebaseInstantAlertReceiver.PROCESS_RESPONSE);
        intentFilterTwo.addCategory(Intent.CATEGORY_DEFAULT);
        moduleChatReceiver = new FirebaseInstantAlertReceiver();

        registerReceiver(moduleChatReceiver, intentFilterTwo);
    }

    /**
     * Flips mutestatus between "1" and "0" and swaps the icon to match; any other value is left as
     * is but is still written to the database.
     */
    void onClickListeners() {
        silence_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mutestatus.equals("1")) {
                    mutestatus = "0";
                    silence_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification));
                }else if(mutestatus.equals("0")) {
                    mutestatus = "1";
                    silence_button.setImageDrawable(getResources().getDrawable(R.drawable.ic_mute));
                }
                // Persists the new mute state for this alert id in the local database.
                infogeonDatabaseHandler.toggleMuteStatus(alertid,mutestatus);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save adapter's expanded/collapsed state
        mAdapter.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


        // Restore adapter's expanded/collapsed state
        mAdapter.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation goes through onBackPressed so it gets the same exit animation; every menu
        // item reports itself as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the transition applies to the closing activity.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            // All four shared collections are emptied so each snapshot rebuilds the grouping from
            // scratch rather than adding to the previous one.
            alertArrayList.clear();
            messagesGroupedByDate.clear();
            movieCategories.clear();
            datesArray.clear();

            try{

                // Each child's key is the chat id, and its value is a map holding message, time,
                // type and uid.
                for(DataSnapshot ds : dataSnapshot.getChildren()) {

                    String chatId = ds.getKey();

                    Map<String, Object> accountsMap = (Map<String, Object>) ds.getValue();

                    String message = (String) accountsMap.get("message");
                    // time and uid may be stored as numbers or as text; both are turned into
                    // Strings, and if a value is neither type its setter is not called.
                    Long timeLong = 0L;
                    String timeString = "0";
                    if (accountsMap.get("time") instanceof Long)
                        timeLong = (Long) accountsMap.get("time");
                    else if (accountsMap.get("time") instanceof String)
                        timeString = (String) accountsMap.get("time");
                    String type = (String) accountsMap.get("type");
                    Long uidLong = 0L;
                    String uidString = "0";
                    if (accountsMap.get("uid") instanceof Long)
                        uidLong = (Long) accountsMap.get("uid");
                    else if (accountsMap.get("uid") instanceof String)
                        uidString = (String) accountsMap.get("uid");

                    InstantAlertDataBean instantAlertDataBean = new InstantAlertDataBean();
                    instantAlertDataBean.setFirebaseId(firebaseId);
                    instantAlertDataBean.setChatId(chatId);
                    // Turns literal backslash-n sequences in the stored text into real line
                    // breaks.
                    instantAlertDataBean.setMessage(message.replace("\\n","\n"));
                    if (accountsMap.get("time") instanceof Long)
                        instantAlertDataBean.setTime(String.valueOf(timeLong));
                    else if (accountsMap.get("time") instanceof String)
                        instantAlertDataBean.setTime(timeString);
                    instantAlertDataBean.setType(type);
                    if (accountsMap.get("uid") instanceof Long)
                        instantAlertDataBean.setUid(String.valueOf(uidLong));
                    else if (accountsMap.get("uid") instanceof String)
                        instantAlertDataBean.setUid(uidString);
                    alertArrayList.add(instantAlertDataBean);

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            //saving the latest list to local storage
            infogeonDatabaseHandler.insertAllInstantAlertData(alertArrayList);

            ArrayList<InstantAlertDataBean> instantAlertDataArrayList = new ArrayList<>();
            //fetch data from local storage
            instantAlertDataArrayList = infogeonDatabaseHandler.getAllInstantAlertData(firebaseId,"");

            // Same day grouping as in onCreate, applied to the freshly read rows.
            for (int i =0;i<instantAlertDataArrayList.size();i++){

                String date =  getDate(Long.parseLong(instantAlertDataArrayList.get(i).getTime()));
                if (messagesGroupedByDate.containsKey(date)) {
                    ArrayList<InstantAlertDataBean> updatedArray = messagesGroupedByDate.get(date);
                    updatedArray.add(instantAlertDataArrayList.get(i));
                    messagesGroupedByDate.put(date, updatedArray);
                } else {
                    ArrayList<InstantAlertDataBean> valArray = new ArrayList<>();
                    valArray.add(instantAlertDataArrayList.get(i));
                    messagesGroupedByDate.put(date, valArray);
                }

                if (!datesArray.contains(date)) {
                    datesArray.add(date);
                }
            }
            for (int i = 0; i < messagesGroupedByDate.size(); i++) {
                ArrayList<InstantAlertDataBean> instantAlertDataBeans = messagesGroupedByDate.get(datesArray.get(i));
                DateCategory dateCategory = new DateCategory(datesArray.get(i), instantAlertDataBeans);
                movieCategories.add(dateCategory);
            }

            // Hands the refresh to FirebaseInstantAlertReceiver, which either attaches the adapter
            // or notifies it of changes.
            Intent intent = new Intent();
            intent.setAction(FirebaseInstantAlertReceiver.PROCESS_RESPONSE);
            sendBroadcast(intent);

            // Hides the spinner shown in onCreate for the empty-cache case.
            if(progressBar!=null&&progressBar.isShowing()!=false)
                progressBar.hide();

            // An empty result brings back the empty view; otherwise the list is shown in its
            // place.
            if(messagesGroupedByDate.size()==0) {
                empty_view.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else{
                empty_view.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Takes a Unix time in seconds, scales it by 1000 to milliseconds, and formats it as a
     * two-digit day, full month name and four-digit year in the default time zone; for example
     * 86400 becomes 86,400,000 ms.
     */
    private String getDate(long timeStamp){

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeStamp * 1000L);
        String date = DateFormat.format("dd MMMM yyyy", cal).toString();
        return date;

    }


    // Receive the Broadcast for Module Message Response
    public class FirebaseInstantAlertReceiver extends BroadcastReceiver {

        /**
         * Must match the action sent at the end of onDataChange and the filter registered in
         * onCreate.
         */
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_INSTANT_ALERT_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {

            // First data after an empty start: no adapter was attached in onCreate, so a new one
            // is built over movieCategories together with a bottom-stacked layout manager.
            if(isEmpty==1) {
                isEmpty = 0;
                mAdapter = new DateCategoryAdapter(context, movieCategories);
                recyclerView.setAdapter(mAdapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setStackFromEnd(true);
                recyclerView.setLayoutManager(layoutManager);
            }
            else {

                try{

                    // Otherwise each day group is reported as changed so the expandable adapter
                    // redraws it; exceptions here are caught and logged.
                    for (int i = 0; i < movieCategories.size(); i++){
                        mAdapter.notifyParentItemChanged(i);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the receiver and the Firebase listener stops callbacks from reaching this
        // destroyed activity's views.
        unregisterReceiver(moduleChatReceiver);
        removeListener();
        if(progressBar!=null)
            progressBar.dismiss();
    }

    private void removeListener() {
        dbReference.removeEventListener(valueEventListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 99) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // When request code 99 is granted, the call goes to the number DatesViewHolder
                // stored statically when it was tapped.
                DatesViewHolder.callUser(InstantAlertDetailsActivity.this,DatesViewHolder.clickedNumber);
            }
        }
    }

    /**
     * Static, so its value is shared by all instances of the activity.
     */
    static String lastChatId = "";


}
