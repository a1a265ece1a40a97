/*
 * Builds the app's home dashboard and handles its local search. The top of the page is either one
 * remote home image or a carousel of local video, GIF and PNG files listed as JSON in preferences.
 * Below it come summary sections for channels, recent modules, forms and leads, read from
 * InfogeonDatabaseHandler, plus a pinned-items list with swipe-to-delete. The preference flags
 * "content", "reporting" and "leads" decide which sections, pins, search hits and pager tabs
 * appear. Database reads run either inline or on short-lived threads, and every view change goes
 * back through the main-looper Handler `refresh`. Four broadcast receivers are registered in
 * onCreateView and unregistered in onDestroyView; they reload the page, the top image or the
 * rewards display. Most other methods touch views found in onCreateView, so they expect it to have
 * run first.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.Channels;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.Tracker;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.io.File;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandingHomeFragmentRedesign extends Fragment {
    ImageView drawer_icon;
    static boolean accountClicked;
    /**
     * Static, so it outlives this fragment instance. openFormFromNid sets it to true just before
     * sending a customer form to AccountSelectActivity, and nothing in this class sets it back to
     * false.
     */
    static boolean channelIsFromHome;
    CardView homeImageCardview, newMsgCardview;
    CardView discussion_cardview, leaderboard_cardview, noti_cardview, chat_cardview, rewards_cardview, pin_cardView, cardSearchTop, channel_cardView, form_cardView;
    private ChannelsAdapter channelsAdapter;
    private Channels channel;
    /**
     * Static search text that survives fragment recreation. The text watcher writes it on every
     * change and the back button clears it. setHomeImage and setMenuVisibility copy it back into
     * inputSearch and reopen the search bar whenever it is not blank. Posted message and image
     * refreshes check it and are skipped while a search is showing.
     */
    public static String homeSearchStr = "";
    LinearLayout leaderboardLL, discussionLL, dataLL, instant_alertLL, carousalLL;
    LinearLayout formsub_parent_lin_layout, channels_linearLayout, latestMod_linearLayout, forms_linearLayout, myPins_linearLayout, hotLeads_linearLayout;
    LinearLayout channel_dashboardLL, channel_count_linear, module_count_linear, module_completion_linear;
    private LinearLayout leads_more_lin_layout;
    RelativeLayout latest_mod_more, latest_form_more, noti_count_rl;
    RelativeLayout overView, emptyRelative;
    ImageView homeImageView, im_back, im_search, notification_icon, notification_countinfo;
    SwipeRefreshLayout swipeView;
    CustomFontTextView home_clear, newMsgClear;
    CustomFontTextView channels_see_more, forms_see_more, pins_see_more, rank_position;
    CustomFontTextView rewards_count, unreadComm_count, newModuleText, moduleCount, channelCount, moduleCompletion;
    EditText inputSearch;
    AppBarLayout appBar;
    RecyclerViewEmptySupport home_list_view, mypins_listview;
    NestedScrollView home_overallView;
    CarouselView carouselView;
    View seperation1, seperation2, seperation3;
    Toolbar toolbar;
    private RecyclerView channelRecyclerView;
    private FormsList formsListData;
    private RecyclerView formListRecyclerView, modulesRecyclerView, leadsRecyclerView;
    TextView latestModMore, latestFormMore, leadsSeeMore, notification_count;
    /**
     * channelsList feeds channelsAdapter and holds only channels that have an entry in
     * channlesModCount. channelsGlobal, declared below, holds every channel and is used only to
     * decide whether the channels section shows.
     */
    private List<Channels> channelsList = new ArrayList<>();
    private List<Modules> modulesList = new ArrayList<>();
    private List<ReportListBean> formsList = new ArrayList<>();
    private List<LeadsBean> leadsBeans = new ArrayList<>();
    private LeadsBean leadsBean;
    private FormsAdapter formsAdapter;
    private LeadsAdapter leadsAdapter;
    private ModulesAdapter modulesAdapter;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    HomeRefreshRequestReceiver homeRefreshRequestReceiver;
    LeaderboardRequestReceiver receiver;
    RewardListReceiver reward_receiver;
    HomeImageRequestReceiver homeImageReceiver;
    ActionBar actionBar;
    TextView position_count;
    ImageView userRankIV;
    CustomFontTextView userRankTv, welcomeMsg;
    HomePageActivity homePageActivity = null;
    AppCompatActivity activity;
    Tracker tracker;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * content, form and leads hold the preference strings "content", "reporting" and "leads". Some
     * checks hide a section when a value equals "0", while others (tabs, pins, search) require
     * "1". A value that is neither therefore shows sections but adds no tab, pin or search hit.
     */
    String strPosition, userScore, userRank, content = "", form = "", leads = "";
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    private Paint paint = new Paint();
    /**
     * Day boundaries are read once in onCreateView from InfogeonUtil. setHomeMessageView and
     * setWelcomeMessage compare them with InfogeonUtil.getLongUnixTime() and with stored clear
     * timestamps, so all of these must use the same time unit.
     */
    long morningStart, moringEnd, afternoonEnd, nextDayMorningStart;
    /**
     * channelModTitels is filled with getAllChannelModuleName(1) and read with a module id as the
     * key. channelModDocTitels is filled with getAllChannelModuleName(2) in
     * getOfflineHomeSearchData and read with a search hit's form_guid as the key. Both are looked
     * up by the adapters below.
     */
    HashMap<String, String> channelModTitels, channelModDocTitels;
    public String gName = "All";
    /**
     * Static cookie and token from InfogeonUtil.getCookieToken. Swipe-to-refresh passes them to
     * every download task it starts.
     */
    private static String cookie;
    private static String token;
    HashMap<Integer, String> userGroupDB;
    /**
     * caroselPosition is the page whose video onPageSelected pauses when the user leaves it.
     * caroselLastPosition filters out repeated selections of the same page.
     */
    private int caroselPosition = 0, caroselLastPosition = 0;
    List<Channels> channelsGlobal = new ArrayList<>();
    List<Modules> modulesGlobal = new ArrayList<>();
    /**
     * Handler on the main looper. Background threads post all view work through it. Runnables
     * posted to it run in order, so work posted earlier (such as getChannelData) finishes before
     * later posts (such as the pins load) start.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    int getFormListCount;
    HashMap<String, Integer> unreadCommentValue = new HashMap<>();
    HashMap<String, ModulesDataBean> myChatModulesList = new HashMap<>();
    /**
     * Maps channel id to its module count as a string. A channel counts as active only when it has
     * a key here. getChannelData reassigns it, and the pins adapter reloads it while binding a
     * row; search and the pin filter then read it.
     */
    LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<>();
    /**
     * Module id to total document count and to viewed document count. getTopModules loads both on
     * a background thread, and the pins adapter reads them for module progress bars.
     */
    LinkedHashMap<String, String> modulesDocumentCount = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> ModulesViewedDocumentCount = new LinkedHashMap<>();
    MyPinsListAdapter my_pins_adapter;
    List<MyPinsDataBean> myPins = new ArrayList<>();
    ArrayList<String> modules_data = new ArrayList<>();
    List<ReportListBean> reportListDB = new ArrayList<>();

    MyHomeSearchAdapter homeSearchAdapter = null;
    /**
     * Both maps are loaded in getOfflineMyPinsData. accountsGuids maps an account pin's chid to
     * the guid passed to the account screen. accountsNames is keyed by form_guid and decides
     * whether a form pin's account is known and what name its label shows.
     */
    LinkedHashMap<String, String> accountsGuids = new LinkedHashMap<>();
    LinkedHashMap<String, String> accountsNames = new LinkedHashMap<>();
    /**
     * channelCountValue is the number of channels that have an entry in the module-count map.
     * setActiveModules and getOfflineHomeSearchData both recompute it from zero.
     */
    int comPerc = 0, channelCountValue = 0;

    /**
     * Ids of active modules within active channels. setActiveModules and the search thread both
     * fill it; the pin filter and the search query read it.
     */
    ArrayList<String> moduleActiveList = new ArrayList<>();

    int outboxCount = 0;

    /**
     * Parsed from the "home_images" preference. Each entry must have "entity_id", "filemime" and
     * "fid", which the carousel reads per page.
     */
    JSONArray homeImagesArray = null;
    /**
     * The VideoView most recently built or selected in the carousel. onStop and
     * setUserVisibleHint(false) pause it, and onResume seeks it back to 1 ms.
     */
    VideoView currentVideoView = null;
    /**
     * Carousel page views indexed by page number. The list is padded with nulls so any index can
     * be set. onPageSelected reads it back to find the play button and video of a page.
     */
    ArrayList<View> caroselView = new ArrayList<>();
    private CarouselView carouselListenerTarget;
    boolean dialogIsShown = false;
    String isFitbit;

    /**
     * Builds one carousel page for homeImagesArray[position]. The page type comes from "filemime":
     * anything containing "video" plays <fid>.mp4, "gif" shows <fid>.gif, and anything else shows
     * <fid>.png. The file is always taken from the app's external files directory. For all three
     * types, a tap on a page whose entity_id is not "0" opens the first module found for that id.
     */
    ViewListener viewListenerHome
            = new ViewListener() {

        @Override
        public View setViewForPosition(int position) {
            // If the fragment has lost its activity, customView stays null, and the null is still
            // stored in caroselView and returned.
            View customView = null;
            if (LandingHomeFragmentRedesign.this.getActivity() != null) {
                customView = LandingHomeFragmentRedesign.this.getActivity().getLayoutInflater().inflate(R.layout.cardview_home_top_layout, null);
                try {
                    final ImageView imageView = (ImageView) customView.findViewById(R.id.homeImageView);
                    final ImageView gifImageView = (ImageView) customView.findViewById(R.id.homeGifImageView);
                    final VideoView homeVideoView = (VideoView) customView.findViewById(R.id.homeVideoView);
                    final ImageButton homePlayView = (ImageButton) customView.findViewById(R.id.homePlayView);
                    final ImageButton fullScreenButton = (ImageButton) customView.findViewById(R.id.homeFullScreenView);
                    final RelativeLayout nonVideoFrame = (RelativeLayout) customView.findViewById(R.id.nonvideo_frame);
                    final FrameLayout videoFrame = (FrameLayout) customView.findViewById(R.id.video_frame);

                    // getExternalFilesDir("Garmevo/") is joined with "/Files/" to form the
                    // directory that holds every carousel file. Files are named by their "fid" and
                    // an extension chosen by mime type.
                    File extFile = new File(LandingHomeFragmentRedesign.this.getActivity().getExternalFilesDir("Garmevo/") + "/Files/");
                    String fileName = "";
                    // mid links the page to a module. "0" means no link, and the click handlers
                    // below then do nothing.
                    final String mid =  LandingHomeFragmentRedesign.this.homeImagesArray.getJSONObject(position).getString("entity_id");

                    if ( LandingHomeFragmentRedesign.this.homeImagesArray.getJSONObject(position).getString("filemime").contains("video")) {
                        imageView.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.GONE);
                        homeVideoView.setVisibility(View.VISIBLE);
                        homePlayView.setVisibility(View.VISIBLE);
                        fullScreenButton.setVisibility(View.VISIBLE);
                        nonVideoFrame.setVisibility(View.GONE);
                        videoFrame.setVisibility(View.VISIBLE);
                        fileName = LandingHomeFragmentRedesign.this.homeImagesArray.getJSONObject(position).getString("fid") + ".mp4";
                        final File currentFile = new File(extFile, fileName);
                        // The size is in whole kilobytes by integer division. A file of 900 bytes
                        // gives 0 and is skipped, just like a missing file (length 0). In both
                        // cases no video path or listeners are set.
                        int file_size = Integer.parseInt(String.valueOf(currentFile.length() / 1024));
                        if (currentFile.exists() && file_size > 0) {
                            homeVideoView.setVideoPath(currentFile.getPath());
                            // Every video page built becomes the current video. onPageSelected
                            // later moves this reference to whichever video page the user selects.
                            currentVideoView = homeVideoView;
                            // When playback ends, the play button comes back and auto-sliding
                            // resumes; the play handler below paused it.
                            homeVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    homePlayView.setVisibility(View.VISIBLE);
                                    carouselView.playCarousel();
                                }
                            });
                            // Returning true reports the error as handled. Under MediaPlayer's
                            // contract, that stops the completion listener from running for the
                            // failure.
                            homeVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                    Log.d("video", "setOnErrorListener ");
                                    return true;
                                }
                            });
                            videoFrame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    System.out.println("file mid>>>>>>>"+mid);
                                    if (!mid.equals("0")) {
                                        // Only the first module returned for mid is opened. Its
                                        // id, name, description and created date are passed as
                                        // extras. An empty result does nothing.
                                        ArrayList<ModulesDataBean> moduleList = infogeonDatabaseHandler.getAllModulesListByMid(mid);
                                        if (moduleList.size()>0) {
                                            Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
                                            intent.putExtra("mid", moduleList.get(0).getMid());
                                            intent.putExtra("doc_name", moduleList.get(0).getModule_name());
                                            intent.putExtra("doc_desc", moduleList.get(0).getModule_desc());
                                            intent.putExtra("created_on", moduleList.get(0).getCreated_date());
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                            homeVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                }
                            });

                            // Places playback at 1 ms before the user presses play. onResume
                            // repeats the same seek on the current video.
                            homeVideoView.seekTo(1);
                            homePlayView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Auto-sliding is paused first so the carousel does not move
                                    // away from a playing video.
                                    carouselView.pauseCarousel();
                                    homeVideoView.start();
                                    homePlayView.setVisibility(View.GONE);
                                }
                            });
                            // Going full screen resumes auto-sliding and restores the play button.
                            // It then hands the file path to VideoPlayerActivity with form_flag
                            // set to true.
                            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    carouselView.playCarousel();
                                    homePlayView.setVisibility(View.VISIBLE);
                                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                                    intent.putExtra("form_flag", true);
                                    intent.putExtra("path", currentFile.getPath());
                                    startActivity(intent);
                                }
                            });
                        }
                    } else if (LandingHomeFragmentRedesign.this.homeImagesArray.getJSONObject(position).getString("filemime").contains("gif")) {
                        imageView.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                        homeVideoView.setVisibility(View.GONE);
                        nonVideoFrame.setVisibility(View.VISIBLE);
                        videoFrame.setVisibility(View.GONE);
                        fileName = LandingHomeFragmentRedesign.this.homeImagesArray.getJSONObject(position).getString("fid") + ".gif";
                        final File currentFile = new File(extFile, fileName);
                        // A missing GIF leaves gifImageView visible but empty and without a click
                        // handler. DiskCacheStrategy.SOURCE makes Glide cache the source data of
                        // the file.
                        if (currentFile.exists()) {
                            Glide
                                    .with(LandingHomeFragmentRedesign.this.getActivity())
                                    .load(Uri.fromFile(currentFile))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(gifImageView);
                            gifImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!mid.equals("0")) {
                                        ArrayList<ModulesDataBean> moduleList = infogeonDatabaseHandler.getAllModulesListByMid(mid);
                                        if (moduleList.size()>0) {
                                            Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
                                            intent.putExtra("mid", moduleList.get(0).getMid());
                                            intent.putExtra("doc_name", moduleList.get(0).getModule_name());
                                            intent.putExtra("doc_desc", moduleList.get(0).getModule_desc());
                                            intent.putExtra("created_on", moduleList.get(0).getCreated_date());
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        nonVideoFrame.setVisibility(View.VISIBLE);
                        videoFrame.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        gifImageView.setVisibility(View.GONE);
                        homeVideoView.setVisibility(View.GONE);
                        fileName = LandingHomeFragmentRedesign.this.homeImagesArray.getJSONObject(position).getString("fid") + ".png";
                        final File currentFile = new File(extFile, fileName);
                        // A missing PNG falls back to the bundled default channel image. The click
                        // handler is attached in either case.
                        if (currentFile.exists()) {
                            imageView.setImageURI(Uri.fromFile(currentFile));
                        } else {
                            imageView.setImageResource(R.drawable.channels_default_image);
                        }
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        LandingHomeFragmentRedesign.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int h = displaymetrics.heightPixels;
                        // Image height is screen width divided by 1.77777778. On a 1080 px wide
                        // screen that is (int)(1080 / 1.77777778) = 607 px.
                        double ratio = 1.77777778;
                        int w = (int) (displaymetrics.widthPixels / ratio);
                        imageView.requestLayout();
                        imageView.getLayoutParams().height = w;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!mid.equals("0")) {
                                    ArrayList<ModulesDataBean> moduleList = infogeonDatabaseHandler.getAllModulesListByMid(mid);
                                    if (moduleList.size()>0) {
                                        Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
                                        intent.putExtra("mid", moduleList.get(0).getMid());
                                        intent.putExtra("doc_name", moduleList.get(0).getModule_name());
                                        intent.putExtra("doc_desc", moduleList.get(0).getModule_desc());
                                        intent.putExtra("created_on", moduleList.get(0).getCreated_date());
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
            // For example, a caroselView of size 1 with position 3 gets nulls at 1, 2 and 3, and
            // then index 3 is replaced by the view.
            while (caroselView.size() <= position) {
                caroselView.add(null);
            }
            caroselView.set(position, customView);
            return customView;
        }


    };

    /**
     * Inflates the layout, looks up every view, attaches all click, search and refresh listeners,
     * and registers the four broadcast receivers. It ends with initialHomePageData, so the first
     * data load starts only after all fields used by the loaders are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View rootView = inflater.inflate(
                R.layout.landing_home_fragment_layout_redesign, container, false);

        drawer_icon = (ImageView) rootView.findViewById(R.id.drawer_icon);

        toolbar = (android.support.v7.widget.Toolbar) rootView.findViewById(R.id.tabanim_toolbar);

        toolbar.setTitle("Home");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        // The host must be a HomePageActivity, and a few lines below its application must be a
        // GoogleAnalyticsApplication. Any other host throws ClassCastException here.
        actionBar = ((HomePageActivity) getActivity()).getSupportActionBar();
        homePageActivity = (HomePageActivity) getActivity();
        activity = (AppCompatActivity) getActivity();

        // The fragment's own toolbar replaces the activity's action bar. Its navigation icon is
        // the drawer shadow drawable, and the click listener set below opens the drawer.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);

        // Computed only once per view creation. A view kept alive across midnight keeps the
        // previous day's window bounds until it is recreated.
        morningStart = InfogeonUtil.getMorningStartUnixTime();
        moringEnd = InfogeonUtil.getMorningUnixTime();
        afternoonEnd = InfogeonUtil.getAfternoonUnixTime();
        nextDayMorningStart = InfogeonUtil.getMorningNextDayStartUnixTime();

        leaderboardLL = (LinearLayout) rootView.findViewById(R.id.leaderboardLL);
        discussionLL = (LinearLayout) rootView.findViewById(R.id.discussionLL);
        channel_count_linear = (LinearLayout) rootView.findViewById(R.id.channel_count_linear);
        channel_dashboardLL = (LinearLayout) rootView.findViewById(R.id.channel_dashboardLL);
        module_count_linear = (LinearLayout) rootView.findViewById(R.id.module_count_linear);
        module_completion_linear = (LinearLayout) rootView.findViewById(R.id.module_completion_linear);
        homeImageCardview = (CardView) rootView.findViewById(R.id.home_image_cardview);
        newMsgCardview = (CardView) rootView.findViewById(R.id.new_mod_cardview);
        discussion_cardview = (CardView) rootView.findViewById(R.id.discussion_cardview);
        leaderboard_cardview = (CardView) rootView.findViewById(R.id.leaderboard_cardview);
        homeImageView = (ImageView) rootView.findViewById(R.id.home_image);
        userRankIV = (ImageView) rootView.findViewById(R.id.userRankIV);
        userRankTv = (CustomFontTextView) rootView.findViewById(R.id.userRankTv);
        rewards_count = (CustomFontTextView) rootView.findViewById(R.id.rewards_count);
        noti_cardview = (CardView) rootView.findViewById(R.id.noti_cardview);
        chat_cardview = (CardView) rootView.findViewById(R.id.chat_cardview);
        rewards_cardview = (CardView) rootView.findViewById(R.id.rewards_cardview);
        inputSearch = (EditText) rootView.findViewById(R.id.ed_account_search);
        im_back = (ImageView) rootView.findViewById(R.id.im_back_button);
        im_search = (ImageView) rootView.findViewById(R.id.search_button);
        notification_icon = (ImageView) rootView.findViewById(R.id.notification_icon);
        notification_countinfo = (ImageView) rootView.findViewById(R.id.notification_countinfo);
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        home_overallView = (NestedScrollView) rootView.findViewById(R.id.home_overallView);
        home_list_view = (RecyclerViewEmptySupport) rootView.findViewById(R.id.home_list_view);
        formsub_parent_lin_layout = (LinearLayout) rootView.findViewById(R.id.formsub_parent_lin_layout);
        emptyRelative = (RelativeLayout) rootView.findViewById(R.id.empty_view);

        carouselView = (CarouselView) rootView.findViewById(R.id.carouselHomeView);

        swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeView.setColorSchemeResources(R.color.lightblue, R.color.red, R.color.lightgreen);

        // With the empty view attached, the search list shows emptyRelative when it has no rows.
        home_list_view.setEmptyView(emptyRelative);
        home_list_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Navigation Drawer
        final DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        final ListView mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
        // Lets the host activity wire its drawer list, using the activity's current bottom_pos.
        homePageActivity.navigationDrawer(mDrawerLayout, mDrawerList, homePageActivity.bottom_pos);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        latest_mod_more = (RelativeLayout) rootView.findViewById(R.id.latest_mod_more);
        latest_form_more = (RelativeLayout) rootView.findViewById(R.id.latest_form_more);
        latestModMore = (TextView) rootView.findViewById(R.id.latestModMore);
        latestFormMore = (TextView) rootView.findViewById(R.id.latestFormMore);
        channels_linearLayout = (LinearLayout) rootView.findViewById(R.id.channels_linearLayout);
        latestMod_linearLayout = (LinearLayout) rootView.findViewById(R.id.latestMod_linearLayout);
        forms_linearLayout = (LinearLayout) rootView.findViewById(R.id.forms_linearLayout);
        hotLeads_linearLayout = (LinearLayout) rootView.findViewById(R.id.hotLeads_linearLayout);
        leads_more_lin_layout = (LinearLayout) rootView.findViewById(R.id.leads_more_lin_layout);
        leadsSeeMore = (TextView) rootView.findViewById(R.id.leadsSeeMore);
        myPins_linearLayout = (LinearLayout) rootView.findViewById(R.id.myPins_linearLayout);
        carousalLL = (LinearLayout) rootView.findViewById(R.id.carousalLL);
        channel_cardView = (CardView) rootView.findViewById(R.id.channles_cardview);
        modulesRecyclerView = (RecyclerView) rootView.findViewById(R.id.modules_recView);
        channelRecyclerView = (RecyclerView) rootView.findViewById(R.id.channels_recView);
        formListRecyclerView = (RecyclerView) rootView.findViewById(R.id.forms_recView);
        leadsRecyclerView = (RecyclerView) rootView.findViewById(R.id.leads_recView);
        home_clear = (CustomFontTextView) rootView.findViewById(R.id.msg_clear);
        unreadComm_count = (CustomFontTextView) rootView.findViewById(R.id.unreadComm_count);
        // The handler is created only here. setUserVisibleHint treats a null handler as a sign
        // that the view has not been created yet.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        channelModTitels = infogeonDatabaseHandler.getAllChannelModuleName(1);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        welcomeMsg = (CustomFontTextView) rootView.findViewById(R.id.welcome_msg);
        // Obtain the shared Tracker instance.
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // All flags, timestamps and the user's first name are read from the "infogeon" preference
        // file. The shared editor commits writes synchronously.
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        HashMap<String, String> bright = InfogeonUtil.getCookieToken(getActivity());
        cookie = bright.get("Cookie");
        token = bright.get("token");
        cardSearchTop = (CardView) rootView.findViewById(R.id.account_top_view);

        pin_cardView = (CardView) rootView.findViewById(R.id.pins_cardview);
        instant_alertLL = (LinearLayout) rootView.findViewById(R.id.instant_alertLL);
        dataLL = (LinearLayout) rootView.findViewById(R.id.dataLL);

        mypins_listview = (RecyclerViewEmptySupport) rootView.findViewById(R.id.mypins_listview);
        mypins_listview.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mypins_listview.setNestedScrollingEnabled(false);
        appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        seperation1 = rootView.findViewById(R.id.seperation1);
        seperation2 = rootView.findViewById(R.id.seperation2);
        seperation3 = rootView.findViewById(R.id.seperation3);
        content = sharedPreferences.getString("content", "");
        form = sharedPreferences.getString("reporting", "");
        leads = sharedPreferences.getString("leads", "");
        // The carousel advances every 6000 ms (six seconds) unless a video has paused it.
        carouselView.setSlideInterval(6000);

        // Hides the home image card and records when the user dismissed it. setHomeMessageView
        // compares that timestamp with the day windows to decide when the card comes back.
        home_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSharedPreferences.putLong("home_image_clear_timestamp", InfogeonUtil.getLongUnixTime()).commit();
                homeImageCardview.setVisibility(View.GONE);
                homeImageView.setVisibility(View.GONE);
            }
        });


        // Leaves search mode. It clears the static text, restores the dashboard and toolbar, and
        // hides the keyboard after its 200 ms delay.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    homeSearchStr = "";
                    home_overallView.setVisibility(View.VISIBLE);
                    home_list_view.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Enters search mode. The search card takes the toolbar's place and the keyboard opens
        // after 200 ms.
        im_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                    openKeyBoard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each non-empty change starts a new background search thread. getOfflineHomeSearchData
        // drops any result whose query no longer matches the box, so only the latest query's rows
        // are shown. Exceptions here are swallowed.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    homeSearchStr = s.toString();
                    if (s.toString().isEmpty()) {
                        home_overallView.setVisibility(View.VISIBLE);
                        home_list_view.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    } else {
                        if (s.length() >= 1) {
                            setUpLocalHomeSearchData();
                        }
                        home_overallView.setVisibility(View.GONE);
                        home_list_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Repeats the same visibility switch after the edit is applied. Clearing the box
            // always restores the dashboard, even when the search thread posts nothing.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    home_overallView.setVisibility(View.VISIBLE);
                    home_list_view.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                } else {
                    home_overallView.setVisibility(View.GONE);
                    home_list_view.setVisibility(View.VISIBLE);
                }
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabDots);

        // Leaderboard and rewards taps both open ProfileActivityTab. The rewards card also passes
        // fromHome set to true.
        leaderboardLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileActivityTab.class);

                startActivity(intent);
            }
        });

        discussionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PendingChatModuleListActivity.class);

                startActivity(intent);
            }
        });
        instant_alertLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InstantAlertsActivity.class);

                getActivity().startActivity(intent);
            }
        });
        dataLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GarmevoAnalyticsActivity.class);

                getActivity().startActivity(intent);
            }
        });

        rewards_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileActivityTab.class);
                intent.putExtra("fromHome", true);
                startActivity(intent);
            }
        });

        // All four receivers are registered on the activity with CATEGORY_DEFAULT. Each
        // registration is paired with an unregister call in onDestroyView, so a new receiver field
        // needs both.
        receiver = new LeaderboardRequestReceiver();
        IntentFilter filter = new IntentFilter(LeaderboardRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(receiver, filter);

        homeImageReceiver = new HomeImageRequestReceiver();
        IntentFilter homeImageReceiverfilter = new IntentFilter(HomeImageRequestReceiver.PROCESS_RESPONSE);
        homeImageReceiverfilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(homeImageReceiver, homeImageReceiverfilter);

        reward_receiver = new RewardListReceiver();
        IntentFilter reward_filter = new IntentFilter(RewardListReceiver.PROCESS_RESPONSE);
        reward_filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(reward_receiver, reward_filter);

        homeRefreshRequestReceiver = new HomeRefreshRequestReceiver();
        IntentFilter homerefreshReceiverfilter = new IntentFilter(HomeRefreshRequestReceiver.PROCESS_RESPONSE);
        homerefreshReceiverfilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(homeRefreshRequestReceiver, homerefreshReceiverfilter);


        // Online, it starts the push, file, content and lead services and several account and
        // taxonomy download tasks; the spinner stops only when HomeRefreshRequestReceiver fires.
        // Offline, it stops the spinner right away and shows a toast.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("Swipe", "Refreshing Number");
                if (InfogeonUtil.isOnline(getActivity())) {
                    Intent intent = new Intent(getActivity(), ConnectionPushDataToSever.class);
                    getActivity().startService(intent);
                    Intent fileIntent = new Intent(getActivity(), DownloadService.class);
                    getActivity().startService(fileIntent);
                    Intent chid = new Intent(getActivity(), DownloadContentService.class);
                    chid.putExtra("channel", true);
                    chid.putExtra("module", true);
                    chid.putExtra("module_docs", true);
                    chid.putExtra("HTML", true);
                    getActivity().startService(chid);
                    Intent leadService = new Intent(getActivity(), DownloadLeadService.class);
                    getActivity().startService(leadService);
                    new DownloadAccountListAsycTask().getAllAccountsData(getActivity(), cookie, token);
                    new DownloadAccountProfileFieldAsycTask().getAllAccountsProfileFieldData(getActivity(), cookie, token);
                    new DownloadAccountProfileFieldDataAsycTask().getAllAccountsProfileFieldUserData(getActivity(), cookie, token, null);
                    new DownloadCodeSearchAsyncTask().getCodeSearchData(getActivity(), cookie, token, null, null, null);
                    new DownloadTaxonomyTermAsyncTask().getAllTaxonomyTerms(getActivity(), cookie, token);

                } else {
                    swipeView.setRefreshing(false);
                    swipeView.setEnabled(true);
                    InfogeonUtil.showToast(getActivity(), "Please turn on your Wi-Fi or Mobile Data for continue.");
                }
            }
        });

        initialHomePageData();
        return rootView;
    }

    /**
     * Rereads the three feature flags and rebuilds the page. Channels and the top image are posted
     * to the main handler. Notifications, modules, forms and leads load on one new thread that
     * posts its own view updates, and pins are posted last. HomeRefreshRequestReceiver calls it
     * again after a refresh.
     */
    private void initialHomePageData() {
        content = sharedPreferences.getString("content", "");
        form = sharedPreferences.getString("reporting", "");
        leads = sharedPreferences.getString("leads", "");

        // Only the two uniform cases are handled here: all three flags "0" hides every section,
        // and none of them "0" shows every section. In mixed cases visibility is left as it was,
        // and each loader below sets its own section.
        if (content.equals("0") && form.equals("0") && leads.equals("0")) {
            carousalLL.setVisibility(View.GONE);
            channels_linearLayout.setVisibility(View.GONE);
            latestMod_linearLayout.setVisibility(View.GONE);
            forms_linearLayout.setVisibility(View.GONE);
            hotLeads_linearLayout.setVisibility(View.GONE);
        } else if (!content.equals("0") && !form.equals("0") && !leads.equals("0")) {
            carousalLL.setVisibility(View.VISIBLE);
            channels_linearLayout.setVisibility(View.VISIBLE);
            latestMod_linearLayout.setVisibility(View.VISIBLE);
            forms_linearLayout.setVisibility(View.VISIBLE);
            hotLeads_linearLayout.setVisibility(View.VISIBLE);
        }
        // A new ViewPagerAdapter with new child fragments is built on every call, and the tabs are
        // then rebound to it.
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);

        // Posted rather than run directly. When called from onCreateView it runs after the view
        // has been returned, and it stays ahead of the pins load posted further down.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                setHomeImage();
                getChannelData();
            }
        });

        // Database reads run off the main thread here. Each of these loaders posts its view
        // changes back through `refresh`. getLeads is an exception: it posts all of its work,
        // including its database reads, to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setUpNotificationView();
                getTopModules();
                getFormsList();
                getLeads();
            }
        }).start();
        setUpLocalMyPinsData();

        if (content.equals("0")) {
            leaderboardLL.setVisibility(View.GONE);
            seperation1.setVisibility(View.GONE);
            discussionLL.setVisibility(View.GONE);
            seperation2.setVisibility(View.GONE);
        } else {
            leaderboardLL.setVisibility(View.VISIBLE);
            seperation1.setVisibility(View.VISIBLE);
            discussionLL.setVisibility(View.VISIBLE);
            seperation2.setVisibility(View.VISIBLE);
        }

        // The data entry appears only when the "garmevo_insights" preference is 1. The default of
        // 0 hides it.
        if (sharedPreferences.getInt("garmevo_insights",0)==1){
            dataLL.setVisibility(View.VISIBLE);
            seperation3.setVisibility(View.VISIBLE);
        }else{
            dataLL.setVisibility(View.GONE);
            seperation3.setVisibility(View.GONE);
        }

        // seperation3 is shared by the data entry and the instant-alerts entry, and this later
        // check decides it. For example, with insights enabled and no alerts, the separator ends
        // up hidden.
        if (infogeonDatabaseHandler.getAllInstantAlerts("").size() == 0){
            instant_alertLL.setVisibility(View.GONE);
            seperation3.setVisibility(View.GONE);
        }else{
            instant_alertLL.setVisibility(View.VISIBLE);
            seperation3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts rewards newer than "rewards_last_seen_time". Exactly one opens the unbox dialog; zero
     * hides the rewards card; more than one shows the card with the count. It runs from onResume
     * and from RewardListReceiver, always posted to the main thread.
     */
    public void showRewardsData() {

        try {
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    long lastSeenTime = sharedPreferences.getLong("rewards_last_seen_time", 0);
                    int rewardCount = infogeonDatabaseHandler.getRewardsCount(String.valueOf(lastSeenTime));
                    ArrayList<RewardsDataBean> rewardsDataBean = infogeonDatabaseHandler.getRewardsDataList("");
                    if (rewardCount == 1) {

                        rewards_cardview.setVisibility(View.GONE);
                        final Dialog dialog = new Dialog(getActivity());
                        // The dialog uses the first entry of getRewardsDataList(""), not a reward
                        // picked by the count query.
                        RewardsDataBean dataBean = rewardsDataBean.get(0);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.homepage_reward_dialog);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setCancelable(true);
                        dialog.show();
                        // Set while the dialog is up, so RewardListReceiver does not open a second
                        // one. Dismissing the dialog clears it.
                        dialogIsShown = true;
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                dialogIsShown = false;
                            }
                        });
                        ImageView finishButton = (ImageView) dialog.findViewById(R.id.finishButton);
                        ImageView backImg = (ImageView) dialog.findViewById(R.id.insideRewardbackImg);
                        CustomFontTextView unbox_giftTV = (CustomFontTextView) dialog.findViewById(R.id.unbox_giftTV);

                        finishButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                 dialog.dismiss();
                            }
                        });
                        // Unboxing opens the profile tab with fromHome set to true and then closes
                        // the dialog. The dismiss listener clears the flag as well.
                        unbox_giftTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ProfileActivityTab.class);
                                intent.putExtra("fromHome", true);
                                startActivity(intent);
                                dialog.dismiss();
                                dialogIsShown = false;
                            }
                        });

                    } else if (rewardCount == 0) {
                        rewards_cardview.setVisibility(View.GONE);
                    } else if (rewardCount > 1) {
                        rewards_cardview.setVisibility(View.VISIBLE);
                        rewards_count.setText(String.valueOf(rewardCount));
                    }


                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread through `refresh`. It refreshes the module-count map, the
     * unread-comments badge and the active-module list before building the horizontal channel
     * list. Pins and search read what it stores in channlesModCount.
     */
    private void getChannelData() {

        channelsAdapter = new ChannelsAdapter(channelsList, getActivity());
        channelRecyclerView.setHasFixedSize(true);
        channlesModCount = infogeonDatabaseHandler.getChannelsModulesCount();
        int newModCount = infogeonDatabaseHandler.getModuleChatUnreadOverallCount();
        // Unread comment count badge. A count of 0 hides the badge rather than showing "0".
        unreadComm_count.setText(String.valueOf(newModCount));
        if (newModCount == 0) {
            unreadComm_count.setVisibility(View.GONE);
        } else {
            unreadComm_count.setVisibility(View.VISIBLE);
        }
        // Must run before the pins load: the module-pin filter reads the moduleActiveList it
        // fills.
        setActiveModules();
        List<ContentListDataBean> contentList = infogeonDatabaseHandler.getAllChannelList("", "");
        channelsGlobal.clear();
        channelsList.clear();

        if (content.equals("0")) {
            channels_linearLayout.setVisibility(View.GONE);
        } else {
            channels_linearLayout.setVisibility(View.VISIBLE);
        }
        if (!content.equals("0")) {
            // Percent done is completed modules * 100 / module count, in integer math. For
            // example, 3 of 8 gives 300 / 8 = 37. Channels with no count entry go only into
            // channelsGlobal and are never shown in the list.
            for (int i = 0; i < contentList.size(); i++) {
                Channels channels = new Channels();
                ContentListDataBean dataBean = contentList.get(i);

                channels.setChannel_image(dataBean.getChannel_image());
                channels.setChannel_name(dataBean.getChannel_name());
                channels.setChid(dataBean.getChid());
                channels.setCh_desc(dataBean.getChannel_desc());
                String moduleCount = channlesModCount.get(dataBean.getChid());
                if (moduleCount != null) {
                    int completedModulesCount = infogeonDatabaseHandler.getChannelCompletedModulesCount(dataBean.getChid());
                    int completedPercent = completedModulesCount * 100 / Integer.parseInt(moduleCount);
                    channels.setChannel_modules(moduleCount);
                    channels.setChannel_percent(String.valueOf(completedPercent));
                    channelsList.add(channels);
                }
                channelsGlobal.add(channels);
            }
        }

        // Visibility depends on channelsGlobal, so the section shows when channels exist even if
        // none of them has a module count and the list is empty.
        if (channelsGlobal.size() == 0 || content.equals("0")) {
            channels_linearLayout.setVisibility(View.GONE);
        } else {
            channels_linearLayout.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager channelRecycle = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        channelRecyclerView.setLayoutManager(channelRecycle);
        channelRecyclerView.setItemAnimator(new DefaultItemAnimator());
        channelRecyclerView.setAdapter(channelsAdapter);
    }

    /**
     * A channel is active when it has an entry in a freshly loaded module-count map. The ids of
     * active channels select moduleActiveList, and their number is stored in channelCountValue.
     */
    private void setActiveModules() {
        ArrayList<ContentListDataBean> channelDataBean = infogeonDatabaseHandler.getAllChannelList("", "");
        LinkedHashMap<String, String> channlesModCount1 = infogeonDatabaseHandler.getChannelsModulesCount();
        ArrayList<String> activeChannels = new ArrayList<>();
        channelCountValue = 0;
        for (int i = 0; i < channelDataBean.size(); i++) {
            if (channlesModCount1.get(channelDataBean.get(i).getChid()) != null) {
                channelCountValue++;
                activeChannels.add(channelDataBean.get(i).getChid());
            }
        }
        moduleActiveList = infogeonDatabaseHandler.getAllActvieModulesList("", activeChannels);
    }

    /**
     * Runs on a background thread. It takes the first three modules from getLast60DaysModulesData
     * and computes each one's percent from viewed and total document counts. Both count maps are
     * kept in fields for the pins adapter.
     */
    private void getTopModules() {
        ArrayList<Modules> modulesBean = infogeonDatabaseHandler.getLast60DaysModulesData();
        System.out.println("asfsa"+modulesBean.size());
        modulesDocumentCount = infogeonDatabaseHandler.getModulesDocumentsCount();
        ModulesViewedDocumentCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
        final List<Modules> topModules = new ArrayList<>();

        int size= modulesBean.size();

        if(size>3){
            size = 3;
        }

        for (int i = 0; i < size; i++) {
            Modules modulesData = modulesBean.get(i);
            String mid = modulesData.getMid();
            String docCount = "";
            int viewedCount = 0;

            if (modulesDocumentCount.containsKey(mid)) {
                docCount = modulesDocumentCount.get(mid);
            }

            if (ModulesViewedDocumentCount.containsKey(mid)) {
                viewedCount = ModulesViewedDocumentCount.get(mid);
            }

            int completedPercentage = 0;
            try {
                // Percent is viewed * 100 / total. For example, 2 viewed of 5 gives 40. A total of
                // "0" or a missing total gives 0. Any completed_date other than "0" forces 100. If
                // the total is not numeric, the percent stays 0 and the completed-date check is
                // skipped.
                if (!docCount.equals("0") && !docCount.equals("")) {
                    completedPercentage = viewedCount * 100 / Integer.parseInt(docCount);
                } else {
                    completedPercentage = 0;
                }

                if(!modulesData.getCompleted_date().equals("0")){
                    completedPercentage = 100;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            modulesData.setPercent_completed(String.valueOf(completedPercentage));
            topModules.add(modulesData);
        }

        // Swaps the shown lists on the main thread. The "more" label counts the modules beyond the
        // first three: 7 modules gives "+4 More", while 3 or fewer hides it. The section hides
        // when content is "0" or no modules came back.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                modulesList.clear();
                modulesList.addAll(topModules);
                modulesGlobal.clear();
                modulesGlobal.addAll(topModules);
                LinearLayoutManager modulesRecycle = new LinearLayoutManager(getActivity());
                modulesRecyclerView.setLayoutManager(modulesRecycle);
                modulesAdapter = new ModulesAdapter(modulesList, getActivity());
                modulesRecyclerView.setHasFixedSize(true);
                modulesRecyclerView.setItemAnimator(new DefaultItemAnimator());
                modulesRecyclerView.setAdapter(modulesAdapter);
                int modulesSize = modulesBean.size();

                if (modulesSize <= 3) {
                    latest_mod_more.setVisibility(View.GONE);
                } else {
                    latestModMore.setText("+" + String.valueOf(modulesSize - 3) + " More");
                    latest_mod_more.setVisibility(View.VISIBLE);
                }

                latest_mod_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ModuleTopListActivity.class);
                        startActivity(intent);
                    }
                });

                if (content.equals("0") || modulesSize == 0) {
                    latestMod_linearLayout.setVisibility(View.GONE);
                } else {
                    latestMod_linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on a background thread. It reads the total report count (filtered by "0" and three
     * blank arguments) and the three most recent reports, then posts the list to the main thread.
     * For example, a total of 5 shows "+2 More".
     */
    private void getFormsList() {
        getFormListCount = infogeonDatabaseHandler.getReportListCount("0", "", "", "");
        formsList = infogeonDatabaseHandler.getRecentThreeReportList();
        refresh.post(new Runnable() {
            @Override
            public void run() {

                LinearLayoutManager formsRecycle = new LinearLayoutManager(getActivity());
                formListRecyclerView.setLayoutManager(formsRecycle);
                formsAdapter = new FormsAdapter(formsList, getActivity());
                formListRecyclerView.setHasFixedSize(true);
                formListRecyclerView.setItemAnimator(new DefaultItemAnimator());
                formListRecyclerView.setAdapter(formsAdapter);


                if (getFormListCount <= 3) {
                    latest_form_more.setVisibility(View.GONE);
                } else {
                    int formMoreNumber = getFormListCount - 3;
                    latestFormMore.setText("+" + String.valueOf(formMoreNumber) + " More");
                    latest_form_more.setVisibility(View.VISIBLE);
                }
                latest_form_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FormFullListActivity.class);
                        startActivity(intent);
                    }
                });
                // The forms section hides when the reporting flag is "0" or the recent list is
                // empty; otherwise it shows.
                if (form.equals("0")) {
                    forms_linearLayout.setVisibility(View.GONE);
                } else if (formsList.size() == 0) {
                    forms_linearLayout.setVisibility(View.GONE);
                } else {
                    forms_linearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * All work, including the database reads, runs on the main thread through `refresh`. The list
     * comes from getFilteredDFWLeads("0","3",""). The "more" count, however, comes from
     * getDFWLeadsCount.
     */
    private void getLeads() {
        refresh.post(new Runnable() {
            @Override
            public void run() {
                leadsBeans = infogeonDatabaseHandler.getFilteredDFWLeads("0","3","");


                LinearLayoutManager leadsRecycle = new LinearLayoutManager(getActivity());
                leadsRecyclerView.setLayoutManager(leadsRecycle);
                leadsAdapter = new LeadsAdapter(leadsBeans, getActivity());
                leadsRecyclerView.setHasFixedSize(true);
                leadsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                leadsRecyclerView.setAdapter(leadsAdapter);

                if (leads.equals("0")) {
                    hotLeads_linearLayout.setVisibility(View.GONE);
                } else {
                    hotLeads_linearLayout.setVisibility(View.VISIBLE);
                    int size = infogeonDatabaseHandler.getDFWLeadsCount();
                    if (size == 0 || leads.equals("0")) {
                        hotLeads_linearLayout.setVisibility(View.GONE);
                    } else {
                        hotLeads_linearLayout.setVisibility(View.VISIBLE);
                        // For example, 5 leads in total shows "+2 more", while 3 or fewer hides
                        // the link. The link's click listener is attached only while the leads
                        // flag is not "0".
                        if (size > 3) {
                            int count = size - 3;
                            leadsSeeMore.setText("+"+count+" more");
                            leads_more_lin_layout.setVisibility(View.VISIBLE);
                        }else{
                            leads_more_lin_layout.setVisibility(View.GONE);
                        }
                    }
                    leads_more_lin_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MoreLeadsActivity.class);
                            intent.putExtra("filter","hotleads");
                            startActivity(intent);
                        }
                    });
                }

            }
        });
    }

    /**
     * Defers the pins load to the main thread. From initialHomePageData it is posted after
     * getChannelData, so channlesModCount and moduleActiveList are already filled when the filter
     * reads them.
     */
    private void setUpLocalMyPinsData() {
        refresh.post(new Runnable() {
            @Override
            public void run() {
                getOfflineMyPinsData();
            }
        });
    }

    /**
     * Keeps only the pins whose feature is enabled and whose target still exists. Pins of any
     * other type are deleted from the database. The adapter is then posted with the kept list. The
     * section wrapper follows the raw pin count, but the card follows the kept count.
     */
    private void getOfflineMyPinsData() {
        try {
            List<MyPinsDataBean> mypins = infogeonDatabaseHandler.getAllPinData("");
            infogeonDatabaseHandler.getAllPinDataCount();
            System.out.println("my pins Count>>>" + mypins.size());
            // These maps are refreshed on every pins load. The filter below, the pins adapter and
            // the search filter all read them.
            accountsGuids = infogeonDatabaseHandler.getAllAccountsIDsGuids();
            accountsNames = infogeonDatabaseHandler.getAllAccountsGuidsNames();
            if (mypins.size() == 0) {
                myPins_linearLayout.setVisibility(View.GONE);
            } else {
                myPins_linearLayout.setVisibility(View.VISIBLE);
            }
            myPins.clear();
            for (int i = 0; i < mypins.size(); i++) {
                // Type 0 (channel) pins stay only when their channel has a module count and
                // content is "1".
                if (mypins.get(i).getPin_type().equals("0") && channlesModCount.get(mypins.get(i).getChid()) != null) {
                    if (content.equals("1")) {
                        myPins.add(mypins.get(i));
                    }
                } else if (mypins.get(i).getPin_type().equals("1") && moduleActiveList.contains(mypins.get(i).getChid())) {
                    if (content.equals("1")) {
                        myPins.add(mypins.get(i));
                    }
                } else if (mypins.get(i).getPin_type().equals("2")) {
                    if (form.equals("1") || leads.equals("1")) {
                        myPins.add(mypins.get(i));
                    }
                } else if (mypins.get(i).getPin_type().equals("3")) {
                    if (form.equals("1")) {
                        if (mypins.get(i).getForm_guid().equals("0")) {
                            myPins.add(mypins.get(i));
                        } else if (accountsNames.get(mypins.get(i).getForm_guid()) != null) {
                            myPins.add(mypins.get(i));
                        }
                    }
                } else if (mypins.get(i).getPin_type().equals("4")) {
                    if (leads.equals("1")) {
                        myPins.add(mypins.get(i));
                    }
                } else {
                    if (mypins.get(i).getForm_guid().equals("0")) {
                        infogeonDatabaseHandler.deleteMyPinsData(mypins.get(i).getChid(), mypins.get(i).getPin_type());
                    } else {
                        infogeonDatabaseHandler.deleteMyPinsAccountFormData(mypins.get(i).getChid(), mypins.get(i).getPin_type(), mypins.get(i).getForm_guid());
                    }
                }
            }

            // A second post, even when this already runs on the main thread. A new adapter is
            // built over the myPins field on every load, and swipe handling is attached to the
            // list.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (myPins != null && getActivity() != null) {
                        my_pins_adapter = new MyPinsListAdapter(getActivity(), R.layout.channel_list_overview_single_layout, myPins);
                        mypins_listview.setAdapter(my_pins_adapter);
                        my_pins_adapter.notifyDataSetChanged();
                        initSwipe();
                    }
                    if (myPins.size() > 0){
                        pin_cardView.setVisibility(View.VISIBLE);
                    }else{
                        pin_cardView.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pins with an account form (type 3 with a form_guid other than "0") are deleted by chid, type
     * and guid; all others by chid and type. Removing a channel pin also updates
     * ChannelListFragment's static pin map and sets its homeChannelsPinRemoved flag. Failures are
     * swallowed.
     */
    private void deleteMyPinsDataFromDB(final MyPinsDataBean dataBean) {
        try {
            if (dataBean.getPin_type().equals("3") && !dataBean.getForm_guid().equals("0")) {
                infogeonDatabaseHandler.deleteMyPinsAccountFormData(dataBean.getChid(), dataBean.getPin_type(), dataBean.getForm_guid());
            } else {
                infogeonDatabaseHandler.deleteMyPinsData(dataBean.getChid(), dataBean.getPin_type());
            }
            if (dataBean.getPin_type().equals("0")) {
                if (ChannelListFragment.channlesPinInfo.get(dataBean.getChid()) != null) {
                    ChannelListFragment.homeChannelsPinRemoved = true;
                    ChannelListFragment.channlesPinInfo.remove(dataBean.getChid());
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Opens the screen for a tapped pin by type: 0 channel, 1 module, 2 account (only when
     * accountsGuids knows the chid), 3 form, 4 lead. Form pins run a submission check first, and
     * chid must be numeric for them or parseInt throws here.
     */
    private void OnRecycleClickMyPins(final MyPinsDataBean dataBean) {
        if (dataBean.getPin_type().equals("0")) {
            Intent i = new Intent(getActivity(), ChannelDetailsActivity.class);
            i.putExtra("chid", dataBean.getChid());
            startActivity(i);
        } else if (dataBean.getPin_type().equals("1")) {
            Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            intent.putExtra("mid", dataBean.getChid());
            startActivity(intent);
        } else if (dataBean.getPin_type().equals("2")) {
            if (accountsGuids.get(dataBean.getChid()) != null) {
                Intent i = new Intent(getActivity(), AccountDetailsActivityParallaxView.class);
                i.putExtra("guid", accountsGuids.get(dataBean.getChid()));
                startActivity(i);
            }
        } else if (dataBean.getPin_type().equals("3")) {
            Date date = Calendar.getInstance().getTime();
            // The range runs from the time InfogeonUtil gives for date "0" to the end of today,
            // with today formatted as dd-MM-yyyy in the default locale. Submissions of this form
            // within that range are counted.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = sdf.format(date);
            String startFrom = String.valueOf(InfogeonUtil.getUnixTimeFromDate(String.valueOf(0)));
            String startTo = String.valueOf(InfogeonUtil.getLastUnixTimeFromDate(formattedDate));
            String report_id = "0";
            int count = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount(report_id, dataBean.getChid(), startFrom, startTo, 0);
            int item_option = 0;
            item_option = infogeonDatabaseHandler.getPointsandSubmissionValue(Integer.parseInt(dataBean.getChid()), true);
            // When getPointsandSubmissionValue returns 1, a form already submitted (count > 0)
            // shows a dialog that can only be cancelled. Otherwise the dialog's select button
            // opens the form with guid "0". Any other value opens the form at once with the pin's
            // own form_guid.
            if (item_option == 1) {
                if (count > 0) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.form_submission_dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    dialog.show();
                    TextView cancelView = (TextView) dialog.findViewById(R.id.cancelTv);
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.form_alert_dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    dialog.show();
                    TextView selectView = (TextView) dialog.findViewById(R.id.selectTv);
                    TextView cancelView = (TextView) dialog.findViewById(R.id.cancelTv);

                    selectView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            openFormFromNid(String.valueOf(dataBean.getChid()),"0", false);
                        }
                    });
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                openFormFromNid(dataBean.getChid(), dataBean.getForm_guid(), true);
            }
        } else if (dataBean.getPin_type().equals("4")) {
            Intent i = new Intent(getActivity(), LeadDetailsActivity.class);
            i.putExtra("leadId", "" + dataBean.getChid());
            getActivity().startActivity(i);
        }
    }

    /**
     * The pager parent calls this whenever visibility changes, possibly before onCreateView. A
     * null database handler marks that case and skips the reload. Becoming visible reloads pins,
     * forms and the top image. Becoming hidden pauses the current video.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (infogeonDatabaseHandler != null) {
                setUpLocalMyPinsData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getFormsList();
                    }
                }).start();
                setHomeImage();
            }
        } else {
            if (currentVideoView != null) {
                currentVideoView.pause();
            }
        }
    }

    /**
     * Restores any pending search, then picks the single-image mode or the carousel mode. The
     * carousel is used only when "home_images" parses to a non-empty JSON array. Otherwise the
     * "home_image" URL, when not blank, is loaded through ImageLoader.
     */
    private void setHomeImage() {
        try {

            if (!homeSearchStr.equals("")) {
                inputSearch.setText(homeSearchStr);
                inputSearch.requestFocus();
                appBar.setVisibility(View.GONE);
                cardSearchTop.setVisibility(View.VISIBLE);
            }

            String home_image = sharedPreferences.getString("home_image", "");
            String videoImagesGuid = sharedPreferences.getString("home_images", "");
            boolean hasvideoCarosel = false;

            if (videoImagesGuid != null) {
                try {
                    homeImagesArray = new JSONArray(videoImagesGuid);
                    if (homeImagesArray.length() > 0) {
                        hasvideoCarosel = true;
                    }
                } catch (Exception e) {
                    // an unparsable list falls back to the single home image
                }
            }

            if (!hasvideoCarosel) {
                homeImageView.setVisibility(View.VISIBLE);
                carouselView.setVisibility(View.GONE);
                System.out.println("home image>>>" + String.valueOf(home_image.hashCode()));
                System.out.println("home image hash>>>" + String.valueOf(home_image.hashCode()));
                if (!home_image.equals("")) {
                    ImageLoader imageLoader = new ImageLoader(getActivity(), true);
                    imageLoader.DisplayHomeImage(home_image, homeImageView, 350, null);
                }
                // Same width-based height as the carousel pages. For example, a 720 px wide screen
                // gives (int)(720 / 1.77777778) = 404 px.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int h = displaymetrics.heightPixels;
                double ratio = 1.77777778;
                int w = (int) (displaymetrics.widthPixels / ratio);
                homeImageView.requestLayout();
                homeImageView.getLayoutParams().height = w;
            } else {
                if (homeImagesArray.length() > 0) {
                    // The stored page views are cleared before the page count is reset, since the
                    // view listener fills the list again as pages are built.
                    caroselView.clear();
                    homeImageView.setVisibility(View.GONE);
                    carouselView.setVisibility(View.VISIBLE);
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int h = displaymetrics.heightPixels;
                    double ratio = 1.77777778;
                    int w = (int) (displaymetrics.widthPixels / ratio);
                    carouselView.requestLayout();
                    carouselView.getLayoutParams().height = w;
                    // Pages come from viewListenerHome, which indexes homeImagesArray, so the page
                    // count must equal the array length.
                    carouselView.setViewListener(viewListenerHome);
                    carouselView.setPageCount(homeImagesArray.length());
                    // One page listener per carousel view; later calls keep the existing one.
                    if (carouselListenerTarget != carouselView) {
                    carouselListenerTarget = carouselView;
                    carouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Leaving a video page pauses its video and shows its play button
                            // again. Entering a video page makes its video current. For example,
                            // moving from page 0 (video) to page 1 (image) pauses page 0 and
                            // leaves currentVideoView unchanged. A page stored as null throws
                            // here, and the catch prints it.
                            if (caroselLastPosition != position) {
                                caroselLastPosition = position;
                                try {
                                    if (homeImagesArray.getJSONObject(caroselPosition).getString("filemime").contains("video")) {
                                        final View customView = caroselView.get(caroselPosition);
                                        final ImageButton homePlayView = (ImageButton) customView.findViewById(R.id.homePlayView);
                                        final VideoView homeVideoView = (VideoView) customView.findViewById(R.id.homeVideoView);
                                        homePlayView.setVisibility(View.VISIBLE);
                                        homeVideoView.pause();
                                    }

                                    if (homeImagesArray.getJSONObject(position).getString("filemime").contains("video")) {
                                        final View customView = caroselView.get(position);
                                        final ImageButton homePlayView = (ImageButton) customView.findViewById(R.id.homePlayView);
                                        final VideoView homeVideoView = (VideoView) customView.findViewById(R.id.homeVideoView);
                                        homePlayView.setVisibility(View.VISIBLE);
                                        currentVideoView = homeVideoView;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (caroselPosition != position) {
                                    caroselPosition = position;
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    }
                } else {
                    homeImageView.setVisibility(View.VISIBLE);
                    carouselView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the greeting, then decides visibility for the home image card and the new-module card
     * from the times they were last dismissed. A card comes back once the morning or afternoon
     * window in which it was dismissed has ended. Dismissals from before today's morning start
     * come back after 5 am local time.
     */
    private void setHomeMessageView(){
        setWelcomeMessage();
        long homeClearTime = sharedPreferences.getLong("home_image_clear_timestamp", 0);
        long newModClearTime = sharedPreferences.getLong("new_message_clear_timestamp", 0);
        System.out.println("home clear>>>" + homeClearTime);
        System.out.println("new mod clear>>>" + newModClearTime);
        Date time = new Date();
        // For example, dismissed yesterday evening and opened today at 9:00: the first three
        // branches fail, afternoonEnd >= homeClearTime holds, and so do morningStart >
        // homeClearTime and 9 > 5, so the card shows. If no branch matches, the current visibility
        // is kept.
        if (homeClearTime == 0) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if (morningStart < homeClearTime && moringEnd > homeClearTime && moringEnd < InfogeonUtil.getLongUnixTime()) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if (moringEnd < homeClearTime && afternoonEnd > homeClearTime && afternoonEnd < InfogeonUtil.getLongUnixTime()) {
            homeImageCardview.setVisibility(View.VISIBLE);
            homeImageView.setVisibility(View.VISIBLE);
        } else if (afternoonEnd >= homeClearTime || nextDayMorningStart <= homeClearTime || nextDayMorningStart >= InfogeonUtil.getLongUnixTime()) {
            if (morningStart > homeClearTime && time.getHours() > 5) {
                homeImageCardview.setVisibility(View.VISIBLE);
                homeImageView.setVisibility(View.VISIBLE);
            } else {
                homeImageCardview.setVisibility(View.GONE);
                homeImageView.setVisibility(View.GONE);
            }
        }

        // Same rules as above, applied to the new-module card with the
        // "new_message_clear_timestamp" preference.
        if (newModClearTime == 0) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if(morningStart < newModClearTime && moringEnd > newModClearTime && moringEnd < InfogeonUtil.getLongUnixTime()) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if (moringEnd < newModClearTime && afternoonEnd > newModClearTime && afternoonEnd < InfogeonUtil.getLongUnixTime()) {
            newMsgCardview.setVisibility(View.VISIBLE);
        } else if (afternoonEnd >= newModClearTime || nextDayMorningStart <= newModClearTime || nextDayMorningStart >= InfogeonUtil.getLongUnixTime()) {
            if (morningStart > newModClearTime && time.getHours() > 5) {
                newMsgCardview.setVisibility(View.VISIBLE);
            } else {
                newMsgCardview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first run (the preference defaults to true) always gets the install greeting and then
     * stores false. After that the text depends on whether now falls in the morning window, the
     * afternoon window or neither. The name comes from "first_name".
     */
    private void setWelcomeMessage() {
        System.out.println("morning start>>>"+morningStart);
        System.out.println("morning end>>>"+moringEnd);
        System.out.println("afternoon end>>>"+afternoonEnd);
        if (sharedPreferences.getBoolean("app_installed_view", true)) {
            welcomeMsg.setText("Hi " + sharedPreferences.getString("first_name", "") + ", glad you're here.");
            editSharedPreferences.putBoolean("app_installed_view",false).commit();
        } else {
            if (morningStart < InfogeonUtil.getLongUnixTime() && moringEnd > InfogeonUtil.getLongUnixTime()) {
                welcomeMsg.setText("Hello " + sharedPreferences.getString("first_name", "") + ", let's get things done.");
            } else if (moringEnd < InfogeonUtil.getLongUnixTime() && afternoonEnd > InfogeonUtil.getLongUnixTime()) {
                welcomeMsg.setText("Hi " + sharedPreferences.getString("first_name", "") + ", what's next?");
            } else {
                welcomeMsg.setText("Hello " + sharedPreferences.getString("first_name", "") + ", glad you're back.");
            }
        }
    }

    /**
     * The pager calls this when the page's menu becomes visible. It restores search mode, posts a
     * greeting and image refresh only while no search text is pending, and reloads the module
     * titles the adapters use. Exceptions are caught and printed.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            System.out.println("on menu visibilty called");
            try {
                if (!homeSearchStr.equals("")) {
                    inputSearch.setText(homeSearchStr);
                    inputSearch.requestFocus();
                    appBar.setVisibility(View.GONE);
                    cardSearchTop.setVisibility(View.VISIBLE);
                }

                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        if (homeSearchStr.equals("")) {
                            setHomeMessageView();
                            setHomeImage();
                        }
                    }
                });
                channelModTitels = infogeonDatabaseHandler.getAllChannelModuleName(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The 200 ms delay lets the search card, made visible just before, take focus before the
     * keyboard is requested.
     */
    private void openKeyBoard() {

        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard from inputSearch's window after the same 200 ms delay.
     */
    private void closeKeyBoard() {

        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread, so several searches can run at once. The stale-result check
     * in getOfflineHomeSearchData keeps only the current query's rows.
     */
    private void setUpLocalHomeSearchData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getOfflineHomeSearchData();
            }
        }).start();
    }

    /**
     * Runs on a background thread. It rebuilds the active-module list from the stored module-count
     * map. The first word of the query asks the database for hits, which are filtered by feature
     * flags. Each further word keeps only hits whose name contains it, ignoring case. The final
     * list is posted to the search adapter.
     */
    private void getOfflineHomeSearchData() {
        try {
            ArrayList<ContentListDataBean> channelDataBean = infogeonDatabaseHandler.getAllChannelList("", "");
            channelModDocTitels = infogeonDatabaseHandler.getAllChannelModuleName(2);

            ArrayList<String> activeChannels = new ArrayList<>();
            channelCountValue = 0;
            for (int i = 0; i < channelDataBean.size(); i++) {
                if (channlesModCount.get(channelDataBean.get(i).getChid()) != null) {
                    channelCountValue++;
                    activeChannels.add(channelDataBean.get(i).getChid());
                }
            }
            moduleActiveList = infogeonDatabaseHandler.getAllActvieModulesList("", activeChannels);

            // The query is split on single spaces. For example, "sales  deck" gives ["sales", "",
            // "deck"]. An empty word matches every name, so it narrows nothing.
            String constraint = inputSearch.getText().toString().trim();
            String inputString[] = constraint.split(" ");
            ArrayList<MyPinsDataBean> myHomeSearch2 = new ArrayList<>();
            for (int i = 0; i < inputString.length; i++) {
                if (i == 0) {
                    ArrayList<MyPinsDataBean> searchHits = infogeonDatabaseHandler.getAllContentSearch(inputString[i], channlesModCount, moduleActiveList);
                    for (int j = 0; j < searchHits.size(); j++) {
                        String pinType = searchHits.get(j).getPin_type();
                        // Hits with no pin type are kept. Types 0, 1 and 5 need content "1"; type
                        // 4 needs leads "1"; type 3 needs reporting "1" and a form_guid of "0" or
                        // one known in accountsNames; type 2 is always kept. Any other type is
                        // dropped.
                        if (pinType == null) {
                            myHomeSearch2.add(searchHits.get(j));
                        } else if ((pinType.equals("0") || pinType.equals("1") || pinType.equals("5")) ? content.equals("1") : (pinType.equals("4")) ? leads.equals("1") : (pinType.equals("3")) ? (form.equals("1") && (searchHits.get(j).getForm_guid().equals("0") || accountsNames.get(searchHits.get(j).getForm_guid()) != null)) : pinType.equals("2")) {
                            myHomeSearch2.add(searchHits.get(j));
                        }
                    }
                } else {
                    ArrayList<MyPinsDataBean> narrowed = new ArrayList<>();
                    int size = myHomeSearch2.size();
                    for (int j = 0; j < size; j++) {
                        String channel = myHomeSearch2.get(j).getChannel_name();
                        channel = channel.toLowerCase();
                        // For example, "sales deck" first gets database hits for "sales". This
                        // step then keeps only those whose name, lowercased, contains "deck".
                        if (channel.contains(inputString[i].toLowerCase())) {
                            narrowed.add(myHomeSearch2.get(j));
                        }
                    }
                    myHomeSearch2 = narrowed;
                }
            }

            // A shallow copy is handed to the posted runnable, so the adapter gets its own list
            // object.
            final ArrayList<MyPinsDataBean> filtereddata = (ArrayList<MyPinsDataBean>) myHomeSearch2.clone();
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // A result is dropped when the box holds different, non-blank text by the time
                    // it reaches the main thread. When the box is blank, the dashboard is restored
                    // instead of showing the rows.
                    if (!inputSearch.getText().toString().equals("") && !constraint.equals(inputSearch.getText().toString().trim())) {
                        return;
                    }
                    if (!inputSearch.getText().toString().equals("")) {
                        home_overallView.setVisibility(View.GONE);
                        home_list_view.setVisibility(View.VISIBLE);
                        homeSearchAdapter = new MyHomeSearchAdapter(getActivity(), R.layout.channel_list_overview_single_layout, filtereddata);
                        home_list_view.setAdapter(homeSearchAdapter);
                        homeSearchAdapter.notifyDataSetChanged();
                    } else {
                        home_overallView.setVisibility(View.VISIBLE);
                        home_list_view.setVisibility(View.GONE);
                        emptyRelative.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same routing as pin taps, after closing the keyboard. Two differences: form hits always open
     * with guid "0", and type 5 document hits pass the document id from chid and the module id
     * from form_guid.
     */
    private void OnRecycleClickMyHome(final MyPinsDataBean dataBean, final int position) {
        closeKeyBoard();
        if (dataBean.getPin_type().equals("0")) {
            Intent i = new Intent(getActivity(), ChannelDetailsActivity.class);
            i.putExtra("chid", dataBean.getChid());
            startActivity(i);
        } else if (dataBean.getPin_type().equals("1")) {
            Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            intent.putExtra("mid", dataBean.getChid());
            startActivity(intent);
        } else if (dataBean.getPin_type().equals("2")) {
            if (accountsGuids.get(dataBean.getChid()) != null) {
                Intent i = new Intent(getActivity(), AccountDetailsActivityParallaxView.class);
                i.putExtra("guid", accountsGuids.get(dataBean.getChid()));
                startActivity(i);
            }
        } else if (dataBean.getPin_type().equals("3")) {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = sdf.format(date);
            String startFrom = String.valueOf(InfogeonUtil.getUnixTimeFromDate(String.valueOf(0)));
            String startTo = String.valueOf(InfogeonUtil.getLastUnixTimeFromDate(formattedDate));
            String report_id = "0";
            int count = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeByDatesCount(report_id, dataBean.getChid(), startFrom, startTo, 0);
            int item_option = 0;
            item_option = infogeonDatabaseHandler.getPointsandSubmissionValue(Integer.parseInt(dataBean.getChid()), true);
            if (item_option == 1) {
                if (count > 0) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.form_submission_dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    dialog.show();
                    TextView cancelView = (TextView) dialog.findViewById(R.id.cancelTv);
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.form_alert_dialog);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    dialog.show();
                    TextView selectView = (TextView) dialog.findViewById(R.id.selectTv);
                    TextView cancelView = (TextView) dialog.findViewById(R.id.cancelTv);

                    selectView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            openFormFromNid(String.valueOf(dataBean.getChid()),"0", false);
                        }
                    });
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                openFormFromNid(dataBean.getChid(), "0", false);
            }
        } else if (dataBean.getPin_type().equals("4")) {
            Intent i = new Intent(getActivity(), LeadDetailsActivity.class);
            i.putExtra("leadId", dataBean.getChid());
            startActivity(i);
        } else if (dataBean.getPin_type().equals("5")) {
            Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            intent.putExtra("docFile",dataBean.getChid());
            intent.putExtra("mid",dataBean.getForm_guid());
            startActivity(intent);
        }
    }

    /**
     * Pauses the current carousel video whenever the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(currentVideoView != null){
            currentVideoView.pause();
        }
    }


    /**
     * Only left swipes are handled, and dragging to reorder is refused. A swipe removes the row
     * through the adapter, which also deletes the pin from the database.
     */
    private void initSwipe() {
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    if (my_pins_adapter != null) {
                        my_pins_adapter.removeItem(position);
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // The icon square has a side of one third of the row height. For example, a
                    // 150 px row gives a 50 px icon spanning right-100 to right-50 horizontally
                    // and top+50 to top+100 vertically.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;
                    System.out.println("dx>>>" + dX);

                    // a left swipe draws the red delete background and icon
                    if (dX != 0 && !(dX > 0)) {
                        paint.setColor(Color.parseColor("#D32F2F"));
                        c.drawRect(new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom()), paint);
                        Bitmap icon_edit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete_white);
                        RectF icon_dest_edit = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(icon_edit, null, icon_dest_edit, paint);
                    }
                }

                // The default drawing runs after the background, so the row is drawn on top of the
                // red area as it slides.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mypins_listview);
    }



    /**
     * Runs on the background loader thread. It counts notifications newer than "noti_timestamp"
     * and posts whether the unread dot shows. Exceptions are swallowed.
     */
    private void setUpNotificationView() {
        try {
            final ArrayList<?> notiCountValue = infogeonDatabaseHandler.getAllNotificationByTimestamp(sharedPreferences.getLong("noti_timestamp", 0));
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (notiCountValue.size() > 0) {
                        notification_countinfo.setVisibility(View.VISIBLE);
                    } else {
                        notification_countinfo.setVisibility(View.GONE);
                    }
                }
            });
            notification_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NotificationListActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * "NA" shows as text. Ranks 1, 2 and 3 show badge images, and any other number shows as text.
     * A rank that is neither "NA" nor numeric throws NumberFormatException to the caller;
     * parseJSON catches it.
     */
    public void setUserRank(final String rank) {
        if (rank.equals("NA")) {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText("NA");
            userRankIV.setVisibility(View.GONE);
        } else if (Integer.parseInt(rank) == 1) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_first));

        } else if (Integer.parseInt(rank) == 2) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_second));
        } else if (Integer.parseInt(rank) == 3) {
            userRankTv.setVisibility(View.GONE);
            userRankIV.setVisibility(View.VISIBLE);
            userRankIV.setImageDrawable(getResources().getDrawable(R.drawable.badge_third));
        } else {
            userRankTv.setVisibility(View.VISIBLE);
            userRankTv.setText(rank);
            userRankIV.setVisibility(View.GONE);
        }

    }

    /**
     * Finds the group named "All", ignoring case; if several match, the last one wins. It then
     * reads that group's stored leaderboard JSON, takes the object under "leaderboard" and then
     * "1", and shows its rank. If no group matches, the group id stays blank.
     */
    public void parseJSON() {
        try {
            String groupId = "";
            List<UserGroupBean> groupData = infogeonDatabaseHandler.getUserGroupData(-1);
            for (int i = 0; i < groupData.size(); i++) {
                if (groupData.get(i).getGroupName().equalsIgnoreCase("All")) {
                    groupId = "" + groupData.get(i).getGid();
                }
            }
            String aResponse = infogeonDatabaseHandler.getLeaderboardData(groupId);
            String leaderboard = JSONUtil.parseJSONResponse(aResponse, "leaderboard");
            JSONObject obj = new JSONObject(JSONUtil.parseJSONResponse(leaderboard, "1"));
            userScore = String.valueOf(obj.get("score"));
            userRank = "" + obj.get("rank");
            setUserRank(userRank);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LeaderboardRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getIntExtra("Success", 0);
        }
    }

    /**
     * Fires when a refresh finishes. The whole page reloads and the swipe spinner started by
     * onRefresh stops.
     */
    public class HomeRefreshRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_HOME_REFRESH_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("new file reached");
            initialHomePageData();
            if (swipeView != null) {
                swipeView.setRefreshing(false);
                swipeView.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds only the top image or carousel, for example after new home files arrive.
     */
    public class HomeImageRequestReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_HOME_IMAGE_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("new file reached");
            setHomeImage();
        }
    }

    /**
     * Shows rewards only when the broadcast's "Success" extra is 1 and no reward dialog is already
     * open.
     */
    public class RewardListReceiver extends BroadcastReceiver {
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_REWARD_LIST";

        @Override
        public void onReceive(Context context, Intent intent) {

            int rewardSuccess = intent.getIntExtra("Success", 0);
            if (rewardSuccess == 1) {
                if (!dialogIsShown) {
                    showRewardsData();
                }
            }
        }
    }

    /**
     * Moves the current video back to 1 ms and refreshes the rewards display each time the
     * fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentVideoView != null) {
            currentVideoView.seekTo(1);
        }
        showRewardsData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (homeImageReceiver != null) {
            getActivity().unregisterReceiver(homeImageReceiver);
            if (reward_receiver != null){
                getActivity().unregisterReceiver(reward_receiver);
            }
        }
        if (homeRefreshRequestReceiver != null) {
            getActivity().unregisterReceiver(homeRefreshRequestReceiver);
        }
    }

    /**
     * Adapter for the pins list. filteredData is the very list passed in (the fragment's myPins),
     * so removing a row also changes that field. items is a separate copy that removeItem keeps in
     * step. The progress-bar sizes are measured once and then cached for every row.
     */
    public class MyPinsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int percentCompletedMod =0;
        int percentCompletedchn =0;
        int heightCHPercent = 0, widthChPercent = 0, heightModPercent = 0, widthModPercent = 0;
        int resourceId;
        private List<MyPinsDataBean> items = new ArrayList<>();
        private List<MyPinsDataBean> filteredData;
        Context context;
        String channelModules;
        private String uid = "";


        public MyPinsListAdapter(Context context, int resource, List<MyPinsDataBean> result) {
            super();
            this.items.addAll(result);
            this.filteredData = result;
            this.context = context;
            this.resourceId = resource;

        }

        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_home_list_single_layout, null);
            RecyclerView.ViewHolder viewHolder = new ListHeaderViewHolder(listItem);
            return viewHolder;
        }

        /**
         * Deletes the pin from the database first, then removes it from both lists. For example,
         * removing index 1 of 4 notifies removal at 1 and a change over rows 1 to 3. The pins card
         * hides when the last pin goes.
         */
        public void removeItem(int position) {
            deleteMyPinsDataFromDB(filteredData.get(position));
            filteredData.remove(position);
            items.remove(position);
            this.notifyItemRemoved(position);
            this.notifyItemRangeChanged(position, filteredData.size());
            if (filteredData.size() == 0) {
                pin_cardView.setVisibility(View.GONE);
            }
        }

        /**
         * Fills one pin row: the name, coloured initials, a type label, and for channels and
         * modules an image and a progress bar. Form and account pins show an initials circle; lead
         * pins show contact, due and assignee details. The bars are sized in posted runnables,
         * after the row has been measured.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ListHeaderViewHolder listHeaderViewHolder = ((ListHeaderViewHolder) holder);
            final MyPinsDataBean billData = filteredData.get(position);

            if (position == filteredData.size() - 1) {
                listHeaderViewHolder.pinsoutlineView.setBackgroundColor(LandingHomeFragmentRedesign.this.getResources().getColor(R.color.white));
            }

            String name = billData.getChannel_name();
            listHeaderViewHolder.myPinName.setText(name);

            try{

                // Initials colours cycle by position: 1, 4, 7 and so on use testColor; 2, 5 and so
                // on use the fixed red; 0, 3 and so on keep the layout's colour.
                if (position % 3 == 1) {
                    listHeaderViewHolder.pins_name_initial.setTextColor(LandingHomeFragmentRedesign.this.getResources().getColor(R.color.testColor));
                }

                if (position % 3 == 2) {
                    listHeaderViewHolder.pins_name_initial.setTextColor(Color.parseColor("#EE4035"));
                }


                // One word gives a space plus its first letter, for example "Retail" → " R".
                // Otherwise the first letters of the first two words are used, for example "North
                // Region Sales" → "NR". A blank name throws in substring, which the catch prints.
                String[] myString = billData.getChannel_name().split(" ");
                if (myString.length == 1) {
                    listHeaderViewHolder.pins_name_initial.setText(" " + myString[0].substring(0, 1).toUpperCase());
                } else {
                    listHeaderViewHolder.pins_name_initial.setText(myString[0].substring(0, 1).toUpperCase() + myString[1].substring(0, 1).toUpperCase());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if (billData.getPin_type().equals("0")) {
                listHeaderViewHolder.pinDetails.setText(("Channel"));
                listHeaderViewHolder.module_per_view.setVisibility(View.VISIBLE);

            } else if (billData.getPin_type().equals("2")) {
                listHeaderViewHolder.pinDetails.setText(("Account"));
            } else if (billData.getPin_type().equals("1")) {
                listHeaderViewHolder.pinDetails.setText(("Module"));
                listHeaderViewHolder.module_per_view.setVisibility(View.VISIBLE);

            } else if (billData.getPin_type().equals("4")) {
                listHeaderViewHolder.pinDetails.setText(("Lead"));

            } else {
                // Labels for form pins: a guid of "0" reads "Form"; a known account reads "Form -
                // <account name>"; an unknown account falls back to "Form".
                if (billData.getForm_guid().equals("0")) {
                    listHeaderViewHolder.pinDetails.setText(("Form"));
                } else if (accountsNames.get(billData.getForm_guid()) != null) {
                    listHeaderViewHolder.pinDetails.setText("Form - " + String.valueOf(accountsNames.get(billData.getForm_guid())));
                } else {
                    listHeaderViewHolder.pinDetails.setText(("Form"));
                }
            }
            String chid = billData.getChid();

            if (billData.getPin_type().equals("0")||billData.getPin_type().equals("1")) {

                DisplayMetrics displaymetrics = new DisplayMetrics();
                LandingHomeFragmentRedesign.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                int h = displaymetrics.heightPixels;
                // The thumbnail is a third of the screen wide, with height = width / 1.77777778.
                // For example, 1080 px gives 360 × 202.
                int w = (int) (displaymetrics.widthPixels / 3);

                listHeaderViewHolder.pins_account_image.requestLayout();
                listHeaderViewHolder.pins_account_image.getLayoutParams().width = w;
                listHeaderViewHolder.pins_account_image.getLayoutParams().height = (int) (w / 1.77777778);
                listHeaderViewHolder.pins_account_image.setVisibility(View.VISIBLE);
                new ImageLoader(context, true).DisplayContentImage(billData.getChannel_image(), listHeaderViewHolder.pins_account_image, 200, listHeaderViewHolder.pins_name_initial);

                if (billData.getPin_type().equals("0")) {
                    listHeaderViewHolder.module_partial_View.setVisibility(View.VISIBLE);
                    channlesModCount = infogeonDatabaseHandler.getChannelsModulesCount();
                    channelModules = channlesModCount.get(billData.getChid());
                    listHeaderViewHolder.module_partial_View.post(new Runnable() {
                        @Override
                        public void run() {
                            channlesModCount = infogeonDatabaseHandler.getChannelsModulesCount();
                            channelModules = channlesModCount.get(billData.getChid());
                            if (heightCHPercent == 0) {
                                widthChPercent = listHeaderViewHolder.module_full_View.getMeasuredWidth();
                                heightCHPercent = listHeaderViewHolder.module_full_View.getMeasuredHeight();
                            }

                            // A missing count becomes "1", so the percent is completed modules *
                            // 100 and is not capped at 100 in the code here.
                            if (channelModules == null) {
                                channelModules = "1";
                            }
                            if (channelModules != null) {
                                int completedModules = infogeonDatabaseHandler.getChannelCompletedModulesCount(billData.getChid());
                                percentCompletedchn = completedModules * 100 / Integer.parseInt(channelModules);
                                listHeaderViewHolder.percent_completed.setText(String.valueOf(percentCompletedchn) + " % Done");
                            }

                            // Bar width is the full bar width times percent / 100. For example, a
                            // 300 px bar at 37% gives 111 px.
                            int width = (int) (widthChPercent * percentCompletedchn / 100);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, heightCHPercent);
                            listHeaderViewHolder.module_partial_View.setLayoutParams(params);
                        }
                    });


                }
                if (billData.getPin_type().equals("1")) {
                    listHeaderViewHolder.pin_mod_category.setVisibility(View.VISIBLE);
                    String title = channelModTitels.get(chid);
                    listHeaderViewHolder.channel_name.setText(title);

                    String modDocCount = "0";
                    if (modulesDocumentCount.containsKey(chid)) {
                        modDocCount = modulesDocumentCount.get(chid);
                    }

                    int modViewedCount = 0;
                    if (ModulesViewedDocumentCount.containsKey(chid)) {
                        modViewedCount = ModulesViewedDocumentCount.get(chid);
                    }

                    // For example, 3 viewed of 4 documents gives 75. A count of "0" or a missing
                    // count gives 0, which avoids dividing by zero.
                    if (!modDocCount.equals("0")) {
                        percentCompletedMod = modViewedCount * 100 / Integer.parseInt(modDocCount);
                    } else {
                        percentCompletedMod = 0;
                    }
                    listHeaderViewHolder.percent_completed.setText(String.valueOf(percentCompletedMod) + " % Done");
                    listHeaderViewHolder.module_partial_View.post(new Runnable() {
                        @Override
                        public void run() {
                            if (heightModPercent == 0) {
                                widthModPercent = listHeaderViewHolder.module_full_View.getMeasuredWidth();
                                heightModPercent = listHeaderViewHolder.module_full_View.getMeasuredHeight();
                            }
                            int width = (int) (widthModPercent * percentCompletedMod / 100);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, heightModPercent);
                            listHeaderViewHolder.module_partial_View.setLayoutParams(params);
                        }
                    });
                }
            } else if (billData.getPin_type().equals("3")) {
                listHeaderViewHolder.pins_account_image.setVisibility(View.GONE);
                listHeaderViewHolder.pins_name_initial.setVisibility(View.VISIBLE);
                listHeaderViewHolder.pins_circle_view.setVisibility(View.VISIBLE);
                listHeaderViewHolder.due_workRL.setVisibility(View.GONE);
            } else if (billData.getPin_type().equals("2")) {
                listHeaderViewHolder.pins_account_image.setVisibility(View.GONE);
                listHeaderViewHolder.pins_name_initial.setVisibility(View.VISIBLE);
                listHeaderViewHolder.pins_circle_view.setVisibility(View.VISIBLE);
                listHeaderViewHolder.due_workRL.setVisibility(View.GONE);
            } else if (billData.getPin_type().equals("4")) {
                listHeaderViewHolder.pins_name_initial.setVisibility(View.VISIBLE);
                listHeaderViewHolder.pins_circle_view.setVisibility(View.VISIBLE);
                listHeaderViewHolder.leadAssignLL.setVisibility(View.VISIBLE);
                listHeaderViewHolder.due_workRL.setVisibility(View.VISIBLE);
                listHeaderViewHolder.leadDetails.setVisibility(View.VISIBLE);
                String leadDetailsStr = "";
                if(billData.getLeadEmail().equals("")){
                    if(!billData.getLeadMobile().equals("")){
                        leadDetailsStr = leadDetailsStr+billData.getLeadMobile();
                    }
                }else{
                    leadDetailsStr = leadDetailsStr+billData.getLeadEmail();
                    if(!billData.getLeadMobile().equals("")){
                        leadDetailsStr = leadDetailsStr+", "+billData.getLeadMobile();
                    }
                }

                listHeaderViewHolder.leadDetails.setText(leadDetailsStr);

                if(leadDetailsStr.equals("")){
                    listHeaderViewHolder.leadDetails.setVisibility(View.GONE);
                }

                // An end date that is null or the text "null" becomes 0, which counts as past due
                // and hides the badge. Within 86400 seconds (one day) of now, the badge turns
                // orange with "Due for the Day". Further out, it keeps its layout look.
                String edc = billData.getLead_edc();

                if (edc != null) {
                    if (edc.equals("null")) {
                        edc = "0";
                    }
                } else {
                    edc = "0";
                }


                long currentTime = System.currentTimeMillis() / 1000;
                if ( Long.parseLong(edc) < currentTime) {
                    listHeaderViewHolder.due_workRL.setVisibility(View.GONE);
                }
                else if ((Long.parseLong(edc) - currentTime) < 86400) {
                    listHeaderViewHolder.due_workRL.setBackground(context.getResources().getDrawable(R.drawable.round_corners_orange));
                    listHeaderViewHolder.due_work.setText("Due for the Day");

                }

                // Leads the current user created show "Myself" in leadAssignedBy. Others show the
                // manager's name in a different view, assignedby.
                if (billData.getLeadCreatedBy().equals(uid)) {
                    listHeaderViewHolder.leadAssignedBy.setText("Myself");
                } else {
                    listHeaderViewHolder.assignedby.setText(billData.getLeadManager());
                }
            }
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }


        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CustomFontTextView myPinName;
            CustomFontTextView pinDetails;
            CustomFontTextView assignedby;
            CustomFontTextView leadDetails;
            CustomFontTextView due_work;
            CustomFontTextView leadAssignedBy;
            CustomFontTextView percent_completed;
            CustomFontTextView channel_name;

            RelativeLayout due_workRL;
            ImageView pins_circle_view;
            ImageView pins_account_image;
            CustomFontTextView pins_name_initial;
            View pinsoutlineView;
            View module_partial_View;
            View module_full_View;
            LinearLayout leadAssignLL;
            LinearLayout module_per_view;
            RelativeLayout pin_mod_category;


            LinearLayout pins_parent_lin_layout;
            RelativeLayout pins_rel_layout;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);

                myPinName = (CustomFontTextView) itemView.findViewById(R.id.myPinName);
                pinDetails = (CustomFontTextView) itemView.findViewById(R.id.pinDetails);
                assignedby = (CustomFontTextView) itemView.findViewById(R.id.assignedby);
                leadDetails = (CustomFontTextView) itemView.findViewById(R.id.leadDetails);
                due_work = (CustomFontTextView) itemView.findViewById(R.id.due_work);
                leadAssignedBy = (CustomFontTextView) itemView.findViewById(R.id.leadAssignedBy);
                percent_completed = (CustomFontTextView) itemView.findViewById(R.id.percent_completed);
                channel_name = (CustomFontTextView) itemView.findViewById(R.id.channel_name);
                pins_circle_view = (ImageView) itemView.findViewById(R.id.pins_circle_view);
                pins_account_image = (ImageView) itemView.findViewById(R.id.pins_accounts_image);
                pins_name_initial = (CustomFontTextView) itemView.findViewById(R.id.pins_name_initial);
                pinsoutlineView = (View) itemView.findViewById(R.id.pinsoutlineView);
                module_partial_View = (View) itemView.findViewById(R.id.module_partial_View);
                module_full_View = (View) itemView.findViewById(R.id.module_full_View);
                due_workRL = (RelativeLayout) itemView.findViewById(R.id.due_workRL);
                leadAssignLL = (LinearLayout) itemView.findViewById(R.id.leadAssignLL);
                module_per_view = (LinearLayout) itemView.findViewById(R.id.module_per_view);
                pins_parent_lin_layout = (LinearLayout) itemView.findViewById(R.id.pins_parent_lin_layout);
                pins_rel_layout = (RelativeLayout) itemView.findViewById(R.id.pins_rel_layout);
                pin_mod_category = (RelativeLayout) itemView.findViewById(R.id.pin_mod_category);
                // Each new holder reads "uid" into the adapter field that the lead rows compare
                // against.
                uid = sharedPreferences.getString("uid", "");
                itemView.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                // Uses getPosition() at the moment of the tap to pick the pin from the live list,
                // so the lookup follows earlier removals.
                OnRecycleClickMyPins(filteredData.get(this.getPosition()));
            }
        }
    }

    /**
     * Adapter for search results. Rows whose chid is "0" are section headers showing only their
     * name and cannot be tapped. Other rows show a highlighted name, a type label, a module or
     * document subtitle, and an image or initial.
     */
    public class MyHomeSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        int resourceId;
        private List<MyPinsDataBean> items = new ArrayList<>();
        private List<MyPinsDataBean> filteredData;
        Context context;

        public MyHomeSearchAdapter(Context context, int resource, List<MyPinsDataBean> result) {
            super();
            this.items.addAll(result);
            this.filteredData = result;
            this.context = context;
            this.resourceId = resource;

        }

        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_home_list_single_layout, null);
            RecyclerView.ViewHolder viewHolder = new ListHeaderViewHolder(listItem);
            return viewHolder;
        }

        public MyPinsDataBean getSelectedItem(int position) {
            return filteredData.get(position);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ListHeaderViewHolder listHeaderViewHolder = ((ListHeaderViewHolder) holder);

            final MyPinsDataBean billData;

            billData = filteredData.get(position);
            if (billData.getChid().equals("0")) {
                listHeaderViewHolder.overAllRelative.setVisibility(View.GONE);
                listHeaderViewHolder.bottomView.setVisibility(View.GONE);
                listHeaderViewHolder.homeHeader.setVisibility(View.VISIBLE);
                listHeaderViewHolder.homeHeader.setText(billData.getChannel_name());
            } else {
                listHeaderViewHolder.overAllRelative.setVisibility(View.VISIBLE);
                listHeaderViewHolder.bottomView.setVisibility(View.VISIBLE);
                listHeaderViewHolder.homeHeader.setVisibility(View.GONE);
                // The current box text is read at bind time, so the highlight follows whatever the
                // user has typed since the results arrived.
                String constraint = inputSearch.getText().toString().trim();
                String name2 = billData.getChannel_name();
                CharSequence name3 = highlight(constraint, name2);
                listHeaderViewHolder.channel_name.setText(name3);

                if (billData.getPin_type().equals("0")) {
                    listHeaderViewHolder.channel_desc.setText(("Channel"));

                } else if (billData.getPin_type().equals("2")) {
                    listHeaderViewHolder.channel_desc.setText(("Account"));
                } else if (billData.getPin_type().equals("5")) {
                    listHeaderViewHolder.channel_desc.setText(("Document"));
                } else if (billData.getPin_type().equals("1")) {
                    listHeaderViewHolder.channel_desc.setText(("Module"));
                } else if (billData.getPin_type().equals("4")) {
                    listHeaderViewHolder.channel_desc.setText(("Leads"));
                } else {
                    // Form hits are labelled by their isCustomerForm value: "0" reads "Form",
                    // anything else "Account - Form".
                    if (billData.getIsCustomerForm().equals("0")) {
                        listHeaderViewHolder.channel_desc.setText(("Form"));
                    } else {
                        listHeaderViewHolder.channel_desc.setText(("Account - Form"));
                    }
                }

                if (billData.getPin_type().equals("1") || billData.getPin_type().equals("5")) {
                    listHeaderViewHolder.channel_modules.setVisibility(View.VISIBLE);
                } else {
                    listHeaderViewHolder.channel_modules.setVisibility(View.GONE);
                }
                // Module hits look up their title by chid. All other hits use channelModDocTitels
                // keyed by form_guid, which the search thread loads before this adapter is built.
                // A missing title gives an empty subtitle.
                if (billData.getPin_type().equals("1")) {
                    String mod_name = channelModTitels.get(billData.getChid());
                    if (mod_name != null) {
                        listHeaderViewHolder.channel_modules.setText(channelModTitels.get(billData.getChid()));
                    } else {
                        listHeaderViewHolder.channel_modules.setText("");
                    }
                } else {
                    String doc_name = channelModDocTitels.get(billData.getForm_guid());
                    if (doc_name != null) {
                        listHeaderViewHolder.channel_modules.setText(channelModDocTitels.get(billData.getForm_guid()));
                    } else {
                        listHeaderViewHolder.channel_modules.setText("");
                    }
                }

                if (billData.getPin_type().equals("5")) {
                    listHeaderViewHolder.accountLogo.setVisibility(View.VISIBLE);
                    listHeaderViewHolder.acc_logo_text.setVisibility(View.GONE);

                    // The icon follows doc_type. Any value not listed, including a quiz, gets the
                    // quiz icon. Later checks read items, which holds the same entries at the same
                    // positions.
                    if (billData.getDoc_type().equals("mp3")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_audio_icon);
                    } else if (items.get(position).getDoc_type().equals("mp4")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_video_icon);
                    } else if (items.get(position).getDoc_type().equals("word")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_word_icon);
                    } else if (items.get(position).getDoc_type().equals("powerpoint")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_ppt_icon);
                    } else if (items.get(position).getDoc_type().equals("link")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_link_icon);
                    } else if (items.get(position).getDoc_type().equals("pdf")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_pdf_icon);
                    } else if (items.get(position).getDoc_type().equals("html5")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_html_icon);
                    } else if (items.get(position).getDoc_type().equals("scorm")) {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_scorm_icon);
                    } else {
                        listHeaderViewHolder.accountLogo.setImageResource(R.drawable.ic_doc_quiz_icon);
                    }
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    int h = displaymetrics.heightPixels;
                    // Document icons are screen width / 4.2 wide, with height = width /
                    // 1.77777778. For example, 1080 px gives 257 × 144.
                    int w = (int) (displaymetrics.widthPixels / 4.2);

                    listHeaderViewHolder.accountLogo.requestLayout();
                    listHeaderViewHolder.accountLogo.getLayoutParams().width = w;
                    listHeaderViewHolder.accountLogo.getLayoutParams().height = (int) (w / 1.77777778);
                } else {
                    if (billData.getPin_type().equals("0") || billData.getPin_type().equals("1")) {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                        int h = displaymetrics.heightPixels;
                        int w = (int) (displaymetrics.widthPixels / 3);

                        listHeaderViewHolder.accountLogo.requestLayout();
                        listHeaderViewHolder.accountLogo.getLayoutParams().width = w;
                        listHeaderViewHolder.accountLogo.getLayoutParams().height = (int) (w / 1.77777778);
                        listHeaderViewHolder.accountLogo.setVisibility(View.VISIBLE);
                        listHeaderViewHolder.acc_logo_text.setVisibility(View.GONE);
                        new ImageLoader(context, true).DisplayContentImage(billData.getChannel_image(), listHeaderViewHolder.accountLogo, 200, listHeaderViewHolder.acc_logo_text);

                    } else {
                        // Account and lead hits show their first letter. Any other type hides both
                        // the image and the letter, though the letter is still set.
                        if (billData.getPin_type().equals("2")) {
                            listHeaderViewHolder.accountLogo.setVisibility(View.GONE);
                            listHeaderViewHolder.acc_logo_text.setVisibility(View.VISIBLE);
                            listHeaderViewHolder.acc_logo_text.setText(billData.getChannel_name().substring(0, 1).toUpperCase());
                        } else if (billData.getPin_type().equals("4")) {
                            listHeaderViewHolder.accountLogo.setVisibility(View.GONE);
                            listHeaderViewHolder.acc_logo_text.setVisibility(View.VISIBLE);
                            listHeaderViewHolder.acc_logo_text.setText(billData.getChannel_name().substring(0, 1).toUpperCase());
                        } else {
                            listHeaderViewHolder.accountLogo.setVisibility(View.GONE);
                            listHeaderViewHolder.acc_logo_text.setVisibility(View.GONE);
                            listHeaderViewHolder.acc_logo_text.setText(billData.getChannel_name().substring(0, 1).toUpperCase());
                        }

                    }
                }
            }
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }


        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name;
            TextView channel_desc;
            TextView channel_modules;
            ImageView accountLogo;
            TextView acc_logo_text;
            TextView homeHeader;
            RelativeLayout overAllRelative;
            View bottomView;

            public ListHeaderViewHolder(View itemView) {
                super(itemView);
                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                homeHeader = (TextView) itemView.findViewById(R.id.homeHeaderText);
                overAllRelative = (RelativeLayout) itemView.findViewById(R.id.overAllRelative);
                bottomView = (View) itemView.findViewById(R.id.bottomView);
                itemView.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                // Header rows (chid "0") ignore taps; other rows route through
                // OnRecycleClickMyHome.
                if (!filteredData.get(this.getPosition()).getChid().equals("0")) {
                    OnRecycleClickMyHome(filteredData.get(this.getPosition()), this.getPosition());
                }
            }

        }
    }


    /**
     * Opens the first report stored for nid; if none is found, nothing happens. A customer form
     * called without an account (guid "0") goes to account selection first. Otherwise the screen
     * is picked from code and rules: "0" with "branching", "0", "1" with "branching", and anything
     * else falls through to the sales capture form. The report's fields are passed as extras.
     */
    private void openFormFromNid(String nid, String cust_guid, boolean isServiceCallRequired) {
        try {
            List<ReportListBean> reportListBeen = infogeonDatabaseHandler.getReportListFromNid(nid);
            if (reportListBeen.size() > 0) {
                ReportListBean dataBeen = reportListBeen.get(0);
                if (dataBeen.getIs_customer_form().equals("1") && cust_guid.equals("0")) {
                    channelIsFromHome = true;
                    Intent i = new Intent(getActivity(), AccountSelectActivity.class);
                    i.putExtra("nid", nid);
                    getActivity().startActivity(i);
                } else {
                    Intent i = null;
                    if(dataBeen.getCode().equals("0") && dataBeen.getRules().contains("branching"))
                    {
                        i = new Intent(getActivity(), OnDemandFromBranchActivity.class);
                    }else if (dataBeen.getCode().equals("0")) {
                        i = new Intent(getActivity(), OnDemandFromActivity.class);
                    }
                    else if(dataBeen.getCode().equals("1") && dataBeen.getRules().contains("branching"))
                    {
                        i = new Intent(getActivity(), SalesCaptureBranchFormActivity.class);
                    }else{
                        i = new Intent(getActivity(), SalesCaptureFormActivity.class);
                    }

                    i.putExtra("nid", String.valueOf(dataBeen.getNid()));
                    i.putExtra("rid", String.valueOf(dataBeen.getRid()));
                    i.putExtra("rdid", String.valueOf(dataBeen.getRdid()));
                    i.putExtra("title", String.valueOf(dataBeen.getTitle()));
                    i.putExtra("gps", String.valueOf(dataBeen.getGps()));
                    i.putExtra("duedate", InfogeonUtil.getUnixTime());
                    i.putExtra("cust_guid", cust_guid);
                    // Each numeric field must parse. Any failure throws, no form opens and a
                    // toast says so.
                    i.putExtra("code", Integer.parseInt(dataBeen.getCode()));
                    i.putExtra("volume", Float.parseFloat(dataBeen.getVolume()));
                    i.putExtra("revenue", Integer.parseInt(dataBeen.getRevenue()));
                    i.putExtra("comment", Integer.parseInt(dataBeen.getComment()));
                    i.putExtra("discount", Float.parseFloat(dataBeen.getDiscount()));
                    i.putExtra("occurrence_type", 1);
                    i.putExtra("account_name", "");
                    i.putExtra("barcode", Integer.parseInt(dataBeen.getBarcode()));
                    startActivity(i);
                }
            }
        } catch (Exception e) {
            InfogeonUtil.showToast(getActivity(), "Unable to open this form");
        }
    }

    /**
     * Bolds nothing; it colours every case-insensitive, accent-insensitive occurrence of each
     * query word black. For example, target "Café Menu" and query "cafe": the normalized text
     * "cafe menu" matches at 0 to 4, so "Café" gets the span. Offsets come from the normalized
     * text and are clamped to the original length.
     */
    public CharSequence highlight(String hilite, String target) {
        // target is the full body of text to be searched
        CharSequence text = target;
        String normalizedText = Normalizer.normalize(target, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        String hightlightList[] = hilite.split(" ");
        String highlight;
        int ofe = 0;
        try {
            for (int i = 0; i < hightlightList.length; i++) {

                highlight = hightlightList[i];
                // Empty words, which split produces for repeated spaces, are skipped. indexOf("")
                // matches at every index with a zero-length span, so the search loop would never
                // advance.
                if (highlight.isEmpty()) {
                    continue;
                }
                ofe = normalizedText.indexOf(highlight.toLowerCase());
                if (ofe < 0) {
                    ofe = 0;
                    text = target;
                } else {
                    SpannableString spannable = new SpannableString(text);
                    while (ofe >= 0) {

                        int hlStart = Math.min(ofe, text.length());
                        int hlEnd = Math.min(ofe + highlight.length(), text
                                .length());

                        int flag;
                        CharacterStyle charStyle;

                        flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                        charStyle = new StyleSpan(Typeface.BOLD);
                        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), hlStart, hlEnd, flag);

                        // The next search starts at the end of this match, so matches never
                        // overlap. For example, "aa" in "aaaa" spans 0 to 2 and 2 to 4.
                        ofe = normalizedText.indexOf(highlight.toLowerCase(), hlEnd);

                    }
                    text = spannable;
                }

            }
        } catch (Exception e) {

        }

        return text;


    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so one
     * index reads both. The pager asks getItem for a page by position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Adds one page per enabled feature, in the order content, reports, leads, each with an empty
     * title. With exactly one page, the tab dots are hidden.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        int count = 0;
        if (content.equals("1")) {
            adapter.addFragment(new ContentFragment(), "");
            count++;
        }
        if (form.equals("1")) {
            adapter.addFragment(new ReportsFragment(), "");
            count++;
        }
        if (leads.equals("1")) {
            adapter.addFragment(new LeadsFragment(), "");
            count++;
        }
        if (count == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(adapter);
    }
}
