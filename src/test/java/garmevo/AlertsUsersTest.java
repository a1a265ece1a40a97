/*
 * Robolectric tests that drive the instant-alert and user-admin screens as a person would,
 * checking the results in the screens' text, the local store (InfogeonDatabaseHandler), Firebase
 * Realtime Database paths and the requests StubServer records. Alert tests put an alert into the
 * store with seed(), write messages under InstantAlerts/<id>/102/<chatId> with message(), then
 * open InstantAlertsActivity or InstantAlertDetailsActivity, either directly or with thread().
 * User tests sign in as the admin and work through list, detail, invite and registration screens,
 * confirm dialogs with yes(), and compare server.uploads in call order. Settle waits follow each
 * action because results arrive after the click returns.
 */
package garmevo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garmevo.infogeonlib.Activity.DownloadService;
import garmevo.infogeonlib.Activity.InstantAlertDetailsActivity;
import garmevo.infogeonlib.Activity.InstantAlertsActivity;
import garmevo.infogeonlib.Activity.InviteActivityMobileNo;
import garmevo.infogeonlib.Activity.JobIntentConnectionService;
import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.infogeonlib.Activity.UserDetailsActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Instant alerts: threads by day from the sync and the Firebase stand-in, mute, call, delete; users and invites. */
public class AlertsUsersTest extends AppTest {
    /**
     * The Robolectric application of the running sandbox; it is used for the started-service
     * queue, shared preferences and every InfogeonDatabaseHandler built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The sync must run before the message is written, so that the alert exists in the store when
     * the list screen reads it.
     */
    @Test
    public void alertFromTheSyncShowsItsMessagesUnderTheirDay() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        // getNextStartedService removes each intent from the queue, so the loop ends once every
        // service started during sign-in has been taken; only DownloadService intents are run and
        // the others are dropped.
        Intent service;
        while ((service = Shadows.shadowOf(app).getNextStartedService()) != null)
            if (service.getComponent().getClassName().equals(DownloadService.class.getName()))
                Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        long now = System.currentTimeMillis() / 1000;
        // The newline splits the text into two "role - number" lines; the last assertion expects
        // each role with a double space before the dash and each number as its own view.
        message("ia-801", "c1", "Head house master - 5550100000\nClass master - 5550100001", now);
        Screens.settle(2000);
        home.findViewById(R.id.instant_alertLL).performClick();
        Activity alerts = Screens.follow(home);
        row(Screens.find(alerts, "Stock-out alert")).performClick();
        Activity details = Screens.follow(alerts);
        Screens.settle(1000);
        List<String> shown = Screens.texts(details);
        // Position of the day header, using the same "dd MMMM yyyy" English format as the screen;
        // for example, 1704110400 s times 1000 is noon UTC on 1 Jan 2024, which formats as "01
        // January 2024".
        int day = shown.indexOf(new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date(now * 1000)));
        // day > 0 requires some text above the header, and the message line must come after it;
        // the whole text list is the failure message so a mismatch shows what was on screen.
        assertTrue(shown.toString(), day > 0 && shown.indexOf("Head house master  -") > day && shown.contains("5550100001"));
    }

    /**
     * Muting is set from the bell in the list row and cleared from the thread's silence button,
     * and the stored mute status is checked after each.
     */
    @Test
    public void alertIsMutedInTheListAndUnmutedInItsThread() throws Exception {
        InfogeonDatabaseHandler db = seed("ia-802");
        Activity alerts = Robolectric.buildActivity(InstantAlertsActivity.class).setup().get();
        ImageView bell = row(Screens.find(alerts, "Stock-out alert")).findViewById(R.id.alertMuteIcon);
        bell.performClick();
        Screens.settle(200);
        // Mute status is stored as the string "1" or "0", not as a boolean.
        assertEquals("1", db.getAllInstantAlerts("ia-802").get(0).getMuteStatus());
        row(Screens.find(alerts, "Stock-out alert")).performClick();
        Activity details = Screens.follow(alerts);
        ImageView silence = details.findViewById(R.id.silence_button);
        // Before it is pressed, the thread's button must already show ic_mute, which proves the
        // details screen read the muted state.
        assertEquals(R.drawable.ic_mute, Shadows.shadowOf(silence.getDrawable()).getCreatedFromResId());
        silence.performClick();
        assertEquals("0", db.getAllInstantAlerts("ia-802").get(0).getMuteStatus());
    }

    /**
     * Tapping a number asks to confirm, then requests CALL_PHONE, and only places the call after
     * the grant comes back.
     */
    @Test
    public void numberInAnAlertIsCalledOnceThePermissionIsGranted() throws Exception {
        Activity details = thread("ia-803");
        Screens.find(details, "5550100001").performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(50);
        // The sandbox app does not hold CALL_PHONE, so confirming must lead to a permission
        // request rather than a call.
        assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        // The test delivers the grant itself, with request code 99; the call intent follows only
        // if the activity accepts that code.
        details.onRequestPermissionsResult(99, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // trim allows whitespace around the number inside the tel Uri.
        assertEquals("5550100001", call.getData().getSchemeSpecificPart().trim());
    }

    /**
     * Deleting the old c0 message must remove it from Firebase, from the local store and from the
     * screen, along with its day header, which has no messages left.
     */
    @Test
    public void deletedMessageLeavesFirebaseTheStoreAndItsDay() throws Exception {
        Activity details = thread("ia-804");
        // thread() wrote c0 at 1 Jan 2024, so that header is shown before the delete.
        assertTrue(Screens.texts(details).contains("01 January 2024"));
        row(Screens.find(details, "Store manager  -")).findViewById(R.id.deleteIcon).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(500);
        // child() returns "unread" if no answer arrived, so null here means the node was read and
        // is gone.
        assertNull(child("InstantAlerts/ia-804/102/c0"));
        // An empty chat id returns every stored message of the alert; only c1 should be left.
        assertEquals(1, new InfogeonDatabaseHandler(app).getAllInstantAlertData("ia-804", "").size());
        assertFalse(Screens.texts(details).contains("Store manager  -"));
        // The header goes because its last message went; the header for today stays with c1.
        assertFalse(Screens.texts(details).contains("01 January 2024"));
    }

    /** The job's alert listeners store a new Firebase message under its own channel. */
    @Test
    public void alertJobStoresANewMessageUnderItsOwnChannel() throws Exception {
        // Sign-in starts the app's services and sets the uid that the job's listeners use.
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        long now = System.currentTimeMillis() / 1000;
        // Both alerts start with c0 both in Firebase and in the store, so the only new message the
        // job can see is the c1 written after it starts.
        for (String id : new String[]{"ia-801", "ia-802"}) {
            seed(id);
            message(id, "c0", "Store manager - 5550100009", now - 60);
            InstantAlertDataBean stored = new InstantAlertDataBean();
            stored.setFirebaseId(id);
            stored.setChatId("c0");
            stored.setTime(String.valueOf(now - 60));
            stored.setViewedTime("1");
            db.insertAllInstantAlertData(Collections.singletonList(stored));
        }
        // onHandleWork is protected, so reflection calls it directly, once and synchronously on a
        // created service, instead of enqueueing the job.
        Method work = JobIntentConnectionService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(JobIntentConnectionService.class).create().get(), new Intent(home, JobIntentConnectionService.class));
        Screens.settle(2000);
        // Written only after the job has attached its listeners, so c1 reaches them as a new
        // child.
        message("ia-801", "c1", "Class master - 5550100001", now);
        Screens.settle(500);
        // c1 must be stored once, under ia-801, with its text unchanged.
        List<InstantAlertDataBean> c1 = db.getAllInstantAlertData("ia-801", "c1");
        assertEquals("c1 stored under ia-801", 1, c1.size());
        assertEquals("Class master - 5550100001", c1.get(0).getMessage());
        // ia-802 still holds only its own c0, so the message did not spill into the other channel.
        assertEquals("only c0 under ia-802", 1, db.getAllInstantAlertData("ia-802", "").size());
    }

    /**
     * Paging, search, details and a block/unblock round trip, checked through the server's status
     * uploads.
     */
    @Test
    public void adminBrowsesFindsAndBlocksThenUnblocksAUser() throws Exception {
        Activity users = users();
        // Vikram Joshi is not on the first page, so his appearing later proves a second page
        // loaded.
        assertFalse(Screens.texts(users).contains("Vikram Joshi"));
        // Scrolling far past the end reaches the bottom, which is what loads the next page.
        users.findViewById(R.id.scrollView).scrollTo(0, 100000);
        Screens.settle(1500);
        assertTrue(Screens.texts(users).contains("Vikram Joshi"));
        users.findViewById(R.id.search_button).performClick();
        TextView search = users.findViewById(R.id.ed_account_search);
        search.setText("ravi");
        // The search runs on the keyboard's done action, not on each keystroke.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.settle(1500);
        assertFalse(Screens.texts(users).contains("Asha Rao"));
        row(Screens.find(users, "Ravi Kumar")).performClick();
        Activity details = Screens.follow(users);
        Screens.settle(1500);
        // The details screen shows the user's email with the "Email : " prefix.
        assertTrue(Screens.texts(details).contains("Email : field@garmevo.example"));
        Screens.find(details, "Block User").performClick();
        yes();
        Screens.find(details, "Unblock User").performClick();
        yes();
        // This last find expects the button label to be back to "Block User" after unblocking.
        Screens.find(details, "Block User");
        // Two status uploads for uid 102, in call order: one for block, then one for unblock.
        assertEquals("[102:7, 102:0]", statuses());
    }

    /**
     * One details screen per pending user; each action is confirmed and must close its screen.
     */
    @Test
    public void adminApprovesAndDeniesPendingUsersAndCancelsAnInvite() throws Exception {
        signIn(ADMIN_USER, ADMIN_PASSWORD);
        // Each step holds the uid to open and the label of the button to press.
        String[][] steps = {{"103", "Approve"}, {"121", "Deny"}, {"104", "Invitation not accepted"}};
        for (String[] step : steps) {
            // Opened directly with a "uid" extra instead of through the list.
            Activity details = Screens.start(new Intent(app, UserDetailsActivity.class).putExtra("uid", step[0]));
            Screens.settle(1500);
            Screens.find(details, step[1]).performClick();
            yes();
            assertTrue(step[1], details.isFinishing());
        }
        // Only the latest toast is checked, which is the one from the last step, the cancelled
        // invite.
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // The uploads arrive in step order, each with the uid and the status that step sends.
        assertEquals("[103:1, 121:5, 104:2]", statuses());
    }

    /**
     * The invite form takes details on its first step and groups on its second, and refuses an
     * empty group choice.
     */
    @Test
    public void adminInvitesAUserInTwoSteps() throws Exception {
        Activity users = users();
        users.findViewById(R.id.fabInvite).performClick();
        Screens.settle(1500);
        Activity invite = Screens.follow(users);
        ((TextView) invite.findViewById(R.id.firstName)).setText("Neha");
        ((TextView) invite.findViewById(R.id.lastName)).setText("Shah");
        ((TextView) invite.findViewById(R.id.emailId)).setText("neha@garmevo.example");
        ((TextView) invite.findViewById(R.id.mobileNo)).setText("9811112222");
        // Next moves to the groups step, where Submit appears.
        Screens.find(invite, "Next").performClick();
        Screens.settle(500);
        Screens.find(invite, "Submit").performClick();
        // With no group ticked, Submit shows a toast and sends nothing.
        assertEquals("Please select at least one group.", toast());
        ListView groups = invite.findViewById(R.id.groupsList);
        // The group's position is looked up by label; getChildAt(south) matches that position only
        // while the list is not scrolled.
        int south = ((ArrayAdapter<String>) groups.getAdapter()).getPosition("Sales South");
        groups.performItemClick(groups.getChildAt(south), south, south);
        Screens.find(invite, "Submit").performClick();
        Screens.settle(1500);
        // The first invite request; groups holds the server's ids for the ticked groups, so Sales
        // South is expected to be 22.
        Map<String, Object> sent = server.uploads("invite").get(0);
        assertEquals("neha@garmevo.example|9811112222|[22]", sent.get("email") + "|" + sent.get("mobile") + "|" + sent.get("groups"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(50);
        assertTrue(invite.isFinishing());
    }

    /**
     * Registration checks the number first, then the phone code, then the email code; the account
     * is sent only after both codes pass.
     */
    @Test
    public void newUserRegistersFromOnboardingWithBothCodes() throws Exception {
        // The launcher moves on to the onboarding screen by itself.
        Activity onboarding = Screens.follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        Screens.find(onboarding, "Register").performClick();
        InviteActivityMobileNo reg = (InviteActivityMobileNo) Screens.follow(onboarding);
        TextView phone = reg.findViewById(R.id.mobileNumber), code = reg.findViewById(R.id.mobileOtp);
        // This number already belongs to an account in the server data, so the server refuses to
        // send a code.
        phone.setText("9800000102");
        reg.findViewById(R.id.sendOtp).performClick();
        Screens.settle(1500);
        assertEquals("This mobile number is already registered. Please login.", toast());
        phone.setText("9811112222");
        reg.findViewById(R.id.sendOtp).performClick();
        Screens.settle(1500);
        ((TextView) reg.findViewById(R.id.registerFirstName)).setText("Neha");
        ((TextView) reg.findViewById(R.id.registerLastName)).setText("Shah");
        ((TextView) reg.findViewById(R.id.registerEmail)).setText("neha@garmevo.example");
        // No settle before the check: a wrong code is rejected on click, with an error set on the
        // code field.
        code.setText("000000");
        reg.findViewById(R.id.registerButton).performClick();
        assertEquals("Invalid OTP", code.getError().toString());
        // server.otp returns the code the server issued for that number.
        code.setText(server.otp("9811112222"));
        reg.findViewById(R.id.registerButton).performClick();
        Screens.settle(1500);
        ((TextView) reg.findViewById(R.id.emailOtp)).setText(server.otp("neha@garmevo.example"));
        reg.findViewById(R.id.registerButton).performClick();
        Screens.settle(1500);
        Map<String, Object> user = server.uploads("register").get(0);
        // First and last name are joined with a space here; status is compared as the server
        // recorded it.
        assertEquals("Neha Shah|neha@garmevo.example|8", user.get("first_name") + " " + user.get("last_name") + "|" + user.get("email") + "|" + user.get("status"));
        assertTrue(Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("You are registered."));
    }

    // ------------------------------------------------------------------------------ helpers

    /** The signed-in user 102 has alert "Stock-out alert" in the store (as the sync leaves it) under this Firebase id. */
    private InfogeonDatabaseHandler seed(String firebaseId) {
        // uid 102 is the user whose node message() writes under, so the screens and the writes
        // must agree on it.
        app.getSharedPreferences("infogeon", 0).edit().putString("uid", "102").commit();
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(app);
        // The alert id is "8" followed by the Firebase id from index 4, so "ia-802" becomes "802";
        // the JSON has the fields of the sync's alert list.
        db.insertInstantAlerts("[{\"alertid\":\"8" + firebaseId.substring(4) + "\",\"title\":\"Stock-out alert\",\"discussion_token\":\"" + firebaseId + "\",\"status\":\"1\",\"exception_time\":\"\"}]");
        return db;
    }

    /** The thread of a seeded alert with an old message (1 Jan 2024) and one of now, opened as InstantAlertsActivity opens it. */
    private Activity thread(String firebaseId) throws Exception {
        seed(firebaseId);
        // 1704110400 s is noon UTC on 1 Jan 2024; the second message uses the current time, so the
        // thread shows two day headers.
        message(firebaseId, "c0", "Store manager - 5550100009", 1704110400L);
        message(firebaseId, "c1", "Class master - 5550100001", System.currentTimeMillis() / 1000);
        Activity details = Screens.start(new Intent(app, InstantAlertDetailsActivity.class).putExtra("title", "Stock-out alert")
                .putExtra("discussion_token", firebaseId).putExtra("status", "1").putExtra("alertid", "8" + firebaseId.substring(4))
                .putExtra("mutestatus", "0").putExtra("exception_time", ""));
        // Gives the screen time to load both messages before the caller reads it.
        Screens.settle(500);
        return details;
    }

    /** What the server writes for a new alert message: InstantAlerts/<id>/<uid>/<chatId>. */
    private static void message(String firebaseId, String chatId, String text, long time) {
        // Keys of a message node; time is in seconds, and uid 101 is the sender, not the reader
        // 102.
        Map<String, Object> m = new HashMap<>();
        m.put("message", text);
        m.put("time", time);
        m.put("type", "exceptions");
        m.put("uid", "101");
        // setValue replaces the whole node, so writing the same chat id again overwrites the
        // earlier message.
        FirebaseDatabase.getInstance().getReference("InstantAlerts/" + firebaseId + "/102/" + chatId).setValue(m);
    }

    /**
     * Reads the value at a Firebase path once.
     */
    private static Object child(String path) throws Exception {
        // The one-element array lets the listener pass a value out; "unread" remains if no
        // callback arrives, which keeps it distinct from a null value.
        final Object[] value = {"unread"};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            public void onDataChange(com.google.firebase.database.DataSnapshot s) {
                value[0] = s.getValue();
            }

            // A cancelled read leaves "unread" in place.
            public void onCancelled(com.google.firebase.database.DatabaseError e) {
            }
        });
        // Waits for the single-value callback before returning what it left.
        Screens.settle(50);
        return value[0];
    }

    /** The admin opens Users from the side drawer of home; the first page of users is shown. */
    private Activity users() throws Exception {
        // Only the admin's drawer offers Users.
        Activity home = signIn(ADMIN_USER, ADMIN_PASSWORD);
        ListView drawer = home.findViewById(R.id.left_drawer);
        int i = ((ArrayAdapter<String>) drawer.getAdapter()).getPosition("Users");
        // A null view is enough: the drawer's click handling uses the position.
        drawer.performItemClick(null, i, i);
        Activity users = Screens.follow(home);
        Screens.settle(1500);
        return users;
    }

    /**
     * Presses the positive button of the latest support AlertDialog and waits for the request it
     * starts.
     */
    private static void yes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(1500);
    }

    /**
     * Joins the "user_status" uploads as uid:status in the order received; for example, two
     * uploads give "[102:7, 102:0]".
     */
    private String statuses() {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> m : server.uploads("user_status")) b.append(b.length() == 0 ? "" : ", ").append(m.get("uid")).append(':').append(m.get("status"));
        return "[" + b + "]";
    }

    /** The message of the latest InfogeonUtil toast (title, then message). */
    private static String toast() {
        // The toast uses a custom view: child 0 holds the title and child 1 the message.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1)).getText().toString();
    }

    /** The list row that holds the given view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The view passed in must sit inside a RecyclerView; the result is the direct child of
        // that RecyclerView.
        return v;
    }
}
