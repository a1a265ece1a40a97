/*
 * Shows a searchable list of modules read from the local database, with completion progress,
 * deadline text, rating and a pin toggle on each row. onCreate wires up the toolbar, a two-tab
 * pager of completed and incomplete fragments, and the search bar. It then calls
 * setUpLocalMyPinsData, which shows a progress dialog and loads counts and modules on a background
 * thread. That thread fills modulesList and posts back through the main-looper handler, which
 * builds ChannelModuleListAdapter and connects its filter to the search field. The adapter and the
 * activity share the count, rating and pin maps keyed by module id, and onResume reloads the count
 * and rating maps before redrawing.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Screen state lives in package-private fields that the inner adapter reads directly, so a row
 * shows whatever map the activity holds at bind time.
 */
public class ModuleAllListActivity extends AppCompatActivity {

    RecyclerView recyclerview;

    ChannelModuleListAdapter my_pins_adapter;

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    HashMap<String, ModulesDataBean> myChatModulesList = new HashMap<>();

    /**
     * Modules kept after channel filtering. The loader thread fills this list, and it then serves
     * as the unfiltered source for the adapter's search filter and for the menu search check.
     */
    ArrayList<ModulesDataBean> modulesList = new ArrayList<ModulesDataBean>();

    /**
     * Main-looper handler used by both the loader thread and onResume, so that list, adapter and
     * dialog updates run on the UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Module id mapped to its total document count, stored as a string and parsed when a row
     * computes its percentage.
     */
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<String, String>();
    /**
     * Module id mapped to the number of documents viewed, which is the numerator of a row's
     * completion percentage.
     */
    LinkedHashMap<String, Integer> moduelsDocViewedCount = new LinkedHashMap<String, Integer>();

    HashMap<String, Integer> chatAllValues = new HashMap<String, Integer>();

    /**
     * Keys are the ids of pinned modules of pin type "1". Rows only check whether a key is
     * present, and the pin toggle stores the id as its own value.
     */
    LinkedHashMap<String, String> modulePinInfo = new LinkedHashMap<>();

    /**
     * Module id mapped to a rating string. A value that parses to -1 hides the row's rating bar.
     */
    LinkedHashMap<String, String> moduelsRatingCount = new LinkedHashMap<>();


    ProgressDialog pdLoading;

    /**
     * Set from the "completed" intent extra, defaulting to false. It selects the completed-module
     * query and the toolbar title.
     */
    boolean completedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pins_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Modules");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(ModuleAllListActivity.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pdLoading = new ProgressDialog(ModuleAllListActivity.this);
        pdLoading.setMessage("Loading....");

        // Loads pin state for type "1", the same type the row pin toggle writes, so the icons and
        // the database agree.
        modulePinInfo = infogeonDatabaseHandler.getContentPinInfo("1");
        moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();

        // Layout params shared by all rows. The row at position 0 gets no margin, and every other
        // row gets a 3-pixel top margin that separates the cards.
        paramsSec1 = new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.FILL_PARENT,
                RecyclerView.LayoutParams.FILL_PARENT);
        paramsSec1.setMargins(0, 0, 0, 0);
        paramsSec2 = new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.FILL_PARENT,
                RecyclerView.LayoutParams.FILL_PARENT);
        paramsSec2.setMargins(0, 3, 0, 0);


        completedFlag = getIntent().getBooleanExtra("completed",false);

        if(completedFlag)
        {
            toolbar.setTitle("Completed Modules");
        }


        cardSearchTop = (CardView) findViewById(R.id.account_top_view);

        inputSearch = (EditText) findViewById(R.id.ed_account_search);

        im_back = (ImageView) findViewById(R.id.im_back_button);
        im_search = (ImageView) findViewById(R.id.search_button);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        overView = (CoordinatorLayout) findViewById(R.id.account_overview);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.addItemDecoration(new DividerItemDecoration(5));
        recyclerview.setNestedScrollingEnabled(false);

        // Fragments are added in this order, so tab 0 holds the completed fragment and tab 1 the
        // incomplete one. The casts in the search watcher depend on that order.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mViewPagerAdapter.addFragment(CompletedModulesFragment.newInstance(), "Completed");
        mViewPagerAdapter.addFragment(IncompletedModulesFragment.newInstance(), "Incomplete");

        viewPager.setAdapter(mViewPagerAdapter);


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.requestDisallowInterceptTouchEvent(false);


        // Leaves search mode. It clears the query, which the text watchers pass on as an empty
        // search, hides the keyboard, and swaps the search card back for the app bar and tabs.
        // Exceptions are swallowed.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                }
                catch(Exception e)
                {

                }
            }
        });

        // Enters search mode. It focuses the field, hides the app bar and tabs, shows the search
        // card, then requests the keyboard after a delay.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    openKeyBoard();
                }
                catch(Exception e)
                {

                }
            }
        });

        // Clears the hint on tap so it does not sit beside typed text.
        inputSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputSearch.setHint("");
            }
        });

        // Forwards each query change to the fragment of the selected tab. A second watcher, added
        // after loading, also filters the activity's own list, so one keystroke reaches both.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {

                    int tabPosition = tabLayout.getSelectedTabPosition();

                    // A null fragment leaves the keystroke unforwarded. A fragment whose class
                    // does not match the cast throws, and the exception is printed.
                    Fragment fragment = mViewPagerAdapter.getFragment(tabLayout.getSelectedTabPosition());

                    if (fragment != null) {
                        switch (tabPosition) {
                            case 0:
                                CompletedModulesFragment fragment1 = (CompletedModulesFragment) fragment;
                                fragment1.showHello(s.toString());
                                break;
                            case 1:
                                IncompletedModulesFragment fragment2 = (IncompletedModulesFragment) fragment;
                                fragment2.showHello(s.toString());
                                break;
                        }


                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Called last, so every view that the loader's posted callback touches has already been
        // found.
        setUpLocalMyPinsData();


    }

    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            // Reloads counts and ratings on the main thread so that returning to this screen
            // redraws rows with current values. On the first start the adapter is still null, so
            // only the maps are replaced.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
                    moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
                    moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();

                    if(my_pins_adapter!=null)
                    {
                        my_pins_adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Shows the dialog on the UI thread, then runs all database reads on a new thread. The
     * callback posted by getOfflinePendingChatModuleData dismisses the dialog.
     */
    private void setUpLocalMyPinsData() {


        pdLoading.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // These maps are replaced before the list is built, so the first bind already sees
                // them.
                moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
                moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
                chatAllValues = infogeonDatabaseHandler.getModuleChatUnreadCount("");

                getOfflinePendingChatModuleData();

            }
        }).start();

    }

    AppBarLayout appBar;
    CoordinatorLayout overView;
    CardView cardSearchTop;
    EditText inputSearch;
    ImageView im_back;
    ImageView im_search;

    TabLayout tabLayout;
    ViewPagerAdapter mViewPagerAdapter;


    /**
     * Runs on the loader thread. It keeps only modules whose channel id appears both in the
     * channel list and in the channel-to-module-count map, then posts the UI setup to the main
     * looper. If anything before the post throws, the exception is printed and nothing is posted,
     * so the progress dialog stays up.
     */
    private void getOfflinePendingChatModuleData() {

        try {

            ArrayList<ContentListDataBean> channelList = infogeonDatabaseHandler.getAllChannelList("","");

            LinkedHashMap<String,String> allModuleChannel= infogeonDatabaseHandler.getChannelsModulesCount();

            ArrayList<String> moduleChannel = new ArrayList<>();

            // Example: channels A, B and C, with only A and C present in the count map, give
            // moduleChannel [A, C].
            for(int i =0 ;i <channelList.size();i++)
            {
                if(allModuleChannel.get(channelList.get(i).getChid())!=null)
                {
                    moduleChannel.add(channelList.get(i).getChid());
                }
            }

            ArrayList<ModulesDataBean> modulesListLocal ;

            // The completed flag chooses between all modules and completed modules. Both queries
            // use an empty channel id argument.
            if (!completedFlag)
                modulesListLocal = infogeonDatabaseHandler.getAllModulesListByChid("");
            else
                modulesListLocal = infogeonDatabaseHandler.getAllCompletedModulesListByChid("");

            // Continuing the example, a module whose chid is B is dropped, while modules of A and
            // C are appended to modulesList in query order.
            for (int i = 0; i < modulesListLocal.size(); i++) {

                if (moduleChannel.contains(modulesListLocal.get(i).getChid()))
                {
                    modulesList.add(modulesListLocal.get(i));
                }

            }

            refresh.post(new Runnable() {
                @Override
                public void run() {

                    if (pdLoading != null)
                        pdLoading.dismiss();

                    if (modulesList != null) {
                        // Layout manager, adapter and search filter are set up only here, after
                        // the data exists.
                        recyclerview.setHasFixedSize(true);

                        LinearLayoutManager layoutManager = new LinearLayoutManager(ModuleAllListActivity.this);
                        recyclerview.setLayoutManager(layoutManager);

                        // The adapter copies modulesList into its own items list, and that copy
                        // also becomes filteredList.
                        my_pins_adapter = new ChannelModuleListAdapter(ModuleAllListActivity.this, R.layout.channel_list_overview_single_layout, modulesList);
                        recyclerview.setAdapter(my_pins_adapter);
                    }

                    // Attached only now because filtering needs the adapter. From this point each
                    // keystroke filters this list as well as being forwarded to the selected tab's
                    // fragment.
                    inputSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            my_pins_adapter.getFilter().filter(s.toString());

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
            });


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the module details screen and passes id, name, description and creation date as extras
     * named "mid", "doc_name", "doc_desc" and "created_on".
     */
    private void onRecycleItemClick(final ModulesDataBean accountADFDBean)
    {
        try
        {
            Intent intent = new Intent(ModuleAllListActivity.this,ModuleDocumentsDetailsActivity.class);
            intent.putExtra("mid",accountADFDBean.getMid());
            intent.putExtra("doc_name",accountADFDBean.getModule_name());
            intent.putExtra("doc_desc",accountADFDBean.getModule_desc());
            intent.putExtra("created_on",accountADFDBean.getCreated_date());

            startActivity(intent);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Binds module rows from filteredList, an outer field the constructor points at this adapter's
     * own copy of modulesList. Filtering rebuilds that copy in place from modulesList, so binding,
     * counting, clicks and the filter all read one list.
     */
    public class ChannelModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        private ArrayList<ModulesDataBean> items = new ArrayList<>();

        int resourceId;
        Context context;

        private CustomFilter mFilter;


        public ChannelModuleListAdapter(Context context, int resource, ArrayList<ModulesDataBean> listValue) {
            this.items.addAll(listValue);

            this.context = context;
            this.resourceId = resource;
            // From here on, filteredList and items are the same object.
            filteredList = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates a fixed row layout without a parent. The holder expects the view ids found
            // in this layout.
            View menuView = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_details_single_layout, null);

            RecyclerView.ViewHolder vh = new ListHeaderViewHolder(menuView);

            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            ((ListHeaderViewHolder) holder).channel_name.setText(filteredList.get(position).getModule_name());
            ((ListHeaderViewHolder) holder).channel_desc.setText(filteredList.get(position).getModule_desc());


            ((ListHeaderViewHolder) holder).moduleCompletion.setVisibility(View.VISIBLE);
            ((ListHeaderViewHolder) holder).moduleProgress.setMax(100);


            // An end date of "0" means no deadline, so the expiry line is hidden.
            if(filteredList.get(position).getModule_enddate().equalsIgnoreCase("0"))
            {
                ((ListHeaderViewHolder) holder).module_expiry.setVisibility(View.GONE);
                ((ListHeaderViewHolder) holder).module_expiry.setText("To be completed");

            }
            else
            {
                ((ListHeaderViewHolder) holder).module_expiry.setVisibility(View.VISIBLE);

                // A completed date of "0" means the module is not finished, so the text reads
                // "Complete…". The other branch uses the same arithmetic with "Expires…" wording.
                if(filteredList.get(position).getCompleted_date().equalsIgnoreCase("0"))
                {
                    // The end date is in epoch seconds, hence the factor of 1000 before
                    // subtracting the current time in milliseconds. Example: 30 hours left gives
                    // 108,000,000 ms, toDays truncates to 1, and the text reads "Complete in 1
                    // day".
                    long millis =  Long.parseLong(filteredList.get(position).getModule_enddate()) * 1000 - java.util.Calendar.getInstance().getTimeInMillis();


                    // toDays truncates toward zero. Less than 24 hours left therefore gives 0 and
                    // takes the hour texts, while a deadline passed by more than a day gives a
                    // negative day count shown by the last branch.
                    long days = TimeUnit.MILLISECONDS.toDays(millis);

                    if(days == 0)
                    {
                        long hours = TimeUnit.MILLISECONDS.toHours(millis);
                        // Example: 5 h 40 min left gives hours 5 and the plural text. One hour or
                        // less, including a deadline passed within the last day where hours is
                        // zero or negative, uses the singular.
                        if(hours > 1 )
                        {
                            ((ListHeaderViewHolder) holder).module_expiry.setText(Html.fromHtml("Complete in <font color=red>"+hours+" hours</font>"));
                        }
                        else if(hours <= 1 )
                        {
                            ((ListHeaderViewHolder) holder).module_expiry.setText(Html.fromHtml("Complete in <font color=red>"+hours+" hour</font>"));
                        }
                    }
                    else if(days ==1)
                    {
                        ((ListHeaderViewHolder) holder).module_expiry.setText(Html.fromHtml("Complete in <font color=red>"+days+" day</font>"));
                    }
                    else
                    {
                        ((ListHeaderViewHolder) holder).module_expiry.setText(Html.fromHtml("Complete within <font color=red>"+days+" days</font>"));

                    }

                }
                else
                {
                    // Same arithmetic as the branch above, worded as an expiry because the module
                    // already has a completion date.
                    long millis =  Long.parseLong(filteredList.get(position).getModule_enddate()) * 1000 - java.util.Calendar.getInstance().getTimeInMillis();


                    long days = TimeUnit.MILLISECONDS.toDays(millis);

                    if(days == 0)
                    {
                        long hours = TimeUnit.MILLISECONDS.toHours(millis);
                        if(hours > 1 )
                        {
                            ((ListHeaderViewHolder) holder).module_expiry.setText(Html.fromHtml("Expires in <font color=red>"+hours+" hours</font>"));
                        }
                        else if(hours <= 1 )
                        {
                            ((ListHeaderViewHolder) holder).module_expiry.setText(Html.fromHtml("Expires in <font color=red>"+hours+" hour</font>"));
                        }
                    }
                    else if(days ==1)
                    {
                        ((ListHeaderViewHolder) holder).module_expiry.setText(Html.fromHtml("Expires in <font color=red>"+days+" day</font>"));
                    }
                    else
                    {
                        ((ListHeaderViewHolder) holder).module_expiry.setText(Html.fromHtml("Expires within <font color=red>"+days+" days</font>"));

                    }
                }
            }


            // Progress needs a document count for the module. Without one, the row shows 0 %.
            if (moduelsDocCount.get(filteredList.get(position).getMid()) != null) {
                // A completion date other than "0" shows 100 % whatever the viewed count is.
                if(!filteredList.get(position).getCompleted_date().equals("0"))
                {
                    ((ListHeaderViewHolder) holder).moduleCompletion.setText("100 % Done");
                    ((ListHeaderViewHolder) holder).moduleProgress.setProgress(100);
                }
                else
                {
                    if (moduelsDocViewedCount.get(filteredList.get(position).getMid()) != null)
                    {

                        int Total = moduelsDocViewedCount.get(filteredList.get(position).getMid());

                        int PercentTotal = Integer.parseInt(moduelsDocCount.get(filteredList.get(position).getMid()));

                        // Integer division truncates. Example: 3 viewed of 8 documents gives 300 /
                        // 8 = 37 %.
                        int completePercentage = (Total*100)/PercentTotal;

                        ((ListHeaderViewHolder) holder).moduleCompletion.setText(String.valueOf(completePercentage) +" % Done");

                        ((ListHeaderViewHolder) holder).moduleProgress.setProgress(completePercentage);
                    }
                    else
                    {
                        ((ListHeaderViewHolder) holder).moduleCompletion.setText("0 % Done");
                        ((ListHeaderViewHolder) holder).moduleProgress.setProgress(0);
                    }
                }
            } else {
                ((ListHeaderViewHolder) holder).moduleCompletion.setText("0 % Done");
                ((ListHeaderViewHolder) holder).moduleProgress.setProgress(0);
            }

            ((ListHeaderViewHolder) holder).channel_modules.setText("Created on "+ InfogeonUtil.getDate(filteredList.get(position).getCreated_date()));


            ((ListHeaderViewHolder) holder).acc_logo_text.setVisibility(View.GONE);

            // The uppercased first letter of the name goes into the letter view that is passed to
            // the image loader. An empty name makes substring throw, and the catch below then
            // skips the image step as well.
            try {
                String title = filteredList.get(position).getModule_name();
                ((ListHeaderViewHolder) holder).acc_logo_text.setText(title.substring(0, 1).toUpperCase());

                // A non-empty image value is loaded at size 200 with the letter view as its
                // companion. Otherwise the default channel drawable is shown.
                if(filteredList.get(position).getModule_image()!=null&& !filteredList.get(position).getModule_image().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(context, true);
                    imageLoader.DisplayContentImage(filteredList.get(position).getModule_image(), ((ListHeaderViewHolder) holder).accountLogo, 200, ((ListHeaderViewHolder) holder).acc_logo_text);
                    ((ListHeaderViewHolder) holder).accountLogo.setVisibility(View.VISIBLE);

                }
                else
                {
                    ((ListHeaderViewHolder) holder).accountLogo.setImageResource(R.drawable.channels_default_image);
                }
            }
            catch (Exception e)
            {

            }


            // Row sizes come from the screen width. On a 1080-pixel-wide screen, the image height
            // is (1080 / 3) / 1.7778 = 202 pixels, a 16:9 box 360 wide, and the left column is
            // 1080 / 3.2 = 337 pixels wide.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            int imageWidth = (width / 3);
            int imageHeight = (int) (imageWidth / 1.77777778);

            ((ListHeaderViewHolder) holder).accountLogo.getLayoutParams().height = imageHeight;
            ((ListHeaderViewHolder) holder).channelLeftView.requestLayout();
            ((ListHeaderViewHolder) holder).channelLeftView.getLayoutParams().width = (int) (width / 3.2);

            ((ListHeaderViewHolder) holder).channelRating.setVisibility(View.GONE);



            // Hides the rating bar when the module's feedback value is "0" or its stored rating
            // parses to -1. Otherwise the bar shows, with 0 stars if no rating is stored.
            if(filteredList.get(position).getModule_feedback().equals("0")||(moduelsRatingCount.get(filteredList.get(position).getMid())!=null&&Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid()))==-1))
            {
                ((ListHeaderViewHolder) holder).ratingBar.setVisibility(View.GONE);
            }
            else
            {
                ((ListHeaderViewHolder) holder).ratingBar.setVisibility(View.VISIBLE);

            }

            if(moduelsRatingCount.get(filteredList.get(position).getMid())!=null)
            {
                // The "0.#" pattern drops a zero fraction, so 4.0 prints as "4" and 3.5 as "3.5".
                DecimalFormat df2 = new DecimalFormat("0.#");

                ((ListHeaderViewHolder) holder).ratingBar.setRating(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())));
                ((ListHeaderViewHolder) holder).channelRating.setText(df2.format(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid()))));

            }
            else
            {
                ((ListHeaderViewHolder) holder).channelRating.setText("0");
                ((ListHeaderViewHolder) holder).ratingBar.setRating(0);
            }

            // A key present in the shared pin map selects the blue pinned icon, and an absent key
            // selects the grey one.
            if(modulePinInfo.get(filteredList.get(position).getMid())!=null)
            {
                ((ListHeaderViewHolder) holder).pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            }
            else {
                ((ListHeaderViewHolder) holder).pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);

            }

            ((ListHeaderViewHolder) holder).pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Decides from the shared map at click time, so repeated taps alternate. Each
                    // branch updates the icon, the map and the database for pin type "1" together.
                    if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                        ((ListHeaderViewHolder) holder).pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        modulePinInfo.remove(filteredList.get(position).getMid());

                        infogeonDatabaseHandler.deleteMyPinsData(filteredList.get(position).getMid(), "1");

                    } else {
                        ((ListHeaderViewHolder) holder).pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);

                        infogeonDatabaseHandler.insertMyPinsData(filteredList.get(position).getMid(), "1");
                        modulePinInfo.put(filteredList.get(position).getMid(), filteredList.get(position).getMid());
                    }
                }
            });




            // Position 0 uses the margin-free params, and every other position uses the 3-pixel
            // top margin.
            if (position == 0) {
                ((ListHeaderViewHolder) holder).cardView.setLayoutParams(paramsSec1);
            } else {
                ((ListHeaderViewHolder) holder).cardView.setLayoutParams(paramsSec2);
            }
        }

        @Override
        public int getItemCount() {

            // Counts the current filtered list, so a search shrinks the row count.
            return filteredList.size();
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so every filter request goes through the same Filter
            // instance.
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        public class CustomFilter extends Filter {
            private ChannelModuleListAdapter mAdapter;

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Runs on the Filter's worker thread and rebuilds filteredList, which is also the
                // adapter's items, directly instead of building a new list.
                filteredList.clear();
                final FilterResults results = new FilterResults();
                // An empty query restores every module from modulesList.
                if (charSequence.length() == 0) {
                    filteredList.addAll(modulesList);
                } else {
                    // The query is lowercased, trimmed and split on single spaces. A double space
                    // produces an empty word, which every name contains. Example: "intro safety"
                    // matches a module named "Safety Intro", and also one with "intro" in its name
                    // and "safety" in its tags.
                    final String filteredPattern = charSequence.toString().toLowerCase().trim();

                    String[] strList = filteredPattern.split(" ");


                    for (final ModulesDataBean mWords : modulesList) {

                        boolean valueFoind = false;

                        // every search word must occur in the module name or tags
                        for (int i = 0; i < strList.length; i++) {


                            if (mWords.getModule_name().toLowerCase().contains(strList[i]) || mWords.getModule_tags().toLowerCase().contains(strList[i])) {
                                valueFoind = true;
                            } else {
                                valueFoind = false;
                                break;
                            }

                        }
                        if (valueFoind) {
                            filteredList.add(mWords);
                        }

                    }
                }

                // publishResults does not read these results, because filteredList already holds
                // them.
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Redraws from the list that performFiltering filled in place.
                notifyDataSetChanged();
            }
        }

        /**
         * Caches the row's views once per holder and handles clicks on the whole row.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            TextView channel_name, channel_desc, channel_modules, acc_logo_text, channelRating, moduleCompletion, module_expiry;
            ImageView accountLogo, pinIcon;
            RatingBar ratingBar;


            CardView cardView;

            RelativeLayout channelLeftView;

            ProgressBar moduleProgress;


            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);

                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);

                channelRating = (TextView) itemView.findViewById(R.id.channelRatingIcon);

                moduleCompletion = (TextView) itemView.findViewById(R.id.module_completion);
                module_expiry = (TextView) itemView.findViewById(R.id.module_expiry);

                pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);

                moduleProgress = (ProgressBar) itemView.findViewById(R.id.moduleProgress);

                channelLeftView = (RelativeLayout) itemView.findViewById(R.id.accountLeft);

                cardView = (CardView) itemView.findViewById(R.id.card_view);

                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);

                // The holder acts as the click listener for its entire row view.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // Looks the module up in filteredList at click time, so a filtered list opens the
                // module shown in that row.
                onRecycleItemClick(filteredList.get(getPosition()));

            }
        }
    }

    /**
     * Outer field shared with the adapter and its filter. It stays null until the adapter
     * constructor assigns it.
     */
    private ArrayList<ModulesDataBean> filteredList;
    private int clickedId = -1;
    /**
     * Created in onCreate and reused for every bound card.
     */
    LinearLayout.LayoutParams paramsSec1;
    LinearLayout.LayoutParams paramsSec2;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as back, which also plays the custom transition.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.search_account) {

            // Menu search opens the search card only when modules have loaded. Unlike the toolbar
            // search button, it leaves the tabs visible.
            if (modulesList.size() > 0) {
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Posts the request on the field's queue with a 200 ms delay, so the keyboard is asked for
     * after the focus and visibility changes the caller has just made.
     */
    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard for the search field's window, delayed 200 ms on the field's queue like
     * openKeyBoard.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the detail-screen exit animation after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }
}
