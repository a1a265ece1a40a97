/*
 * Drives the accounts and leads screens end to end under Robolectric: each test signs in through
 * the inherited signIn, opens screens by pressing views, and then checks what is on screen, what
 * the local database holds and what server.uploads recorded. Background work is played by hand:
 * started services stay queued until runStarted runs those of one class, so a test decides when
 * downloads and uploads happen. Steps are separated by Screens.settle waits, and the accounts list
 * is kept as an ActivityController so that a pause and resume can replay a return to it from
 * another screen.
 */
package garmevo;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import garmevo.infogeonlib.Activity.AddAccountsActivity;
import garmevo.infogeonlib.Activity.ConnectionPushDataToSever;
import garmevo.infogeonlib.Activity.DownloadLeadService;
import garmevo.infogeonlib.Activity.DownloadService;
import garmevo.infogeonlib.Activity.MoreLeadsActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts (add, queue, upload, list, open with its forms, delete) and leads (list, open, act, remind). */
public class AccountsLeadsTest extends AppTest {

    /**
     * Sets the text directly, with no key events, so any text watchers run but no keyboard is
     * involved.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Presses the shown text's nearest view that reacts to a press (a list row, a tile). */
    private static void press(Activity a, String text) {
        // The text must lie inside a view with a click listener; otherwise the walk climbs past
        // the root and fails with a cast error.
        View v = Screens.find(a, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.settle(300);
    }

    /** Presses the text and returns the screen that the press started. */
    private static Activity open(Activity a, String text) throws Exception {
        press(a, text);
        // The press is made first, so the screen followed is the one that press started.
        Activity next = Screens.follow(a);
        Screens.settle(300);
        return next;
    }

    private static void resume(ActivityController<? extends Activity> screen) {
        // Pausing and resuming reruns the screen's onPause and onResume, as happens when the user
        // comes back from another screen.
        screen.pause().resume();
        Screens.settle(300);
    }

    private static boolean shows(Activity a, String... texts) {
        // Every given text must appear; order and any extra texts on screen are ignored.
        return Screens.texts(a).containsAll(Arrays.asList(texts));
    }

    /** Runs the started services of the given class as the system would (others are dropped). */
    private static void runStarted(Class<? extends Service> cls) {
        Intent intent;
        // The loop drains the whole queue: services of other classes are taken off and dropped, so
        // a service must be run before any later runStarted call for another class would discard
        // it.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                // Each matching intent gets a fresh service that is created and given one start
                // command with flags 0 and start id 1.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                Screens.settle(2000);
            }
    }

    private static InfogeonDatabaseHandler db() {
        // A new handler on the application context is made per call; all of them read the same
        // database.
        return new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi network; offline sets none, which InfogeonUtil.isOnline
        // reports as false.
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The accounts list as the home dashboard's "Accounts" tile opens it (kept, so that a return to it can be played). */
    private static ActivityController<? extends Activity> accounts(Activity home) throws Exception {
        home.findViewById(R.id.accountsLL).performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        // The list is built from the class named in the started intent and given that intent, so
        // it sees the same extras the dashboard sent; setup runs it through to resumed.
        ActivityController<? extends Activity> list = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Screens.settle(300);
        return list;
    }

    private static long count(Activity a, String text) {
        // Only exact matches count, and each occurrence on screen counts once, which lets a test
        // tell one row from two rows with the same name.
        return Screens.texts(a).stream().filter(text::equals).count();
    }

    /** Opens the add screen from the list's "+" and types the main fields. */
    private static AddAccountsActivity add(Activity list, String name, String customerId, String email) throws Exception {
        list.findViewById(R.id.add_account).performClick();
        // The list's "+" starts the add screen, which follow returns as an AddAccountsActivity; a
        // different screen would make the cast fail.
        AddAccountsActivity add = (AddAccountsActivity) Screens.follow(list);
        Screens.settle(500);
        type(add, R.id.ed_account_name, name);
        type(add, R.id.ed_customer_id, customerId);
        type(add, R.id.ed_email, email);
        return add;
    }

    private static Activity submit(Activity add) {
        Screens.settle(1100); // taps within a second of the last one are ignored
        add.findViewById(R.id.submit).performClick();
        // The wait after the tap lets the save finish before the caller checks isFinishing or the
        // stored rows.
        Screens.settle(1000);
        return add;
    }

    @Test
    public void addedAccountWithPlaceLinksAndProfileIsUploadedAndListed() throws Exception {
        // The add screen needs fine location and an enabled network provider before it can place
        // its marker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.9);
        here.setLongitude(77.5);
        Shadows.shadowOf(lm).simulateLocation(here); // the marker starts here, the Places pick below moves it
        // Both accounts already listed after sign-in serve as a baseline before the new one is
        // added.
        ActivityController<? extends Activity> list = accounts(signIn(FIELD_USER, FIELD_PASSWORD));
        assertTrue(shows(list.get(), "Metro Office Mart", "Harbour Stationers"));

        AddAccountsActivity add = add(list.get(), "Lotus Supplies", "LS-300", "orders@lotus.example");
        AutoCompleteTextView places = (AutoCompleteTextView) add.findViewById(R.id.ed_map_search);
        // Typing a partial place name and waiting lets the suggestion list fill before the
        // drop-down is shown and its first row picked.
        places.setText("MG Ro");
        Screens.settle(2000);
        places.showDropDown();
        Screens.settle(200);
        android.widget.ListView suggestions = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0); // "MG Road, Bengaluru, ..."
        Screens.settle(2000);
        type(add, R.id.ed_website, "https://lotus.example");
        type(add, R.id.ed_contact_no, "9800012345");
        type(add, R.id.ed_address_one, "4 Church Street");
        type(add, R.id.ed_facebook, "https://facebook.example/lotus");
        // Picking the second entry of country, state and city, with a wait after each, is what the
        // upload below reports as "1", "2" and "3".
        for (int id : new int[]{R.id.ed_country, R.id.ed_state, R.id.ed_city}) {
            ((Spinner) add.findViewById(id)).setSelection(1);
            Screens.settle(200);
        }
        // The profile fields are built at run time: the Segment spinner is found by tag "41" and
        // the Annual volume field by view id 2; the uploaded Segment is expected as "412".
        View profile = add.findViewById(R.id.linearMain);
        ((Spinner) profile.findViewWithTag("41")).setSelection(2); // Segment: Wholesale
        ((EditText) profile.findViewById(2)).setText("500"); // Annual volume
        assertTrue(submit(add).isFinishing());
        Screens.settle(2000);

        // Only the first upload of each kind is checked, which is the account just added.
        Map<String, Object> account = server.uploads("account").get(0), address = server.uploads("address").get(0);
        assertEquals(Arrays.asList("Lotus Supplies", "LS-300", "orders@lotus.example", "https://lotus.example", "9800012345"),
                Arrays.asList(account.get("account_name"), account.get("customer_id"), account.get("email"), account.get("website"), account.get("contact_no")));
        // The address shares the account's guid, and its lat_lng is the Places pick, not the
        // simulated location of 12.9, 77.5.
        assertEquals(Arrays.asList(account.get("guid"), "4 Church Street", "1", "2", "3", "12.975,77.606", "https://facebook.example/lotus"),
                Arrays.asList(address.get("guid"), address.get("street"), address.get("country"), address.get("state"), address.get("city"), address.get("lat_lng"), address.get("account_fburl")));
        Map<String, Object> fields = server.uploads("account_profile").get(0);
        assertEquals(Arrays.asList(account.get("guid"), "412", "500"), Arrays.asList(fields.get("guid"), fields.get("Segment"), fields.get("Annual volume")));
        // All three queues are empty only when each part's upload succeeded.
        assertTrue(db().getAllPendingAccount().isEmpty() && db().getAllPendingAccountAddress().isEmpty() && db().getAllPendingAccountProfile().isEmpty());

        resume(list);
        // After the return the new account appears in the list and its details screen shows the
        // typed phone and street.
        assertTrue(shows(open(list.get(), "Lotus Supplies"), "Lotus Supplies", "9800012345", "4 Church Street"));
    }

    @Test
    public void addAccountRefusesMissingNameInvalidEmailAndInvalidWebsite() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The add screen is built directly rather than from the list, so the controller can
        // destroy it at the end.
        ActivityController<AddAccountsActivity> screen = Robolectric.buildActivity(AddAccountsActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAccountsActivity.class)).setup();
        Activity add = screen.get();
        type(add, R.id.ed_email, "orders@lotus");
        assertTrue(Screens.texts(submit(add)).contains("Account Name field should not be empty."));
        type(add, R.id.ed_account_name, "Lotus Supplies");
        assertTrue(Screens.texts(submit(add)).contains("Account email Id field is invalid."));
        type(add, R.id.ed_email, "orders@lotus.example");
        type(add, R.id.ed_website, "lotus supplies");
        assertTrue(Screens.texts(submit(add)).contains("Account website url field is invalid."));
        assertFalse(add.isFinishing());
        // Nothing is stored or queued while any check fails.
        assertTrue(db().getAllAccountsGuids().isEmpty() && db().getAllPendingAccount().isEmpty());
        // Exactly one location listener is active while the screen lives; destroying the screen
        // must remove it.
        assertEquals(1, Shadows.shadowOf(lm).getLocationUpdateListeners().size());
        screen.destroy();
        assertTrue("location updates end with the screen", Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void offlineAccountsWaitInTheQueueUntilTheOutboxSendsThemAndADuplicateStaysBack() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        ActivityController<? extends Activity> list = accounts(home);
        // Offline, both accounts are saved locally with upload_status "0" and nothing reaches the
        // server.
        online(false);
        assertTrue(submit(add(list.get(), "Lotus Supplies", "LS-300", "")).isFinishing());
        // Same name as a pulled account but another customer id: allowed here, the server calls it a duplicate.
        assertTrue(submit(add(list.get(), "Metro Office Mart", "MOM-999", "")).isFinishing());
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(db().getAllPendingAccount().get(0).getUpload_status(), db().getAllPendingAccount().get(1).getUpload_status()));
        assertTrue(server.uploads("account").isEmpty());
        resume(list);
        assertTrue(shows(list.get(), "Lotus Supplies", "Harbour Stationers"));
        // The offline duplicate is listed beside the pulled account until an upload marks it.
        assertEquals(3, count(list.get(), "Metro Office Mart")); // two accounts and Harbour's master account

        online(true);
        // Opening the outbox starts the upload service, which runStarted then plays; both queued
        // accounts are sent in order.
        home.findViewById(R.id.outboxLL).performClick(); // the outbox starts the upload service
        Activity outbox = Screens.follow(home);
        runStarted(ConnectionPushDataToSever.class);
        assertEquals(Arrays.asList("Lotus Supplies", "Metro Office Mart"), Arrays.asList(server.uploads("account").get(0).get("account_name"), server.uploads("account").get(1).get("account_name")));
        assertEquals(1, db().getAllPendingAccount().size());
        // The account the server calls a duplicate stays queued with status "2" and is hidden from
        // the list.
        assertEquals("2", db().getAllPendingAccount().get(0).getUpload_status());
        resume(list);
        assertEquals(2, count(list.get(), "Metro Office Mart")); // the duplicate is hidden

        // Opening the outbox again starts another upload run, and a row with status "2" is not
        // sent again.
        Robolectric.buildActivity(outbox.getClass()).setup(); // the outbox opened again
        runStarted(ConnectionPushDataToSever.class);
        assertEquals(2, server.uploads("account").size()); // the duplicate is not sent again
    }

    @Test
    public void accountShowsInformationProfileFormsToFillPinsSearchAndIsDeleted() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        // The download service started at sign-in runs first, so the account's forms are stored
        // before the details screen opens.
        runStarted(DownloadService.class);
        ActivityController<? extends Activity> list = accounts(home);
        // The row is opened by its address text, which finds the same account as its name.
        Activity details = open(list.get(), "12 MG Road");
        assertTrue(shows(details, "M", "Metro Office Mart", "+91 8000000001", "12 MG Road", "Daily sales capture"));

        details.findViewById(R.id.accountCrossIcon).performClick();
        details.findViewById(R.id.accountInfoIcon).performClick();
        assertTrue(shows(Screens.follow(details), "MOM-100", "buying@metro.example", "Ashok Nagar", "India", "Karnataka", "Bengaluru", "12.9750,77.6060"));
        details.findViewById(R.id.accountProfileIcon).performClick();
        assertTrue(shows(Screens.follow(details), "Segment", "Retail", "Annual volume", "1200"));

        details.findViewById(R.id.formPinIcon).performClick();
        // Pressing the pin stores a form pin for this account, expected under key "502" with type
        // "3".
        assertTrue(db().getAccountFormPinInfo("3", "acc-7f3e-0001").containsKey("502"));

        Shadows.shadowOf(details).clickMenuItem(R.id.search_form);
        type(details, R.id.ed_account_search, "visit");
        Screens.settle(300);
        assertTrue(shows(details, "No match found"));
        // Search ignores case: "SALES" finds "Daily sales capture", while "visit" matches nothing.
        type(details, R.id.ed_account_search, "SALES");
        Screens.settle(300);
        assertTrue(shows(details, "Daily sales capture"));
        details.findViewById(R.id.im_back_button).performClick();

        Shadows.shadowOf(details).clickMenuItem(R.id.delete_account);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(2000);
        assertEquals("acc-7f3e-0001", server.uploads("account_delete").get(0).get("guid"));
        // An empty delete queue shows the server accepted the delete.
        assertTrue(db().getAllPendingAccountDelete().isEmpty());
        resume(list);
        assertFalse(shows(list.get(), "12 MG Road"));
    }

    @Test
    public void formFilledForAnAccountIsDoneForThatAccountOnlyAndNotOfferedAgain() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        runStarted(DownloadService.class);
        ActivityController<? extends Activity> list = accounts(home);
        Activity details = open(list.get(), "12 MG Road");
        press(details, "Done");
        assertTrue(shows(details, "No forms have been submitted"));
        assertFalse(shows(details, "Daily sales capture"));
        press(details, "To do");
        press(details, "Daily sales capture");
        // The dialog's select option is what opens the form screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.selectTv).performClick();
        Activity form = Screens.follow(details);
        Screens.find(form, "Yes").performClick();
        Screens.find(form, "Submit").performClick();
        Screens.settle(1000);
        runStarted(ConnectionPushDataToSever.class);
        // The submitted form carries this account's guid, so it is counted for this account only.
        assertEquals("acc-7f3e-0001", server.uploads("form").get(0).get("cust_guid"));

        press(details, "Done");
        assertTrue(shows(details, "Daily sales capture", "1 submitted"));
        press(details, "To do");
        TimeZone zone = TimeZone.getDefault();
        // The app's day ends at 18:29 GMT (23:59 IST); east of IST, today's date is inside that day at any hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"));
        try {
            press(details, "Daily sales capture");
        } finally {
            // The default zone is restored in finally, so a failed press cannot leave other tests
            // running in a changed zone.
            TimeZone.setDefault(zone);
        }
        Dialog again = ShadowDialog.getLatestDialog();
        // A missing select option leaves only cancel, since the single allowed submission was
        // made.
        assertNull(again.findViewById(R.id.selectTv)); // the one submission allowed was made: cancel only
        again.findViewById(R.id.cancelTv).performClick();

        Activity other = open(list.get(), "Harbour Stationers");
        press(other, "Done");
        assertTrue(shows(other, "No forms have been submitted"));
    }

    @Test
    public void leadFromTheServerIsListedOpenedActedOnAndItsReminderNotifies() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        // The lead download runs first, so the dashboard count and lists see the server's lead.
        runStarted(DownloadLeadService.class);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2); // the dashboard's leads page
        Screens.settle(500);
        // The dashboard's third page shows one lead.
        assertEquals("1", ((android.widget.TextView) home.findViewById(R.id.leads_count)).getText().toString());
        home.findViewById(R.id.leads_count_linear).performClick();
        Activity leadsTab = Screens.follow(home);
        Screens.settle(500);
        assertTrue(shows(leadsTab, "Leads", "Kiran Stores", "kiran@stores.example"));

        Activity lead = open(leadsTab, "Kiran Stores");
        assertTrue(shows(lead, "Kiran Stores", "+91 7000000001", "Bengaluru", "Wants two printers."));
        type(lead, R.id.lead_action_text, "Sent the quote.");
        press(lead, "Save Action");
        runStarted(ConnectionPushDataToSever.class);
        Map<String, Object> action = server.uploads("lead_action").get(0);
        // The saved action is uploaded with the lead's guid and typed text, after which its queue
        // is empty.
        assertEquals(Arrays.asList("lead-5c1a-0001", "Sent the quote."), Arrays.asList(action.get("lead_guid"), action.get("lead_act_text")));
        assertTrue(db().getAllPendingActionLeads().isEmpty());

        press(lead, "Reminder");
        // The reminder is set for tomorrow at 10:30 through the date and then the time picker.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(200);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), 10, 30, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) lead.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Both sides are divided by 1000 because the Calendar keeps the milliseconds it had at
        // getInstance, which set does not clear.
        assertEquals(when.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // Sending the alarm's PendingIntent fires the reminder as the system would.
        alarm.operation.send(); // the alarm goes off
        Screens.settle(300);
        Notification shown = Shadows.shadowOf((NotificationManager) lead.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Follow up with Kiran Stores", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the screen with bottom_pos 3.
        assertEquals(3, Shadows.shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("bottom_pos", 0));

        // The hot leads list lists the lead, and a search with no match hides it.
        Activity more = Screens.start(new Intent(home, MoreLeadsActivity.class).putExtra("filter", "hotleads"));
        Screens.settle(300);
        assertTrue(shows(more, "Kiran Stores"));
        type(more, R.id.lead_search, "zzz");
        Screens.settle(300);
        assertFalse(shows(more, "Kiran Stores"));
    }
}
