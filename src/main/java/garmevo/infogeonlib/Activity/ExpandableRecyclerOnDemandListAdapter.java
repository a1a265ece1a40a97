package garmevo.infogeonlib.Activity;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/** The forms tab's done reports: the account list's adapter over every account's submissions. */
public class ExpandableRecyclerOnDemandListAdapter extends ExpandableRecyclerListAdapter {

    public ExpandableRecyclerOnDemandListAdapter(Context context, List<Item> data, HashMap<Integer, String> userGroupDB) {
        super(context, data, "", userGroupDB);
    }
}
