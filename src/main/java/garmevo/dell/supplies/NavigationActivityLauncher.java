/*
 * Routes the intent it was started with, such as a notification tap built by
 * MyNotificationManager, and then finishes. From the "type", "bottom_pos" and "nid" extras it
 * opens one of three destinations: a module details screen, an on-demand or sales capture form
 * chosen from the stored report, or LauncherActivity on a bottom tab. That tab may be remapped
 * from the "values" preference string. A "currentFirebaseId" extra additionally opens
 * InstantAlertsActivity.
 */
package garmevo.dell.supplies;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import garmevo.infogeonlib.Activity.InstantAlertsActivity;
import garmevo.infogeonlib.Activity.LauncherActivity;
import garmevo.infogeonlib.Activity.ModuleDocumentsDetailsActivity;
import garmevo.infogeonlib.Activity.OnDemandFromActivity;
import garmevo.infogeonlib.Activity.OnDemandFromBranchActivity;
import garmevo.infogeonlib.Activity.SalesCaptureBranchFormActivity;
import garmevo.infogeonlib.Activity.SalesCaptureFormActivity;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivityLauncher extends AppCompatActivity {

    Intent sendIntent;
    Intent receiverIntent;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * In the nid paths "" matches no case and leaves bottom_pos unchanged; in the no-nid Lead
     * switch it falls to default and gives tab 0.
     */
    String feature_value_string = "";
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        int bottom_pos = 0;

        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();
        feature_value_string = sharedPreferences.getString("values", "");

        receiverIntent = getIntent();
        // 0 when the extra is missing.
        bottom_pos = receiverIntent.getIntExtra("bottom_pos", 0);
        // May be null, since MyNotificationManager adds no "type" for unrecognised types; such
        // intents have no "nid", so they reach the null-tolerant "Lead".equals check below.
        String type = receiverIntent.getStringExtra("type");


        // MyNotificationManager sets "nid" only for "On Demand", "Module" and "Document", so those
        // reach the item-opening branches below.
        boolean isNID = receiverIntent.hasExtra("nid");
        if (isNID) {
            String nid = receiverIntent.getStringExtra("nid");
            // "111" gives tab 3; "110", "011" or "101" give 2; "001" gives 1; "100", "010", "000"
            // and any other value keep the incoming tab. The checks below are separate ifs, but
            // none matches "Lead".
            if (type.equals("Lead")) {
                switch (feature_value_string) {
                    case "111":
                        bottom_pos = 3;
                        break;
                    case "110":
                    case "011":
                    case "101":
                        bottom_pos = 2;
                        break;
                    case "001":
                        bottom_pos = 1;
                        break;
                    case "100":
                    case "010":
                    case "000":
                        break;
                }

                sendIntent = new Intent(NavigationActivityLauncher.this, LauncherActivity.class);
                sendIntent.putExtra("bottom_pos", bottom_pos);
                startActivity(sendIntent);
            }

            if (type.equals("Module") || type.equals("Document")) {
                // The first matching module row supplies name, description and creation date; with
                // no row, this falls back to LauncherActivity on the incoming tab.
                ArrayList<ModulesDataBean> detailsBeanArrayList = infogeonDatabaseHandler.getAllModulesListByMid(nid);
                if (detailsBeanArrayList.size() > 0) {
                    String module_name = detailsBeanArrayList.get(0).getModule_name();
                    String module_desc = detailsBeanArrayList.get(0).getModule_desc();
                    String created_on = detailsBeanArrayList.get(0).getCreated_date();
                    Intent intent = new Intent(NavigationActivityLauncher.this, ModuleDocumentsDetailsActivity.class);
                    intent.putExtra("mid", String.valueOf(nid));
                    intent.putExtra("doc_name", module_name);
                    intent.putExtra("doc_desc", module_desc);
                    intent.putExtra("created_on", created_on);
                    startActivity(intent);
                } else {
                    sendIntent = new Intent(NavigationActivityLauncher.this, LauncherActivity.class);
                    sendIntent.putExtra("bottom_pos", bottom_pos);
                    startActivity(sendIntent);
                }
            } else if (type.equals("On Demand")) {
                List<ReportListBean> reportListBeen_nid = infogeonDatabaseHandler.getReportListFromNid(nid);
                if (reportListBeen_nid.size() > 0) {

                    ReportListBean reportListBean = reportListBeen_nid.get(0);
                    Intent intent;
                    // Code "0" with "branching" in rules opens OnDemandFromBranchActivity, other
                    // code "0" opens OnDemandFromActivity, code "1" with "branching" opens
                    // SalesCaptureBranchFormActivity, and anything else, including other codes,
                    // opens SalesCaptureFormActivity.
                    if (reportListBean.getCode().equals("0") && reportListBean.getRules().contains("branching")) {
                        intent = new Intent(NavigationActivityLauncher.this, OnDemandFromBranchActivity.class);
                    } else if (reportListBean.getCode().equals("0")) {
                        intent = new Intent(NavigationActivityLauncher.this, OnDemandFromActivity.class);
                    } else if (reportListBean.getCode().equals("1") && reportListBeen_nid.get(0).getRules().contains("branching")) {
                        intent = new Intent(NavigationActivityLauncher.this, SalesCaptureBranchFormActivity.class);
                    } else {
                        intent = new Intent(NavigationActivityLauncher.this, SalesCaptureFormActivity.class);
                    }
                    intent.putExtra("nid", String.valueOf(reportListBean.getNid()));
                    intent.putExtra("rid", String.valueOf(reportListBean.getRid()));
                    intent.putExtra("rdid", String.valueOf(reportListBean.getRdid()));
                    intent.putExtra("title", String.valueOf(reportListBean.getTitle()));
                    intent.putExtra("gps", String.valueOf(reportListBean.getGps()));
                    // duedate is taken at launch, and cust_guid, occurrence_type and account_name
                    // are fixed values, not read from the report row.
                    intent.putExtra("duedate", InfogeonUtil.getUnixTime());
                    intent.putExtra("cust_guid", "0");
                    // code, volume, revenue, comment, discount and barcode must hold numeric text
                    // for these parseInt and parseFloat calls.
                    intent.putExtra("code", Integer.parseInt(reportListBean.getCode()));
                    intent.putExtra("volume", Float.parseFloat(reportListBean.getVolume()));
                    intent.putExtra("revenue", Integer.parseInt(reportListBean.getRevenue()));
                    intent.putExtra("comment", Integer.parseInt(reportListBean.getComment()));
                    intent.putExtra("discount", Float.parseFloat(reportListBean.getDiscount()));
                    intent.putExtra("occurrence_type", 1);
                    intent.putExtra("account_name", "");
                    intent.putExtra("barcode", Integer.parseInt(reportListBean.getBarcode()));
                    intent.putExtra("gps_mandatory", reportListBean.getGpsMandatory());
                    intent.putExtra("revenue_mandatory", reportListBean.getRevenueMandatory());
                    intent.putExtra("discount_mandatory", reportListBean.getDiscountMandatory());
                    intent.putExtra("comment_mandatory", reportListBean.getCommentMandatory());
                    startActivity(intent);
                } else {
                    sendIntent = new Intent(NavigationActivityLauncher.this, LauncherActivity.class);
                    // No report stored for the nid: "001", "100" and "101" give tab 0, "010" and
                    // "011" give 1, "110" and "111" give 2, and "000" or any other value keeps the
                    // incoming tab, which MyNotificationManager sets to 2 for "On Demand".
                    switch (feature_value_string) {
                        case "001":
                        case "100":
                        case "101":
                            bottom_pos = 0;
                            break;
                        case "010":
                        case "011":
                            bottom_pos = 1;
                            break;
                        case "110":
                        case "111":
                            bottom_pos = 2;
                            break;
                        case "000":
                        default:
                            break;
                    }
                    sendIntent.putExtra("bottom_pos", bottom_pos);
                    startActivity(sendIntent);
                }
            }
        } else if (receiverIntent.hasExtra("bottom_pos") || receiverIntent.hasExtra("type")) {

            // No nid but a tab or type is present: only "Lead" remaps the tab, and every other
            // type keeps the incoming one.
            if ("Lead".equals(type)) {
                // Unlike the nid path, "110" is not listed here and, like any unlisted value,
                // gives tab 0; "111" gives 3 and "011" gives 2.
                switch (feature_value_string) {
                    case "111":
                        bottom_pos = 3;
                        break;
                    case "011":
                    case "101":
                        bottom_pos = 2;
                        break;
                    case "001":
                        bottom_pos = 1;
                        break;
                    default:
                        bottom_pos = 0;
                        break;
                }
            }

            sendIntent = new Intent(NavigationActivityLauncher.this, LauncherActivity.class);
            sendIntent.putExtra("bottom_pos", bottom_pos);
            startActivity(sendIntent);

        } else {
            // Neither extra is present, so LauncherActivity opens on tab 0.
            sendIntent = new Intent(NavigationActivityLauncher.this, LauncherActivity.class);
            sendIntent.putExtra("bottom_pos", 0);
            startActivity(sendIntent);
        }

        // Checked apart from the branches above, so InstantAlertsActivity starts in addition to,
        // and after, the activity chosen there.
        if (receiverIntent.hasExtra("currentFirebaseId")) {
            Intent instantAlertIntent = new Intent(this, InstantAlertsActivity.class);
            startActivity(instantAlertIntent);
        }


        // Finishing in onCreate keeps this activity out of the back stack, so Back from the
        // started screen does not return here.
        finish();
    }


}
