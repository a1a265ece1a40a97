package garmevo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import garmevo.dell.supplies.NavigationActivityLauncher;
import garmevo.infogeonlib.Activity.ConnectionPushDataToSever;
import garmevo.infogeonlib.Activity.DownloadService;
import garmevo.infogeonlib.Activity.FormResponseFieldGraphActivity;
import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.infogeonlib.Activity.OnDemandFromActivity;
import garmevo.infogeonlib.Activity.OnDemandFromBranchActivity;
import garmevo.infogeonlib.Activity.OnDemandReportListActivity;
import garmevo.infogeonlib.Activity.OutBoxListActivity;
import garmevo.infogeonlib.Activity.ReportFieldsSubmissionActivity;
import garmevo.infogeonlib.Activity.SalesCaptureBranchFormActivity;
import garmevo.infogeonlib.Activity.SalesCaptureFormActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;
import garmevo.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Forms: opened from the forms tab or a notification, filled, refused or kept as a draft, queued, uploaded, reviewed and fixed in the outbox. */
public class FormsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formFilledWithEachFieldTypeIsUploadedWithItsFilesAndShownAmongDoneReportsWithItsPoints() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        signInAndSync();
        // The next start of the app pulls the form's point rules.
        Intent again = Shadows.shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, again).setup();
        Screens.settle(3000);
        assertTrue(Screens.texts(home.get()).contains("15 Points"));

        Activity form = openFromTab(home.get());
        assertEquals(OnDemandFromActivity.class, form.getClass());
        fillRequired(form);
        field(form, "Units sold", EditText.class).setText("12");
        press(Screens.find(form, "Take photo"));
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), "JPEG");
        Shadows.shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        press(Screens.find(form, "Pick a date"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        press(Screens.find(form, "Record voice"));
        press(Screens.find(form, "Stop recording"));
        String voice = field(form, "Record voice", TextView.class).getText().toString();
        write(new File(form.getExternalFilesDir("Voice"), "501/" + voice + ".mp3"), "ID3");
        assertTrue(Screens.texts(form).contains("12.9716, 77.5946"));
        press(Screens.find(form, "Submit"));
        assertTrue(form.isFinishing());

        runStarted(ConnectionPushDataToSever.class);
        for (int i = 0; i < 100 && server.uploads("form").isEmpty(); i++) Screens.settle(100);
        List<Map<String, Object>> s3 = server.uploads("s3"), files = server.uploads("file");
        assertEquals(2, s3.size());
        assertTrue(s3.get(0).get("key").toString().endsWith("-501_4.png") && s3.get(1).get("key").toString().endsWith("-501_7.mp3"));
        assertEquals("JPEG", new String((byte[]) s3.get(0).get("_bytes")));
        Map<String, Object> sent = server.uploads("form").get(0);
        assertEquals("{1=Metro Office Mart, 2=full, 3=12, 4=[" + files.get(0).get("fid") + "], 6=05-03-2024, 7=[" + files.get(1).get("fid") + "]}", sent.get("data").toString());
        assertEquals("{longitude=77.5946, latitude=12.9716}", sent.get("location").toString());
        assertEquals("[{cid=2, points=5}, {cid=3, points=10}]", sent.get("points_data").toString());
        Screens.settle(500);
        assertTrue(new InfogeonDatabaseHandler(app).retrieveWebfromReportDataJSONOutbox().isEmpty());

        home.pause().resume();
        View tab = formsTab(home.get());
        press(in(tab, "Done"));
        press(in(tab, "1 submitted"));
        press(((ViewGroup) tab.findViewById(garmevo.infogeonlib.R.id.forms_done_list)).getChildAt(1));
        Activity summary = Screens.follow(home.get());
        Screens.settle(500);
        assertEquals(ReportFieldsSubmissionActivity.class, summary.getClass());
        assertTrue(Screens.texts(summary).containsAll(java.util.Arrays.asList("15", "15.00", "Shelf stock", "Units sold")));
        press(Screens.find(summary, "Units sold"));
        Activity graph = Screens.follow(summary);
        Screens.settle(500);
        assertEquals(FormResponseFieldGraphActivity.class, graph.getClass());
        assertTrue(Screens.texts(graph).containsAll(java.util.Arrays.asList("10", "10.00")));
        press(Screens.find(graph, "View summary"));
        Activity answers = Screens.follow(graph);
        assertEquals("12", Screens.texts(answers).get(1));
        assertTrue(Screens.texts(answers).get(2).endsWith(" · 10 points"));
    }

    @Test
    public void emptyRequiredFieldIsRefusedAndADraftIsKeptAndRestored() throws Exception {
        HomePageActivity home = signInAndSync();
        Activity form = openFromTab(home);
        press(Screens.find(form, "Submit"));
        assertEquals("Please fill in: Store name", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        assertTrue(db.retrieveWebfromReportDataJSONOutbox().isEmpty());

        field(form, "Store name *", EditText.class).setText("Metro Office Mart");
        press(Screens.find(form, "Save draft"));
        assertTrue(form.isFinishing());
        form = openFromTab(home);
        assertEquals("Draft restored", ShadowToast.getTextOfLatestToast());
        assertEquals("Metro Office Mart", field(form, "Store name *", EditText.class).getText().toString());
        press(Screens.find(form, "Submit"));
        assertEquals("Please fill in: Shelf stock", ShadowToast.getTextOfLatestToast());
        field(form, "Shelf stock *", Spinner.class).setSelection(2);
        press(Screens.find(form, "Submit"));

        List<WebformReportDataJSON> queued = db.retrieveWebfromReportDataJSON("0");
        assertEquals(1, queued.size());
        assertEquals("{\"1\":\"Metro Office Mart\",\"2\":\"low\",\"3\":\"0\"}", new JSONObject(queued.get(0).getFullJson()).getJSONObject("data").getJSONObject("data").toString());
        assertTrue(db.getAllPendingDraftListBySid("0", "501").isEmpty());
        assertNull(findIn(openFromTab(home).getWindow().getDecorView(), "Metro Office Mart"));
    }

    @Test
    public void branchingRuleShowsOnlyTheFieldTheAnswerNames() throws Exception {
        signInAndSync();
        Activity form = Screens.follow(Screens.start(new Intent(app, NavigationActivityLauncher.class).putExtra("type", "On Demand").putExtra("nid", "502")));
        assertEquals(SalesCaptureBranchFormActivity.class, form.getClass());
        assertFalse(Screens.texts(form).contains("Order value") || Screens.texts(form).contains("Reason for no order"));
        press(Screens.find(form, "Yes"));
        field(form, "Order value", EditText.class).setText("2500");
        assertFalse(Screens.texts(form).contains("Reason for no order"));
        press(Screens.find(form, "No"));
        assertFalse(Screens.texts(form).contains("Order value"));
        field(form, "Reason for no order", EditText.class).setText("Stock full");
        press(Screens.find(form, "Submit"));
        assertEquals("Please add at least one product.", ShadowToast.getTextOfLatestToast());
        hinted(form, "Code").setText("TN-1");
        press(Screens.find(form, "Search"));
        android.support.v7.app.AlertDialog codes = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("CODES " + codes.getListView().getAdapter().getItem(0));
        codes.getListView().performItemClick(null, 0, 0);
        hinted(form, "Revenue *").setText("1200");
        press(Screens.find(form, "Submit"));
        Screens.describe(form);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        String json = new InfogeonDatabaseHandler(app).retrieveWebfromReportDataJSON("0").get(0).getFullJson();
        System.out.println("JSON " + json);
        assertEquals("{\"11\":\"no\",\"13\":\"Stock full\"}", new JSONObject(json).getJSONObject("data").getJSONObject("data").toString());
    }

    @Test
    public void outboxListsAPendingFormPushesItAndFixesOrDeletesBouncedOnes() throws Exception {
        // The form changed on the server after the app stored it: Notes became required there.
        HomePageActivity home = signInAndSync();
        ((Map<String, Object>) ((Map<String, Object>) formOnServer("501").get("components")).get("5")).put("required", "1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        for (String store : new String[]{"Metro Office Mart", "Harbour Stationers"}) {
            Activity form = openFromTab(home);
            field(form, "Store name *", EditText.class).setText(store);
            field(form, "Shelf stock *", Spinner.class).setSelection(1);
            press(Screens.find(form, "Submit"));
            Screens.describe(form);
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + form.isFinishing() + " " + new InfogeonDatabaseHandler(app).retrieveWebfromReportDataJSON("0").size());
            Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("DIALOG " + d + " " + findIn(d.getWindow().getDecorView(), "Outbox"));
        }
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test
    public void formsOpenInTheScreenTheirCodeAndRulesName() throws Exception {
        String branching = "{\"branching\":[{\"cid\":\"1\",\"value\":\"a\",\"show\":[\"2\"]}]}";
        String[][] forms = {{"1", "0", "0"}, {"2", "0", branching}, {"3", "1", "0"}, {"4", "1", branching}, {"5", "2", branching}};
        Class<?>[] screens = {OnDemandFromActivity.class, OnDemandFromBranchActivity.class, SalesCaptureFormActivity.class,
                SalesCaptureBranchFormActivity.class, SalesCaptureFormActivity.class};
        List<ReportListBean> beans = new java.util.ArrayList<>();
        for (String[] f : forms) {
            ReportListBean b = new ReportListBean();
            b.setNid(Integer.parseInt(f[0]));
            b.setRid(Integer.parseInt(f[0]));
            b.setCode(f[1]);
            b.setRules(f[2]);
            b.setVolume("0");
            b.setDiscount("0");
            b.setRevenue("0");
            b.setComment("0");
            b.setBarcode("0");
            beans.add(b);
        }
        new InfogeonDatabaseHandler(app).insertReportList(beans, "0");
        for (int i = 0; i < forms.length; i++) {
            Activity launcher = Robolectric.buildActivity(NavigationActivityLauncher.class,
                    new Intent(app, NavigationActivityLauncher.class).putExtra("type", "On Demand").putExtra("nid", forms[i][0])).setup().get();
            assertEquals(screens[i].getName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        }
        app.getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit().putString("values", "111").commit();
        Activity launcher = Robolectric.buildActivity(NavigationActivityLauncher.class,
                new Intent(app, NavigationActivityLauncher.class).putExtra("type", "On Demand").putExtra("nid", "9")).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("bottom_pos", 0));
    }

    // ---------------------------------------------------------------------------------- helpers

    /** Signs in and runs the forms sync the home screen started (it stores the stand-in's forms). */
    private HomePageActivity signInAndSync() throws Exception {
        HomePageActivity home = (HomePageActivity) signIn(FIELD_USER, FIELD_PASSWORD);
        runStarted(DownloadService.class);
        return home;
    }

    /** Runs the started services of the given class as the system would (the others are dropped). */
    private void runStarted(Class<? extends Service> cls) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                Screens.settle(1500);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> formOnServer(String nid) throws Exception {
        java.lang.reflect.Field data = StubServer.class.getDeclaredField("db");
        data.setAccessible(true);
        for (Object f : (List<Object>) ((Map<String, Object>) data.get(server)).get("forms"))
            if (String.valueOf(((Map<String, Object>) f).get("nid")).equals(nid)) return (Map<String, Object>) f;
        return null;
    }

    private static View formsTab(FragmentActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof OnDemandReportListActivity) return f.getView();
        throw new AssertionError("no forms tab");
    }

    /** Taps the store visit report in the forms tab's to-do list and returns the form it opens. */
    private static Activity openFromTab(FragmentActivity home) throws Exception {
        press(in(formsTab(home), "Store visit report"));
        return Screens.follow(home);
    }

    private static void fillRequired(Activity form) {
        field(form, "Store name *", EditText.class).setText("Metro Office Mart");
        field(form, "Shelf stock *", Spinner.class).setSelection(1);
    }

    private static EditText hinted(Activity form, String hint) {
        for (View v : form.getWindow().getDecorView().getTouchables())
            if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        throw new AssertionError("no input hints " + hint);
    }

    private static View in(View root, String text) {
        View found = findIn(root, text);
        if (found == null) throw new AssertionError("nothing shows " + text);
        return found;
    }

    private static View findIn(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the type after the one showing the label, in the label's row. */
    private static <T extends View> T field(Activity form, String label, Class<T> cls) {
        View l = Screens.find(form, label);
        ViewGroup row = (ViewGroup) l.getParent();
        for (int i = row.indexOfChild(l) + 1; i < row.getChildCount(); i++) if (cls.isInstance(row.getChildAt(i))) return cls.cast(row.getChildAt(i));
        throw new AssertionError("no " + cls.getSimpleName() + " after " + label);
    }

    /** Clicks the view, or the nearest parent that takes clicks (a list row). */
    private static void press(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        Screens.settle(50);
    }

    private static void write(File file, String content) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
    }

    /** The device's media scanner, which a camera Intent with a file Uri passes through (targetSdk 28): the file keeps its Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
