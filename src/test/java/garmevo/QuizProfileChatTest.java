/*
 * Drives the learning screens end to end against the test backend. quizModule signs in, runs the
 * content download and opens module 11's documents. From there openQuiz and startQuiz press
 * through to the quiz and answer picks options, while runServices runs queued services so results
 * reach the server. State is read back through a fresh InfogeonDatabaseHandler and, for chat,
 * through a one-shot Firebase listener. Tests cover a passing and a failing timed quiz with their
 * uploads, the profile's rewards, leaderboards and certificate, an offline chat message sent once
 * back online, and the notification list with its bell and the insights screen.
 */
package garmevo;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import garmevo.infogeonlib.Activity.CertificateFullScreenActivity;
import garmevo.infogeonlib.Activity.ConnectionPushDataToSever;
import garmevo.infogeonlib.Activity.ModuleDocumentsDetailsActivity;
import garmevo.infogeonlib.Activity.NotificationListActivity;
import garmevo.infogeonlib.Activity.ProfileActivityTab;
import garmevo.infogeonlib.Activity.QuizResultOverviewActivity;
import garmevo.infogeonlib.Activity.QuizSummaryListActivity;
import garmevo.infogeonlib.Activity.UserAchievementsFragment;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Learning: quizzes, certificates, the profile tab, chat and notifications. */
public class QuizProfileChatTest extends AppTest {

    /** Runs the started services of the named classes (simple names) as the system would; drops the others. */
    @SuppressWarnings("unchecked")
    static void runServices(String... names) throws Exception {
        // Loops until the shadow queue is empty, so services started while another runs are
        // handled too. A match runs through create and startCommand and is settled for 2000 ms;
        // any other is dequeued and dropped. Matching on "." plus the name keeps "DownloadService"
        // from matching a class ending in "DownloadContentService".
        Intent s;
        while ((s = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String cls = s.getComponent().getClassName();
            for (String n : names) if (cls.endsWith("." + n)) {
                Robolectric.buildService((Class<? extends Service>) Class.forName(cls), s).create().startCommand(0, 1);
                Screens.settle(2000);
            }
        }
    }

    /** Presses the nearest view holding the text that reacts to a press (a row's text sits inside the row). */
    static void press(Activity a, String text) {
        // Starts from the view showing the text and walks up to the first ancestor with a click
        // listener; the 100 ms settle after the click lets posted work run.
        View v = Screens.find(a, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.settle(100);
    }

    static Object get(Object map, String key) {
        // Unchecked cast: a missing key gives null.
        return ((Map<?, ?>) map).get(key);
    }

    static InfogeonDatabaseHandler db() {
        // Each call builds a new handler on the application context.
        return new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /** Signs in, syncs the content, applies the quiz settings given (SQL) and opens the quiz's module; returns its documents screen. */
    Activity quizModule(String settingsSql) throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        runServices("DownloadContentService");
        // The settings are spliced into the SET clause for quiz 301, so "quiz_limit = '30'"
        // becomes UPDATE quiz_header SET quiz_limit = '30' WHERE quiz_id = '301'. null keeps the
        // downloaded settings. It runs after the download service.
        if (settingsSql != null) db().getWritableDatabase().execSQL("UPDATE quiz_header SET " + settingsSql + " WHERE quiz_id = '301'");
        Activity docs = Screens.start(new Intent(home, ModuleDocumentsDetailsActivity.class).putExtra("mid", "11"));
        Screens.settle(500);
        return docs;
    }

    /** Presses the stand-in's quiz among the module's documents; returns its start screen (startQuiz: its first question). */
    static Activity openQuiz(Activity docs) throws Exception {
        // Presses the quiz's row among the module's documents and returns the screen it opened.
        press(docs, "Printer basics check");
        return Screens.follow(docs);
    }

    static Activity startQuiz(Activity docs) throws Exception {
        Activity start = openQuiz(docs);
        // Goes one step further than openQuiz, past the start screen to the first question.
        press(start, "Start Quiz");
        return Screens.follow(start);
    }

    static ModuleDocumentsDataBean quizDocument() {
        // Looks for document 116 in module 11's list; returns null if absent, so a caller's
        // getDoc_completed would then throw.
        for (ModuleDocumentsDataBean d : db().getAllModulesDocumentsListByChid("11")) if (d.getMdid().equals("116")) return d;
        return null;
    }

    /** Answers the shown question with the option showing this text, then presses the button showing `then`. */
    static void answer(Activity quiz, String option, String then) {
        ((RadioButton) Screens.find(quiz, option)).setChecked(true);
        // The radio button is checked directly rather than clicked, then the named button is
        // pressed through its clickable ancestor.
        press(quiz, then);
    }

    @Test
    public void quizTakenToAPassIsQueuedUploadedAndReviewed() throws Exception {
        Activity start = openQuiz(quizModule(null));
        // The start screen reflects the downloaded settings: 3 questions, a 5-minute limit and a
        // 60% pass mark.
        assertTrue(Screens.texts(start).containsAll(Arrays.asList("Printer basics check", "Questions: 3", "Time limit: 5 Min 0 Sec", "Pass mark: 60%")));
        press(start, "Start Quiz");
        Activity quiz = Screens.follow(start);
        assertTrue(Screens.texts(quiz).contains("1/3"));
        answer(quiz, "Tray 1", "Next");
        answer(quiz, "It clicks", "Next");
        answer(quiz, "A test page", "Submit");
        Activity result = Screens.follow(quiz);
        assertEquals(QuizResultOverviewActivity.class, result.getClass());
        // All three answers correct give 3/3, above the 60% mark.
        assertTrue(Screens.texts(result).contains("3/3"));
        assertEquals("You have passed this quiz.", ShadowToast.getTextOfLatestToast());
        // The result is also queued locally as one pending row of type "3".
        assertEquals(1, db().getAllContentJsonByType("3", "").size());

        // Running the upload service sends that row as one quiz upload, with score "3" and three
        // answer values, and empties the local queue.
        runServices("ConnectionPushDataToSever");
        List<Map<String, Object>> up = server.uploads("quiz");
        assertEquals(1, up.size());
        assertEquals("3", get(up.get(0).get("header"), "score"));
        assertEquals(3, ((List<?>) up.get(0).get("values")).size());
        assertEquals(0, db().getAllContentJsonByType("3", "").size());

        press(result, "View summary");
        Activity summary = Screens.follow(result);
        assertEquals(QuizSummaryListActivity.class, summary.getClass());
        // The summary marks each of the three answers correct, and the chosen option is shown with
        // a tick.
        assertEquals(3, Collections.frequency(Screens.texts(summary), "Your answer is correct."));
        assertTrue(Screens.texts(summary).contains("\u25CF Tray 1  \u2713"));
        // Passing marks document 116 as completed.
        assertEquals(1, quizDocument().getDoc_completed());
    }

    @Test
    public void quizFailsWithShuffledAnswersAndFeedbackWhenTimeIsUpAndCanBeEndedEarly() throws Exception {
        // Turns on feedback and both shuffles, and sets a 30-second limit; the values are SQL
        // literals.
        Activity docs = quizModule("quiz_feedback = '2', shuffle_ques = '1', shuffle_ans = '1', quiz_limit = '30'");
        Activity quiz = startQuiz(docs);
        // Questions and options come shuffled: each is answered by its wrong option's text, and graded as wrong.
        String[] wrong = {"The toner bay", "The lid turns red", "Nothing"}, why = {"No, that holds the toner.", "No.", "No."};
        // Answers only the first two questions, so the third is still open when time runs out.
        // Because of the shuffle, each shown question is found by which wrong option text is on
        // screen, and Check Answer then shows its feedback.
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 3; k++) if (Screens.texts(quiz).contains(wrong[k])) {
                answer(quiz, wrong[k], "Check Answer");
                assertTrue(Screens.texts(quiz).contains(why[k]));
            }
            press(quiz, "Next");
        }
        // Advancing the main looper 31 seconds passes the 30-second limit set above, which raises
        // the time-up dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog timeUp = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your time is up.", ((TextView) timeUp.findViewById(android.R.id.message)).getText().toString());
        // a brief switch to another app leaves the time-up dialog up
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        // Replays pause, stop, restart, start and resume, the order the platform uses when the
        // user leaves and comes back.
        app.callActivityOnPause(quiz);
        app.callActivityOnStop(quiz);
        app.callActivityOnRestart(quiz);
        app.callActivityOnStart(quiz);
        app.callActivityOnResume(quiz);
        assertTrue("the time-up dialog is gone after a brief app switch", timeUp.isShowing());
        // Confirming the dialog submits the attempt and opens the result screen.
        timeUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        Activity result = Screens.follow(quiz);
        // Two wrong answers and one unanswered give 0/3, below the pass mark, so document 116
        // stays not completed.
        assertTrue(Screens.texts(result).contains("0/3"));
        assertEquals("You have failed this quiz.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, quizDocument().getDoc_completed());
        runServices("ConnectionPushDataToSever");
        List<Map<String, Object>> up = server.uploads("quiz");
        assertEquals("0", get(up.get(0).get("header"), "score"));
        List<?> values = (List<?>) up.get(0).get("values");
        assertEquals(2, values.size()); // the third question was not answered in time
        // Each recorded option_id must end in "2", as the wrong options picked above do.
        for (Object v : values) assertTrue(v.toString(), ((String) get(v, "option_id")).endsWith("2"));

        // a second attempt, ended at once: the result is submitted with no answers
        quiz = startQuiz(docs);
        // Ends the attempt before any answer, which asks for confirmation.
        press(quiz, "End quiz");
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Should you end this quiz you would have lost an attempt to complete it.",
                ((TextView) end.findViewById(android.R.id.message)).getText().toString().trim());
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertEquals(QuizResultOverviewActivity.class, Screens.follow(quiz).getClass());
        runServices("ConnectionPushDataToSever");
        up = server.uploads("quiz");
        // The server now holds both attempts, and the second one has an empty values list.
        assertEquals(2, up.size());
        assertEquals(0, ((List<?>) up.get(1).get("values")).size());
    }

    /** The user passed the module: its completion is queued as the app queues it, and the upload service pushes it. */
    static void passModule11(Activity from) throws Exception {
        // The JSON is built by hand with a completion time in seconds; the arguments "11" and "1"
        // go to insertContentPendingJson as given.
        db().insertContentPendingJson("11", "1", "{\"pass_status\":\"1\",\"user_points\":\"10\",\"mid\":\"11\",\"completed_date\":\"" + System.currentTimeMillis() / 1000 + "\"}");
        // Records the module's 10 points locally as well.
        db().updateModulePoints("10", "1", "11");
        // Started through startService so that runServices finds it in the shadow queue and runs
        // it.
        from.startService(new Intent(from, ConnectionPushDataToSever.class));
        runServices("ConnectionPushDataToSever");
    }

    @Test
    public void profileShowsRewardsLeaderboardMtdQtdAndAchievementsThatOpenTheCertificate() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        runServices("DownloadContentService");
        passModule11(home);
        // the rewards card of home opens the profile with "fromHome"
        Activity profile = Screens.start(new Intent(home, ProfileActivityTab.class).putExtra("fromHome", true));
        Screens.settle(1500);
        AlertDialog rewards = null;
        // Keeps the last shown AlertDialog as the rewards list; if none was shown, rewards stays
        // null and the next line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) rewards = (AlertDialog) d;
        assertEquals("Star of the month (Asha Rao)\nTop store visits in March.", rewards.getListView().getAdapter().getItem(0));
        // Showing the rewards stores rewards_last_seen_time, so no reward counts as unseen after
        // it.
        assertEquals(0, db().getRewardsCount("" + home.getSharedPreferences("infogeon", 0).getLong("rewards_last_seen_time", 0)));
        rewards.dismiss();

        // month to date: Asha 40, Ravi 25 + 10 for the module; quarter to date Ravi has 30 more and leads
        List<String> shown = Screens.texts(profile);
        // Month to date the user has 25 plus the module's 10, which is 35, behind another user's
        // 40. That gives rank 2 and second place in the list.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Points: 35", "Rank: 2", "MTD")));
        assertTrue(shown.indexOf("Asha Rao") < shown.indexOf("Ravi Kumar"));
        press(profile, "MTD");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // linear2 in the MTD sheet switches to quarter to date: 35 plus 30 more gives 65, which
        // leads, so rank 1 and first in the list.
        sheet.findViewById(R.id.linear2).performClick();
        Screens.settle(200);
        shown = Screens.texts(profile);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Points: 65", "Rank: 1", "QTD")));
        assertTrue(shown.indexOf("Ravi Kumar") < shown.indexOf("Asha Rao"));

        ((View) Screens.find(profile, "Achievements").getParent()).performClick(); // the tab
        Screens.settle(1000);
        View tiles = null;
        // Finds the achievements fragment among the profile's fragments; the first child of its
        // list is the passed module's tile.
        for (Fragment f : ((AppCompatActivity) profile).getSupportFragmentManager().getFragments())
            if (f instanceof UserAchievementsFragment) tiles = f.getView().findViewById(R.id.recyclerview);
        View tile = ((ViewGroup) tiles).getChildAt(0);
        assertEquals("Printer Basics", ((TextView) tile.findViewById(R.id.moduleName)).getText().toString());
        tile.performClick();
        Activity certificate = Screens.follow(profile);
        Screens.settle(2000);
        WebView web = (WebView) certificate.findViewById(R.id.webView);
        assertEquals("https://portal.example/certificates/11-102.png", Shadows.shadowOf(web).getLastLoadedUrl());
        // Opens the loaded address directly to check that it serves a PNG that ImageIO can decode.
        URLConnection image = new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openConnection(); // saved and shared as an image
        assertEquals("image/png", image.getContentType());
        assertNotNull(ImageIO.read(image.getInputStream()));
        // The maximise button opens the full-screen viewer, which must load the same image.
        certificate.findViewById(R.id.maximiseIv).performClick();
        Activity full = Screens.follow(certificate);
        assertEquals(CertificateFullScreenActivity.class, full.getClass());
        web = (WebView) full.findViewById(R.id.webView);
        assertEquals("https://portal.example/certificates/11-102.png", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** The value at the path of the Firebase stand-in's tree, as a listener gets it. */
    static Object firebase(String path) {
        // A one-element array lets the anonymous listener hand the value back. It stays null if
        // the path holds nothing, if onCancelled fires, or if onDataChange has not run within the
        // 50 ms settle.
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Screens.settle(50);
        return value[0];
    }

    @Test
    public void chatMessageWrittenOfflineIsDeliveredWhenBackOnline() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        runServices("DownloadContentService");
        press(home, "Discussions");
        Activity modules = Screens.follow(home);
        press(modules, "Printer Basics chat");
        Activity room = Screens.follow(modules);
        Screens.settle(200);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see itself offline; the old NetworkInfo is
        // kept so it can be restored.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ((TextView) room.findViewById(R.id.messageEt)).setText("Which tray takes A5?");
        room.findViewById(R.id.sendButton).performClick();
        Screens.settle(200);
        assertEquals("You are offline. Your message will be sent when you are back online.", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(room).containsAll(Arrays.asList("Which tray takes A5?", "Sending\u2026")));
        // Nothing reached Firebase while offline.
        assertNull(firebase("channels/module-11-chat/messages"));

        // Restoring the network sends nothing by itself: the upload service is started and run
        // explicitly.
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        home.startService(new Intent(home, ConnectionPushDataToSever.class));
        runServices("ConnectionPushDataToSever");
        Map<?, ?> sent = (Map<?, ?>) firebase("channels/module-11-chat/messages");
        assertEquals(1, sent.size());
        // The single message's key is generated by Firebase, so it is read from the map instead of
        // being fixed.
        String key = (String) sent.keySet().iterator().next();
        assertEquals("Which tray takes A5?", get(sent.get(key), "text"));
        assertEquals("102", get(sent.get(key), "senderId"));
        // the room's row now carries the Firebase key and is no longer waiting
        assertTrue(db().getAllPendingUploadChatList().isEmpty());
        // The stored chat row is matched by that key.
        assertEquals(key, db().getAllChatListByFirebaseId("module-11-chat", 0).get(0).getKeyId());
        assertFalse(Screens.texts(room).contains("Sending\u2026"));
    }

    @Test
    public void notificationListShowsTheLoggedOnesAndClearsTheBellAndInsightsOpen() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        // The row is inserted directly, so this test does not depend on a push being delivered.
        db().insertNotificationData("11", "6", "Module:New deck"); // as MyNotificationManager logs a push
        SharedPreferences prefs = home.getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        // One notification is newer than the stored noti_timestamp (0 if unset), so the bell
        // counts it.
        assertEquals(1, db().getAllNotificationByTimestamp(prefs.getLong("noti_timestamp", 0)).size());
        home.findViewById(R.id.notification_icon).performClick();
        Activity list = Screens.follow(home);
        assertEquals(NotificationListActivity.class, list.getClass());
        assertTrue(Screens.texts(list).contains("Module:New deck"));
        // Opening the list moves noti_timestamp forward, leaving no newer rows.
        assertEquals(0, db().getAllNotificationByTimestamp(prefs.getLong("noti_timestamp", 0)).size()); // the bell's dot goes
        press(list, "Module:New deck");
        // The row's tap carries the logged row's type "Module" and id "11" as extras.
        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("Module", open.getStringExtra("type"));
        assertEquals("11", open.getStringExtra("nid"));

        // The press goes to home, which is still alive under the list.
        press(home, "Insights");
        Activity insights = Screens.follow(home);
        // The insights web view must load the module's insights page for module 11.
        assertEquals("https://apps.vendor.example/insights/11", Shadows.shadowOf((WebView) insights.findViewById(R.id.webview01)).getLastLoadedUrl());
    }
}
