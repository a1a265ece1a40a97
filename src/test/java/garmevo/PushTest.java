/*
 * Tests push handling end to end under Robolectric. The push helper builds a Firebase-style
 * messaging intent, runs MyFirebaseMessagingService on it and picks the posted notification out of
 * the shadow NotificationManager. The tap helper fires that notification's content intent, checks
 * that it reaches NavigationActivityLauncher, starts that launcher and returns the screen intent
 * it chose. Each test first clears the notification manager singleton, so it cannot carry an
 * earlier test's application. One test covers module and form pushes that must open their own
 * screens after newer pushes arrive. The other covers lead, plain and alert taps that open the
 * app, and the notification list.
 */
package garmevo;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

import garmevo.dell.supplies.MyFirebaseMessagingService;
import garmevo.dell.supplies.MyNotificationManager;
import garmevo.dell.supplies.NavigationActivityLauncher;
import garmevo.infogeonlib.Activity.DownloadContentService;
import garmevo.infogeonlib.Activity.DownloadService;
import garmevo.infogeonlib.Activity.InstantAlertsActivity;
import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.infogeonlib.Activity.ModuleDocumentsDetailsActivity;
import garmevo.infogeonlib.Activity.NotificationListActivity;
import garmevo.infogeonlib.Activity.OnDemandFromActivity;
import garmevo.infogeonlib.Activity.SalesCaptureBranchFormActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push messages: MyFirebaseMessagingService -> MyNotificationManager shows and logs them; a tap goes through NavigationActivityLauncher. */
public class PushTest extends AppTest {
    Application app;

    /**
     * Runs before each test: writing null into the static mInstance field by reflection drops any
     * instance kept from an earlier test, together with the application it was given.
     */
    @Before
    public void freshManager() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = MyNotificationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null); // the singleton keeps the first context: a previous test's application
    }

    /** Delivers a push as Firebase does (data payload "message") and returns the notification it posted, or null. */
    private Notification push(String message) {
        // The action and the "from" extra shape the intent like a Firebase delivery; leaving
        // "message" out when null lets a test check that an empty payload posts nothing.
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234");
        if (message != null) delivery.putExtra("message", message);
        // The count taken before delivery lets a push that posted nothing be detected by an
        // unchanged count, in which case null is returned.
        int before = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
        // create then startCommand runs the service's lifecycle once, as for one delivered
        // message.
        Robolectric.buildService(MyFirebaseMessagingService.class, delivery).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Shadows.shadowOf(manager).size() == before) return null;
        // The notification is fetched by id: the isFirstNew preference (0 if unset) minus one, so
        // a stored value of 3 reads notification id 2.
        return Shadows.shadowOf(manager).getNotification(app.getSharedPreferences("infogeon", Context.MODE_PRIVATE).getInt("isFirstNew", 0) - 1);
    }

    /** Taps the notification: its content intent starts NavigationActivityLauncher, which starts the screen returned (its Intent). */
    private Intent tap(Notification notification) throws Exception {
        // Sending the PendingIntent only records the started activity on the application's shadow,
        // which is read back on the next line.
        notification.contentIntent.send();
        Intent toLauncher = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivityLauncher.class.getName(), toLauncher.getComponent().getClassName());
        // The launcher must route and finish itself at once; the screen it picked is the next
        // activity it started.
        Activity launcher = Screens.start(toLauncher);
        assertTrue(launcher.isFinishing());
        return Shadows.shadowOf(launcher).getNextStartedActivity();
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null" rather than throwing, so a failed
        // assertion shows a readable value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void moduleAndFormPushesOpenTheirScreensEvenWhenNewerOnesArrived() throws Exception {
        signIn(FIELD_USER, FIELD_PASSWORD);
        // Drains the services that sign-in queued, so the next getNextStartedService sees only
        // what the push started.
        while (Shadows.shadowOf(app).getNextStartedService() != null) { }
        Notification module = push("Module@New deck@11");
        assertEquals("Module:New deck", text(module));
        Intent refresh = Shadows.shadowOf(app).getNextStartedService(); // the app is in front: the content is pulled again
        assertEquals(DownloadContentService.class.getName(), refresh.getComponent().getClassName());
        Notification visit = push("On Demand@Store visit@501");
        Intent pull = Shadows.shadowOf(app).getNextStartedService(); // the forms are pulled, as the app does in front
        Robolectric.buildService(DownloadService.class, pull).create().startCommand(0, 1);
        // Lets the pulled forms' work settle before the third push arrives.
        Screens.settle(3000);
        Notification sales = push("On Demand@Daily sales@502");

        // The taps come after all three pushes, so each notification must still open its own
        // target rather than the latest push's.
        Intent open = tap(module);
        assertEquals(ModuleDocumentsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11", open.getStringExtra("mid"));
        assertTrue(Screens.texts(Screens.start(open)).contains("Printer Basics"));

        open = tap(visit);
        assertEquals(OnDemandFromActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(Screens.texts(Screens.start(open)).contains("Store visit report"));
        open = tap(sales);
        assertEquals(SalesCaptureBranchFormActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(Screens.texts(Screens.start(open)).contains("Daily sales capture"));
    }

    @Test
    public void leadPlainAndAlertTapsOpenTheAppAndEveryPushIsListed() throws Exception {
        // commit writes synchronously, so the preference is in place before the first push is
        // handled.
        app.getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit().putString("values", "111").commit();
        Notification lead = push("Lead@New lead assigned");
        Notification plain = push("Team meeting at 5");
        assertEquals("Team meeting at 5", text(plain));
        // A delivery with no "message" extra posts nothing, so push returns null.
        assertNull(push(null));

        Intent open = tap(lead);
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        // With -1 as the default for a missing extra, the lead tap must set bottom_pos to 3 and
        // the plain tap must set it to 0.
        assertEquals(3, open.getIntExtra("bottom_pos", -1));
        open = tap(plain);
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("bottom_pos", -1));

        // Starts the launcher directly with a currentFirebaseId extra, without a notification. It
        // must start the alerts screen first and then LauncherActivity.
        Activity alertTap = Screens.start(new Intent(app, NavigationActivityLauncher.class).putExtra("currentFirebaseId", "alert-1"));
        assertEquals(InstantAlertsActivity.class.getName(), Shadows.shadowOf(alertTap).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LauncherActivity.class.getName(), Shadows.shadowOf(alertTap).getNextStartedActivity().getComponent().getClassName());

        // Every posted push must be listed: the lead one as its type and text joined by a colon,
        // the plain one as its text.
        assertTrue(Screens.texts(Robolectric.buildActivity(NotificationListActivity.class).setup().get())
                .containsAll(java.util.Arrays.asList("Lead:New lead assigned", "Team meeting at 5")));
    }
}
