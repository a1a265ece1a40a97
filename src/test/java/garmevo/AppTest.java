package garmevo;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.stub.StubServer;

/** Base of the job tests: the stand-in server runs with its data as in stubs/data.json, and a user can sign in through the screens. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    public static final String FIELD_USER = "field@garmevo.example", FIELD_PASSWORD = "Field#2024";
    public static final String ADMIN_USER = "admin@garmevo.example", ADMIN_PASSWORD = "Admin#2024";
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
    }

    /** Signs in from the program's start, as a person would, and returns the screen reached (home). */
    protected Activity signIn(String email, String password) throws Exception {
        Activity screen = Screens.follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        Screens.find(screen, "Login").performClick();
        screen = Screens.follow(screen);
        ((TextView) screen.findViewById(garmevo.infogeonlib.R.id.email)).setText(email);
        ((TextView) screen.findViewById(garmevo.infogeonlib.R.id.password)).setText(password);
        Screens.find(screen, "Login").performClick();
        Screens.settle(5000);
        for (int i = 0; i < 100 && Shadows.shadowOf(screen).peekNextStartedActivity() == null; i++) Screens.settle(250);
        screen = Screens.follow(screen);
        Screens.settle(1000);
        return screen;
    }
}
