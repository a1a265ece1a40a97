/*
 * Robolectric tests that take forms through their whole path: signing in and running
 * DownloadService stores the forms from StubServer, then a form is opened from the forms tab or
 * from a NavigationActivityLauncher notification intent and filled through views found by their
 * label, hint or text. Submitting queues a row in InfogeonDatabaseHandler; push() runs
 * ConnectionPushDataToSever and polls until no row with status "0" remains, after which
 * server.uploads shows what reached the server. Other tests keep drafts, work offline through the
 * outbox, and resubmit or delete forms the server bounced. MediaScanner stands in the camera path
 * so a photo taken through a file Uri keeps that Uri.
 */
package garmevo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.*;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.*;

import garmevo.dell.supplies.NavigationActivityLauncher;
import garmevo.infogeonlib.Activity.*;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;
import garmevo.stub.StubServer;

import static org.junit.Assert.*;

/** Forms: opened from the forms tab or a notification, filled, refused or kept as a draft, queued, uploaded, reviewed and mended in the outbox. */
public class FormsTest extends AppTest {

    /**
     * The sandbox application, used for permissions, system services, started services and the
     * database handler.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formFilledWithEachFieldTypeIsUploadedWithItsFilesAndShownAmongDoneReportsWithItsPoints() throws Exception {
        // Granted in advance so the location, camera and voice fields work without a permission
        // prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        // This fix is what the form later shows as "12.9716, 77.5946" and sends as its location.
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Registers MediaScanner under the "media" authority.
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        signInAndSync();
        // The app's next start pulls the forms' point rules.
        Intent again = Shadows.shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        // Home is built from the intent the launcher produced, so it starts exactly as a real next
        // start would.
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, again).setup();
        Screens.settle(3000);
        // 15 is the sum of the point rules checked further on: 5 for component 2 plus 10 for
        // component 3.
        assertTrue(Screens.texts(home.get()).contains("15 Points"));

        // A form without a code or branching rules opens as OnDemandFromActivity.
        Activity form = openFromTab(home.get());
        assertEquals(OnDemandFromActivity.class, form.getClass());
        fillRequired(form, "Metro Office Mart");
        field(form, "Units sold", EditText.class).setText("12");
        press(Screens.find(form, "Take photo"));
        // The camera intent's EXTRA_OUTPUT names the file where the photo is expected; the test
        // writes "JPEG" bytes there before returning RESULT_OK, so an upload has a file to read.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Files.write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "JPEG".getBytes());
        Shadows.shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        press(Screens.find(form, "Pick a date"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2 is March; the answer is sent as "05-03-2024".
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        press(Screens.find(form, "Record voice"));
        press(Screens.find(form, "Stop recording"));
        // After recording, the field shows the recording's name; the test writes bytes at
        // Voice/501/<name>.mp3 so the upload finds a file.
        String voice = field(form, "Record voice", TextView.class).getText().toString();
        Files.write(new File(form.getExternalFilesDir("Voice"), "501/" + voice + ".mp3").toPath(), "ID3".getBytes());
        assertTrue(Screens.texts(form).contains("12.9716, 77.5946"));
        press(Screens.find(form, "Submit"));
        // A valid Submit closes the form at once; sending happens later, in push().
        assertTrue(form.isFinishing());

        push();
        List<Map<String, Object>> s3 = server.uploads("s3"), files = server.uploads("file");
        // One S3 upload per file, photo first, keyed by form 501 and field id: field 4 as .png,
        // field 7 as .mp3.
        assertEquals(2, s3.size());
        assertTrue(s3.get(0).get("key").toString().endsWith("-501_4.png") && s3.get(1).get("key").toString().endsWith("-501_7.mp3"));
        assertEquals("JPEG", new String((byte[]) s3.get(0).get("_bytes")));
        Map<String, Object> sent = server.uploads("form").get(0);
        // data maps field id to answer; file fields hold the fid list from their file upload, the
        // spinner at position 1 sends "full", and empty Notes (field 5) is left out.
        assertEquals("{1=Metro Office Mart, 2=full, 3=12, 4=[" + files.get(0).get("fid") + "], 6=05-03-2024, 7=[" + files.get(1).get("fid") + "]}",
                sent.get("data").toString());
        assertEquals("{longitude=77.5946, latitude=12.9716}", sent.get("location").toString());
        // Points per component, in component order, summing to the 15 shown on home.
        assertEquals("[{cid=2, points=5}, {cid=3, points=10}]", sent.get("points_data").toString());
        // A sent form leaves nothing in the outbox.
        assertTrue(new InfogeonDatabaseHandler(app).retrieveWebfromReportDataJSONOutbox().isEmpty());

        // Pausing and resuming home makes the forms tab reload its done reports.
        home.pause().resume();
        View tab = formsTab(home.get());
        press(in(tab, "Done"));
        press(in(tab, "1 submitted"));
        // Opens the submitted report from the second child row of the done list.
        press(((ViewGroup) tab.findViewById(garmevo.infogeonlib.R.id.forms_done_list)).getChildAt(1));
        Activity summary = Screens.follow(home.get());
        Screens.settle(500);
        // The summary shows the total both as a whole number and with two decimals, and names each
        // scored question.
        assertTrue(Screens.texts(summary).containsAll(Arrays.asList("15", "15.00", "Shelf stock", "Units sold")));
        press(Screens.find(summary, "Units sold"));
        Activity graph = Screens.follow(summary);
        Screens.settle(500);
        // The graph for "Units sold" shows that question's 10 points.
        assertTrue(Screens.texts(graph).containsAll(Arrays.asList("10", "10.00")));
        press(Screens.find(graph, "View summary"));
        List<String> answers = Screens.texts(Screens.follow(graph));
        // Index 1 is the typed answer; index 2 ends with that answer's points.
        assertEquals("12", answers.get(1));
        assertTrue(answers.get(2).endsWith(" · 10 points"));
    }

    /**
     * Validation names the first empty required field; a saved draft comes back when the same form
     * is opened again and is removed once the form is submitted.
     */
    @Test
    public void emptyRequiredFieldIsRefusedAndADraftIsKeptAndRestored() throws Exception {
        HomePageActivity home = signInAndSync();
        Activity form = openFromTab(home);
        press(Screens.find(form, "Submit"));
        // The toast names the field without the asterisk, and nothing is queued.
        assertEquals("Please fill in: Store name", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        assertTrue(db.retrieveWebfromReportDataJSONOutbox().isEmpty());

        field(form, "Store name *", EditText.class).setText("Metro Office Mart");
        // Saving a draft closes the form even though required fields are still empty.
        press(Screens.find(form, "Save draft"));
        assertTrue(form.isFinishing());
        press(in(formsTab(home), "Store visit report"));
        // The form the tab tried to start is built by hand, so the draft it restores can be
        // checked.
        ActivityController<OnDemandFromActivity> restored = Robolectric.buildActivity(OnDemandFromActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
        assertEquals("Draft restored", ShadowToast.getTextOfLatestToast());
        // A rotation recreates the screen: the restored draft is still the one submitting uses up.
        form = restored.recreate().get();
        assertEquals("Metro Office Mart", field(form, "Store name *", EditText.class).getText().toString());
        press(Screens.find(form, "Submit"));
        // The spinner left at its first entry counts as unanswered.
        assertEquals("Please fill in: Shelf stock", ShadowToast.getTextOfLatestToast());
        // Position 2 is sent as "low".
        field(form, "Shelf stock *", Spinner.class).setSelection(2);
        press(Screens.find(form, "Submit"));

        // One queued row with status "0", waiting to be sent.
        assertEquals(1, db.retrieveWebfromReportDataJSON("0").size());
        // Units sold was never touched and is sent as "0"; Notes is left out.
        assertEquals("{\"1\":\"Metro Office Mart\",\"2\":\"low\",\"3\":\"0\"}", queued().getJSONObject("data").toString());
        // The draft is gone once its form is queued.
        assertEquals(0, db.getAllPendingDraftListBySid("0", "501").size());
        // Opening the form again starts blank, without the draft's store name.
        assertFalse(Screens.texts(openFromTab(home)).contains("Metro Office Mart"));
    }

    /**
     * The Yes/No answer decides which branch is shown, and only that branch's answers are sent; a
     * product must be added by searching its code.
     */
    @Test
    public void salesFormShowsOnlyTheBranchTheAnswerNamesAndTakesAProductFoundByCodeSearch() throws Exception {
        signInAndSync();
        Activity form = notified("502");
        assertEquals(SalesCaptureBranchFormActivity.class, form.getClass());
        // Both branch fields stay hidden until the question is answered.
        assertFalse(Screens.texts(form).contains("Order value") || Screens.texts(form).contains("Reason for no order"));
        press(Screens.find(form, "Yes"));
        field(form, "Order value", EditText.class).setText("2500");
        assertFalse(Screens.texts(form).contains("Reason for no order"));
        press(Screens.find(form, "No"));
        assertFalse(Screens.texts(form).contains("Order value"));
        field(form, "Reason for no order", EditText.class).setText("Stock full");
        press(Screens.find(form, "Submit"));
        // The form refuses to submit without a product.
        assertEquals("Please add at least one product.", ShadowToast.getTextOfLatestToast());
        hinted(form, "Code").setText("TN-1");
        press(Screens.find(form, "Search"));
        // The search lists matching products as "code - name, unit" in a dialog; picking one adds
        // that product.
        ListView codes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("TN-100 - Toner black 100, 1 unit", codes.getAdapter().getItem(0));
        codes.performItemClick(null, 0, 0);
        hinted(form, "Revenue *").setText("1200");
        press(Screens.find(form, "Submit"));
        JSONObject data = queued();
        // Only the No branch is sent: the order value typed under Yes is left out.
        assertEquals("{\"11\":\"no\",\"13\":\"Stock full\"}", data.getJSONObject("data").toString());
        // The product is sent as code_data; volume and comment are empty strings because they were
        // not filled.
        assertEquals("[{\"code\":\"TN-100\",\"revenue\":\"1200\",\"volume\":\"\",\"comment\":\"\"}]", data.getJSONArray("code_data").toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void outboxListsPendingFormsPushesThemAndResubmitsOrDeletesTheBouncedOnes() throws Exception {
        HomePageActivity home = signInAndSync();
        // The form changed on the server after the app stored it: Notes became required there.
        java.lang.reflect.Field data = StubServer.class.getDeclaredField("db");
        data.setAccessible(true);
        Map<String, Object> form501 = (Map<String, Object>) ((List<Object>) ((Map<String, Object>) data.get(server)).get("forms")).get(0);
        ((Map<String, Object>) ((Map<String, Object>) form501.get("components")).get("5")).put("required", "1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Activity form = null;
        // Three forms queued offline, and only the first has Notes; the server will refuse the
        // other two.
        for (String store : new String[]{"Metro Office Mart", "Harbour Stationers", "Kiran Stores"}) {
            form = openFromTab(home);
            fillRequired(form, store);
            field(form, "Notes", EditText.class).setText(store.startsWith("Metro") ? "Shelf dusty" : "");
            press(Screens.find(form, "Submit"));
            // Offline, Submit shows a dialog; its positive button is what leads to the outbox.
            press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        Activity outbox = Screens.follow(form);
        assertEquals(OutBoxListActivity.class, outbox.getClass());
        assertEquals(3, Collections.frequency(Screens.texts(outbox), "Store visit report"));
        // Nothing is uploaded while offline: no service was started.
        assertNull(Shadows.shadowOf(app).peekNextStartedService());

        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        // A copy of the queued rows taken before sending, used further on to replay a late sweep.
        List<WebformReportDataJSON> stale = new InfogeonDatabaseHandler(app).retrieveWebfromReportDataJSON("0");
        outbox = Screens.start(new Intent(app, OutBoxListActivity.class));
        push();
        assertEquals(1, server.uploads("form").size());
        // Only the form with Notes is accepted.
        assertEquals("Shelf dusty", ((Map<String, Object>) server.uploads("form").get(0).get("data")).get("5"));
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        List<WebformReportDataJSON> bounced = db.retrieveWebfromReportDataJSONOutbox();
        // Both refused forms stay in the outbox with status "-1".
        assertEquals("-1-1", bounced.get(0).getStatus() + bounced.get(1).getStatus());
        assertEquals(2, Collections.frequency(Screens.texts(outbox), "The server did not accept this form. Tap to edit and resubmit it."));
        // Started with start id 2 and allowed to settle, so the service is created and idle before
        // the sweep is invoked.
        ConnectionPushDataToSever service = Robolectric.buildService(ConnectionPushDataToSever.class, new Intent(app, ConnectionPushDataToSever.class)).create().startCommand(0, 2).get();
        Screens.settle(1500);
        Method sweep = ConnectionPushDataToSever.class.getDeclaredMethod("setReportDataSynchronise", List.class);
        sweep.setAccessible(true);
        Shadows.shadowOf(app).clearBroadcastIntents();
        // Run with a list read before the sends, so every row in it is already sent or bounced;
        // none may be posted again.
        sweep.invoke(service, stale); // a sweep still walking the list it read before these were sent
        Screens.settle(1500);
        assertEquals("no report is posted again", 0, Shadows.shadowOf(app).getBroadcastIntents().size());

        // Row order matches the order of the bounced list.
        ListView rows = (ListView) outbox.findViewById(garmevo.infogeonlib.R.id.outbox_list_view);
        press(rows.getChildAt(1));
        press(in(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        assertEquals(1, Collections.frequency(Screens.texts(outbox), "Store visit report"));
        // The remaining row is the first bounced form.
        assertEquals(bounced.get(0).getSid(), db.retrieveWebfromReportDataJSONOutbox().get(0).getSid());

        press(rows.getChildAt(0));
        // Edit and Resubmit reopens the bounced form with its stored answers.
        press(in(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit and Resubmit"));
        form = Screens.follow(outbox);
        assertEquals("Harbour Stationers", field(form, "Store name *", EditText.class).getText().toString());
        field(form, "Notes", EditText.class).setText("Restocked");
        press(Screens.find(form, "Submit"));
        push();
        Map<String, Object> resent = (Map<String, Object>) server.uploads("form").get(1).get("data");
        // The resubmitted form carries the stored store name and the newly added Notes.
        assertEquals("Harbour Stationers, Restocked", resent.get("1") + ", " + resent.get("5"));
        assertTrue(db.retrieveWebfromReportDataJSONOutbox().isEmpty());
        // An accepted resubmission empties the outbox and its list.
        assertFalse(Screens.texts(outbox).contains("Store visit report"));
    }

    /**
     * The notification screen depends on two stored values: whether the form has a code and
     * whether it has branching rules.
     */
    @Test
    public void notificationOpensTheFormScreenItsCodeAndRulesName() throws Exception {
        // Answer "a" to component 1 shows component 2.
        String branching = "{\"branching\":[{\"cid\":\"1\",\"value\":\"a\",\"show\":[\"2\"]}]}";
        // Each pair is {code, rules}; "0" for rules means no branching, and the screen of the same
        // index is expected for it.
        String[][] forms = {{"0", "0"}, {"0", branching}, {"1", "0"}, {"1", branching}};
        Class<?>[] screens = {OnDemandFromActivity.class, OnDemandFromBranchActivity.class, SalesCaptureFormActivity.class, SalesCaptureBranchFormActivity.class};
        List<ReportListBean> beans = new ArrayList<>();
        for (int i = 0; i < forms.length; i++) {
            ReportListBean b = new ReportListBean(i + 1, 0, i + 1, "21", 0, "Form " + i, "0", "", "", "0", "0", "", 0);
            b.setCode(forms[i][0]);
            b.setRules(forms[i][1]);
            b.setVolume("0");
            b.setDiscount("0");
            b.setRevenue("0");
            b.setComment("0");
            b.setBarcode("0");
            beans.add(b);
        }
        // Stored as forms 1 to 4, matching the notification ids used below.
        new InfogeonDatabaseHandler(app).insertReportList(beans, "0");
        for (int i = 0; i < forms.length; i++) assertEquals(screens[i], notified(String.valueOf(i + 1)).getClass());
        // A form not stored yet opens the app on the forms tab, whose place follows the company's features.
        app.getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit().putString("values", "111").commit();
        Intent next = Shadows.shadowOf(Robolectric.buildActivity(NavigationActivityLauncher.class, new Intent(app, NavigationActivityLauncher.class)
                .putExtra("type", "On Demand").putExtra("nid", "9")).setup().get()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        // With that feature string, the launcher is asked to open the bottom tab at position 2.
        assertEquals(2, next.getIntExtra("bottom_pos", 0));
    }

    // ---------------------------------------------------------------------------------- helpers

    /** Signs in and runs the forms sync the home screen started (it stores the stand-in's forms). */
    private HomePageActivity signInAndSync() throws Exception {
        // The home screen is a HomePageActivity, which the forms tab helpers need.
        HomePageActivity home = (HomePageActivity) signIn(FIELD_USER, FIELD_PASSWORD);
        runStarted(DownloadService.class);
        return home;
    }

    /** Runs the upload service the screen started and waits until no form is left to send. */
    private void push() {
        runStarted(ConnectionPushDataToSever.class);
        // Polls at most 100 times, 100 ms apart, for the status "0" queue to empty, then waits a
        // little longer so the screens catch up.
        for (int i = 0; i < 100 && !new InfogeonDatabaseHandler(app).retrieveWebfromReportDataJSON("0").isEmpty(); i++) Screens.settle(100);
        Screens.settle(500);
    }

    /** Runs the started services of the given class as the system would (the others are dropped). */
    private void runStarted(Class<? extends android.app.Service> cls) {
        Intent intent;
        // Each started intent is removed from the queue whether or not it runs, so services of
        // other classes are dropped.
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            // An intent with no component, if one was queued, is skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                Screens.settle(1500);
            }
        }
    }

    /** The screen a tapped "On Demand" notification for the form opens. */
    private Activity notified(String nid) throws Exception {
        return Screens.follow(Robolectric.buildActivity(NavigationActivityLauncher.class, new Intent(app, NavigationActivityLauncher.class)
                .putExtra("type", "On Demand").putExtra("nid", nid)).setup().get());
    }

    /** The queued submission: {"data":{field id: answer}, "guid", "due_date", "cust_guid"[, "code_data"][, "points_data"]}. */
    private JSONObject queued() throws Exception {
        // The "data" object of the first queued row's full JSON, which wraps the answers in its
        // own "data" key, as the callers read it.
        return new JSONObject(new InfogeonDatabaseHandler(app).retrieveWebfromReportDataJSON("0").get(0).getFullJson()).getJSONObject("data");
    }

    private static View formsTab(FragmentActivity home) {
        // Finds the forms tab among home's fragments and returns its view.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof OnDemandReportListActivity) return f.getView();
        throw new AssertionError("no forms tab");
    }

    /** Taps the store visit report in the forms tab's to-do list and returns the form it opens. */
    private static Activity openFromTab(FragmentActivity home) throws Exception {
        press(in(formsTab(home), "Store visit report"));
        return Screens.follow(home);
    }

    private static void fillRequired(Activity form, String store) {
        field(form, "Store name *", EditText.class).setText(store);
        // Spinner position 1 is sent as "full".
        field(form, "Shelf stock *", Spinner.class).setSelection(1);
    }

    /** The first view of the type after the one showing the label, in the label's row. */
    private static <T extends View> T field(Activity form, String label, Class<T> cls) {
        // Looks only among the later siblings of the label inside the label's own parent.
        View l = Screens.find(form, label);
        ViewGroup row = (ViewGroup) l.getParent();
        for (int i = row.indexOfChild(l) + 1; i < row.getChildCount(); i++) if (cls.isInstance(row.getChildAt(i))) return cls.cast(row.getChildAt(i));
        throw new AssertionError("no " + cls.getSimpleName() + " after " + label);
    }

    private static EditText hinted(Activity form, String hint) {
        // getTouchables returns only visible views that can be touched, so hidden inputs are never
        // matched.
        for (View v : form.getWindow().getDecorView().getTouchables())
            if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        throw new AssertionError("no input hints " + hint);
    }

    /** The shown view under root whose text is the given one. */
    private static View in(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches text that only contains the given text and hidden views,
        // so only an exact, shown match is returned.
        for (View v : found) if (v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        throw new AssertionError("nothing shows " + text);
    }

    /** Clicks the view, or the nearest parent that takes clicks (a list row). */
    private static void press(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // Settles briefly so dialogs and started screens exist before the next step.
        v.performClick();
        Screens.settle(50);
    }

    /** The device's media scanner, which a camera Intent with a file Uri passes through (targetSdk 28): the file keeps its Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers the call with arg taken as a file path, returning that file's Uri under
         * EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining methods do nothing; only call is used.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
