/*
 * Lists every document of the active modules in channels that have a module count, and lets the
 * user search, download, delete and open them. onCreate loads the lists from
 * InfogeonDatabaseHandler, hands allDocs to DocListReportListAdapter, and registers two broadcast
 * receivers that onDestroy unregisters. Downloads are started through ProcessFileDownloadService
 * or HTML5TrainingZipDownloadService. isDocumentFileExists decides whether a document is on disk
 * by looking under the app-specific external files directory. Tapping a row first runs the
 * section-lock checks, then opens the local copy if present or streams the remote one. State
 * shared across these paths includes haveIndex, lockSectionName, filesPosition and the activity
 * monitor taken by the download methods.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.SwipeController;
import garmevo.infogeonlib.CustomFonts.SwipeControllerActions;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Extends the drawer activity; onCreate calls its navigationDrawer method right after setting the
 * layout, so the drawer views exist before it runs.
 */
public class DocumentDownloadManagerActivity extends NavigationDrawerActivity {

    ActionBar appBar;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    RecyclerViewEmptySupport outboxList;
    EditText inputSearch;
    ImageView im_back;
    CardView cardSearchTop;
    RelativeLayout emptyRelative;
    CustomFontTextView emptyText;
    CustomFontTextView noDocs,noDownloaded;

    DocListReportListAdapter docListAdapter;
    private static final String IS_UPLOADED = "0";
    StopWatch sw;
    Tracker tracker;
    FileDownloadProcessReceiver progressreceiver;
    IntentFilter progressfilter;
    /**
     * The list the adapter shows. The adapter keeps this same list object as filteredData, so a
     * search clears and refills it in place.
     */
    ArrayList<ModuleDocumentsDataBean> allDocs = new ArrayList<ModuleDocumentsDataBean>();
    /**
     * Filled by a second call to the same query and never changed by the filter. It is the source
     * every search rebuilds from, and setDownloadedCountView counts the files on disk for its
     * entries.
     */
    ArrayList<ModuleDocumentsDataBean> allDocsDup = new ArrayList<ModuleDocumentsDataBean>();
    /**
     * Filled by the distinct-documents query; only the download-all loop walks it.
     */
    ArrayList<ModuleDocumentsDataBean> allDocsDistinct = new ArrayList<ModuleDocumentsDataBean>();
    String month,year,week;
    String endFilTtime,file_fid,filetype,mdid,nodeType;
    AlertDialog adModuleDocs,adDocEnd;
    SwipeController swipeController;
    /**
     * Result slot for scorm_listf and listf: empty means no entry file was found, otherwise it
     * holds the path of the last match seen. Every existence check clears it before scanning, so
     * one document's match cannot make the next one look present.
     */
    private String haveIndex = "";
    /**
     * Message text set by the two lock checks when a quiz blocks access; each check resets it on
     * entry and keeps only the first message it finds.
     */
    private String lockSectionName = "";
    /**
     * Bound to the main looper, so runnables posted here from the background download and counting
     * threads can touch views and show toasts.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    CustomFontTextView downloadAll;
    /**
     * Maps a document's doc_file to the adapter position it was last bound at. onBindViewHolder
     * writes it and the receivers read it to find the row whose progress bar to update. Entries
     * are only overwritten, so a document keeps its entry from an earlier bind until it is bound
     * again.
     */
    HashMap<String, Integer> filesPosition = new HashMap();
    Handler handler = new Handler();
    /**
     * Set true only when a downloaded file is handed to an outside app (powerpoint, word or the
     * generic viewer branch); it gates the minimum-viewing-time notice in
     * onRecyclerAdapterItemClick.
     */
    boolean otherApp = false;
    String minTime = "";
    /**
     * Seconds since the epoch, as text, of the moment a file was last handed to an outside app.
     */
    String startTime = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_document_download_manager_layout);
        // The drawer is built from views in the layout set on the line above, so setContentView
        // must come first.
        super.navigationDrawer((DrawerLayout) findViewById(R.id.drawer_layout),
                (ListView) findViewById(R.id.left_drawer), 3);
        appBar = getSupportActionBar();

        ActionBar mActionBar = getSupportActionBar();

        // A bold 20sp text view carrying the current title replaces the default title.
        // DISPLAY_SHOW_CUSTOM below is what makes setCustomView take effect, and
        // DISPLAY_HOME_AS_UP keeps the up arrow.
        CustomFontTextView mTitleTextView = new CustomFontTextView(getApplicationContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mTitleTextView.setLayoutParams(params);
        mTitleTextView.setText(mActionBar.getTitle());
        mTitleTextView.setTextColor(getResources().getColor(R.color.testColor));
        mTitleTextView.setTextSize(20);
        mTitleTextView.setTypeface(mTitleTextView.getTypeface(), Typeface.BOLD);

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        mActionBar.setCustomView(mTitleTextView);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(DocumentDownloadManagerActivity.this);
        sw = new StopWatch();
        outboxList = (RecyclerViewEmptySupport) findViewById(R.id.outbox_list_view);
        emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
        emptyText = (CustomFontTextView) findViewById(android.R.id.empty);

        cardSearchTop = (CardView) findViewById(R.id.account_top_view);
        inputSearch = (EditText) findViewById(R.id.ed_account_search);
        im_back = (ImageView) findViewById(R.id.im_back_button);
        noDocs = (CustomFontTextView) findViewById(R.id.noDocs);
        noDownloaded = (CustomFontTextView) findViewById(R.id.noDownload);
        downloadAll = (CustomFontTextView) findViewById(R.id.downloadAll);

        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        outboxList.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        outboxList.setItemAnimator(new DefaultItemAnimator());
        outboxList.setEmptyView(emptyRelative);

        // Keeps only channels that have a key in the module-count map. Example: channels A, B and
        // C with counts recorded for A and C give chid = [A, C], so B's modules never reach the
        // document query.
        ArrayList<ContentListDataBean> ChannelList = infogeonDatabaseHandler.getAllChannelList("", "");
        LinkedHashMap<String, String> ch_mcount = infogeonDatabaseHandler.getChannelsModulesCount();
        ArrayList<String> chid = new ArrayList<String>();
        for (int ch = 0; ch < ChannelList.size(); ch++) {
            if (ch_mcount.get(ChannelList.get(ch).getChid()) != null) {
                chid.add(ChannelList.get(ch).getChid());
            }
        }

        // Documents are then gathered only for the active modules of the kept channels.
        ArrayList<String> activeModulesList = infogeonDatabaseHandler.getAllActvieModulesList("", chid);

        // allDocs goes to the adapter and is rewritten by searches, while allDocsDup from the next
        // call stays the full set for search and counting.
        allDocs = infogeonDatabaseHandler.getAllModulesDocumentsList(activeModulesList);

        allDocsDup = infogeonDatabaseHandler.getAllModulesDocumentsList(activeModulesList);
        allDocsDistinct = infogeonDatabaseHandler.getAllDistinctModulesDocumentsList(activeModulesList);

        // noDocs shows the total, and the download-all button compares this text with noDownloaded
        // to decide whether anything is left to fetch.
        noDocs.setText(String.valueOf(allDocs.size()));
        // With at least one document, an empty list can only come from a search, so the empty
        // view's message switches to the no-match text; with none, the layout's own text stays.
        if (allDocs.size() > 0) {
            emptyText.setText("No match found.");
        }

        // Progress broadcasts from the regular file download are matched on action plus the
        // default category. This registration pairs with the unregister in onDestroy.
        progressfilter = new IntentFilter(FileDownloadProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        progressfilter.addCategory(Intent.CATEGORY_DEFAULT);
        progressreceiver = new FileDownloadProcessReceiver();
        registerReceiver(progressreceiver, progressfilter);

        // Same pattern for the html5 and scorm zip downloads; this filter and receiver are fields
        // declared at the end of the class.
        html5progressfilter = new IntentFilter(HTML5FileDownloadProcessReceiver.PROCESS_PROGRESS_RESPONSE);
        html5progressfilter.addCategory(Intent.CATEGORY_DEFAULT);
        html5progressreceiver = new HTML5FileDownloadProcessReceiver();
        registerReceiver(html5progressreceiver, html5progressfilter);

        // The adapter receives allDocs itself, so filtering rewrites allDocs. Every index taken
        // from allDocs, for swipe actions and viewed status, therefore addresses the row currently
        // shown.
        docListAdapter = new DocListReportListAdapter(this,
                R.layout.module_document_single_layout, allDocs);
        outboxList.setAdapter(docListAdapter);
        initSwipe();
        // The search watcher is attached only when there is something to search; with no
        // documents, text typed in the box is ignored.
        if (allDocs.size() > 0) {
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Each keystroke queues a filter pass; Filter computes the result off the UI
                    // thread and publishResults applies it, and any exception here is dropped.
                    try {
                        // When user changed the Text
                        docListAdapter.getFilter().filter(s);

                    } catch (Exception e) {
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        if (allDocs.isEmpty()) {
            emptyRelative.setVisibility(View.VISIBLE);
        } else {
            emptyRelative.setVisibility(View.GONE);
        }


        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clear the search and restore the action bar
                try {

                    // Clearing the text fires the watcher with an empty constraint, which refills
                    // the list from allDocsDup. The keyboard is then hidden, the search card
                    // removed and the action bar restored, reversing the search menu action.
                    inputSearch.setText("");
                    closeKeyBoard();
                    cardSearchTop.setVisibility(View.GONE);
                    appBar.show();

                } catch (Exception e) {
                }
            }
        });

        // Starts the first background count of files already on disk; the label is filled in when
        // the count finishes.
        setUpDownloadedCount();

        downloadAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (InfogeonUtil.isOnline(DocumentDownloadManagerActivity.this)) {

                    // The two counters are compared as displayed text. Example: "12" and "12"
                    // gives the already-downloaded toast, while "12" and "9" starts the loop. A
                    // count still running shows its previous value until it posts.
                    if (noDocs.getText().toString().equals(noDownloaded.getText().toString())) {
                        InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "All documents are already downloaded");

                    } else {
                        InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "Please wait. Downloading has been started. It will take some time to get downloaded.");
                        // Inside the click listener, this refers to the listener object, so this
                        // block locks the listener rather than the activity. The per-document work
                        // below takes the activity lock inside onRecycleItemClick.
                        synchronized (this) {
                            new Thread(new Runnable() {
                                public void run() {
                                    // Runs on its own thread so the many file checks stay off the
                                    // UI thread, pausing 50 ms between documents. Each missing
                                    // document is requested with downloadAll set to true, and the
                                    // receivers skip the per-file toast when a broadcast carries
                                    // that flag.
                                    for (int i = 0; i < allDocsDistinct.size(); i++) {
                                        try {
                                            Thread.sleep(50);
                                            ModuleDocumentsDataBean newUserInfo = allDocsDistinct.get(i);

                                            // Checked here without a lock and again under the
                                            // activity lock in onRecycleItemClick, so a file that
                                            // appears in between is not requested.
                                            if (!isDocumentFileExists(i, newUserInfo)) {
                                                onRecycleItemClick(newUserInfo, i, true);
                                                System.out.println("docid <><<>>" + allDocsDistinct.get(i).getDoc_file());
                                            }
                                        } catch (InterruptedException e) {
                                        }

                                    }
                                }
                            }).start();
                        }

                    }
                } else {
                    InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "Please connect to internet and try.");

                }
            }
        });

    }

    /**
     * Written by the counting thread and read by the runnable it posts to the main thread.
     */
    private int downloadedCount;

    /**
     * Each call starts a fresh thread. Concurrent counts queue on the activity monitor in
     * setDownloadedCountView, and the zero set here is overwritten when that method starts.
     */
    private void setUpDownloadedCount() {
        downloadedCount = 0;
        new Thread(new Runnable() {
            public void run() {
                setDownloadedCountView();
            }
        }).start();
    }

    /**
     * Counts files on disk for every entry of allDocsDup while holding the activity monitor. This
     * keeps it from interleaving with download requests and existence checks that also write
     * haveIndex. Any exception is printed and the label keeps its old value.
     */
    private void setDownloadedCountView() {
        try {
            synchronized (this) {
                downloadedCount = 0;
                for (int i = 0; i < allDocsDup.size(); i++) {

                    if (isDocumentFileDupExists(allDocsDup.get(i))) {
                        downloadedCount++;
                    }
                }
                // Views can only be changed on the main thread, so the result is posted through
                // refresh. The runnable reads the field when it runs, not its value at posting
                // time.
                refresh.post(new Runnable() {

                    @Override
                    public void run() {

                        noDownloaded.setText(String.valueOf(downloadedCount));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accounts_overview, menu);

        return true;
    }

    /**
     * The search item opens the search card only when documents exist. It hides the action bar,
     * shows the card and raises the keyboard, and the back icon in the card undoes each step.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search_account) {
            if (allDocs.size() > 0) {
                inputSearch.requestFocus();
                appBar.hide();
                cardSearchTop.setVisibility(View.VISIBLE);
                openKeyBoard();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openKeyBoard() {
        try {
            inputSearch.requestFocus();
            inputSearch.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(inputSearch, 0);
                }
            }, 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Hides the keyboard 200 ms later using the field's window token; the caller hides the search
     * card meanwhile, since this returns at once.
     */
    private void closeKeyBoard() {
        try {
            inputSearch.postDelayed(new Runnable() {
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            inputSearch.getWindowToken(), 0);
                }
            }, 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The custom transition is applied after super.onBackPressed has started finishing the
        // activity, so it governs the exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }

    /**
     * Entry point for download-all. Holding the activity monitor, it checks presence again and
     * only then calls processDocumentDownloadRequest. That method's delete-confirmation branch for
     * an existing file is therefore not taken from this background path.
     */
    private void onRecycleItemClick(ModuleDocumentsDataBean newInfo, int position, boolean downloadAll) {

        synchronized (this) {
            if (!isDocumentFileExists(position, newInfo)) {
                processDocumentDownloadRequest(position, downloadAll, newInfo);
            }
        }
    }

    /**
     * Depth-first walk of a directory tree that stores in haveIndex the absolute path of any file
     * whose name ends in imsmanifest.xml. The last match visited wins and nothing is cleared here.
     * A missing or unreadable directory yields a null listing and leaves haveIndex unchanged.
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
                            haveIndex = file.getAbsolutePath();
                        }

                    } else if (file.isDirectory()) {
                        scorm_listf(file.getAbsolutePath());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides presence by type. scorm and html5 need the <doc_file>_unZipped directory under HTML5
     * plus an entry file found inside it (imsmanifest.xml, or index.html/story.html). Other types
     * need Files/<doc_file>.<ext> to be a regular file, with no entry for doc_file in
     * ProcessFileDownloadService.downloadId.
     */
    private boolean isDocumentFileExists(int selectedPosition, ModuleDocumentsDataBean modDoc) {
        synchronized (this) {
            if (modDoc.getDoc_type().equals("scorm")) {
                // Cleared before the scan because scorm_listf only ever sets it; without this, a
                // previous document's manifest would count for this one.
                haveIndex = "";

                File file = new File(getExternalFilesDir("Garmevo/") + "/HTML5/"
                        + modDoc.getDoc_file() + "_unZipped/");
                scorm_listf(file.getPath());


                if (file.exists() && !haveIndex.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            } else if (modDoc.getDoc_type().equals("html5")) {
                haveIndex = "";

                File file = new File(getExternalFilesDir("Garmevo/") + "/HTML5/"
                        + modDoc.getDoc_file() + "_unZipped/");
                listf(file.getPath());

                if (file.exists() && !haveIndex.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Type to extension: pdf, mp3 and mp4 keep their name, word becomes docx and
                // powerpoint becomes pptx. Any other type leaves the extension empty, so the
                // checked path ends in a bare dot, for example Files/42. for a type outside the
                // list.
                String format = "";
                if (modDoc.getDoc_type().equals("pdf") || modDoc.getDoc_type().equals("mp3") || modDoc.getDoc_type().equals("mp4")) {
                    format = modDoc.getDoc_type();
                } else if (modDoc.getDoc_type().equals("word")) {
                    format = "docx";
                } else if (modDoc.getDoc_type().equals("powerpoint")) {
                    format = "pptx";
                }

                File file = new File(getExternalFilesDir("Garmevo/") + "/Files/"
                        + modDoc.getDoc_file() + "." + format);

                // A missing path or a directory gives false. A regular file counts only while the
                // downloadId map has no entry for it. processDocumentDownloadRequest uses the same
                // map to avoid a second request, and while an entry exists the file counts as
                // absent.
                if (file.isFile() == false) {
                    return false;
                } else if (ProcessFileDownloadService.downloadId.get(modDoc.getDoc_file()) == null && file.exists() == true) {
                    return true;
                } else
                    if (ProcessFileDownloadService.downloadId.get(modDoc.getDoc_file()) != null) {
                    return false;
                }
                return false;
            }
        }

    }

    /**
     * Same rules as isDocumentFileExists but without taking the activity lock.
     * setDownloadedCountView calls it while already holding the lock.
     */
    private boolean isDocumentFileDupExists(ModuleDocumentsDataBean modDoc) {
        // Writes the shared haveIndex field through scorm_listf and listf just as the locked
        // version does, which is why it must only run inside the monitor.
        if (modDoc.getDoc_type().equals("scorm")) {
            haveIndex = "";

            File file = new File(getExternalFilesDir("Garmevo/") + "/HTML5/"
                    + modDoc.getDoc_file() + "_unZipped/");
            scorm_listf(file.getPath());


            if (file.exists() && !haveIndex.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else if (modDoc.getDoc_type().equals("html5")) {
            haveIndex = "";

            File file = new File(getExternalFilesDir("Garmevo/") + "/HTML5/"
                    + modDoc.getDoc_file() + "_unZipped/");
            listf(file.getPath());

            if (file.exists() && !haveIndex.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else {
            String format = "";
            if (modDoc.getDoc_type().equals("pdf") || modDoc.getDoc_type().equals("mp3") || modDoc.getDoc_type().equals("mp4")) {
                format = modDoc.getDoc_type();
            } else if (modDoc.getDoc_type().equals("word")) {
                format = "docx";
            } else if (modDoc.getDoc_type().equals("powerpoint")) {
                format = "pptx";
            }

            // The path and extension rules here must stay identical to isDocumentFileExists, or
            // the downloaded count would disagree with the row icons.
            File file = new File(getExternalFilesDir("Garmevo/") + "/Files/"
                    + modDoc.getDoc_file() + "." + format);

            if (file.isFile() == false) {
                return false;
            } else if (ProcessFileDownloadService.downloadId.get(modDoc.getDoc_file()) == null && file.exists() == true) {
                return true;
            } else
                if (ProcessFileDownloadService.downloadId.get(modDoc.getDoc_file()) != null) {
                return false;
            }
            return false;
        }
    }


    /**
     * Starts a download or offers to delete one; link rows do nothing here. html5 and scorm go to
     * HTML5TrainingZipDownloadService with docid, filename, url, position and downloadAll extras.
     * Every other type goes to ProcessFileDownloadService with fid and a format extra instead of
     * docid. A present file opens the delete confirmation, and a document already in the matching
     * service's downloadId map is left alone.
     */
    private void processDocumentDownloadRequest(int selectedPosition, boolean downloadAll, ModuleDocumentsDataBean modDoc) {
        synchronized (this) {
            if (modDoc.getDoc_type().equals("link")) {

            } else {

                if (modDoc.getDoc_type().equals("html5")) {

                    // From the row's download button, this branch turns the button into a delete
                    // action for a package already on disk. The download-all path does not reach
                    // it, because onRecycleItemClick checked absence under the same monitor.
                    if (isDocumentFileExists(selectedPosition, modDoc)) {
                        showConfirmDeletePopup(modDoc);
                    } else if (HTML5TrainingZipDownloadService.downloadId.get(modDoc.getDoc_file()) == null) {
                        // Offline check just before starting the service. The toast is posted
                        // through refresh because this method also runs on the download-all
                        // thread.
                        if (InfogeonUtil.isOnline(DocumentDownloadManagerActivity.this)) {

                            Intent in = new Intent(DocumentDownloadManagerActivity.this, HTML5TrainingZipDownloadService.class);
                            in.putExtra("docid", modDoc.getDoc_file());
                            in.putExtra("filename", modDoc.getDoc_name());
                            in.putExtra("url", modDoc.getUri());
                            in.putExtra("position", String.valueOf(selectedPosition));
                            // The receivers test the downloadAll extra on the broadcasts they get
                            // to decide whether to toast each file.
                            in.putExtra("downloadAll", downloadAll);
                            startService(in);
                        } else {
                            refresh.post(new Runnable() {

                                @Override
                                public void run() {
                                    InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "Please connect to internet and try.");
                                }
                            });

                        }
                    }
                } else if (modDoc.getDoc_type().equals("scorm")) {

                    if (isDocumentFileExists(selectedPosition, modDoc)) {
                        showConfirmDeletePopup(modDoc);
                    } else if (HTML5TrainingZipDownloadService.downloadId.get(modDoc.getDoc_file()) == null) {
                        if (InfogeonUtil.isOnline(DocumentDownloadManagerActivity.this)) {

                            Intent in = new Intent(DocumentDownloadManagerActivity.this, HTML5TrainingZipDownloadService.class);
                            in.putExtra("docid", modDoc.getDoc_file());
                            in.putExtra("filename", modDoc.getDoc_name());
                            in.putExtra("url", modDoc.getUri());
                            in.putExtra("position", String.valueOf(selectedPosition));
                            in.putExtra("downloadAll", downloadAll);
                            startService(in);
                        } else {
                            refresh.post(new Runnable() {

                                @Override
                                public void run() {
                                    InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "Please connect to internet and try.");
                                }
                            });

                        }
                    }
                } else {

                    if (isDocumentFileExists(selectedPosition, modDoc)) {
                        showConfirmDeletePopup(modDoc);
                    } else {
                        if (ProcessFileDownloadService.downloadId.get(modDoc.getDoc_file()) == null) {
                            if (InfogeonUtil.isOnline(DocumentDownloadManagerActivity.this)) {

                                Intent in = new Intent(DocumentDownloadManagerActivity.this, ProcessFileDownloadService.class);
                                in.putExtra("fid", modDoc.getDoc_file());
                                in.putExtra("filename", modDoc.getDoc_name());
                                in.putExtra("url", modDoc.getUri());
                                // Keep this type-to-extension mapping in step with
                                // isDocumentFileExists and deleteDownloadedDocument, which look
                                // for Files/<doc_file>.<ext>. Types outside the mapping send no
                                // format extra.
                                if (modDoc.getDoc_type().equals("pdf") || modDoc.getDoc_type().equals("mp3") || modDoc.getDoc_type().equals("mp4")) {
                                    in.putExtra("format", modDoc.getDoc_type());
                                } else if (modDoc.getDoc_type().equals("word")) {
                                    in.putExtra("format", "docx");
                                } else if (modDoc.getDoc_type().equals("powerpoint")) {
                                    in.putExtra("format", "pptx");
                                }
                                in.putExtra("position", String.valueOf(selectedPosition));
                                in.putExtra("downloadAll", downloadAll);
                                startService(in);
                            } else {
                                refresh.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "Please connect to internet and try.");
                                    }
                                });

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes a downloaded document: the whole unzipped directory for html5 and scorm, or the
     * single Files/<doc_file>.<ext> file for other types, using the same extension mapping as the
     * existence check. It runs from the delete dialog's Yes button. Afterwards it toasts, recounts
     * in the background and rebinds the list so each row's icon is evaluated again.
     */
    private void deleteDownloadedDocument(ModuleDocumentsDataBean modDoc) {
        if (modDoc.getDoc_type().equals("scorm")) {
            File file = new File(getExternalFilesDir("Garmevo/") + "/HTML5/"
                    + modDoc.getDoc_file() + "_unZipped/");

            HTML5TrainingZipDownloadService.deleteDirectory(file);
        } else if (modDoc.getDoc_type().equals("html5")) {
            File file = new File(getExternalFilesDir("Garmevo/") + "/HTML5/"
                    + modDoc.getDoc_file() + "_unZipped/");
            HTML5TrainingZipDownloadService.deleteDirectory(file);
        } else {
            String format = "";
            if (modDoc.getDoc_type().equals("pdf") || modDoc.getDoc_type().equals("mp3") || modDoc.getDoc_type().equals("mp4")) {
                format = modDoc.getDoc_type();
            } else if (modDoc.getDoc_type().equals("word")) {
                format = "docx";
            } else if (modDoc.getDoc_type().equals("powerpoint")) {
                format = "pptx";
            }
            File file = new File(getExternalFilesDir("Garmevo/") + "/Files/"
                    + modDoc.getDoc_file() + "." + format);

            if (file.exists()) {
                file.delete();
            }
        }
        refresh.post(new Runnable() {

            @Override
            public void run() {
                InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "File deleted.");
            }
        });

        // The recount and the rebind both run the existence checks again, so the deleted
        // document's row switches to the not-downloaded icon and noDownloaded drops for each
        // allDocsDup entry that used that file.
        setUpDownloadedCount();
        if (docListAdapter != null) {
            docListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same depth-first walk as scorm_listf, but a match is any file whose name ends in index.html
     * or story.html; the last match visited is left in haveIndex.
     */
    public void listf(String directoryName) {
        try {
            File directory = new File(directoryName);

            // get all the files from a directory
            File[] fList = directory.listFiles();
            if (fList != null) {
                for (File file : fList) {
                    if (file.isFile()) {
                        if (file.getName().endsWith("index.html") || file.getName().endsWith("story.html")) {
                            haveIndex = file.getAbsolutePath();
                        }

                    } else if (file.isDirectory()) {
                        listf(file.getAbsolutePath());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both receivers are unregistered before super.onDestroy, matching the two registrations made
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(progressreceiver);
        unregisterReceiver(html5progressreceiver);
        super.onDestroy();
    }

    /**
     * Inner class, so it reads the adapter, the list view and filesPosition of the activity that
     * registered it. Each broadcast may refresh the downloaded count and the list, then update the
     * progress bar of the row whose doc_file matches the fid extra.
     */
    public class FileDownloadProcessReceiver extends BroadcastReceiver {

        public static final String PROCESS_PROGRESS_RESPONSE = "garmevo.infogeon.intent.action.FILE_SERVICE_DOWNLOAD_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Read first because it decides below whether the progress bar stays visible.
                boolean fileDownloaded = intent.getBooleanExtra("status", false);

                // A non-empty message marks a broadcast worth a recount and a rebind. The toast is
                // skipped for download-all so a batch does not show one toast per file. A
                // broadcast without a message extra throws here, and the catch skips the rest of
                // this update.
                if (docListAdapter != null &&
                        !intent.getStringExtra("message").isEmpty()) {
                    setUpDownloadedCount();
                    if (!intent.getBooleanExtra("downloadAll", false)) {
                        InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, intent.getStringExtra("message"));
                    }
                    docListAdapter.notifyDataSetChanged();
                }

                // filesPosition holds the last bound position for this fid. findViewByPosition
                // returns null when that row is off screen, and then nothing is drawn.
                if (filesPosition.get(intent.getStringExtra("fid")) != null) {
                    int position = filesPosition.get(intent.getStringExtra("fid"));
                    View view = outboxList.getLayoutManager().findViewByPosition(position);
                    if (view != null) {
                        ProgressBar pbr = (ProgressBar) view.findViewById(R.id.progressBar);
                        pbr.setVisibility(View.VISIBLE);
                        // A zero progress value leaves the secondary progress as it was.
                        if (intent.getIntExtra("dl_progress", 0) != 0) {
                            pbr.setSecondaryProgress(intent.getIntExtra("dl_progress", 0));
                        }

                        // When status is false the bar is hidden right after being shown, so it
                        // stays up only for broadcasts with status true.
                        if (!fileDownloaded) {
                            pbr.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Marks the document viewed in the database and on the in-memory item. pos is the adapter
     * position, and because the adapter's filteredData is allDocs, index pos of allDocs is the
     * tapped row even after a search.
     */
    private void updateDocumentViewedStatus(String mdid, int pos) {
        long docsCount = infogeonDatabaseHandler.updateModulesDocumentsViewed(mdid, "1");
        System.out.println("moduele doc viewd>>" + mdid + ">>>" + docsCount);
        allDocs.get(pos).setDoc_viewed(1);
    }

    /**
     * Confirmation before deleting a downloaded document. The later setCancelable(true) overrides
     * the earlier false, so the back key dismisses it like No. The dialog is kept in adModuleDocs
     * so onStop can dismiss it.
     */
    private void showConfirmDeletePopup(final ModuleDocumentsDataBean newInfo) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(DocumentDownloadManagerActivity.this);
            alert.setIcon(R.drawable.appicon).setCancelable(false).setTitle("Delete").setMessage("Delete download? ")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            deleteDownloadedDocument(newInfo);

                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });


            adModuleDocs = alert.show();
        } catch (Exception ex) {

        }

    }

    /**
     * Dismissing both dialogs when the activity stops keeps a shown dialog from outliving the
     * activity's window.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (adModuleDocs != null) {
            adModuleDocs.dismiss();
        }
        if (adDocEnd != null) {
            adDocEnd.dismiss();
        }
    }

    /**
     * Holds two lists. items is a copy made at construction. filteredData is the list object
     * passed in; the filter clears and refills it, and every bind and click reads it.
     */
    public class DocListReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ModuleDocumentsDataBean> items = new ArrayList<ModuleDocumentsDataBean>();
        Context context;
        int resourceId;
        private ArrayList<ModuleDocumentsDataBean> filteredData;
        private ItemFilter mFilter;

        /**
         * Counts the filtered list, so after a search only matching rows exist as positions.
         */
        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        public DocListReportListAdapter(Context context, int resource,
                                        ArrayList<ModuleDocumentsDataBean> projects) {

            this.items.addAll(projects);
            this.context = context;

            this.resourceId = resource;
            // Assigned, not copied: filteredData and the activity's allDocs are the same
            // ArrayList.
            this.filteredData = projects;
        }

        public ModuleDocumentsDataBean getSelectedItem(int position) {

            return filteredData.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Every row uses module_document_single_layout, the same layout onCreate passes as
            // resource, and all rows share one holder type.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_document_single_layout, parent, false);
            return new ListHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ListHeaderViewHolder listHolder = (ListHeaderViewHolder) holder;

            // Holders are recycled, so the progress bar is hidden on every bind; only the
            // receivers show it again.
            listHolder.pBar.setVisibility(View.GONE);

            // Records where this document now sits, for the receivers; the map keeps the latest
            // bind for each doc_file.
            filesPosition.put(filteredData.get(position).getDoc_file(), position);

            try {

                // link documents cannot be downloaded, so their download button is hidden; all
                // others show it.
                if (filteredData.get(position).getDoc_type().equals("link")) {
                    listHolder.docDownload.setVisibility(View.GONE);

                } else {
                    listHolder.docDownload.setVisibility(View.VISIBLE);

                }


                listHolder.docCardview.setVisibility(View.VISIBLE);
                listHolder.secTextName.setVisibility(View.GONE);
                listHolder.channel_name.setText(filteredData.get(position).getDoc_name());
                listHolder.channel_desc.setText(filteredData.get(position).getDoc_desc());

                listHolder.channel_modules.setVisibility(View.GONE);

                // The click handler captures this bind's position. Any list change calls
                // notifyDataSetChanged, which rebinds and replaces the handler. downloadAll is
                // false here, so the receivers toast the result.
                listHolder.docDownload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        processDocumentDownloadRequest(position, false, filteredData.get(position));

                    }
                });

                // The icon comes from a fresh file-system check on the UI thread each time the row
                // is bound; html5 and scorm checks walk the whole unzipped directory.
                if (isDocumentFileExists(position, filteredData.get(position))) {
                    listHolder.docDownload.setImageResource(R.drawable.ic_download_icon);

                } else {

                    listHolder.docDownload.setImageResource(R.drawable.ic_downlad_grey_icon);

                }

                // Type to icon. html5 and scorm are matched ignoring case, while the others need
                // the exact lowercase name. Any unmatched type, including upper-case forms of the
                // others, gets the quiz icon.
                if (filteredData.get(position).getDoc_type().equals("mp3")) {
                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_audio_icon);
                } else if (filteredData.get(position).getDoc_type().equals("mp4")) {
                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_video_icon);
                } else if (filteredData.get(position).getDoc_type().equals("word")) {
                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_word_icon);
                } else if (filteredData.get(position).getDoc_type().equals("powerpoint")) {
                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_ppt_icon);
                } else if (filteredData.get(position).getDoc_type().equals("link")) {
                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_link_icon);
                } else if (filteredData.get(position).getDoc_type().equals("pdf")) {
                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_pdf_icon);
                } else if (filteredData.get(position).getDoc_type().equalsIgnoreCase("html5")) {

                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_html_icon);
                } else if (filteredData.get(position).getDoc_type().equalsIgnoreCase("scorm")) {

                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_scorm_icon);
                } else {
                    listHolder.fileDocImage.setImageResource(R.drawable.ic_doc_quiz_icon);
                }


            } catch (Exception e) {
                // Binding errors are printed and reported to the analytics tracker as non-fatal,
                // leaving the row partly bound.
                e.printStackTrace();
                tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(DocumentDownloadManagerActivity.this.getApplicationContext(), null)
                                        .getDescription(Thread.currentThread().getName(), e))
                        .setFatal(false)
                        .build());
            }

        }

        /**
         * Row holder. The whole row is clickable and opens the document, while the download image
         * has its own listener set at bind time.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, secTextName;
            ImageView fileDocImage, docDownload;
            RelativeLayout docCardview;
            ProgressBar pBar;

            public ListHeaderViewHolder(View v) {
                super(v);
                channel_name = (TextView) v.findViewById(R.id.channelName);
                channel_desc = (TextView) v.findViewById(R.id.channelDesc);
                channel_modules = (TextView) v.findViewById(R.id.channelModules);
                fileDocImage = (ImageView) v.findViewById(R.id.fileDocImage);
                docCardview = (RelativeLayout) v.findViewById(R.id.card_view);
                secTextName = (TextView) v.findViewById(R.id.secion_name);
                docDownload = (ImageView) v.findViewById(R.id.documentDownload);
                pBar = (ProgressBar) v.findViewById(R.id.progressBar);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // getPosition gives the holder's position in the list, which indexes filteredData,
                // the list shown.
                System.out.println("docid listview<><<>>" + filteredData.get(getPosition()).getDoc_file());
                onRecyclerAdapterItemClick(filteredData.get(getPosition()), getPosition());
            }
        }

        /**
         * Created on first use and then reused, so every search goes through one Filter instance.
         */
        public Filter getFilter() {
            Filter filter = mFilter;
            if (filter == null) {
                mFilter = new ItemFilter();
            }
            return mFilter;
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Matches by name only. An empty query returns all of allDocsDup. Otherwise the query is
         * lower-cased, trimmed and split on single spaces, and a document matches when its
         * lower-cased name contains every word. Example: "safety intro" matches "Intro to Safety"
         * but not "Safety Rules".
         */
        private class ItemFilter extends Filter {
            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                final ArrayList<ModuleDocumentsDataBean> newData = new ArrayList<ModuleDocumentsDataBean>();
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // The filter always rebuilds from allDocsDup, a separate query result that
                // filtering never touches. Reading from allDocs here would read the list shown on
                // screen, which publishResults replaces.
                List<ModuleDocumentsDataBean> list = allDocsDup;
                int count = list.size();
                if (constraint.length() == 0) {

                    newData.addAll(allDocsDup);
                } else {
                    // CASE INSENSITIVE COMPARE
                    final String filterPattern = constraint.toString().toLowerCase().trim();
                    // Two spaces in a row give an empty word, and every name contains the empty
                    // string, so extra spaces never exclude a document.
                    final String[] words = filterPattern.split(" ");

                    for (int i = 0; i < allDocsDup.size(); i++) {
                        String doc_name = list.get(i).getDoc_name();
                        boolean isMatched = false;
                        for (int j = 0; j < words.length; j++) {
                            // The first word missing from the name stops the inner loop with
                            // isMatched false.
                            if (doc_name.toLowerCase().contains(words[j])) {
                                isMatched = true;
                            } else {
                                isMatched = false;
                                break;
                            }
                        }
                        if (isMatched == true) {
                            final ModuleDocumentsDataBean filteredData1 = list.get(i);
                            newData.add(filteredData1);
                        }
                    }


                }
                // The values are a new list, so nothing shared is changed off the UI thread.
                results.values = newData;
                results.count = newData.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // performFiltering builds a new list, and filteredData is changed in place here on
                // the UI thread before the redraw.
                filteredData.clear();
                // Because filteredData is allDocs, this replaces the activity's list contents. The
                // cast holds since performFiltering always stores an ArrayList here.
                filteredData.addAll((ArrayList<ModuleDocumentsDataBean>) results.values);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Routes a tapped row. quiz entities open the quiz overview, and link documents open a web
     * view when online. Other types open the downloaded copy when isDocumentFileExists says it is
     * present, and are streamed otherwise. Each route first runs validateBeforeOpeiningDoc, and a
     * failed check shows the lock popup for the document's module.
     */
    private void onRecyclerAdapterItemClick(ModuleDocumentsDataBean selectedItem, int position) {
        // Reset on each tap so only an outside-app launch from this tap turns on the viewing-time
        // notice below.
        otherApp = false;
        if (selectedItem.getEntity_type().equalsIgnoreCase("quiz")) {

            if (validateBeforeOpeiningDoc(selectedItem, position)) {

                Intent intent = new Intent(DocumentDownloadManagerActivity.this, QuizStartOverviewActivity.class);
                intent.putExtra("mid", selectedItem.getMid());
                intent.putExtra("quiz_id", selectedItem.getEntity_id());
                intent.putExtra("docid", selectedItem.getMdid());
                intent.putExtra("position", position);
                startActivity(intent);
            } else {

                if (lockSectionName.isEmpty()) {
                    showPopUpForSectionLock(selectedItem.getMid());
                } else {
                    showPopUpForSectionLock(selectedItem.getMid());
                }
            }

        } else if (selectedItem.getDoc_type().equalsIgnoreCase("link")) {

            if (validateBeforeOpeiningDoc(selectedItem, position)) {
                if (InfogeonUtil.isOnline(DocumentDownloadManagerActivity.this)) {
                    Intent intent = new Intent(DocumentDownloadManagerActivity.this, UrlLinkWebviewActivity.class);
                    intent.putExtra("url", selectedItem.getDoc_link());
                    intent.putExtra("type", selectedItem.getDoc_type());
                    intent.putExtra("file_fid", selectedItem.getDocid());
                    intent.putExtra("mid", selectedItem.getMid());
                    intent.putExtra("viewingTime", selectedItem.getMin_doc_time());
                    intent.putExtra("mdid", selectedItem.getMdid());
                    intent.putExtra("position", position);
                    intent.putExtra("is_completed", selectedItem.getDoc_completed());
                    startActivity(intent);
                    updateDocumentViewedStatus(selectedItem.getMdid(), position);
                } else {
                    InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "Please connect to internet and try.");

                }
            } else {

                if (lockSectionName.isEmpty()) {
                    showPopUpForSectionLock(selectedItem.getMid());
                } else {
                    showPopUpForSectionLock(selectedItem.getMid());
                }
            }

        } else {
            // Presence is checked again at tap time, so a file downloaded since the last bind
            // opens locally.
            if (isDocumentFileExists(position, selectedItem)) {

                if (validateBeforeOpeiningDoc(selectedItem, position)) {

                    if (selectedItem.getDoc_type().equalsIgnoreCase("html5")) {

                        Intent intent = new Intent(DocumentDownloadManagerActivity.this, HTML5TrainingOfflineActivity.class);
                        intent.putExtra("fileid", selectedItem.getDoc_file());
                        intent.putExtra("docid", selectedItem.getDocid());
                        intent.putExtra("mid", selectedItem.getMid());
                        intent.putExtra("userId", "");
                        startActivity(intent);
                        updateDocumentViewedStatus(selectedItem.getMdid(), position);
                    } else if (selectedItem.getDoc_type().equalsIgnoreCase("scorm")) {

                        Intent intent = new Intent(DocumentDownloadManagerActivity.this, ScormOfflineActivity.class);
                        intent.putExtra("fileid", selectedItem.getDoc_file());
                        intent.putExtra("docid", selectedItem.getDocid());
                        intent.putExtra("mid", selectedItem.getMid());
                        intent.putExtra("userId", "");
                        intent.putExtra("html_s3_url", selectedItem.getHtml_s3_url());
                        intent.putExtra("mdid", selectedItem.getMdid());
                        intent.putExtra("position", position);
                        startActivity(intent);
                        updateDocumentViewedStatus(selectedItem.getMdid(), position);
                    } else {

                        // This mapping ignores case, unlike the one in isDocumentFileExists. For
                        // powerpoint the extension is pptx only when the stored filename contains
                        // ".ppt", which ".pptx" also satisfies; otherwise the path ends in a bare
                        // dot.
                        String format = "";
                        if (selectedItem.getDoc_type().equalsIgnoreCase("pdf") || selectedItem.getDoc_type().equalsIgnoreCase("mp3") || selectedItem.getDoc_type().equalsIgnoreCase("mp4")) {
                            format = selectedItem.getDoc_type();
                        } else if (selectedItem.getDoc_type().equalsIgnoreCase("word")) {
                            format = "docx";
                        } else if (selectedItem.getDoc_type().equalsIgnoreCase("powerpoint")) {

                            if (selectedItem.getFilename().contains(".pptx")) {
                                format = "pptx";
                            } else if (selectedItem.getFilename().contains(".ppt")) {
                                format = "pptx";
                            }

                        }
                        File file = new File(getExternalFilesDir("Garmevo/") + "/Files/"
                                + selectedItem.getDoc_file() + "." + format);

                        try {

                            System.out.println("doc>>" + file.getPath());
                            System.out.println("doc type>>" + selectedItem.getDoc_type());
                            // Audio and video play in the in-app player and PDF opens in the
                            // in-app web view. powerpoint, word and any other type are handed to
                            // an outside app with FLAG_ACTIVITY_NEW_TASK. If no app accepts the
                            // intent, the exception lands in the catch below and shows the no-apps
                            // toast.
                            if (selectedItem.getDoc_type().equalsIgnoreCase("mp3") || selectedItem.getDoc_type().equalsIgnoreCase("mp4")) {

                                Intent intent = new Intent(this, VideoPlayerActivity.class);
                                intent.putExtra("path", file.getPath());
                                intent.putExtra("viewingTime", selectedItem.getMin_doc_time());
                                intent.putExtra("mdid", selectedItem.getMdid());
                                intent.putExtra("mid", selectedItem.getMid());
                                intent.putExtra("position", position);
                                intent.putExtra("type", selectedItem.getDoc_type());
                                intent.putExtra("file_fid", selectedItem.getDocid());
                                intent.putExtra("is_completed", selectedItem.getDoc_completed());
                                startActivity(intent);

                            } else if (selectedItem.getDoc_type().equalsIgnoreCase("pdf")) {

                                Intent i = new Intent(this, PDFWebviewActivity.class);
                                i.putExtra("url", file.getPath());
                                i.putExtra("type", selectedItem.getDoc_type());
                                i.putExtra("file_fid", selectedItem.getDocid());
                                i.putExtra("mid", selectedItem.getMid());
                                i.putExtra("viewingTime", selectedItem.getMin_doc_time());
                                i.putExtra("mdid", selectedItem.getMdid());
                                i.putExtra("position", position);
                                i.putExtra("is_completed", selectedItem.getDoc_completed());
                                startActivity(i);
                            } else if (selectedItem.getDoc_type().equalsIgnoreCase("powerpoint")) {

                                // The launch moment, type and document id are stored in fields,
                                // and the stopwatch starts, for viewing done in the outside app.
                                otherApp = true;
                                startTime = String.valueOf(System.currentTimeMillis() / 1000);
                                filetype = selectedItem.getDoc_type();
                                file_fid = selectedItem.getDocid();
                                sw.start();
                                System.out.println("ppt statrted");
                                System.out.println("ppt diff time" + sw.getTimeDifference());

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);

                            } else if (selectedItem.getDoc_type().equalsIgnoreCase("word")) {

                                otherApp = true;
                                startTime = String.valueOf(System.currentTimeMillis() / 1000);
                                filetype = selectedItem.getDoc_type();
                                file_fid = selectedItem.getDocid();
                                sw.start();


                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "application/msword");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);

                            } else {

                                otherApp = true;
                                startTime = String.valueOf(System.currentTimeMillis() / 1000);
                                filetype = selectedItem.getDoc_type();
                                file_fid = selectedItem.getDocid();

                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                if (extension.equalsIgnoreCase("") || mimeType == null)

                                {
                                    // if there is no extension or there is no definite mimetype, still try to open the
                                    // file
                                    intent.setDataAndType(Uri.fromFile(file), "text/*");
                                } else

                                {

                                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                                }

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);
                            }
                            // Viewed is recorded for every local open in this branch, whether or
                            // not an outside app handles it.
                            updateDocumentViewedStatus(selectedItem.getMdid(), position);

                            // Kept in a field alongside file_fid and filetype, which the
                            // outside-app branches set.
                            mdid = selectedItem.getMdid();

                            // The notice applies only to outside-app opens of documents not yet
                            // completed whose min_doc_time is neither empty nor "0". The value is
                            // parsed as a long and formatted by InfogeonUtil, and a non-numeric
                            // value throws and ends in the no-apps toast. minimunTime gets the raw
                            // number only when the formatted text is not empty.
                            if (otherApp == true) {

                                if (selectedItem.getDoc_completed() != 1) {

                                    if (!selectedItem.getMin_doc_time().isEmpty() && !selectedItem.getMin_doc_time().equals("0")) {

                                        minTime = InfogeonUtil.getDocumentViewingTime(Long.parseLong(selectedItem.getMin_doc_time()));
                                        String infomessage = "This document requires a minimum viewing time of " + minTime + ". Make sure you have uninterpreted viewing time.";

                                        if (!minTime.equals("")) {

                                            minimunTime = Long.parseLong(selectedItem.getMin_doc_time());
                                            InfogeonUtil.showCustomLongToast(DocumentDownloadManagerActivity.this, infomessage, "Viewing Time");
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any failure while opening, including a bad viewing-time value, shows
                            // the same toast.
                            e.printStackTrace();
                            InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "No apps can perform this action.");
                        }
                    }
                } else {
                    if (lockSectionName.isEmpty()) {
                        showPopUpForSectionLock(selectedItem.getMid());
                    } else {
                        showPopUpForSectionLock(selectedItem.getMid());
                    }
                }
            } else {
                // Files not on disk are streamed, after the same lock check.
                if (validateBeforeOpeiningDoc(selectedItem, position)) {
                    processDocumentStreamRequest(position, selectedItem);
                } else {
                    if (lockSectionName.isEmpty()) {
                        showPopUpForSectionLock(selectedItem.getMid());
                    } else {
                        showPopUpForSectionLock(selectedItem.getMid());
                    }
                }
            }
        }

    }

    /**
     * Returns false when something before the selected entry in the module's ordered list blocks
     * it. The list comes from getAllModulesDocumentsListByChid with the module id, and the
     * selected entry is found by mdid; if it is not found the index stays 0 and the result is
     * true. Earlier section entries must pass checkForTheSectionLock. A completed entry that is
     * neither doc nor quiz requires the docs and quizzes after it, up to the next section, to be
     * finished and passed.
     */
    private boolean validateBeforeOpeiningDoc(ModuleDocumentsDataBean selectedItem, int selectedPosition) {
        int contentCount = 0;
        // Cleared so a message from an earlier tap cannot survive; the checks below fill it with
        // the name of the first blocking quiz.
        lockSectionName = "";
        HashMap<Integer, Float> quizInfoList = infogeonDatabaseHandler.getQuizRestrictionDetailsByMid(selectedItem.getMid());
        ArrayList<ModuleDocumentsDataBean> allModulesDocsList = infogeonDatabaseHandler.getAllModulesDocumentsListByChid(selectedItem.getMid());
        HashMap<String, Float> quizMaxAvgVallist = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(selectedItem.getMid());
        HashMap<Integer, Float> quizPassPerVallist = infogeonDatabaseHandler.getQuizPassPercentageDetailsByMid(selectedItem.getMid());

        int selectedDocPosition = 0;

        for (int j = 0; j < allModulesDocsList.size(); j++) {

            if (selectedItem.getMdid().equals(allModulesDocsList.get(j).getMdid())) {
                selectedDocPosition = j;
                break;
            }
        }

        for (int i = 0; i < selectedDocPosition; i++) {

            // checkForTheSectionLock also clears lockSectionName and may set it, so a message
            // found there is the one kept.
            if (allModulesDocsList.get(i).getEntity_type().equalsIgnoreCase("section")
                    && !checkForTheSectionLock(allModulesDocsList.get(i), i)) {
                return false;
            }

            // a completed section: every doc and quiz up to the next section must be done
            if (!allModulesDocsList.get(i).getEntity_type().equalsIgnoreCase("doc")
                    && !allModulesDocsList.get(i).getEntity_type().equalsIgnoreCase("quiz")
                    && allModulesDocsList.get(i).getIs_completed().equals("1")) {
                // activePos is the next section after i and before the selected entry. When there
                // is none it stays 0 and the method returns true at once. Example: [completed
                // section, doc A, selected doc] finds no later section, so the selected doc opens
                // whatever A's state is.
                int activePos = 0;
                for (int j = i + 1; j < selectedDocPosition; j++) {
                    if (allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("section")) {
                        activePos = j;
                        break;
                    }
                }
                if (activePos == 0) {
                    return true;
                } else {
                    for (int j = i + 1; j < activePos; j++) {
                        int entity_id_inner = Integer.parseInt(allModulesDocsList.get(j).getEntity_id());
                        if (allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("doc")
                                || allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("quiz")) {
                            // An unfinished doc or quiz in the span blocks access.
                            if (allModulesDocsList.get(j).getDoc_completed() == 0) {

                                return false;
                            } else {
                                if (allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("quiz")) {

                                    // A quizInfoList value of 1 turns on the score rule: the score
                                    // stored in quizMaxAvgVallist must be at least the quiz's pass
                                    // percentage. Example: pass 70 with score 65 blocks, 70
                                    // passes, and no score blocks. A quiz missing from
                                    // quizInfoList throws on unboxing.
                                    float docValue = quizInfoList.get(Integer.parseInt(allModulesDocsList.get(j).getEntity_id()));
                                    if (docValue == 1) {
                                        Float quizScoreValue = quizMaxAvgVallist.get(entity_id_inner + "");
                                        Float passPersentage = quizPassPerVallist.get(Integer.parseInt(allModulesDocsList.get(j).getEntity_id()));
                                        if (quizScoreValue == null) {

                                            quizScoreValue = 0f;
                                            if (lockSectionName.isEmpty()) {
                                                lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(j).getDoc_name();
                                            }
                                            return false;
                                        } else if (quizScoreValue < passPersentage) {
                                            if (lockSectionName.isEmpty()) {
                                                lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(j).getDoc_name();
                                            }
                                            return false;
                                        }
                                    }
                                } else if (allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("doc")
                                        && allModulesDocsList.get(j).getDoc_type().equalsIgnoreCase("html5")) {

                                    if (allModulesDocsList.get(j).getHtml_is_pass().equals("1")) {

                                        Float html5QuizScoreValue = quizMaxAvgVallist.get(allModulesDocsList.get(j).getDocid());
                                        // html5 documents with html_is_pass "1" carry their own
                                        // pass percentage as text, and with no stored score they
                                        // block only when that percentage is non-zero. Example:
                                        // "0" with no score passes, while "80" with a score of 75
                                        // blocks.
                                        Float html5PassPersentage = Float.parseFloat(allModulesDocsList.get(j).getHtml_pass_perc());

                                        if (html5QuizScoreValue == null && html5PassPersentage != 0) {
                                            if (lockSectionName.isEmpty()) {
                                                lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(j).getDoc_name();
                                            }
                                            return false;
                                        } else if (html5QuizScoreValue != null && html5QuizScoreValue < html5PassPersentage) {
                                            if (lockSectionName.isEmpty()) {
                                                lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(j).getDoc_name();
                                            }
                                            return false;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Entries in the span that are neither doc nor quiz are only counted.
                            contentCount++;
                        }
                    }
                    // After the loop's i++, scanning resumes at the section at activePos, which
                    // the first check then runs through checkForTheSectionLock.
                    i = activePos - 1;
                }
            }
        }

        return true;
    }

    /**
     * Opens a document that is not on disk; quiz entities do nothing here. html5 opens the
     * streaming activity with the remote package URL. Other types, scorm included, stream from
     * getUri: audio and video in the player, anything else in the URL web view. A document with an
     * entry in ProcessFileDownloadService.downloadId is not streamed, and nothing is shown.
     */
    private void processDocumentStreamRequest(int position, ModuleDocumentsDataBean selectedItem) {

        if (selectedItem.getEntity_type().equalsIgnoreCase("quiz")) {
        } else {


            if (selectedItem.getDoc_type().equalsIgnoreCase("html5")) {

                Intent intent = new Intent(DocumentDownloadManagerActivity.this, HTML5StreamingActivity.class);
                intent.putExtra("fileid", selectedItem.getDoc_file());
                intent.putExtra("docid", selectedItem.getDocid());
                intent.putExtra("mid", selectedItem.getMid());
                intent.putExtra("userId", "");
                intent.putExtra("html_s3_url", selectedItem.getHtml_s3_url());
                intent.putExtra("mdid", selectedItem.getMdid());
                startActivity(intent);
                updateDocumentViewedStatus(selectedItem.getMdid(), position);
            } else {


                // The caller reaches here only when the file was missing, so this branch shows the
                // delete prompt only if the file appeared in between.
                if (isDocumentFileExists(position, selectedItem)) {

                    showConfirmDeletePopup(selectedItem);
                } else {

                    if (ProcessFileDownloadService.downloadId.get(selectedItem.getDoc_file()) == null) {
                        if (InfogeonUtil.isOnline(DocumentDownloadManagerActivity.this)) {

                            String url = selectedItem.getUri();
                            String fileName = selectedItem.getDoc_name();


                            if (selectedItem.getDoc_type().equalsIgnoreCase("mp3") || selectedItem.getDoc_type().equalsIgnoreCase("mp4")) {

                                Intent intent = new Intent(this, VideoPlayerActivity.class);
                                intent.putExtra("path", url);
                                intent.putExtra("viewingTime", selectedItem.getMin_doc_time());
                                intent.putExtra("mdid", selectedItem.getMdid());
                                intent.putExtra("position", position);
                                intent.putExtra("type", selectedItem.getDoc_type());
                                intent.putExtra("file_fid", selectedItem.getDocid());
                                intent.putExtra("mid", selectedItem.getMid());
                                intent.putExtra("is_completed", selectedItem.getDoc_completed());
                                startActivity(intent);

                            } else {
                                Intent intent = new Intent(this, UrlWebviewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("type", selectedItem.getDoc_type());
                                intent.putExtra("file_fid", selectedItem.getDocid());
                                intent.putExtra("mid", selectedItem.getMid());
                                intent.putExtra("viewingTime", selectedItem.getMin_doc_time());
                                intent.putExtra("mdid", selectedItem.getMdid());
                                intent.putExtra("position", position);
                                intent.putExtra("is_completed", selectedItem.getDoc_completed());
                                startActivity(intent);

                            }
                            updateDocumentViewedStatus(selectedItem.getMdid(), position);


                        } else {
                            InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, "Please connect to internet and try.");

                        }
                    }
                }
            }

        }
    }

    /**
     * Decides whether a section entry is unlocked by scanning every entry before it in the
     * module's ordered list. A completed entry that is neither doc nor quiz requires the docs and
     * quizzes up to the next section to be finished and passed. Restricted quizzes and
     * pass-required html5 documents outside such spans must be passed on their own. It returns on
     * the first blocking item and sets lockSectionName for blocking quizzes.
     */
    private boolean checkForTheSectionLock(ModuleDocumentsDataBean selectedItem, int selectedPosition) {
        boolean sectionUnlock = false;
        lockSectionName = "";
        ArrayList<ModuleDocumentsDataBean> allModulesDocsList = infogeonDatabaseHandler.getAllModulesDocumentsListByChid(selectedItem.getMid());
        int selectedDocPosition = 0;

        for (int j = 0; j < allModulesDocsList.size(); j++) {

            if (selectedItem.getMdid().equals(allModulesDocsList.get(j).getMdid())) {
                selectedDocPosition = j;
                break;
            }

        }


        HashMap<Integer, Float> quizInfoList = infogeonDatabaseHandler.getQuizRestrictionDetailsByMid(selectedItem.getMid());
        HashMap<String, Float> quizMaxAvgVallist = infogeonDatabaseHandler.getQuizMaxAvgValueInfo(selectedItem.getMid());
        HashMap<Integer, Float> quizPassPerVallist = infogeonDatabaseHandler.getQuizPassPercentageDetailsByMid(selectedItem.getMid());

        for (int i = 0; i < selectedDocPosition; i++) {
            // Every entry's entity_id is parsed as an integer, so a non-numeric id throws before
            // any rule is checked.
            int entity_id = Integer.parseInt(allModulesDocsList.get(i).getEntity_id());
            // a completed section: every doc and quiz up to the next section must be done
            if (!allModulesDocsList.get(i).getEntity_type().equalsIgnoreCase("doc")
                    && !allModulesDocsList.get(i).getEntity_type().equalsIgnoreCase("quiz")
                    && allModulesDocsList.get(i).getIs_completed().equals("1")) {
                int activePos = 0;
                // Called with a section entry, so the bound includes that section; when no other
                // section lies in between, the scan stops at the section being checked.
                for (int j = i + 1; j < selectedDocPosition + 1; j++) {
                    if (j == allModulesDocsList.size()) {
                        sectionUnlock = true;
                        return sectionUnlock;

                    }
                    if (allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("section")) {
                        activePos = j;
                        break;
                    }
                }
                for (int j = i + 1; j < activePos; j++) {
                    int entity_id_inner = Integer.parseInt(allModulesDocsList.get(j).getEntity_id());
                    if ((allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("doc")
                            || allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("quiz"))
                            && allModulesDocsList.get(j).getDoc_completed() == 0) {

                        sectionUnlock = false;
                        return sectionUnlock;
                    }
                    // Restricted quizzes must meet the pass percentage, and a missing score counts
                    // as failing. Example: pass 60 with a stored 59.5 blocks.
                    if (allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("quiz")
                            && quizInfoList.get(entity_id_inner) == 1) {
                        Float quizScoreValue = quizMaxAvgVallist.get(entity_id_inner + "");
                        Float passPersentage = quizPassPerVallist.get(entity_id_inner);
                        if (quizScoreValue == null) {

                            quizScoreValue = 0f;
                            if (lockSectionName.isEmpty()) {
                                lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(j).getDoc_name();
                            }
                            return false;
                        } else if (quizScoreValue < passPersentage) {
                            if (lockSectionName.isEmpty()) {
                                lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(j).getDoc_name();
                            }
                            return false;
                        }
                    } else if (allModulesDocsList.get(j).getEntity_type().equalsIgnoreCase("doc")
                            && allModulesDocsList.get(j).getDoc_type().equalsIgnoreCase("html5")
                            && allModulesDocsList.get(j).getHtml_is_pass().equals("1")) {

                        Float html5QuizScoreValue = quizMaxAvgVallist.get(allModulesDocsList.get(j).getDocid());
                        Float html5PassPersentage = Float.parseFloat(allModulesDocsList.get(j).getHtml_pass_perc());

                        if (html5QuizScoreValue == null && html5PassPersentage != 0) {
                            if (lockSectionName.isEmpty()) {
                                lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(j).getDoc_name();
                            }
                            return false;
                        } else if (html5QuizScoreValue != null && html5QuizScoreValue < html5PassPersentage) {
                            if (lockSectionName.isEmpty()) {
                                lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(j).getDoc_name();
                            }
                            return false;
                        }
                    }
                }
                // The outer i++ then lands on the boundary section, which is checked like any
                // earlier entry if it comes before the section being checked.
                i = activePos - 1;
            } else if (allModulesDocsList.get(i).getEntity_type().equalsIgnoreCase("quiz")
                    && quizInfoList.get(entity_id) == 1) {
                Float quizScoreValue = quizMaxAvgVallist.get(entity_id + "");
                Float passPersentage = quizPassPerVallist.get(entity_id);
                if (quizScoreValue == null) {

                    quizScoreValue = 0f;
                    if (lockSectionName.isEmpty()) {
                        lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(i).getDoc_name();
                    }
                    return false;
                } else if (quizScoreValue < passPersentage) {
                    if (lockSectionName.isEmpty()) {
                        lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(i).getDoc_name();
                    }
                    return false;
                }
            } else if (allModulesDocsList.get(i).getEntity_type().equalsIgnoreCase("doc")
                    && allModulesDocsList.get(i).getDoc_type().equalsIgnoreCase("html5")
                    && allModulesDocsList.get(i).getHtml_is_pass().equals("1")) {

                Float html5QuizScoreValue = quizMaxAvgVallist.get(allModulesDocsList.get(i).getDocid());
                Float html5PassPersentage = Float.parseFloat(allModulesDocsList.get(i).getHtml_pass_perc());

                if (html5QuizScoreValue == null && html5PassPersentage != 0) {
                    if (lockSectionName.isEmpty()) {
                        lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(i).getDoc_name();
                    }
                    return false;
                } else if (html5QuizScoreValue != null && html5QuizScoreValue < html5PassPersentage) {
                    if (lockSectionName.isEmpty()) {
                        lockSectionName = "Please pass the quiz - " + allModulesDocsList.get(i).getDoc_name();
                    }
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Shows the locked-section dialog only when the module id resolves to at least one module.
     * "Continue to module" opens that module's details using the first row's id, name, description
     * and created date. The dialog is kept in adDocEnd for onStop, and any exception is dropped.
     */
    private void showPopUpForSectionLock(String mid) {
        try {

            final ArrayList<ModulesDataBean> allModulesList = infogeonDatabaseHandler.getAllModulesListByMid(mid);
            if (allModulesList.size() > 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(DocumentDownloadManagerActivity.this);
                alert.setIcon(R.drawable.appicon).setCancelable(false).
                        setMessage("Looks like the document you are trying to access is in locked section. To access you need to unlock first. ").
                        setTitle("Oops!").setCancelable(true)
                        .setPositiveButton("Continue to module", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    Intent intent = new Intent(DocumentDownloadManagerActivity.this, ModuleDocumentsDetailsActivity.class);
                                    intent.putExtra("mid", allModulesList.get(0).getMid());
                                    intent.putExtra("doc_name", allModulesList.get(0).getModule_name());
                                    intent.putExtra("doc_desc", allModulesList.get(0).getModule_desc());
                                    intent.putExtra("created_on", allModulesList.get(0).getCreated_date());
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                adDocEnd = alert.show();
            }

        } catch (Exception ex) {

        }

    }

    /**
     * Attaches the swipe controller to the list and draws its buttons through an item decoration.
     * The right button opens ChannelModuleInfoActivity with the document's mdid under the chid key
     * and type 2. allDocs is indexed with the adapter position, which matches the shown row
     * because the adapter's filtered list is allDocs.
     */
    private void initSwipe() {
        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                ModuleDocumentsDataBean selectedItem = allDocs.get(position);
                Intent intent = new Intent(DocumentDownloadManagerActivity.this, ChannelModuleInfoActivity.class);
                intent.putExtra("chid", selectedItem.getMdid());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(outboxList);

        outboxList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // The decoration's onDraw runs each time the list redraws, letting the controller
                // paint its buttons along with the rows.
                swipeController.onDraw(c, DocumentDownloadManagerActivity.this);
            }
        });
    }

    /**
     * Raw min_doc_time of the last outside-app document that needed a minimum viewing time.
     */
    long minimunTime = 0;
    /**
     * Handles progress from the zip download service for html5 and scorm packages. A non-empty
     * message triggers a recount and, unless downloadAll is set, a toast. fileDownloaded true with
     * a position other than -1 rebinds the list. Missing extras or an off-screen row throw inside
     * the try, and the update is skipped.
     */
    public class HTML5FileDownloadProcessReceiver extends BroadcastReceiver {
        protected static final String PROCESS_PROGRESS_RESPONSE = "garmevo.infogeon.intent.action.FILE_HTML5_DOWNLOAD_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!intent.getStringExtra("message").isEmpty()) {
                    setUpDownloadedCount();
                    if (!intent.getBooleanExtra("downloadAll", false)) {
                        InfogeonUtil.showToast(DocumentDownloadManagerActivity.this, intent.getStringExtra("message"));
                    }
                }

                if (docListAdapter != null && intent.getBooleanExtra("fileDownloaded", false) &&
                        Integer.parseInt(intent.getStringExtra("position")) != -1) {
                    docListAdapter.notifyDataSetChanged();
                }
                // The row is found through filesPosition, keyed by the broadcast's position extra,
                // and the layout manager's view at that position.
                if (outboxList != null && Integer.parseInt(intent.getStringExtra("pos")) != -1 && filesPosition.get(intent.getStringExtra("position")) != null) {

                    int position = filesPosition.get(intent.getStringExtra("position"));
                    ProgressBar pbr = (ProgressBar) outboxList.getLayoutManager().findViewByPosition(position).findViewById(R.id.progressBar);
                    pbr.setVisibility(View.VISIBLE);

                    // fileProgress defaults to -1 when the broadcast does not carry it.
                    pbr.setProgress(intent.getIntExtra("fileProgress", -1));

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Declared after their use in onCreate; Java resolves fields regardless of order, and onCreate
     * creates both before registering.
     */
    IntentFilter html5progressfilter;
    HTML5FileDownloadProcessReceiver html5progressreceiver;
}
