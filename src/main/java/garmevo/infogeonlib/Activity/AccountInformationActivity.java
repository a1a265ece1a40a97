/*
 * Shows one stored account as a column of label/value rows. onCreate reads the account rows for
 * the guid extra and takes the first. It turns the country, state and city ids into names through
 * a term map and appends one row per field through addRow. AccountProfileActivity calls the same
 * addRow to build its own rows.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.R;

/**
 * The main data and address of the account with extra "guid".
 */
public class AccountInformationActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * The info_container of the layout. Every row is appended here in the order of the addRow
     * calls, so that order is the order on screen.
     */
    ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.account_information_title);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        container = (ViewGroup) findViewById(R.id.info_container);

        // When the guid extra is absent, getStringExtra gives null to the handler. With no
        // matching row, the screen keeps only its toolbar.
        List<AccountsDetailsBean> accounts = infogeonDatabaseHandler.getAllAccountsData(getIntent().getStringExtra("guid"));
        if (accounts.isEmpty()) {
            return;
        }
        // Only the first row is shown, even when the guid matches several.
        AccountsDetailsBean account = accounts.get(0);
        // Country, state and city are stored as term ids of the "Country_List" vocabulary.
        HashMap<Integer, String> terms = infogeonDatabaseHandler.getAllTaxonomyTermInHashMapByTid("Country_List");
        addRow(container, getString(R.string.acc_label_name), account.getAccount_name());
        addRow(container, getString(R.string.acc_label_customer_id), account.getAccount_cust_id());
        addRow(container, getString(R.string.acc_label_master), account.getAccount_master_name());
        addRow(container, getString(R.string.acc_label_email), account.getAccount_email());
        addRow(container, getString(R.string.acc_label_contact), account.getAccount_contact());
        addRow(container, getString(R.string.acc_label_website), account.getAccount_website());
        addRow(container, getString(R.string.acc_label_address_one), account.getAccount_address_one());
        addRow(container, getString(R.string.acc_label_address_two), account.getAccount_address_two());
        // Example: a stored country "12" is looked up as the Integer 12. An id that is not a
        // number, or not in the map, gives "" and so shows as "-".
        addRow(container, getString(R.string.acc_label_country), term(terms, account.getAccount_country()));
        addRow(container, getString(R.string.acc_label_state), term(terms, account.getAccount_state()));
        addRow(container, getString(R.string.acc_label_city), term(terms, account.getAccount_city()));
        // A location stored as "0" is blanked so addRow shows "-". Any other text, including an
        // empty one, goes through as stored.
        addRow(container, getString(R.string.acc_label_location), "0".equals(account.getAccount_latLng()) ? "" : account.getAccount_latLng());
        addRow(container, getString(R.string.acc_label_facebook), account.getAccount_fb_url());
        addRow(container, getString(R.string.acc_label_linkedin), account.getAccount_linkedin_url());
        addRow(container, getString(R.string.acc_label_twitter), account.getAccount_twitter_url());
    }

    /**
     * Maps a stored term id to its name. A non-numeric or null id (Integer.parseInt throws
     * NumberFormatException for both) or an unknown id returns "", so one bad id leaves an empty
     * row instead of ending onCreate.
     */
    private static String term(HashMap<Integer, String> terms, String tid) {
        try {
            String name = terms.get(Integer.parseInt(tid));
            return name == null ? "" : name;
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** Adds a label/value row; an empty value shows as "-". Also used by the profile and lead screens. */
    static void addRow(ViewGroup container, String label, String value) {
        // Inflated with attachToRoot false so the row takes the container's layout params and is
        // then added explicitly. notEmpty rejects null, blank and the literal text "null", and all
        // of those display as "-".
        View row = LayoutInflater.from(container.getContext()).inflate(R.layout.account_info_row, container, false);
        ((TextView) row.findViewById(R.id.info_label)).setText(label);
        ((TextView) row.findViewById(R.id.info_value)).setText(AccountsOverviewActivity.notEmpty(value) ? value : "-");
        container.addView(row);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as the back key. Every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
