package garmevo.infogeonlib.Activity;

import android.widget.BaseExpandableListAdapter;

/**
 * The done reports as an ExpandableListView adapter. Only field types name it (OnDemandToDoFragment,
 * FormRespondsFieldsSummaryFragment) and nothing builds one: the done lists use
 * ExpandableRecyclerListAdapter.
 */
public abstract class ExpandableListDoneReportAdapter extends BaseExpandableListAdapter {
}
