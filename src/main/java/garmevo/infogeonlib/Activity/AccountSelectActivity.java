/*
 * Reuses the accounts list to choose the account a form is filled for. Only the tap changes. It
 * reads the report row of the nid extra, picks one of four form screens by the report's code and
 * rules, and passes the report's settings and the chosen account to it. Then it closes this list.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * Picks the account a customer form (extra "nid") is filled for, then opens that form for it.
 */
public class AccountSelectActivity extends AccountsOverviewActivity {

    String nid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.accounts_select_title);
        // Read after super.onCreate has built the list. nid is used only when an account is
        // tapped.
        nid = getIntent().getStringExtra("nid");
    }

    /** Opens the form screen chosen as everywhere else by code and "branching" rule, bound to the account. */
    @Override
    protected void onAccountClicked(AccountsDetailsBean account) {
        try {
            List<ReportListBean> reports = infogeonDatabaseHandler.getReportListFromNid(nid);
            // An nid with no report leaves the list open and shows nothing.
            if (reports.size() == 0) {
                return;
            }
            ReportListBean report = reports.get(0);
            Intent i;
            // Code "0" opens an OnDemand screen and code "1" a SalesCapture screen. For each, a
            // rules text containing "branching" picks the branch variant. Any other code falls to
            // SalesCaptureFormActivity.
            if (report.getCode().equals("0") && report.getRules().contains("branching")) {
                i = new Intent(this, OnDemandFromBranchActivity.class);
            } else if (report.getCode().equals("0")) {
                i = new Intent(this, OnDemandFromActivity.class);
            } else if (report.getCode().equals("1") && report.getRules().contains("branching")) {
                i = new Intent(this, SalesCaptureBranchFormActivity.class);
            } else {
                i = new Intent(this, SalesCaptureFormActivity.class);
            }
            i.putExtra("nid", String.valueOf(report.getNid()));
            i.putExtra("rid", String.valueOf(report.getRid()));
            i.putExtra("rdid", String.valueOf(report.getRdid()));
            i.putExtra("title", String.valueOf(report.getTitle()));
            i.putExtra("gps", String.valueOf(report.getGps()));
            // The due date is the moment of the tap.
            i.putExtra("duedate", InfogeonUtil.getUnixTime());
            i.putExtra("cust_guid", account.getGuid());
            // These parses run before startActivity. A malformed or null report value throws, the
            // catch shows a toast, and no form is started. The parsed types match how
            // BaseFormActivity reads the flags: volume and discount as floats, the rest as ints.
            i.putExtra("code", Integer.parseInt(report.getCode()));
            i.putExtra("volume", Float.parseFloat(report.getVolume()));
            i.putExtra("revenue", Integer.parseInt(report.getRevenue()));
            i.putExtra("comment", Integer.parseInt(report.getComment()));
            i.putExtra("discount", Float.parseFloat(report.getDiscount()));
            i.putExtra("barcode", Integer.parseInt(report.getBarcode()));
            i.putExtra("occurrence_type", 3);
            i.putExtra("account_name", account.getAccount_name());
            startActivity(i);
            LandingHomeFragmentRedesign.channelIsFromHome = false;
            // The picker closes, so back from the form skips this list.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to open this form for the selected account", Toast.LENGTH_SHORT).show();
        }
    }
}
