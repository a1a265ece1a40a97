/*
 * Shows one submitted form's fields in one of two modes, chosen by whether the "sid" extra exists.
 * Without it, the screen only hosts FormRespondsFieldsSummaryFragment for the nid and rid extras.
 * With it, the screen gathers the form's submissions since from_date and sorts them newest first.
 * For each submission it keeps the non-empty answers to that field, maps stored option keys to
 * their labels, and sums the points earned. The resulting label and date/points pairs feed a
 * RecyclerView.
 */
package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A submitted form's fields. From a done report (extras nid, rid, name, customer_id) it hosts the
 * form's points summary, FormRespondsFieldsSummaryFragment. From a field's graph (plus "sid" = the
 * field id and "from_date") it lists that field's answers since from_date, newest first, with the
 * points each earned.
 */
public class ReportFieldsSubmissionActivity extends AppCompatActivity {

    InfogeonDatabaseHandler infogeonDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_fields_submission);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

        String nid = getIntent().getStringExtra("nid");
        // A missing customer id becomes "", so both modes receive a non-null value.
        String custGuid = getIntent().getStringExtra("customer_id") == null ? "" : getIntent().getStringExtra("customer_id");
        String fieldId = getIntent().getStringExtra("sid");
        if (fieldId == null) {
            // nid and rid must be integer text here, or parseInt throws.
            getSupportFragmentManager().beginTransaction().replace(R.id.report_fields_summary,
                    new FormRespondsFieldsSummaryFragment(Integer.parseInt(nid), Integer.parseInt(getIntent().getStringExtra("rid")),
                            getIntent().getStringExtra("name"), custGuid)).commit();
            return;
        }

        // Option key to display label for this field, so a stored select key shows its label;
        // values without an entry show as stored.
        HashMap<String, String> labels = new HashMap<>();
        for (WebformKeyValueBean option : infogeonDatabaseHandler.retrieveWebfromFieldskeyValueOptions(nid, fieldId)) {
            labels.put(option.getKey(), option.getValue());
        }
        // Submission id to submitted time as text; the sort below needs each time to parse as a
        // long.
        @SuppressWarnings("unchecked")
        HashMap<Integer, String> submissions = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeBySidList(custGuid, nid,
                String.valueOf(getIntent().getStringExtra("from_date")), "");
        List<Map.Entry<Integer, String>> ordered = new ArrayList<>(submissions.entrySet());
        Collections.sort(ordered, new Comparator<Map.Entry<Integer, String>>() {
            @Override
            public int compare(Map.Entry<Integer, String> a, Map.Entry<Integer, String> b) {
                // Arguments are swapped so larger times sort first: times 200 and 100 list the 200
                // submission before the 100 one.
                return Long.compare(Long.parseLong(b.getValue()), Long.parseLong(a.getValue()));
            }
        });
        final List<String[]> rows = new ArrayList<>();
        for (Map.Entry<Integer, String> submission : ordered) {
            for (WebformReportDataBean answer : infogeonDatabaseHandler.getSubmittedReportDetails(String.valueOf(submission.getKey()), "")) {
                // Keeps only this field's answers that have a value; a submission without one adds
                // no row.
                if (!String.valueOf(answer.getFieldId()).equals(fieldId) || answer.getFieldValue() == null || answer.getFieldValue().isEmpty()) {
                    continue;
                }
                // A one-entry map, so the points query covers this single submission rather than
                // the whole date range.
                HashMap<Integer, String> one = new HashMap<>();
                one.put(submission.getKey(), submission.getValue());
                Float points = null;
                for (Float p : infogeonDatabaseHandler.getSubmittedReportSubmittedPointsByDatesList(nid, one, 0, fieldId).values()) {
                    // Sums every value returned; points stays null when the query returns nothing,
                    // and the row then shows only the date.
                    points = (points == null ? 0 : points) + p;
                }
                String date = InfogeonUtil.getDateAndTime(submission.getValue());
                String label = labels.get(answer.getFieldValue());
                rows.add(new String[]{label == null ? answer.getFieldValue() : label, points == null ? date
                        : getString(R.string.reports_points, date, points % 1 == 0 ? String.format("%.0f", points) : String.valueOf(points))});
            }
        }

        ((TextView) findViewById(android.R.id.empty)).setText(R.string.reports_no_answers);
        // The empty text shows only when no answer row was built.
        findViewById(R.id.empty_view).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.form_submitted_by_fileds_single_layout, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(R.id.name)).setText(rows.get(position)[0]);
                ((TextView) holder.itemView.findViewById(R.id.description)).setText(rows.get(position)[1]);
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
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
