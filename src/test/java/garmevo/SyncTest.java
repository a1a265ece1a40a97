package garmevo;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;

/** Issue 9: the download and upload services as a whole, and the store rules they rest on (issues 7, 8). */
public class SyncTest extends AppTest {

    private static InfogeonDatabaseHandler db() {
        return new InfogeonDatabaseHandler(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
    }

    /** Runs every started service as the system would (and those they start), letting their background work finish; returns their class names. */
    @SuppressWarnings("unchecked")
    private static List<String> runStarted() throws Exception {
        List<String> ran = new ArrayList<>();
        Screens.settle(1500);
        Intent next;
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(next.getComponent().getClassName()), next).create().startCommand(0, 1);
            ran.add(next.getComponent().getShortClassName());
            Screens.settle(1500);
        }
        return ran;
    }

    @Test
    public void explore() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        System.out.println("RAN " + runStarted());
        System.out.println("PREFS " + prefs().getAll());
        android.database.sqlite.SQLiteDatabase d = db().getReadableDatabase();
        for (String t : new String[]{"channels", "modules", "module_documents", "quiz_header", "quiz_questions", "quiz_options", "report_list", "webform_fields", "accounts", "account_profile_field", "account_profile_field_data", "taxonomy", "leads", "pulse_assigned_question", "pulse_created_question", "pulse_response_overview", "instant_alert", "leaderboard", "rewards", "code_search_header", "code_search_values", "form_field_points", "document_summary", "html_training_points", "module_rating", "user_groups"}) {
            android.database.Cursor c = d.rawQuery("SELECT COUNT(*) FROM " + t, null);
            c.moveToFirst();
            System.out.println("TABLE " + t + " " + c.getInt(0));
            c.close();
        }
        for (Intent b : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) System.out.println("BCAST " + b.getAction());
    }
}
