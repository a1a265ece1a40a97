package garmevo.infogeonlib.InstantAlert;

import garmevo.infogeonlib.POJO.InstantAlertDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of instant alerts: the "dd MMMM yyyy" label shown on the parent row and that day's alerts
 * as its children, expanded from the start.
 */
public class DateCategory implements ParentListItem {
    private String date;
    private ArrayList<InstantAlertDataBean> alerts;

    public DateCategory(String date, ArrayList<InstantAlertDataBean> alerts) {
        this.date = date;
        this.alerts = alerts;
    }

    public String getDate() {
        return date;
    }

    @Override
    public List<?> getChildItemList() {
        return alerts;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
