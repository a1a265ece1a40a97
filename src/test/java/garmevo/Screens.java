package garmevo;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives screens as a person would: starts the screen an Intent names, presses views by their text, reads what is shown. */
public class Screens {

    /** Lets the given time pass on the main thread's clock and in real time, so background work posts its results. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the services the program started, and those they start, as the system would, then the work queued for its
     * JobIntentServices (the job is handed its work); when any ran, lets the first run's setup end.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        boolean ran = false, more = true;
        while (more) {
            more = false;
            Intent next;
            while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService((Class<? extends Service>) Class.forName(next.getComponent().getClassName()), next).create().startCommand(0, 1);
                ran = more = true;
            }
            for (JobInfo job : jobs.getAllPendingJobs()) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(job.getService().getClassName());
                if (!JobIntentService.class.isAssignableFrom(cls)) continue;
                jobs.cancel(job.getId());
                work.invoke(Robolectric.buildService(cls).create().get(), new Intent(app, cls));
                ran = more = true;
            }
            if (more) settle(1000);
        }
        for (int i = 0; ran && i < 10 && app.getSharedPreferences("infogeon", Context.MODE_PRIVATE).getBoolean("is_first_time", true); i++) settle(1000);
        if (ran) settle(3000);
    }

    /** Starts the activity that the given Intent names, with that Intent. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the given one started last, started; or the given one when it started none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Activity current = from;
        Intent next;
        while ((next = Shadows.shadowOf(current).getNextStartedActivity()) != null && next.getComponent() != null) {
            current = start(next);
        }
        return current;
    }

    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The shown view whose text is the given one. */
    public static View find(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no view shows \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        return found;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void describe(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts(activity)) System.out.println("  | " + text);
    }
}
