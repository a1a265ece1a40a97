/*
 * A RecyclerView adapter over one flat list in which each header is followed by its submissions.
 * Tapping a header moves the submissions right after it into the header's invisibleChildren, or
 * puts them back, and reports the change to the RecyclerView; the list is the caller's own, so the
 * caller sees these edits. Tapping a submission starts ReportFieldsSubmissionActivity with its
 * nid, rid, name and the adapter's account guid.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Done reports: a header (type 0) per submitted form with its group and number of submissions, its
 * submissions (type 1) kept in invisibleChildren until the header is tapped. A submission opens the
 * form's points summary for the account guid ("" = every account).
 */
public class ExpandableRecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class Item {
        /**
         * 0 for a header; any other value takes the submission layout, but only type 1 rows are
         * gathered under a header.
         */
        public int type;
        public WebformReportBean bean;
        /** The hidden children of a collapsed header; null while they are shown. */
        public List<Item> invisibleChildren;

        public Item(int type, WebformReportBean bean) {
            this.type = type;
            this.bean = bean;
        }
    }

    private final Context context;
    private final List<Item> data;
    /**
     * Passed as "customer_id" to every submission this adapter opens.
     */
    private final String guid;
    private final HashMap<Integer, String> userGroupDB;

    public ExpandableRecyclerListAdapter(Context context, List<Item> data, String guid, HashMap<Integer, String> userGroupDB) {
        this.context = context;
        this.data = data;
        this.guid = guid;
        this.userGroupDB = userGroupDB;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type picks the layout, so a recycled view keeps its type's layout and the
        // settings made for that type in onBindViewHolder.
        View v = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.activity_on_demand_report_single
                : R.layout.form_submitted_by_fileds_single_layout, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Item item = data.get(position);
        TextView name = (TextView) holder.itemView.findViewById(R.id.name);
        TextView description = (TextView) holder.itemView.findViewById(R.id.description);
        if (item.type == 0) {
            String gid = item.bean.getGid();
            // A gid that is null, "null" or empty shows no group; any other value must parse as an
            // integer, and an id missing from the map also leaves the description blank.
            String group = gid == null || gid.equals("null") || gid.isEmpty() ? null : userGroupDB.get(Integer.parseInt(gid));
            name.setText(item.bean.getReportName());
            description.setText(group == null ? "" : group);
            ((TextView) holder.itemView.findViewById(R.id.pointsTot)).setText(
                    context.getString(R.string.reports_count, item.bean.getNoReports()));
            holder.itemView.findViewById(R.id.formPinIcon).setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(item);
                }
            });
        } else {
            String time = item.bean.getSubmittedTime();
            // Without a submitted time the row falls back to the report name.
            name.setText(time == null ? item.bean.getReportName() : InfogeonUtil.getDateAndTime(time));
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
            description.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReportFieldsSubmissionActivity.class);
                    intent.putExtra("nid", String.valueOf(item.bean.getNid()));
                    intent.putExtra("rid", String.valueOf(item.bean.getRid()));
                    intent.putExtra("name", item.bean.getReportName());
                    intent.putExtra("customer_id", guid);
                    context.startActivity(intent);
                }
            });
        }
    }

    private void toggle(Item header) {
        // Found by identity, since Item does not override equals; pos is read before the list
        // changes.
        int pos = data.indexOf(header);
        if (header.invisibleChildren == null) {
            header.invisibleChildren = new ArrayList<>();
            // Collapsing takes every type 1 row after the header up to the next header or the end.
            // From [H1, a, b, H2] a tap on H1 leaves [H1, H2], keeps [a, b] and reports 2 rows
            // removed at position 1. A header with no rows gets an empty list and reports 0.
            while (pos + 1 < data.size() && data.get(pos + 1).type == 1) {
                header.invisibleChildren.add(data.remove(pos + 1));
            }
            notifyItemRangeRemoved(pos + 1, header.invisibleChildren.size());
        } else {
            // Expanding puts the saved rows back in order right after the header, then clears the
            // list so the next tap collapses again.
            data.addAll(pos + 1, header.invisibleChildren);
            notifyItemRangeInserted(pos + 1, header.invisibleChildren.size());
            header.invisibleChildren = null;
        }
    }
}
