package garmevo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import android.app.Service;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Activity.ChannelDetailsActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;

/** Learning: channels, modules, module documents and the document viewers. */
public class LearningTest extends AppTest {

    static View row(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                if (g instanceof android.support.v7.widget.RecyclerView && c.isShown() && has(c, text)) return c;
                View f = row(c, text);
                if (f != null) return f;
            }
        }
        return null;
    }
    static boolean has(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
    /** Presses the nearest view that handles clicks around the shown text, as a finger on it would. */
    static void press(Activity a, String text) {
        View v = Screens.find(a, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }
    @SuppressWarnings("unchecked")
    static void runService(Class<? extends Service> want) throws Exception {
        Intent s;
        do s = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); while (!s.getComponent().getClassName().equals(want.getName()));
        System.out.println("RUN SERVICE " + s + " " + s.getExtras());
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
        Robolectric.buildService(cls, s).create().startCommand(0, 1);
        Screens.settle(1500);
    }

    @Test
    public void probe() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        press(home, "Product Training");
        Activity ch = Screens.follow(home);
        Screens.settle(1000);
        Screens.describe(ch);
        press(ch, "Printer Basics");
        Activity mod = Screens.follow(ch);
        Screens.settle(1000);
        Screens.describe(mod);
        View pdf = row(mod.getWindow().getDecorView(), "Printer handbook");
        pdf.findViewById(R.id.downloadLL).performClick();
        runService(garmevo.infogeonlib.Activity.ProcessFileDownloadService.class);
        Screens.describe(mod);
        pdf = row(mod.getWindow().getDecorView(), "Printer handbook");
        android.support.v7.widget.RecyclerView rv = mod.findViewById(R.id.recyclerview);
        for (int i = 0; i < rv.getChildCount(); i++) { View c = rv.getChildAt(i); System.out.println("CHILD " + i + " pos " + rv.getChildAdapterPosition(c) + " shown " + c.isShown() + " card " + c.findViewById(R.id.card_view).getVisibility() + " pLL " + c.findViewById(R.id.parentLL).getVisibility() + " " + c.findViewById(R.id.parentLL).isShown() + " " + has(c, "Printer handbook") + (c == pdf)); }
        System.out.println("CLICK " + pdf.findViewById(R.id.parentLL).hasOnClickListeners() + " " + pdf.isAttachedToWindow()+ " " + pdf.findViewById(R.id.parentLL).isShown());
        System.out.println("CLICKED " + pdf.findViewById(R.id.parentLL).performClick());
        System.out.println("NEXT " + Shadows.shadowOf(mod).peekNextStartedActivity());
        Activity v = Screens.follow(mod);
        System.out.println("VIEWER " + v + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Screens.settle(1500);
        Screens.describe(v);
        System.out.println("FILES " + java.util.Arrays.toString(new java.io.File(v.getExternalFilesDir("Garmevo/") + "/Files/").list()));
        v.onBackPressed();
        Screens.settle(500);
        Screens.describe(v);
        System.out.println(Screens.texts(v));
    }
}
