package garmevo.infogeonlib.InstantAlert;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Holder of a parent row (one day) of an ExpandableRecyclerAdapter; a tap on it expands or collapses the day. */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
    }
}
