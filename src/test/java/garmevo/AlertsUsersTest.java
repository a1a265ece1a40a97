package garmevo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import garmevo.infogeonlib.Activity.DownloadService;

public class AlertsUsersTest extends AppTest {

    @Test
    public void exploreUsers() throws Exception {
        Activity home = signIn(ADMIN_USER, ADMIN_PASSWORD);
        android.widget.ListView drawer = home.findViewById(garmevo.infogeonlib.R.id.left_drawer);
        int i = ((android.widget.ArrayAdapter<String>) drawer.getAdapter()).getPosition("Users");
        drawer.performItemClick(null, i, i);
        Activity users = Screens.follow(home);
        Screens.settle(2000);
        Screens.describe(users);
        row(Screens.find(users, "Meera Iyer")).performClick();
        Activity details = Screens.follow(users);
        Screens.settle(2000);
        Screens.describe(details);
        Screens.find(details, "Approve").performClick();
        Screens.settle(500);
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void exploreInvite() throws Exception {
        Activity home = signIn(ADMIN_USER, ADMIN_PASSWORD);
        android.widget.ListView drawer = home.findViewById(garmevo.infogeonlib.R.id.left_drawer);
        int i = ((android.widget.ArrayAdapter<String>) drawer.getAdapter()).getPosition("Users");
        drawer.performItemClick(null, i, i);
        Activity users = Screens.follow(home);
        Screens.settle(2000);
        users.findViewById(garmevo.infogeonlib.R.id.fabInvite).performClick();
        Screens.settle(2000);
        Activity invite = Screens.follow(users);
        Screens.settle(1000);
        Screens.describe(invite);
        ((android.widget.TextView) invite.findViewById(garmevo.infogeonlib.R.id.firstName)).setText("Neha");
        ((android.widget.TextView) invite.findViewById(garmevo.infogeonlib.R.id.lastName)).setText("Shah");
        ((android.widget.TextView) invite.findViewById(garmevo.infogeonlib.R.id.emailId)).setText("neha@garmevo.example");
        ((android.widget.TextView) invite.findViewById(garmevo.infogeonlib.R.id.mobileNo)).setText("9811112222");
        Screens.find(invite, "Next").performClick();
        Screens.settle(1000);
        Screens.describe(invite);
        Screens.find(invite, "Sales South").performClick();
        android.widget.ListView groups = invite.findViewById(garmevo.infogeonlib.R.id.groupsList);
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        Screens.find(invite, "Submit").performClick();
        Screens.settle(2000);
        System.out.println("invites " + server.uploads("invite"));
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exploreRegister() throws Exception {
        Activity onboarding = Screens.follow(Robolectric.buildActivity(garmevo.infogeonlib.Activity.LauncherActivity.class).setup().get());
        Screens.find(onboarding, "Register").performClick();
        Activity reg = Screens.follow(onboarding);
        Screens.describe(reg);
        ((android.widget.TextView) reg.findViewById(garmevo.infogeonlib.R.id.mobileNumber)).setText("9811112222");
        reg.findViewById(garmevo.infogeonlib.R.id.sendOtp).performClick();
        Screens.settle(2000);
        Screens.describe(reg);
        ((android.widget.TextView) reg.findViewById(garmevo.infogeonlib.R.id.mobileOtp)).setText(server.otp("9811112222"));
        ((android.widget.TextView) reg.findViewById(garmevo.infogeonlib.R.id.registerFirstName)).setText("Neha");
        ((android.widget.TextView) reg.findViewById(garmevo.infogeonlib.R.id.registerLastName)).setText("Shah");
        ((android.widget.TextView) reg.findViewById(garmevo.infogeonlib.R.id.registerEmail)).setText("neha@garmevo.example");
        reg.findViewById(garmevo.infogeonlib.R.id.registerButton).performClick();
        Screens.settle(2000);
        Screens.describe(reg);
        ((android.widget.TextView) reg.findViewById(garmevo.infogeonlib.R.id.emailOtp)).setText(server.otp("neha@garmevo.example"));
        reg.findViewById(garmevo.infogeonlib.R.id.registerButton).performClick();
        Screens.settle(2000);
        System.out.println("register " + server.uploads("register"));
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void exploreAlerts() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
            System.out.println("service " + next.getComponent().getClassName());
            if (next.getComponent().getClassName().equals(DownloadService.class.getName()))
                Robolectric.buildService(DownloadService.class, next).create().startCommand(0, 1);
        }
        Screens.settle(3000);
        Map<String, Object> m = new HashMap<>();
        m.put("message", "Head house master - 5550100000\nClass master - 5550100001");
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("type", "exceptions");
        m.put("uid", "101");
        FirebaseDatabase.getInstance().getReference("InstantAlerts/ia-801/102/c1").setValue(m);
        Screens.settle(1000);
        Screens.describe(home);
        home.findViewById(garmevo.infogeonlib.R.id.instant_alertLL).performClick();
        Activity alerts = Screens.follow(home);
        Screens.settle(2000);
        Screens.describe(alerts);
        row(Screens.find(alerts, "Stock-out alert")).performClick();
        Activity details = Screens.follow(alerts);
        Screens.settle(2000);
        Screens.describe(details);
    }

    /** The list row that holds the given view. */
    private static android.view.View row(android.view.View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (android.view.View) v.getParent();
        return v;
    }
}
