/*
 * Shows a searchable, page-by-page list of users loaded from a server, and opens an invite screen
 * after loading profile settings. Pressing Done in the search field resets page_no to 1, clears
 * both result lists and runs userSearchAsyncTask. Scrolling to the bottom raises page_no and runs
 * the same task again, so each page is appended. Parsed rows go into filteredList and
 * filteredListCopy, and UserListAdapter renders them; up to ten rows are also copied into
 * HomePageActivity.firstTenUsers. Static fields (page_no, searchTextCopy, isFromBack,
 * actionPerformed, isFromInvite and the invite maps) outlive each instance, and onResume reads
 * them to decide whether to restore or reload the list.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.POJO.UserListItemBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserSearchActivity extends AppCompatActivity {

    /**
     * The results list, fed by UserListAdapter; emptyRelative is set as its empty view each time
     * an adapter is attached.
     */
    RecyclerViewEmptySupport user_listview;
    UserListAdapter userListAdapter;
    /**
     * filteredList is the list the adapter actually reads when binding and counting rows.
     * filteredListCopy is the list handed to adapters built on back or resume, and it is passed to
     * the invite screen.
     */
    private ArrayList<UserListItemBean> filteredList,filteredListCopy;
    CustomFontTextView noResultsText,emptyText,cancelSearch;
    ImageView im_search,im_back;
    CustomFontEditTextView inputSearch,searchEt;
    /**
     * Static copy of the last submitted query, so it survives this instance; onResume puts it back
     * in the search field when isFromBack is 1, and onBackPressed clears it.
     */
    static String searchTextCopy="";
    /**
     * When actionPerformed is 1 and isFromBack is 1, onResume reloads both the home list and the
     * last search, then sets actionPerformed back to 0.
     */
    static int actionPerformed,isScrollTask;
    CardView cardSearchTop;
    FloatingActionButton fabInvite;
    ProgressDialog progressDialog;
    AppBarLayout appBar;
    private SharedPreferences sharedPreferences;
    /**
     * When 1 and the intent carries "filteredlist", onResume takes the list from the intent and
     * then resets this to 0, so the extra is applied once.
     */
    static int isFromInvite;
    /**
     * Picks the onResume branch: 1 restores the previous search state; any other value starts a
     * fresh search with searchText.
     */
    static int isFromBack;
    /**
     * Page number sent with every search request. It is static, so onCreate, onResume, a new
     * search and closing search each reset it to 1.
     */
    static int page_no=1;
    /**
     * Set to 1 after a scroll-triggered page load; while it is 1, onResume keeps filteredList
     * instead of clearing it.
     */
    int isScrolled=0;
    NestedScrollView scrollView;
    String role = "";

    SharedPreferences.Editor editSharedPreferences;

    Handler refresh = new Handler(Looper.getMainLooper());
    boolean loading = true;

    /**
     * Search key used by scroll loads and by the fresh search in onResume. It starts as "0", and
     * the invite button and row taps set it back to "0".
     */
    String searchText="0";
    LinearLayoutManager mLayoutManager;
    LinearLayout progressBarLL;

    //Invite user screen
    static JSONObject jsonObjectParent = new JSONObject();
    /**
     * Invite-screen data filled by UserProfileAsyncTask. It is static so it outlives this
     * instance; only allAttributes, the list and page_no are put in the intent.
     */
    static ArrayList<String> rolesArray = new ArrayList<String>();
    static ArrayList<String> grpsArray = new ArrayList<String>();
    static ArrayList<String> rolesIdArray = new ArrayList<String>();
    /**
     * Attribute name mapped to that attribute's own key-to-value map.
     */
    static HashMap<String, HashMap<String, String>> allAttributes;
    static ArrayList<String> allAttrStringsHeading;
    /**
     * Reverse lookup of every attribute value to its key, across all attributes; a value that
     * appears twice keeps the key seen last.
     */
    static HashMap<String,String> allAttributesValueAsKey;
    static ArrayList<View> allViews;
    /**
     * groups maps group id to name; groupsValueAsKey maps name back to id.
     */
    static HashMap<String,String> groups, groupsValueAsKey;
    static String approvalReqd,validateEmail;
    /**
     * Invite form values; onResume clears them to "" each time the screen returns.
     */
    static String fName,lastname,emailId,mobNo,countryCode;
    /**
     * Holds each parsed attribute name with an empty string as its starting value.
     */
    static HashMap<String,String> attributesForSubmission;
    static SparseBooleanArray sparseBooleanArray;
    RelativeLayout emptyRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);

        // The static counters keep values from any earlier instance, so a new screen starts again
        // from page 1.
        page_no=1;
        isScrolled=0;

        //Get the stored role
        sharedPreferences = getSharedPreferences("infogeon", 0);
        editSharedPreferences = sharedPreferences.edit();
        role = sharedPreferences.getString("role","");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("User Management");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Adding progress bar
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        progressBarLL = (LinearLayout) findViewById(R.id.progressBarLL);

        user_listview = (RecyclerViewEmptySupport) findViewById(R.id.user_list_view);
        user_listview.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the outer NestedScrollView does all the scrolling, and its
        // listener below drives the paging.
        user_listview.setNestedScrollingEnabled(false);
        mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        user_listview.setLayoutManager(mLayoutManager);
        user_listview.setNestedScrollingEnabled(false);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);

        cancelSearch = (CustomFontTextView) findViewById(R.id.cancelSearch);
        fabInvite = (FloatingActionButton) findViewById(R.id.fabInvite);
        fabInvite.setImageResource(R.drawable.ic_add_user);
        im_search = (ImageView) findViewById(R.id.search_button);
        inputSearch = (CustomFontEditTextView) findViewById(R.id.ed_account_search);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        noResultsText = (CustomFontTextView) findViewById(R.id.noResultsText);

        //Code for invite user
        allAttributes = new HashMap<>();
        allAttrStringsHeading = new ArrayList<>();
        allViews = new ArrayList<>();
        groups = new HashMap<>();
        groupsValueAsKey = new HashMap<>();
        attributesForSubmission = new HashMap<>();
        allAttributesValueAsKey = new HashMap<>();
        isScrollTask=1;
        sparseBooleanArray = new SparseBooleanArray();

        // The search icon hides the app bar, shows the search card, focuses the field and opens
        // the keyboard.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();
                } catch (Exception e) {

                }
            }
        });

        // The back arrow leaves search mode: it clears the field and keyboard, resets paging and
        // the query, and rebuilds the list from shallow clones of HomePageActivity.firstTenUsers.
        // Because they are clones, changes made here do not change the home list itself.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);

                    filteredList.clear();
                    filteredListCopy.clear();
                    page_no=1;
                    isScrollTask=1;
                    searchText = "";

                    page_no=1;
                    searchTextCopy = "";
                    filteredList = (ArrayList<UserListItemBean>) HomePageActivity.firstTenUsers.clone();
                    filteredListCopy = (ArrayList<UserListItemBean>) HomePageActivity.firstTenUsers.clone();

                    // The adapter constructor copies filteredListCopy and repoints filteredList at
                    // that copy. The clone assigned to filteredList just above is therefore
                    // replaced by the adapter's own list.
                    userListAdapter = new UserListAdapter(UserSearchActivity.this, R.layout.user_list_item, filteredListCopy);
                    user_listview.setAdapter(userListAdapter);
                    user_listview.setEmptyView(emptyRelative);
                    filteredListCopy = (ArrayList<UserListItemBean>) HomePageActivity.firstTenUsers.clone();
                    noResultsText.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
            }
        });

        searchEt = (CustomFontEditTextView) findViewById(R.id.searchEt);

        // Only the Done action is handled, and returning true consumes it. While online, it starts
        // from page 1, saves the query in searchTextCopy for later restoring, and clears both
        // lists so the new results replace the old ones rather than adding to them.
        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (InfogeonUtil.isOnline(UserSearchActivity.this)) {
                        page_no=1;

                        searchText = inputSearch.getText().toString();
                        searchTextCopy = searchText;

                        filteredList.clear();
                        filteredListCopy.clear();
                        //Call the async task to call search api
                        new userSearchAsyncTask().execute(searchText);
                        isScrollTask=0;
                        closeKeyBoard();

                    } else {
                        //Internet is not available
                        InfogeonUtil.showCustomToast(UserSearchActivity.this,"Please turn on your Wi-Fi or Mobile Data for continue.","No internet");
                    }
                    return true;
                }
                return false;
            }
        });

        filteredList = new ArrayList<>();
        filteredListCopy = new ArrayList<>();

        // Paging trigger. The maximum scroll equals the content height minus the viewport height.
        // For example, 2400 − 1600 = 800, so a downward move from 790 to 800 requests the next
        // page. Moving upward never triggers a load, but each downward event at the bottom starts
        // another task.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once the bottom has been reached while scrolling down
                View view = v.getChildAt(v.getChildCount() - 1);
                if (view!=null) {
                    int diff1 = (view.getMeasuredHeight() - v.getMeasuredHeight());
                    if (scrollY >= diff1 ) {
                        if (scrollY>oldScrollY) {
                            loading = false;
                            page_no = page_no + 1;
                            //Call the api with that page no
                            isScrolled = 1;

                            if (InfogeonUtil.isOnline(UserSearchActivity.this)) {
                                //Call the async task to call search api
                                new userSearchAsyncTask().execute(searchText);
                            } else {
                                //Internet is not available
                                InfogeonUtil.showCustomToast(UserSearchActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                            }
                        }
                    }
                }
            }
        });


        //Initialize the fab_invite image
        fabInvite.setImageResource(R.drawable.ic_add_user);
        // Loads the profile settings needed by the invite screen. UserProfileAsyncTask opens that
        // screen itself once the load finishes.
        fabInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InfogeonUtil.isOnline(UserSearchActivity.this)) {
                    //Async task for user profile
                    new UserProfileAsyncTask().execute();
                    searchText = "0";
                } else {
                    //Internet is not available
                    InfogeonUtil.showCustomToast(UserSearchActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                }
            }
        });
    }

    /**
     * Shows the keyboard 200 ms later, which gives the search card that was just made visible time
     * to take focus before showSoftInput is called.
     */
    private void openKeyBoard() {

        try {
            inputSearch.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard with the search field's window token after the same 200 ms delay.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed so it gets the same transition and state
     * reset. Every menu item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    /**
     * After finishing, plays the slide-out animation and clears searchTextCopy, isFromBack and
     * HomePageActivity.allUsers, so the next visit starts without a restored search.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
        searchTextCopy = "";
        isFromBack=0;
        HomePageActivity.allUsers.clear();
    }

    /**
     * Runs after onCreate and on every return to the screen. It clears the invite form fields and
     * paging, then takes one of three paths: reload everything when isFromBack and actionPerformed
     * are both 1; restore the earlier list without a network call when only isFromBack is 1;
     * otherwise run a fresh search with searchText.
     */
    @Override
    protected void onResume() {
        super.onResume();

        fName = "";
        lastname = "";
        emailId = "";
        mobNo = "";
        countryCode = "";
        validateEmail = "";

        page_no=1;

        inputSearch.clearFocus();
        closeKeyBoard();
        // Cleared so the search started below fills it from empty; pages already loaded by
        // scrolling are kept while isScrolled is 1.
        if (isScrolled==0) {
            filteredList.clear();
        }
        if (isFromBack==1) {
            inputSearch.setText(searchTextCopy);
            if(actionPerformed==1){
                // The home list is emptied first so the capped add in firstTenUsersAsyncTask can
                // refill it with up to ten rows.
                HomePageActivity.firstTenUsers.clear();
                new firstTenUsersAsyncTask().execute("");

                filteredListCopy.clear();
                new userSearchAsyncTask().execute(searchTextCopy);

                // A non-empty saved query reopens search mode so the user sees the query that
                // produced the list.
                if(!searchTextCopy.equals("")) {
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();
                }
                actionPerformed=0;
            } else {

                if(!searchTextCopy.equals("")) {
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                }
                //Set adapter for userlistview
                Intent intent = getIntent();
                //If user is filtered from invite screen then set adapter with filtered list, else set default list view
                if(intent.hasExtra("filteredlist")) {
                    if(isFromInvite==1){
                        isFromInvite=0;
                        filteredListCopy = (ArrayList<UserListItemBean>) intent.getSerializableExtra("filteredlist");

                        if(filteredListCopy.size()==0){
                            noResultsText.setVisibility(View.VISIBLE);
                        } else {
                            noResultsText.setVisibility(View.GONE);
                        }
                    }
                }

                // An adapter is rebuilt only when there are rows. searchText is restored so that
                // further scroll loads continue the same query.
                if (filteredListCopy.size() != 0) {
                    userListAdapter = new UserListAdapter(UserSearchActivity.this, R.layout.user_list_item, filteredListCopy);
                    user_listview.setAdapter(userListAdapter);
                    user_listview.setEmptyView(emptyRelative);
                    searchText = searchTextCopy;
                }
            }
        } else {
            inputSearch.setText("");
            new userSearchAsyncTask().execute(searchText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog.isShowing() && progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * POSTs the search key, the current page_no and a page size of 10. On HTTP 200 it parses a
     * JSON array of users and appends rows not already present to both lists and to the home list.
     * It returns the status code as text, or "" if the request failed before a status arrived.
     */
    private class userSearchAsyncTask extends AsyncTask<String, Integer, String> {

        String rCode = "";
        String responseString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarLL.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... params) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://portal.example/infocapture/user_search/upload");
            try {

                String search_key = params[0];

                JSONObject send_object = new JSONObject();
                JSONObject temp_object = new JSONObject();
                temp_object.put("searchKey",search_key);
                // page_no is read when the background work runs, so it carries whatever value the
                // scroll listener or reset left there at that moment.
                temp_object.put("page_no",page_no);
                temp_object.put("item_per_page",10);
                send_object.put("data", temp_object);

                //Get the stored sessid and token
                HashMap<String, String> session_details = InfogeonUtil.getCookieToken(UserSearchActivity.this);
                String sessid_user = session_details.get("token");
                String session_name = session_details.get("Cookie");

                StringEntity se = new StringEntity(send_object.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(se);
                httppost.setHeader("X-CSRF-Token", sessid_user);
                httppost.setHeader("Cookie", session_name);

                HttpResponse response = httpClient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();

                responseString = EntityUtils.toString(response.getEntity()).trim();
                rCode = String.valueOf(statusCode);

                // Bodies from other status codes are not parsed; onPostExecute sees the code and
                // leaves the screen as it is.
                if(rCode.equalsIgnoreCase("200")) {

                    JSONArray jsonarr = new JSONArray(responseString);

                    int str1 = jsonarr.length();
                    for(int i = 0; i < str1; i++) {
                        String responseString1 = jsonarr.get(i).toString();

                        //Parse list by each json key
                        String name = JSONUtil.parseJSONResponse(responseString1,"name");
                        String uid = JSONUtil.parseJSONResponse(responseString1,"uid");
                        String mobile = JSONUtil.parseJSONResponse(responseString1,"mobile");
                        String emailId = JSONUtil.parseJSONResponse(responseString1,"emailId");
                        String group_name = JSONUtil.parseJSONResponse(responseString1,"group_name");
                        String role = JSONUtil.parseJSONResponse(responseString1,"role");
                        String status = JSONUtil.parseJSONResponse(responseString1,"status");

                        // A field that comes back as the text "null" is shown as an empty string.
                        if(name.equals("null")) {
                            name = "";
                        }
                        if(uid.equals("null")) {
                            uid = "";
                        }
                        if(mobile.equals("null")) {
                            mobile = "";
                        }
                        if(emailId.equals("null")) {
                            emailId = "";
                        }
                        if(group_name.equals("null")) {
                            group_name = "";
                        }
                        if(role.equals("null")) {
                            role = "";
                        }
                        if(status.equals("null")) {
                            status = "";
                        }
                        // Any email containing "@donotreply" is blanked, so no address is shown
                        // for that user.
                        if(emailId.contains("@donotreply")){
                                emailId = "";
                        }

                        //parse the group list
                        JSONArray jsonarrGrp = new JSONArray(group_name);
                        String groupName = "";
                        int str = jsonarrGrp.length();
                        if (str == 0) {
                            groupName = "No group assigned.";
                        } else {
                            for (int j = 0; j < str; j++) {
                                String temp = jsonarrGrp.get(j).toString();
                                groupName = groupName + temp;
                                if(j != (str-1)){
                                    groupName = groupName + ", ";
                                }
                            }
                        }

                        // Numeric status codes become the labels that onBindViewHolder colours;
                        // any other value is kept as received.
                        if(status.equalsIgnoreCase("7")){
                            status = "Blocked";
                        } else if(status.equalsIgnoreCase("0")) {
                            status = "Active";
                        } else if(status.equalsIgnoreCase("8")) {
                            status = "Pending";
                        } else if(status.equalsIgnoreCase("1")||(status.equalsIgnoreCase("3"))) {
                            status = "Not Accepted";
                        }

                        UserListItemBean listItem = new UserListItemBean(name,uid,mobile,emailId,groupName,role,status);

                        // contains uses UserListItemBean's equals, so a row fetched again on a
                        // repeated page is not added a second time.
                        if (!filteredList.contains(listItem)) {
                            filteredList.add(listItem);
                        }

                        if (!filteredListCopy.contains(listItem)) {
                            filteredListCopy.add(listItem);
                        }

                        //Adding search result in homepage arraylist
                        if (HomePageActivity.firstTenUsers.size() < 10) {
                            HomePageActivity.firstTenUsers.add(listItem);
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return rCode;
        }

        /**
         * Runs on the main thread. Only a "200" result updates the screen: the no-results text
         * follows whether filteredList is empty, then a first adapter is created or the existing
         * one is notified.
         */
        protected void onPostExecute(String result) {
            progressBarLL.setVisibility(View.GONE);
            if(result.equalsIgnoreCase("200")) {
                if(filteredList.size()==0){
                    noResultsText.setVisibility(View.VISIBLE);
                } else {
                    noResultsText.setVisibility(View.GONE);
                }
                if(userListAdapter==null) {
                    userListAdapter = new UserListAdapter(UserSearchActivity.this, R.layout.user_list_item, filteredList);
                    user_listview.setAdapter(userListAdapter);
                    user_listview.setEmptyView(emptyRelative);

                } else {
                    userListAdapter.notifyDataSetChanged();
                }
                loading = true;
            }
        }
    }

    /**
     * Copies the given list into items and points filteredList at that copy. Binding and counting
     * read filteredList, so rows appended to it later by the search task appear after
     * notifyDataSetChanged.
     */
    public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        private ArrayList<UserListItemBean> items = new ArrayList<>();
        Context context;
        int resourceId;

        public UserListAdapter(Context context, int resourceId, ArrayList<UserListItemBean> items){
            this.items.addAll(items);
            this.context= context;
            this.resourceId = resourceId;
            filteredList=this.items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent view, so the layout's own root layout parameters are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, null);
            ListHeaderViewHolder header = new ListHeaderViewHolder(view);
            return header;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Each status label gets its own text colour and rounded background. The other fields
            // are shown with a bold label built through Html.fromHtml.
            ListHeaderViewHolder header = (ListHeaderViewHolder) holder;
            header.userName.setText(filteredList.get(position).getName());
            header.userStatus.setText(filteredList.get(position).getStatus());
            if(filteredList.get(position).getStatus().equalsIgnoreCase("Active")) {
                header.userStatus.setTextColor(getResources().getColor(R.color.greenUnblock));
                header.userStatus.setBackground(getResources().getDrawable(R.drawable.round_rectangle_active));
            }  else if(filteredList.get(position).getStatus().equalsIgnoreCase("Blocked")) {
                header.userStatus.setTextColor(getResources().getColor(R.color.color_block));
                header.userStatus.setBackground(getResources().getDrawable(R.drawable.round_rectangle_blocked));
            } else if(filteredList.get(position).getStatus().equalsIgnoreCase("Pending")) {
                header.userStatus.setTextColor(getResources().getColor(R.color.orange_pending));
                header.userStatus.setBackground(getResources().getDrawable(R.drawable.round_rectangle_pending));
            } else if(filteredList.get(position).getStatus().equalsIgnoreCase("Not Accepted")) {
                header.userStatus.setTextColor(getResources().getColor(R.color.red_btn_bg_color));
                header.userStatus.setBackground(getResources().getDrawable(R.drawable.round_rectangle_not_accepted));
            }
            if(filteredList.get(position).getEmailId()!="null") {
                header.emailId.setText(Html.fromHtml("<b>Email ID : </b>" + filteredList.get(position).getEmailId()));
            }  else {
                header.emailId.setText(Html.fromHtml("<b>Email ID : </b>"));
            }
            if(filteredList.get(position).getMobile()!="null") {
                header.mobileNo.setText(Html.fromHtml("<b>Mobile No : </b>" + filteredList.get(position).getMobile()));
            }  else {
                header.mobileNo.setText(Html.fromHtml("<b>Mobile No : </b>"));
            }
            if(filteredList.get(position).getRole()!="null") {
                header.userRole.setText(Html.fromHtml("<b>Role : </b>" + filteredList.get(position).getRole()));
            } else {
                header.userRole.setText(Html.fromHtml("<b>Role : </b>"));
            }
            if(filteredList.get(position).getGroupName()!="null") {
                header.userGroup.setText(Html.fromHtml("<b>Group : </b>" +  filteredList.get(position).getGroupName()));
            } else {
                header.userGroup.setText(Html.fromHtml("<b>Group : </b>"));
            }

        }

        @Override
        public int getItemCount() {
            return filteredList.size();
        }

        /**
         * Returning the position makes every row its own view type, so a holder is only reused for
         * the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Each row holder finds its text views once and listens for taps on the whole row.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CustomFontTextView userName,userStatus,mobileNo,emailId,userRole,userGroup;

            public ListHeaderViewHolder(View view) {
                super(view);

                userName = (CustomFontTextView) view.findViewById(R.id.userName);
                userStatus = (CustomFontTextView) view.findViewById(R.id.userStatus);
                mobileNo = (CustomFontTextView) view.findViewById(R.id.mobileNo);
                emailId = (CustomFontTextView) view.findViewById(R.id.emailId);
                userRole = (CustomFontTextView) view.findViewById(R.id.userRole);
                userGroup = (CustomFontTextView) view.findViewById(R.id.userGroup);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The clicked view's layout position is used as the index into filteredList to
                // find the user's uid.
                final int itemPosition = user_listview.getChildLayoutPosition(view);
                try {
                    String user_id = filteredList.get(itemPosition).getUid();
                    if(InfogeonUtil.isOnline(UserSearchActivity.this)) {
                        Intent intent = new Intent(UserSearchActivity.this, UserDetailsActivity.class);
                        intent.putExtra("uid", user_id);
                        startActivity(intent);
                        // After opening the details screen, it clears the search text and resets
                        // isScrolled and searchText, so the next onResume clears the list and
                        // searches with "0".
                        searchEt.setText("");
                        isScrolled=0;
                        searchText = "0";
                    } else {
                        //Internet is not available
                        InfogeonUtil.showCustomToast(UserSearchActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the same request for page "1" with the given key, but only fills
     * HomePageActivity.firstTenUsers, up to ten rows. It leaves the result lists alone, and its
     * onPostExecute only hides the progress bar.
     */
    private class firstTenUsersAsyncTask extends AsyncTask<String, Integer, String> {

        String rCode = "";
        String responseString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarLL.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... params) {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://portal.example/infocapture/user_search/upload");
            try {

                String search_key = params[0];

                JSONObject send_object = new JSONObject();
                JSONObject temp_object = new JSONObject();
                temp_object.put("searchKey",search_key);
                temp_object.put("page_no","1");
                temp_object.put("item_per_page",10);
                send_object.put("data", temp_object);

                //Get the stored sessid and token
                HashMap<String, String> session_details = InfogeonUtil.getCookieToken(UserSearchActivity.this);
                String sessid_user = session_details.get("token");
                String session_name = session_details.get("Cookie");

                StringEntity se = new StringEntity(send_object.toString());
                se.setContentType(new BasicHeader("Content-Type", "application/json"));
                httppost.setEntity(se);
                httppost.setHeader("X-CSRF-Token", sessid_user);
                httppost.setHeader("Cookie", session_name);

                HttpResponse response = httpClient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();

                responseString = EntityUtils.toString(response.getEntity()).trim();
                rCode = String.valueOf(statusCode);

                if(rCode.equalsIgnoreCase("200")) {

                    JSONArray jsonarr = new JSONArray(responseString);

                    int str1 = jsonarr.length();
                    for(int i = 0; i < str1; i++) {
                        String responseString1 = jsonarr.get(i).toString();

                        //Parse list by each json key
                        String name = JSONUtil.parseJSONResponse(responseString1,"name");
                        String uid = JSONUtil.parseJSONResponse(responseString1,"uid");
                        String mobile = JSONUtil.parseJSONResponse(responseString1,"mobile");
                        String emailId = JSONUtil.parseJSONResponse(responseString1,"emailId");
                        String group_name = JSONUtil.parseJSONResponse(responseString1,"group_name");
                        String role = JSONUtil.parseJSONResponse(responseString1,"role");
                        String status = JSONUtil.parseJSONResponse(responseString1,"status");

                        if(name.equals("null")) {
                            name = "";
                        }
                        if(uid.equals("null")) {
                            uid = "";
                        }
                        if(mobile.equals("null")) {
                            mobile = "";
                        }
                        if(emailId.equals("null")) {
                            emailId = "";
                        }
                        if(group_name.equals("null")) {
                            group_name = "";
                        }
                        if(role.equals("null")) {
                            role = "";
                        }
                        if(status.equals("null")) {
                            status = "";
                        }
                        if(emailId.contains("@donotreply")){
                            emailId = "";
                        }

                        //parse the group list
                        JSONArray jsonarrGrp = new JSONArray(group_name);
                        String groupName = "";
                        int str = jsonarrGrp.length();
                        if (str == 0) {
                            groupName = "No group assigned.";
                        } else {
                            for (int j = 0; j < str; j++) {
                                String temp = jsonarrGrp.get(j).toString();
                                groupName = groupName + temp;
                                if(j != (str-1)){
                                    groupName = groupName + ", ";
                                }
                            }
                        }

                        if(status.equalsIgnoreCase("7")){
                            status = "Blocked";
                        } else if(status.equalsIgnoreCase("0")) {
                            status = "Active";
                        } else if(status.equalsIgnoreCase("8")) {
                            status = "Pending";
                        } else if(status.equalsIgnoreCase("1")||(status.equalsIgnoreCase("3"))) {
                            status = "Not Accepted";
                        }

                        UserListItemBean listItem = new UserListItemBean(name,uid,mobile,emailId,groupName,role,status);

                        //Add the first ten user list to homepage array list
                        if (HomePageActivity.firstTenUsers.size() < 10) {
                            HomePageActivity.firstTenUsers.add(listItem);
                        }
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            return rCode;
        }

        protected void onPostExecute(String result) {
            progressBarLL.setVisibility(View.GONE);
            if(result.equalsIgnoreCase("200")) {

            }
        }
    }

    /**
     * Orders strings ignoring case and surrounding spaces. For example, " beta" and "Alpha"
     * compare as "beta" and "alpha", so "Alpha" comes first. Inner spaces are not affected.
     */
    public class SpaceInsensitiveComparator implements Comparator<String>
    {
        @Override
        public int compare(String s1, String s2)
        {
            return String.CASE_INSENSITIVE_ORDER.compare(s1.trim(),s2.trim());
        }
    }

    /**
     * GETs the logged-in user's profile and fills the static attribute, group and role data used
     * by the invite screen. It returns true only on HTTP 200 when parsing does not throw.
     * onPostExecute opens InviteUserActivity whether or not the load succeeded.
     */
    public class UserProfileAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            filteredListCopy.size();
            super.onPreExecute();

            progressBarLL.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            try {

                //Get the stored sessid and token
                HashMap<String, String> session_details = InfogeonUtil.getCookieToken(UserSearchActivity.this);
                String sessid_user = session_details.get("token");
                String session_name = session_details.get("Cookie");

                String data_aadhaar = "https://portal.example/infocapture/user_profile";

                final HttpGet getRequest = new HttpGet(data_aadhaar);
                HttpClient httpClient = new DefaultHttpClient();
                getRequest.setHeader("X-CSRF-Token", sessid_user);
                getRequest.setHeader("Cookie", session_name);
                getRequest.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(getRequest);

                int responseCode = response.getStatusLine().getStatusCode();

                if (responseCode == 200) {
                    String responseString = EntityUtils.toString(response.getEntity());

                    String attributes = JSONUtil.parseJSONResponse(responseString, "attributes");
                    String groupss = JSONUtil.parseJSONResponse(responseString, "groups");
                    String roless = JSONUtil.parseJSONResponse(responseString, "roles");
                    // validate_email and approval_status are kept as raw strings in static fields.
                    validateEmail = JSONUtil.parseJSONResponse(responseString, "validate_email");
                    approvalReqd = JSONUtil.parseJSONResponse(responseString, "approval_status");
                    // The next-value check makes sure attributes is a JSON object before it is
                    // walked; any other JSON type skips the attribute step.
                    Object json = new JSONTokener(attributes).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObj = new JSONObject(attributes);
                        Iterator<?> keys = jsonObj.keys();
                        while (keys.hasNext()) {
                            String getKey = (String) keys.next();
                            try {
                                // Each attribute's value must itself be a JSON object. Its pairs
                                // are stored three ways: a key-to-value map, the global reverse
                                // map and a JSONObject under jsonObjectParent. If the value is not
                                // an object, the catch skips that attribute before any map entry
                                // is written.
                                String values = (String) jsonObj.getString(getKey);
                                JSONObject jsonObj1 = new JSONObject(values);
                                Iterator<?> keys1 = jsonObj1.keys();
                                HashMap<String, String> keyValue = new HashMap<String, String>();
                                attributesForSubmission.put(getKey, "");
                                JSONObject temp = new JSONObject();
                                while (keys1.hasNext()) {
                                    final String getKey1 = (String) keys1.next();
                                    try {
                                        final String values1 = (String) jsonObj1.getString(getKey1);
                                        keyValue.put(getKey1, values1);
                                        allAttributesValueAsKey.put(values1, getKey1);
                                        temp.put(getKey1, values1);
                                    } catch (Exception ff) {
                                        ff.printStackTrace();
                                    }
                                }
                                jsonObjectParent.put(getKey, temp);
                                allAttributes.put(getKey, keyValue);
                                allAttrStringsHeading.add(getKey);
                            } catch (Exception fff) {
                                fff.printStackTrace();
                            }
                        }
                    }
                    //sort the headings
                    Collections.sort(allAttrStringsHeading, new SpaceInsensitiveComparator());

                    // Groups are read only when they form a JSON object; a group whose value can't
                    // be read as a string is skipped without a message.
                    Object jsonGroups = new JSONTokener(groupss).nextValue();
                    if (jsonGroups instanceof JSONObject) {
                        JSONObject jsonObjGroups = new JSONObject(groupss);
                        Iterator<?> groupKeys = jsonObjGroups.keys();
                        while (groupKeys.hasNext()) {
                            String getKey = (String) groupKeys.next();
                            try {
                                String values = (String) jsonObjGroups.getString(getKey);
                                groups.put(getKey, values);
                                groupsValueAsKey.put(values, getKey);
                            } catch (Exception f) {

                            }
                        }
                    }

                    //Get roles
                    JSONObject jsonObjRoles = new JSONObject(roless);
                    Iterator<?> roleKeys = jsonObjRoles.keys();
                    //Clear roles arraylist
                    if (!rolesArray.isEmpty()) {
                        rolesArray.clear();
                        rolesIdArray.clear();
                    }
                    while (roleKeys.hasNext()) {
                        String getKey = (String) roleKeys.next();
                        try {
                            String values = (String) jsonObjRoles.getString(getKey);
                            //Get the key & value as per logged in user
                            if (role.equals("8")) {
                                if (values.equals("User")) {
                                    rolesArray.add(values);
                                    rolesIdArray.add(getKey);
                                }
                            } else if (role.equals("4")) {
                                rolesArray.add(values);
                                rolesIdArray.add(getKey);
                            }
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * Always opens the invite screen, passing allAttributes, the current filteredListCopy and
         * page_no as extras, then resets searchText to "0".
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            progressBarLL.setVisibility(View.GONE);

            Intent intent = new Intent(UserSearchActivity.this, InviteUserActivity.class);
            intent.putExtra("allAttributes",allAttributes);
            intent.putExtra("filteredlist",filteredListCopy);
            intent.putExtra("page_no",page_no);
            startActivity(intent);
            searchText = "0";
        }
    }
}
