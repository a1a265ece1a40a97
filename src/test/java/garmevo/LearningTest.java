/*
 * Drives the learning screens end to end under Robolectric and checks what each action shows,
 * stores, queues and uploads. Each test either signs in through AppTest's signIn or fills the
 * local database with seed and addDocument. It then opens screens by intent or by following the
 * last activity another screen started, and taps views found by their visible text. The static
 * helpers texts, see, row and press search the view tree by shown text, so rows need no ids. open,
 * run and pass start activities and services and move the main looper's clock. queued joins the
 * pending JSON rows of one type and id, so assertions can match one regex across several queued
 * records.
 */
package garmevo;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.HashMap;

import garmevo.infogeonlib.Activity.*;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.*;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Learning: channels, their modules, a module's documents, their downloads and viewers, and what they record and upload. */
public class LearningTest extends AppTest {
    /**
     * JUnit builds a new instance for each test, so each test reads the application Robolectric
     * set up for it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the same application the screens run in, so rows that screens and services write
     * during a test can be read back here.
     */
    private final InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);

    /** A copy of the first record of a list of the stand-in's data, with changes. */
    private static JSONObject copy(String list, Object... changes) throws Exception {
        // The whole file is parsed again on every call, so each copy starts from the file's first
        // record and changes made to earlier copies do not leak in.
        JSONObject m = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8")).getJSONArray(list).getJSONObject(0);
        // changes are read as key/value pairs and put overwrites existing keys. For
        // copy("modules", "mid", "13", "module_name", "Toner Care"), i=0 sets mid and i=2 sets
        // module_name. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < changes.length; i += 2) m.put((String) changes[i], changes[i + 1]);
        return m;
    }

    /** Fills the local store from the stand-in's data through the app's own parsers, as the first sync does, plus extra modules. */
    private void seed(JSONObject... modules) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"));
        // Extra modules are appended to the file's own modules array, so the module parser gets
        // them in the same list as the originals.
        for (JSONObject m : modules) data.getJSONArray("modules").put(m);
        db.insertContentsData(JSONUtil.parseJSONContentList(data.getJSONArray("channels").toString()));
        db.insertModulesData(JSONUtil.parseJSONModulesList(data.getJSONArray("modules").toString()));
        db.insertModulesDocumentsData(JSONUtil.parseJSONModuleDocumentsList(data.getJSONArray("documents").toString()), new HashMap<String, String>());
    }

    /**
     * Stores one document built from the file's first document with the given changes. It is
     * wrapped in a one-element array because the parser reads a list, and it is passed the file
     * name list already in the database, while seed passes an empty map.
     */
    private void addDocument(Object... changes) throws Exception {
        db.insertModulesDocumentsData(JSONUtil.parseJSONModuleDocumentsList("[" + copy("documents", changes) + "]"), db.getAllModulesDocumentsFileNameList());
    }

    /**
     * Joins the JSON of each pending row of the given type and id with no separator, so "" means
     * nothing is queued. The tests use type "0" for feedback, "1" for module results, "2" for item
     * metrics and "4" for SCORM results.
     */
    private String queued(String type, String id) {
        StringBuilder out = new StringBuilder();
        for (ContentPendingJsonBean row : db.getAllContentJsonByType(type, id)) out.append(row.getJson());
        return out.toString();
    }

    /** The texts shown inside a view, as "|a|b|". */
    static String texts(View v) {
        // A shown TextView gives "|text|" and any other view gives "|". Hidden text views
        // therefore add nothing, and children of a hidden group are not shown either.
        StringBuilder out = new StringBuilder(v instanceof TextView && v.isShown() ? "|" + ((TextView) v).getText() + "|" : "|");
        // Each child's result loses its leading bar before it is appended. A group holding
        // TextViews a and b builds "|" + "a|" + "b|" = "|a|b|", and an empty child adds "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)).substring(1));
        return out.toString();
    }

    /** Checks that each text is shown in the view (or screen), or, with a leading "!", that it is not. */
    static void see(Object where, String... wanted) {
        // An Activity is searched from its window's decor view, so text in a dialog's separate
        // window is not found this way.
        String all = texts(where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where);
        // The check is an exclusive or. "Toner" passes only when "|Toner|" occurs, and "!Paper
        // Jams" passes only when "|Paper Jams|" does not. The bars make matches exact, so "Toner"
        // does not match "|Toner Care|".
        for (String w : wanted) assertTrue(w + " in " + all, w.startsWith("!") != all.contains("|" + w.replaceFirst("^!", "") + "|"));
    }

    /** The shown list row that shows the text. */
    static View row(Object where, String text) {
        // Returns null when no shown RecyclerView holds a matching row, so callers that chain
        // findViewById on the result would throw NullPointerException.
        View v = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : (View) where;
        for (int i = 0; v instanceof ViewGroup && v.isShown() && i < ((ViewGroup) v).getChildCount(); i++) {
            // Inside a RecyclerView, the first direct child whose texts contain the exact text is
            // the row. Otherwise the search goes deeper into that child, and only through shown
            // groups.
            View c = ((ViewGroup) v).getChildAt(i), found = v instanceof RecyclerView && texts(c).contains("|" + text + "|") ? c : row(c, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Presses the nearest view that takes clicks around the shown text, or the view (by id) of the row showing it. */
    static void press(Activity a, String text, int... id) {
        // With an id, the view of that id inside the matching row is used, otherwise Screens.find
        // looks the text up. The loop then climbs parents until one has a click listener, so a
        // label inside a clickable row clicks the row. If no parent has one, the top view is
        // clicked.
        View v = id.length > 0 ? row(a, text).findViewById(id[0]) : Screens.find(a, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Screens.settle(300);
    }

    /** The screen the given one started last (or the one the intent names), created and resumed. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open(Object from) throws Exception {
        // getNextStartedActivity also removes the intent from the shadow's queue, so opening the
        // same start twice needs a second start. If nothing was started the intent is null and
        // getComponent throws.
        Intent intent = from instanceof Intent ? (Intent) from : shadowOf((Activity) from).getNextStartedActivity();
        // The class comes from the intent's component, so the real target screen is built with
        // that intent. setup runs create, start, postCreate, resume and visible in order.
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        Screens.settle(500);
        return c;
    }

    private Activity module(String mid) throws Exception {
        // Opens the module screen directly with the module id under the extra "mid", skipping home
        // and the channel screen.
        return open(new Intent(app, ModuleDocumentsDetailsActivity.class).putExtra("mid", mid)).get();
    }

    /** Runs the last started service of the class as the system would, and lets its work finish for the given time. */
    static Intent run(Class<? extends Service> cls, int settle) {
        // Drains every started service intent and keeps the last one for this class, so older
        // starts of other services are dropped too. If none matches, found stays null and the
        // service gets a null intent. startCommand passes flags 0 and start id 1.
        Intent s, found = null;
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) if (s.getComponent().getClassName().equals(cls.getName())) found = s;
        Robolectric.buildService(cls, found).create().startCommand(0, 1);
        Screens.settle(settle);
        return found;
    }

    /** Lets time pass on the clock the viewers' stop watches read, without waiting for it (and a real second). */
    static void pass(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs the tasks that fall due in
        // that span. For example, pass(31) before leaving the PDF viewer makes it record a
        // time_spent in the thirties.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Screens.settle(1000);
    }

    /** The address the screen's web view loaded last; the page counts as loaded (its client hears so). */
    static String loaded(View v) {
        // Depth first: the first WebView that has loaded a URL wins. A WebView is itself a
        // ViewGroup, so one with no URL is searched through as well. Returns null when no WebView
        // in the tree loaded anything.
        String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
        // The client's onPageFinished is called by hand with the loaded URL, so screen code that
        // waits for the page end runs before the test goes on.
        if (url != null && shadowOf((WebView) v).getWebViewClient() != null) shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, url);
        for (int i = 0; url == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) url = loaded(((ViewGroup) v).getChildAt(i));
        return url;
    }

    /** Runs the SCORM viewer page's own script on the query of the address it was loaded with, as a SCO would: sets the
     *  values given and finishes; returns what the page hands to AndroidFunction.showToast. */
    static String scormReport(String page, String... values) throws Exception {
        // The viewer page is read from the app's assets, so the script under test is the one the
        // app ships.
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets/scorm/viewer_scorm.html")), "UTF-8");
        // The script sets up a window, and a location whose search is the loaded address from its
        // first '?'. An address with no '?' makes substring(-1) throw. It adds an AndroidFunction
        // whose showToast keeps its argument in sent. It then pastes the body of the page's first
        // script tag, skipping the 8 characters of "<script>", and calls LMSInitialize.
        StringBuilder run = new StringBuilder("var window = this, location = {search: '" + page.substring(page.indexOf('?')) + "'}, sent = null;"
                + "window.AndroidFunction = {showToast: function (s) { sent = s; }};" + html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>"))
                + "API.LMSInitialize('');");
        // Each name/value pair becomes one API.LMSSetValue call. Values are placed inside single
        // quotes as they are, so they must not contain one.
        for (int i = 0; i < values.length; i += 2) run.append("API.LMSSetValue('").append(values[i]).append("', '").append(values[i + 1]).append("');");
        org.mozilla.javascript.Context js = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 makes Rhino interpret the script instead of compiling it into classes.
            js.setOptimizationLevel(-1);
            // The last expression, sent, is the result of the evaluation: the string the page
            // passed to showToast during LMSFinish.
            return String.valueOf(js.evaluateString(js.initStandardObjects(), run + "API.LMSFinish(''); sent", "viewer_scorm.html", 1, null));
        } finally {
            // Every Context.enter on a thread needs a matching exit, so exit runs even when the
            // script throws.
            org.mozilla.javascript.Context.exit();
        }
    }

    /**
     * Expects the latest dialog to be a support AlertDialog, because the cast fails otherwise, and
     * presses its positive button.
     */
    static void answerYes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(300);
    }

    @Test
    public void channelOpensFromHomeWithItsModulesSearchPinInfoAndRefresh() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        press(home, "Product Training");
        Activity channel = open(home).get();
        // "0 % Done" is the channel's progress. Forklift Safety must be absent because only this
        // channel's modules are listed.
        see(channel, "Printer Basics", "0 % Done", "!Forklift Safety");
        channel.findViewById(R.id.search_button).performClick();
        ((TextView) channel.findViewById(R.id.ed_account_search)).setText("forklift");
        Screens.settle(300);
        see(channel, "!Printer Basics");
        ((TextView) channel.findViewById(R.id.ed_account_search)).setText("basics printer");
        // The words in reverse order still find the module, so the search does not need the typed
        // phrase as one exact substring.
        Screens.settle(300);
        see(channel, "Printer Basics");

        channel.findViewById(R.id.pin_button).performClick();
        // Pins are keyed by type and id: the channel pin lands under type "0" with key "1". Module
        // pins use type "1" below.
        assertTrue(db.getContentPinInfo("0").containsKey("1"));
        channel.findViewById(R.id.info_button).performClick();
        see(open(channel).get(), "Product Training", "Printers, toner and service basics.");

        SwipeRefreshLayout swipe = channel.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly, as a pull-down would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so the later check shows that the screen turned it off
        // after the refresh.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Both extras show that one refresh asked DownloadContentService for modules and their
        // documents together.
        Intent pull = run(DownloadContentService.class, 1500);
        assertTrue(pull.getBooleanExtra("module", false) && pull.getBooleanExtra("module_docs", false) && !swipe.isRefreshing());
    }

    /** Sub-channel filter: shows the checked sub channels, still applies after a refresh drops one; a past end date reads Overdue. */
    @Test
    public void subChannelFilterShowsTheCheckedSubChannelsAndSelectAllChecksEveryOne() throws Exception {
        // End dates are seconds since the epoch. Toner Care's ends 3 days and 60 seconds ago, and
        // Paper Jams sits in a second sub channel.
        seed(copy("modules", "mid", "13", "module_name", "Toner Care", "sub_channel_id", "6", "sub_channel_name", "Toner", "end_date", "" + (System.currentTimeMillis() / 1000 - 3 * 86400 - 60)),
                copy("modules", "mid", "14", "module_name", "Paper Jams", "sub_channel_id", "7", "sub_channel_name", "Paper"));
        Activity channel = open(new Intent(app, ChannelDetailsActivity.class).putExtra("chid", "1")).get();
        see(channel, "Printer Basics", "Toner Care", "Paper Jams");
        // A past end date shows Overdue instead of a negative day count.
        see(row(channel, "Toner Care"), "Overdue", "!Complete within -3 days");
        channel.findViewById(R.id.filter_button).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Checking "all" and pressing OK shows the modules of every sub channel.
        filter.findViewById(R.id.checkBoxAll).performClick();
        filter.findViewById(R.id.okTv).performClick();
        Screens.settle(300);
        see(channel, "Toner Care", "Paper Jams");

        channel.findViewById(R.id.filter_button).performClick();
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.clearButton).performClick();
        // After clearing, the first box in the dialog is the Toner sub channel, and only that one
        // is checked.
        View first = ((ViewGroup) filter.findViewById(R.id.parentLL)).getChildAt(0);
        see(first, "Toner");
        first.findViewById(R.id.checkBox).performClick();
        filter.findViewById(R.id.okTv).performClick();
        Screens.settle(300);
        see(channel, "Toner Care", "!Paper Jams", "!Printer Basics");

        // Paper Jams is removed straight from the table. The broadcast that follows carries the
        // action, category and Success=1 the screen's receiver takes as a finished module sync, so
        // the list is rebuilt.
        db.getWritableDatabase().execSQL("DELETE FROM modules WHERE mid = '14'");
        channel.sendBroadcast(new Intent(ChannelDetailsActivity.ModuleRequestReceiver.PROCESS_RESPONSE).addCategory(Intent.CATEGORY_DEFAULT).putExtra("Success", 1));
        Screens.settle(500);
        channel.findViewById(R.id.filter_button).performClick();
        // OK is pressed without touching any box, so the earlier Toner choice must survive the
        // rebuild, and the removed module does not come back.
        ShadowDialog.getLatestDialog().findViewById(R.id.okTv).performClick();
        Screens.settle(300);
        see(channel, "Toner Care", "!Paper Jams");
    }

    @Test
    public void moduleShowsItsItemsLocksSectionsAndQueuesLikesRatingAndFeedback() throws Exception {
        seed();
        // Adds to module 11 an unfinished document with weight 3 in a new section, Going further.
        addDocument("mdid", "117", "entity_id", "902", "secid", "902", "section_name", "Going further", "md_weight", "3", "is_completed", "0");
        Activity module = module("11");
        see(module, "5", "0 %", "Getting started", "Printer handbook", "Toner replacement walkthrough", "Going further", "Printer FAQ", "Printer basics check", "Unseen");
        // Index 2 of getCompoundDrawables is the end (right) drawable, and the section header must
        // have one set.
        assertTrue(((TextView) row(module, "Going further").findViewById(R.id.secion_name)).getCompoundDrawables()[2] != null);
        press(module, "Printer FAQ", R.id.parentLL);
        // An item behind an unfinished section only shows a toast and starts no viewer.
        assertEquals("Please complete the previous section.", getTextOfLatestToast());
        assertEquals(null, shadowOf(module).getNextStartedActivity());

        module.findViewById(R.id.pin_button).performClick();
        assertTrue(db.getContentPinInfo("1").containsKey("11"));
        press(module, "Printer handbook", R.id.likeLL);
        see(module, "1 Like");
        // A like updates the row label and queues a type "2" record for entity 201 with liked 1.
        assertTrue(queued("2", "11"), queued("2", "11").matches(".*\"entity_id\":\"201\".*\"liked\":\"1\".*"));
        press(module, "Printer handbook", R.id.infoLL);
        see(open(module).get(), "Printer handbook", "The handbook for the office printer range.");

        // All five document rows are marked done in the database. Reopening the module makes the
        // screen read them again.
        for (String mdid : new String[]{"112", "113", "114", "115", "116"}) db.updateModulesDocumentsCompleted(mdid, "1");
        module = module("11");
        Screens.settle(1000);
        see(module, "100 %", "You have not passed", "Seen", "!Unseen");
        // With every item done but the module not passed, a type "1" record with pass_status 2 is
        // queued.
        assertTrue(queued("1", "11"), queued("1", "11").contains("\"pass_status\":\"2\""));
        press(module, "Feedback");
        ((RatingBar) module.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) module.findViewById(R.id.feedbackComment)).setText("Clear and short.");
        module.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Thank you for submitting.", getTextOfLatestToast());
        // The rating is queued as a bare number after the comment text.
        assertTrue(queued("0", "11"), queued("0", "11").matches(".*\"feedback\":\"Clear and short.\",\"rating\":4.*"));
    }

    @Test
    public void pdfDownloadsOpensInItsViewerAndItsTimeAndCompletionReachTheServer() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        press(home, "Product Training");
        Activity channel = open(home).get();
        press(channel, "Printer Basics");
        ActivityController<Activity> screen = open(channel);
        Activity module = screen.get();
        press(module, "Printer handbook", R.id.downloadLL);
        // The service is started with no settle time. The download then runs off the main thread,
        // and the loop that follows waits until ProcessFileDownloadService.downloadId is empty.
        run(ProcessFileDownloadService.class, 0);
        while (!ProcessFileDownloadService.downloadId.isEmpty()) Thread.sleep(20);
        ProgressBar bar = row(module, "Printer handbook").findViewById(R.id.progressBar);
        // Main looper tasks are run one at a time, at most 50, until the bar appears. The bar is
        // then seen at 100 before the later settle hides it.
        for (int i = 0; i < 50 && !bar.isShown(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(bar.isShown() && bar.getSecondaryProgress() == 100);
        Screens.settle(500);
        assertTrue(!bar.isShown() && getTextOfLatestToast().equals("Downloaded successfully."));
        // The file is saved under Garmevo/Files and named by the document's file number with a
        // .pdf ending.
        assertTrue(new File(module.getExternalFilesDir("Garmevo/") + "/Files/3001.pdf").length() > 0);
        see(row(module, "Printer handbook"), "Delete");

        press(module, "Printer handbook", R.id.parentLL);
        // The module screen is paused as leaving it would. Its later resume is what refreshes the
        // row to Seen.
        screen.pause();
        ActivityController<Activity> viewer = open(module);
        assertTrue(viewer.get() instanceof PDFWebviewActivity && loaded(viewer.get().getWindow().getDecorView()).contains("3001.pdf"));
        assertFalse(((WebView) viewer.get().findViewById(R.id.webView)).getSettings().getAllowUniversalAccessFromFileURLs()); // the viewer's scripts reach no other origin
        // Staying 31 seconds is why time_spent must match 3 followed by one digit.
        pass(31);
        viewer.get().onBackPressed();
        viewer.pause().stop().destroy();
        screen.resume();
        Screens.settle(500);
        see(row(module, "Printer handbook"), "Seen");
        assertTrue(queued("2", "11"), queued("2", "11").matches(".*\"entity_id\":\"201\".*\"time_spent\":3[0-9],.*\"viewed\":1.*"));

        module.onBackPressed();
        // Leaving the module, then running the push service, must send exactly one metrics upload
        // for entity 201 and empty that queue.
        run(ConnectionPushDataToSever.class, 1500);
        assertEquals(server.uploads("metrics").toString(), 1, server.uploads("metrics").size());
        assertEquals("201", String.valueOf(server.uploads("metrics").get(0).get("entity_id")));
        assertEquals("", queued("2", "11"));
    }

    @Test
    public void html5AndScormPackagesDownloadUnzipUnderGarmevoHtml5AndOpenOfflineAndTheScormResultReachesTheServer() throws Exception {
        signIn(FIELD_USER, FIELD_PASSWORD);
        Activity module = module("11");
        press(module, "Toner replacement walkthrough", R.id.downloadLL);
        // The zip is downloaded and unpacked under Garmevo/HTML5, in a folder named after its file
        // number.
        run(HTML5TrainingZipDownloadService.class, 1500);
        see(row(module, "Toner replacement walkthrough"), "Delete");
        press(module, "Printer handbook", R.id.likeLL); // the list is bound again: each row's label follows its own file
        see(row(module, "Printer handbook"), "Download", "!Delete");
        see(row(module, "Toner replacement walkthrough"), "Delete");
        press(module, "Toner replacement walkthrough", R.id.parentLL);
        ActivityController<Activity> viewer = open(module);
        // The viewer shows a dialog when it opens, and the page is checked only after its positive
        // button is pressed.
        answerYes();
        String page = loaded(viewer.get().getWindow().getDecorView());
        assertTrue(page, viewer.get() instanceof HTML5TrainingOfflineActivity && page.contains("/Garmevo/HTML5/3002_unZipped/")
                && new File(page.replaceAll("^file:/+", "/").replaceAll("\\?.*", "")).isFile());
        pass(2);
        viewer.pause().stop().destroy();
        // Destroying the viewer after two seconds queues a metrics record typed html5.
        assertTrue(queued("2", "11"), queued("2", "11").contains("\"entity_type\":\"html5\""));

        module = module("12");
        press(module, "Forklift safety course", R.id.downloadLL);
        run(HTML5TrainingZipDownloadService.class, 1500);
        press(module, "Forklift safety course", R.id.parentLL);
        viewer = open(module);
        page = loaded(viewer.get().getWindow().getDecorView());
        // The SCORM viewer loads a player page whose file parameter names the unpacked package
        // file. The regexes keep that value from its single leading slash up to the next "&".
        String file = page.replaceAll(".*[?&]file=file:/+", "/").replaceAll("&.*", "");
        assertTrue(page, viewer.get() instanceof ScormOfflineActivity && file.contains("/Garmevo/HTML5/3005_unZipped/") && new File(file).isFile());
        assertFalse(((WebView) viewer.get().findViewById(R.id.scrom_play)).getSettings().getAllowUniversalAccessFromFileURLs()); // the package's scripts reach no other origin
        Object lms = shadowOf((WebView) viewer.get().findViewById(R.id.scrom_play)).getJavascriptInterface("AndroidFunction");
        // Calls the screen's AndroidFunction.showToast with the string the player script would
        // send for lesson status passed and score 100.
        lms.getClass().getMethod("showToast", String.class).invoke(lms, scormReport(page, "cmi.core.lesson_status", "passed", "cmi.core.score.raw", "100"));
        assertEquals(1, db.getAllModulesDocumentsListByChid("12").get(0).getDoc_completed());
        // The result marks the document done, stores "completed" for doc 205 and queues a type "4"
        // record that says passed.
        assertEquals("completed", db.getScormCompletionStatusValues("12").get("205"));
        assertTrue(queued("4", "205").contains("passed"));
        viewer.get().onBackPressed();
        module.onBackPressed();
        db.insertContentPendingJson("206", "4", "{\"completion_status\":\"completed\"}"); // the server refuses a result that names no module
        run(ConnectionPushDataToSever.class, 1500);
        // The queued result for 205 is gone after the push, while the one for 206 remains.
        assertEquals("", queued("4", "205"));
        assertTrue(queued("4", "206").contains("completed")); // it stays queued although the other one was taken
        // The first SCORM upload carries doc 205, module 12 and outcome passed.
        assertEquals("205|12|passed", server.uploads("scorm").get(0).get("docid") + "|" + server.uploads("scorm").get(0).get("mid") + "|" + server.uploads("scorm").get(0).get("outcome"));
    }

    /** Opens a module row in its viewer, stays the given seconds, leaves, and returns the address the viewer played. */
    private String view(Activity module, String rowText, Class<?> viewerClass, int seconds) throws Exception {
        press(module, rowText, R.id.parentLL);
        ActivityController<Activity> viewer = open(module);
        assertEquals(viewerClass, viewer.get().getClass());
        // VideoView keeps its address in the private field mUri, so video viewers are read by
        // reflection, and other viewers through loaded().
        Field uri = VideoView.class.getDeclaredField("mUri");
        uri.setAccessible(true);
        // "" + uri turns the Uri into its string form, and turns null into "null".
        String shown = viewer.get() instanceof VideoPlayerActivity ? "" + uri.get(viewer.get().findViewById(R.id.video_view)) : loaded(viewer.get().getWindow().getDecorView());
        pass(seconds);
        viewer.get().onBackPressed();
        viewer.pause().stop().destroy();
        return shown;
    }

    @Test
    public void linkVideoAndStreamedDocumentsOpenInTheirViewersAndRecordTimeAndCompletion() throws Exception {
        seed();
        Activity module = module("11");
        assertEquals("https://portal.example/kb/printer-faq", view(module, "Printer FAQ", UrlLinkWebviewActivity.class, 2));
        assertTrue(view(module, "Unboxing video", VideoPlayerActivity.class, 21).endsWith("/modules-document-files/unboxing.mp4"));
        assertTrue(view(module, "Printer handbook", UrlWebviewActivity.class, 31).contains("printer-handbook.pdf"));
        // The entity ids appear in the order the three viewers were opened.
        assertTrue(queued("2", "11"), queued("2", "11").matches(".*\"entity_id\":\"203\".*\"entity_id\":\"204\".*\"entity_id\":\"201\".*"));
        // Only 112, 114 and 115 end up completed and the others stay 0. The mdid is the assertion
        // message, so a failure names the document.
        for (ModuleDocumentsDataBean doc : db.getAllModulesDocumentsListByChid("11"))
            assertEquals(doc.getMdid(), doc.getMdid().matches("112|114|115") ? 1 : 0, doc.getDoc_completed());
    }

    @Test
    public void downloadsFromTheDrawerListSearchDownloadOpenAndDeleteDocuments() throws Exception {
        // The taller screen lets a RecyclerView lay out more rows at once, and row() and see()
        // only find rows that are laid out.
        RuntimeEnvironment.setQualifiers("+h1600dp");
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        addDocument("mdid", "118", "entity_type", "doc", "entity_id", "206", "docid", "206", "doc_name", "Service checklist", "doc_type", "word",
                "doc_file", "3006", "filename", "checklist.docx", "md_weight", "7");
        ListView drawer = home.findViewById(R.id.left_drawer);
        // The drawer entry is matched by its item text, not by its position.
        for (int i = 0; i < drawer.getCount(); i++) if (drawer.getItemAtPosition(i).equals("Downloads")) drawer.performItemClick(null, i, i);
        Activity downloads = open(home).get();
        assertTrue(downloads instanceof DocumentDownloadManagerActivity);
        see(downloads, "Printer handbook", "Printer FAQ", "Forklift safety course", "Service checklist");
        // The download counter starts at 0 and reads 1 after the handbook is downloaded.
        see(downloads.findViewById(R.id.noDownload), "0");
        shadowOf(downloads).clickMenuItem(R.id.search_account);
        ((TextView) downloads.findViewById(R.id.ed_account_search)).setText("printer hand");
        Screens.settle(300);
        see(downloads, "Printer handbook", "!Printer FAQ", "!Service checklist");
        // The back button closes the search, so the full list is shown again before the download.
        downloads.findViewById(R.id.im_back_button).performClick();
        Screens.settle(300);

        press(downloads, "Printer handbook", R.id.documentDownload);
        run(ProcessFileDownloadService.class, 1500);
        see(downloads.findViewById(R.id.noDownload), "1");
        press(downloads, "Printer handbook");
        assertEquals(PDFWebviewActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        // A manifest is written by hand into the package's unpacked folder, with no download run.
        // The row then opens in ScormOfflineActivity.
        File manifest = new File(downloads.getExternalFilesDir("Garmevo/") + "/HTML5/3005_unZipped/imsmanifest.xml");
        manifest.getParentFile().mkdirs();
        Files.write(manifest.toPath(), "<manifest/>".getBytes("UTF-8"));
        press(downloads, "Forklift safety course");
        assertEquals(ScormOfflineActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());

        File word = new File(downloads.getExternalFilesDir("Garmevo/") + "/Files/3006.docx");
        Files.write(word.toPath(), "checklist".getBytes("UTF-8"));
        press(downloads, "Service checklist");
        Intent external = shadowOf(downloads).getNextStartedActivity();
        // A .docx file is handed to another app with the msword type and the file's own path.
        assertTrue(external.getType().equals("application/msword") && external.getData().getPath().equals(word.getPath()));
        press(downloads, "Service checklist", R.id.documentDownload);
        answerYes();
        // Pressing the row's download button on a present file, then answering yes, deletes the
        // file.
        assertTrue(!word.exists());
    }

    @Test
    public void moduleListsPendingTabsAndRecentModulesShowTheRightModules() throws Exception {
        RuntimeEnvironment.setQualifiers("+h1600dp");
        // Seconds since the epoch, the unit the module's date fields use.
        long now = System.currentTimeMillis() / 1000;
        // Toner Care is due in 84 h (3.5 days) and Paper Jams in 252 h (10.5 days). Warranty
        // Claims was completed a minute ago. They were created 1, 2 and 2.5 hours ago.
        seed(copy("modules", "mid", "13", "module_name", "Toner Care", "end_date", "" + (now + 84 * 3600), "created_on", "" + (now - 3600)),
                copy("modules", "mid", "14", "module_name", "Paper Jams", "end_date", "" + (now + 252 * 3600), "created_on", "" + (now - 7200)),
                copy("modules", "mid", "15", "module_name", "Warranty Claims", "completed_date", "" + (now - 60), "created_on", "" + (now - 9000)));
        Activity pending = open(new Intent(app, PendingModulesActivity.class)).get();
        Screens.settle(500);
        // 4 modules are pending in total. 1 is due within 7 days (Toner Care) and 2 within 14
        // (Toner Care and Paper Jams).
        assertEquals("|4|Total|1|7 days|2|14 days|", texts(pending.findViewById(R.id.tableTop)));
        String list = texts(pending.findViewById(R.id.pending_list_view));
        // Days are shown whole: 84 h reads 3 days and 252 h reads 10. The nearest deadline comes
        // first, and the completed module is left out.
        assertTrue(list, list.matches(".Toner Care\\|.*Complete within 3 days.*Paper Jams\\|.*Complete within 10 days.*Printer Basics.*") && !list.contains("Warranty"));
        pending.findViewById(R.id.llExpire7).performClick();
        Screens.settle(300);
        see(pending.findViewById(R.id.pending_list_view), "Toner Care", "!Paper Jams");
        pending.findViewById(R.id.llExpire14).performClick();
        Screens.settle(300);
        see(pending.findViewById(R.id.pending_list_view), "Toner Care", "Paper Jams", "!Printer Basics");
        press(pending, "Paper Jams");
        // Tapping a pending row starts the module screen with its own mid.
        assertEquals("14", shadowOf(pending).getNextStartedActivity().getStringExtra("mid"));

        ViewPager tabs = open(new Intent(app, ModuleAllListActivity.class).putExtra("completed", false)).get().findViewById(R.id.viewpager);
        Screens.settle(500);
        // Tab 0 shows Warranty Claims and not Toner Care, and tab 1 shows the unfinished modules.
        see(((ViewPagerAdapter) tabs.getAdapter()).getFragment(0).getView(), "Warranty Claims", "!Toner Care");
        tabs.setCurrentItem(1);
        Screens.settle(300);
        see(((ViewPagerAdapter) tabs.getAdapter()).getFragment(1).getView(), "Toner Care", "Printer Basics", "Forklift Safety", "!Warranty Claims");

        View recent = open(new Intent(app, ModuleTopListActivity.class)).get().getWindow().getDecorView();
        // Recent modules are listed newest first with their progress, and Printer Basics is not
        // among them.
        assertTrue(texts(recent), texts(recent).contains("|Toner Care|0%|Paper Jams|0%|Warranty Claims|100%|") && !texts(recent).contains("Printer Basics"));
    }

    @Test
    public void modulePassRuleQueuesAResultOnlyWhenEveryItemIsDoneAndAgainOnlyWhenItChanges() throws Exception {
        seed();
        InfogeonUtil.checkUserPassedModule(app, "11");
        // Before every item is done, the check queues nothing.
        assertEquals("", queued("1", "11"));
        for (String mdid : new String[]{"112", "113", "114", "115", "116"}) db.updateModulesDocumentsCompleted(mdid, "1");
        db.insertQuizOptionsData(JSONUtil.parseJSONQuizOptionList("[{\"opt_id\":\"1\",\"qz_question_id\":\"9\",\"grp_id\":\"301\",\"qz_options\":\"A\",\"qz_answer\":\"1\","
                + "\"qz_answer_score\":\"4\",\"qz_answer_score_dec\":\"\",\"created_date\":\"0\",\"status\":\"1\"}]"));
        db.insertHTMLTrainingPoints(JSONUtil.parseJSONModulesQuizScoreList("[{\"quiz_id\":\"301\",\"mid\":\"11\",\"score\":\"2\",\"taken_time\":\"100\"}]"));
        InfogeonUtil.checkUserPassedModule(app, "11");
        // Once all items are done and quiz scores exist, the result carries pass_status 2 and
        // user_points 10.
        assertTrue(queued("1", "11"), queued("1", "11").contains("\"pass_status\":\"2\",\"user_points\":\"10\""));
        assertTrue(db.getAllModulesListByMid("11").get(0).getPass_status().equals("2") && db.getAllCompletedModulesList(true).size() == 1);
        // Queuing a result also starts the push service.
        assertEquals(ConnectionPushDataToSever.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // An HTML5 score of 8 out of 10 is recorded for document 202 in module 11.
        db.insertHTMLTrainingPointsWithPercent(JSONUtil.parseJSONModulesHTMLScoreList("[{\"docid\":\"202\",\"mid\":\"11\",\"score\":\"8\",\"taken_date\":\"100\",\"status\":\"1\",\"maxScore\":\"10\",\"percent\":1}]"));
        InfogeonUtil.checkUserPassedModule(app, "11");
        InfogeonUtil.checkUserPassedModule(app, "11");
        // Two checks with the same outcome add only one row, so a new result is queued only when
        // the status changes.
        assertEquals(2, db.getAllContentJsonByType("1", "11").size());
        assertTrue(queued("1", "11"), queued("1", "11").contains("\"pass_status\":\"1\"") && db.getAllPassedModulesList().size() == 1);
    }

    @Test
    public void syncUpsertsByKeyKeepTheUsersFlagsFiltersSkipInactiveModulesAndPinsAreSingle() throws Exception {
        // A module with status 0 is stored by the sync but kept out of the channel list.
        seed(copy("modules", "mid", "16", "module_name", "Retired", "status", "0"));
        db.updateModulesDocumentsCompleted("112", "1");
        // Module 11 arrives again with a new name. Its mid is the key, so the row is updated
        // rather than added.
        db.insertModulesData(JSONUtil.parseJSONModulesList("[" + copy("modules", "module_name", "Printer Basics 2") + "]"));
        addDocument("mdid", "112", "entity_type", "doc", "doc_file", "3001", "doc_name", "Handbook v2");
        assertEquals("Printer Basics 2", db.getAllModulesListByChid("1").get(0).getModule_name());
        ModuleDocumentsDataBean handbook = db.getAllModulesDocumentsListByChid("11").get(1);
        // Re-syncing document 112 takes the new name but keeps the user's completed flag.
        assertTrue(handbook.getDoc_name().equals("Handbook v2") && handbook.getDoc_completed() == 1);
        assertTrue(db.getModulesDocumentsViewedCount().get("11") == 1 && db.getModulesDocumentsCount().get("11").equals("5"));
        assertTrue(db.getAllModulesListByChid("1").size() == 1 && db.getAllModulesCompletedListByChid("").size() == 2 && db.getAllCompletedModulesList(true).isEmpty());

        db.insertMyPinsData("11", "1");
        db.insertMyPinsData("11", "1");
        // The pin is inserted twice but stored once, and a channel pin sits under a separate type.
        db.insertMyPinsData("1", "0");
        assertTrue(db.getContentPinInfo("1").size() == 1 && db.getAllPinData("1").get(0).getChannel_name().equals("Printer Basics 2"));
        db.deleteMyPinsData("11", "1");
        assertTrue(db.getContentPinInfo("1").isEmpty() && db.getContentPinInfo("0").containsKey("1"));
    }
}
