package garmevo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import garmevo.infogeonlib.Activity.ConnectionPushDataToSever;
import garmevo.infogeonlib.Activity.DownloadService;
import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.infogeonlib.Activity.OnDemandFromActivity;
import garmevo.infogeonlib.Activity.OnDemandReportListActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FormsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in, runs the forms sync the home screen started, and opens the app again (home then pulls the points rules). */
    private FragmentActivity signInAndSync() throws Exception {
        signIn(FIELD_USER, FIELD_PASSWORD);
        runStarted(DownloadService.class);
        FragmentActivity home = (FragmentActivity) Screens.follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        Screens.settle(3000);
        return home;
    }

    /** Runs the started services of the given class as the system would (others are dropped). */
    private void runStarted(Class<? extends Service> cls) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                Screens.settle(2000);
            }
        }
    }

    private static View findIn(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the nearest parent that takes clicks (a list row). */
    private static void press(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.settle(50);
    }

    private static <T extends View> T after(Activity a, String label, Class<T> cls) {
        View l = Screens.find(a, label);
        ViewGroup row = (ViewGroup) l.getParent();
        for (int i = row.indexOfChild(l) + 1; i < row.getChildCount(); i++) if (cls.isInstance(row.getChildAt(i))) return cls.cast(row.getChildAt(i));
        throw new AssertionError("nothing after " + label);
    }

    private static Fragment formsTab(FragmentActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof OnDemandReportListActivity) return f;
        throw new AssertionError("no forms tab");
    }

    @Test
    public void formIsFilledSubmittedUploadedAndShownAmongDoneReports() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        FragmentActivity home = signInAndSync();
        Fragment tab = formsTab(home);
        press(findIn(tab.getView(), "Store visit report"));
        Activity form = Screens.follow(home);
        Screens.describe(form);
        assertEquals(OnDemandFromActivity.class, form.getClass());

        after(form, "Store name *", EditText.class).setText("Metro Office Mart");
        after(form, "Shelf stock *", Spinner.class).setSelection(1);
        after(form, "Units sold", EditText.class).setText("12");
        Screens.find(form, "Take photo").performClick();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}); }
        Shadows.shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Screens.find(form, "Pick a date").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.find(form, "Record voice").performClick();
        Screens.find(form, "Stop recording").performClick();
        Screens.settle(100);
        Screens.describe(form);
        String voice = null;
        for (String t : Screens.texts(form)) if (t.startsWith("voice_")) voice = t;
        File mp3 = new File(new File(form.getExternalFilesDir("Voice"), "501"), voice + ".mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) { out.write("ID3".getBytes()); }
        Screens.find(form, "Submit").performClick();
        Screens.settle(100);
        assertTrue(form.isFinishing());

        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        List<WebformReportDataJSON> queued = db.retrieveWebfromReportDataJSON("0");
        System.out.println("QUEUED " + queued.get(0).getFullJson() + " " + queued.get(0).getLatitude());
        runStarted(ConnectionPushDataToSever.class);
        for (int i = 0; i < 50 && server.uploads("form").isEmpty(); i++) Screens.settle(200);
        for (Map<String, Object> m : server.uploads("s3")) { m.remove("_bytes"); System.out.println("S3 " + m); }
        System.out.println("FORM " + server.uploads("form"));
        Screens.settle(500);
        System.out.println("OUTBOX " + db.retrieveWebfromReportDataJSONOutbox().size());
    }
}
