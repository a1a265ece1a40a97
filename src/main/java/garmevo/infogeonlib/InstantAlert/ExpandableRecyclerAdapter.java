/*
 * Flattens a list of parents and their children into one row list for a RecyclerView. buildRows
 * walks the parents in order, adding each parent and, when it is expanded, its children, while a
 * parallel list records each row's parent index or -1. Expanded state comes from per-index flags
 * set by taps or restore, and otherwise from isInitiallyExpanded. Every change rebuilds all rows
 * and calls notifyDataSetChanged, so subclasses only create and bind the two holder kinds.
 */
package garmevo.infogeonlib.InstantAlert;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Two-level list: each parent item is followed by its children while it is expanded. The parent list is
 * the caller's own object, which it may refill in place; the flat rows are re-read from it on every
 * notifyParentItemChanged, and a tap on a parent row expands or collapses it.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view type values; getItemViewType picks TYPE_PARENT for any row whose
     * rowParents entry is 0 or more.
     */
    private static final int TYPE_PARENT = 0, TYPE_CHILD = 1;
    /**
     * This is the Bundle key under which the per-parent expanded flags are saved and read back.
     */
    private static final String EXPANDED_STATE = "ExpandableRecyclerAdapter.expanded";

    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    private final List<? extends ParentListItem> parentItemList;
    /** Flat rows: the item, and the parent's index on a parent row or -1 on a child row. */
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * buildRows clears and fills this together with rows, so both stay the same length.
     */
    private final ArrayList<Integer> rowParents = new ArrayList<>();
    /** Expanded flags set by taps or restored state, by parent index; others follow isInitiallyExpanded. */
    private final HashMap<Integer, Boolean> expanded = new HashMap<>();
    private ExpandCollapseListener expandCollapseListener;

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        this.parentItemList = parentItemList;
        buildRows();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parent);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int parentPosition, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        this.expandCollapseListener = expandCollapseListener;
    }

    /**
     * A stored flag wins over the item's own default. Keys are indexes, so after the caller
     * reorders its list, a flag applies to whatever parent now sits at that index.
     */
    private boolean isExpanded(int parentPosition) {
        Boolean flag = expanded.get(parentPosition);
        return flag != null ? flag : parentItemList.get(parentPosition).isInitiallyExpanded();
    }

    /**
     * Example: parent A expanded with children a1 and a2, and parent B collapsed, give rows [A,
     * a1, a2, B] and rowParents [0, -1, -1, 1]. A parent whose child list is null gets no child
     * rows.
     */
    private void buildRows() {
        rows.clear();
        rowParents.clear();
        for (int i = 0; i < parentItemList.size(); i++) {
            ParentListItem parent = parentItemList.get(i);
            rows.add(parent);
            rowParents.add(i);
            if (isExpanded(i) && parent.getChildItemList() != null) {
                for (Object child : parent.getChildItemList()) {
                    rows.add(child);
                    rowParents.add(-1);
                }
            }
        }
    }

    /** Re-reads the parent list (its size may have changed too) and redraws. */
    public void notifyParentItemChanged(int parentPosition) {
        buildRows();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rowParents.get(position) >= 0 ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(parent);
        }
        final PVH holder = onCreateParentViewHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is NO_POSITION while the adapter is changing, and the click is
                // ignored then. Only parent holders get this listener, so rowParents yields a real
                // parent index here.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    toggle(rowParents.get(position));
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_PARENT) {
            onBindParentViewHolder((PVH) holder, rowParents.get(position), (ParentListItem) rows.get(position));
        } else {
            // Children get their flat row position, not their index within the parent.
            onBindChildViewHolder((CVH) holder, position, rows.get(position));
        }
    }

    private void toggle(int parentPosition) {
        boolean expand = !isExpanded(parentPosition);
        // The flag is stored before rebuilding so buildRows sees the new state; the listener hears
        // the parent's index only after notifyDataSetChanged.
        expanded.put(parentPosition, expand);
        buildRows();
        notifyDataSetChanged();
        if (expandCollapseListener != null) {
            if (expand) {
                expandCollapseListener.onListItemExpanded(parentPosition);
            } else {
                expandCollapseListener.onListItemCollapsed(parentPosition);
            }
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the effective state of every parent, defaults included, so a restore does not need
        // the items.
        boolean[] state = new boolean[parentItemList.size()];
        for (int i = 0; i < state.length; i++) {
            state[i] = isExpanded(i);
        }
        savedInstanceState.putBooleanArray(EXPANDED_STATE, state);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean[] state = savedInstanceState == null ? null : savedInstanceState.getBooleanArray(EXPANDED_STATE);
        if (state == null) {
            return;
        }
        // Flags are applied by index for each saved entry, even if the list now has fewer parents;
        // extra keys are never read, since every lookup uses an index below the list size.
        for (int i = 0; i < state.length; i++) {
            expanded.put(i, state[i]);
        }
        buildRows();
        notifyDataSetChanged();
    }
}
