/*
 * Binds a list of lead beans to rows showing a name and an e-mail; each row's tap starts
 * LeadDetailsActivity and passes the lead's GUID under "leadId". The adapter keeps the caller's
 * list itself rather than a copy, so the caller must notify it after changing that list.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;

import java.util.List;

/**
 * Home's hot leads (name and e-mail); a tap opens the lead.
 */
public class LeadsAdapter extends RecyclerView.Adapter<LeadsAdapter.ViewHolder> {
    /**
     * Read on every bind and by getItemCount, so its size must not change without a notify call
     * that follows.
     */
    private final List<LeadsBean> leads;
    private final Context context;

    public LeadsAdapter(List<LeadsBean> leads, Context context) {
        this.leads = leads;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but not attached (false), because the
        // RecyclerView attaches each row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.leads_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the click listener can capture it; the listener is replaced on each bind,
        // so a recycled row always opens the lead it now shows.
        final LeadsBean lead = leads.get(position);
        holder.name.setText(lead.getLead_c_name());
        holder.email.setText(lead.getLead_c_email_id());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LeadDetailsActivity.class);
                // Only the GUID is passed; the details screen gets no other lead data from here.
                intent.putExtra("leadId", lead.getLead_m_guid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return leads.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, email;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.lead_name);
            email = (TextView) view.findViewById(R.id.lead_email);
        }
    }
}
