/*
 * Shows the number of open leads from the local database. The number is refreshed in onResume, so
 * it is current whenever the page comes back. A tap on the count row restarts HomePageActivity at
 * the bottom-bar position of the Leads tab, which depends on which tabs are enabled in
 * preferences.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;

/**
 * Home dashboard page with the number of open leads; a tap opens the Leads tab.
 */
public class LeadsFragment extends Fragment {

    /**
     * Created in onCreateView with the host activity, and first used in onResume, which runs after
     * the view exists.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    TextView leadsCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leads_fragment, container, false);
        leadsCount = (TextView) view.findViewById(R.id.leads_count);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        view.findViewById(R.id.leads_count_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Leads tab follows the enabled content and forms tabs ("values" = content, forms, leads).
                String values = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE).getString("values", "111") + "11";
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                // Worked examples: stored "111" gives 1 + 1 + 1 = 3; "011" gives 1 + 0 + 1 = 2; an
                // empty stored string becomes "11" through the suffix and gives 3. The suffix also
                // keeps charAt(1) in range for short values.
                intent.putExtra("bottom_pos", 1 + (values.charAt(0) == '1' ? 1 : 0) + (values.charAt(1) == '1' ? 1 : 0));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once, so a lead added or closed on another screen shows
        // when the user returns.
        leadsCount.setText(String.valueOf(infogeonDatabaseHandler.getDFWLeadsCount()));
    }
}
