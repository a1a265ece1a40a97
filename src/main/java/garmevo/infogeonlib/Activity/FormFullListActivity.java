/*
 * Shows all on-demand forms in a vertical list with dividers, using the same FormsAdapter as
 * home's card so a tap behaves the same way. The list is read from the database once in onCreate,
 * on the main thread, and is not reloaded on resume, so changes made elsewhere appear only when
 * the screen is opened again.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.R;

import java.util.List;

/** Every on-demand form (home's card shows the three recent ones); a tap opens it as the card does. */
public class FormFullListActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_full_list);
        // The toolbar must be set as the support action bar before getSupportActionBar() is
        // called, or that call returns null.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.reports_forms);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        // One synchronous read on the main thread; the adapter keeps a reference to this list and
        // does not copy it.
        List<ReportListBean> forms = infogeonDatabaseHandler.getReportList("0", "", "", "");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(5));
        recyclerView.setAdapter(new FormsAdapter(forms, this));
        ((TextView) findViewById(android.R.id.empty)).setText(R.string.reports_no_forms);
        // The empty view is shown only when the query returned no rows.
        findViewById(R.id.empty_view).setVisibility(forms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back key; any other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
