/*
 * Lists the profile fields of one account with its stored answers, reusing the account information
 * layout and its addRow. Three reads feed it: option rows, field definitions, and the answers for
 * the guid extra. Each field scans the answers for its id. A free-text field shows the typed
 * value; an option field turns the chosen value id into option text through optionText.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.R;

/**
 * The profile fields of the account with extra "guid" and their values: the typed text, or for
 * option fields the text of the chosen option.
 */
public class AccountProfileActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.account_profile_title);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        ViewGroup container = (ViewGroup) findViewById(R.id.info_container);

        // The same query with "" and with "0". The first result is searched by optionText for
        // option texts; the second is the list of fields shown.
        List<AccounProfileFieldBean> options = infogeonDatabaseHandler.getAllAccountProfileFieldData("");
        List<AccounProfileFieldBean> fields = infogeonDatabaseHandler.getAllAccountProfileFieldData("0");
        List<AccountProfileFieldDataBean> values = infogeonDatabaseHandler.getAllAccountProfileFieldUserData(getIntent().getStringExtra("guid"));
        // With no fields, a single unlabeled row carries the empty message, and the loop below
        // adds nothing.
        if (fields.isEmpty()) {
            AccountInformationActivity.addRow(container, "", getString(R.string.account_profile_empty));
        }
        for (AccounProfileFieldBean field : fields) {
            String value = "";
            // The loop does not stop at a match, so when several answers share the field id the
            // last one wins.
            for (AccountProfileFieldDataBean data : values) {
                if (data.getField_id().equals(field.getProfile_field_id())) {
                    // An option flag of "0" shows the typed value. Any other flag looks the
                    // answer's value id up among the options.
                    value = field.getProfile_field_option().equals("0") ? data.getField_value() : optionText(options, field, data.getField_value_id());
                }
            }
            AccountInformationActivity.addRow(container, field.getProfile_field_name(), value);
        }
    }

    /**
     * Returns the text of the option row with the same field id and value id, or "" when none
     * matches, which addRow shows as "-".
     */
    private static String optionText(List<AccounProfileFieldBean> options, AccounProfileFieldBean field, String valueId) {
        for (AccounProfileFieldBean option : options) {
            if (option.getProfile_field_id().equals(field.getProfile_field_id()) && option.getProfile_value_id().equals(valueId)) {
                return option.getProfile_value();
            }
        }
        return "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
