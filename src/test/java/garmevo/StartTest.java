/*
 * Robolectric tests of the first screens. A launch with no stored sign-in flag is followed from
 * LauncherActivity to the onboarding screen, where the slide texts are checked and the Login and
 * Register buttons must open the sign-in and invite-by-mobile screens. A launch with the flag
 * already set must go straight to home and finish the launcher.
 */
package garmevo;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import garmevo.infogeonlib.Activity.HomePageActivity;
import garmevo.infogeonlib.Activity.InviteActivityMobileNo;
import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.infogeonlib.Activity.LoginActivity;
import garmevo.infogeonlib.Activity.OnBoardAppInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The program's start: LauncherActivity sends a new user to the onboarding slides, whose buttons open sign-in and registration. */
public class StartTest extends AppTest {

    @Test
    public void newUserSeesBothSlidesAndEachButtonOpensItsScreen() throws Exception {
        Activity onboarding = Screens.follow(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals(OnBoardAppInfoActivity.class, onboarding.getClass());
        // The texts are compared as a set, so other texts on the screen and their order do not
        // matter.
        assertTrue(Screens.texts(onboarding).containsAll(java.util.Arrays.asList("Stay informed", "Share information")));

        Screens.find(onboarding, "Login").performClick();
        assertEquals(LoginActivity.class, Screens.follow(onboarding).getClass());
        Screens.find(onboarding, "Register").performClick();
        assertEquals(InviteActivityMobileNo.class, Screens.follow(onboarding).getClass());
    }

    @Test
    public void signedInUserGoesStraightHome() throws Exception {
        // commit() writes synchronously, so the flag is stored before the launcher is built on the
        // next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit().putBoolean("already_login", true).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The started intent is read from the shadow rather than followed, so only the target
        // class is checked, not the home screen itself.
        assertEquals(HomePageActivity.class.getName(), org.robolectric.Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
