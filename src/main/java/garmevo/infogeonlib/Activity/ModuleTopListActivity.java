/*
 * Lists modules from the local database with a completion percent computed on each resume. The
 * percent comes from each module's document count and its viewed-document count, both looked up by
 * module id. The adapter is built once over modulesList, which onResume clears and refills in
 * place before notifying it.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Every recent module with its completion (the home card shows only three); a tap opens the module.
 */
public class ModuleTopListActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Shared with the adapter, so it is cleared and refilled rather than replaced.
     */
    ArrayList<Modules> modulesList = new ArrayList<>();
    ModulesAdapter modulesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_top_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.learning_recent_modules);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        modulesAdapter = new ModulesAdapter(modulesList, this);
        recyclerView.setAdapter(modulesAdapter);
    }

    // Re-read on every return, since an opened module may have changed its completion.
    @Override
    protected void onResume() {
        super.onResume();
        // Both maps are keyed by module id; the document count comes back as a string and is
        // parsed below.
        LinkedHashMap<String, String> docCount = infogeonDatabaseHandler.getModulesDocumentsCount();
        LinkedHashMap<String, Integer> viewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
        modulesList.clear();
        for (Modules module : infogeonDatabaseHandler.getLast60DaysModulesData()) {
            String docs = docCount.get(module.getMid());
            Integer viewed = viewedCount.get(module.getMid());
            int percent = 0;
            // A missing, "0" or empty count leaves 0% instead of dividing by zero or failing to
            // parse. Example: 3 viewed of 8 documents gives 3 * 100 / 8 = 37, since integer
            // division truncates.
            if (docs != null && !docs.equals("0") && !docs.equals("")) {
                percent = (viewed == null ? 0 : viewed) * 100 / Integer.parseInt(docs);
            }
            // Any completed date other than null or "0" sets 100, even if not every document was
            // viewed.
            if (module.getCompleted_date() != null && !module.getCompleted_date().equals("0")) {
                percent = 100;
            }
            // Kept as a string because ModulesAdapter parses it back to an int for the progress
            // bar.
            module.setPercent_completed(String.valueOf(percent));
            modulesList.add(module);
        }
        modulesAdapter.notifyDataSetChanged();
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
