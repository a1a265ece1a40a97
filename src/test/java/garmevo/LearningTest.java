package garmevo;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import garmevo.infogeonlib.Activity.ChannelDetailsActivity;
import garmevo.infogeonlib.Activity.ChannelModuleInfoActivity;
import garmevo.infogeonlib.Activity.ConnectionPushDataToSever;
import garmevo.infogeonlib.Activity.PDFWebviewActivity;
import garmevo.infogeonlib.Activity.ProcessFileDownloadService;
import garmevo.infogeonlib.Activity.DocumentDownloadManagerActivity;
import garmevo.infogeonlib.Activity.DownloadContentService;
import garmevo.infogeonlib.Activity.HTML5TrainingOfflineActivity;
import garmevo.infogeonlib.Activity.HTML5TrainingZipDownloadService;
import garmevo.infogeonlib.Activity.ScormOfflineActivity;
import garmevo.infogeonlib.Activity.UrlLinkWebviewActivity;
import garmevo.infogeonlib.Activity.UrlWebviewActivity;
import garmevo.infogeonlib.Activity.VideoPlayerActivity;
import garmevo.infogeonlib.Activity.ModuleDocumentsDetailsActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.JSONUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Learning: channels, their modules, a module's documents, their downloads and viewers, and what they record. */
public class LearningTest extends AppTest {
    private final InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    private JSONObject data;

    /** Fills the local store from the stand-in's data through the app's own parsers, as a sync does; extra modules are copies of the first with changes. */
    private void seed(JSONObject... extraModules) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        JSONArray modules = data.getJSONArray("modules");
        for (JSONObject m : extraModules) modules.put(m);
        db.insertContentsData(JSONUtil.parseJSONContentList(data.getJSONArray("channels").toString()));
        db.insertModulesData(JSONUtil.parseJSONModulesList(modules.toString()));
        db.insertModulesDocumentsData(JSONUtil.parseJSONModuleDocumentsList(data.getJSONArray("documents").toString()), new HashMap<String, String>());
    }

    /** A copy of the first record of the data's list, with changes. */
    private static JSONObject copy(String list, Object... changes) throws Exception {
        JSONObject m = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8)).getJSONArray(list).getJSONObject(0);
        for (int i = 0; i < changes.length; i += 2) m.put((String) changes[i], changes[i + 1]);
        return m;
    }

    private static JSONObject module(Object... changes) throws Exception {
        return copy("modules", changes);
    }

    private String queued(String type, String mid) {
        StringBuilder out = new StringBuilder();
        for (garmevo.infogeonlib.POJO.ContentPendingJsonBean row : db.getAllContentJsonByType(type, mid)) out.append(row.getJson());
        return out.toString();
    }

    /** The shown list row that shows the text. */
    static View row(View root, String text) {
        if (!(root instanceof ViewGroup) || !root.isShown()) return null;
        ViewGroup g = (ViewGroup) root;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (g instanceof android.support.v7.widget.RecyclerView && shows(c, text)) return c;
            View f = row(c, text);
            if (f != null) return f;
        }
        return null;
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Presses the nearest view that takes clicks around the shown text, as a finger on it would. */
    static void press(Activity a, String text) {
        View v = Screens.find(a, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Screens.settle(300);
    }

    /** Presses a view (by id) of the list row that shows the text. */
    static void press(Activity a, String rowText, int id) {
        View r = row(a.getWindow().getDecorView(), rowText);
        if (r == null) throw new AssertionError("no row shows " + rowText + ": " + Screens.texts(a));
        r.findViewById(id).performClick();
        Screens.settle(300);
    }

    /** The screen the given one started last, created and resumed, with its controller. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> open(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing: " + Screens.texts(from));
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        Screens.settle(500);
        return c;
    }

    /** Runs the last started service of the class as the system would, and lets its work finish. */
    @SuppressWarnings("unchecked")
    static Intent runService(Class<? extends Service> cls) throws Exception {
        return runService(cls, 1500);
    }

    @SuppressWarnings("unchecked")
    static Intent runService(Class<? extends Service> cls, int settle) throws Exception {
        Intent s, found = null;
        while ((s = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (s.getComponent().getClassName().equals(cls.getName())) found = s;
        if (found == null) throw new AssertionError(cls.getSimpleName() + " was not started");
        Robolectric.buildService(cls, found).create().startCommand(0, 1);
        if (settle > 0) Screens.settle(settle);
        return found;
    }

    @Test
    public void channelOpensFromHomeWithItsModulesSearchPinInfoAndRefresh() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        press(home, "Product Training");
        Activity channel = open(home).get();
        assertEquals(ChannelDetailsActivity.class, channel.getClass());
        List<String> shown = Screens.texts(channel);
        assertTrue(shown.toString(), shown.contains("Printer Basics") && shown.contains("0 % Done") && !shown.contains("Forklift Safety"));

        channel.findViewById(R.id.search_button).performClick();
        ((TextView) channel.findViewById(R.id.ed_account_search)).setText("basics printer");
        Screens.settle(300);
        assertTrue(Screens.texts(channel).contains("Printer Basics"));
        ((TextView) channel.findViewById(R.id.ed_account_search)).setText("forklift");
        Screens.settle(300);
        assertFalse(Screens.texts(channel).contains("Printer Basics"));
        channel.findViewById(R.id.im_back_button).performClick();
        Screens.settle(300);
        assertTrue(Screens.texts(channel).contains("Printer Basics"));

        channel.findViewById(R.id.pin_button).performClick();
        assertTrue(db.getContentPinInfo("0").containsKey("1"));
        channel.findViewById(R.id.info_button).performClick();
        Activity info = open(channel).get();
        assertEquals(ChannelModuleInfoActivity.class, info.getClass());
        assertTrue(Screens.texts(info).toString(), Screens.texts(info).containsAll(java.util.Arrays.asList("Product Training", "Printers, toner and service basics.")));

        SwipeRefreshLayout swipe = channel.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Intent pull = runService(DownloadContentService.class);
        assertTrue(pull.getBooleanExtra("module", false) && pull.getBooleanExtra("module_docs", false));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void subChannelFilterShowsTheCheckedSubChannelsAndSelectAllChecksEveryOne() throws Exception {
        seed(module("mid", "13", "module_name", "Toner Care", "sub_channel_id", "6", "sub_channel_name", "Toner"),
                module("mid", "14", "module_name", "Paper Jams", "sub_channel_id", "7", "sub_channel_name", "Paper"));
        Activity channel = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ChannelDetailsActivity.class).putExtra("chid", "1"));
        Screens.settle(500);
        assertTrue(Screens.texts(channel).containsAll(java.util.Arrays.asList("Printer Basics", "Toner Care", "Paper Jams")));

        channel.findViewById(R.id.filter_button).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.checkBoxAll)).performClick();
        filter.findViewById(R.id.okTv).performClick();
        Screens.settle(300);
        assertTrue(Screens.texts(channel).toString(), Screens.texts(channel).containsAll(java.util.Arrays.asList("Toner Care", "Paper Jams")));

        channel.findViewById(R.id.filter_button).performClick();
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.clearButton).performClick();
        ViewGroup boxes = filter.findViewById(R.id.parentLL);
        assertEquals("Toner", ((CheckBox) boxes.getChildAt(0).findViewById(R.id.checkBox)).getText().toString());
        boxes.getChildAt(0).findViewById(R.id.checkBox).performClick();
        filter.findViewById(R.id.okTv).performClick();
        Screens.settle(300);
        List<String> shown = Screens.texts(channel);
        assertTrue(shown.toString(), shown.contains("Toner Care") && !shown.contains("Paper Jams") && !shown.contains("Printer Basics"));
    }

    @Test
    public void moduleShowsItsItemsLocksSectionsAndQueuesLikesRatingAndFeedback() throws Exception {
        seed();
        db.insertModulesDocumentsData(JSONUtil.parseJSONModuleDocumentsList("[" + copy("documents", "mdid", "117", "entity_id", "902", "secid", "902",
                "section_name", "Going further", "md_weight", "3", "is_completed", "0") + "]"), new HashMap<String, String>());
        ActivityController<ModuleDocumentsDetailsActivity> screen = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModuleDocumentsDetailsActivity.class).putExtra("mid", "11")).setup();
        Activity module = screen.get();
        Screens.settle(500);
        List<String> shown = Screens.texts(module);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Printer Basics", "5", "0 %", "Getting started", "Going further",
                "Printer handbook", "Toner replacement walkthrough", "Printer FAQ", "Unboxing video", "Printer basics check", "Unseen")));
        TextView locked = (TextView) row(module.getWindow().getDecorView(), "Going further").findViewById(R.id.secion_name);
        assertTrue(locked.getCompoundDrawables()[2] != null);
        assertTrue(((TextView) row(module.getWindow().getDecorView(), "Getting started").findViewById(R.id.secion_name)).getCompoundDrawables()[2] == null);
        press(module, "Printer FAQ", R.id.parentLL);
        assertEquals("Please complete the previous section.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(module).getNextStartedActivity());

        module.findViewById(R.id.pin_button).performClick();
        assertTrue(db.getContentPinInfo("1").containsKey("11"));
        press(module, "Printer handbook", R.id.likeLL);
        assertTrue(Screens.texts(module).contains("1 Like"));
        assertTrue(queued("2", "11"), queued("2", "11").contains("\"liked\":\"1\"") && queued("2", "11").contains("\"entity_id\":\"201\""));
        press(module, "Printer handbook", R.id.infoLL);
        Activity info = open(module).get();
        assertTrue(Screens.texts(info).toString(), Screens.texts(info).contains("Printer handbook") && Screens.texts(info).toString().contains("Type: pdf"));

        for (String mdid : new String[]{"112", "113", "114", "115", "116"}) db.updateModulesDocumentsCompleted(mdid, "1");
        screen.pause().stop().destroy();
        module = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class, screen.getIntent()).setup().get();
        Screens.settle(1500);
        assertTrue(Screens.texts(module).toString(), Screens.texts(module).containsAll(java.util.Arrays.asList("100 %", "You have not passed")));
        assertTrue(queued("1", "11"), queued("1", "11").contains("\"pass_status\":\"2\""));
        press(module, "Feedback");
        assertEquals(View.VISIBLE, module.findViewById(R.id.feedbackView).getVisibility());
        ((android.widget.RatingBar) module.findViewById(R.id.ratingBar)).setRating(4);
        ((TextView) module.findViewById(R.id.feedbackComment)).setText("Clear and short.");
        module.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Thank you for submitting.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(queued("0", "11"), queued("0", "11").contains("\"rating\":4") && queued("0", "11").contains("Clear and short."));
    }

    /** Lets time pass on the clock the viewers' stop watches read, without waiting for it. */
    static void pass(int seconds) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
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
        runService(ProcessFileDownloadService.class, 0);
        while (!ProcessFileDownloadService.downloadId.isEmpty()) Thread.sleep(20);
        android.widget.ProgressBar bar = row(module.getWindow().getDecorView(), "Printer handbook").findViewById(R.id.progressBar);
        for (int i = 0; i < 50 && !bar.isShown(); i++) Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        assertTrue(bar.isShown() && bar.getSecondaryProgress() == 100);
        Screens.settle(500);
        assertFalse(bar.isShown());
        assertTrue(new java.io.File(module.getExternalFilesDir("Garmevo/") + "/Files/3001.pdf").length() > 0);
        assertEquals("Downloaded successfully.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(shows(row(module.getWindow().getDecorView(), "Printer handbook"), "Delete"));

        press(module, "Printer handbook", R.id.parentLL);
        screen.pause();
        ActivityController<Activity> viewer = open(module);
        assertEquals(PDFWebviewActivity.class, viewer.get().getClass());
        assertTrue(Shadows.shadowOf((android.webkit.WebView) viewer.get().findViewById(R.id.webView)).getLastLoadedUrl().contains("3001.pdf"));
        pass(31);
        Screens.settle(1000);
        viewer.get().onBackPressed();
        viewer.pause().stop().destroy();
        screen.resume();
        Screens.settle(500);
        assertTrue(shows(row(module.getWindow().getDecorView(), "Printer handbook"), "Seen"));
        String metrics = queued("2", "11");
        assertTrue(metrics, metrics.contains("\"entity_id\":\"201\"") && metrics.contains("\"viewed\":1") && metrics.matches(".*\"time_spent\":3[0-9].*"));

        module.onBackPressed();
        runService(ConnectionPushDataToSever.class);
        List<java.util.Map<String, Object>> sent = server.uploads("metrics");
        assertEquals(sent.toString(), 1, sent.size());
        assertEquals("201", String.valueOf(sent.get(0).get("entity_id")));
        assertEquals("", queued("2", "11"));
    }

    /** The address the screen's web view loaded last; the page counts as loaded (its client hears so). */
    static String loaded(View v) {
        if (v instanceof android.webkit.WebView) {
            String url = Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
            android.webkit.WebViewClient client = Shadows.shadowOf((android.webkit.WebView) v).getWebViewClient();
            if (client != null) client.onPageFinished((android.webkit.WebView) v, url);
            return url;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String url = loaded(((ViewGroup) v).getChildAt(i));
            if (url != null) return url;
        }
        return null;
    }

    static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Screens.settle(300);
    }

    @Test
    public void html5AndScormPackagesDownloadUnzipUnderGarmevoHtml5AndOpenOffline() throws Exception {
        seed();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ModuleDocumentsDetailsActivity.class).putExtra("mid", "11");
        Activity module = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class, open).setup().get();
        Screens.settle(500);
        press(module, "Toner replacement walkthrough", R.id.downloadLL);
        runService(HTML5TrainingZipDownloadService.class);
        assertTrue(shows(row(module.getWindow().getDecorView(), "Toner replacement walkthrough"), "Delete"));
        press(module, "Toner replacement walkthrough", R.id.parentLL);
        ActivityController<Activity> viewer = open(module);
        assertEquals(HTML5TrainingOfflineActivity.class, viewer.get().getClass());
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        String page = loaded(viewer.get().getWindow().getDecorView());
        assertTrue(page, page.contains("/Garmevo/HTML5/3002_unZipped/") && new java.io.File(page.replaceAll("^file:/+", "/").replaceAll("\\?.*", "")).isFile());
        Screens.settle(1000);
        viewer.pause().stop().destroy();
        assertTrue(queued("2", "11"), queued("2", "11").contains("\"entity_type\":\"html5\""));

        Activity scormModule = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class, new Intent(open).putExtra("mid", "12")).setup().get();
        Screens.settle(500);
        press(scormModule, "Forklift safety course", R.id.downloadLL);
        runService(HTML5TrainingZipDownloadService.class);
        press(scormModule, "Forklift safety course", R.id.parentLL);
        viewer = open(scormModule);
        assertEquals(ScormOfflineActivity.class, viewer.get().getClass());
        page = loaded(viewer.get().getWindow().getDecorView());
        String file = page.replaceAll(".*[?&]file=file:/+", "/").replaceAll("&.*", "");
        assertTrue(page, file.contains("/Garmevo/HTML5/3005_unZipped/") && new java.io.File(file).isFile());
        Object lms = Shadows.shadowOf((android.webkit.WebView) viewer.get().findViewById(R.id.scrom_play)).getJavascriptInterface("AndroidFunction");
        lms.getClass().getMethod("showToast", String.class).invoke(lms, "\"{\"completion_status\":\"completed\",\"success_status\":\"passed\",\"score_raw\":\"100\"}\"");
        assertEquals(1, db.getAllModulesDocumentsListByChid("12").get(0).getDoc_completed());
        assertEquals("completed", db.getScormCompletionStatusValues("12").get("205"));
        assertTrue(queued("4", "205").contains("passed"));
    }

    /** Opens a module row in its viewer, stays the given seconds, leaves, and returns the address the viewer played. */
    private String view(Activity module, String rowText, Class<?> viewerClass, int seconds) throws Exception {
        press(module, rowText, R.id.parentLL);
        ActivityController<Activity> viewer = open(module);
        assertEquals(viewerClass, viewer.get().getClass());
        java.lang.reflect.Field uri = android.widget.VideoView.class.getDeclaredField("mUri");
        uri.setAccessible(true);
        String shown = viewer.get() instanceof VideoPlayerActivity ? String.valueOf(uri.get(viewer.get().findViewById(R.id.video_view))) : loaded(viewer.get().getWindow().getDecorView());
        pass(seconds);
        Screens.settle(1000);
        viewer.get().onBackPressed();
        viewer.pause().stop().destroy();
        return shown;
    }

    @Test
    public void linkVideoAndStreamedDocumentsOpenInTheirViewersAndRecordTimeAndCompletion() throws Exception {
        seed();
        Activity module = Robolectric.buildActivity(ModuleDocumentsDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModuleDocumentsDetailsActivity.class).putExtra("mid", "11")).setup().get();
        Screens.settle(500);
        assertEquals("https://portal.example/kb/printer-faq", view(module, "Printer FAQ", UrlLinkWebviewActivity.class, 2));
        String video = view(module, "Unboxing video", VideoPlayerActivity.class, 21);
        assertTrue(video, video.endsWith("/modules-document-files/unboxing.mp4"));
        assertTrue(view(module, "Printer handbook", UrlWebviewActivity.class, 31).contains("printer-handbook.pdf"));
        String metrics = queued("2", "11");
        for (String doc : new String[]{"203", "204", "201"}) assertTrue(metrics, metrics.contains("\"entity_id\":\"" + doc + "\""));
        for (garmevo.infogeonlib.POJO.ModuleDocumentsDataBean doc : db.getAllModulesDocumentsListByChid("11"))
            assertEquals(doc.getMdid(), doc.getMdid().matches("112|114|115") ? 1 : 0, doc.getDoc_completed());
    }

    @Test
    public void downloadsFromTheDrawerListSearchDownloadOpenAndDeleteDocuments() throws Exception {
        RuntimeEnvironment.setQualifiers("+h1600dp");
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        db.insertModulesDocumentsData(JSONUtil.parseJSONModuleDocumentsList("[" + copy("documents", "mdid", "118", "entity_type", "doc", "entity_id", "206",
                "docid", "206", "doc_name", "Service checklist", "doc_type", "word", "doc_file", "3006", "filename", "checklist.docx", "md_weight", "7") + "]"), new HashMap<String, String>());
        android.widget.ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) if (drawer.getItemAtPosition(i).equals("Downloads")) drawer.performItemClick(null, i, i);
        ActivityController<Activity> screen = open(home);
        Activity downloads = screen.get();
        assertEquals(DocumentDownloadManagerActivity.class, downloads.getClass());
        List<String> shown = Screens.texts(downloads);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Printer handbook", "Printer FAQ", "Forklift safety course", "Service checklist")));
        assertEquals("0", ((TextView) downloads.findViewById(R.id.noDownload)).getText().toString());

        Shadows.shadowOf(downloads).clickMenuItem(R.id.search_account);
        ((TextView) downloads.findViewById(R.id.ed_account_search)).setText("printer hand");
        Screens.settle(300);
        shown = Screens.texts(downloads);
        assertTrue(shown.toString(), shown.contains("Printer handbook") && !shown.contains("Printer FAQ") && !shown.contains("Service checklist"));
        downloads.findViewById(R.id.im_back_button).performClick();
        Screens.settle(300);

        press(downloads, "Printer handbook", R.id.documentDownload);
        runService(ProcessFileDownloadService.class);
        assertEquals("1", ((TextView) downloads.findViewById(R.id.noDownload)).getText().toString());
        press(downloads, "Printer handbook");
        assertEquals(PDFWebviewActivity.class.getName(), Shadows.shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());

        java.io.File word = new java.io.File(downloads.getExternalFilesDir("Garmevo/") + "/Files/3006.docx");
        Files.write(word.toPath(), "checklist".getBytes(StandardCharsets.UTF_8));
        press(downloads, "Service checklist");
        Intent external = Shadows.shadowOf(downloads).getNextStartedActivity();
        assertEquals("application/msword", external.getType());
        assertEquals(word.getPath(), external.getData().getPath());

        press(downloads, "Service checklist", R.id.documentDownload);
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        assertFalse(word.exists());
    }

    /** The texts shown inside a view. */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void moduleListsPendingTabsAndRecentModulesShowTheRightModules() throws Exception {
        RuntimeEnvironment.setQualifiers("+h1600dp");
        long now = System.currentTimeMillis() / 1000;
        seed(module("mid", "13", "module_name", "Toner Care", "end_date", String.valueOf(now + 84 * 3600), "created_on", String.valueOf(now - 3600)),
                module("mid", "14", "module_name", "Paper Jams", "end_date", String.valueOf(now + 252 * 3600), "created_on", String.valueOf(now - 7200)),
                module("mid", "15", "module_name", "Warranty Claims", "completed_date", String.valueOf(now - 60), "pass_status", "1", "created_on", String.valueOf(now - 9000)));
        Activity pending = Screens.start(new Intent(RuntimeEnvironment.getApplication(), garmevo.infogeonlib.Activity.PendingModulesActivity.class));
        Screens.settle(1000);
        assertEquals("4|Total|1|7 days|2|14 days|", texts(pending.findViewById(R.id.tableTop)));
        String list = texts(pending.findViewById(R.id.pending_list_view));
        assertTrue(list, list.matches("Toner Care\\|.*Complete within 3 days.*Paper Jams\\|.*Complete within 10 days.*Printer Basics.*") && !list.contains("Warranty"));
        pending.findViewById(R.id.llExpire7).performClick();
        Screens.settle(300);
        list = texts(pending.findViewById(R.id.pending_list_view));
        assertTrue(list, list.contains("Toner Care") && !list.contains("Paper Jams"));
        pending.findViewById(R.id.llExpire14).performClick();
        Screens.settle(300);
        list = texts(pending.findViewById(R.id.pending_list_view));
        assertTrue(list, list.contains("Toner Care") && list.contains("Paper Jams") && !list.contains("Printer Basics"));
        press(pending, "Paper Jams");
        assertEquals("14", Shadows.shadowOf(pending).getNextStartedActivity().getStringExtra("mid"));

        Activity all = Screens.start(new Intent(RuntimeEnvironment.getApplication(), garmevo.infogeonlib.Activity.ModuleAllListActivity.class).putExtra("completed", false));
        Screens.settle(1000);
        android.support.v4.view.ViewPager tabs = all.findViewById(R.id.viewpager);
        garmevo.infogeonlib.Activity.ViewPagerAdapter pages = (garmevo.infogeonlib.Activity.ViewPagerAdapter) tabs.getAdapter();
        list = texts(pages.getFragment(0).getView());
        assertTrue(list, list.contains("Warranty Claims") && !list.contains("Toner Care"));
        tabs.setCurrentItem(1);
        Screens.settle(300);
        list = texts(pages.getFragment(1).getView());
        assertTrue(list, list.contains("Toner Care") && list.contains("Printer Basics") && list.contains("Forklift Safety") && !list.contains("Warranty"));

        Activity recent = Screens.start(new Intent(RuntimeEnvironment.getApplication(), garmevo.infogeonlib.Activity.ModuleTopListActivity.class));
        Screens.settle(500);
        assertTrue(Screens.texts(recent).toString(), texts(recent.getWindow().getDecorView()).contains("Toner Care|0%|Paper Jams|0%|Warranty Claims|100%|")
                && !Screens.texts(recent).contains("Printer Basics"));
    }
}
