package garmevo;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.stub.StubServer;

/**
 * The program's start (README): brings up the company server's stand-in, launches LauncherActivity under Robolectric,
 * follows the screens it starts, runs the services they start as the system would, and prints each one.
 * -Dsteps="type:email=a@b.example;type:password=x;press:Login" types into views by id name and presses views by their
 * text, printing the screen reached after each step.
 */
@RunWith(AppTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity screen = Screens.follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        Screens.runServices();
        Screens.settle(500);
        Screens.describe(screen);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.startsWith("type:")) {
                String[] pair = step.substring(5).split("=", 2);
                int id = screen.getResources().getIdentifier(pair[0], "id", screen.getPackageName());
                ((TextView) screen.findViewById(id)).setText(pair[1]);
            } else if (step.startsWith("press:")) {
                Screens.find(screen, step.substring(6)).performClick();
                Screens.settle(Long.getLong("wait", 3000));
                screen = Screens.follow(screen);
                Screens.runServices();
                Screens.settle(500);
                Screens.describe(screen);
            }
        }
    }
}
