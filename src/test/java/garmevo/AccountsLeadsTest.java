package garmevo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import org.junit.Ignore;
import org.junit.Test;
import org.robolectric.Shadows;

import java.util.HashMap;

import garmevo.infogeonlib.Activity.AddAccountsActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

public class AccountsLeadsTest extends AppTest {
    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static void press(Activity a, String text) {
        android.view.View v = Screens.find(a, text);
        while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent();
        v.performClick();
    }

    static void runStarted(Class<? extends android.app.Service> cls) {
        android.content.Intent intent;
        while ((intent = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                org.robolectric.Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                Screens.settle(2000);
            }
    }

    @Ignore @Test
    public void explore() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        Shadows.shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.9); here.setLongitude(77.5); here.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).simulateLocation(here);
        home.findViewById(R.id.accountsLL).performClick();
        Activity list = Screens.follow(home);
        Screens.settle(200);
        Screens.describe(list);
        list.findViewById(R.id.add_account).performClick();
        AddAccountsActivity add = (AddAccountsActivity) Screens.follow(list);
        Screens.settle(1000);
        Screens.describe(add);
        AutoCompleteTextView places = (AutoCompleteTextView) add.findViewById(R.id.ed_map_search);
        places.setText("MG");
        Screens.settle(3000);
        ListAdapter ad = places.getAdapter();
        System.out.println("PLACES " + (ad == null ? null : ad.getCount() + " " + ad.getItem(0)));
        type(add, R.id.ed_account_name, "Lotus Supplies");
        type(add, R.id.ed_customer_id, "LS-300");
        type(add, R.id.ed_email, "orders@lotus");
        add.findViewById(R.id.submit).performClick();
        Screens.settle(1200);
        Screens.describe(add);
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(add);
        System.out.println("PENDING " + db.getAllPendingAccount().size());
        type(add, R.id.ed_email, "orders@lotus.example");
        ((Spinner) add.findViewById(R.id.ed_country)).setSelection(1);
        Screens.settle(300);
        ((Spinner) add.findViewById(R.id.ed_state)).setSelection(1);
        Screens.settle(300);
        ((Spinner) add.findViewById(R.id.ed_city)).setSelection(1);
        Screens.settle(300);
        add.findViewById(R.id.submit).performClick();
        Screens.settle(3000);
        System.out.println("FIN " + add.isFinishing() + " PENDING " + db.getAllPendingAccount().size() + " addr " + db.getAllPendingAccountAddress().size() + " prof " + db.getAllPendingAccountProfile().size());
        System.out.println("UP account " + server.uploads("account"));
        System.out.println("UP address " + server.uploads("address"));
        System.out.println("UP profile " + server.uploads("account_profile"));
    }

    @Ignore @Test
    public void explore2() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        runStarted(garmevo.infogeonlib.Activity.DownloadService.class);
        InfogeonDatabaseHandler db = new InfogeonDatabaseHandler(home);
        for (garmevo.infogeonlib.POJO.ReportListBean r : db.getReportList("0", "", "", "")) System.out.println("RL " + r.getNid() + " occ=" + r.getOccurrenceType() + " cust=" + r.getIs_customer_form() + " code=" + r.getCode());
        for (garmevo.infogeonlib.POJO.ReportListBean r : db.getCustomerReportListForm("")) System.out.println("CRL " + r.getNid() + " occ=" + r.getOccurrenceType());
        home.findViewById(R.id.accountsLL).performClick();
        Activity list = Screens.follow(home);
        Screens.settle(200);
        press(list, "12 MG Road");
        Activity det = Screens.follow(list);
        Screens.settle(500);
        Screens.describe(det);
        RecyclerView rv = (RecyclerView) det.findViewById(R.id.recyclerview);
        System.out.println("TODO " + rv.getAdapter().getItemCount());
        det.findViewById(R.id.accountInfoIcon).performClick();
        Activity info = Screens.follow(det);
        Screens.describe(info);
        det.findViewById(R.id.accountProfileIcon).performClick();
        Activity prof = Screens.follow(det);
        Screens.describe(prof);
        press(det, "Daily sales capture");
        Screens.settle(300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        System.out.println("NEXT " + Shadows.shadowOf(det).getNextStartedActivity());
        press(det, "Done");
        Screens.settle(300);
        Screens.describe(det);
    }

    @Test
    public void explore3() throws Exception {
        Activity home = signIn(FIELD_USER, FIELD_PASSWORD);
        runStarted(garmevo.infogeonlib.Activity.DownloadLeadService.class);
        Screens.settle(500);
        Screens.describe(home);
        android.view.View tile = home.findViewById(R.id.leads_count_linear);
        System.out.println("TILE " + tile + " count " + ((android.widget.TextView) home.findViewById(R.id.leads_count)).getText());
        tile.performClick();
        Activity leadsHome = Screens.follow(home);
        Screens.settle(500);
        System.out.println("LH " + leadsHome + " same " + (leadsHome == home));
        Screens.describe(leadsHome);
    }
}
