/*
 * Checks groundwork the screens and background jobs share. It confirms that every layout in
 * R.layout inflates under the app theme. It confirms that WebServiceClient keeps the code, message
 * and body of each call, including a refused connection. It checks that InfogeonUtil's date
 * helpers convert between date text and Unix seconds, and that StopWatch counts only running time.
 * The date test changes the JVM default time zone and restores it in a finally block, so later
 * tests see the original zone.
 */
package garmevo;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;
import garmevo.infogeonlib.WebServices.WebServiceClient;
import garmevo.infogeonlib.WebServices.WebServiceClient.RequestMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The resources every screen inflates, and the web client and time rules the jobs rest on. */
public class ResourcesUtilTest extends AppTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        // Wrapping the context in R.style.AppTheme lets the attributes that layouts read from the
        // theme resolve during inflation.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(Robolectric.buildActivity(Activity.class).create().get(), R.style.AppTheme)); // an activity hosts <fragment>
        List<String> failed = new ArrayList<>();
        // Each public static field of R.layout holds one layout id, so reflection reaches every
        // layout without naming any of them.
        for (Field layout : R.layout.class.getFields()) {
            try {
                // Inflating into a real FrameLayout parent with attach set to true makes the
                // root's layout attributes be read against that parent, as they would be on
                // screen.
                inflater.inflate(layout.getInt(null), new FrameLayout(inflater.getContext()), true);
            } catch (Exception e) {
                // Failures are collected rather than thrown, so one run reports every broken
                // layout by name with its exception.
                failed.add(layout.getName() + ": " + e);
            }
        }
        // The list of failures doubles as the assertion message, so a red test names each layout
        // that failed.
        assertTrue(failed.toString(), failed.isEmpty());
    }

    @Test
    public void webClientKeepsCodeMessageAndBody() throws Exception {
        WebServiceClient client = new WebServiceClient();
        // No headers are sent, so the call carries no session; the server answers 401 with an
        // "Access denied" body.
        client.CallWebservice(RequestMethod.GET, "https://apps.example/infocapture/user_profile", null, null);
        assertEquals(401, client.getResponseCode());
        assertTrue(client.getResponse().contains("Access denied"));
        assertNotEquals(null, client.getMessage());

        // The third argument carries the headers and the fourth the form fields; this login sends
        // only the form, by POST.
        client.CallWebservice(RequestMethod.POST, "https://apps.example/infocapture/user/login", null, new ArrayList<NameValuePair>(Arrays.asList(
                new BasicNameValuePair("username", FIELD_USER), new BasicNameValuePair("password", FIELD_PASSWORD))));
        JSONObject login = new JSONObject(client.getResponse());
        // The session from the login reply is sent back as a Cookie header of the form
        // session_name=sessid, plus the X-CSRF-Token header.
        client.CallWebservice(RequestMethod.GET, "https://apps.example/infocapture/user_profile", new ArrayList<NameValuePair>(Arrays.asList(
                new BasicNameValuePair("Cookie", login.getString("session_name") + "=" + login.getString("sessid")),
                new BasicNameValuePair("X-CSRF-Token", login.getString("token")))), null);
        assertEquals(200, client.getResponseCode());
        assertEquals("OK", client.getMessage());
        assertTrue(client.getResponse().startsWith("{"));

        int closed;
        // Binding to port 0 asks the system for a free port; closing the socket at once leaves
        // nothing listening there, so the next call is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            // Any exception is ignored, because the test checks the client's state afterwards
            // rather than whether it throws.
            client.CallWebservice(RequestMethod.GET, "http://127.0.0.1:" + closed + "/refused", null, null);
        } catch (Exception expected) {
        }
        // Code 0 and an empty body show that the earlier 200 response is not kept after the
        // failure, while the message still carries text about the failure.
        assertEquals(0, client.getResponseCode());
        assertEquals("", client.getResponse());
        assertTrue(client.getMessage().length() > 0);
    }

    @Test
    public void datesConvertBothWaysInUnixSeconds() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is pinned, so the expected seconds do not depend on the zone of the
        // machine running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals(1709596800L, InfogeonUtil.getUnixTimeFromDate("05-03-2024"));
            assertEquals("05-03-2024", InfogeonUtil.getDate(String.valueOf(InfogeonUtil.getUnixTimeFromDate("05-03-2024"))));
            // getLastUnixTimeFromDate gives the end of the day, which shows at minute precision as
            // 11:59 PM on the same date.
            assertEquals("05-03-2024 11:59 PM", InfogeonUtil.getDateAndTime(String.valueOf(InfogeonUtil.getLastUnixTimeFromDate("05-03-2024"))));
            assertEquals(0, InfogeonUtil.getUnixTimeFromDate("0")); // "from the beginning"
            // Empty input yields empty text rather than an exception.
            assertEquals("", InfogeonUtil.getDate(""));

            long now = System.currentTimeMillis() / 1000;
            // One second of slack covers the clock ticking between the two reads.
            assertTrue(Math.abs(Long.parseLong(InfogeonUtil.getUnixTime()) - now) <= 1);
            assertEquals(String.valueOf(InfogeonUtil.getMorningStartUnixTime()), InfogeonUtil.startOfDayTimeStamp());
            assertTrue(InfogeonUtil.getMorningStartUnixTime() <= now && now < InfogeonUtil.getMorningNextDayStartUnixTime());
            // 86400 seconds is one day, so the next morning's start is exactly one day after
            // today's.
            assertEquals(86400, InfogeonUtil.getMorningNextDayStartUnixTime() - InfogeonUtil.getMorningStartUnixTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void stopWatchCountsRunningSecondsOnly() {
        StopWatch watch = new StopWatch();
        watch.resume(); // before start: no effect
        watch.start();
        // The watch runs for 1.5 s and is then paused for another 1.5 s; only the running part
        // counts, so the whole-second result is 1, not 3.
        Screens.settle(1500);
        watch.pause();
        Screens.settle(1500);
        watch.resume();
        assertEquals(1, watch.getTimeDifference());
        watch.start(); // a restart counts from zero
        assertEquals(0, watch.getTimeDifference());
        // 150 seconds splits as 2 × 60 + 30, giving "2 min 30 sec".
        assertEquals("2 min 30 sec", InfogeonUtil.getDocumentViewingTime(150));
    }
}
