/*
 * Binds module rows to a name, a percent label and a progress bar; a tap starts
 * ModuleDocumentsDetailsActivity with the module id under "mid". The list is the caller's own and
 * is read on each bind and count, so changes to it need a notify call.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import garmevo.infogeonlib.R;

import java.util.List;

/**
 * Home's recent modules with their completion; a tap opens the module.
 */
public class ModulesAdapter extends RecyclerView.Adapter<ModulesAdapter.ViewHolder> {
    private final List<Modules> modules;
    private final Context context;

    public ModulesAdapter(List<Modules> modules, Context context) {
        this.modules = modules;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but not attached, because the RecyclerView
        // attaches the row.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.modules_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Modules module = modules.get(position);
        holder.name.setText(module.getModule_name());
        // percent_completed must be set before binding: it is shown as is here and parsed on the
        // next line.
        holder.percent.setText(module.getPercent_completed() + "%");
        // Parsed back to an int for the bar, so it must hold a plain integer string such as "37";
        // a null or other text throws.
        holder.progress.setProgress(Integer.parseInt(module.getPercent_completed()));
        // Replaced on each bind, so a recycled row opens the module it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ModuleDocumentsDetailsActivity.class);
                intent.putExtra("mid", module.getMid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, percent;
        ProgressBar progress;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.module_name);
            percent = (TextView) view.findViewById(R.id.module_percent);
            progress = (ProgressBar) view.findViewById(R.id.module_progress);
        }
    }
}
