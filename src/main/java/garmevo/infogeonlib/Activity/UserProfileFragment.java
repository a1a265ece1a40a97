/*
 * Shows the signed-in user's saved profile details and group memberships, and lists modules from
 * the local database under two tabs, completed and incomplete, with a text search over the list.
 * onCreate reads the preferences, cookie, token and analytics tracker; onCreateView binds the
 * views and then calls showUserData and showModules, which load the data and install the click
 * listeners. A tab click reloads its list on a background thread and posts a new
 * ChannelModuleListAdapter back to the main thread. The shared isComplete flag decides which list
 * the filter searches and which date label each row shows. Logout signs out, may delete the push
 * token in the background, clears the login preferences and restarts at LoginActivity.
 */
package garmevo.infogeonlib.Activity;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserProfileFragment extends Fragment {

    CustomFontTextView tvFirstName, tvLastName, tvGroupMemberOf, tvGroupManagerOf;
    CustomFontTextView tvMobileNo, tvEmail;
    CustomFontTextView resetPassword;
    CustomFontTextView logout;
    CustomFontTextView dummyTv;
    View completeHighlight;
    View incompleteHighlight;
    EditText modulesSearch;


    LinearLayout basicInfoLL,completedLL,inCompleteLL;
    RelativeLayout basicInfoRL;


    LinearLayoutManager linearLayoutManager;

    CustomFontTextView tvMobileNoHead,completedCount,incompleteCount,noModulesTv;
    ImageView dropdwnIV;

    ProgressBar progressBar_cyclic;
    /**
     * Tracks the state of the basic info panel: 0 while basicInfoLL is hidden, 1 while it is
     * shown. Only the basicInfoRL click listener in showUserData flips it.
     */
    int flagVisible = 0;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerViewEmptySupport recyclerview;
    ChannelModuleListAdapter my_pins_adapter;
    private SharedPreferences sharedPreferences;
    /**
     * Static, so every instance of this fragment shares it and the latest onCreate overwrites it.
     * deletePushNotificationToken sends it together with cookie.
     */
    private static String token;
    private static String cookie;
    Tracker tracker;
    /**
     * The list the visible adapter reads for its count, for binding and for row clicks. Each new
     * adapter points it at its own copy, and CustomFilter.publishResults replaces it with a
     * filtered list.
     */
    private ArrayList<ModulesDataBean> filteredList;
    /**
     * Source list for the completed tab, filled by showModules and again by each completed-tab
     * click. The filter always starts from this full list, never from a previous result.
     */
    ArrayList<ModulesDataBean> modulesListLocal=null;
    /**
     * Source list for the incomplete tab, set only by the incomplete-tab click. showModules
     * queries the incomplete modules only for their count, so this field stays null until that tab
     * is chosen.
     */
    ArrayList<ModulesDataBean> modulesListLocalIncomplete=null;
    boolean complete=true;
    /**
     * Bound to the main looper so the tab-loading threads can post their view updates back to the
     * UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    public static Fragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        return fragment;
    }

    public UserProfileFragment() {

    }

    /**
     * True while the completed tab is selected. It starts true to match the completed list that
     * showModules installs first. The tab callbacks, CustomFilter and onBindViewHolder all read
     * it.
     */
    boolean isComplete=true;

    /*
     * Called when the fragment is first created.
     */
    String isAmazon="";
    /**
     * Runs before onCreateView, so the preferences, database handler, cookie, token and tracker
     * are ready when showUserData and showModules run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView compares this resource value with "yes" to decide whether the
        // reset-password link is hidden.
        isAmazon=getResources().getString(R.string.isAmazon);

        sharedPreferences = getActivity().getSharedPreferences("infogeon",
                Context.MODE_PRIVATE);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        // The cookie and token are taken once, from the map keys "Cookie" and "token". Later
        // preference edits, including those made at logout, do not change these fields.
        HashMap<String, String> cookieTokenHmap = InfogeonUtil
                .getCookieToken(getActivity());
        cookie = cookieTokenHmap.get("Cookie");
        token = cookieTokenHmap.get("token");

        // Get tracker.
        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication())
                .getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
    }

    /*
     * Creates the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_user_profile, container,
                false);

        basicInfoRL = (RelativeLayout) root.findViewById(R.id.basicInfoRL);
        basicInfoLL = (LinearLayout) root.findViewById(R.id.basicInfoLL);
        dropdwnIV = (ImageView) root.findViewById(R.id.dropdwnIV);
        tvFirstName = (CustomFontTextView) root.findViewById(R.id.tvFirstName);
        tvLastName = (CustomFontTextView) root.findViewById(R.id.tvLastName);
        tvGroupMemberOf = (CustomFontTextView) root.findViewById(R.id.tvGroupMemberOf);
        tvGroupManagerOf = (CustomFontTextView) root.findViewById(R.id.tvGroupManagerOf);
        tvMobileNo = (CustomFontTextView) root.findViewById(R.id.tvMobileNo);
        tvEmail = (CustomFontTextView) root.findViewById(R.id.tvEmail);
        resetPassword = (CustomFontTextView) root.findViewById(R.id.resetPassword);
        logout = (CustomFontTextView) root.findViewById(R.id.logout);
        dummyTv = (CustomFontTextView) root.findViewById(R.id.dummyTv);
        progressBar_cyclic = (ProgressBar) root.findViewById(R.id.progressBar_cyclic);
        tvMobileNoHead = (CustomFontTextView) root.findViewById(R.id.tvMobileNoHead);
        completeHighlight = (View) root.findViewById(R.id.completeHighlight);
        incompleteHighlight = (View) root.findViewById(R.id.incompleteHighlight);
        completedCount = (CustomFontTextView) root.findViewById(R.id.completedCount);
        incompleteCount = (CustomFontTextView) root.findViewById(R.id.incompleteCount);
        noModulesTv = (CustomFontTextView) root.findViewById(R.id.noModulesTv);

        // for recyclerview
        recyclerview = (RecyclerViewEmptySupport) root
                .findViewById(R.id.recyclerview);

        // noModulesTv is handed to the RecyclerViewEmptySupport as its empty view.
        recyclerview.setEmptyView(noModulesTv);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);

        completedLL=(LinearLayout)root.findViewById(R.id.completedLL);
        inCompleteLL=(LinearLayout)root.findViewById(R.id.inCompleteLL);

        modulesSearch=(EditText)root.findViewById(R.id.modulesSearch);


        // Both calls need the views looked up above, so they must come after every findViewById.
        // showUserData goes first so the profile text is filled before the module queries run.
        showUserData();

        showModules();

        // When the resource string equals "yes", the reset-password link is removed from the
        // layout and dummyTv is shown in its place.
        if (isAmazon.equals("yes"))
        {
            resetPassword.setVisibility(View.GONE);
            dummyTv.setVisibility(View.VISIBLE);
        }
        return root;
    }

    /**
     * Profile text comes from the "infogeon" preferences, with "" when a key is missing.
     * getUserGroupData(-1) supplies the groups, and getGroupAdmin splits them: 0 goes to the
     * member list, any other value to the manager list. Each name is followed by ", ", so groups
     * A(0), B(1), C(0) give "A, C, " and "B, ".
     */
    public void showUserData() {
        tvFirstName.setText(sharedPreferences.getString("first_name", ""));
        tvLastName.setText(sharedPreferences.getString("last_name", ""));
        String groupView="";
        String groupAdminView="";
        String emailId = sharedPreferences.getString("email_id", "");
        String phoneNo = sharedPreferences.getString("user_phone", "");
        List<UserGroupBean> userGrouplist=infogeonDatabaseHandler.getUserGroupData(-1);
        for (UserGroupBean userGroupBean:userGrouplist)
        {
            if (userGroupBean.getGroupAdmin()==0)
            {
                groupView+=userGroupBean.getGroupName()+", ";
            }else {
                groupAdminView+=userGroupBean.getGroupName()+", ";

            }
        }


        tvGroupMemberOf.setText(groupView);
        tvGroupManagerOf.setText(groupAdminView);
        tvMobileNo.setText(phoneNo);
        tvEmail.setText(emailId);
        // Each click flips flagVisible and the panel's visibility. The arrow rotates to -180 when
        // the panel opens and back to 0 when it closes. A new 500 ms LayoutTransition is set each
        // time, with APPEARING disabled on open and DISAPPEARING disabled on close.
        basicInfoRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flagVisible == 0) {
                    basicInfoLL.setVisibility(View.VISIBLE);
                    flagVisible = 1;
                    dropdwnIV.animate().rotation(-180).start();
                    LayoutTransition layoutTransition = new LayoutTransition();
                    layoutTransition
                            .disableTransitionType(LayoutTransition.APPEARING);
                    layoutTransition.setDuration(500);
                    basicInfoLL.setLayoutTransition(layoutTransition);

                } else {
                    basicInfoLL.setVisibility(View.GONE);
                    flagVisible = 0;
                    dropdwnIV.animate().rotation(0).start();
                    LayoutTransition layoutTransition = new LayoutTransition();
                    layoutTransition.setDuration(500);
                    layoutTransition
                            .disableTransitionType(LayoutTransition.DISAPPEARING);
                    basicInfoLL.setLayoutTransition(layoutTransition);

                }
            }
        });
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ForgotPassword.class);
                startActivity(intent);
            }
        });

        // Firebase sign-out comes first, and any exception it throws is ignored so logout goes on.
        // The push-token delete runs only when online. It is asynchronous and uses the cookie and
        // token already held in fields, so removing them from preferences right after does not
        // affect that call.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FirebaseAuth.getInstance().signOut();
                } catch (Exception e) {

                }
                if (InfogeonUtil.isOnline(getActivity()))
                    deletePushNotificationToken();

                SharedPreferences pref = getActivity().getSharedPreferences(
                        "infogeon", Context.MODE_PRIVATE);

                // Only these six session keys are removed. Profile keys such as first_name,
                // email_id and user_phone, and registration_id, stay in the preferences. Each
                // commit writes to disk synchronously before the next line runs.
                pref.edit().remove("token").commit();
                pref.edit().remove("uid").commit();
                pref.edit().remove("Cookie").commit();
                pref.edit().remove("already_login").commit();
                pref.edit().remove("username").commit();
                pref.edit().remove("is_company_admin").commit();
                // CLEAR_TASK together with NEW_TASK makes LoginActivity the only activity in a new
                // task, and NO_HISTORY keeps it off the back stack once the user leaves it. The
                // host activity is then finished as well.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Closing all the Activities
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        });

    }

    /**
     * Runs once from onCreateView on the main thread. It installs the completed list and sets both
     * tab counts, then wires the tab clicks, the search box and the search click. A second query
     * for the incomplete modules is used only for its size.
     */
    public  void showModules()
    {
        modulesListLocal = infogeonDatabaseHandler.getAllCompletedModulesList(true);
        my_pins_adapter = new ChannelModuleListAdapter(getActivity(),
                R.layout.module_list_single_layout, modulesListLocal);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(my_pins_adapter);

        // For example, 4 completed modules and 7 incomplete ones show "Completed(4)" and
        // "Incomplete(7)".
        int total=modulesListLocal.size();
        completedCount.setText("Completed("+total+")");
        int incompleteTotal= infogeonDatabaseHandler.getAllCompletedModulesList(false).size();

        incompleteCount.setText("Incomplete("+incompleteTotal+")");


        // Switching to the completed tab clears the search box, moves the highlight, sets
        // isComplete, shows the spinner and detaches the adapter so no stale rows show. The list
        // is then reloaded on a new thread, and the view work is posted to the main-looper
        // handler.
        completedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires onTextChanged, which runs the current adapter's filter with an
                // empty constraint. publishResults ignores that result once my_pins_adapter has
                // been replaced.
                modulesSearch.setText("");
                incompleteHighlight.setBackgroundColor(getResources().getColor(R.color.transparent));
                completeHighlight.setBackgroundColor(getResources().getColor(R.color.testColor));
                isComplete=true;
                progressBar_cyclic.setVisibility(View.VISIBLE);
                recyclerview.setAdapter(null);
                Thread dbTherad = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        modulesListLocal = infogeonDatabaseHandler.getAllCompletedModulesList(true);
                        refresh.post(new Runnable() {
                            public void run() {
                                // If the user switched to the incomplete tab before this runnable
                                // ran, the late completed list is dropped so it cannot replace the
                                // incomplete one. The spinner is then left for the other tab's
                                // runnable to hide.
                                if (!isComplete) return;
                                // A new adapter copies the list and repoints filteredList at that
                                // copy, so search and row clicks follow the tab just loaded.
                                my_pins_adapter = new ChannelModuleListAdapter(getActivity(),
                                        R.layout.module_list_single_layout, modulesListLocal);
                                recyclerview.setAdapter(my_pins_adapter);
                                progressBar_cyclic.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                dbTherad.start();
            }
        });

        inCompleteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the completed-tab listener with the flags reversed. It fills
                // modulesListLocalIncomplete, which the filter needs while isComplete is false.
                modulesSearch.setText("");
                completeHighlight.setBackgroundColor(getResources().getColor(R.color.transparent));
                incompleteHighlight.setBackgroundColor(getResources().getColor(R.color.testColor));
                isComplete=false;
                progressBar_cyclic.setVisibility(View.VISIBLE);
                recyclerview.setAdapter(null);
                Thread dbTherad = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        modulesListLocalIncomplete = infogeonDatabaseHandler.getAllCompletedModulesList(false);
                        refresh.post(new Runnable() {
                            public void run() {
                                // Drops this result if the completed tab was chosen again before
                                // it arrived.
                                if (isComplete) return;
                                my_pins_adapter = new ChannelModuleListAdapter(getActivity(),
                                        R.layout.module_list_single_layout, modulesListLocalIncomplete);
                                recyclerview.setAdapter(my_pins_adapter);
                                progressBar_cyclic.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                dbTherad.start();
            }
        });
        modulesSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // filter the module list by the user input
                System.out.println("on text changed");
                // Each keystroke runs the current adapter's filter. The Filter base class calls
                // performFiltering on a worker thread and publishResults on the main thread, and a
                // newer request can cancel an older one.
                my_pins_adapter.getFilter().filter(s.toString());
            }
        });
        modulesSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Collapses the app bar through the static appbar field of ProfileActivityTab,
                // then scrolls the search field by the top offset of basicInfoRL.
                ProfileActivityTab.appbar.setExpanded(false);
                modulesSearch.scrollTo(0, basicInfoRL.getTop());
            }
        });


    }


    /**
     * Method Used to parse data to next activity on recycler item click
     */
    private void onRecycleItemClick(ModulesDataBean locale, ImageView accountLogo) {
        // Opens ModuleDocumentsDetailsActivity for the tapped module, passing its mid, name,
        // description and created date as extras. The row's logo is shared in the transition under
        // the name "accountLogo". Any exception is printed and swallowed, so a failed start leaves
        // the user on this screen.
        try {
            ActivityOptionsCompat options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(getActivity(), accountLogo,
                            "accountLogo");
            Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            intent.putExtra("mid", locale.getMid());
            intent.putExtra("doc_name", locale.getModule_name());
            intent.putExtra("doc_desc", locale.getModule_desc());
            intent.putExtra("created_on", locale.getCreated_date());
            startActivity(intent, options.toBundle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *
     * ChannelModuleAdapter
     */
    public class ChannelModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements  Filterable {
        /**
         * Each adapter holds its own copy of the list it was given, so filtering never removes
         * entries from modulesListLocal or modulesListLocalIncomplete.
         */
        private ArrayList<ModulesDataBean> items = new ArrayList<ModulesDataBean>();
        private CustomFilter mFilter;
        int resourceId;
        Context context;

        public ChannelModuleListAdapter(Context context, int textViewResourceId,
                                        ArrayList<ModulesDataBean> objects) {

            // Items are copied rather than referenced. The filter builds new lists from the
            // source lists modulesListLocal and modulesListLocalIncomplete, which stay whole.
            items.clear();
            items.addAll(objects);
            this.context=context;
            this.resourceId = textViewResourceId;
            // The fragment-wide filteredList is pointed at this adapter's own copy. So
            // getItemCount, onBindViewHolder and the row click all read the same list, CustomFilter
            // replaces it on the main thread, and building a new adapter moves filteredList to the
            // new copy.
            filteredList = items;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowViewHeader = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.module_list_single_layout, null);
            return new ListHeaderViewHolder(rowViewHeader);
        }

        /**
         * Each bind runs three database queries for the row's mid. Points are
         * all_docs_viewed_points from the first module row, plus quiz points for each document.
         * Quiz entities are looked up by entity_id and html5 documents by docid, and missing keys
         * add nothing. For example, "10" plus a quiz worth 5 plus an html5 item worth 2.5 gives
         * 17.5, shown as "Points: 17".
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
            String mid = filteredList.get(position).getMid();
            ArrayList<ModulesDataBean> modulesTotalPoints = infogeonDatabaseHandler.getAllModulesListByMid(mid);
            HashMap<String, Float> quizPoints = infogeonDatabaseHandler.getQuizTotalPointsInfo(mid);

            ArrayList<ModuleDocumentsDataBean> allModulesDocumentsList = infogeonDatabaseHandler.getAllModulesDocumentsListByChid(mid);
            ModulesDataBean locale = filteredList.get(position);


            // module points plus the points of its quizzes and html5 documents
            float totalModulePoints = 0;
            // Requires getAllModulesListByMid to return at least one row, and a value that
            // Float.parseFloat accepts. Otherwise this line throws.
            float totaModuleDocPoints = Float.parseFloat(modulesTotalPoints.get(0).getAll_docs_viewed_points());
            totalModulePoints = totalModulePoints + totaModuleDocPoints;
            for (int j = 0; j < allModulesDocumentsList.size(); j++) {

                if (allModulesDocumentsList.get(j).getEntity_type().equalsIgnoreCase("quiz")) {
                    if (quizPoints.get(allModulesDocumentsList.get(j).getEntity_id()) != null)
                        totalModulePoints = totalModulePoints + quizPoints.get(allModulesDocumentsList.get(j).getEntity_id());
                }else if (  allModulesDocumentsList.get(j).getDoc_type().equalsIgnoreCase("html5"))
                {
                    if (quizPoints.get(allModulesDocumentsList.get(j).getDocid()) != null)
                        totalModulePoints = totalModulePoints + quizPoints.get(allModulesDocumentsList.get(j).getDocid());
                }


            }

            itemController.channel_name.setText(locale.getModule_name());
            itemController.channel_desc.setText(locale.getChannelName());
            String moduleDate="";
            // The label follows the selected tab, not the module itself: the completed date on the
            // completed tab, the created date as "Date Assigned" otherwise.
            if (isComplete) {
                moduleDate= "Date: "+InfogeonUtil.getDate(locale.getCompleted_date());
            }
            else {
                String dateDue=InfogeonUtil.getDate(locale.getCreated_date());
                moduleDate= "Date Assigned: "+ dateDue;
            }

            String moduleCompletionPercentage=locale.getAll_docs_viewed_points();

            itemController.channel_modules.setText(moduleDate+", Points: "+(int)totalModulePoints+"" );
            // The initial-letter text starts hidden. ImageLoader receives both the image view and
            // this text view for the download.
            itemController.acc_logo_text.setVisibility(View.GONE);

            try {
                // This takes the initial of the module name, or nothing for an empty name.
                itemController.acc_logo_text.setText(locale.getModule_name().isEmpty() ? ""
                        : locale.getModule_name().substring(0, 1).toUpperCase());
                // An image is requested only for a non-null, non-empty URL; otherwise the default
                // channel drawable is set. Exceptions here are swallowed, so binding goes on to
                // the size settings below.
                if (locale.getModule_image() != null
                        && !locale.getModule_image().equals("")) {
                    final ImageLoader imgLoader = new ImageLoader(context, true);
                    imgLoader.DisplayContentImage(locale.getModule_image(),
                            itemController.accountLogo, 200,
                            itemController.acc_logo_text);
                    itemController.accountLogo.setVisibility(View.VISIBLE);

                } else {
                    itemController.accountLogo
                            .setImageResource(R.drawable.channels_default_image);
                }
            } catch (Exception e) {
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Sizes scale with screen width. For a width of 1080, integer division gives 1080 / 3
            // = 360, then 360 / 1.77777778 gives a logo height of 202. The left column is 1080 /
            // 3.2 = 337.5, truncated to 337.
            int width = displayMetrics.widthPixels;
            int height = (int) (((width / 3) / 1.77777778));

            itemController.accountLogo.getLayoutParams().height = height;
            int widthDeduction = (int) (width / 3.2);
            itemController.channelLeftView.getLayoutParams().width = widthDeduction;
        }

        @Override
        public int getItemCount() {
            // Reads the fragment-wide filteredList, which belongs to the current adapter, so the
            // count matches what onBindViewHolder indexes.
            return filteredList.size();
        }
        public class CustomFilter extends Filter {
            private ChannelModuleListAdapter mAdapter;

            /**
             * isComplete, read when filtering runs, chooses the source list. An empty constraint
             * copies the whole list. Otherwise the constraint is lowercased and trimmed and
             * matched as a substring of the lowercased module name or tags. For example, "safe"
             * matches a module named "Fire Safety".
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Each call builds a new list from scratch, filled from the source list that
                // isComplete selects, so every query runs against the full list and not against
                // the previous result.
                final ArrayList<ModulesDataBean> filteredList = new ArrayList<ModulesDataBean>();
                if (isComplete) {
                    final FilterResults results = new FilterResults();
                    if (constraint.length() == 0) {
                        filteredList.addAll(modulesListLocal);
                    } else {
                        final String filterPattern = constraint.toString().toLowerCase().trim();
                        for (final ModulesDataBean mWords : modulesListLocal) {
                            if (mWords.getModule_name().toLowerCase().contains(filterPattern) || mWords.getModule_tags().toLowerCase().contains(filterPattern)) {

                                filteredList.add(mWords);
                            }
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                    return results;
                }else
                {
                    final FilterResults results = new FilterResults();
                    if (constraint.length() == 0) {
                        filteredList.addAll(modulesListLocalIncomplete);
                    } else {
                        final String filterPattern = constraint.toString().toLowerCase().trim();
                        for (final ModulesDataBean mWords : modulesListLocalIncomplete) {
                            if (mWords.getModule_name().toLowerCase().contains(filterPattern) ||
                                    mWords.getModule_tags().toLowerCase().contains(filterPattern)) {
                                filteredList.add(mWords);
                            }
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                    return results;
                }


            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A filter from an adapter that a tab switch has since replaced publishes nothing.
                // Without this check, its late result could overwrite the new tab's list.
                if (my_pins_adapter != ChannelModuleListAdapter.this) return;
                filteredList = (ArrayList<ModulesDataBean>) results.values;
                my_pins_adapter.notifyDataSetChanged();
            }
        }

        /**
         * Created on first use and reused, so all searches on one adapter go through the same
         * Filter.
         */
        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        /* *********************************
         * We use the holder pattern
         * It makes the view faster and avoid finding the component
         * **********************************
         */

        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, moduleCompletion,module_expiry;
            TextView acc_logo_text;
            ImageView accountLogo,pinIcon;
            ProgressBar moduleProgress;
            CardView cardView;
            RelativeLayout channelLeftView;

            /**
             * The row views are looked up once per holder. The holder itself is the click listener
             * for the whole row.
             */
            public ListHeaderViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                channel_name = (TextView) itemLayoutView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemLayoutView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemLayoutView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemLayoutView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemLayoutView.findViewById(R.id.accountImageText);
                moduleCompletion = (TextView) itemLayoutView.findViewById(R.id.module_completion);
                module_expiry = (TextView) itemLayoutView.findViewById(R.id.module_expiry);
                pinIcon = (ImageView) itemLayoutView.findViewById(R.id.channelPinIcon);
                moduleProgress = (ProgressBar) itemLayoutView.findViewById(R.id.moduleProgress);
                channelLeftView = (RelativeLayout) itemLayoutView.findViewById(R.id.accountLeft);
                cardView = (CardView) itemLayoutView.findViewById(R.id.card_view);
                itemLayoutView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // The position is checked against the current filteredList, which a filter or tab
                // switch may have replaced after the row was laid out.
                if (filteredList.size() > getPosition())
                    onRecycleItemClick(filteredList.get(getPosition()), accountLogo);
            }
        }
    }// ChannelModuleListAdapter END

    /**
     * Runs the push-token delete web call on an AsyncTask background thread. It sends the cookie
     * and token fields and the stored registration_id. Success is judged by the static
     * WebServiceUtil.responseMessageCode being "200". Any exception is reported to the analytics
     * tracker as non-fatal. There is no onPostExecute, so nothing reads the returned string.
     */
    private void deletePushNotificationToken() {



        new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... params0) {
                String responseMessage = "";
                try {
                    String response = WebServiceUtil.callWebServiceDeletePushToken(
                            cookie, token,sharedPreferences.getString("registration_id",""));

                    if (WebServiceUtil.responseMessageCode
                            .equalsIgnoreCase("200")) {
                        responseMessage = response;
                        System.out.println("Successs>>>" + responseMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(), null) // Context
                                            .getDescription(Thread
                                                    .currentThread().getName(), e))
                            .setFatal(false).build());
                }

                return responseMessage;
            }
        }.execute(new Void[] { null, null, null });
    }



}
