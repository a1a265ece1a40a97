package garmevo.infogeonlib.InstantAlert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.R;

import java.util.List;

/**
 * Instant alerts grouped by day: a date header per DateCategory and a DatesViewHolder per alert. Rows are
 * inflated with the RecyclerView's own context (the screen), which DatesViewHolder needs for its dialogs
 * and permission request.
 */
public class DateCategoryAdapter extends ExpandableRecyclerAdapter<ParentViewHolder, DatesViewHolder> {

    public DateCategoryAdapter(Context context, List<DateCategory> dateCategoryList) {
        super(dateCategoryList);
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parent) {
        return new ParentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_alert_date_item, parent, false));
    }

    @Override
    public DatesViewHolder onCreateChildViewHolder(ViewGroup parent) {
        return new DatesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_alert_message_item, parent, false));
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder parentViewHolder, int parentPosition, ParentListItem parentListItem) {
        ((TextView) parentViewHolder.itemView.findViewById(R.id.dateTv)).setText(((DateCategory) parentListItem).getDate());
    }

    @Override
    public void onBindChildViewHolder(DatesViewHolder datesViewHolder, int position, Object childListItem) {
        datesViewHolder.bind((InstantAlertDataBean) childListItem);
    }
}
