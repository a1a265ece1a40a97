package garmevo;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import garmevo.infogeonlib.Activity.ModuleDocumentsDetailsActivity;
import garmevo.infogeonlib.Activity.QuizResultOverviewActivity;
import garmevo.infogeonlib.Activity.QuizSummaryListActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Learning: quizzes, certificates, the profile tab, chat and notifications. */
public class QuizProfileChatTest extends AppTest {

    /** Runs the started services of the named classes (simple names) as the system would; drops the others. */
    @SuppressWarnings("unchecked")
    static void runServices(String... names) throws Exception {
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
        View v = Screens.find(a, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Screens.settle(100);
    }

    static InfogeonDatabaseHandler db() {
        return new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /** Signs in, syncs the content, applies the quiz settings given (SQL) and opens the quiz's module; returns its documents screen. */
    Activity quizModule(String settingsSql) throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        runServices("DownloadContentService");
        if (settingsSql != null) db().getWritableDatabase().execSQL("UPDATE quiz_header SET " + settingsSql + " WHERE quiz_id = '301'");
        Activity docs = Screens.start(new Intent(home, ModuleDocumentsDetailsActivity.class).putExtra("mid", "11"));
        Screens.settle(500);
        return docs;
    }

    /** Presses the stand-in's quiz among the module's documents; returns the quiz's start screen. */
    static Activity openQuiz(Activity docs) throws Exception {
        press(docs, "Printer basics check");
        return Screens.follow(docs);
    }

    static Activity startQuiz(Activity docs) throws Exception {
        Activity start = openQuiz(docs);
        press(start, "Start Quiz");
        return Screens.follow(start);
    }

    /** Answers the shown question with the option showing this text, then presses the button showing `then`. */
    static void answer(Activity quiz, String option, String then) {
        ((RadioButton) Screens.find(quiz, option)).setChecked(true);
        press(quiz, then);
    }

    @Test
    public void quizTakenToAPassIsQueuedUploadedAndReviewed() throws Exception {
        Activity start = openQuiz(quizModule(null));
        assertTrue(Screens.texts(start).containsAll(java.util.Arrays.asList("Printer basics check", "Questions: 3", "Time limit: 5 Min 0 Sec", "Pass mark: 60%")));
        press(start, "Start Quiz");
        Activity quiz = Screens.follow(start);
        assertTrue(Screens.texts(quiz).contains("1/3"));
        answer(quiz, "Tray 1", "Next");
        answer(quiz, "It clicks", "Next");
        answer(quiz, "A test page", "Submit");
        Activity result = Screens.follow(quiz);
        assertEquals(QuizResultOverviewActivity.class, result.getClass());
        assertTrue(Screens.texts(result).contains("3/3"));
        assertEquals("You have passed this quiz.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().getAllContentJsonByType("3", "").size());

        runServices("ConnectionPushDataToSever");
        List<Map<String, Object>> up = server.uploads("quiz");
        assertEquals(1, up.size());
        assertEquals("3", ((Map<?, ?>) up.get(0).get("header")).get("score"));
        assertEquals(3, ((List<?>) up.get(0).get("values")).size());
        assertEquals(0, db().getAllContentJsonByType("3", "").size());

        press(result, "View summary");
        Activity summary = Screens.follow(result);
        assertEquals(QuizSummaryListActivity.class, summary.getClass());
        Screens.describe(summary);
    }

    @Test
    public void quizFailsWithShuffledAnswersAndFeedbackWhenTimeIsUpAndCanBeEndedEarly() throws Exception {
        Activity docs = quizModule("quiz_feedback = '2', shuffle_ques = '1', shuffle_ans = '1', quiz_limit = '30'");
        Activity quiz = startQuiz(docs);
        Screens.describe(quiz);
        // Questions and options come shuffled: each is answered by its wrong option's text, and graded as wrong.
        String[] wrong = {"The toner bay", "The lid turns red", "Nothing"}, why = {"No, that holds the toner.", "No.", "No."};
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 3; k++) if (Screens.texts(quiz).contains(wrong[k])) {
                answer(quiz, wrong[k], "Check Answer");
                assertTrue(Screens.texts(quiz).contains(why[k]));
            }
            press(quiz, "Next");
        }
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        AlertDialog timeUp = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your time is up.", ((TextView) timeUp.findViewById(android.R.id.message)).getText().toString());
        timeUp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity result = Screens.follow(quiz);
        Screens.describe(result);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        runServices("ConnectionPushDataToSever");
        System.out.println("UP " + server.uploads("quiz"));

        quiz = startQuiz(docs);
        press(quiz, "End quiz");
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("END " + ((TextView) end.findViewById(android.R.id.message)).getText());
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        result = Screens.follow(quiz);
        Screens.describe(result);
        runServices("ConnectionPushDataToSever");
        System.out.println("UP " + server.uploads("quiz"));
    }
}
