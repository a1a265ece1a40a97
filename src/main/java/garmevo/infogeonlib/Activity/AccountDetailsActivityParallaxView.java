/*
 * Shows one account, picked by the "guid" intent extra, with a header filled from the local
 * database and a single RecyclerView. That list shows either forms still to fill for the account
 * (to-do) or submitted reports grouped by form (done), and account_report_flag records which one
 * is active. onCreate wires the views and listeners. Each onResume reloads the header, and
 * rebuilds the to-do list when the static customer_form_submit flag is set. The search box filters
 * whichever list is active, and a toggle icon opens an overlay of shortcuts while locking the list
 * and app bar. Deleting the account marks it locally, queues a pending record, and posts it to the
 * server when online.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AccountDetailsActivityParallaxView extends AppCompatActivity {
    /**
     * Header labels, all filled by getOfflineData from the first account row for guid.
     */
    TextView acc_name, address_one, address_two, macc_name, acc_logo_text;
    Intent intent;

    Toolbar toolbar;
    ImageView accountLogo,infoIcon,profileIcon,im_delete_memu,ic_cross_icon,im_back;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Public and static, so it is shared by every instance. onCreate sets it to true and onResume
     * sets it back to false after rebuilding the to-do list, so any code that sets it to true
     * before this screen resumes makes the next onResume rebuild that list.
     */
    public static boolean customer_form_submit = true;
    /**
     * Maps a group id to its group name. The to-do adapter uses it for each row's description, and
     * it is passed on to the done-list adapter.
     */
    HashMap<Integer, String> userGroupDB;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout mAppBarLayout;
    /**
     * Account key read from the intent. Every database query here is scoped by it, and it is
     * forwarded to each child screen.
     */
    private String guid;
    /**
     * Session cookie and CSRF token, read once in onCreate and sent as headers by
     * uploadDeletedData.
     */
    private String cookie;
    private String token;
    LinearLayout moreOptions,profileView,profileTopView;

    CustomFontTextView doneButton,to_doButton;
    EditText inputSearch;
    View toDoHighlight;
    View doneHighlight;
    private static int openGropuId = -1;
    /**
     * Keys are form nid strings pinned for this account. The pin click handler changes this map
     * and the database together, so the icon shown on rebind matches the stored pin.
     */
    public LinkedHashMap<String, String> accountPinInfo = new LinkedHashMap<>();
    public LinkedHashMap<String, String> formPinInfo = new LinkedHashMap<>();
    CardView cardSearchTop;

    /**
     * Google analytics
     **/
    Tracker tracker;

    RecyclerView recyclerview;
    /**
     * Rows for guid. Code throughout reads only index 0, so an empty list throws
     * IndexOutOfBoundsException, which each caller catches.
     */
    List<AccountsDetailsBean> accountItems = new ArrayList<>();
    /**
     * Header items of the done list, each carrying its submitted reports in invisibleChildren.
     * showHello filters this list when the done tab is active.
     */
    List<ExpandableRecyclerListAdapter.Item> dataValues = new ArrayList<>();
    /**
     * Both maps are keyed by the header's position among kept headers, 0 to n-1, and are rebuilt
     * by onDemandDoneListData.
     */
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    /**
     * Forms for the to-do list. It is replaced by onDemandToDoListData and filtered by showHello.
     */
    List<ReportListBean> onDemandList;
    /**
     * True while the overlay is open. Each list rebuild passes !more_flag to
     * setNestedScrollingEnabled, so a rebuild during the overlay keeps scrolling off.
     */
    private boolean more_flag = false;
    /**
     * True means the to-do tab is active, false the done tab. The tab handlers and showHello
     * branch on it.
     */
    private boolean account_report_flag = true;

    /**
     * Runs posted work on the UI thread after the current message, so onResume's reload starts
     * once resume has finished.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    /**
     * Sets the flag on the view and, depth first, on every descendant. Re-enabling therefore turns
     * every child back on, whatever state a child had before it was disabled.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int idx = 0; idx < vg.getChildCount(); idx++) {
                setViewAndChildrenEnabled(vg.getChildAt(idx), enabled);
            }
        }
    }


    /**
     * Binds views and listeners, reads the session values and guid, and loads the group names and
     * the form pins. List data is loaded later, by onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_details);
        // Reset on each creation so the first onResume builds the to-do list.
        customer_form_submit = true;

        toolbar = (Toolbar) findViewById(R.id.htab_toolbar);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home and is routed to onBackPressed in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        // Read once here, so the delete upload uses the values that existed when the screen was
        // created.
        HashMap<String, String> cookieVal = InfogeonUtil.getCookieToken(this);
        cookie = cookieVal.get("Cookie");
        token = cookieVal.get("token");

        acc_name = (TextView) findViewById(R.id.accounName);
        macc_name = (TextView) findViewById(R.id.mAccountName);
        address_one = (TextView) findViewById(R.id.addressOne);
        address_two = (TextView) findViewById(R.id.addressTwo);
        acc_logo_text = (TextView) findViewById(R.id.accountImageText);

        infoIcon=(ImageView) findViewById(R.id.accountInfoIcon);
        profileIcon=(ImageView)findViewById(R.id.accountProfileIcon);
        moreOptions=(LinearLayout)findViewById(R.id.accountMoreOption);
        profileView=(LinearLayout)findViewById(R.id.profileView);
        profileTopView=(LinearLayout)findViewById(R.id.profileTopView);
        acc_logo_text = (TextView) findViewById(R.id.accountImageText);
        ic_cross_icon=(ImageView)findViewById(R.id.accountCrossIcon);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);


        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.htab_collapse_toolbar);

        to_doButton = (CustomFontTextView) findViewById(R.id.to_do_button);
        doneButton = (CustomFontTextView) findViewById(R.id.done_button);



        // Set the CollapsingToolbarLayout title text colors.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.PnameGray));
        ImageView headerImage = (ImageView) findViewById(R.id.htab_header);
        /**
         * Recycler view to list items
         */
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        // The list's adapter is swapped between the to-do and done adapters, and replaced on every
        // search keystroke.
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        recyclerview.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(llm);


        cardSearchTop = (CardView)findViewById(R.id.search_top_view);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);


        /**
         * Getting intent data
         */
        intent = getIntent();
        // If the extra is absent, guid stays null and is passed as it is to the database queries
        // and child screens.
        guid = intent.getStringExtra("guid");

        userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();
        // Loaded once per creation. Later pin changes update both this map and the database
        // through the adapter.
        formPinInfo = infogeonDatabaseHandler.getAccountFormPinInfo("3",guid);
        accountPinInfo = infogeonDatabaseHandler.getContentPinInfo("2");
        toDoHighlight = (View) findViewById(R.id.toDoHighlight);
        doneHighlight = (View) findViewById(R.id.doneHighlight);



        // Toggles the overlay. Opening it disables the list, the app bar and all their children,
        // and stops nested scrolling, so nothing underneath reacts to touches. Closing it reverses
        // all three.
        ic_cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag flips first, so the branch below acts on the new state.
                more_flag =!more_flag;
                Animation shake = AnimationUtils.loadAnimation(AccountDetailsActivityParallaxView.this, R.anim.shake_on_click);
                ic_cross_icon.startAnimation(shake);
                if(more_flag) {
                    profileView.setVisibility(View.VISIBLE);
                    profileTopView.setVisibility(View.VISIBLE);
                    moreOptions.setVisibility(View.VISIBLE);
                    moreOptions.setBackgroundResource(R.color.account_overlay);

                    ic_cross_icon.setImageResource(R.drawable.ic_cancel_icon);
                    setViewAndChildrenEnabled(recyclerview, false);
                    setViewAndChildrenEnabled(mAppBarLayout, false);
                    recyclerview.setNestedScrollingEnabled(false);
                }else{
                    // On close moreOptions stays visible and only its background is cleared, while
                    // the two profile views are hidden.
                    moreOptions.setBackgroundResource(R.color.transparent);
                    ic_cross_icon.setImageResource(R.drawable.ic_plus_fav_icon);
                    profileView.setVisibility(View.GONE);
                    profileTopView.setVisibility(View.GONE);
                    setViewAndChildrenEnabled(recyclerview, true);
                    setViewAndChildrenEnabled(mAppBarLayout, true);
                    recyclerview.setNestedScrollingEnabled(true);
                }
            }
        });

        infoIcon.setImageResource(R.drawable.ic_information_icon);
        profileIcon.setImageResource(R.drawable.ic_profile_icon);
        // Both shortcut icons open a screen for the same account by passing guid.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AccountDetailsActivityParallaxView.this
                        , AccountInformationActivity.class);
                i.putExtra("guid",guid);
                startActivity(i);
            }
        });

        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(AccountDetailsActivityParallaxView.this
                        , AccountProfileActivity.class);
                i.putExtra("guid",guid);
                startActivity(i);
            }
        });

        /** default getting to do data*/
        account_report_flag = true;
        // Each tab handler does nothing when its tab is already active, because it checks
        // account_report_flag first.
        to_doButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                to_do_button_clicked(v);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done_button_clicked(v);
            }
        });
        // Leaves search mode. Clearing the text fires onTextChanged with an empty string, so
        // showHello restores the full list of the active tab before the bars reappear.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    mAppBarLayout.setVisibility(View.VISIBLE);
                    ic_cross_icon.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    collapsingToolbarLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
        // The starting style matches account_report_flag being true, that is, the to-do tab.
        to_doButton.setBackgroundResource(R.drawable.list_shape_blue);
        doneButton.setBackgroundResource(R.drawable.list_shape_grey);
        // Setting a background can replace a view's padding with the drawable's own padding, so
        // padding is applied after the background.
        to_doButton.setPadding(20, 8, 20, 8);
        doneButton.setPadding(20, 8, 20, 8);
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputSearch.setHint("");
            }
        });
        // Every text change refilters through showHello. Any exception is swallowed, leaving the
        // previous adapter in place.
        inputSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    showHello(s.toString());

                } catch (Exception e) {
                }
            }
        });

    }


    /**
     * The header is reloaded on every resume, so account data changed in the database while
     * another screen was on top appears. The to-do list is rebuilt only while customer_form_submit
     * is true, and the flag is then cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh.post(new Runnable() {
            @Override
            public void run() {
                getOfflineData();
                if (customer_form_submit) {
                    onDemandToDoListData();
                    customer_form_submit = false;
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account_details, menu);
        return true;
    }

    /**
     * Handles four menu ids: home goes back with the custom transition, info opens the account
     * information screen, delete asks for confirmation, and search switches to search mode. Any
     * other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.info_account) {
            Intent i = new Intent(AccountDetailsActivityParallaxView.this
                    , AccountInformationActivity.class);
            i.putExtra("guid",guid);
            startActivity(i);
            return true;
        }

        if (item.getItemId() == R.id.delete_account) {
            showDialog(this, "Are you sure you want to delete this account?", "Delete Account");
            return true;
        }

        // Search mode collapses and hides the app bar, toolbar and collapsing layout, and shows
        // the search card. The keyboard opens after a delay, in openKeyBoard.
        if (item.getItemId() == R.id.search_form) {
            try {
                mAppBarLayout.setExpanded(false);
                inputSearch.requestFocus();
                mAppBarLayout.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                ic_cross_icon.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                collapsingToolbarLayout.setVisibility(View.GONE);
                openKeyBoard();


            } catch (Exception e) {
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*********************************************************************************
     * Show popup confirmation before deleting the account
     *********************************************************************************/
    public void showDialog(Context context, String message, String title) {
        // The dialog cannot be dismissed by back or outside touch, so the user must pick a button.
        // Only Confirm acts, by running setDataToUploadData, and Cancel just closes it. A failure
        // to build the dialog is reported as a non-fatal analytics exception.
        try {
            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(AccountDetailsActivityParallaxView.this);
            alertdialogbuilder
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                           setDataToUploadData();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            alertdialogbuilder.show();
        } catch (Exception e) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());

        }
    }


    /*********************************************************************************
     * Mark the account as deleted, queue the pending delete and upload it when online
     ********************************************************************************/

    private void setDataToUploadData() {
        // Marks the account with upload status "1" locally, then builds the payload, for example
        // guid "abc" gives {"data":{"guid":"abc"}}. It then writes a pending row with upload
        // status "0", and uploads only when online. The pending row is written before any network
        // attempt, so it exists even when offline or when the upload fails.
        try {
            infogeonDatabaseHandler.updateAccountUploadStatus(accountItems.get(0).getAccount_id(),"1");
            JSONObject fetch_object = new JSONObject();
            fetch_object.put("guid", guid);
            JSONObject prevSignObj = new JSONObject();
            prevSignObj.put("data", fetch_object);
            //insert this data to pending sync table
            AccountPendingBean feedsPendingBean = new AccountPendingBean();
            feedsPendingBean.setAcc_name(accountItems.get(0).getAccount_name().toString().trim());
            feedsPendingBean.setJson(prevSignObj.toString());
            // A non-numeric account id throws NumberFormatException here, after the status update
            // has already been written, so no pending row is queued and the exception is reported.
            feedsPendingBean.setId(Integer.parseInt(accountItems.get(0).getAccount_id()));
            feedsPendingBean.setTime(InfogeonUtil.getUnixTime());
            feedsPendingBean.setUpload_status("0");
            feedsPendingBean.setGuid(guid);
            infogeonDatabaseHandler.insertAccountDeletePendingData(feedsPendingBean);

            if (InfogeonUtil.isOnline(this)) {
                uploadDeletedData(prevSignObj.toString(), accountItems.get(0).getAccount_id());
                // The success dialog is shown straight after the upload is started, without
                // waiting for the server's answer.
                InfogeonUtil.showDialogSuccess(this, "You have successfully deleted the account.", "Success");
            } else {
                InfogeonUtil.showDialogSuccess(this, "This will save the pulse check and will sent to  the selected groups as soon as will get the connectivity."
                        , "No internet");

            }

        } catch (Exception e) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());

        }
    }

    /**
     * Posts the JSON payload on a background thread with the CSRF token and cookie headers.
     * onPostExecute then runs on the UI thread and deletes the pending row for id only when the
     * server's result equals "1".
     */
    private void uploadDeletedData(final String data, final String id) {

        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... unused) {
                // Stays "FALSE" on any non-200 status, on a missing or unparsable "result", or on
                // any exception, and in each of those cases the pending row is kept.
                String status = "FALSE";
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("https://apps.company.example/infocapture/account_delete/upload");
                    HttpResponse response = null;

                    StringEntity se = new StringEntity(data);
                    se.setContentType(new BasicHeader("Content-Type", "application/json"));
                    httppost.setEntity(se);
                    httppost.setHeader("X-CSRF-Token", token);
                    httppost.setHeader("Cookie", cookie);

                    response = httpclient
                            .execute(httppost);

                    String responseBody = EntityUtils.toString(response.getEntity());
                    responseBody = responseBody.trim();

                    System.out.println("Response message: "+responseBody);
                    String post_status = String.valueOf(response
                            .getStatusLine().getStatusCode());

                    if (post_status.equalsIgnoreCase("200")) {
                        System.out.println("Response message: "+responseBody);
                        JSONObject jsonobject = new JSONObject(responseBody);
                        // org.json's getString also turns a number into text, so {"result":1}
                        // gives "1" and removes the pending row, while {"result":"0"} keeps it.
                        status = jsonobject.getString("result").toString();


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());

                }
                return status;
            }

            protected void onPostExecute(String status) {
                try {
                    // Any value other than "1", including "FALSE", leaves the pending row in
                    // place.
                    if (!status.equalsIgnoreCase("FALSE")) {
                        if (status.equals("1")) {
                            infogeonDatabaseHandler.deletePendingAccountDeleteData(id);
                        }
                    }

                } catch (Exception e) {

                }
            }

        }.execute(null, null, null);

    }




    /**
     * Rebuilds the done list. For each submitted report row of this account, it looks up the
     * matching entry in the report list, using the first match for title and group. Only when an
     * entry exists does it load the report's submissions as hidden children under a header item.
     * Headers become type 0 items and children type 1 items, and the adapter and empty view are
     * then set.
     */
    private void onDemandDoneListData(){

        try{
            if(dataValues!=null){
                dataValues.clear();
            }


            // Any failure in loading, or in setting up the adapter, is caught and reported as a
            // non-fatal analytics exception.
            List<WebformReportBean> webformReportBeanList=infogeonDatabaseHandler.getSubmittedReportList("","0","0",guid);


            originalListDataChild = new LinkedHashMap<>();
            _newListDataHeader = new LinkedHashMap<>();


            // count rises only for kept headers, so the map keys stay contiguous. For example,
            // with three rows where the second has no report-list entry, the kept headers get keys
            // 0 and 1.
            int count = 0;
            for (WebformReportBean ob : webformReportBeanList) {
                WebformReportBean header = new WebformReportBean();
                try {
                    int rid = ob.getRid();

                    //check in report list has this report is assigned or not
                    List<ReportListBean> reportData = infogeonDatabaseHandler.getReportListFromSubmitted("0", String.valueOf(rid), "1","");
                    if (reportData.size() > 0) {
                        List<WebformReportBean> feedsChild = infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(ob.getRid()), "0","",guid);
                        rid = ob.getRid();
                        header.setReportName(reportData.get(0).getTitle());
                        header.setPeriodicType(ob.getPeriodicType());
                        header.setRid(ob.getRid());
                        header.setNid(ob.getNid());
                        header.setRdid(ob.getRdid());
                        header.setGps(ob.getGps());
                        header.setGid(reportData.get(0).getGid());
                        // The header shows the number of child submissions, which is the size of
                        // feedsChild.
                        header.setNoReports(feedsChild.size());
                        ExpandableRecyclerListAdapter.Item ob5 = new ExpandableRecyclerListAdapter.Item(0, header);
                        _newListDataHeader.put(count, header);
                        originalListDataChild.put(count, feedsChild);


                        ob5.invisibleChildren = new ArrayList<>();

                        for (int j = 0; j < feedsChild.size(); j++) {
                            // Each child takes the header's report name so its row can show the
                            // form title.
                            feedsChild.get(j).setReportName(header.getReportName());

                            ob5.invisibleChildren.add(new ExpandableRecyclerListAdapter.Item(1, feedsChild.get(j)));

                        }

                        dataValues.add(ob5);
                        count++;
                    }



                } catch (Exception e) {

                }
            }

            CustomFontTextView emptyView = (CustomFontTextView) findViewById(android.R.id.empty);

            recyclerview.setAdapter(new ExpandableRecyclerListAdapter(AccountDetailsActivityParallaxView.this, dataValues,guid,userGroupDB));
            // An empty result disables nested scrolling and shows the "No forms have been
            // submitted" text in the shared empty view.
            if(dataValues.size()>0) {
                recyclerview.setNestedScrollingEnabled(!more_flag);
                emptyView.setVisibility(View.GONE);
            }else{
                recyclerview.setNestedScrollingEnabled(false);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("No forms have been submitted");
            }


        }catch (Exception e){

            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }


    /**
     * Fills the header from the first account row and sets the collapsed-toolbar title and the
     * letter logo. If there are no rows, the IndexOutOfBoundsException is reported and the header
     * keeps its earlier text.
     */
    private void getOfflineData() {

        try {

            accountItems = infogeonDatabaseHandler.getAllAccountsData(guid);

            acc_name.setText(accountItems.get(0).getAccount_name());
            address_one.setText(accountItems.get(0).getAccount_master_name());
            address_two.setText(accountItems.get(0).getAccount_address_one());
            macc_name.setText(accountItems.get(0).getAccount_contact());
            // The call icon and the click listener are added only when the contact text is not
            // empty.
            if (!accountItems.get(0).getAccount_contact().isEmpty()) {
                macc_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_black, 0, 0, 0);
                macc_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        marshmallowGPSPremissionCheck();
                    }
                });
            }

            collapsingToolbarLayout.setTitle(accountItems.get(0).getAccount_name());
            accountLogoImage();
        } catch (Exception e) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }
    /**
     * Calls the contact number when CALL_PHONE is granted, and otherwise asks for it with request
     * code 1. That code is what onRequestPermissionsResult matches on, where the call is placed
     * once permission is granted.
     */
    private void marshmallowGPSPremissionCheck() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + accountItems.get(0).getAccount_contact()));
            startActivity(callIntent);
        }
    }
    /**
     * Handles only request code 1. An empty grantResults array means the request was interrupted,
     * so nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + accountItems.get(0).getAccount_contact()));

                    // ACTION_CALL needs CALL_PHONE at the moment of the call, so the permission is
                    // checked again before startActivity.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);
                }
            }
        }
    }

    private void accountLogoImage() {
        try {
            // The logo is the first letter of the name, uppercased, so "acme" shows "A". An empty
            // name throws StringIndexOutOfBoundsException, which is reported, and the logo text
            // stays hidden or unchanged.
            acc_logo_text.setText(accountItems.get(0).getAccount_name().substring(0, 1).toUpperCase());
            acc_logo_text.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());

        }
    }


    /**
     * The custom transition is applied after the superclass has finished the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * Returns the first matching group's name, or "" when the database has no group for id.
     */
    String getGroupName(Integer id) {

        List<UserGroupBean> userGroupBeanList = infogeonDatabaseHandler.getUserGroupData(id);

        if (userGroupBeanList.size() > 0) {
            return userGroupBeanList.get(0).getGroupName();
        } else {
            return "";
        }
    }


    /**
     * Picks the form screen by code and rules. Code "0" with "branching" in the rules goes to
     * OnDemandFromBranchActivity, and code "0" otherwise to OnDemandFromActivity. Code "1" with
     * "branching" goes to SalesCaptureBranchFormActivity, and every other case to
     * SalesCaptureFormActivity. The branching checks come first, so they win over the plain code
     * checks.
     */
    private void onRecycleItemClick(ReportListBean report) {
        try {

            Intent go = null;

            if (report.getCode().equals("0") && report.getRules().contains("branching")) {
                go = new Intent(AccountDetailsActivityParallaxView.this, OnDemandFromBranchActivity.class);
            } else if (report.getCode().equals("0")) {
                go = new Intent(AccountDetailsActivityParallaxView.this, OnDemandFromActivity.class);
            } else if (report.getCode().equals("1") && report.getRules().contains("branching")) {

                go = new Intent(AccountDetailsActivityParallaxView.this, SalesCaptureBranchFormActivity.class);
            } else {
                go = new Intent(AccountDetailsActivityParallaxView.this, SalesCaptureFormActivity.class);
            }


            // The ids, title and gps are sent as strings, and duedate is the current unix time
            // from InfogeonUtil.
            go.putExtra("nid", String.valueOf(report.getNid()));
            go.putExtra("rid", String.valueOf(report.getRid()));
            go.putExtra("rdid", String.valueOf(report.getRdid()));
            go.putExtra("title", String.valueOf(report.getTitle()));
            go.putExtra("gps", String.valueOf(report.getGps()));
            go.putExtra("duedate", InfogeonUtil.getUnixTime());
            go.putExtra("cust_guid", guid);
            // code, revenue, comment and barcode must parse as int, and volume and discount as
            // float. Any value that fails to parse throws before startActivity, so no screen opens
            // and a toast says so.
            go.putExtra("code", Integer.parseInt(report.getCode()));
            go.putExtra("volume", Float.parseFloat(report.getVolume()));
            go.putExtra("revenue", Integer.parseInt(report.getRevenue()));
            go.putExtra("comment", Integer.parseInt(report.getComment()));
            go.putExtra("discount", Float.parseFloat(report.getDiscount()));
            go.putExtra("barcode", Integer.parseInt(report.getBarcode()));
            go.putExtra("occurrence_type", 3);
            // With no account row, this throws before startActivity, so the toast is shown instead
            // of the form.
            go.putExtra("account_name", accountItems.get(0).getAccount_name());
            startActivity(go);

        } catch (Exception e) {
            e.printStackTrace();
            InfogeonUtil.showToast(this, "Unable to open this form for the selected account");
        }

    }

    /**
     * Replaces onDemandList with the forms from the database and sets a new to-do adapter over it.
     * An empty result shows "You are yet to receive forms." and turns nested scrolling off.
     */
    private void onDemandToDoListData() {

        try {
            if(onDemandList!= null){
                onDemandList.clear();;
            }


            onDemandList = infogeonDatabaseHandler.getCustomerReportListForm("");


            OnDemandToDoListAdapter onDemandToDoListAdapter = new OnDemandToDoListAdapter(AccountDetailsActivityParallaxView.this, R.layout.activity_on_demand_report_single, onDemandList);

            /** Custom Adapter for list view */
            recyclerview.setAdapter(onDemandToDoListAdapter);

            /** Check for empty view */
            CustomFontTextView emptyView = (CustomFontTextView) findViewById(android.R.id.empty);
            // With items present, nested scrolling follows the overlay state, so it stays off
            // while the overlay is open.
            if(onDemandList.size()>0) {
                recyclerview.setNestedScrollingEnabled(!more_flag);
                emptyView.setVisibility(View.GONE);
            }else{
                recyclerview.setNestedScrollingEnabled(false);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("You are yet to receive forms.");
            }



        } catch (Exception e) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Binds to-do forms: the title, the group name from userGroupDB, the points label and a pin
     * toggle. Row clicks are handled by ListHeaderViewHolder.
     */
    public class OnDemandToDoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ReportListBean> items;
        Context context;
        int resourceId;

        public OnDemandToDoListAdapter(Context context, int resource, List<ReportListBean> items) {

            this.items = items;
            this.context = context;
            this.resourceId = resource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View viewD = inflater.inflate(R.layout.activity_on_demand_report_single, null);
            viewHolder = new ListHeaderViewHolder(viewD);
            return viewHolder;
        }

        /**
         * Reads from items, the list passed in, which showHello may have filtered. Pinning
         * therefore acts on the form shown in the row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ListHeaderViewHolder holder1 = (ListHeaderViewHolder) holder;

            holder1.name.setText(items.get(position).getTitle());
            // The literal "null" check runs before parseInt, so that value gives an empty
            // description instead of a NumberFormatException. A gid missing from userGroupDB also
            // gives an empty line.
            if (!items.get(position).getGid().equals("null") && userGroupDB.get(Integer.parseInt(items.get(position).getGid())) != null) {
                holder1.description.setText(userGroupDB.get(Integer.parseInt(items.get(position).getGid())));
            } else {
                holder1.description.setText("");

            }
            // A points value of "0" hides the label with INVISIBLE rather than GONE, so the space
            // it takes is kept. Any other value is shown with " Points" appended, for example "10
            // Points".
            if(!items.get(position).getPoints_form().equals("0")) {
                holder1.pointsTot.setVisibility(View.VISIBLE);
                holder1.pointsTot.setText(items.get(position).getPoints_form() + " Points");
            }else{
                holder1.pointsTot.setVisibility(View.INVISIBLE);

            }

            if (position == 0) {
                holder1.to_do_view.setVisibility(View.GONE);

            } else {
                holder1.to_do_view.setVisibility(View.GONE);

            }


            // The pin icon reflects whether the form's nid is in formPinInfo for this account.
            if (formPinInfo.get(String.valueOf(items.get(position).getNid())) != null) {
                holder1.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                holder1.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }
            // Each tap flips the pin, updating the icon, formPinInfo and the database together, so
            // later binds and later database loads agree.
            holder1.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (formPinInfo.get(String.valueOf(items.get(position).getNid())) != null) {
                        holder1.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        formPinInfo.remove(String.valueOf(items.get(position).getNid()));
                        infogeonDatabaseHandler.deleteMyPinsAccountFormData(String.valueOf(items.get(position).getNid()), "3", guid);

                    } else {

                        holder1.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        infogeonDatabaseHandler.insertMyPinsAccountFormData(String.valueOf(items.get(position).getNid()), "3", guid);
                        formPinInfo.put(String.valueOf(items.get(position).getNid()), String.valueOf(items.get(position).getNid()));

                    }

                }
            });

        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds one row's views and handles a click anywhere on the row.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            public TextView name;
            public TextView description;
            LinearLayout to_do_view;
            TextView pointsTot;
            ImageView pinIcon;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);

                name = (TextView) itemView.findViewById(R.id.name);
                description = (TextView) itemView.findViewById(R.id.description);
                to_do_view=(LinearLayout) itemView.findViewById(R.id.to_do_done_view);
                pointsTot=(TextView) itemView.findViewById(R.id.pointsTot);
                pinIcon = (ImageView)itemView.findViewById(R.id.formPinIcon);

                itemView.setOnClickListener(this);

            }


            /**
             * Counts this form's submissions between getUnixTimeFromDate("0") and the end of
             * today, using today's date formatted as day-month-year, and reads the form's
             * occurrence code. With code 1 and at least one submission, the dialog has only
             * Cancel, so the form does not open. With code 1 and no submissions, a dialog asks
             * first and its select button opens the form. Any other code opens the form at once.
             */
            @Override
            public void onClick(View v) {
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String strDate = simpleDateFormat.format(date);
                String startStr=String.valueOf(InfogeonUtil.getUnixTimeFromDate("0"));
                String endStr=String.valueOf(InfogeonUtil.getLastUnixTimeFromDate(strDate));
                int repeat_count = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount("0", String.valueOf(items.get(getPosition()).getNid()),startStr,endStr,0);
                int occurence_code = infogeonDatabaseHandler.getPointsandSubmissionValue(items.get(getPosition()).getNid(),true);
                if(occurence_code==1) {

                    if (repeat_count > 0) {

                        // FEATURE_NO_TITLE must be requested before setContentView, so the order
                        // here matters.
                        final Dialog dialog = new Dialog(AccountDetailsActivityParallaxView.this);
                        //setting custom layout to dialog
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.form_submission_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                        dialog.setCancelable(true);
                        dialog.show();

                        // set the custom dialog components
                        final TextView cancel = (TextView) dialog.findViewById(R.id.cancelTv);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //closing dialog
                                dialog.dismiss();

                            }
                        });
                    } else {
                        // Same dialog setup as above, but using a layout that has a select button.
                        final Dialog dialog = new Dialog(AccountDetailsActivityParallaxView.this);
                        //setting custom layout to dialog
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.form_alert_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                        dialog.setCancelable(true);
                        dialog.show();

                        // set the custom dialog components
                        final TextView selectBtn = (TextView) dialog.findViewById(R.id.selectTv);
                        final TextView cancel = (TextView) dialog.findViewById(R.id.cancelTv);

                        // The dialog closes before the form opens. getPosition is read at click
                        // time, so it reflects where the row is now.
                        selectBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //closing dialog
                                dialog.dismiss();
                                onRecycleItemClick(items.get(getPosition()));

                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //closing dialog
                                dialog.dismiss();

                            }
                        });
                    }
                }else{
                    // Codes other than 1 skip the dialogs entirely.
                    onRecycleItemClick(items.get(getPosition()));
                }


            }
        }
    }


    /**
     * Gathers the user's group ids from getUserGroupData(-1) as strings, then collects the nid of
     * every to-do form whose gid is not among them. It deletes those reports in one call only when
     * the set is not empty. The TreeSet drops duplicate nids. The comparison is by string, so "7"
     * matches "7" but "07" would not. A null onDemandList throws, and that is reported.
     */
    void deleteReportsOfOtherGroups() {

        try {


            ArrayList<String> gidArray = new ArrayList<>();
            TreeSet<Integer> deleteItems = new TreeSet<>();

            List<UserGroupBean> groups = infogeonDatabaseHandler.getUserGroupData(-1);

            for(UserGroupBean b: groups){
                gidArray.add(String.valueOf(b.getGid()));
                System.out.println("user group id>>+"+b.getGid());
            }

            for(ReportListBean b: onDemandList){
                if(!gidArray.contains(b.getGid())){
                    //nids
                    deleteItems.add(b.getNid());
                    System.out.println("items to delete>>+"+b.getGid());
                }
            }

            if(!deleteItems.isEmpty()){
                infogeonDatabaseHandler.deleteReports(deleteItems);
                System.out.println("there is some items to delete");
            }


        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }


    /**
     * Switches to the to-do tab only if the done tab is active: rebuilds the list, sets the flag,
     * and swaps the button styles and highlight colours.
     */
    public void to_do_button_clicked(View v) {
        if (!account_report_flag) {
            onDemandToDoListData();
            account_report_flag = true;
            to_doButton.setBackgroundResource(R.drawable.list_shape_blue);
            doneButton.setBackgroundResource(R.drawable.list_shape_grey);
            to_doButton.setPadding(20, 8, 20, 8);
            doneButton.setPadding(20, 8, 20, 8);
            toDoHighlight.setBackgroundColor(getResources().getColor(R.color.testColor));
            doneHighlight.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Switches to the done tab only if the to-do tab is active: rebuilds the grouped list, clears
     * the flag, and swaps the styles back.
     */
    public void done_button_clicked(View v) {
        if (account_report_flag) {
            onDemandDoneListData();
            account_report_flag = false;
            to_doButton.setBackgroundResource(R.drawable.list_shape_grey);
            doneButton.setBackgroundResource(R.drawable.list_shape_blue);
            to_doButton.setPadding(20, 8, 20, 8);
            doneButton.setPadding(20, 8, 20, 8);
            toDoHighlight.setBackgroundColor(getResources().getColor(R.color.transparent));
            doneHighlight.setBackgroundColor(getResources().getColor(R.color.testColor));
        }
    }

    /**
     * The 200 ms delay lets the newly shown search card lay out and take focus before
     * showSoftInput is called.
     */
    private void openKeyBoard() {
        try {

            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {

                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputSearch, 0);
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard using inputSearch's window token after the same 200 ms delay used to open
     * it.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            inputSearch.getWindowToken(), 0);
                }
            }, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Filters the active tab's list by case-insensitive substring match, using titles for to-do
     * and header report names for done, and sets a new adapter over a fresh filtered list.
     * onDemandList and dataValues are therefore never changed by searching. For example, "sal"
     * matches "Sales Visit" and "Wholesale". Empty text restores every item, and no match shows
     * "No match found".
     */
    public void showHello(String searchTxt) {
        TextView emptyView = (TextView) findViewById(android.R.id.empty);
        try {
            if (account_report_flag) {

                List<ReportListBean> list = new ArrayList<>();

                if (!searchTxt.equals("")) {
                    for (int i = 0; i < onDemandList.size(); i++) {
                        if (onDemandList.get(i).getTitle().toLowerCase().contains(searchTxt.toLowerCase())) {
                            list.add(onDemandList.get(i));
                        }
                    }
                } else {
                    list.addAll(onDemandList);
                }



                recyclerview.setAdapter(new OnDemandToDoListAdapter(this, R.layout.activity_on_demand_report_single, list));
                if (list.size() > 0) {
                    recyclerview.setNestedScrollingEnabled(!more_flag);
                    findViewById(android.R.id.empty).setVisibility(View.GONE);
                } else {
                    recyclerview.setNestedScrollingEnabled(false);
                    emptyView.setText("No match found");
                    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                }

            } else {

                List<ExpandableRecyclerListAdapter.Item> list = new ArrayList<>();

                if (!searchTxt.equals("")) {
                    for (int i = 0; i < dataValues.size(); i++) {
                        // In the done tab only header names are matched, and a matching header
                        // brings all of its children with it.
                        if (dataValues.get(i).bean.getReportName().toLowerCase().contains(searchTxt.toLowerCase())) {
                            list.add(dataValues.get(i));
                        }
                    }
                } else {
                    list.addAll(dataValues);
                }

                recyclerview.setAdapter(new ExpandableRecyclerListAdapter(this, list,guid,userGroupDB));
                if (list.size() > 0) {
                    recyclerview.setNestedScrollingEnabled(!more_flag);
                    findViewById(android.R.id.empty).setVisibility(View.GONE);
                } else {
                    recyclerview.setNestedScrollingEnabled(false);

                    emptyView.setText("No match found");
                    findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }
    }

}
