/*
 * Drives the app end to end under Robolectric, starting from LoginActivity or HomePageActivity and
 * moving between screens with the Screens helpers. It covers sign-in, the first sync run by
 * Screens.runServices, home's tabs and search, the drawer, session renewal, the update screen,
 * password reset, the profile picture and the profile screen. The base class supplies the
 * accounts, signIn and the server whose recorded uploads, issued reset codes and session expiry
 * the tests inspect. Much of the checked state lives in the "infogeon" shared preferences, read
 * and seeded through prefs(). Screen content is read from the visible texts Screens collects, so a
 * Screens.settle wait comes before reading anything background work fills in.
 */
package garmevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import garmevo.dell.supplies.MyFirebaseMessagingService;
import garmevo.infogeonlib.Activity.AppUpdatesCheckActivity;
import garmevo.infogeonlib.Activity.ChannelDetailsActivity;
import garmevo.infogeonlib.Activity.ChannelListFragment;
import garmevo.infogeonlib.Activity.ContentFragment;
import garmevo.infogeonlib.Activity.DocumentDownloadManagerActivity;
import garmevo.infogeonlib.Activity.ForgotPassword;
import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.Activity.LandingHomeFragmentRedesign;
import garmevo.infogeonlib.Activity.LeadsActivity;
import garmevo.infogeonlib.Activity.LoginActivity;
import garmevo.infogeonlib.Activity.OnDemandReportListActivity;
import garmevo.infogeonlib.Activity.OutBoxListActivity;
import garmevo.infogeonlib.Activity.ProfileActivityTab;
import garmevo.infogeonlib.Activity.ProfilePictureUpdate;
import garmevo.infogeonlib.Activity.ReportsFragment;
import garmevo.infogeonlib.Activity.UserSearchActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Sign in, home and its tabs, from the program's start, and the stand-in server's session and upload checks. */
public class SignInHomeTest extends AppTest {

    /**
     * This is the same preferences file Screens.runServices polls for is_first_time, so tests can
     * seed or check the app's flags, session and feature code.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    /** The title and message of the last toast (InfogeonUtil's custom toast). */
    private static List<String> toast() {
        // Reads the custom toast's view, whose first two children are the title and message
        // TextViews; it expects a toast to have been shown.
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        return Arrays.asList(((TextView) view.getChildAt(0)).getText().toString(), ((TextView) view.getChildAt(1)).getText().toString());
    }

    /** Firebase hands the app a new push token. */
    private static void newPushToken(String token) {
        // Runs MyFirebaseMessagingService with the NEW_TOKEN action and a token extra, the way a
        // token refresh would reach the app.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)).create().startCommand(0, 1);
    }

    /**
     * Clicks every drawer row whose item equals the title, then follows to the screen that click
     * started; when no row matches, the same screen comes back.
     */
    private static Activity pressDrawerRow(Activity screen, String title) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        return Screens.follow(screen);
    }

    @Test
    public void signInFromTheStartRunsTheFirstSyncAndHomeShowsTheServersContent() throws Exception {
        // The token arrives before sign-in, so the sign-in flow must upload it; the push_token
        // upload is checked just below.
        newPushToken("fcm-token-1");
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        assertEquals(HomePageActivity.class, home.getClass());
        assertEquals("fcm-token-1", server.uploads("push_token").get(0).get("token"));
        assertEquals(4, ((ListView) home.findViewById(R.id.left_drawer)).getAdapter().getCount()); // Home, Outbox, Downloads, Log out: no Users
        // Runs the first sync, after which is_first_time turns false and home stops showing its
        // progress bar.
        Screens.runServices();
        assertFalse(prefs().getBoolean("is_first_time", true));
        assertEquals(View.GONE, home.findViewById(R.id.layoutProgressBar).getVisibility());
        List<String> shown = Screens.texts(home);
        // Relies on the depth-first order of the collected texts: the greeting is the second
        // visible text on home.
        assertTrue(shown.toString(), shown.get(1).startsWith("Hi Ravi"));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Product Training", "Safety and Compliance", "0%", "Forklift Safety", "Report on each store visit.")));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Home", "Channels", "Reports", "Leads")));
        assertEquals("0%", ((TextView) home.findViewById(R.id.module_completion)).getText().toString()); // ContentFragment: none completed yet
        // Writes a completed module straight into the local database under channel '999', which no
        // synced channel uses.
        new InfogeonDatabaseHandler(home).getWritableDatabase().execSQL("INSERT INTO modules (mid, chid, completed_date) VALUES ('99', '999', '1700000000')");
        for (Fragment landing : ((HomePageActivity) home).getSupportFragmentManager().getFragments()) // a completed module in no listed channel does not count
            for (Fragment f : landing.getChildFragmentManager().getFragments())
                if (f instanceof ContentFragment) landing.getChildFragmentManager().beginTransaction().detach(f).attach(f).commitNow();
        // Gives the re-attached fragment time to reload before its percentage is read.
        Screens.settle(500);
        // The figure stays 0%, so a completion counts only when its module belongs to a listed
        // channel.
        assertEquals("0%", ((TextView) home.findViewById(R.id.module_completion)).getText().toString());
    }

    @Test
    public void theTabsSearchTheirContentAndTheirTilesOpenTheirScreens() throws Exception {
        HomePageActivity home = (HomePageActivity) signIn(FIELD_USER, FIELD_PASSWORD);
        Screens.runServices();
        // Both views are fetched once, up front, from the activity's top-level fragments.
        View landing = fragmentView(home, LandingHomeFragmentRedesign.class), channels = fragmentView(home, ChannelListFragment.class);
        assertEquals("2", ((TextView) landing.findViewById(R.id.form_count)).getText().toString()); // ReportsFragment's tiles
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(home);
        db.insertContentPendingJson("11", "2", "{\"liked\":\"1\"}"); // a queued like: the outbox does not list it
        // The outbox tile counts only pending items it lists, so the queued like leaves it at 0.
        assertEquals("0", outboxTile(home));
        AccountPendingBean account = new AccountPendingBean();
        account.setAcc_name("Lotus Supplies");
        db.insertAccountPendingData(account);
        // One pending account, added the same way a saved account would be, raises the tile to 1.
        assertEquals("1", outboxTile(home));
        landing.findViewById(R.id.formsLL).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // its own click started, and follow below starts the data tile's screen.
        assertEquals(2, Shadows.shadowOf(home).getNextStartedActivity().getIntExtra("bottom_pos", 0));
        landing.findViewById(R.id.outboxLL).performClick();
        assertEquals(OutBoxListActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        landing.findViewById(R.id.dataLL).performClick();
        Activity analytics = Screens.follow(home);
        WebView web = (WebView) analytics.findViewById(R.id.webview01);
        // Feeds the page's WebViewClient two links: one on the app's own host stays in the
        // WebView, and the other goes to an outside activity.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://apps.vendor.example/insights/sales");
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page"); // another host opens outside the app
        assertEquals("https://apps.vendor.example/insights/sales", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/page", Shadows.shadowOf(analytics).getNextStartedActivity().getDataString());

        // Opening search shows the search field; each setText re-runs the search, and the wait
        // lets its results post before the texts are read.
        landing.findViewById(R.id.search_button).performClick();
        ((TextView) landing.findViewById(R.id.ed_account_search)).setText("forklift");
        Screens.settle(1500);
        List<String> shown = Screens.texts(home);
        assertTrue(shown.toString(), shown.contains("Forklift safety course") && !shown.contains("Report on each store visit."));
        ((TextView) landing.findViewById(R.id.ed_account_search)).setText("store visit");
        Screens.settle(1500);
        shown = Screens.texts(home);
        // Each hit is followed by its kind label, so the text after the form's title is "Form".
        assertEquals(shown.toString(), "Form", shown.get(shown.indexOf("Store visit report") + 1)); // forms are found too
        ((TextView) landing.findViewById(R.id.ed_account_search)).setText("Forklift Course");
        Screens.settle(1500);
        shown = Screens.texts(home);
        // The first text is the query itself, since the search field is a TextView, and it is
        // followed by the hit's title, kind and module.
        assertEquals(Arrays.asList("Forklift Course", "Forklift safety course", "Document", "Forklift Safety"), shown.subList(0, 4)); // later words narrow the hits: the document, not its module
        landing.findViewById(R.id.im_back_button).performClick(); // the search closes and home shows again
        Screens.settle(500);
        assertTrue(Screens.texts(home).contains("Report on each store visit."));

        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // After the bottom bar moves to Channels, that tab's own search field filters the channel
        // list.
        channels.findViewById(R.id.search_button).performClick();
        ((TextView) channels.findViewById(R.id.ed_account_search)).setText("safety");
        Screens.settle(1500);
        shown = Screens.texts(home);
        assertTrue(shown.toString(), shown.contains("Warehouse and field safety.") && !shown.contains("Printers, toner and service basics."));
        ((ViewGroup) channels.findViewById(R.id.accounts_list_view)).getChildAt(0).performClick();
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The channel's name travels to ChannelDetailsActivity as the channel_name extra.
        assertEquals("Safety and Compliance", opened.getStringExtra("channel_name"));
    }

    /** The outbox tile's count, as the reports tab shows it when its view is made again. */
    private static String outboxTile(HomePageActivity home) {
        // Scans the child fragments of every top-level fragment and uses the first ReportsFragment
        // found.
        for (Fragment landing : home.getSupportFragmentManager().getFragments())
            for (Fragment f : landing.getChildFragmentManager().getFragments())
                if (f instanceof ReportsFragment) {
                    // Detaching and re-attaching rebuilds the fragment's view, which re-reads the
                    // count from the database instead of keeping the stale number.
                    landing.getChildFragmentManager().beginTransaction().detach(f).attach(f).commitNow();
                    Screens.settle(100);
                    return ((TextView) f.getView().findViewById(R.id.outbox_count)).getText().toString();
                }
        throw new AssertionError("no ReportsFragment");
    }

    private static View fragmentView(HomePageActivity home, Class<?> cls) {
        // Only top-level fragments are searched, and the view of the first instance of the class
        // is returned.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void signInChecksShowTheLoginScreensMessages() throws Exception {
        // Built directly rather than through signIn, so the form is checked before any session
        // exists.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView email = (TextView) login.findViewById(R.id.email), password = (TextView) login.findViewById(R.id.password);
        // With both fields empty, one press sets both errors.
        Screens.find(login, "Login").performClick();
        assertEquals("Please enter a email address", email.getError().toString());
        assertEquals("Please enter your Password", password.getError().toString());
        // "a@b" fails the email format check, so a different email error replaces the empty-field
        // one.
        email.setText("a@b");
        Screens.find(login, "Login").performClick();
        assertEquals("Please enter valid email address", email.getError().toString());
        // Once the email is valid, the empty password still blocks the request.
        email.setText(FIELD_USER);
        Screens.find(login, "Login").performClick();
        assertEquals("Please enter your Password", password.getError().toString());

        password.setText("wrong-password");
        Screens.find(login, "Login").performClick();
        // A wrong password reaches the server, so the wait lets the reply come back and raise the
        // error toast; no login flag is saved.
        Screens.settle(3000);
        assertEquals(Arrays.asList("Error", "Invalid email or password."), toast());
        assertFalse(prefs().getBoolean("already_login", false));

        // A null active network makes the device look offline, and the check runs before any
        // request, so even the right password gets the no-internet toast.
        Shadows.shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        password.setText(FIELD_PASSWORD);
        Screens.find(login, "Login").performClick();
        Screens.settle(1000);
        assertEquals(Arrays.asList("No internet", "Please turn on your Wi-Fi or Mobile Data for continue."), toast());
    }

    @Test
    public void theDrawerReachesItsScreensAndLogOutReturnsToSignIn() throws Exception {
        // The admin account gets a Users row, unlike the four-row drawer a field user sees.
        Activity home = signIn(ADMIN_USER, ADMIN_PASSWORD);
        // Each press starts from home, so home's drawer is reused and the started screen comes
        // back through follow.
        assertEquals(UserSearchActivity.class, pressDrawerRow(home, "Users").getClass());
        assertEquals(DocumentDownloadManagerActivity.class, pressDrawerRow(home, "Downloads").getClass());
        Activity outbox = pressDrawerRow(home, "Outbox");
        assertEquals(OutBoxListActivity.class, outbox.getClass());
        // Logging out from the Outbox screen's own drawer returns to sign-in and drops the stored
        // Cookie.
        assertEquals(LoginActivity.class, pressDrawerRow(outbox, "Log out").getClass());
        assertFalse(prefs().contains("Cookie"));
    }

    @Test
    public void theBottomTabsFollowTheFeatureCode() throws Exception {
        // Offline, so the homes built in tabs make no requests and show only what the seeded
        // preferences decide.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Each digit of the code switches one tab after Home, in the order Channels, Reports,
        // Leads: "010" keeps only Reports and "101" keeps Channels and Leads.
        assertEquals(Arrays.asList("Home", "Reports"), tabs("010", OnDemandReportListActivity.class));
        assertEquals(Arrays.asList("Home", "Channels", "Leads"), tabs("101", ChannelListFragment.class, LeadsActivity.class));
    }

    /** Opens home (offline, after the first run) with the given feature code; returns the tab titles and checks the pages after Home. */
    private static List<String> tabs(String values, Class<?>... pages) {
        // commit writes synchronously, so the activity built next already sees the skipped first
        // run, the saved login and the feature code.
        prefs().edit().putBoolean("is_first_time", false).putBoolean("already_login", true).putString("values", values).commit();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        AHBottomNavigation bar = (AHBottomNavigation) home.findViewById(R.id.bottom_navigation);
        List<String> titles = new ArrayList<>();
        // Tab titles are resolved with the activity as context, since items may hold string
        // resources.
        for (int i = 0; i < bar.getItemsCount(); i++) titles.add(bar.getItem(i).getTitle(home));
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter();
        // Home is always page 0, so the adapter holds one more page than the classes passed.
        assertEquals(pages.length + 1, adapter.getCount());
        // getItem builds the page's fragment, and its class is compared in the same order as the
        // tab titles.
        for (int i = 0; i < pages.length; i++) assertEquals(pages[i], adapter.getItem(i + 1).getClass());
        return titles;
    }

    @Test
    public void anExpiredSessionIsRenewedSilentlyAndLaterCallsUseTheNewOne() throws Exception {
        signIn(FIELD_USER, FIELD_PASSWORD);
        // The sync stores Cookie and token, which are captured before the server forgets every
        // session.
        Screens.runServices();
        String oldCookie = prefs().getString("Cookie", ""), oldToken = prefs().getString("token", "");
        server.expireSessions();
        // A direct call with the old session gets 401, kept in WebServiceUtil's static
        // responseMessageCode.
        WebServiceUtil.callWebServicesUserProfile(oldCookie, oldToken);
        assertEquals("401", WebServiceUtil.responseMessageCode);

        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        // The new home activity renews the session in the background; the wait lets the new Cookie
        // be saved.
        Screens.settle(4000);
        String newCookie = prefs().getString("Cookie", "");
        assertNotEquals(oldCookie, newCookie);
        // Removing first_name means only the refresh after resume can bring it back, which proves
        // that refresh succeeded.
        prefs().edit().remove("first_name").commit();
        home.pause().resume(); // the profile refresh of onResume, with the activity's own session
        Screens.settle(3000);
        assertEquals("Ravi", prefs().getString("first_name", ""));
        // The Cookie is unchanged, so the refresh used the renewed session without renewing again.
        assertEquals(newCookie, prefs().getString("Cookie", ""));
    }

    @Test
    public void theUpdateScreenOffersTheServersNewerVersion() throws Exception {
        signIn(FIELD_USER, FIELD_PASSWORD);
        Activity update = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AppUpdatesCheckActivity.class).putExtra("update", true));
        // The wait lets the screen fetch the server's version, which is saved as server_app_ver
        // and shown in the message.
        Screens.settle(2000);
        assertTrue(Screens.texts(update).contains("Version 2 is available. Download and install it to update the app."));
        assertEquals(2, prefs().getInt("server_app_ver", 0));
        Screens.find(update, "Download update").performClick();
        // The download starts an outside activity whose data is the APK link.
        assertEquals("https://portal.example/apk/garmevo-supplies.apk", Shadows.shadowOf(update).getNextStartedActivity().getDataString());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCodeAndTheNewOneSignsIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.find(login, "Forgot password?").performClick();
        // The click only records the started intent, and follow starts ForgotPassword from it.
        Activity forgot = Screens.follow(login);
        assertEquals(ForgotPassword.class, forgot.getClass());
        ((TextView) forgot.findViewById(R.id.forgot_email)).setText(FIELD_USER);
        Screens.find(forgot, "Send reset code").performClick();
        Screens.settle(2000);
        // The server keeps the code it mailed for the account, so the test can type the real one.
        String code = server.otp(FIELD_USER);
        assertNotNull(code);
        ((TextView) forgot.findViewById(R.id.reset_code)).setText("000000"); // codes are 6 digits from 100000
        ((TextView) forgot.findViewById(R.id.new_password)).setText("Fresh#2025");
        Screens.find(forgot, "Set new password").performClick();
        Screens.settle(2000);
        // The wrong code leaves the screen open with an error toast.
        assertEquals(Arrays.asList("Error", "Invalid reset code. Please try again."), toast());
        ((TextView) forgot.findViewById(R.id.reset_code)).setText(code);
        Screens.find(forgot, "Set new password").performClick();
        Screens.settle(2000);
        // The right code resets the password and finishes the screen, after which signing in with
        // the new password reaches home.
        assertTrue(forgot.isFinishing());
        assertEquals(HomePageActivity.class, signIn(FIELD_USER, "Fresh#2025").getClass());
    }

    @Test
    public void aUserWithoutPictureSetsOneAndTheProfilePullReturnsIt() throws Exception {
        // This account has no picture, so signing in lands on ProfilePictureUpdate instead of
        // home.
        Activity screen = signIn("nisha@garmevo.example", "Nisha#2024");
        assertEquals(ProfilePictureUpdate.class, screen.getClass());
        Screens.find(screen, "Choose a picture").performClick();
        // A 64×64 PNG written to the cache directory serves as the picked image.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the picker request the button started with RESULT_OK and the file's Uri, as a
        // picker would.
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screens.find(screen, "Save picture").performClick();
        Screens.settle(3000);
        // The first profile_picture upload the server recorded carries the URL it gave the
        // picture.
        Map<String, Object> upload = server.uploads("profile_picture").get(0);
        Activity home = Screens.follow(screen);
        Screens.settle(2000);
        assertEquals(HomePageActivity.class, home.getClass());
        // The profile pull after reaching home stores that same URL as user_pic.
        assertEquals(upload.get("url"), prefs().getString("user_pic", ""));
    }

    @Test
    public void theProfileShowsGroupsAndModulesWithPointsAndLogsOut() throws Exception {
        // A token of its own, so the push_token upload checked at the end belongs to this test.
        newPushToken("fcm-token-2");
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        Screens.runServices();
        home.findViewById(R.id.leaderboardLL).performClick();
        Activity profile = Screens.follow(home);
        assertEquals(ProfileActivityTab.class, profile.getClass());
        Screens.settle(1000);
        // Expanding basic info and the incomplete list makes their rows visible; Screens.texts
        // skips views that are not shown.
        profile.findViewById(R.id.basicInfoRL).performClick();
        profile.findViewById(R.id.inCompleteLL).performClick();
        Screens.settle(1000);
        List<String> shown = Screens.texts(profile);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ravi", "Kumar", "Sales North,", "+91 9800000102", FIELD_USER, "Completed(0)", "Printer Basics", "Forklift Safety")));
        // The line two after a module's title holds its points.
        assertTrue(shown.toString(), shown.get(shown.indexOf("Printer Basics") + 2).endsWith(", Points: 18")); // 10 for viewing all, 8 of its quiz
        Screens.find(profile, "Logout").performClick();
        Screens.settle(2000);
        // Logout finishes at sign-in and clears already_login.
        assertEquals(LoginActivity.class, Screens.follow(profile).getClass());
        assertFalse(prefs().getBoolean("already_login", false));
        // The first push_token upload gains a _deleted key once logout removes the token on the
        // server.
        assertTrue(server.uploads("push_token").get(0).containsKey("_deleted"));
    }
}
