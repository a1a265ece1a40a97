/*
 * Shows the user's pending modules as a searchable list with three summary tabs: every pending
 * module, those due within 7 days, and those due within 14 days. On each resume,
 * displayPendingModules reads modules, view counts, ratings and pins from InfogeonDatabaseHandler
 * on a background thread. It sorts the modules by end date and splits them into the 7- and 14-day
 * lists, then posts counts and adapter binding to the main thread through the refresh Handler.
 * Typing in the search box runs the adapter's CustomFilter, which rebuilds all three lists from
 * modulesList and swaps them into the activity fields. The activity-level filteredList is what
 * every adapter actually reads rows from.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import android.widget.TableRow;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the lists for the three tabs in fields that the background loader, the search filter and
 * the tab click handlers all replace. The selected tab is tracked in clickedTab: 0 for all
 * pending, 1 for due within 7 days, 2 for due within 14 days.
 */
public class PendingModulesActivity extends AppCompatActivity {

    RecyclerViewEmptySupport pending_listview,home_list_view;
    TextView noResultsText;
    static private String homeSearchStr = "";
    ImageView im_back,im_search;
    /**
     * Rows shown by the list. Each ChannelModuleListAdapter constructor points this at its own
     * copy of its items, and row binding, item count and row clicks all read it. So the adapter
     * built most recently decides which rows appear.
     */
    private ArrayList<ModulesDataBean> filteredList;
    public static LinkedHashMap<String, String> channlesPinInfo = new LinkedHashMap<String, String>();
    /**
     * Pinned module ids, stored as both key and value. Row binding checks membership, and the pin
     * toggle adds or removes entries in step with the database rows of pin type "1".
     */
    public static LinkedHashMap<String,String> modulePinInfo = new LinkedHashMap<>();
    LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<String, String>();
    List<ContentListDataBean> channels = new ArrayList<>();
    ArrayList<ModulesDataBean> modulesList;
    NestedScrollView home_overallView;
    /**
     * Total document count per module id, stored as a string and parsed when a completion
     * percentage is computed.
     */
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<String, String>();
    /**
     * Number of documents viewed per module id, the numerator of the completion percentage.
     */
    LinkedHashMap<String, Integer> moduelsDocViewedCount = new LinkedHashMap<String, Integer>();
    /**
     * Rating per module id, stored as a string and parsed to float for the rating bar and label.
     */
    LinkedHashMap<String, String> moduelsRatingCount = new LinkedHashMap<String, String>();
    ChannelModuleListAdapter channelAdapter;
    CardView cardSearchTop;
    AppBarLayout appBar;
    EditText inputSearch;
    RelativeLayout emptyRelative;
    CustomFontTextView emptyText,totalModules,expire7tv,expire14tv;
    /**
     * Bound to the main looper, so work posted from the loader thread or from the filter's worker
     * thread runs where views may be touched.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    LinearLayout llTotal,llexpire7,llexpire14;
    TableRow tableTop;
    CharSequence searchTerm="";
    /**
     * expire7str and expire14str hold the badge counts for the 7- and 14-day tabs. clickedTab is
     * the selected tab as described on the class.
     */
    int expire7str=0,expire14str=0,countEndDate0=0,clickedTab;
    /**
     * Modules whose end date falls within 7 and within 14 days. A module due in 5 days sits in
     * both lists.
     */
    private ArrayList<ModulesDataBean> filteredlist7,filteredlist14;
    /**
     * Full pending list behind the "total" tab. After a search it holds only the matching modules.
     */
    ArrayList<ModulesDataBean> filteredListCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pending_modules);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Pending Modules");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        im_search = (ImageView) findViewById(R.id.search_button);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
        emptyText = (CustomFontTextView) findViewById(android.R.id.empty);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(PendingModulesActivity.this);
        pending_listview = (RecyclerViewEmptySupport) findViewById(R.id.pending_list_view);
        pending_listview.setItemAnimator(new DefaultItemAnimator());
        pending_listview.setLayoutManager(new WrapContentLinearLayoutManager(PendingModulesActivity.this, LinearLayoutManager.VERTICAL, false));
        pending_listview.setFocusable(false);
        emptyText.setText("No match found.");
        expire7tv = (CustomFontTextView)findViewById(R.id.expire7);
        expire14tv = (CustomFontTextView)findViewById(R.id.expire14);
        totalModules = (CustomFontTextView)findViewById(R.id.totalModules);
        tableTop = (TableRow)findViewById(R.id.tableTop);
        llTotal = (LinearLayout)findViewById(R.id.llTotalModules);
        llexpire7 = (LinearLayout)findViewById(R.id.llExpire7);
        llexpire14 = (LinearLayout)findViewById(R.id.llExpire14);
        noResultsText = (TextView)findViewById(R.id.noResultsText);
        filteredlist7 = new ArrayList<>();
        filteredlist14 = new ArrayList<>();
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the search bar only when rows are showing. Before the first adapter
                    // exists filteredList is still null, so the exception is caught and the tap
                    // does nothing.
                    if (filteredList.size() > 0) {
                        inputSearch.requestFocus();
                        appBar.setVisibility(View.GONE);
                        cardSearchTop.setVisibility(View.VISIBLE);
                        openKeyBoard();
                    }
                } catch (Exception e) {

                }
            }
        });

        // Starts on the "total" tab, which displayPendingModules binds on first load.
        clickedTab=0;


        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    homeSearchStr = "";
                    emptyRelative.setVisibility(View.GONE);
                    // Clearing the text fires onTextChanged with an empty string, which refilters
                    // the list back to every pending module.
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept so displayPendingModules can reapply the same search after rebuilding the
                // adapter on resume.
                searchTerm=s;
                if (channelAdapter != null) {
                    // The query is lowercased before filtering; performFiltering lowercases the
                    // module names and tags it compares against.
                    channelAdapter.getFilter().filter(s.toString().toLowerCase());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        // Loads document totals on the main thread after onCreate returns. Until then, rows with
        // no total show 0 % completed.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
            }
        });

        llexpire7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the adapter only when switching tabs, so tapping the selected tab again
                // keeps the current rows.
                if(clickedTab!=1)
                {
                    // Building the adapter also repoints filteredList at a copy of filteredlist7,
                    // which is what the rows and clicks then use.
                    channelAdapter = new ChannelModuleListAdapter(PendingModulesActivity.this, R.layout.modules_details_single_layout, filteredlist7);
                    pending_listview.setAdapter(channelAdapter);
                    pending_listview.setEmptyView(emptyRelative);
                    clickedTab=1;
                    if(filteredlist7.size()==0)
                    {
                        noResultsText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        noResultsText.setVisibility(View.GONE);
                    }
                }



            }
        });

        llexpire14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickedTab!=2)
                {
                    channelAdapter = new ChannelModuleListAdapter(PendingModulesActivity.this, R.layout.modules_details_single_layout, filteredlist14);
                    pending_listview.setAdapter(channelAdapter);
                    pending_listview.setEmptyView(emptyRelative);
                    clickedTab=2;
                    if(filteredlist14.size()==0)
                    {
                        noResultsText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        noResultsText.setVisibility(View.GONE);
                    }
                }


            }
        });

        // The total tab shows filteredListCopy and always hides noResultsText; its emptiness is
        // left to the empty view.
        llTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickedTab!=0)
                {
                    channelAdapter = new ChannelModuleListAdapter(PendingModulesActivity.this, R.layout.modules_details_single_layout, filteredListCopy);
                    pending_listview.setAdapter(channelAdapter);
                    pending_listview.setEmptyView(emptyRelative);
                    clickedTab=0;
                    noResultsText.setVisibility(View.GONE);
                }

            }
        });

    }




    private void openKeyBoard() {
        try {
            // Waits 200 ms after the search card is made visible and focused before asking for the
            // keyboard.
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            },200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeKeyBoard() {
        try {
            // Hides the keyboard with the same 200 ms delay, using the search field's window
            // token.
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the toolbar up arrow like the back key. Every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animation applies to this activity's exit.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on a fresh thread on each resume. displayPendingModules touches views only
        // through posts to refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                displayPendingModules();
            }
        }).start();
    }

    /**
     * Loads the data, fills the 7- and 14-day lists, sorts all three by end date, and then binds
     * the list for the selected tab on the main thread. It must finish before the search filter
     * can run, since CustomFilter reads modulesList.
     */
    private void displayPendingModules() {
        moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
        moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();
        // Pin type "1" is the same type the row pin toggle writes and deletes.
        modulePinInfo = infogeonDatabaseHandler.getContentPinInfo("1");
        modulesList = infogeonDatabaseHandler.getAllModulesCompletedListByChid("");
        // This local filteredList and modulesList point to the same list object here, not to two
        // copies. The field keeps the list of the attached adapter.
        final ArrayList<ModulesDataBean> filteredList = modulesList;

        refresh.post(new Runnable() {
            @Override
            public void run() {
                // Hides the summary row of counts when there are no modules at all.
                if (filteredList.size() == 0) {
                    tableTop.setVisibility(View.GONE);
                } else {
                    tableTop.setVisibility(View.VISIBLE);
                }
            }
        });


        expire7str=0;
        expire14str=0;
        // The lists are cleared before the loop because they persist across resumes; without this
        // a second resume would add every module twice.
        filteredlist7.clear();
        filteredlist14.clear();
        for(int i=0;i<filteredList.size();i++)
        {

            // End dates are strings in seconds, and "0" marks a module with no end date. Such
            // modules get the sentinel and are left out of both day lists.
            if(filteredList.get(i).getModule_enddate().equalsIgnoreCase("0"))
            {
                // Modules without an end date get Long.MAX_VALUE so they sort last
                filteredList.get(i).setModule_enddate("9223372036854775807");
                countEndDate0++;
            }
            else {
                // Seconds are converted to milliseconds to compare against the clock. toDays
                // truncates toward zero: a module due in 3 days 20 hours gives 3 and joins both
                // lists, while one due in 10 days joins only the 14-day list. A module overdue by
                // 2.5 days gives -2, so it also lands in both lists.
                final long endDate = Long.parseLong(filteredList.get(i).getModule_enddate()) * 1000L;
                Calendar cal = Calendar.getInstance();
                final long currentTime = cal.getTimeInMillis();
                final long difference = endDate - currentTime;
                final long daysLeft = TimeUnit.MILLISECONDS.toDays(difference);
                if (daysLeft <= 7) {
                    expire7str++;
                    filteredlist7.add((filteredList.get(i)));
                }
                if (daysLeft <= 14) {
                    expire14str++;
                    filteredlist14.add((filteredList.get(i)));
                }
            }
        }

        // Ascending by end date, so the soonest deadline comes first and sentinel modules sort
        // after all dated ones.
        Collections.sort(filteredList, new Comparator<ModulesDataBean>() {
            public int compare(ModulesDataBean emp1, ModulesDataBean emp2) {
                if(Long.parseLong(emp1.getModule_enddate())>Long.parseLong(emp2.getModule_enddate()))
                {
                    return 1;
                }
                else if(Long.parseLong(emp1.getModule_enddate())<Long.parseLong(emp2.getModule_enddate()))
                {
                    return -1;
                }
                else {
                    return 0;
                }

            }
        });

        // filteredListCopy, modulesList and the local filteredList are the same list object. The
        // total tab and the filter's source therefore share the sorted order and the rewritten end
        // dates.
        filteredListCopy = filteredList;

        // Counts are copied into the badges on the main thread after the loop has finished
        // computing them.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                expire7tv.setText(String.valueOf(expire7str));
                expire14tv.setText(String.valueOf(expire14str));
                totalModules.setText(String.valueOf(filteredList.size()));

            }
        });

        // The 7-day list is sorted separately because its order came from the unsorted pass above.
        Collections.sort(filteredlist7, new Comparator<ModulesDataBean>() {
            public int compare(ModulesDataBean emp1, ModulesDataBean emp2) {
                if(Long.parseLong(emp1.getModule_enddate())>Long.parseLong(emp2.getModule_enddate()))
                {
                    return 1;
                }
                else if(Long.parseLong(emp1.getModule_enddate())<Long.parseLong(emp2.getModule_enddate()))
                {
                    return -1;
                }
                else {
                    return 0;
                }

            }
        });

        Collections.sort(filteredlist14, new Comparator<ModulesDataBean>() {
            public int compare(ModulesDataBean emp1, ModulesDataBean emp2) {
                if(Long.parseLong(emp1.getModule_enddate())>Long.parseLong(emp2.getModule_enddate()))
                {
                    return 1;
                }
                else if(Long.parseLong(emp1.getModule_enddate())<Long.parseLong(emp2.getModule_enddate()))
                {
                    return -1;
                }
                else {
                    return 0;
                }

            }
        });

        refresh.post(new Runnable() {
            @Override
            public void run() {
                // Every tab is bound here, once all three lists have been filled and sorted.
                if(clickedTab==0) {
                    // Only the branch matching clickedTab runs, so the tab chosen before leaving
                    // the screen stays selected after the reload.
                    channelAdapter = new ChannelModuleListAdapter(PendingModulesActivity.this, R.layout.modules_details_single_layout, filteredList);
                    pending_listview.setAdapter(channelAdapter);
                    pending_listview.setEmptyView(emptyRelative);
                }
                else if(clickedTab==1)
                {
                    channelAdapter = new ChannelModuleListAdapter(PendingModulesActivity.this, R.layout.modules_details_single_layout, filteredlist7);
                    pending_listview.setAdapter(channelAdapter);
                    pending_listview.setEmptyView(emptyRelative);
                }
                else if(clickedTab==2)
                {
                    channelAdapter = new ChannelModuleListAdapter(PendingModulesActivity.this, R.layout.modules_details_single_layout, filteredlist14);
                    pending_listview.setAdapter(channelAdapter);
                    pending_listview.setEmptyView(emptyRelative);
                }

                // Reapplies a search typed before the reload, so the new adapter shows the same
                // matches as the old one.
                if(searchTerm!=null && !searchTerm.equals(""))
                {
                    channelAdapter.getFilter().filter(searchTerm.toString().toLowerCase());
                }
            }
        });

    }

    private void setModuleOverallCompletionPerc(ArrayList<ModulesDataBean> moduleList) {
        try {
            for (int i = 0; i < moduleList.size(); i++) {
                int perc = 0;
                if (moduleList.get(i).getCompleted_date().equals("0")) {
                    if (moduelsDocViewedCount.get(moduleList.get(i).getMid()) != null) {
                        perc = (moduelsDocViewedCount.get(moduleList.get(i).getMid()) * 100) / Integer.parseInt(moduelsDocCount.get(moduleList.get(i).getMid()));
                    }
                }

            }
        } catch (Exception e) {

        }
    }


    /**
     * Holds one row's views. A click looks up the module in the activity's filteredList at this
     * holder's position, the same list onBindViewHolder used to draw the row.
     */
    private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView channel_name, channel_desc, channel_modules, acc_logo_text, channelRating,module_expiry;
        TextView moduleCompletion;
        ImageView accountLogo,pinIcon;
        CardView cardView;
        RelativeLayout channelLeftView;
        RatingBar ratingBar;
        ProgressBar moduleProgress;

        public ListHeaderViewHolder(View convertView) {
            super(convertView);
            channel_name = (TextView) convertView.findViewById(R.id.channelName);
            channel_desc = (TextView) convertView.findViewById(R.id.channelDesc);
            channel_modules = (TextView) convertView.findViewById(R.id.channelModules);
            accountLogo = (ImageView)convertView.findViewById(R.id.accountImage);
            acc_logo_text = (TextView) convertView.findViewById(R.id.accountImageText);
            channelRating = (TextView) convertView.findViewById(R.id.channelRatingIcon);
            moduleCompletion = (TextView) convertView.findViewById(R.id.module_completion);
            module_expiry = (TextView) convertView.findViewById(R.id.module_expiry);
            pinIcon = (ImageView) convertView.findViewById(R.id.channelPinIcon);
            moduleProgress = (ProgressBar) convertView.findViewById(R.id.moduleProgress);
            channelLeftView = (RelativeLayout)convertView.findViewById(R.id.accountLeft);
            cardView = (CardView)convertView.findViewById(R.id.card_view);
            ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
            // The whole row is clickable and opens the module's document details.
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            onRecycleItemClick(filteredList.get(getPosition()));
        }
    }


    private void onRecycleItemClick(final ModulesDataBean modulesDataBean) {
        try {
            // Passes the module id, name, description and creation date to
            // ModuleDocumentsDetailsActivity as string extras.
            Intent i = new Intent(PendingModulesActivity.this, ModuleDocumentsDetailsActivity.class);
            i.putExtra("mid", modulesDataBean.getMid());
            i.putExtra("doc_name", modulesDataBean.getModule_name());
            i.putExtra("doc_desc",modulesDataBean.getModule_desc());
            i.putExtra("created_on",modulesDataBean.getCreated_date());
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adapter over one tab's module list. Rows, counts and clicks all read the activity's
     * filteredList, and the filter replaces that list and the tab lists on the main thread.
     */
    public class ChannelModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        private ArrayList<ModulesDataBean> items = new ArrayList<ModulesDataBean>();
        Context context;
        private CustomFilter mFilter;
        int resourceId;

        public ChannelModuleListAdapter(Context context, int resourceId, ArrayList<ModulesDataBean> items) {
            // Copies the given items into a new list owned by this adapter, so later changes to
            // the source list do not change its rows.
            this.items.addAll(items);
            this.context = context;
            this.resourceId = resourceId;
            // Makes this adapter's copy the activity-wide row list. From here on, binding, item
            // count and row clicks all use it.
            filteredList = this.items;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_details_single_layout, null);
            RecyclerView.ViewHolder headerViewHolder = new ListHeaderViewHolder(convertView);
            return headerViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

            final ListHeaderViewHolder holder = (ListHeaderViewHolder) viewHolder;


            holder.channel_name.setText(filteredList.get(i).getModule_name());
            holder.channel_desc.setText(filteredList.get(i).getModule_desc());
            holder.moduleCompletion.setVisibility(View.VISIBLE);
            holder.moduleProgress.setMax(100);
            // Without a document total for the module, the row shows 0 % and the creation date
            // line is left unset.
            if (moduelsDocCount.get(filteredList.get(i).getMid())==null){
                holder.moduleCompletion.setText("0 % completed");
                holder.moduleProgress.setProgress(0);
            }
            else {
                holder.channel_modules.setText("Created on " + InfogeonUtil.getDate(filteredList.get(i).getCreated_date()));
                // A completed date other than "0" means the module is finished, so it shows as
                // fully complete whatever its view count.
                if(!filteredList.get(i).getCompleted_date().equals("0")){
                    holder.moduleCompletion.setText("100 % completed");
                    holder.moduleProgress.setProgress(100);

                }
                else {
                    if(moduelsDocViewedCount.get(filteredList.get(i).getMid())==null) {
                        holder.moduleCompletion.setText("0 % completed");
                        holder.moduleProgress.setProgress(0);
                    }
                    else {
                        // Integer percentage of documents viewed. For example, 3 viewed out of 8
                        // gives 300 / 8 = 37, shown as "37 % completed".
                        int perc = (moduelsDocViewedCount.get(filteredList.get(i).getMid()) * 100) / Integer.parseInt(moduelsDocCount.get(filteredList.get(i).getMid()));
                        holder.moduleCompletion.setText(String.valueOf(perc) + " % completed");
                        holder.moduleProgress.setProgress(perc);
                    }
                }

            }


            //=====For setting the Module Expiration Message , using to start and end date
            if(filteredList.get(i).getModule_enddate().equalsIgnoreCase("9223372036854775807"))
            {
                // Rows carrying the no-end-date sentinel hide the expiry line entirely.
                holder.module_expiry.setText("To be completed");
                holder.module_expiry.setVisibility(View.GONE);
            }
            else {
                holder.module_expiry.setVisibility(View.VISIBLE);
                final long endDate = Long.parseLong(filteredList.get(i).getModule_enddate()) * 1000L;
                Calendar cal = Calendar.getInstance();
                final long currentTime = cal.getTimeInMillis();
                final long difference = endDate - currentTime;
                final long daysLeft = TimeUnit.MILLISECONDS.toDays(difference);
                // Checked before the day count, because a due time a few hours past gives daysLeft
                // 0 and would otherwise read as due today.
                if (difference < 0) {
                    holder.module_expiry.setText(Html.fromHtml("<font color=red>Overdue</font>"));
                } else if (daysLeft == 0) {
                    // Within the last day the text switches to hours. For example, 5 hours 30
                    // minutes left gives 5 and "5 hours", while anything under 2 hours uses the
                    // singular "hour", including 0.
                    final long hoursLeft = TimeUnit.MILLISECONDS.toHours(difference);
                    if (hoursLeft > 1) {
                        holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + hoursLeft + " hours</font>"));
                    } else if (hoursLeft <= 1) {
                        holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + hoursLeft + " hour</font>"));
                    }

                } else if (daysLeft == 1) {
                    // Exactly one whole day left (24 to 47 hours) uses the singular "day"; larger
                    // counts use "Complete within N days".
                    holder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + daysLeft + " day</font>"));
                } else {
                    holder.module_expiry.setText(Html.fromHtml("Complete within <font color=red>" + daysLeft + " days</font>"));
                }
            }


            // The initial letter is set but left hidden here. It goes to ImageLoader together with
            // the logo view. If the module name is empty, no letter is set and the image setup
            // still runs.
            holder.acc_logo_text.setVisibility(View.GONE);
            try {
                if (filteredList.get(i).getModule_name().length() > 0)
                    holder.acc_logo_text.setText(filteredList.get(i).getModule_name().substring(0, 1).toUpperCase());
                if(filteredList.get(i).getModule_image() != null  && !filteredList.get(i).getModule_image().equals(""))
                {
                    ImageLoader imageLoader = new ImageLoader(context, true);
                    imageLoader.DisplayContentImage(filteredList.get(i).getModule_image(), holder.accountLogo,200,holder.acc_logo_text);
                    holder.accountLogo.setVisibility(View.VISIBLE);
                } else {
                    holder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }
            } catch (Exception e) {

            }


            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            // Sizes the logo to a third of the screen width at a 16:9 ratio. A 1080-pixel-wide
            // screen gives 360 / 1.7778 = 202 pixels high, and the left column 1080 / 3.2 = 337
            // pixels wide.
            int logoHeight = ((int) (((width / 3) / (1.77777778))));

            holder.accountLogo.getLayoutParams().height = logoHeight;
            holder.channelLeftView.requestLayout();
            holder.channelLeftView.getLayoutParams().width = (int) (width / 3.2);

            // The numeric rating label is always hidden; only the star bar can show, and only when
            // module feedback is "1".
            holder.channelRating.setVisibility(View.GONE);
            if(filteredList.get(i).getModule_feedback().equals("1"))
            {
                holder.ratingBar.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.ratingBar.setVisibility(View.GONE);
            }


            // Modules without a stored rating show zero stars.
            if (moduelsRatingCount.get(filteredList.get(i).getMid()) == null) {
                holder.channelRating.setText("0");
                holder.ratingBar.setRating(0);
            } else {
                holder.ratingBar.setRating(Float.parseFloat(moduelsRatingCount.get(filteredList.get(i).getMid())));
                // The pattern keeps at most one decimal: 3.0 shows as "3" and 3.67 as "3.7".
                DecimalFormat df = new DecimalFormat("0.#");
                holder.channelRating.setText(df.format(Float.parseFloat(moduelsRatingCount.get(filteredList.get(i).getMid()))));
            }

            // Chooses the pinned or unpinned icon from the in-memory pin map loaded on resume.
            if (modulePinInfo.get(filteredList.get(i).getMid()) != null)
            {
                holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);

            }
            else
            {
                holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }
            // Toggles the pin in three places at once: the icon, modulePinInfo and the database
            // row of pin type "1". This keeps the map and the stored pins in step without a
            // reload. The listener captures this binding's position i.
            holder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (modulePinInfo.get(filteredList.get(i).getMid()) != null)
                    {
                        holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        modulePinInfo.remove(filteredList.get(i).getMid());
                        infogeonDatabaseHandler.deleteMyPinsData(filteredList.get(i).getMid(),"1");
                    }
                    else
                    {
                        holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        infogeonDatabaseHandler.insertMyPinsData(filteredList.get(i).getMid(),"1");
                        modulePinInfo.put(filteredList.get(i).getMid(),filteredList.get(i).getMid());

                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the activity's filteredList, not this adapter's items, so the count follows
            // whichever list was last assigned there.
            return filteredList.size();
        }


        @Override
        public Filter getFilter() {
            // Created lazily once per adapter. Each new adapter built on a tab switch gets its own
            // filter.
            if(mFilter == null) {
                mFilter = new CustomFilter();
            }

            return mFilter;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a recycled holder is
            // only reused at the same position.
            return position;
        }

        public class CustomFilter extends Filter {
            private ChannelModuleListAdapter mAdapter;

            /**
             * Runs on the Filter's worker thread. It rebuilds all three lists from modulesList,
             * keeping only modules whose completed date is "0", and posts the swap into the
             * activity fields to the main thread.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The results are built in local lists and handed to the views on the main thread.
                final ArrayList<ModulesDataBean> filteredList = new ArrayList<ModulesDataBean>();
                final ArrayList<ModulesDataBean> filteredlist7 = new ArrayList<ModulesDataBean>();
                final ArrayList<ModulesDataBean> filteredlist14 = new ArrayList<ModulesDataBean>();
                final FilterResults results = new FilterResults();

                // An empty query lists every pending module, which is how clearing the search
                // restores the full list.
                if (constraint.length() == 0) {
                    for(int i=0;i<modulesList.size();i++)
                    {
                        if(modulesList.get(i).getCompleted_date().equals("0"))
                        {
                            filteredList.add(modulesList.get(i));

                        }
                    }
                } else {
                    // Every search word must appear in the module name or its tags
                    String[] search = constraint.toString().toLowerCase().trim().split(" ");
                    // For example, the query "safety intro" keeps a pending module named "Intro to
                    // Safety" because both words occur in its lowercased name. Repeated spaces
                    // yield empty words, which every name contains.
                    boolean searchFlag = false;
                    for (ModulesDataBean item: modulesList) {
                        searchFlag = false;
                        for (int i = 0; i < search.length; i++) {
                            if (item.getModule_name().toLowerCase().contains(search[i]) || item.getModule_tags().toLowerCase().contains(search[i])) {
                                searchFlag =true;
                                continue;
                            } else {
                                searchFlag =false;
                                break;
                            }

                        }
                        if(searchFlag==true && item.getCompleted_date().equals("0"))
                        {
                            filteredList.add(item);
                        }

                    }
                }


                // Counters restart so the badges describe only the modules that match this query.
                expire7str=0;
                expire14str=0;
                countEndDate0=0;
                filteredlist7.clear();
                filteredlist14.clear();

                if(countEndDate0!=0)
                {
                    tableTop.setVisibility(View.VISIBLE);
                }

                // Sorted before the day split, so the 7- and 14-day lists come out already in
                // end-date order.
                Collections.sort(filteredList, new Comparator<ModulesDataBean>() {
                    public int compare(ModulesDataBean emp1, ModulesDataBean emp2) {
                        if(Long.parseLong(emp1.getModule_enddate())>Long.parseLong(emp2.getModule_enddate()))
                        {
                            return 1;
                        }
                        else if(Long.parseLong(emp1.getModule_enddate())<Long.parseLong(emp2.getModule_enddate()))
                        {
                            return -1;
                        }
                        else {
                            return 0;
                        }

                    }
                });


                for(int i=0;i<filteredList.size();i++)
                {

                    if(filteredList.get(i).getModule_enddate().equalsIgnoreCase("0"))
                    {
                        countEndDate0++;
                    }
                    else if(!filteredList.get(i).getModule_enddate().equalsIgnoreCase("9223372036854775807"))
                    {
                        final long endDate = Long.parseLong(filteredList.get(i).getModule_enddate()) * 1000L;
                        Calendar cal = Calendar.getInstance();
                        final long currentTime = cal.getTimeInMillis();
                        final long difference = endDate - currentTime;
                        // Same truncation as the loader: 3 days 20 hours left gives 3, which puts
                        // the module in both lists.
                        final long daysLeft = TimeUnit.MILLISECONDS.toDays(difference);
                        if (daysLeft <= 7) {
                            expire7str++;
                            filteredlist7.add(filteredList.get(i));
                        }
                        if (daysLeft <= 14) {
                            expire14str++;
                            filteredlist14.add(filteredList.get(i));
                        }
                    }
                }

                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        // Swapping the lists into the fields makes later tab clicks show the
                        // search results rather than the unfiltered lists.
                        filteredListCopy = filteredList;
                        PendingModulesActivity.this.filteredlist7 = filteredlist7;
                        PendingModulesActivity.this.filteredlist14 = filteredlist14;
                        expire7tv.setText(String.valueOf(expire7str));
                        expire14tv.setText(String.valueOf(expire14str));
                        totalModules.setText(String.valueOf(filteredList.size()));
                        // On a day tab a fresh adapter is built over the filtered day list. The
                        // constructor repoints filteredList at that list's copy.
                        if(clickedTab==1)
                        {
                            channelAdapter = new ChannelModuleListAdapter(PendingModulesActivity.this, R.layout.modules_details_single_layout, filteredlist7);
                            pending_listview.setAdapter(channelAdapter);
                            pending_listview.setEmptyView(emptyRelative);

                            if(filteredlist7.size()!=0 && filteredlist14.size()!=0)
                            {
                                noResultsText.setVisibility(View.GONE);
                            }
                            else
                            {
                                noResultsText.setVisibility(View.VISIBLE);
                            }

                        }
                        else if(clickedTab==2)
                        {
                            channelAdapter = new ChannelModuleListAdapter(PendingModulesActivity.this, R.layout.modules_details_single_layout, filteredlist14);
                            pending_listview.setAdapter(channelAdapter);
                            pending_listview.setEmptyView(emptyRelative);
                            if(filteredlist14.size()!=0)
                            {
                                noResultsText.setVisibility(View.GONE);
                            }
                            else
                            {
                                noResultsText.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            // On the total tab the existing adapter is kept and only the
                            // activity's row list is replaced before the refresh.
                            PendingModulesActivity.this.filteredList = filteredList;
                            channelAdapter.notifyDataSetChanged();
                        }

                        results.values = filteredList;

                        // Hides the summary row when the search matches nothing, and shows it
                        // again once something matches.
                        if (filteredList.size() == 0) {
                            tableTop.setVisibility(View.GONE);
                        } else {
                            tableTop.setVisibility(View.VISIBLE);
                        }
                    }
                });


                // publishResults ignores results. notifyDataSetChanged re-reads filteredList,
                // which the runnable posted above sets on the main thread.
                results.count = filteredList.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Refreshes the adapter that owns this filter; the rows it redraws come from the
                // activity's filteredList.
                notifyDataSetChanged();
            }
        }
    }








}
