/*
 * Shows the LeadsActivity lead list on this screen's own layout. bindLeadsList wires the views
 * under the content root and returns a Runnable, which is kept and run on every resume. The list
 * therefore reflects changes made in a lead the user opened. The add-lead button is hidden here.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import garmevo.infogeonlib.R;

/**
 * All the open leads behind home's hot leads card (extra "filter" = "hotleads"), with a name search.
 */
public class MoreLeadsActivity extends AppCompatActivity {

    /**
     * Set in onCreate, which always runs before the first onResume that calls it.
     */
    Runnable reloadLeads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leads_list_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.leads_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.leads_hot_title);
        // Only listing and search remain on this screen; leads are not added from here.
        findViewById(R.id.add_lead).setVisibility(View.GONE);
        reloadLeads = LeadsActivity.bindLeadsList(findViewById(android.R.id.content), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadLeads.run();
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
