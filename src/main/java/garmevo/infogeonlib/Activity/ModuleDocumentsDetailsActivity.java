/*
 * Shows one training module and lets the user work through its items: header details, a list of
 * documents, quizzes and section headers from the local database, and cards for points, completion
 * percent, pass or certificate state, feedback and chat. A row tap first goes through the lock
 * rules in validateBeforeOpeiningDoc and checkForTheSectionLock. It then opens an in-app viewer,
 * streams from the item's URI, starts a download service, or hands a local file to another app.
 * Broadcast receivers feed download progress and score changes back into the list. onResume reruns
 * the pass check and points total, and records time spent in other apps as pending JSON that
 * ConnectionPushDataToSever is started to send. setTpoModuleView must run before setUpLocalData
 * and before anything reads modulesList.get(0).
 */
package garmevo.infogeonlib.Activity;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.SwipeController;
import garmevo.infogeonlib.CustomFonts.SwipeControllerActions;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity keeps all module and document state in its own fields and in the static
 * modulesDocList. The adapter, click handlers, receivers and background threads all read and
 * change that shared state.
 */
public class ModuleDocumentsDetailsActivity extends AppCompatActivity {
    ProgressDialog progressBar;
    CustomFontTextView certificate_text, moduleName, moduleDesc, moduleDate, modCompletion,
            modulePointsText, modFilesCount;
    ImageView im_back, moduleImage, pin_icon, info_icon, info_blackIcon, feedbackImage, feedbackClose;
    /**
     * Static copy of the module id, set in onCreate so other classes can read it without a
     * reference to this activity; it keeps the id of the most recently created instance.
     */
    public static String module_mid = "";
    TextView chatCount;
    AppBarLayout appBar;
    private String chid;
    private String mid;
    StopWatch sw;
    CardView cardSearchTop;

    FileDownloadProcessReceiver progressreceiver;
    HTML5FileDownloadProcessReceiver html5progressreceiver;
    HTML5TrainingScoreReceivedProcessReceiver html5TrainingScoreReceiver;
    IntentFilter progressfilter, html5progressfilter, html5TrainingScorefilter;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerView recyclerview;
    Toolbar toolbar;
    SharedPreferences sharedPreferences;
    ArrayList<ModulesDataBean> modulesList;
    EditText inputSearch;
    AlertDialog adDocEnd, adModuleDocs;
    CardView certificate_cardview, feedback_cardView, chat_cardview;
    /**
     * Keyed by a quiz's integer entity id; a value of 1 marks a quiz whose best mark must reach
     * its pass percent before later items open, as checked in both lock methods.
     */
    HashMap<Integer, Float> allQuizRestrictions;
    ModuleDocumentsListAdapter moduleDocsAdapter;
    /**
     * Epoch seconds as a string when a file was handed to another app, or "0" when no such viewing
     * is being timed; onResume acts only when it is not "0".
     */
    String startTime = "0";
    /**
     * endFilTtime is the epoch-seconds string taken in onResume; year and week are rewritten by
     * every metrics or like record; minTime is the formatted minimum viewing time shown in the
     * quit dialog.
     */
    String endFilTtime, year, month, week, minTime = "";
    /**
     * Static and shared: the adapter's items list is this same object, so a flag set through
     * either reference shows on the next bind.
     */
    public static ArrayList<ModuleDocumentsDataBean> modulesDocList;
    /**
     * docPos is the row whose mdid matches the incoming "docFile" extra, used for the one-time
     * scroll, and stays 0 when no row matches; docPosition is the row opened in another app, -1
     * when none.
     */
    int docPos, docPosition = -1;
    /**
     * True while a document is open in another app; onResume then uploads the timing record
     * directly instead of showing the quit dialog.
     */
    boolean otherApp = false;
    private String guid;
    /**
     * Module id to document count as a string, loaded on the main thread after onCreate; null for
     * this module makes completion show "0 %" and keeps the feedback card hidden.
     */
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<>();
    SwipeController swipeController;
    /**
     * Like and view totals per document id, loaded once in onCreate; the like handler increments
     * the like map in place so the row updates without a reload.
     */
    HashMap<String, Integer> docLikesCount = new HashMap<>();
    HashMap<String, Integer> docViewsCount = new HashMap<>();
    /**
     * Maps each row's doc_file to its adapter position, filled during binding; download broadcasts
     * use it to find the row that shows progress, and a repeated doc_file keeps the last bound
     * position.
     */
    HashMap<String, Integer> filesPosition = new HashMap<>();

    /**
     * Comment totals keyed by a document's chat id, reloaded by setCommentsCount after the user
     * comes back from a document's comments.
     */
    HashMap<String, Integer> docCommentsCount = new HashMap<>();
    /**
     * Runs on the main looper. Background threads use it to touch views, and onCreate and onResume
     * use it to defer work until after the current callback returns.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Result slot for the recursive listf and scorm_listf scans: callers clear it first, and a
     * non-empty value afterwards means an entry file was found under the unzipped folder.
     */
    private String haveIndex = "";
    /**
     * mLastClickTime holds SystemClock.elapsedRealtime of the last accepted feedback submit, used
     * to ignore repeat taps within one second.
     */
    private long mLastClickTime = 0, lastDownload = -1;
    private String jsonCertificatesResCode = "";
    private static String token, cookie;
    /**
     * Registered for DownloadManager completion broadcasts in onCreate and unregistered in
     * onDestroy; the pairing must be kept if either call moves.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

        }
    };
    private DownloadManager downloadManager = null;
    /**
     * Layout params for section header rows: paramsSec1 has no margin and is used for the first
     * row, paramsSec2 adds a 20 pixel top margin for section headers further down.
     */
    LinearLayout.LayoutParams paramsSec1, paramsSec2;
    RatingBar ratingBar_experience;
    CustomFontEditTextView feedbackComment;
    private String homeDocFile = "";
    /**
     * Running total of earned points, rebuilt from zero inside the synchronized block of
     * setModuleOverallPoints on each call.
     */
    private float totalModulePoints = 0;
    /**
     * Id read from shared preferences and passed to the database when a like count is stored.
     */
    String cmid = "0";
    /**
     * "1" means passed and "2" means not passed. setUpPassingModuleStatus writes it from a
     * background thread, and the certificate click handlers compare it with "1".
     */
    private String modulePassed = "2";
    /**
     * isFirstModulePage becomes true after a pass check that did not show the feedback card, so
     * the first later check that does show it also opens it; isPointsEarned stays true once any
     * quiz, html5 or scorm score is found.
     */
    private boolean isFirstModulePage = false, isPointsEarned = false;
    LinearLayout modulePointsLinear;
    /**
     * Message for the toast when an item is locked; the lock checks clear it on entry and set it
     * only for an unpassed quiz, so empty means the generic "complete the previous section" text.
     */
    String filetype, file_fid, nodeType, mdid, lockSectionName = "";
    View modulePoinsView;
    private boolean feed_flag = false;
    NestedScrollView nestedScrollViewTop, feedbackView;
    /**
     * Minimum viewing time parsed from the opened document's min_doc_time, compared directly with
     * the stopwatch difference in isDocCompleted; 0 means no minimum applies.
     */
    long minimunTime = 0;
    CustomFontTextView submitFeedback;
    /**
     * Set when the user opens a document's comment room, so onResume reloads comment totals only
     * in that case.
     */
    private boolean docCommentsClicked = false;

    /**
     * Sets up views, listeners, receivers and lookups in a fixed order. The pin map and count maps
     * load before the list is built, and setTpoModuleView fills modulesList before the size check
     * that may finish the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modules_details_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow sends android.R.id.home, which onOptionsItemSelected turns into
        // onBackPressed so the push service and exit animation still run.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        // Full-size params for section headers; only the top margin differs between the two sets,
        // 0 for the first row and 20 for any later one.
        paramsSec1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        paramsSec1.setMargins(0,0,0,0);
        paramsSec2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        paramsSec2.setMargins(0,20,0,0);

        // One stopwatch for the activity, started when a Word or PowerPoint file goes to another
        // app and paused and resumed by the quit dialog.
        sw = new StopWatch();
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        // Defaults to an empty string when the preference was never written.
        cmid = sharedPreferences.getString("cmid", "");
        // Reloads the static pin map for content type "1" from the database, so the pin icon below
        // and the toggle handler start from stored state.
        ChannelDetailsActivity.modulePinInfo = infogeonDatabaseHandler.getContentPinInfo("1");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        chat_cardview = findViewById(R.id.chat_cardview);

        chatCount = findViewById(R.id.chat_count);
        moduleName = (CustomFontTextView) findViewById(R.id.moduleName);
        moduleDesc = (CustomFontTextView) findViewById(R.id.moduleDesc);
        moduleDate = (CustomFontTextView) findViewById(R.id.moduleDate);
        certificate_text = (CustomFontTextView) findViewById(R.id.certificate_text);
        nestedScrollViewTop = (NestedScrollView) findViewById(R.id.nestedScrollView);
        modulePointsLinear = findViewById(R.id.modPointsLinear);
        modulePoinsView = (View) findViewById(R.id.modPointsView);
        modulePointsText = (CustomFontTextView) findViewById(R.id.modPoints);
        modFilesCount = (CustomFontTextView) findViewById(R.id.modFilesCount);
        modCompletion = (CustomFontTextView) findViewById(R.id.modCompletion);
        certificate_cardview = (CardView) findViewById(R.id.certificate_cardview);
        feedback_cardView = (CardView) findViewById(R.id.feedback_cardview);
        feedbackImage = (ImageView) findViewById(R.id.feedBackImage);
        feedbackImage.setImageResource(R.drawable.ic_module_complete_icon);

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        moduleImage = (ImageView) findViewById(R.id.moduleImage);
        pin_icon = (ImageView) findViewById(R.id.pin_button);

        //Getting cookie and token values to access rest apis
        HashMap<String, String> headers_map = InfogeonUtil.getCookieToken(this);
        // Cookie and token come from a shared helper map; a missing key leaves the field null.
        cookie = headers_map.get("Cookie");
        token = headers_map.get("token");

        feedbackView = (NestedScrollView) findViewById(R.id.feedbackView);
        ratingBar_experience = (RatingBar) findViewById(R.id.ratingBar);
        feedbackComment = (CustomFontEditTextView) findViewById(R.id.feedbackComment);
        submitFeedback = (CustomFontTextView) findViewById(R.id.submitFeedback);
        feedbackClose = findViewById(R.id.feedbackClose);
        info_icon = findViewById(R.id.info_button);
        info_blackIcon = findViewById(R.id.info_blackIcon);


        //Feedback stars color
        LayerDrawable stars = (LayerDrawable) ratingBar_experience.getProgressDrawable();
        // In a RatingBar's layer list, layer 2 draws filled stars and layer 1 partly filled ones;
        // both get the same tint so half stars match full ones.
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FBB040"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#FBB040"), PorterDuff.Mode.SRC_ATOP);

        // Any rating change enables submit, but uploadFeedbackDataToServer still ignores a rating
        // of 0.
        ratingBar_experience.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                submitFeedback.setEnabled(true);
            }
        });

        //set the download manager service.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Matched by unregisterReceiver(onComplete) in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //Get Device Key as GUID
        guid = InfogeonUtil.getGUID();

        // The "docFile" extra is an item mdid used as a scroll target; chid is cleared after the
        // one-time scroll, while homeDocFile keeps the value.
        mid = getIntent().getStringExtra("mid");
        chid = getIntent().getStringExtra("docFile");
        System.out.println("module mid>>"+mid);


        homeDocFile = getIntent().getStringExtra("docFile");
        // Loaded once; both lock methods read it for every row they scan, so a restriction change
        // needs a new activity instance to show.
        allQuizRestrictions = infogeonDatabaseHandler.getQuizRestrictionDetailsByMid(mid);

        // Must follow reading the extra, since other classes read module_mid as this module's id.
        module_mid = mid;
        //Getting module docs liked count
        docLikesCount = infogeonDatabaseHandler.getDocSumLikesCount(mid);
        // Like and view totals are keyed by document id, comment totals by the document's chat id,
        // as the binding code looks them up.
        docViewsCount = infogeonDatabaseHandler.getDocSumViewsCount(mid);
        docCommentsCount = infogeonDatabaseHandler.getModuleChatOverallCount();
        //Feedback showing condition
        feedback_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening feedback hides the list and removes the certificate click so the card
                // can't be used while the form is up; feedbackClose and a successful submit both
                // restore a click handler.
                feedbackView.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
                certificate_cardview.setOnClickListener(null);
            }
        });


        // Each download or score receiver is registered here and unregistered in onDestroy;
        // progressreceiver handles single files, html5progressreceiver zip packages, and
        // html5TrainingScoreReceiver score updates.
        progressfilter = new IntentFilter(FileDownloadProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        progressfilter.addCategory(Intent.CATEGORY_DEFAULT);
        progressreceiver = new FileDownloadProcessReceiver();
        registerReceiver(progressreceiver, progressfilter);

        html5progressfilter = new IntentFilter(HTML5FileDownloadProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        html5progressfilter.addCategory(Intent.CATEGORY_DEFAULT);
        html5progressreceiver = new HTML5FileDownloadProcessReceiver();
        registerReceiver(html5progressreceiver, html5progressfilter);

        html5TrainingScorefilter = new IntentFilter(HTML5TrainingScoreReceivedProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        html5TrainingScorefilter.addCategory(Intent.CATEGORY_DEFAULT);
        html5TrainingScoreReceiver = new HTML5TrainingScoreReceivedProcessReceiver();
        registerReceiver(html5TrainingScoreReceiver, html5TrainingScorefilter);

        // The icon reflects whether this module id is a key in the static pin map.
        if (ChannelDetailsActivity.modulePinInfo.get(mid) != null) {
            pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
        } else {
            pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
        }

        pin_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the pin in the static map and the database together, so other screens
                // that read either source see the same state.
                if (ChannelDetailsActivity.modulePinInfo.get(mid) != null) {
                    ChannelDetailsActivity.modulePinInfo.remove(mid);
                    infogeonDatabaseHandler.deleteMyPinsData(mid, "1");
                    pin_icon.setImageResource(R.drawable.ic_unpin_grey_icon);
                } else {
                    ChannelDetailsActivity.modulePinInfo.put(mid, mid);
                    infogeonDatabaseHandler.insertMyPinsData(mid, "1");
                    pin_icon.setImageResource(R.drawable.ic_pin_blue_icon);
                }
            }
        });
        info_blackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 1 tells the info screen the id is a module id; the transition shares
                // moduleImage under the name "channelImageInfo", which the target screen must use
                // for the animation.
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("chid", mid);
                // Set your type for check MDID
                intent.putExtra("type", 1);
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(ModuleDocumentsDetailsActivity.this,
                                moduleImage, "channelImageInfo");
                startActivity(intent, options.toBundle());
            }
        });
        // Posted so it runs after onCreate returns; onResume posts checkUserPassedModule to the
        // same queue later, so the count is loaded before the completion and feedback logic read
        // it.
        refresh.post(new Runnable() {
            @Override
            public void run() {//getting module documents count
                // A null entry for this module shows "0" files.
                moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
                if (moduelsDocCount.get(mid) != null) {

                    modFilesCount.setText(moduelsDocCount.get(mid));
                } else {
                    modFilesCount.setText("0");
                }
            }
        });

        // Nested scrolling is off so the list lays out at full height inside nestedScrollViewTop
        // and the outer view does all scrolling; the one-time scroll below relies on that.
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setFocusable(false);
        recyclerview.addItemDecoration(new DividerItemDecoration(10));

        // Fires on every layout pass; the non-empty chid check plus clearing chid limits the
        // scroll to once per launch that carries a target mdid.
        recyclerview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The 500 ms delay lets rows settle before measuring. For example, a row bottom of
                // 800, list top of 600 and toolbar bottom of 150 scroll the outer view to 1250
                // over one second.
                nestedScrollViewTop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // findViewByPosition returns null when the row at docPos has no attached
                        // view; the call below dereferences it, and any exception escapes this
                        // posted runnable.
                        if (chid != null && !chid.isEmpty()) {
                            View viewpos = recyclerview.getLayoutManager().findViewByPosition(docPos);
                            ObjectAnimator.ofInt(nestedScrollViewTop, "scrollY", viewpos.getBottom() + recyclerview.getTop() - toolbar.getBottom()).setDuration(1000).start();
                            chid = "";
                        }
                    }
                }, 500);
            }
        });


        //Onclick for toolbar back button
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves search mode: clears the query, hides the keyboard after its 200 ms delay,
                // hides the search card and shows the app bar again; errors are swallowed.
                try {
                    // Reset the search field
                    inputSearch.setText("");
                    closeKeyBoard();
                    // Hide the search toolbar
                    cardSearchTop.setVisibility(View.GONE);
                    // Show the top toolbar
                    appBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });

        // Taps within 1000 ms of the last accepted one are dropped. For example, taps at 5000 and
        // 5600 ms send once, and one at 6100 ms is accepted again.
        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                uploadFeedbackDataToServer();
            }
        });

        // Closing feedback brings the list back and sets a certificate click that only opens the
        // certificate when the module grants one, modulePassed is "1" and the device is online.
        feedbackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackView.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                certificate_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (modulesList.get(0).getCertification().equals("1")
                                && modulePassed.equals("1")) {
                            if (InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {

                                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, CertificateViewPageActivity.class);
                                intent.putExtra("mid", mid);
                                startActivity(intent);
                            } else {
                                InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                            }
                        }
                    }
                });
            }
        });
        // Order matters: setTpoModuleView loads modulesList, setUpLocalData loads the documents
        // and applies stored completion, and only then is modulesList checked.
        setTpoModuleView();
        setUpLocalData();

        // An empty module list ends the activity here, since later code reads modulesList.get(0)
        // without checking the size.
        if (modulesList.size() > 0) {
            if (modulesList.get(0).getChatStatus().equals("1")) {
                chat_cardview.setVisibility(View.VISIBLE);

            } else {
                chat_cardview.setVisibility(View.GONE);

            }
        } else {
            // The receivers and listeners set above stay registered until onDestroy runs for the
            // finishing activity.
            InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Not able get the module information. Please refresh and try again.");
            finish();
        }


        // The chat status is checked again at click time, using the current modulesList, which
        // uploadModulePointsDataToServer may have reloaded.
        chat_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The NEW_TASK flag is set on this launch and on the document comments launch.
                if (modulesList.get(0).getChatStatus().equals("1")) {
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ModuleChatRoomActivity.class);
                    intent.putExtra("firebaseId", modulesList.get(0).getFirebaseId());
                    intent.putExtra("chat_type", "channels");
                    intent.putExtra("chid", modulesList.get(0).getChid());
                    intent.putExtra("chatName", modulesList.get(0).getChatName());
                    intent.putExtra("mid", mid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    // Setting up Module Overview page views here
    private void setTpoModuleView() {
        /*
        *** set Module Name
        *** set Module Desc
        *** set Module Created Date
        *** set Module Image
        */
        modulesList = infogeonDatabaseHandler.getAllModulesListByMid(mid);
        // Reads only the first row of the module query, so with duplicate ids the first returned
        // row wins.
        if (modulesList.size() > 0) {
            moduleName.setText(modulesList.get(0).getModule_name());

            moduleDesc.setText(modulesList.get(0).getModule_desc());

            moduleDate.setText(InfogeonUtil.getDate(modulesList.get(0).getCreated_date()));

            if (!modulesList.get(0).getModule_image().equals("")) {
                ImageLoader imageLoader = new ImageLoader(this, true);
                imageLoader.DisplayContentTopImage(modulesList.get(0).getModule_image(), moduleImage, 200, null);
            } else {
                moduleImage.setImageResource(R.drawable.channels_default_image);
            }
            // width / 1.77777778 gives a 16:9 image, for example 1080 pixels wide gives 607 pixels
            // high; the screen height is read but not used in the result.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            // requestLayout is called before the height change, but the change lands before the
            // next layout pass runs, so the new height is used in that pass.
            int newHeight = (int) (width / 1.77777778);
            moduleImage.requestLayout();
            moduleImage.getLayoutParams().height = newHeight;
        }
    }

    // Setting up Module Documents Here
    private void setUpLocalData() {

        // Builds the document list from the database and attaches a new adapter; it is called once
        // from onCreate.
        recyclerview.setHasFixedSize(true);
        recyclerview.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The query takes the module id, despite its name.
        modulesDocList = infogeonDatabaseHandler.getAllModulesDocumentsListByChid(mid);
        // Runs before the adapter is built, so rows with a recorded quiz, html5 or scorm result
        // already show as seen on first display.
        checkQuizHtmlModuleCompletion();
        // The adapter keeps a reference to modulesDocList itself, not a copy, so later changes to
        // that list reach the adapter without a new one.
        moduleDocsAdapter = new ModuleDocumentsListAdapter(this, R.layout.channel_list_overview_single_layout, modulesDocList);
        recyclerview.setAdapter(moduleDocsAdapter);
        moduleDocsAdapter.notifyDataSetChanged();
    }


    /**
     * One row type for all entries: document and quiz rows show the card with actions, and any
     * other entity type shows only the section header.
     */
    public class ModuleDocumentsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ModuleDocumentsDataBean> items;
        int resourceId;
        Context context;

        public ModuleDocumentsListAdapter(Context c, int resourceId, List<ModuleDocumentsDataBean> items) {
            this.items = items;
            this.context = c;
            this.resourceId = resourceId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored because every row inflates the same layout and the bind step
            // switches between card and header.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.module_document_single_layout_redesigned, parent, false);
            return new ListHeaderViewHolder(view);
        }

        /**
         * Binding rebuilds every visible part of a row from its bean and the shared count maps.
         * Several listeners keep the bind-time position, so they act on whatever row is at that
         * index when tapped.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            final ListHeaderViewHolder holder = (ListHeaderViewHolder) holder1;

            // The bean is read once for the like handler and the action-row test; the rest of the
            // method reads items.get(position) again, which is the same object.
            final ModuleDocumentsDataBean bean = items.get(position);
            if (items.get(position).getAllow_likes() == 0) {
                holder.likeLL.setVisibility(View.GONE);
            } else {
                holder.likeLL.setVisibility(View.VISIBLE);
            }
            if (items.get(position).getAllow_comments() == 0) {
                holder.commentLL.setVisibility(View.GONE);
            } else {
                holder.commentLL.setVisibility(View.VISIBLE);
            }


            // An empty or literal "null" chat id counts as no chat, so the row shows "0 Comment".
            if (!items.get(position).getDoc_firebase_id().equals("") && !items.get(position).getDoc_firebase_id().equals("null")) {
                if (docCommentsCount.get(items.get(position).getDoc_firebase_id()) != null) {
                    String comments_count = String.valueOf(docCommentsCount.get(items.get(position).getDoc_firebase_id()));
                    // Only the texts "0" and "1" take the singular, for example 1 gives "1
                    // Comment" and 12 gives "12 Comments"; likes and views use the same rule.
                    if (comments_count.equals("0") || comments_count.equals("1")) {
                        holder.tvComment.setText(comments_count + " Comment");
                    } else {
                        holder.tvComment.setText(comments_count + " Comments");
                    }
                } else {
                    holder.tvComment.setText("0 Comment");
                }
            } else {
                holder.tvComment.setText("0 Comment");
            }

            // Opens the document's own chat room when it has a chat id; docCommentsClicked makes
            // onResume reload comment totals when the user returns.
            holder.commentLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("module doc firebase id" + items.get(position).getDoc_firebase_id());
                    if (!items.get(position).getDoc_firebase_id().equals("") && !items.get(position).getDoc_firebase_id().equals("null")) {
                        docCommentsClicked = true;
                        Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ModuleChatRoomActivity.class);
                        intent.putExtra("firebaseId", items.get(position).getDoc_firebase_id());
                        intent.putExtra("chat_type", "ModuleDocuments");
                        intent.putExtra("chid", modulesList.get(0).getChid());
                        intent.putExtra("chatName", items.get(position).getDoc_name());
                        intent.putExtra("mid", mid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });
            //set like count
            if (docLikesCount.get(items.get(position).getDocid()) != null) {
                // Missing map entries fall back to "0 Like", matching documents never liked on
                // this device or server.
                String likes_count = String.valueOf(docLikesCount.get(items.get(position).getDocid()));
                if (likes_count.equals("0") || likes_count.equals("1")) {
                    holder.tvLike.setText(likes_count + " Like");
                } else {
                    holder.tvLike.setText(likes_count + " Likes");
                }
            } else {
                holder.tvLike.setText("0 Like");
            }

            //set views count
            if (docViewsCount.get(items.get(position).getDocid()) != null) {
                String views_count = String.valueOf(docViewsCount.get(items.get(position).getDocid()));
                if (views_count.equals("0") || views_count.equals("1")) {
                    holder.tvView.setText(views_count + " View");
                } else {
                    holder.tvView.setText(views_count + " Views");
                }
            } else {
                holder.tvView.setText("0 View");
            }

            // An unliked document gets a one-shot like handler; liked documents get no handler, so
            // a like can't be counted twice and can't be undone here.
            if (items.get(position).getDoc_liked() == 0) {
                holder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like));
                holder.likeLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap runs four steps: store the liked flag by mdid, queue the like
                        // record, bump the local count, then store the new count. For example, a
                        // count of 4 becomes 5 and shows "5 Likes".
                        infogeonDatabaseHandler.updateModuleDocLikes(bean.getMdid());

                        pushDocumentLikeToServer(items.get(position).getDoc_type(), items.get(position).getDocid());

                        // A document with no count entry starts at 1 instead of adding to a
                        // missing value.
                        if (docLikesCount.get(items.get(position).getDocid()) != null) {
                            docLikesCount.put(items.get(position).getDocid(), (docLikesCount.get(items.get(position).getDocid()) + 1));
                        } else {
                            docLikesCount.put(items.get(position).getDocid(), 1);
                        }
                        String likes_count = String.valueOf(docLikesCount.get(items.get(position).getDocid()));
                        if (likes_count.equals("0") || likes_count.equals("1")) {
                            holder.tvLike.setText(likes_count + " Like");
                        } else {
                            holder.tvLike.setText(likes_count + " Likes");
                        }
                        infogeonDatabaseHandler.updateModuleDocLikedCount(items.get(position).getDocid(), mid, docLikesCount.get(items.get(position).getDocid()), cmid, items.get(position).getDoc_type());
                        // Icon and text colour change at once so the tap shows before the rebind
                        // below.
                        holder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_filled_blue));
                        holder.likeTxt.setTextColor(getResources().getColor(R.color.testColor));

                        // Both references point at the same list when the adapter was built from
                        // modulesDocList; the size check guards the second write if they ever
                        // differ.
                        items.get(position).setDoc_liked(1);
                        if (modulesDocList.size() > position) {
                            modulesDocList.get(position).setDoc_liked(1);
                        }
                        // Rebinding all rows sends this row through the liked branch, which clears
                        // its listener.
                        moduleDocsAdapter.notifyDataSetChanged();
                    }
                });

            } else {
                // Recycled holders may carry a like handler from an unliked row, so it is cleared
                // here.
                holder.likeLL.setOnClickListener(null);
                holder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_like_filled_blue));
                holder.likeTxt.setTextColor(getResources().getColor(R.color.testColor));
            }
            // Lets download broadcasts that carry a doc_file find this row's position.
            filesPosition.put(items.get(position).getDoc_file(), position);
            final String mdid = items.get(position).getMdid();
            // When a target mdid came in through the intent, records its row for the one-time
            // scroll in the layout listener.
            if (chid != null && chid != "") {
                if (mdid.equalsIgnoreCase(chid)) {
                    docPos = position;
                }
            }
            // Links, quizzes and items with download flag "0" have nothing to download or delete,
            // so the control and its label are hidden.
            if (items.get(position).getDoc_type().equalsIgnoreCase("link") || items.get(position).getEntity_type().equalsIgnoreCase("quiz") || items.get(position).getAllow_download_flag().equalsIgnoreCase("0")) {
                holder.docDownload.setVisibility(View.GONE);
                holder.downloadText.setVisibility(View.GONE);
            } else {
                holder.docDownload.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.VISIBLE);
            }
            // Card background by place in the list: the first row gets a top curve, the last row
            // and any row followed by a section get a bottom curve, and the rest are plain white.
            if (items.get(position).getEntity_type().equalsIgnoreCase("doc") || items.get(position).getEntity_type().equalsIgnoreCase("quiz")) {
                holder.docCardview.setVisibility(View.VISIBLE);
                holder.secTextName.setVisibility(View.GONE);
                holder.channel_name.setText(items.get(position).getDoc_name());
                // A single-item list takes the first branch, so its only card gets the top curve.
                if(position == 0){
                    holder.docCardview.setBackgroundResource(R.drawable.list_shape_white_top_curve);
                }else if(position == items.size()-1){
                    holder.docCardview.setBackgroundResource(R.drawable.list_shape_white_bottom_new);
                }else{
                    // position + 1 is in range here because the last position was handled above;
                    // the null check only covers a null list element.
                    if(items.get(position+1) != null){
                        if(items.get(position+1).getEntity_type().equalsIgnoreCase("section")){
                            holder.docCardview.setBackgroundResource(R.drawable.list_shape_white_bottom_new);
                        }else{
                            holder.docCardview.setBackgroundColor(Color.WHITE);
                        }
                    }else{
                        holder.docCardview.setBackgroundColor(Color.WHITE);
                    }
                }
                holder.channel_desc.setText(items.get(position).getDoc_desc());

                // The download control can start a download, ask to delete a stored copy, or open
                // a quiz or link; see processDocumentDownloadRequest.
                holder.downloadLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processDocumentDownloadRequest(position, holder.docDownload);
                    }
                });

                // Checked on each bind, so a rebind after a download finishes or a file is deleted
                // switches between the Delete and Download states.
                if (isDocumentFileExists(position)) {
                    holder.docDownload.setImageResource(R.drawable.ic_delete_icon_grey);
                    holder.downloadText.setText("Delete");
                } else {
                    holder.docDownload.setImageResource(R.drawable.ic_downlad_grey_icon);
                    holder.downloadText.setText("Download");
                }
                // The seen mark follows doc_completed, not doc_viewed, so an opened item shows
                // "Unseen" until its completion is recorded.
                if(items.get(position).getDoc_completed() == 0){
                    holder.seenTick.setImageResource(R.drawable.ic_seen_icon_gray);
                    holder.seenDoc.setText("Unseen");
                }else{
                    holder.seenTick.setImageResource(R.drawable.ic_seen_icon_blue);
                    holder.seenDoc.setText("Seen");
                }

                holder.channel_name.setTextColor(Color.parseColor("#475360"));
                // Icon by doc_type; any type not listed, quiz rows included, gets the quiz icon.
                if (items.get(position).getDoc_type().equalsIgnoreCase("mp3")) {
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_audio_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("mp4")) {
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_video_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("word")) {
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_word_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("powerpoint")) {
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_ppt_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("link")) {
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_link_icon);
                } else if (items.get(position).getDoc_type().equalsIgnoreCase("pdf")) {
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_pdf_icon);
                }  else if (items.get(position).getDoc_type().equalsIgnoreCase("html5")) {
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_html_icon);
                }  else if (items.get(position).getDoc_type().equalsIgnoreCase("scorm")) {
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_scorm_icon);
                } else {
                    // Fallback icon for any doc_type not matched above.
                    holder.fileDocImage.setImageResource(R.drawable.ic_doc_quiz_icon);
                }


            } else {
                // Non-document rows act as section headers and hide the card and its actions.
                holder.docCardview.setVisibility(View.GONE);
                holder.secTextName.setVisibility(View.VISIBLE);

                holder.secTextName.setText(items.get(position).getSection_name());

                // Only a header at row 0 drops the 20 pixel top margin.
                if(position == 0){
                    holder.secTextName.setLayoutParams(paramsSec1);
                }else{
                    holder.secTextName.setLayoutParams(paramsSec2);
                }
                // No lock icon when the section is open; checkForTheSectionLock queries the
                // database on every bind of a header row.
                if (checkForTheSectionLock(items.get(position),position)) {
                    holder.secTextName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    holder.secTextName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_icon_ios, 0);
                }
            }
            // Uses modulesDocList at the bind-time position and opens the info screen with type 2,
            // which marks the id as an mdid.
            holder.infoLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads from the shared list at the captured position, not from the bean bound
                    // at that time.
                    ModuleDocumentsDataBean bean = modulesDocList.get(position);
                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ChannelModuleInfoActivity.class);
                    intent.putExtra("chid", bean.getMdid());
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            });

            // channel_modules is never shown in this list.
            holder.channel_modules.setVisibility(View.GONE);
            if (items.get(position).getAllow_likes() == 0) {
                holder.likesCountLL.setVisibility(View.GONE);
            } else {
                holder.likesCountLL.setVisibility(View.VISIBLE);
            }
            if (items.get(position).getAllow_views() == 0) {
                holder.ViewsCountLL.setVisibility(View.GONE);
            } else {
                holder.ViewsCountLL.setVisibility(View.VISIBLE);
            }
            if (items.get(position).getAllow_comments() == 0) {
                holder.commentsCountLL.setVisibility(View.GONE);
            } else {
                holder.commentsCountLL.setVisibility(View.VISIBLE);
            }
            // The count strip hides only when likes, views and comments are all disabled for the
            // item.
            if (items.get(position).getAllow_likes() == 0 && items.get(position).getAllow_views() == 0 && items.get(position).getAllow_comments() == 0) {
                holder.countView.setVisibility(View.GONE);
            } else {
                holder.countView.setVisibility(View.VISIBLE);
            }
            // The action row hides when there is nothing to tap in it: no likes, no comments, and
            // no download because the flag is "0" or the item is a link or quiz.
            if(bean.getAllow_comments() == 0 && bean.getAllow_likes() == 0 && (bean.getAllow_download_flag().equals("0") || bean.getDoc_type().equals("link") || bean.getEntity_type().equalsIgnoreCase("quiz"))){
                holder.allowView.setVisibility(View.GONE);
                holder.parentActionLL.setVisibility(View.GONE);
            }else{
                holder.allowView.setVisibility(View.VISIBLE);
                holder.parentActionLL.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds all views for both the card and header forms, since a recycled holder can be bound
         * as either.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder {
            TextView channel_name, seenDoc, channel_desc, channel_modules, secTextName, tvComment, tvView, tvLike, likeTxt, downloadText;
            ImageView fileDocImage, ivLike, ivComment, ivView, infoIcon, docDownload, seenTick;
            LinearLayout docCardview, downloadLL, likesCountLL, ViewsCountLL, commentsCountLL, parentActionLL, parentLL, likeLL, commentLL;
            RelativeLayout infoLL;
            ProgressBar pBar;
            View allowView, countView;

            public ListHeaderViewHolder(View view) {
                super(view);
                channel_name = (TextView) view.findViewById(R.id.channelName);
                seenDoc = (TextView) view.findViewById(R.id.seenDoc);
                channel_desc = (TextView) view.findViewById(R.id.channelDesc);
                tvComment = (TextView) view.findViewById(R.id.tvComment);
                tvView = (TextView) view.findViewById(R.id.tvView);
                tvLike = (TextView) view.findViewById(R.id.tvLike);
                channel_modules = (TextView) view.findViewById(R.id.channelModules);

                fileDocImage = (ImageView) view.findViewById(R.id.fileDocImage);
                ivLike = (ImageView) view.findViewById(R.id.ivLike);
                ivComment = (ImageView) view.findViewById(R.id.ivComment);
                seenTick = (ImageView) view.findViewById(R.id.seenTick);
                infoIcon = (ImageView) view.findViewById(R.id.infoIcon);

                docCardview = (LinearLayout) view.findViewById(R.id.card_view);
                downloadLL = (LinearLayout) view.findViewById(R.id.downloadLL);
                ViewsCountLL = (LinearLayout) view.findViewById(R.id.ViewsCountLL);
                likesCountLL = (LinearLayout) view.findViewById(R.id.likesCountLL);
                parentActionLL = (LinearLayout) view.findViewById(R.id.parentActionLL);
                commentsCountLL = (LinearLayout) view.findViewById(R.id.commentsCountLL);
                infoLL = (RelativeLayout) view.findViewById(R.id.infoLL);
                secTextName = (TextView) view.findViewById(R.id.secion_name);
                docDownload = (ImageView) view.findViewById(R.id.documentDownload);
                pBar = (ProgressBar) view.findViewById(R.id.progressBar);
                parentLL = (LinearLayout) view.findViewById(R.id.parentLL);
                likeLL = view.findViewById(R.id.likeLL);
                commentLL = view.findViewById(R.id.commentLL);
                likeTxt = view.findViewById(R.id.likeTxt);
                downloadText = view.findViewById(R.id.downloadText);
                countView = view.findViewById(R.id.countView);
                allowView = view.findViewById(R.id.allowView);
                // The row click reads the holder's position at tap time, not bind time, and only
                // document and quiz rows open anything.
                parentLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // getPosition returns the adapter position current at the tap, so the
                        // click acts on the row now shown.
                        if (items.get(getPosition()).getEntity_type().equalsIgnoreCase("doc") || items.get(getPosition()).getEntity_type().equalsIgnoreCase("quiz")) {
                            onRecycleItemClick(items.get(getPosition()), getPosition(), docDownload);
                        }
                    }
                });
            }
        }
    }

    /**
     * Routes a row tap: lock check first, then quiz, link, streaming or a local copy. Local files
     * open in the in-app player or PDF viewer, or in another app with timing for the minimum
     * viewing time.
     */
    private void onRecycleItemClick(final ModuleDocumentsDataBean bean, final int docPOS, final ImageView docDownload) {

        // Cleared on each tap and set again only in the branches that hand a file to another app,
        // so onResume can tell whether to upload timing directly.
        otherApp = false;

        String downloadFlg = bean.getAllow_download_flag();
        // A locked item shows the message set by the lock check, or the generic one when no quiz
        // message was set, and nothing opens.
        boolean isValid = validateBeforeOpeiningDoc(bean, docPOS);
        if (!isValid) {
            if(lockSectionName.isEmpty()){
                InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this,"Please complete the previous section.");
            }
            else
            {
                InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this,lockSectionName);
            }
            return;
        }

        // Quizzes open their overview with the mdid as "docid" and the row position, which the
        // quiz screen can use to report back.
        if(bean.getEntity_type().equalsIgnoreCase("quiz")) {
            if(isValid) {
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, QuizStartOverviewActivity.class);
                intent.putExtra("mid", mid);
                intent.putExtra("quiz_id",bean.getEntity_id());
                intent.putExtra("docid",bean.getMdid());
                intent.putExtra("position",docPOS);
                startActivity(intent);
            }
        }
        else if(bean.getDoc_type().equalsIgnoreCase("link")) {
            // Links need a connection; the document is marked viewed as soon as the viewer starts,
            // and completion is left to the viewer using the min time passed along.
            if(InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {

                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, UrlLinkWebviewActivity.class);
                intent.putExtra("url", bean.getDoc_link());
                intent.putExtra("type", bean.getDoc_type());
                intent.putExtra("file_fid",bean.getDocid());
                intent.putExtra("mid", mid);
                intent.putExtra("viewingTime",bean.getMin_doc_time());
                intent.putExtra("mdid",bean.getMdid());
                intent.putExtra("position",docPOS);
                intent.putExtra("is_completed",modulesDocList.get(docPOS).getDoc_completed());
                startActivity(intent);

                updateDocumentViewedStatus(bean.getMdid(), docPOS);
            }
            else
            {
                InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
            }
        }
        else
        {
            // Flag "0" always streams, flag "1" streams until a local copy exists, and any other
            // value opens nothing.
            if (downloadFlg.equals("0")) {
                processDocumentStreamRequest(docPOS, docDownload);
            } else if (downloadFlg.equals("1")) {
                // A copy still downloading counts as absent in isDocumentFileExists, so the user
                // streams meanwhile.
                if (!isDocumentFileExists(docPOS)) {
                    //open the file as a stream when it is not downloaded
                    processDocumentStreamRequest(docPOS, docDownload);
                } else {
                    // Downloaded html5 and scorm packages open from their unzipped folders in the
                    // offline players.
                    if(bean.getDoc_type().equalsIgnoreCase("html5") || bean.getDoc_type().equalsIgnoreCase("scorm")){
                        if(bean.getDoc_type().equalsIgnoreCase("html5")) {
                            // The html5 offline player gets the file id, document id and module
                            // id, while the scorm player below also gets the package URL, mdid and
                            // position.
                            Intent intentHTML5 = new Intent(ModuleDocumentsDetailsActivity.this, HTML5TrainingOfflineActivity.class);
                            intentHTML5.putExtra("fileid", bean.getDoc_file());
                            intentHTML5.putExtra("docid", bean.getDocid());
                            intentHTML5.putExtra("mid", mid);
                            intentHTML5.putExtra("userId", "");
                            startActivity(intentHTML5);
                            updateDocumentViewedStatus(bean.getMdid(), docPOS);
                        }else{
                            Intent intentHTML5 = new Intent(ModuleDocumentsDetailsActivity.this, ScormOfflineActivity.class);
                            intentHTML5.putExtra("fileid", bean.getDoc_file());
                            intentHTML5.putExtra("docid", bean.getDocid());
                            intentHTML5.putExtra("mid", mid);
                            intentHTML5.putExtra("userId", "");
                            intentHTML5.putExtra("html_s3_url",bean.getHtml_s3_url());
                            intentHTML5.putExtra("mdid",bean.getMdid());
                            intentHTML5.putExtra("position",docPOS);
                            startActivity(intentHTML5);
                            updateDocumentViewedStatus(bean.getMdid(), docPOS);
                        }

                    }else{
                        // Maps doc_type to the extension the download service used. ".pptx" is
                        // tested before ".ppt" because a name like "deck.pptx" also contains
                        // ".ppt"; a PowerPoint name with neither leaves the suffix empty.
                        String suffix = "";
                        if (bean.getDoc_type().equalsIgnoreCase("pdf") || bean.getDoc_type().equalsIgnoreCase("mp3") || bean.getDoc_type().equalsIgnoreCase("mp4")) {
                            suffix = bean.getDoc_type();
                        } else if (bean.getDoc_type().equalsIgnoreCase("word")) {
                            suffix = "docx";
                        } else if (bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".pptx")) {
                            suffix = "pptx";
                        } else if (bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".ppt")) {
                            suffix = "ppt";
                        }

                        // The path scheme of the app's external files directory plus
                        // /Files/<doc_file>.<suffix> must match isDocumentFileExists,
                        // deleteDownloadedDocument and the quit dialog's reopen path.
                        File path = new File(getExternalFilesDir("Garmevo/") + "/Files/" + bean.getDoc_file() + "." + suffix);

                        try {
                            System.out.println("doc>>" + path.getPath());
                            System.out.println("doc type>>" + bean.getDoc_type());

                            // Audio and video go to the in-app player, which gets the minimum
                            // viewing time and completion state to track itself.
                            if (bean.getDoc_type().equalsIgnoreCase("mp3") || bean.getDoc_type().equalsIgnoreCase("mp4")) {
                                Intent intent1 = new Intent(ModuleDocumentsDetailsActivity.this, VideoPlayerActivity.class);
                                intent1.putExtra("path", path.getPath());
                                intent1.putExtra("viewingTime",bean.getMin_doc_time());
                                intent1.putExtra("mdid",bean.getMdid());
                                intent1.putExtra("mid",mid);
                                intent1.putExtra("position",docPOS);
                                intent1.putExtra("type", bean.getDoc_type());
                                intent1.putExtra("file_fid",bean.getDocid());
                                intent1.putExtra("is_completed",modulesDocList.get(docPOS).getDoc_completed());
                                startActivity(intent1);
                            }
                            else if(bean.getDoc_type().equalsIgnoreCase("pdf"))
                            {
                                //PDF Webview
                                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, PDFWebviewActivity.class);
                                intent.putExtra("url", path.getPath());
                                intent.putExtra("type", bean.getDoc_type());
                                intent.putExtra("file_fid",bean.getDocid());
                                intent.putExtra("mid", mid);
                                intent.putExtra("viewingTime",bean.getMin_doc_time());
                                intent.putExtra("mdid",bean.getMdid());
                                intent.putExtra("position",docPOS);
                                intent.putExtra("is_completed",modulesDocList.get(docPOS).getDoc_completed());
                                startActivity(intent);
                            }
                            else if(bean.getDoc_type().equalsIgnoreCase("powerpoint"))
                            {
                                // Files handed to another app are timed here: otherApp makes
                                // onResume upload the record, startTime stores epoch seconds, and
                                // filetype and file_fid fill the metrics JSON.
                                otherApp = true;

                                //Powerpoint in an external app
                                startTime = String.valueOf(System.currentTimeMillis() / 1000);

                                // Kept in fields because the metrics record is built later in
                                // onResume, after the other app returns.
                                this.filetype = bean.getDoc_type();
                                this.file_fid = bean.getDocid();

                                // The stopwatch measures the time checked against minimunTime in
                                // isDocCompleted.
                                sw.start();
                                System.out.println("ppt statrted");
                                System.out.println("ppt diff time"+sw.getTimeDifference());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(path), "application/vnd.ms-powerpoint");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }
                            else if(bean.getDoc_type().equalsIgnoreCase("word"))
                            {
                                // Same timing setup as PowerPoint, with the Word MIME type.
                                otherApp = true;

                                //Word in an external app
                                startTime = String.valueOf(System.currentTimeMillis() / 1000);

                                this.filetype = bean.getDoc_type();
                                this.file_fid = bean.getDocid();
                                sw.start();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(path), "application/msword");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            else
                            {
                                // For other types the MIME type comes from the file extension, and
                                // startTime and otherApp are set the same way.
                                otherApp = true;

                                //Any other file in an external app
                                startTime = String.valueOf(System.currentTimeMillis() / 1000);

                                this.filetype = bean.getDoc_type();
                                this.file_fid = bean.getDocid();

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(path).toString());
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                if (extension.equalsIgnoreCase("") || mimeType == null) {
                                    // if there is no extension or there is no definite mimetype, still try to open the file
                                    intent.setDataAndType(Uri.fromFile(path), "text/*");

                                } else {
                                    intent.setDataAndType(Uri.fromFile(path),mimeType);

                                }

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                            // After a launch, the item is marked viewed, and its mdid and row are
                            // remembered so the completion check on return updates the right item.
                            updateDocumentViewedStatus(bean.getMdid(), docPOS);
                            mdid = bean.getMdid();
                            docPosition = docPOS;
                            // The minimum-time notice is shown only for another-app launches of
                            // items not yet completed whose min_doc_time is set and not "0";
                            // min_doc_time must be numeric or parseLong throws into the catch
                            // below.
                            if(otherApp && modulesDocList.get(docPOS).getDoc_completed() != 1 && !bean.getMin_doc_time().isEmpty() && !bean.getMin_doc_time().equals("0")){
                                // For example, a min_doc_time of "120" sets minimunTime to 120 and
                                // puts the formatted time in minTime for the quit dialog.
                                String viewingTime = InfogeonUtil.getDocumentViewingTime(Long.parseLong(bean.getMin_doc_time()));
                                minTime = viewingTime;
                                String completeText = "This document requires a minimum viewing time of "+viewingTime +". Make sure you have uninterpreted viewing time.";
                                if(!viewingTime.equals("")){
                                    minimunTime = Long.parseLong(bean.getMin_doc_time());
                                    InfogeonUtil.showCustomLongToast(ModuleDocumentsDetailsActivity.this,completeText,"Viewing Time");
                                }
                            }
                        } catch (Exception e) {
                            // Most often reached when no installed app handles the intent, which
                            // startActivity reports by throwing.
                            e.printStackTrace();
                            InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "No apps can perform this action.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether a finished local copy exists for the row, so the UI can offer Delete or
     * Download and the tap handler can choose file or stream.
     */
    private boolean isDocumentFileExists(int position) {

        ModuleDocumentsDataBean bean = modulesDocList.get(position);
        // A scorm package counts as present only when no zip download is in progress for it and
        // its unzipped folder holds an imsmanifest.xml at any depth; while downloading it falls
        // through to the single-file check below.
        if(bean.getDoc_type().equalsIgnoreCase("scorm")
                && HTML5TrainingZipDownloadService.downloadId.get(bean.getDoc_file()) == null) {
            haveIndex = "";
            File file = new File(getExternalFilesDir("Garmevo/") + "/HTML5/" + bean.getDoc_file() + "_unZipped/");
            scorm_listf(file.getPath());
            // haveIndex was cleared above, so only a manifest found in this scan counts.
            if(file.exists() && !haveIndex.isEmpty()){
                return true;
            }else{
                return false;
            }
        }
        // Same test for html5, where the entry file is index.html or story.html.
        if(bean.getDoc_type().equalsIgnoreCase("html5")
                && HTML5TrainingZipDownloadService.downloadId.get(bean.getDoc_file()) == null) {
            haveIndex = "";
            File file = new File(getExternalFilesDir("Garmevo/") + "/HTML5/" + bean.getDoc_file() + "_unZipped/");
            listf(file.getPath());
            if(file.exists() && !haveIndex.isEmpty()){
                return true;
            }else{
                return false;
            }
        }

        // Same suffix rule as the open and delete paths, so all three look at the same file name.
        String suffix = "";
        if(bean.getDoc_type().equalsIgnoreCase("pdf") || bean.getDoc_type().equalsIgnoreCase("mp3") || bean.getDoc_type().equalsIgnoreCase("mp4")){
            suffix = bean.getDoc_type();
        }else if(bean.getDoc_type().equalsIgnoreCase("word")){
            suffix = "docx";
        }else if(bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".pptx")){
            suffix = "pptx";
        }else if(bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".ppt")){
            suffix = "ppt";
        }

        // The path built here must match the one the download service writes.
        File file = new File(getExternalFilesDir("Garmevo/")+"/Files/"+bean.getDoc_file()+"."+suffix);

        // A missing path or a directory means not downloaded.
        if(!file.isFile()){
            return false;
        }
        else {
            // A file still listed as downloading counts as absent even though part of it exists on
            // disk.
            if (ProcessFileDownloadService.downloadId.get(modulesDocList.get(position).getDoc_file()) == null && file.exists()) {
                return true;
            }else if(ProcessFileDownloadService.downloadId.get(modulesDocList.get(position).getDoc_file()) !=null){
                return false;
            }
        }
        return false;

    }

    /**
     * Handles the row's download control: quizzes and links open after the lock check, while files
     * and packages toggle between download and delete confirmation with no lock check.
     */
    private void processDocumentDownloadRequest(int position, ImageView docDownload) {
        ModuleDocumentsDataBean bean = modulesDocList.get(position);
        // A quiz row has no download, so the control opens the quiz overview when the lock check
        // passes.
        if(bean.getEntity_type().equalsIgnoreCase("quiz")) {
            if(validateBeforeOpeiningDoc(bean, position)) {
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, QuizStartOverviewActivity.class);
                intent.putExtra("mid", mid);
                intent.putExtra("quiz_id",bean.getEntity_id());
                intent.putExtra("docid",bean.getMdid());
                intent.putExtra("position",position);
                startActivity(intent);
            }else{
                if(lockSectionName.isEmpty()){
                    InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this,"Please complete the previous section.");
                }else{
                    InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this,lockSectionName);
                }
            }

        }
        else if(bean.getDoc_type().equalsIgnoreCase("link")) {
            // From this control, links open in UrlWebviewActivity; the row tap uses
            // UrlLinkWebviewActivity.
            if(validateBeforeOpeiningDoc(bean, position)) {
                if(InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {

                    Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, UrlWebviewActivity.class);
                    intent.putExtra("url", bean.getDoc_link());
                    intent.putExtra("type", bean.getDoc_type());
                    intent.putExtra("file_fid",bean.getDocid());
                    intent.putExtra("mid", mid);
                    intent.putExtra("viewingTime",bean.getMin_doc_time());
                    intent.putExtra("mdid",bean.getMdid());
                    intent.putExtra("position",position);
                    intent.putExtra("is_completed",modulesDocList.get(position).getDoc_completed());
                    startActivity(intent);

                    updateDocumentViewedStatus(bean.getMdid(), position);
                }
                else
                {
                    InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                }
            }else{
                if(lockSectionName.isEmpty()){
                    InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this,"Please complete the previous section.");
                }else{
                    InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this,lockSectionName);
                }
            }
        }
        else if(bean.getDoc_type().equalsIgnoreCase("html5")
                || bean.getDoc_type().equalsIgnoreCase("scorm")){

            // An existing package asks for delete confirmation; otherwise a download starts unless
            // one is already running for this doc_file.
            if(isDocumentFileExists(position)) {
                showConfirmDeletePopup(bean, docDownload);
            }else{
                //Processing the file download here.
                if(HTML5TrainingZipDownloadService.downloadId.get(bean.getDoc_file()) == null) {
                    // The position goes as a string; the HTML5 receiver parses broadcast extras
                    // back to integers.
                    if(InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                        Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, HTML5TrainingZipDownloadService.class);
                        intent.putExtra("docid", bean.getDoc_file());
                        intent.putExtra("filename", bean.getDoc_name());
                        intent.putExtra("url", bean.getUri());
                        intent.putExtra("position", String.valueOf(position));
                        startService(intent);
                    }
                    else
                    {
                        InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                    }
                }
            }
        }
        else
        {
            // Single files follow the same delete-or-download rule through
            // ProcessFileDownloadService.
            if (isDocumentFileExists(position)) {

                showConfirmDeletePopup(bean, docDownload);
            }
            else
            {
                //Processing the file download here.
                if(ProcessFileDownloadService.downloadId.get(bean.getDoc_file()) == null) {
                    // Requests are dropped while a download for the same doc_file is already
                    // listed, so repeated taps don't start duplicates.
                    if(InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {

                        Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ProcessFileDownloadService.class);
                        intent.putExtra("fid", bean.getDoc_file());
                        intent.putExtra("filename", bean.getDoc_name());
                        intent.putExtra("url", bean.getUri());
                        // The format sent to the service must match the suffix rule used to find
                        // the file later; a PowerPoint name without ".ppt" sends no format.
                        if (bean.getDoc_type().equalsIgnoreCase("pdf") || bean.getDoc_type().equalsIgnoreCase("mp3") || bean.getDoc_type().equalsIgnoreCase("mp4")) {
                            intent.putExtra("format", bean.getDoc_type());
                        }else if(bean.getDoc_type().equalsIgnoreCase("word")){
                            intent.putExtra("format", "docx");
                        }else if(bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".pptx")){
                            intent.putExtra("format", "pptx");
                        }else if(bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".ppt")){
                            intent.putExtra("format", "ppt");
                        }
                        // Passed back in progress broadcasts, though FileDownloadProcessReceiver
                        // finds the row through the "fid" extra and filesPosition.
                        intent.putExtra("position", String.valueOf(position));
                        startService(intent);
                    }
                    else
                    {
                        InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                    }
                }
            }
        }
    }

    /**
     * Removes the local copy chosen by doc_type: the unzipped folder for html5 and scorm, or the
     * single file named by the suffix rule.
     */
    private void deleteDownloadedDocument(ModuleDocumentsDataBean bean,ImageView docDownload) {

        //deleting the file here
        if(bean.getDoc_type().equalsIgnoreCase("scorm")){
            //unzipped dir
            File zipped = new File(getExternalFilesDir("Garmevo/") + "/HTML5/"+bean.getDoc_file()+"_unZipped/");
            // Only the unzipped folder is removed for a scorm or html5 package.
            HTML5TrainingZipDownloadService.deleteDirectory(zipped);
        }
        else if(bean.getDoc_type().equalsIgnoreCase("html5")){
            //unzipped dir
            File zipped = new File(getExternalFilesDir("Garmevo/") + "/HTML5/"+bean.getDoc_file()+"_unZipped/");
            HTML5TrainingZipDownloadService.deleteDirectory(zipped);
        }
        else{
            String suffix = "";
            if(bean.getDoc_type().equalsIgnoreCase("pdf") || bean.getDoc_type().equalsIgnoreCase("mp3") || bean.getDoc_type().equalsIgnoreCase("mp4")){
                suffix = bean.getDoc_type();
            }else if(bean.getDoc_type().equalsIgnoreCase("word")){
                suffix = "docx";
            }else if(bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".pptx")){
                suffix = "pptx";
            }else if(bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".ppt")){
                suffix = "ppt";
            }

            // The same suffix rule as the download path names the file to delete.
            File file = new File(getExternalFilesDir("Garmevo/")+"/Files/"+bean.getDoc_file()+"."+suffix);

            if(file.exists()) {
                file.delete();
            }
        }

        //file deleted
        InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this,"File deleted.");
        // The icon set here is short-lived, since the rebind below recomputes it from
        // isDocumentFileExists.
        docDownload.setImageResource(R.drawable.ic_delete_icon_grey);

        // The null check covers a call before setUpLocalData has built the adapter.
        if(moduleDocsAdapter != null){
            moduleDocsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens an item without a local copy: quizzes are ignored, html5 and scorm go to their
     * streaming players, and other files stream from their URI.
     */
    private void processDocumentStreamRequest(int position,ImageView docDownload) {
        ModuleDocumentsDataBean bean = modulesDocList.get(position);
        // Quiz rows never reach streaming.
        if(!bean.getEntity_type().equalsIgnoreCase("quiz")) {
            // html5 and scorm streaming starts with no connection check here and marks the item
            // viewed at once.
            if(bean.getDoc_type().equalsIgnoreCase("html5")) {
                Intent intentHTML5 = new Intent(ModuleDocumentsDetailsActivity.this, HTML5StreamingActivity.class);
                intentHTML5.putExtra("fileid", bean.getDoc_file());
                intentHTML5.putExtra("docid", bean.getDocid());
                intentHTML5.putExtra("mid", mid);
                intentHTML5.putExtra("userId", "");
                intentHTML5.putExtra("html_s3_url",bean.getHtml_s3_url());
                intentHTML5.putExtra("mdid",bean.getMdid());
                startActivity(intentHTML5);
                updateDocumentViewedStatus(bean.getMdid(), position);
            }else if(bean.getDoc_type().equalsIgnoreCase("scorm")){
                Intent intentHTML5 = new Intent(ModuleDocumentsDetailsActivity.this, ScormStreamingActivity.class);
                intentHTML5.putExtra("fileid", bean.getDoc_file());
                intentHTML5.putExtra("docid", bean.getDocid());
                intentHTML5.putExtra("mid", mid);
                intentHTML5.putExtra("userId", "");
                intentHTML5.putExtra("html_s3_url",bean.getHtml_s3_url());
                intentHTML5.putExtra("mdid",bean.getMdid());
                startActivity(intentHTML5);
                updateDocumentViewedStatus(bean.getMdid(), position);
            }
            else
            {
                //Streaming the file here unless it is being downloaded.
                if (ProcessFileDownloadService.downloadId.get(bean.getDoc_file()) == null) {
                    // While a file download for this doc_file is running, tapping streams nothing;
                    // otherwise a connection is required.
                    if (InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {
                        String file = bean.getUri();
                        String name = bean.getDoc_name();
                        // Audio and video stream into the in-app player from the URI; other types
                        // load the URI in a web view.
                        if (bean.getDoc_type().equalsIgnoreCase("mp3") || bean.getDoc_type().equalsIgnoreCase("mp4")) {
                            Intent intent1 = new Intent(ModuleDocumentsDetailsActivity.this, VideoPlayerActivity.class);
                            intent1.putExtra("path", bean.getUri());
                            intent1.putExtra("viewingTime", bean.getMin_doc_time());
                            intent1.putExtra("mdid", bean.getMdid());
                            intent1.putExtra("position", position);
                            intent1.putExtra("type", bean.getDoc_type());
                            intent1.putExtra("file_fid", bean.getDocid());
                            intent1.putExtra("mid",mid);
                            intent1.putExtra("is_completed",modulesDocList.get(position).getDoc_completed());
                            startActivity(intent1);
                        } else {
                            //Webview
                            Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, UrlWebviewActivity.class);
                            intent.putExtra("url", bean.getUri());
                            intent.putExtra("type", bean.getDoc_type());
                            intent.putExtra("file_fid", bean.getDocid());
                            intent.putExtra("mid", mid);
                            intent.putExtra("viewingTime", bean.getMin_doc_time());
                            intent.putExtra("mdid", bean.getMdid());
                            intent.putExtra("position", position);
                            intent.putExtra("is_completed", modulesDocList.get(position).getDoc_completed());
                            startActivity(intent);
                        }

                        // Viewed is recorded after the launch for both the player and the web
                        // view; completion is left to the opened screen.
                        updateDocumentViewedStatus(bean.getMdid(), position);
                    } else {
                        InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please connect to internet and try.");
                    }
                }
            }
        }
    }

    //Getting index.html file from html extracted folder
    public void listf(String directoryName) {
        // Walks the folder tree depth first and stores the path of each matching file in
        // haveIndex, so the last match found wins; unreadable folders give null and are skipped.
        try {
            File directory = new File(directoryName);

            // get all the files from a directory
            File[] fList = directory.listFiles();

            if (fList != null) {
                for (File file : fList) {
                    if (file.isFile()) {
                        // Names match by suffix, so any name ending in "index.html" or
                        // "story.html" counts as an entry file.
                        if (file.getName().endsWith("index.html") || file.getName().endsWith("story.html")) {
                            haveIndex = String.valueOf(file.getAbsolutePath());
                        }
                    } else if (file.isDirectory()) {
                        listf(file.getAbsolutePath());
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Same walk as listf, looking for a scorm manifest instead of an html entry page.
     */
    public void scorm_listf(String directoryName) {
        try {
            File directory = new File(directoryName);

            // get all the files from a directory
            File[] fList = directory.listFiles();

            if (fList != null) {
                for (File file : fList) {
                    if (file.isFile()) {
                        if (file.getName().endsWith("imsmanifest.xml")) {
                            haveIndex = String.valueOf(file.getAbsolutePath());
                        }
                    } else if (file.isDirectory()) {
                        scorm_listf(file.getAbsolutePath());
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }


    /**
     * Maps the toolbar up arrow to the back path so both exits behave the same.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    //Keyboard showing method
    private void openKeyBoard() {
        // The 200 ms delay gives the search field time to be attached and focused before the
        // keyboard is requested.
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Keyboard hiding method
    private void closeKeyBoard() {
        // Also delayed by 200 ms and posted through the search field, so it runs after any pending
        // keyboard request from openKeyBoard.
        try {
            inputSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the push service after leaving, so queued feedback, like, metrics and pass records
     * get sent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startService(new Intent(ModuleDocumentsDetailsActivity.this, ConnectionPushDataToSever.class));
        // Called after super.onBackPressed so the custom exit animation applies to this finish.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * Updates a row's progress bar from single-file download broadcasts and refreshes the list
     * when a download reports failure.
     */
    public class FileDownloadProcessReceiver extends BroadcastReceiver {

        /**
         * Must equal the action the download service broadcasts, or the filter registered in
         * onCreate won't match.
         */
        public static final String PROCESS_PROGRESS_RESPONSE = "garmevo.infogeon.intent.action.FILE_SERVICE_DOWNLOAD_RESPONSE";


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing "status" extra counts as not downloaded.
                boolean fileDownloaded = intent.getBooleanExtra("status", false);
                if (!fileDownloaded) {
                    if (moduleDocsAdapter != null) {
                        // Failure with a non-empty message shows the message and rebinds, so the
                        // row shows the download state again; a missing message throws and is
                        // caught below.
                        if (!intent.getStringExtra("message").isEmpty()) {
                            InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, intent.getStringExtra("message"));
                            moduleDocsAdapter.notifyDataSetChanged();
                        }

                    }
                }
                // The "fid" extra is the doc_file, looked up in filesPosition to find the row.
                if (filesPosition.get(intent.getStringExtra("fid")) != null) {
                    int dposition = filesPosition.get(intent.getStringExtra("fid"));
                    // getChildAt takes an index among the attached child views, which matches the
                    // adapter position only while every row from the first one on is attached.
                    View v = recyclerview.getChildAt(dposition);
                    if (v != null) {
                        final ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar);
                        pb.setVisibility(View.VISIBLE);

                        // A progress of 0 or a missing value leaves the bar unchanged; for example
                        // 45 sets the secondary progress to 45.
                        if (intent.getIntExtra("dl_progress", 0) != 0) {
                            pb.setSecondaryProgress(intent.getIntExtra("dl_progress", 0));
                        }
                        // Failure hides the bar again after it was just shown.
                        if (!fileDownloaded) {
                            pb.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from missing extras or view lookups are logged, not raised.
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles zip package broadcasts: shows the service's message, rebinds once a package is done,
     * and moves a row's progress bar.
     */
    public class HTML5FileDownloadProcessReceiver extends BroadcastReceiver {

        /**
         * Must equal the action the zip download service broadcasts.
         */
        protected static final String PROCESS_PROGRESS_RESPONSE = "garmevo.infogeon.intent.action.FILE_HTML5_DOWNLOAD_RESPONSE";


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any non-empty message is shown, whatever the state.
                if(!intent.getStringExtra("message").isEmpty()){
                    InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this,intent.getStringExtra("message"));
                }
                // Rebinding after a finished download lets the row switch to its Delete state.
                if (moduleDocsAdapter != null && intent.getBooleanExtra("fileDownloaded",false)) {
                    if(Integer.parseInt(intent.getStringExtra("position")) != -1) {
                        moduleDocsAdapter.notifyDataSetChanged();
                    }
                }
                // "pos" must be an integer string other than -1; here the "position" extra is used
                // as a filesPosition key, and those keys are doc_file values.
                if (recyclerview != null && Integer.parseInt(intent.getStringExtra("pos")) != -1) {
                    if(filesPosition.get(intent.getStringExtra("position")) != null) {
                        int dposition = filesPosition.get(intent.getStringExtra("position"));
                        // The same child-index rule as in the file receiver applies here.
                        View v = recyclerview.getChildAt(dposition);
                        final ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar);
                        pb.setVisibility(View.VISIBLE);

                        // A missing "fileProgress" sets the bar to -1.
                        pb.setProgress(intent.getIntExtra("fileProgress", -1));
                    }
                }
                intent.getBooleanExtra("fileUnZiped",false);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Any score broadcast re-applies stored quiz, html5 and scorm results to the list and rebinds
     * it.
     */
    public class HTML5TrainingScoreReceivedProcessReceiver extends BroadcastReceiver {

        protected static final String PROCESS_PROGRESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_TRAINING_RESPONSE";


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Reads fresh results from the database, so a score saved by another screen shows
                // as seen here at once.
                checkQuizHtmlModuleCompletion();
                if (moduleDocsAdapter != null) {
                    moduleDocsAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
            }

        }
    }

    /**
     * Dismisses both dialogs so they are not left attached when the activity leaves the screen; a
     * quit dialog dismissed this way runs neither button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Either dialog reference is null until its dialog has been shown once.
        if (adModuleDocs != null) {
            adModuleDocs.dismiss();
        }

        if (adDocEnd != null) {
            adDocEnd.dismiss();
        }
    }


    /**
     * Adds swipe actions to the list: the right action opens a document's info screen, and a
     * decoration lets the controller draw its buttons on each frame.
     */
    private void initSwipe() {

        // The swipe position indexes modulesDocList, so it must match adapter positions.
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {

                ModuleDocumentsDataBean bean = modulesDocList.get(position);
                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("chid", bean.getMdid());
                // Set your type for check MDID
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        // ItemTouchHelper delivers swipe gestures on the list to the controller.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);

        itemTouchhelper.attachToRecyclerView(recyclerview);

        // The decoration hands each frame's canvas to the controller.
        recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c, ModuleDocumentsDetailsActivity.this);
            }
        });
    }

    /**
     * Marks items done from stored results: quizzes by entity id, html5 by document id, and scorm
     * when either stored status exists; any stored result counts, whatever its score.
     */
    private void checkQuizHtmlModuleCompletion() {
        try {
            // Quiz and html5 marks share one map, keyed by entity id for quizzes and by document
            // id for html5.
            HashMap<String, Float> quiz_avg_marks = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(mid);
            HashMap<String, String> scorm_completions = infogeonDatabaseHandler.getScormCompletionStatusValues(mid);
            HashMap<String, String> scorm_success = infogeonDatabaseHandler.getScormSuccessStatusValues(mid);

            for (int i = 0; i < modulesDocList.size(); i++) {
                // Each match writes viewed and completed to both the database and the in-memory
                // bean, so the next bind shows "Seen".
                if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")) {
                    if (quiz_avg_marks.get(modulesDocList.get(i).getEntity_id()) != null) {
                        updateDocumentViewedStatus(modulesDocList.get(i).getMdid(), i);
                        updateDocumentCompletedStatus(modulesDocList.get(i).getMdid(), i);
                    }
                } else if(modulesDocList.get(i).getDoc_type().equalsIgnoreCase("html5")){
                    // html5 results are found by document id, not entity id.
                    if (quiz_avg_marks.get(modulesDocList.get(i).getDocid()) != null) {
                        updateDocumentViewedStatus(modulesDocList.get(i).getMdid(), i);
                        updateDocumentCompletedStatus(modulesDocList.get(i).getMdid(), i);
                    }
                }else if(modulesDocList.get(i).getDoc_type().equalsIgnoreCase("scorm")){
                    // Either stored value is enough to count a scorm package as completed.
                    if (scorm_completions.get(modulesDocList.get(i).getDocid()) != null || scorm_success.get(modulesDocList.get(i).getDocid()) != null) {
                        updateDocumentViewedStatus(modulesDocList.get(i).getMdid(), i);
                        updateDocumentCompletedStatus(modulesDocList.get(i).getMdid(), i);
                        System.out.println("asdasd>>>"+modulesDocList.get(i).getDoc_name());
                        System.out.println("asdasd completed>>>"+scorm_completions.get(modulesDocList.get(i).getDocid()));
                        System.out.println("asdasd success>>>"+scorm_success.get(modulesDocList.get(i).getDocid()));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Database first, then the in-memory row, so the list and the store agree.
     */
    private void updateDocumentCompletedStatus(String mdid,int position) {
        infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdid,"1");
        modulesDocList.get(position).setDoc_completed(1);
    }

    /**
     * Returns true unless a minimum time applies, a row is tracked and that row is not yet
     * completed; then elapsed must reach the minimum. For example, a minimum of 120 fails at 90
     * and passes at 150.
     */
    private boolean isDocCompleted(){

        // Reads the stopwatch started when the file went to another app, paused and resumed by the
        // quit dialog.
        long docEndTime = sw.getTimeDifference();
        // Any of the three conditions failing, such as minimunTime 0 or docPosition -1, means no
        // minimum to enforce.
        if(minimunTime != 0 && docPosition != -1 && modulesDocList.get(docPosition).getDoc_completed() == 0){
            if(docEndTime >= minimunTime){
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }
    /**
     * Database first, then the in-memory row; viewed alone does not change the seen mark, which
     * follows completion.
     */
    private void updateDocumentViewedStatus(String mdid,int position) {
        infogeonDatabaseHandler.updateModulesDocumentsViewed(mdid,"1");
        modulesDocList.get(position).setDoc_viewed(1);
    }


    //Data service after submitted feedback
    private void uploadFeedbackDataToServer() {
        // Queues the module feedback and starts the upload; a rating of 0 does nothing and leaves
        // the form open.
        try {

            String feedback = feedbackComment.getText().toString();
            float rate = ratingBar_experience.getRating();
            // The comment is optional, but the rating must be above zero.
            if (rate > 0) {

                JSONObject feedBackJson = new JSONObject();
                feedBackJson.put("device_key", guid);
                feedBackJson.put("entity_type", "module");
                feedBackJson.put("entity_id", mid);
                feedBackJson.put("feedback", feedback);
                feedBackJson.put("rating", rate);
                feedBackJson.put("feedback_date", InfogeonUtil.getUnixTime());
                // Type "0" is the feedback record type; checkUserPassedModule shows the feedback
                // card only when none is queued for this module.
                infogeonDatabaseHandler.insertContentPendingJson(mid, "0", feedBackJson.toString());
                System.out.println("feedback json" + feedBackJson.toString());
                // The push service sends the queued record and DownloadContentService refreshes
                // content.
                startService(new Intent(ModuleDocumentsDetailsActivity.this, ConnectionPushDataToSever.class));
                startService(new Intent(ModuleDocumentsDetailsActivity.this, DownloadContentService.class));
                // The feedback card is hidden too, so it isn't offered again in this visit.
                feedbackView.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
                feedback_cardView.setVisibility(View.GONE);
                InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Thank you for submitting.");

                // Restores the certificate click removed when the form opened, with the same pass
                // and online checks as the close handler.
                certificate_cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (modulesList.get(0).getCertification().equals("1")
                                && modulePassed.equals("1")) {
                            if (InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {

                                Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, CertificateViewPageActivity.class);
                                intent.putExtra("mid", mid);
                                startActivity(intent);
                            } else {
                                InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {

            // On any error the form closes so the list is not left hidden.
            feedbackView.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
        }


    }

    //checking user passing the module or not
    private void checkUserPassedModule() {
        // Decides whether the module is passed: every document and quiz row must be completed, or
        // the module already has a completed date; it also refreshes the completion percent and
        // may show feedback.
        boolean user_passed = true;
        int completedCount = 0;
        try {
            // Counts completed document and quiz rows; section rows are skipped.
            for (int i = 0; i < modulesDocList.size(); i++) {
                System.out.println("user doc viewed " + modulesDocList.get(i).getDoc_completed());
                // One unfinished document or quiz means not passed.
                if ((modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc") || modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz"))
                        && modulesDocList.get(i).getDoc_completed() == 0) {
                    user_passed = false;
                }
                if ((modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc") || modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz"))
                        && modulesDocList.get(i).getDoc_completed() == 1) {
                    completedCount++;
                }
            }

            // A stored completed date other than "0" counts as passed even with unfinished rows.
            if (!modulesList.get(0).getCompleted_date().equals("0")) {
                user_passed = true;
            } else {
                //setting off the module pass/point data
                infogeonDatabaseHandler.deleteContentJsonStatus(mid, "1");
                // For a module with no completed date, queued pass records (type "1") and feedback
                // records (type "0") are dropped, so stale results are not sent.
                infogeonDatabaseHandler.deleteContentJsonStatus(mid, "0");    //deleting module feedback data
            }


            // Uses the count from the loop, including on the passed path.
            setModuleDocumentCompletion(completedCount);
            System.out.println("user passed " + user_passed);
            if (user_passed) {

                // Pass scoring reads the database and can upload, so it runs on a new thread; it
                // posts its view changes back through refresh.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //setting up passing status here
                        setUpPassingModuleStatus();
                    }
                }).start();

                // Feedback is offered only when none is queued, the module allows feedback and its
                // document count is known.
                if (infogeonDatabaseHandler.getAllContentJsonByType("0",mid).size() == 0 && modulesList.get(0).getModule_feedback().equals("1") && moduelsDocCount.get(mid) != null) {
                    feedback_cardView.setVisibility(View.VISIBLE);
                    feed_flag = true;
                    // Condition to auto click on the feedback card
                    if (isFirstModulePage) {
                        // The auto-open fires only when a page already checked once without
                        // feedback; for example, the module becomes passed after the user finishes
                        // the last item and returns, and the form opens by itself.
                        feedback_cardView.performClick();
                        isFirstModulePage = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // feed_flag stays true once the card has been shown, so this can only arm the auto-open
        // before feedback first appears.
        if (!feed_flag) {
            isFirstModulePage = true;
        }

    }

    /**
     * Works out the pass status from quiz and html5 scores, queues the pass record when it changed
     * or was never sent, and posts the certificate card state to the main thread.
     */
    private void setUpPassingModuleStatus() {
        try {
            // The result is built in a local that starts from "2" (not passed). Only the checks
            // below can raise it to "1". The certificate click handlers read the field, which is
            // set once the result is known, and this method runs on a background thread.
            String passStatus = "2";
            // A pass percent of "0" means no score threshold applies, so the module passes.
            if (!modulesList.get(0).getQuiz_avg_pass_percent().equals("0")) {
                // Quiz totals come from the quiz points table keyed by entity id; user points and
                // html5 marks are per module.
                LinkedHashMap<String, String> quiz_points_count = infogeonDatabaseHandler.getQuizPointsCount();
                HashMap<String, Float> user_attempt_total_points_count = infogeonDatabaseHandler.getQuizTotalPointsInfo(mid);
                HashMap<String, Float> quiz_avg_marks = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(mid);
                int valueCount = 0;
                float percentageSum = 0;

                // Every quiz and html5 row adds one to the count, even without a result, so
                // unattempted items count as 0 in the average.
                for (int b = 0; b < modulesDocList.size(); b++) {
                    if (modulesDocList.get(b).getEntity_type().equalsIgnoreCase("quiz")) {
                        if (quiz_points_count.get(modulesDocList.get(b).getEntity_id()) != null && user_attempt_total_points_count.get(modulesDocList.get(b).getEntity_id()) != null) {
                            // A quiz adds user points × 100 / total points, for example 8 of 10
                            // adds 80.
                            percentageSum = percentageSum + user_attempt_total_points_count.get(modulesDocList.get(b).getEntity_id()) * 100 / Float.parseFloat(quiz_points_count.get(modulesDocList.get(b).getEntity_id()));
                        }
                        valueCount++;
                    }else if(modulesDocList.get(b).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(b).getDoc_type().equalsIgnoreCase("html5")){
                        // Here html5 marks are looked up by doc id, as in
                        // checkQuizHtmlModuleCompletion and the lock checks. The
                        // mark is added as a percent as it stands.
                        if(quiz_avg_marks.get(modulesDocList.get(b).getDocid()) != null){
                            percentageSum = percentageSum + quiz_avg_marks.get(modulesDocList.get(b).getDocid());
                        }
                        valueCount++;
                    }
                }
                // For example, quizzes at 80 and 75 plus an html5 item with no mark give 155 / 3 =
                // 51.67, which fails a threshold of 60.
                if (valueCount != 0) {
                    // Compared with >=, so an average equal to the threshold passes.
                    if (percentageSum / valueCount >= Float.parseFloat(modulesList.get(0).getQuiz_avg_pass_percent())) {
                        passStatus = "1";
                    }
                } else {
                    passStatus = "1";
                }
            } else {
                // Also reached with no quiz or html5 rows, through the valueCount check above.
                passStatus = "1";
            }
            // The field is written from this background thread; the certificate click handlers
            // read it on the main thread.
            modulePassed = passStatus;

            //uploading module pass/points data to server
            if (modulesList.size() > 0) {
                // Uploads for a module not yet completed, or when the new status differs from the
                // stored one.
                if (modulesList.get(0).getCompleted_date().equals("0") || !modulePassed.equals(modulesList.get(0).getPass_status())) {
                    // For an unchanged status, upload only if no type "1" record is already
                    // queued, so the same result is not queued twice.
                    if (infogeonDatabaseHandler.getAllContentJsonByType("1",mid).size() == 0 || !modulePassed.equals(modulesList.get(0).getPass_status())) {
                        uploadModulePointsDataToServer(modulesList.get(0).getAll_docs_viewed_points(), modulePassed);
                    }
                }
            }

            // Views change only on the main thread, so the card update is posted through refresh.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The card shows when the module grants a certificate, requires all documents
                    // to be viewed, or has a score threshold.
                    if (modulesList.get(0).getCertification().equals("1")
                            || modulesList.get(0).getPass_all_docs_viewed().equals("1")
                            || !modulesList.get(0).getQuiz_avg_pass_percent().equals("0")) {

                        certificate_cardview.setVisibility(View.VISIBLE);
                    } else {
                        certificate_cardview.setVisibility(View.GONE);
                    }

                    // Only a certificate module that was passed gets a clickable card, and the
                    // click still needs a connection.
                    if (modulesList.get(0).getCertification().equals("1")
                            && modulePassed.equals("1")) {
                        certificate_text.setText("You are certified");
                        certificate_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.certificate_selector, 0, R.drawable.arrow_right_selector, 0);
                        certificate_cardview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (modulesList.get(0).getCertification().equals("1")) {
                                    if (InfogeonUtil.isOnline(ModuleDocumentsDetailsActivity.this)) {

                                        Intent intent = new Intent(ModuleDocumentsDetailsActivity.this, CertificateViewPageActivity.class);
                                        intent.putExtra("mid", mid);
                                        startActivity(intent);
                                    } else {
                                        InfogeonUtil.showToast(ModuleDocumentsDetailsActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                                    }
                                }
                            }
                        });
                    } else if (modulesList.get(0).getCertification().equals("1")
                            && modulePassed.equals("2")) {
                        // Certificate modules that were not passed show the fail badge with no
                        // click.
                        certificate_text.setText("You have not passed");
                        certificate_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail_badge_icon, 0, 0, 0);
                        certificate_cardview.setOnClickListener(null);

                    } else if (modulePassed.equals("2")) {
                        // Non-certificate modules that were not passed look the same.
                        certificate_cardview.setOnClickListener(null);
                        certificate_text.setText("You have not passed");
                        certificate_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fail_badge_icon, 0, 0, 0);
                    } else {
                        // Passed without a certificate shows the pass badge only.
                        certificate_cardview.setOnClickListener(null);
                        certificate_text.setText("You are passed");
                        certificate_text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_passed_badge_icon, 0, 0, 0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the pass and points record as type "1", stores points and status on the module row,
     * starts the push, then reloads the module and refreshes the points shown.
     */
    private void uploadModulePointsDataToServer(String points_earned, String pass_status) {
        try {
            JSONObject feedBackJson = new JSONObject();
            feedBackJson.put("pass_status", pass_status);
            feedBackJson.put("user_points", points_earned);
            feedBackJson.put("mid", mid);
            feedBackJson.put("completed_date", InfogeonUtil.getUnixTime());

            // The record goes to the pending queue first, so it is kept until the push service
            // sends it.
            infogeonDatabaseHandler.insertContentPendingJson(mid, "1", feedBackJson.toString());
            // Writing to the module row lets later pass checks compare the new status with
            // getPass_status.
            infogeonDatabaseHandler.updateModulePoints(points_earned, pass_status, mid);
            System.out.println("module points json" + feedBackJson.toString());
            // Starting the push right away sends the record without waiting for the user to leave.
            startService(new Intent(ModuleDocumentsDetailsActivity.this, ConnectionPushDataToSever.class));
            // Reloaded so completed date, points and pass status match what was just stored;
            // setModuleOverallPoints then reads the new values.
            modulesList = infogeonDatabaseHandler.getAllModulesListByMid(mid);
            setModuleOverallPoints();
        } catch (Exception e) {

        }
    }

    /**
     * Shows the completion percent: 100 for a completed module, else completed rows × 100 /
     * document count, rounded down by integer division.
     */
    private void setModuleDocumentCompletion(int completedCount) {
        // A stored completed date shows 100 % regardless of the counts.
        if (!modulesList.get(0).getCompleted_date().equals("0")) {

            modCompletion.setText("100 %");
        } else {
            if (moduelsDocCount.get(mid) != null) {
                // For example, 3 of "4" documents gives 75 % and 2 of "3" gives 66 %.
                int modCount = Integer.parseInt(moduelsDocCount.get(mid));
                completedCount = (completedCount * 100) / modCount;
                modCompletion.setText(String.valueOf(completedCount) + " %");
            } else {

                modCompletion.setText("0 %");
            }
        }
    }

    /**
     * On return from any screen: finishes a timed viewing if one is open, queues the pass check,
     * rebinds, refreshes points in the background, and reloads comment totals when needed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A non-"0" startTime means a file was timed; endFilTtime is taken now so the time spent
        // covers the whole absence.
        if (!startTime.equals("0")) {
            endFilTtime = String.valueOf(System.currentTimeMillis()/1000);
            // Another-app viewing uploads its record directly; otherwise the quit dialog shows the
            // stopwatch time so far.
            if(otherApp){
                uploadDocumentMetricsDataToServer();
            }else{
                // The dialog's Yes uploads the record, and its No reopens Word or PowerPoint files
                // in the other app.
                showConfirmDocEndPopup(sw.getTimeDifference());
            }
        }
        // Posted after onCreate's count-loading runnable, so moduelsDocCount is loaded before the
        // pass check reads it.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                if (modulesDocList.size() > 0) {
                    checkUserPassedModule();
                }
            }
        });

        // Rebinding picks up viewed and completed flags set by other screens or by the upload
        // above.
        if (moduleDocsAdapter != null) {
            moduleDocsAdapter.notifyDataSetChanged();
        }
        // Points need database reads, so they load on a separate thread; the method serializes
        // itself and posts its view changes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setModuleOverallPoints();
            }
        }).start();
        // Comment totals reload only after the user opened a document's comments from this screen.
        if(docCommentsClicked) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setCommentsCount();
                }
            }).start();
        }
    }

    /**
     * Runs on a background thread: clears the flag, reloads the comment totals, and posts a rebind
     * so rows show the new numbers.
     */
    private void setCommentsCount() {
        // Cleared first, so a later return without opening comments skips the reload.
        docCommentsClicked = false;
        docCommentsCount = infogeonDatabaseHandler.getModuleChatOverallCount();
        refresh.post(new Runnable() {
            @Override
            public void run() {
                if (moduleDocsAdapter != null) {
                    moduleDocsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds a timing record for a file viewed in another app from startTime and endFilTtime,
     * marks it completed if the minimum time was met, queues it as type "2", and resets the timing
     * fields.
     */
    private void uploadDocumentMetricsDataToServer() {
        try {
            // Calendar fields come from the current time: the year, the month as two digits, and
            // the week of the month.
            String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Long.parseLong(timeStamp) * 1000);
            String curMonth = (String) DateFormat.format("MM", c.getTime());
            year = String.valueOf(c.get(Calendar.YEAR));
            week = String.valueOf(c.get(Calendar.WEEK_OF_MONTH));

            // Both values are epoch seconds, so for example a start of 1000 and an end of 1090
            // give 90 seconds.
            int endTime = Integer.valueOf(endFilTtime);
            int stTime = Integer.valueOf(startTime);
            int seconds = endTime - stTime;

            // Zero or negative durations are not recorded, but the fields are still reset below.
            if (seconds > 0) {
                JSONObject feedBackJson = new JSONObject();
                feedBackJson.put("device_key", InfogeonUtil.getGUID());
                feedBackJson.put("entity_type", filetype);
                feedBackJson.put("entity_id", file_fid);
                feedBackJson.put("mid", mid);
                feedBackJson.put("capture_date", InfogeonUtil.getUnixTime());
                feedBackJson.put("user_attempts", "1");
                feedBackJson.put("time_spent", seconds);
                feedBackJson.put("start_time", startTime);
                feedBackJson.put("end_time", endFilTtime);
                feedBackJson.put("year", year);
                feedBackJson.put("month", curMonth);
                feedBackJson.put("week", week);
                feedBackJson.put("device_type", "0");
                feedBackJson.put("device_info", InfogeonUtil.getDeviceInfo(this));
                // "viewed" is set to 1 only when the minimum viewing time was met, and the item is
                // marked completed at the same time.
                if(otherApp && isDocCompleted()) {
                    updateDocumentCompletedStatus(mdid,docPosition);
                    feedBackJson.put("viewed",1);
                }
                // Type "2" is the document metrics queue, which like records share.
                infogeonDatabaseHandler.insertContentPendingJson(mid, "2", feedBackJson.toString());
                System.out.println("module doc metrics json" + feedBackJson.toString());
            }
            // Resetting here stops the next onResume from counting the same viewing again.
            otherApp = false;
            docPosition = -1;
            minimunTime = 0;
            minTime = "";
            mdid = "";
            this.startTime = "0";
        } catch (Exception e) {
            // Any failure, such as a value that won't parse, still clears startTime so onResume
            // doesn't retry.
            startTime = "0";
        }
    }

    /**
     * Unregisters the four receivers registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(onComplete);
        unregisterReceiver(progressreceiver);
        unregisterReceiver(html5progressreceiver);
        unregisterReceiver(html5TrainingScoreReceiver);
        super.onDestroy();
    }

    /**
     * Returns true when the section row at mdidPosition is open. Earlier section rows with
     * is_completed "1" require their items to be completed and any restricted quiz or
     * pass-required html5 item in them to be passed. Restricted quizzes and pass-required html5
     * items outside those sections must be passed too.
     */
    private boolean checkForTheSectionLock(ModuleDocumentsDataBean bean,int mdidPosition) {
        // Cleared on each call, so a message names only the first unpassed quiz found in this
        // check.
        lockSectionName = "";
        // Quiz marks are keyed by string id and pass percents by integer id, so both lookups below
        // convert the id.
        HashMap<String, Float> quiz_avg_marks = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(mid);
        HashMap<Integer, Float> quiz_pass_percent = infogeonDatabaseHandler.getQuizPassPercentageDetailsByMid(mid);
        // Scans only rows before the one checked, in list order.
        for (int i = 0; i < mdidPosition; i++) {
            // Every scanned row's entity_id must be numeric, since it is parsed before the type
            // test.
            int docID = Integer.parseInt(modulesDocList.get(i).getEntity_id());

            // Section rows whose is_completed is "1" require everything up to the next section to
            // be done.
            if (!modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc")
                    && !modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")
                    && modulesDocList.get(i).getIs_completed().equals("1")){
                // The section's items start on the row after it; endPos will hold the next
                // section's row.
                int docPos = i+1;
                int endPos = 0;
                // Find the next section up to and including the checked position
                for(int j=docPos;j<mdidPosition + 1;j++){
                    // Reaching the end of the list counts as unlocked.
                    if(j ==  modulesDocList.size()){
                       return true;
                    }
                    // Called for a section row, the scan stops at the next section at or before
                    // mdidPosition, at worst that row itself.
                    if(modulesDocList.get(j).getEntity_type().equalsIgnoreCase("section")){
                        endPos = j;
                        break;
                    }
                }
                // Every document and quiz in the section must be completed before its pass rules
                // are checked.
                for(int k = docPos;k < endPos;k++){
                    int quizID = Integer.parseInt(modulesDocList.get(k).getEntity_id());
                    // An unfinished item locks without setting a message, so the caller shows the
                    // generic text.
                    if((modulesDocList.get(k).getEntity_type().equalsIgnoreCase("doc") || modulesDocList.get(k).getEntity_type().equalsIgnoreCase("quiz")) && modulesDocList.get(k).getDoc_completed() == 0){
                        return false;
                    }
                    // Restricted quizzes need a stored best mark of at least their pass percent;
                    // no mark at all also locks.
                    if (modulesDocList.get(k).getEntity_type().equalsIgnoreCase("quiz")
                            && allQuizRestrictions.containsKey(quizID) && allQuizRestrictions.get(quizID) == 1) {
                        // The integer id is turned back into a string to match the marks map.
                        Float maxMarks = quiz_avg_marks.get("" + quizID);
                        Float passPercent = quiz_pass_percent.get(quizID);

                        if (maxMarks == null) {
                            maxMarks = 0f;
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(k).getDoc_name();
                            }
                            return false;
                        }
                        else if (maxMarks < passPercent) {
                            // For example, a best mark of 65 against a pass percent of 70 locks
                            // and shows "Please pass the quiz - " with the item's name.
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(k).getDoc_name();
                            }
                            return false;
                        }
                    }else if (modulesDocList.get(k).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(k).getDoc_type().equalsIgnoreCase("html5") && modulesDocList.get(k).getHtml_is_pass().equals("1")) {
                        // Pass-required html5 items compare their best mark with html_pass_perc;
                        // with no mark they lock unless the pass percent is 0.
                        Float maxMarks = quiz_avg_marks.get(modulesDocList.get(k).getDocid());
                        Float passPercent = Float.parseFloat(modulesDocList.get(k).getHtml_pass_perc());
                        if (maxMarks == null && passPercent != 0) {
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(k).getDoc_name();
                            }
                            return false;
                        }
                        else if (maxMarks != null && maxMarks < passPercent) {
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(k).getDoc_name();
                            }
                            return false;
                        }
                    }
                }
                // Jumps the outer loop to endPos, the next section, once the for loop's increment
                // runs, so items already checked are not scanned again.
                i = endPos-1;
            }else if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")) {
                // Restricted quizzes outside a completion section must also be passed before
                // anything after them opens.
                if(allQuizRestrictions.containsKey(docID)) {
                    if (allQuizRestrictions.get(docID) == 1) {
                        // The same mark and pass-percent rule as inside a section, applied to the
                        // row itself.
                        Float maxMarks = quiz_avg_marks.get("" + docID);
                        Float passPercent = quiz_pass_percent.get(docID);

                        if (maxMarks == null) {
                            maxMarks = 0f;
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(i).getDoc_name();
                            }
                            return false;
                        } else if (maxMarks < passPercent) {
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(i).getDoc_name();
                            }
                            return false;
                        }
                    }
                }
            }else if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(i).getDoc_type().equalsIgnoreCase("html5") && modulesDocList.get(i).getHtml_is_pass().equals("1")) {
                // Pass-required html5 items outside a completion section follow the same rule as
                // inside one.
                Float maxMarks = quiz_avg_marks.get(modulesDocList.get(i).getDocid());
                Float passPercent = Float.parseFloat(modulesDocList.get(i).getHtml_pass_perc());
                if (maxMarks == null && passPercent != 0) {
                    if(lockSectionName.isEmpty()){
                        lockSectionName = "Please pass the quiz - "+modulesDocList.get(i).getDoc_name();
                    }
                    return false;
                }
                else if (maxMarks != null && maxMarks < passPercent) {
                    if(lockSectionName.isEmpty()){
                        lockSectionName = "Please pass the quiz - "+modulesDocList.get(i).getDoc_name();
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Decides whether the item at currentDocPOS may open. Any locked section header before it
     * blocks it, and a completion section ending before it must be finished and passed.
     * lockSectionName holds the quiz message for the caller.
     */
    private boolean validateBeforeOpeiningDoc(ModuleDocumentsDataBean bean, int currentDocPOS) {
        // Cleared here, though checkForTheSectionLock may set it again while scanning.
        lockSectionName = "";
        int sectionCount = 0;
        HashMap<String, Float> quiz_avg_marks = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(mid);
        HashMap<Integer, Float> quiz_pass_percent = infogeonDatabaseHandler.getQuizPassPercentageDetailsByMid(mid);
        // Walks rows before the target; the inner loop below also moves i forward over the items
        // it checks.
        for (int i = 0; i < currentDocPOS; i++) {
            // A locked section before the document blocks it
            if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("section")
                    && !checkForTheSectionLock(modulesDocList.get(i), i)) {
                // lockSectionName stays as the section check left it, so a quiz message there
                // reaches the toast.
                return false;
            }
            // As in the section check, each row's entity_id must parse as an integer.
            int docID = Integer.parseInt(modulesDocList.get(i).getEntity_id());

            Float passPer = allQuizRestrictions.get(docID);
            // A section row whose is_completed is "1" counts as gating only when another section
            // starts before the target.
            if (!modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc")
                    && !modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")
                    && modulesDocList.get(i).getIs_completed().equals("1")){
                // Items of this section start on the next row.
                int docPos = i+1;
                int endPos = 0;

                // The search ends before the target, so a section that reaches the target leaves
                // endPos at 0.
                for(int j=docPos;j<currentDocPOS;j++){
                    if(modulesDocList.get(j).getEntity_type().equalsIgnoreCase("section")){
                        endPos = j;
                        break;
                    }
                }
                // For example, rows [section, D1, D2] with D2 as target find no later section, so
                // D2 opens with no check on D1: items sharing the target's section are not
                // required first.
                if(endPos == 0){
                    return true;
                }
                // Each item in the closed section must be completed and, where the quiz or html5
                // rules apply, passed.
                for(int k = docPos;k < endPos;k++){
                    int quizID = Integer.parseInt(modulesDocList.get(k).getEntity_id());
                    // An unfinished item blocks without a message, so the generic text is shown.
                    if((modulesDocList.get(k).getEntity_type().equalsIgnoreCase("doc") || modulesDocList.get(k).getEntity_type().equalsIgnoreCase("quiz")) && modulesDocList.get(k).getDoc_completed() == 0){
                        return false;
                    }
                    // The same restricted-quiz rule as in checkForTheSectionLock: a missing mark
                    // or one under the pass percent blocks and names the quiz.
                    if (modulesDocList.get(k).getEntity_type().equalsIgnoreCase("quiz")
                            && allQuizRestrictions.containsKey(quizID) && allQuizRestrictions.get(quizID) == 1) {
                        Float maxMarks = quiz_avg_marks.get("" + quizID);
                        Float passPercent = quiz_pass_percent.get(quizID);

                        if (maxMarks == null) {
                            maxMarks = 0f;
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(k).getDoc_name();
                            }
                            return false;
                        }
                        else if (maxMarks < passPercent) {
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(k).getDoc_name();
                            }
                            return false;
                        }
                    }else if (modulesDocList.get(k).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(k).getDoc_type().equalsIgnoreCase("html5") && modulesDocList.get(k).getHtml_is_pass().equals("1")) {
                        Float maxMarks = quiz_avg_marks.get(modulesDocList.get(k).getDocid());
                        Float passPercent = Float.parseFloat(modulesDocList.get(k).getHtml_pass_perc());
                        if (maxMarks == null && passPercent != 0) {
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(k).getDoc_name();
                            }
                            return false;
                        }
                        else if (maxMarks != null && maxMarks < passPercent) {
                            if(lockSectionName.isEmpty()){
                                lockSectionName = "Please pass the quiz - "+modulesDocList.get(k).getDoc_name();
                            }
                            return false;
                        }
                    }else if (!modulesDocList.get(k).getEntity_type().equalsIgnoreCase("doc")
                            && !modulesDocList.get(k).getEntity_type().equalsIgnoreCase("quiz")) {
                        sectionCount++;
                    }
                    // Advances the outer index with each checked item, so those rows are not
                    // scanned again outside this block.
                    i++;
                }
            }else if (passPer != null) {
                if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")) {
                    float restriction = allQuizRestrictions.get(docID);
                }
            }else if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("doc") && modulesDocList.get(i).getDoc_type().equalsIgnoreCase("html5")) {
                modulesDocList.get(i).getHtml_is_pass().equals("1");
            }
        }
        return true;
    }

    /**
     * Totals earned points and shows or hides the points card, and also refreshes the unread chat
     * count. Callers run it on background threads, and synchronized keeps two totals from being
     * built at once.
     */
    private void setModuleOverallPoints() {
        // Locks on the activity, so an onResume refresh and a post-upload refresh run one after
        // the other.
        synchronized (this) {
            // Starts from zero each time, so repeat calls don't add up.
            totalModulePoints = 0f;
            try {
                // Unread counts are keyed by the module's chat id; the result is posted since
                // views change only on the main thread.
                final HashMap<String, Integer> chatAllValues = infogeonDatabaseHandler.getModuleChatUnreadCount(modulesList.get(0).getFirebaseId());
                refresh.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatAllValues.get(modulesList.get(0).getFirebaseId()) != null) {
                            chatCount.setVisibility(View.VISIBLE);
                            chatCount.setText(String.valueOf(chatAllValues.get(modulesList.get(0).getFirebaseId())));
                        } else {
                            chatCount.setVisibility(View.GONE);
                        }
                    }
                });
                // A completed module starts from its stored points for viewing all documents; a
                // module not completed starts at 0.
                if (!modulesList.get(0).getCompleted_date().equals("0")) {
                    totalModulePoints = Float.parseFloat(modulesList.get(0).getAll_docs_viewed_points());
                }
                // Quiz points are keyed by entity id, html5 and scorm points by document id.
                HashMap<String, Float> modulePoints = infogeonDatabaseHandler.getQuizTotalPointsInfo(mid);
                // For example, a completed module with 10 view points, a quiz at 7.5 and a scorm
                // at 4 totals 21.5.
                for (int i = 0; i < modulesDocList.size(); i++) {
                    if (modulesDocList.get(i).getEntity_type().equalsIgnoreCase("quiz")) {

                        if (modulePoints.get(modulesDocList.get(i).getEntity_id()) != null) {
                            isPointsEarned = true;
                            totalModulePoints = totalModulePoints + modulePoints.get(modulesDocList.get(i).getEntity_id());
                        }
                    }else if (modulesDocList.get(i).getDoc_type().equalsIgnoreCase("html5")) {
                        if (modulePoints.get(modulesDocList.get(i).getDocid()) != null) {
                            isPointsEarned = true;
                            totalModulePoints = totalModulePoints + modulePoints.get(modulesDocList.get(i).getDocid());
                        }
                    }else if (modulesDocList.get(i).getDoc_type().equalsIgnoreCase("scorm")) {
                        if (modulePoints.get(modulesDocList.get(i).getDocid()) != null) {
                            isPointsEarned = true;
                            totalModulePoints = totalModulePoints + modulePoints.get(modulesDocList.get(i).getDocid());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The total is copied into a final local so the posted runnable shows this call's
            // value even if another call resets the field first.
            final float shownPoints = totalModulePoints;
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // The card also shows when any quiz, html5 or scorm score exists, even if the
                    // total is 0.
                    if (shownPoints > 0 || isPointsEarned) {
                        modulePoinsView.setVisibility(View.VISIBLE);
                        modulePointsLinear.setVisibility(View.VISIBLE);
                        // "0.##" drops trailing zeros and keeps at most two decimals, for example
                        // 21.50 shows "21.5", 12.0 shows "12" and 3.456 shows "3.46".
                        DecimalFormat decim = new DecimalFormat("0.##");
                        modulePointsText.setText(decim.format(shownPoints));
                    } else {
                        modulePoinsView.setVisibility(View.GONE);
                        modulePointsLinear.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Asks before deleting a local copy; only Yes deletes, and the dialog is kept in adModuleDocs
     * so onStop can dismiss it.
     */
    private void showConfirmDeletePopup(final ModuleDocumentsDataBean bean, final ImageView docDownload) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ModuleDocumentsDetailsActivity.this);
            // The later setCancelable(true) replaces the earlier false, so back or an outside tap
            // closes the dialog like No.
            alertDialog.setIcon(R.drawable.appicon).setCancelable(false).setTitle("Delete").setMessage("Delete download? ").setCancelable(true)

                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDownloadedDocument(bean, docDownload);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // show() returns the dialog, which is stored for onStop.
            adModuleDocs = alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Pauses the stopwatch and asks whether to stop viewing. Yes uploads the timing record, and No
     * reopens a Word or PowerPoint file in another app so timing can go on.
     */
    private void showConfirmDocEndPopup(long timeDifference) {
        try {
            // Paused so time spent reading the dialog doesn't count toward the minimum.
            sw.pause();
            // The time so far is formatted the same way as the minimum set when the file opened,
            // so the two read alike.
            String viewingTime = InfogeonUtil.getDocumentViewingTime(timeDifference);
            String completeText = "Minimum viewing time: "+minTime+"\n";
            completeText += "You completed: "+viewingTime+"\n\n";
            completeText += "Quitting now, will require you to begin again. ";
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ModuleDocumentsDetailsActivity.this);
            // As in the delete dialog, the later setCancelable(true) wins; dismissing this way
            // runs neither button, so startTime stays set.
            alertDialog.setIcon(R.drawable.appicon).setCancelable(false).setMessage(completeText).setTitle("Are you sure you want to quit?").setCancelable(true)

                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resumed before the upload so isDocCompleted reads a running
                            // stopwatch.
                            sw.resume();
                            uploadDocumentMetricsDataToServer();

                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a row recorded when a file went to another app can be reopened.
                    if(docPosition != -1){
                        ModuleDocumentsDataBean bean = modulesDocList.get(docPosition);
                        // Unlike the open path, the suffix here includes the dot, so a name with
                        // neither ".pptx" nor ".ppt" gives a path with no extension.
                        if(bean.getDoc_type().equalsIgnoreCase("powerpoint")){
                            sw.resume();
                            String suffix = "";
                            if (bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".pptx")) {
                                suffix = ".pptx";
                            } else if (bean.getDoc_type().equalsIgnoreCase("powerpoint") && bean.getFilename().contains(".ppt")) {
                                suffix = ".ppt";
                            }
                            // Apart from the dot handling, this is the same folder and name scheme
                            // as the open path.
                            File path = new File(getExternalFilesDir("Garmevo/") + "/Files/" + bean.getDoc_file() + suffix);
                            // Setting otherApp again means the next onResume uploads the record
                            // instead of showing this dialog again; startTime is unchanged, so the
                            // total time covers both sessions.
                            otherApp = true;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(path), "application/vnd.ms-powerpoint");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }else if(bean.getDoc_type().equalsIgnoreCase("word")){
                            sw.resume();
                            otherApp = true;
                            File path = new File(getExternalFilesDir("Garmevo/") + "/Files/" + bean.getDoc_file() + "."+"docx");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(path), "application/msword");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
            });

            // Stored so onStop can dismiss the dialog.
            adDocEnd = alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Queues a like as a type "2" metrics record with a zero duration, using the same fields as a
     * viewing record.
     */
    private void pushDocumentLikeToServer(String filetype, String file_fid) {
        //doc start_time
        String startTime = String.valueOf(System.currentTimeMillis()/1000);

        //doc end_time
        String endFilTtime = String.valueOf(System.currentTimeMillis()/1000);

        // Calendar fields come from the current time and also overwrite the shared year and week
        // fields.
        String timeStamp = String.valueOf(System.currentTimeMillis()/1000);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(timeStamp) * 1000);
        String curMonth = (String) DateFormat.format("MM", c.getTime());
        year = String.valueOf(c.get(Calendar.YEAR));
        week = String.valueOf(c.get(Calendar.WEEK_OF_MONTH));

        int endTime = Integer.valueOf(endFilTtime);
        int stTime = Integer.valueOf(startTime);
        // A like carries no viewing time.
        int seconds = 0;

        // A failing put leaves the fields added so far, and the record is still queued below.
        JSONObject feedBackJson = new JSONObject();
        try {
            feedBackJson.put("device_key", InfogeonUtil.getGUID());
            feedBackJson.put("entity_type", filetype);
            feedBackJson.put("entity_id", file_fid);
            feedBackJson.put("mid", mid);
            feedBackJson.put("capture_date", InfogeonUtil.getUnixTime());
            // "0" attempts plus "liked" set to "1" tell this record apart from a viewing record,
            // which uses "1" attempts.
            feedBackJson.put("user_attempts", "0");
            feedBackJson.put("time_spent", seconds);
            feedBackJson.put("start_time", startTime);
            feedBackJson.put("end_time", endFilTtime);
            feedBackJson.put("year", year);
            feedBackJson.put("month", curMonth);
            feedBackJson.put("week", week);
            feedBackJson.put("device_type", "0");
            feedBackJson.put("liked","1");
            feedBackJson.put("device_info", InfogeonUtil.getDeviceInfo(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type "2" shares the metrics queue, so the push service started on leaving sends likes
        // with viewing records.
        infogeonDatabaseHandler.insertContentPendingJson(mid, "2", feedBackJson.toString());
        System.out.println("module doc liked json" + feedBackJson.toString());

    }

}
