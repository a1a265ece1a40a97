package garmevo.infogeonlib.InstantAlert;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Holder of a child row (one alert) of an ExpandableRecyclerAdapter. */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
