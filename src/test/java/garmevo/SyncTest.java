/*
 * Robolectric tests that sign in as the field user, run the started download and upload services
 * by hand, and then check the local store, the "infogeon" preferences, the broadcasts sent and
 * what the server received. runStarted drains the services queued on the application and builds
 * each one through Robolectric, so a service started by another runs in the same loop.
 * queueOneOfEachKind fills the outbox that the upload tests empty, and assertEachKindWasSent
 * checks the server counts, the emptied tables and the chat message in Firebase. online switches
 * connectivity through the ConnectivityManager shadow, and server.expireSessions before an upload
 * forces the re-login whose new Cookie the tests compare.
 */
package garmevo;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import garmevo.infogeonlib.Activity.ConnectionPushDataToSever;
import garmevo.infogeonlib.Activity.DownloadContentService;
import garmevo.infogeonlib.Activity.DownloadLeaderBoardService;
import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.Activity.JobIntentConnectionService;
import garmevo.infogeonlib.Activity.NetworkSchedulerService;
import garmevo.infogeonlib.Activity.OutBoxListActivity;
import garmevo.infogeonlib.Activity.ProfileActivityTab;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The download and upload services as a whole, and the store rules they rest on. */
public class SyncTest extends AppTest {

    /**
     * A new handler on each call, over the Robolectric application context; callers may keep one,
     * as the first test does, or call again.
     */
    private static InfogeonDatabaseHandler db() {
        return new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * The file the tests read pull watermarks, counters and the session Cookie from.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    /** Runs the started services of the given classes (all when none is given) as the system would, and those they start; drops the others. */
    @SuppressWarnings("unchecked")
    private static List<String> runStarted(Class<?>... only) throws Exception {
        List<String> ran = new ArrayList<>();
        // Settles before the first read and again after each service, so a service queued by the
        // one just run is seen by the same loop.
        Screens.settle(1500);
        Intent next;
        // getNextStartedService removes each intent it returns, so the loop ends once no start is
        // left and no intent is run twice.
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            // A start filtered out here is already off the queue, so it is dropped, not deferred;
            // with no classes given, every start runs.
            if (only.length > 0 && !Arrays.asList(only).contains(cls)) continue;
            // create then startCommand(0, 1) mirrors the system's onCreate and onStartCommand with
            // start id 1, and the intent passed to buildService is the one the service receives.
            Robolectric.buildService(cls, next).create().startCommand(0, 1);
            // Simple names in start order, so tests can assert which services ran.
            ran.add(cls.getSimpleName());
            Screens.settle(1500);
        }
        return ran;
    }

    /**
     * Scans every broadcast the application has sent so far, so it tells whether the action was
     * ever sent, not how often; the action must carry the garmevo.infogeon.intent.action. prefix
     * and the default category.
     */
    private static boolean broadcast(String action) {
        for (Intent b : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (b.getAction().equals("garmevo.infogeon.intent.action." + action) && b.hasCategory(Intent.CATEGORY_DEFAULT)) return true;
        return false;
    }

    private static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null as the active network makes the app see no connection; on gives a connected,
        // available Wi-Fi network with subtype 0.
        Shadows.shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Queues one item of each kind the upload services send, as the screens that make them queue them. */
    private static void queueOneOfEachKind() {
        InfogeonDatabaseHandler db = db();
        // Unix seconds as a string, the form used for the completion and taken times in these
        // rows.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        // The second argument tells the kinds apart: here 0 carries feedback, 1 points, 2 a
        // document's time spent, 3 a quiz result and 4 a SCORM status; the first is the module,
        // quiz or document id.
        db.insertContentPendingJson("11", "0", "{\"entity_type\":\"module\",\"entity_id\":\"11\",\"feedback\":\"Clear and short.\",\"rating\":4}");
        db.insertContentPendingJson("11", "1", "{\"pass_status\":\"1\",\"user_points\":\"10\",\"mid\":\"11\",\"completed_date\":\"" + now + "\"}");
        db.insertContentPendingJson("11", "2", "{\"entity_type\":\"pdf\",\"entity_id\":\"3001\",\"mid\":\"11\",\"time_spent\":40}");
        db.insertContentPendingJson("301", "3", "{\"header\":{\"mid\":\"11\",\"quiz_id\":\"301\",\"score\":\"3\",\"taken_time\":\"" + now + "\"},\"values\":[]}");
        db.insertContentPendingJson("205", "4", "{\"mid\":\"12\",\"docid\":\"205\",\"completion_status\":\"completed\",\"success_status\":\"passed\",\"score_raw\":\"100\"}");
        ModuleChatDataBean chat = new ModuleChatDataBean(); // as the chat room keeps a message written offline
        chat.setKeyId("local-1");
        chat.setFirebaseId("module-11-chat");
        chat.setText("Written offline.");
        chat.setSenderId("102");
        chat.setTimestamp(now);
        chat.setIsReply("0");
        chat.setStatus("1");
        // Goes to the chat table, not the content outbox; assertEachKindWasSent looks for it in
        // Firebase under the firebase id set above.
        db.insertModuleChatData(Collections.singletonList(chat));
        // Lead, lead action and account each go to their own pending table, all built by
        // pending().
        db.insertLeadPendingData(pending("Lotus Leads", "lead-new-1", "{\"lead_m_guid\":\"lead-new-1\",\"lead_c_name\":\"Lotus Leads\",\"lead_c_closed\":\"0\"}"));
        // The action names an existing lead's guid and name, not the new lead queued above.
        db.insertLeadActionPendingData(pending("Kiran Stores", "lead-5c1a-0001", "{\"lead_guid\":\"lead-5c1a-0001\",\"lead_act_text\":\"Quote sent.\",\"lead_act_type\":\"note\"}"));
        db.insertAccountPendingData(pending("Lotus Supplies", "acc-new-1", "{\"data\":{\"guid\":\"acc-new-1\",\"account_name\":\"Lotus Supplies\",\"customer_id\":\"LS-300\"}}"));
        PulseCheckCreatedQuestionBean question = new PulseCheckCreatedQuestionBean();
        question.setGuid("pulse-new-1");
        question.setQuestionTitle("Is the new price list clear?");
        question.setQuestionType(1);
        question.setCreatedDate(now);
        question.setAssignedGroup("21");
        // The empty list is the second argument of the question insert.
        db.insertPulseCheckQuestionData(Collections.singletonList(question), new ArrayList<String>());
        // The answer "4" is the value assertEachKindWasSent expects the pulse_answer upload to
        // carry.
        db.insertPulseCheckRespondData("pulse-0001", "4");
    }

    /**
     * One pending row; the same bean type serves leads, lead actions, accounts and account
     * addresses, stamped with the current Unix seconds and upload_status "0".
     */
    private static AccountPendingBean pending(String name, String guid, String json) {
        AccountPendingBean bean = new AccountPendingBean();
        bean.setAcc_name(name);
        bean.setGuid(guid);
        bean.setJson(json);
        bean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        bean.setUpload_status("0");
        return bean;
    }

    /** Each queued kind reached the stand-in (chat: the Firebase channel) and left the outbox. */
    private void assertEachKindWasSent() {
        // Exactly one upload per kind, so a second send of any queued item fails here just as a
        // missing one does.
        for (String kind : new String[]{"feedback", "points", "metrics", "quiz", "scorm", "lead", "lead_action", "account", "pulse_question", "pulse_answer"})
            assertEquals(kind, 1, server.uploads(kind).size());
        assertEquals("Clear and short.", server.uploads("feedback").get(0).get("feedback"));
        assertEquals("Lotus Leads", server.uploads("lead").get(0).get("lead_c_name"));
        assertEquals("4", server.uploads("pulse_answer").get(0).get("answer"));
        // The outbox count does not cover every table (it reads 8 after eleven items are queued),
        // so the pending chat and lead-action lists are checked on their own.
        assertEquals(0, db().getOutboxDataCount());
        assertTrue(db().getAllPendingUploadChatList().isEmpty() && db().getAllPendingActionLeads().isEmpty());
        final List<Object> messages = new ArrayList<>();
        // Reads the channel once; the listener collects each message's text, and the settle below
        // gives the callback time to run before the check.
        FirebaseDatabase.getInstance().getReference("channels/module-11-chat/messages").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot m : snapshot.getChildren()) messages.add(m.getValue(ModuleChatDataBean.class).getText());
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        Screens.settle(100);
        assertTrue(messages.toString(), messages.contains("Written offline."));
    }

    @Test
    public void signInSyncFillsTheStoreKeepsItsWatermarksAndTellsHomeAndTheLeaderboard() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        // containsAll rather than equality, because other services may also start and run.
        assertTrue(runStarted().containsAll(Arrays.asList("DownloadService", "DownloadContentService", "DownloadLeadService", "DownloadImageService")));
        InfogeonDatabaseHandler db = db();
        assertEquals("Product Training", db.getAllChannelList("1", "").get(0).getChannel_name());
        assertEquals("Printer Basics", db.getAllModulesListByMid("11").get(0).getModule_name());
        assertEquals(6, db.getAllModulesDocumentsListByChid("11").size());
        assertEquals(3, db.getQuizQuestionsById("301").size());
        assertTrue(db.getReportListFromNid("502").get(0).getRules().contains("branching"));
        assertEquals(7, db.retrieveWebfromFields("501", "").size());
        assertEquals(Arrays.asList("Metro Office Mart", "Harbour Stationers"), new ArrayList<>(db.getAllAccountsGuidsNames().values()));
        assertEquals(2, db.getAllAccountProfileFieldData("0").size());
        assertEquals(2, db.getAllAccountProfileFieldUserData("acc-7f3e-0001").size());
        assertEquals(2, db.getAllTaxonomyByPid("0", "Country_List").size());
        assertEquals("Kiran Stores", db.getFilteredDFWLeads("0", "3", "").get(0).getLead_c_name());
        assertEquals(1, db.getPulseCheckAssignedQuestionList("-1").size());
        InstantAlertBean alert = db.getAllInstantAlerts("").get(0);
        assertEquals(Arrays.asList("801", "Stock-out alert", "ia-801"), Arrays.asList(alert.getAlertId(), alert.getTitle(), alert.getFirebaseId()));
        assertEquals("Star of the month", db.getRewardsDataList("").get(0).getTitle());
        assertEquals(2, db.getCodeSearchValues("TN-100").size());
        // Each watermark holds a Unix-seconds string; the "0" default makes a missing key fail,
        // and a value above zero shows that the pull stored its time.
        for (String key : new String[]{"last_contents_pulled_time", "last_modules_pulled_time", "last_documents_pulled_time", "last_quiz_header_pulled_time",
                "last_report_pulled_time", "last_accounts_pulled_time", "last_accounts_profile_field_pulled_time", "last_accounts_profile_field_data_pulled_time",
                "taxonomy_pulled_time", "code_header_pulled_time", "code_values_pulled_time", "lead_data_pulled_time"})
            assertTrue(key, Long.parseLong(prefs().getString(key, "0")) > 0);
        assertEquals(1, prefs().getInt("pulse_check_question", 0));
        assertEquals(2, prefs().getInt("server_app_ver", 0));
        assertTrue(broadcast("DATA_PROCESS_HOME_REFRESH_RESPONSE") && broadcast("DATA_PROCESS_HOME_IMAGE_RESPONSE") && broadcast("APP_UPDATE_RESPONSE"));
        assertTrue(new File(home.getExternalFilesDir("Garmevo/") + "/Files/4001.png").length() > 0); // home slide
        // The image cache names each file by the hashCode of its URL, so the test rebuilds the
        // name from the same URL.
        assertTrue(new File(home.getCacheDir(), "ImageCache/" + "https://portal.example/images/question-3012.png".hashCode()).length() > 0); // quiz image

        // the next start is no longer the first: the chats and the form points are pulled too
        Robolectric.buildActivity(HomePageActivity.class).setup();
        // Only DownloadContentService runs; any other start from the new home screen is taken off
        // the queue and dropped by runStarted.
        runStarted(DownloadContentService.class);
        assertEquals(2, db.getAllFormFieldPointsData("501").size());
        assertTrue(Long.parseLong(prefs().getString("field_points_pulled_time", "0")) > 0);

        // the leaderboard is fetched on the first visit and refreshed by its service on the next
        ActivityController<ProfileActivityTab> profile = Robolectric.buildActivity(ProfileActivityTab.class).setup();
        // Gives the first visit's leaderboard fetch time to finish before the store is read.
        Screens.settle(2000);
        String board = db.getLeaderboardData(ProfileActivityTab.gid);
        assertTrue(board, board.contains("Ravi"));
        // Overwrites the board with an empty one, so the later check for Ravi passes only if the
        // service stores a fresh board.
        db.insertLeaderboardData(ProfileActivityTab.gid, "{\"leaderboard\":{}}"); // an older board
        // Pause then resume runs onResume again, which is the second visit that starts the refresh
        // service.
        profile.pause().resume();
        assertEquals(Arrays.asList("DownloadLeaderBoardService"), runStarted(DownloadLeaderBoardService.class));
        assertTrue(db.getLeaderboardData(ProfileActivityTab.gid).contains("Ravi"));
        assertTrue(broadcast("DATA_PROCESS_LEADERBBOARD_RESPONSE"));
    }

    @Test
    public void pullToRefreshSendsTheQueueAndTheNextPullBringsOnlyWhatChanged() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        runStarted();
        // The final account count of 1 then shows that this row stayed absent through both pulls.
        db().getWritableDatabase().execSQL("DELETE FROM accounts WHERE guid = 'acc-7f3e-0002'"); // unchanged on the server: not pulled again
        AccountPendingBean address = pending("Metro Office Mart", "acc-7f3e-0001", "{\"data\":{\"guid\":\"acc-7f3e-0001\",\"street\":\"14 MG Road\"}}");
        // The pending address uses the local account id, read from the stored row, as its id.
        address.setId(Integer.parseInt(db().getAllAccountsData("acc-7f3e-0001").get(0).getAccount_id()));
        db().insertAccountAddressPendingData(address);
        db().insertContentPendingJson("11", "1", "{\"pass_status\":\"1\",\"user_points\":\"10\",\"mid\":\"11\",\"completed_date\":\"" + System.currentTimeMillis() / 1000 + "\"}");
        db().insertMyPinsData("lead-5c1a-0001", "4"); // as the lead's screen pins it
        // A second pin, of type 0, sits beside the lead pin; the final count of two pins expects
        // both to survive the pulls.
        db().insertMyPinsData("1", "0");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is a private field of SwipeRefreshLayout, so reflection fetches it
        // to fire a pull as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The first pull sends the queue and downloads; the second must bring back only what
        // changed, leaving the deleted account out.
        for (int pull = 0; pull < 2; pull++) {
            // Set to refreshing before each pull, so the isRefreshing check that follows shows the
            // app turned the spinner off.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            assertTrue(runStarted().containsAll(Arrays.asList("ConnectionPushDataToSever", "DownloadService", "DownloadContentService", "DownloadLeadService")));
            assertFalse(swipe.isRefreshing());
        }
        assertEquals("14 MG Road", server.uploads("address").get(0).get("street"));
        assertTrue(db().getAllPendingAccountAddress().isEmpty());
        assertEquals("14 MG Road", db().getAllAccountsData("acc-7f3e-0001").get(0).getAccount_address_one());
        assertEquals(1, db().getAllAccountsDataCount());
        assertEquals(1, db().getChannelCompletedModulesCount("1")); // the module passed here comes back completed
        assertEquals(2, db().getAllPinData("").size()); // the module pull keeps the pins of live channels and of leads
    }

    @Test
    public void queuedItemsOfEachKindWaitOfflineThenThePushServiceSendsThemAfterASilentReLogin() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        queueOneOfEachKind();
        assertEquals(8, db().getOutboxDataCount()); // what the outbox lists: the document metric is not one of them
        online(false);
        // Started while offline: the service runs but sends nothing, so the outbox stays at 8 and
        // the server gets no feedback.
        home.startService(new Intent(home, ConnectionPushDataToSever.class));
        runStarted(ConnectionPushDataToSever.class);
        assertEquals(8, db().getOutboxDataCount());
        assertTrue(server.uploads("feedback").isEmpty());

        online(true);
        // The Cookie is kept so the later inequality shows that a new session was stored.
        String oldCookie = prefs().getString("Cookie", "");
        // After this the stored Cookie no longer works, so a changed Cookie afterwards means the
        // service signed in again without the user.
        server.expireSessions();
        Screens.start(new Intent(home, OutBoxListActivity.class)); // it starts the upload when online
        // The one-item list shows that opening the outbox queued exactly one upload start.
        assertEquals(Arrays.asList("ConnectionPushDataToSever"), runStarted(ConnectionPushDataToSever.class));
        assertNotEquals(oldCookie, prefs().getString("Cookie", ""));
        assertEachKindWasSent();
    }

    @Test
    public void whenTheNetworkReturnsTheSchedulerStartsTheJobThatSendsEachKindAfterASilentReLogin() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        online(false);
        assertEquals(Arrays.asList("NetworkSchedulerService"), runStarted(NetworkSchedulerService.class)); // started by home
        queueOneOfEachKind();
        JobScheduler jobs = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // While offline, no job with id 1000 is scheduled yet.
        assertNull(jobs.getPendingJob(1000));

        online(true);
        String oldCookie = prefs().getString("Cookie", "");
        server.expireSessions();
        // The test sends the connectivity broadcast itself after switching the shadow network back
        // on.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle(100);
        assertEquals(NetworkSchedulerService.class.getName(), jobs.getPendingJob(0).getService().getClassName()); // scheduled by home
        assertEquals(JobIntentConnectionService.class.getName(), jobs.getPendingJob(1000).getService().getClassName());
        // the job runs as the framework runs it: the service is created and handed the work
        Method work = JobIntentConnectionService.class.getDeclaredMethod("onHandleWork", Intent.class);
        // onHandleWork is not public, hence setAccessible before it is invoked on a created
        // service.
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(JobIntentConnectionService.class).create().get(), new Intent(home, JobIntentConnectionService.class));
        // Gives the upload work, including the re-login, time to finish before the Cookie and
        // uploads are checked.
        Screens.settle(2000);
        assertNotEquals(oldCookie, prefs().getString("Cookie", ""));
        assertEachKindWasSent();
    }
}
