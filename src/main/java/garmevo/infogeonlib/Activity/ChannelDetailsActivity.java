/*
 * Shows one channel's header and its modules as a searchable, filterable list with per-module
 * progress, expiry, rating and pin state, plus a channel-level completion summary. Channel rows
 * are read on the main thread in onCreate. Modules and the document, viewed and rating count maps
 * are read on a worker thread by setUpLocalData, which posts the results through the main-looper
 * handler refresh and builds a ChannelModuleListAdapter. Each new adapter repoints the shared
 * filteredList field, which binding, item counts, clicks, swipes and the completion summary all
 * read. Pull-to-refresh starts DownloadContentService, and a success broadcast to
 * ModuleRequestReceiver reloads the local data.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.SwipeController;
import garmevo.infogeonlib.CustomFonts.SwipeControllerActions;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChannelDetailsActivity extends AppCompatActivity{

    /**
     * Channel rows for chid, read once in onCreate; only the first entry feeds the header in
     * setTopChannelView.
     */
    List<ContentListDataBean> channels = new ArrayList<>();
    CustomFontTextView channelName,channleDesc,channelModules,emptyText,modCompletion;
    RecyclerViewEmptySupport recyclerview;
    private String chid;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RelativeLayout emptyRelative;
    /**
     * Module pins keyed by module id, static so it outlives this screen; onCreate reloads it with
     * the same type argument "1" that the row pin button writes with.
     */
    public static LinkedHashMap<String,String> modulePinInfo = new LinkedHashMap<>();
    SwipeRefreshLayout swipeView;
    EditText inputSearch;
    ArrayList<ModulesDataBean> modulesList;
    /**
     * Rating, document and viewed-document counts keyed by module id. Each map is replaced as a
     * whole by setUpLocalData or onResume rather than edited in place, and bind and
     * setModuleOverallCompletionPerc parse the string counts as numbers.
     */
    LinkedHashMap<String,String> moduelsRatingCount = new LinkedHashMap<>();
    LinkedHashMap<String,String> moduelsDocCount = new LinkedHashMap<>();
    LinkedHashMap<String,Integer> moduelsDocViewedCount = new LinkedHashMap<>();
    ChannelModuleListAdapter channelAdapter;
    ImageView im_back,channelImae,pin_icon,search_icon,info_icon,filter_button;
    AppBarLayout appBar;
    CardView channelCardView,modDashboardCard;
    CardView cardSearchTop;
    /**
     * Handler on the main looper; worker threads post their view changes through it.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    SwipeController swipeController = null;
    /**
     * Distinct sub-channel ids in first-seen order, and their display names by id, rebuilt on each
     * setUpLocalData run; they drive the rows of the filter dialog.
     */
    ArrayList<String> subChannelArrayList = new ArrayList<>();
    HashMap<String,String> subChannelHashMap = new HashMap<>();
    LinearLayout parentLL;
    private Paint p = new Paint();
    /**
     * Ticked state per sub-channel id, written only when the filter dialog's OK is pressed. A
     * reload does not clear it, so earlier ticks reappear the next time the dialog opens even
     * though the reload shows every module.
     */
    HashMap<String,Boolean> isChecked = new HashMap<>();
    /**
     * False until the first onResume has run, so that first resume skips rereading the count maps
     * that setUpLocalData is already loading.
     */
    private boolean channelModList = false;
    /**
     * The list the adapter actually displays. It is set by the adapter constructor and replaced
     * by the search filter.
     */
    private ArrayList<ModulesDataBean> filteredList;
    /**
     * Row card margins: paramsSec1 for the first row with no gap, paramsSec2 with a 3 px top gap
     * for every later row.
     */
    LinearLayout.LayoutParams paramsSec1,paramsSec2;
    CoordinatorLayout overView;
    /**
     * Current search watcher, kept so a reload can detach the previous one before adding a new
     * one.
     */
    private TextWatcher searchWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_details_layout);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);

        paramsSec1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        paramsSec1.setMargins(0,0,0,0);
        paramsSec2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        paramsSec2.setMargins(0,3,0,0);

        overView = (CoordinatorLayout)findViewById(R.id.overview);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The channel id from the launching intent keys everything below: the channel query, the
        // channel pin map and the module query.
        chid = getIntent().getStringExtra("chid");
        channelName = (CustomFontTextView)findViewById(R.id.channelName);
        channleDesc = (CustomFontTextView)findViewById(R.id.channelDesc);
        channelModules = (CustomFontTextView) findViewById(R.id.channelModules);
        emptyRelative = (RelativeLayout)findViewById(R.id.empty_view);
        emptyText = (CustomFontTextView)findViewById(android.R.id.empty);
        modCompletion = (CustomFontTextView)findViewById(R.id.modCompletion);
        swipeView = (android.support.v4.widget.SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);

        // Read synchronously because setTopChannelView, called further down in onCreate, reads
        // this list directly.
        channels = infogeonDatabaseHandler.getAllChannelList(chid,"");

        appBar = (AppBarLayout)findViewById(R.id.appbar);
        cardSearchTop = (CardView)findViewById(R.id.account_top_view);
        inputSearch = (EditText)findViewById(R.id.ed_account_search);
        im_back = (ImageView)findViewById(R.id.im_back_button);
        pin_icon = (ImageView)findViewById(R.id.pin_button);
        search_icon = (ImageView)findViewById(R.id.search_button);
        info_icon = (ImageView)findViewById(R.id.info_button);
        filter_button = (ImageView)findViewById(R.id.filter_button);
        channelImae = (ImageView)findViewById(R.id.channelImage);

        // Replaces the static module pin map with the database copy each time this screen is
        // created.
        modulePinInfo = infogeonDatabaseHandler.getContentPinInfo("1");

        channelCardView = (CardView)findViewById(R.id.channelCardView);
        modDashboardCard = (CardView)findViewById(R.id.modDashboardCard);

        // The header pin icon reflects the channel pin map shared with ChannelListFragment, keyed
        // by chid.
        if (ChannelListFragment.channlesPinInfo.get(chid) != null) {
            pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
        }
        else{
            pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
        }

        pin_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the channel pin in the shared map and the database together, with type
                // "0", where module pins use "1", so the map and the stored pins stay in step.
                if (ChannelListFragment.channlesPinInfo.get(chid) != null) {
                    ChannelListFragment.channlesPinInfo.remove(chid);
                    infogeonDatabaseHandler.deleteMyPinsData(chid,"0");
                    pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
                }
                else{
                    ChannelListFragment.channlesPinInfo.put(chid,chid);
                    infogeonDatabaseHandler.insertMyPinsData(chid,"0");
                    pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
                }
            }
        });

        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search opens only after modules have loaded and there is at least one; until
                // setUpLocalData posts, modulesList is null and the tap does nothing.
                if(modulesList != null && modulesList.size()>0) {
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();
                }
            }
        });

        info_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens channel info with the channel id and type 0; the swipe action opens the
                // same screen with a module id and type 1.
                Intent intent = new Intent(ChannelDetailsActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("chid", chid);
                intent.putExtra("type",0);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ChannelDetailsActivity.this,channelImae,"channelImageInfo");
                startActivity(intent, options.toBundle());
            }
        });

        filter_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new full-screen dialog is built on every tap, so its rows are recreated
                    // from subChannelArrayList and preset from isChecked.
                    final Dialog dialog = new Dialog(ChannelDetailsActivity.this, R.style.DialogFullScreenTheme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialog.setContentView(R.layout.channel_module_filter);
                    parentLL = (LinearLayout) dialog.findViewById(R.id.parentLL);
                    TextView cancelText = (TextView)dialog.findViewById(R.id.cancelTv);
                    TextView okText = (TextView)dialog.findViewById(R.id.okTv);
                    final CheckBox checkBoxAll = (CheckBox)dialog.findViewById(R.id.checkBoxAll);
                    TextView clearText = (TextView)dialog.findViewById(R.id.clearButton);

                    // One row per sub channel: the checkbox shows the name, and a second TextView
                    // holds the sub-channel id, which OK reads back as the isChecked key.
                    for(int i=0;i<subChannelArrayList.size();i++){

                        String sub_channel = subChannelArrayList.get(i);

                        View view = getLayoutInflater().inflate(R.layout.checkbox_cell,null);
                        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
                        TextView textviewid = (TextView)view.findViewById(R.id.idTv);
                        checkBox.setText(subChannelHashMap.get(sub_channel));

                        textviewid.setText(sub_channel);
                        Boolean isBChecked = false;
                        if(isChecked.containsKey(sub_channel)){
                            isBChecked = isChecked.get(sub_channel);
                        }
                        if(isBChecked){
                            checkBox.setChecked(true);
                        }
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (checkBox.isChecked()) {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                            }
                        });
                        parentLL.addView(view);
                    }

                    clearText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clear only unticks the rows; nothing is saved until OK, and Cancel
                            // leaves the earlier saved ticks in isChecked.
                            for (int j = 0; j < parentLL.getChildCount(); j++) {
                                RelativeLayout listItem = (RelativeLayout) parentLL.getChildAt(j);
                                LinearLayout linearLayoutCheckBox = (LinearLayout) listItem.getChildAt(0);
                                CheckBox checkBox = (CheckBox) linearLayoutCheckBox.getChildAt(0);
                                checkBox.setChecked(false);
                            }
                        }
                    });

                    okText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The casts assume each checkbox_cell row is a RelativeLayout whose
                            // first child is a LinearLayout holding the CheckBox at index 0 and
                            // the id TextView at index 1; changing that layout breaks the clear,
                            // OK and select-all handlers alike.
                            for(int i = 0; i < parentLL.getChildCount(); i++){

                                RelativeLayout listItem = (RelativeLayout)parentLL.getChildAt(i);
                                LinearLayout linearLayoutCheckBox = (LinearLayout)listItem.getChildAt(0);
                                CheckBox checkBox = (CheckBox)linearLayoutCheckBox.getChildAt(0);
                                TextView textview = (TextView)linearLayoutCheckBox.getChildAt(1);
                                boolean isCheckedbox = checkBox.isChecked();
                                isChecked.put(textview.getText().toString(),isCheckedbox);
                            }

                            // Keeps the modules whose sub-channel id is ticked. Modules with sub
                            // channel "0" have no row in the dialog, so they appear only when
                            // nothing is ticked.
                            ArrayList<ModulesDataBean> UpdaterecyclerItems = new ArrayList<>();
                            for(int i=0;i<modulesList.size();i++){
                                String subchannel_id = modulesList.get(i).getSub_channel_id();
                                if(isChecked.containsKey(subchannel_id) && isChecked.get(subchannel_id)){
                                    UpdaterecyclerItems.add(modulesList.get(i));
                                }
                            }

                            // If no box is ticked the full list is shown rather than an empty one.
                            // For example, sub channels A and B both unticked gives all modules; A
                            // ticked alone gives only A's modules.
                            boolean isAllRemove = true;
                            for(int i=0;i<subChannelArrayList.size();i++){
                                String subchannelID = subChannelArrayList.get(i);
                                Boolean isRemove = isChecked.get(subchannelID);
                                if(isRemove){
                                    isAllRemove = false;
                                }
                            }

                            // A new adapter copies the chosen list and repoints filteredList, so
                            // the search filter and the completion summary now work on that list.
                            if(isAllRemove){
                                channelAdapter = new ChannelModuleListAdapter(ChannelDetailsActivity.this, R.layout.modules_details_single_layout, modulesList);
                                setModuleOverallCompletionPerc(modulesList);
                            }
                            else {
                                channelAdapter = new ChannelModuleListAdapter(ChannelDetailsActivity.this, R.layout.modules_details_single_layout, UpdaterecyclerItems);
                                setModuleOverallCompletionPerc(UpdaterecyclerItems);
                            }
                            recyclerview.setAdapter(channelAdapter);
                            recyclerview.setEmptyView(emptyRelative);
                            dialog.dismiss();
                        }
                    });

                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Select all ticks every row in the dialog; like Clear, it takes effect only
                    // when OK is pressed.
                    checkBoxAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            for(int i = 0; i < parentLL.getChildCount(); i++){

                                RelativeLayout listItem = (RelativeLayout)parentLL.getChildAt(i);
                                LinearLayout linearLayoutCheckBox = (LinearLayout)listItem.getChildAt(0);
                                CheckBox checkBox = (CheckBox)linearLayoutCheckBox.getChildAt(0);
                                TextView textview = (TextView)linearLayoutCheckBox.getChildAt(1);
                                checkBox.setChecked(true);
                            }
                        }
                    });

                    dialog.show();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The recycler view is set up before the worker thread below starts, because
        // setUpLocalData's posted runnable attaches an adapter to it.
        recyclerview = (RecyclerViewEmptySupport) findViewById(R.id.recyclerview);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setFocusable(false);
        recyclerview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);

        // Listens for the module download result; it is paired with the unregister in onDestroy.
        IntentFilter filter1 = new IntentFilter(ModuleRequestReceiver.PROCESS_RESPONSE);
        filter1.addCategory(Intent.CATEGORY_DEFAULT);
        moduleReceiver = new ModuleRequestReceiver();
        registerReceiver(moduleReceiver, filter1);

        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clearing the text fires the search watcher with an empty string, which
                    // restores every item of the current adapter and shows the channel card again.
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });

        swipeView.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("Swipe", "Refreshing Number");
                        // Online, the download service is asked for modules, module documents and
                        // HTML, and the spinner keeps running until ModuleRequestReceiver stops
                        // it. Offline, the spinner is stopped at once and a snackbar explains why.
                        if (InfogeonUtil.isOnline(ChannelDetailsActivity.this)) {
                            Intent downloadIntent = new Intent(ChannelDetailsActivity.this, DownloadContentService.class);
                            downloadIntent.putExtra("module", true);
                            downloadIntent.putExtra("module_docs", true);
                            downloadIntent.putExtra("HTML", true);
                            startService(downloadIntent);
                        } else {
                            swipeView.setRefreshing(false);
                            swipeView.setEnabled(true);
                            Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
        );

        // Module data is read off the main thread; the view work it needs is posted back through
        // refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setUpLocalData();
            }
        }).start();

        setTopChannelView();

        //Get the data from server
        if(InfogeonUtil.isOnline(ChannelDetailsActivity.this)) {
            // This request asks for the firebase and doc_metrics flags and shows no refresh
            // spinner, unlike the pull-to-refresh request.
            Intent downloadIntent = new Intent(ChannelDetailsActivity.this, DownloadContentService.class);
            downloadIntent.putExtra("firebase", true);
            downloadIntent.putExtra("doc_metrics", true);
            startService(downloadIntent);
        }
    }

    /**
     * Counts modules that are finished, either by a completed date other than "0" or by having
     * every document viewed, and shows that as a whole percent of the list. For example, three
     * modules where one is completed and one has 4 of 4 documents viewed give count 2, and 2*100/3
     * gives 66%. An empty list hides the dashboard card. Any exception, such as a count that does
     * not parse, is swallowed before anything is posted.
     */
    private void setModuleOverallCompletionPerc(ArrayList<ModulesDataBean> modulesList) {
        int count = 0;
        try{
            for(int i=0;i<modulesList.size();i++){
                if(!modulesList.get(i).getCompleted_date().equals("0")){
                    count++;
                }
                else {
                    if(moduelsDocViewedCount.get(modulesList.get(i).getMid()) != null) {
                        // Integer percent of viewed documents; only exactly 100 counts as
                        // finished, so 5 of 6 gives 83 and is not counted.
                        int docCount = moduelsDocViewedCount.get(modulesList.get(i).getMid()) * 100 / Integer.parseInt(moduelsDocCount.get(modulesList.get(i).getMid()));
                        if(docCount == 100)
                            count++;
                    }
                }
            }
            if(modulesList.size()>0){
                int modPerc = count * 100 / modulesList.size();
                // This method also runs on worker threads (onResume, publishResults),
                // so view changes are posted to the main-looper handler.
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        modDashboardCard.setVisibility(View.VISIBLE);
                        channelModules.setText(String.valueOf(modulesList.size()));
                        modCompletion.setText(String.valueOf(modPerc) + "%");
                    }
                });
            }
            else {
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        modDashboardCard.setVisibility(View.GONE);
                        channelModules.setText("0");
                        modCompletion.setText("0%");
                    }
                });
            }
        }catch (Exception e){}
    }

    /**
     * Fills the header from the first channel row; with no rows the header keeps its layout
     * defaults.
     */
    private void setTopChannelView(){
        if(channels.size()>0) {
            channelName.setText(channels.get(0).getChannel_name());
            channleDesc.setText(channels.get(0).getChannel_desc());

            infogeonDatabaseHandler.getChannelsModulesCount();

            // An empty image path falls back to the default drawable instead of loading anything.
            if (!channels.get(0).getChannel_image().equals("")) {
                ImageLoader loader = new ImageLoader(this, true);
                loader.DisplayContentTopImage(channels.get(0).getChannel_image(), channelImae, 200, null);
            }
            else {
                channelImae.setImageResource(R.drawable.channels_default_image);
            }

            // The header image spans the screen width with height width / 1.77777778; a 1080 px
            // wide screen gives 1080 / 1.77777778, truncated to 607 px.
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayheight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;
            channelImae.requestLayout();
            channelImae.getLayoutParams().width = displayWidth;
            double displaydynamicheight = displayWidth / 1.77777778;
            channelImae.getLayoutParams().height = (int)displaydynamicheight;
        }

    }

    /**
     * Runs on a worker thread. It reloads modules and the count maps for this channel, collects
     * the distinct sub channels, and posts their assignment, adapter creation and the search
     * listener to the main thread.
     */
    private void setUpLocalData(){
        // All reads go into locals first, and the fields are swapped together in one posted
        // runnable on the main thread.
        final ArrayList<ModulesDataBean> loadedModules = infogeonDatabaseHandler.getAllModulesListByChid(chid);
        final ArrayList<String> loadedSubChannels = new ArrayList<>();
        final HashMap<String,String> loadedSubChannelNames = new HashMap<>();
        final LinkedHashMap<String,String> loadedDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
        final LinkedHashMap<String,Integer> loadedDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
        final LinkedHashMap<String,String> loadedRatingCount = infogeonDatabaseHandler.getModuleRatingValue();
        // Collects distinct sub-channel ids in the order first met, skipping "0"; the stored name
        // is the one on the first module with that id.
        for(int i=0;i<loadedModules.size();i++){
            ModulesDataBean bean = loadedModules.get(i);
            if(!loadedSubChannels.contains(bean.getSub_channel_id()) && !bean.getSub_channel_id().equals("0")){
                loadedSubChannels.add(bean.getSub_channel_id());
                loadedSubChannelNames.put(bean.getSub_channel_id(),bean.getSub_channel_name());
            }
            // An end date of "0" is replaced with the sentinel that onBindViewHolder checks to
            // hide the expiry line, so those modules show no deadline.
            if(bean.getModule_enddate().equalsIgnoreCase("0")){
                bean.setModule_enddate("9223372036854775807");
            }
        }
        refresh.post(new Runnable() {
            @Override
            public void run() {
                // Assigning filteredList here is followed by the adapter constructor, which points
                // it at the adapter's own copy.
                modulesList = loadedModules;
                subChannelArrayList.clear();
                subChannelArrayList.addAll(loadedSubChannels);
                subChannelHashMap.clear();
                subChannelHashMap.putAll(loadedSubChannelNames);
                moduelsDocCount = loadedDocCount;
                moduelsDocViewedCount = loadedDocViewedCount;
                moduelsRatingCount = loadedRatingCount;
                filteredList = modulesList;
                // The completion summary is computed from the full loaded list, before any
                // sub-channel or search filter applies.
                setModuleOverallCompletionPerc(filteredList);
                // Without sub channels the filter button is hidden, since the dialog would have no
                // rows.
                if(subChannelArrayList.size()==0){
                    filter_button.setVisibility(View.GONE);
                }
                else{
                    filter_button.setVisibility(View.VISIBLE);
                }
                channelAdapter = new ChannelModuleListAdapter(ChannelDetailsActivity.this, R.layout.modules_details_single_layout, modulesList);
                recyclerview.setAdapter(channelAdapter);
                recyclerview.setEmptyView(emptyRelative);

                // The swipe helper and its draw decoration are attached once; later reloads keep
                // them, and they read filteredList when used.
                if (swipeController == null) initSwipe();

                // The empty-view text becomes "No match found." only when modules exist, so an
                // empty list then reads as a failed search; with no modules the layout's own text
                // stays.
                if(modulesList.size()>0){
                    emptyText.setText("No match found.");
                }
                //Adding Search Listener
                inputSearch.removeTextChangedListener(searchWatcher);
                // A fresh watcher replaces the one removed just above, so a reload does not leave
                // two watchers filtering each keystroke.
                searchWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        // Hides the channel header card while a search is active. The filter is
                        // reached through the channelAdapter field on each keystroke, so it
                        // follows whichever adapter is current.
                        if(cs.toString().isEmpty()) {
                            channelCardView.setVisibility(View.VISIBLE);
                        }else {
                            channelCardView.setVisibility(View.GONE);
                        }
                       channelAdapter.getFilter().filter(cs.toString());
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                    }
                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                };
                inputSearch.addTextChangedListener(searchWatcher);
            }
        });
    }

    /**
     * On the first resume only the summary is recomputed; on later resumes, such as after
     * returning from another screen, the count maps are reread and the rows rebound so progress
     * and ratings update. The summary uses filteredList, which is still null if setUpLocalData has
     * not posted yet; the method's catch then absorbs it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(channelModList) {
                    moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
                    moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
                    moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            if (channelAdapter != null)
                                channelAdapter.notifyDataSetChanged();
                        }
                    });
                }
                channelModList = true;
                setModuleOverallCompletionPerc(filteredList);
            }
        }).start();
    }

    /**
     * Opens the module's documents with its id, name, description and created date, animating the
     * row image under the shared name "moduleImage".
     */
    private void onRecycleItemClick(ModulesDataBean bean,ImageView imageView) {
        try {
            Intent intent = new Intent(this, ModuleDocumentsDetailsActivity.class);
            intent.putExtra("mid", bean.getMid());
            intent.putExtra("doc_name", bean.getModule_name());
            intent.putExtra("doc_desc", bean.getModule_desc());
            intent.putExtra("created_on", bean.getCreated_date());
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, "moduleImage").toBundle());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back; the search item mirrors the search icon, and the pin item mirrors the
        // header pin but sets the pin_grey and pin_blue menu icons.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (item.getItemId() == R.id.search_account) {
            if(modulesList.size()>0) {
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }
            return true;
        }
        else if (item.getItemId() == R.id.pin_channel) {
            if (ChannelListFragment.channlesPinInfo.get(chid) != null) {
                ChannelListFragment.channlesPinInfo.remove(chid);
                infogeonDatabaseHandler.deleteMyPinsData(chid,"0");
                item.setIcon(R.drawable.pin_grey);
            }
            else{
                ChannelListFragment.channlesPinInfo.put(chid,chid);
                infogeonDatabaseHandler.insertMyPinsData(chid,"0");
                item.setIcon(R.drawable.pin_blue);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds module rows from the activity's filteredList rather than from its own items, and
     * filters its items by name and tags for the search box.
     */
    public class ChannelModuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * This adapter's private copy of the list it was built with; the search filter always
         * starts from it, so clearing the search restores exactly this list.
         */
        private ArrayList<ModulesDataBean> items = new ArrayList<>();

        /**
         * The constructor copies data into its own list and then points the activity's
         * filteredList at that copy. Every bind, the item count and the swipe and click handlers
         * read filteredList, and the search filter starts from the copy, so each new adapter
         * decides which list the whole
         * screen works on.
         */
        public ChannelModuleListAdapter(Context ctx, int resouceId, ArrayList<ModulesDataBean> data) {
            items.addAll(data);
            context = ctx;
            id = resouceId;
            filteredList = items;
        }

        int id;
        Context context;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_details_single_layout, null);
            ListHeaderViewHolder mh = new ListHeaderViewHolder(v);
            return mh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ListHeaderViewHolder viewHolder = (ListHeaderViewHolder) holder;
            // Every row reads filteredList, which the latest adapter or its filter set.
            viewHolder.channel_name.setText(filteredList.get(position).getModule_name());
            viewHolder.channel_desc.setText(filteredList.get(position).getModule_desc());

            viewHolder.moduleCompletion.setVisibility(View.VISIBLE);
            viewHolder.moduleProgress.setMax(100);

            // The sentinel from setUpLocalData marks a module with no end date, so the expiry line
            // is hidden.
            if(filteredList.get(position).getModule_enddate().equalsIgnoreCase("9223372036854775807")){
                viewHolder.module_expiry.setVisibility(View.GONE);
                viewHolder.module_expiry.setText("To be completed");
            }
            else {
                viewHolder.module_expiry.setVisibility(View.VISIBLE);
                long differencemillisecond;
                // The end date is stored in seconds and is scaled to milliseconds to compare with
                // the clock.
                differencemillisecond = Long.parseLong(filteredList.get(position).getModule_enddate()) * DateUtils.SECOND_IN_MILLIS;
                long currentmillisecond = Calendar.getInstance().getTimeInMillis();
                // A completed date of "0" means the module is not finished, so the text reads
                // "Complete in". A finished module reads "Expires in" for the same end date. Once
                // the end date has passed they read "Overdue" and "Expired".
                if (differencemillisecond <= currentmillisecond) {
                    viewHolder.module_expiry.setText(Html.fromHtml("<font color=red>" + (filteredList.get(position).getCompleted_date().equalsIgnoreCase("0") ? "Overdue" : "Expired") + "</font>"));
                } else if (filteredList.get(position).getCompleted_date().equalsIgnoreCase("0")) {
                    // Remaining time picks the wording: 30 hours left gives toDays 1 and "Complete
                    // in 1 day"; 5 hours gives day 0 and "Complete in 5 hours"; 40 minutes gives
                    // hour 0 and "Complete in 0 hour"; 3 days 2 hours gives "Complete within 3
                    // days".
                    differencemillisecond = differencemillisecond - currentmillisecond;
                    long diffday = TimeUnit.MILLISECONDS.toDays(differencemillisecond);
                    if (diffday == 0) {
                        long diffhour = TimeUnit.MILLISECONDS.toHours(differencemillisecond);
                        if (diffhour > 1) {
                            viewHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + diffhour + " hours</font>"));
                        } else if (diffhour <= 1) {
                            viewHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + diffhour + " hour</font>"));
                        }
                    }
                    else if (diffday == 1) {
                        viewHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + diffday + " day</font>"));
                    } else {
                        viewHolder.module_expiry.setText(Html.fromHtml("Complete within <font color=red>" + diffday + " days</font>"));
                    }
                } else {
                    // The same thresholds as above, with "Expires" in place of "Complete" for
                    // finished modules.
                    differencemillisecond = differencemillisecond - currentmillisecond;
                    long diffday = TimeUnit.MILLISECONDS.toDays(differencemillisecond);
                    if (diffday == 0) {
                        long diffhour = TimeUnit.MILLISECONDS.toHours(differencemillisecond);
                        if (diffhour > 1) {
                            viewHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + diffhour + " hours</font>"));
                        } else if (diffhour <= 1) {
                            viewHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + diffhour + " hour</font>"));
                        }
                    }
                    else if (diffday == 1) {
                        viewHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + diffday + " day</font>"));
                    } else {
                        viewHolder.module_expiry.setText(Html.fromHtml("Expires within <font color=red>" + diffday + " days</font>"));
                    }
                }
            }


            // Progress needs a document count for the module. A completed module shows 100;
            // otherwise it is viewed * 100 / total, so 3 of 4 gives "75 % Done"; with no viewed
            // entry it is 0.
            if (moduelsDocCount.get(filteredList.get(position).getMid()) != null){
                if(!filteredList.get(position).getCompleted_date().equals("0")){
                    viewHolder.moduleCompletion.setText("100 % Done");
                    viewHolder.moduleProgress.setProgress(100);
                }
                else if(moduelsDocViewedCount.get(filteredList.get(position).getMid()) != null){
                    int modPerc = moduelsDocViewedCount.get(filteredList.get(position).getMid()) * 100 / Integer.parseInt(moduelsDocCount.get(filteredList.get(position).getMid()));
                    viewHolder.moduleCompletion.setText(String.valueOf(modPerc) + " % Done");
                    viewHolder.moduleProgress.setProgress(modPerc);
                }
                else {
                    viewHolder.moduleCompletion.setText("0 % Done");
                    viewHolder.moduleProgress.setProgress(0);
                }
            }
            else {
                viewHolder.moduleCompletion.setText("0 % Done");
                viewHolder.moduleProgress.setProgress(0);
            }

            viewHolder.channel_modules.setText("Created on "+ InfogeonUtil.getDate(filteredList.get(position).getCreated_date()));

            // The initial-letter view is hidden on each bind; its text is still set below.
            viewHolder.acc_logo_text.setVisibility(View.GONE);
            try {
                // An empty module name sets no letter; the image setup still runs.
                if (filteredList.get(position).getModule_name().length() > 0)
                    viewHolder.acc_logo_text.setText(filteredList.get(position).getModule_name().substring(0, 1).toUpperCase());
                // A non-empty image path loads through Glide; otherwise the default channel image
                // is set.
                if(filteredList.get(position).getModule_image() != null && !filteredList.get(position).getModule_image().equals("")) {
                    Glide
                            .with(context)
                            .load(filteredList.get(position).getModule_image())
                            .into(viewHolder.accountLogo);
                    viewHolder.accountLogo.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }
            } catch (Exception e) {
            }

            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int displayheight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // The logo uses a third of the screen width with the header's ratio: 1080 px gives
            // 1080/3 = 360, then 360/1.77777778 truncated to 202 px. The left column is width /
            // 3.2, 337 px on that screen.
            final int displaydynamicheight = (int) ((displayWidth / 3) / 1.77777778);

            viewHolder.accountLogo.getLayoutParams().height = displaydynamicheight;
            viewHolder.channelLeftView.requestLayout();
            double leftLayoutWidth = displayWidth / 3.2;
            viewHolder.channelLeftView.getLayoutParams().width = (int)leftLayoutWidth;

            // The rating bar shows when feedback is not "0" and the module has no rating or a
            // rating other than -1. For example, feedback "1" with rating "-1" hides it, while
            // feedback "1" with no rating shows it.
            if (!filteredList.get(position).getModule_feedback().equals("0") && (moduelsRatingCount.get(filteredList.get(position).getMid()) == null || Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())) != -1)) {
                viewHolder.ratingBar.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.ratingBar.setVisibility(View.GONE);
            }

            if(moduelsRatingCount.get(filteredList.get(position).getMid())!= null) {
                // The pattern "0.#" drops a zero fraction, so 4.0 shows as "4" and 3.5 as "3.5".
                DecimalFormat df = new DecimalFormat("0.#");
                viewHolder.channelRating.setText(df.format(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid()))));
                viewHolder.ratingBar.setRating(Float.parseFloat(moduelsRatingCount.get(filteredList.get(position).getMid())));

            }
            else {
                viewHolder.ratingBar.setRating(0.0f);
                viewHolder.channelRating.setText("0");
            }

            // Pin state comes from the static modulePinInfo map.
            if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                viewHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            }
            else{
                viewHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            // The listener reads filteredList at click time with the position captured at bind,
            // and toggles the pin in the map and the database with type "1".
            viewHolder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                        viewHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        modulePinInfo.remove(filteredList.get(position).getMid());
                        infogeonDatabaseHandler.deleteMyPinsData(filteredList.get(position).getMid(),"1");
                    }
                    else{
                        viewHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        infogeonDatabaseHandler.insertMyPinsData(filteredList.get(position).getMid(),"1");
                        modulePinInfo.put(filteredList.get(position).getMid(),filteredList.get(position).getMid());
                    }
                }
            });

            // Only the top row's card has no top margin; every later card sits 3 px below the one
            // above.
            if(position == 0){
                viewHolder.cardView.setLayoutParams(paramsSec1);
            }
            else{
                viewHolder.cardView.setLayoutParams(paramsSec2);
            }
        }

        @Override
        public int getItemCount() {
            // Counts filteredList, which the latest adapter or its filter set, not this adapter's
            // items.
            return filteredList.size();
        }

        @Override
        public Filter getFilter() {
            // One filter per adapter, created on first use and reused for every keystroke.
            if (mFilter == null) {
                mFilter = new CustomFilter();
            }
            return mFilter;
        }

        private CustomFilter mFilter;

        public class CustomFilter extends Filter {
            private ChannelModuleListAdapter mAdapter;

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Builds a new list from this adapter's items, which publishResults makes the list
                // the adapter counts and binds. An empty constraint restores every item. Otherwise a
                // module is kept only if each space-separated word occurs in its name or its tags,
                // ignoring case. For example, "fire safety" matches a module named "Safety Drill"
                // tagged "fire".
                final ArrayList<ModulesDataBean> matches = new ArrayList<>();
                final FilterResults results = new FilterResults();

                if (constraint.length() == 0) {
                    matches.addAll(items);
                }else {
                    matches.clear();
                    // Trim drops outer spaces, so " fire " searches for "fire".
                    final String filterPattern = constraint.toString().toLowerCase().trim();

                    int counter;
                    for(ModulesDataBean mWords: items){
                        boolean flag = false;
                        // The split is on single spaces, so a doubled space yields an empty word
                        // as well, and an empty word is contained in every name.
                        String[] partsOfConstraint = filterPattern.split(" ");
                        // Stops at the first word found in neither the name nor the tags; the
                        // module is kept only if the loop ended with every word found.
                        for(counter = 0; counter < partsOfConstraint.length; ++counter){
                            if(mWords.getModule_name().toLowerCase().contains(partsOfConstraint[counter])||mWords.getModule_tags().toLowerCase().contains(partsOfConstraint[counter])) {
                                flag = true;
                            }else {
                                flag = false;
                                break;
                            }
                        }
                        if(flag)
                            matches.add(mWords);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Rows are rebound first. Completion is then recomputed off the main thread, and
                // that method posts its own view updates. A result from an adapter that a reload
                // or the sub-channel filter has since replaced is dropped.
                if (channelAdapter != ChannelModuleListAdapter.this) return;
                // The new list replaces filteredList for the whole screen, not only for this
                // adapter.
                filteredList = (ArrayList<ModulesDataBean>) results.values;
                notifyDataSetChanged();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setModuleOverallCompletionPerc(filteredList);
                    }
                });
                thread.start();
            }
        }

        /**
         * Holds one row's views and opens that module when the row is tapped.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView channel_name, channel_desc, channel_modules,acc_logo_text,moduleCompletion,module_expiry;
            CustomFontTextView channelRating;
            ImageView accountLogo,pinIcon;
            ProgressBar moduleProgress;
            RatingBar ratingBar;
            RelativeLayout channelLeftView;
            CardView cardView;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                channelRating = (CustomFontTextView) itemView.findViewById(R.id.channelRatingIcon);
                moduleCompletion = (TextView) itemView.findViewById(R.id.module_completion);
                module_expiry = (TextView) itemView.findViewById(R.id.module_expiry);
                pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);
                moduleProgress = (ProgressBar) itemView.findViewById(R.id.moduleProgress);
                channelLeftView = (RelativeLayout)itemView.findViewById(R.id.accountLeft);
                cardView = (CardView)itemView.findViewById(R.id.card_view);
                ratingBar = (RatingBar)itemView.findViewById(R.id.ratingBar);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The tapped position indexes filteredList, the same list the row was bound from.
                onRecycleItemClick(filteredList.get(getPosition()),accountLogo);
            }
        }
    }

    /**
     * Shows the soft keyboard for the search box 200 ms later, posted to the EditText after the
     * search card was made visible in the same tap.
     */
    private void openKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard 200 ms later, using the search box's window token.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops a spinner still running when the screen leaves view and re-enables pull to refresh.
     */
    @Override
    protected void onStop() {
        super.onStop();
        swipeView.setEnabled(true);
        if (swipeView.isRefreshing()) {
            swipeView.setRefreshing(false);
        }
    }

    /**
     * Created and registered in onCreate; onDestroy unregisters this same instance.
     */
    ModuleRequestReceiver moduleReceiver;

    @Override
    protected void onDestroy() {
        unregisterReceiver(moduleReceiver);
        super.onDestroy();
    }

    /**
     * Inner, dynamically registered receiver for the download result; it touches this activity's
     * views directly.
     */
    public class ModuleRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing Success extra counts as 0, a failure. On 1, the search is cleared, module
            // data reloaded on a worker thread and the header redrawn; in every case the spinner
            // stops.
            int success = intent.getIntExtra("Success", 0);
            if (success == 1) {
                inputSearch.setText("");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setUpLocalData();
                    }
                });
                thread.start();
                // setTopChannelView redraws from the channels list read in onCreate, which this
                // path does not reread.
                setTopChannelView();
            }
            swipeView.setRefreshing(false);
            swipeView.setEnabled(true);
        }
    }

    /**
     * Attaches a SwipeController whose right action opens module info, plus a decoration that lets
     * it draw on each frame. setUpLocalData calls this once, after the first adapter is set.
     */
    private void initSwipe(){

        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {

                // The swiped position indexes filteredList, matching the rows as bound.
                ModulesDataBean bean = filteredList.get(position);

                Intent intent = new Intent(ChannelDetailsActivity.this, ChannelModuleInfoActivity.class);
                // The module id goes under the "chid" key with type 1, where the channel info icon
                // sends a channel id with type 0.
                intent.putExtra("chid", bean.getMid());
                intent.putExtra("type",1);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ChannelDetailsActivity.this,channelImae,"channelImage");
                startActivity(intent, options.toBundle());
            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerview);

        // The decoration passes every draw pass to swipeController.onDraw with this activity.
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c, ChannelDetailsActivity.this);
            }
        });
    }
}
