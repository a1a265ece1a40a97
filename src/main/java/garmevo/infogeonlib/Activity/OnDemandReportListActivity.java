/*
 * Hosts two views that two buttons switch between: a child OnDemandToDoFragment for forms still to
 * do, and a RecyclerView of submitted reports built by doneListData. The search field feeds both,
 * passing its text to the child and rebuilding the done list. A receiver is registered in
 * onCreateView and removed in onDestroyView, and it reloads both lists when the refresh action
 * arrives. The done list is also rebuilt on each onResume, and the empty-state views follow its
 * size. The toolbar icon opens the host activity's drawer layout, if it has one.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The forms tab of HomePageActivity's pager (a Fragment despite its name): "To do" hosts
 * OnDemandToDoFragment, "Done" lists the submitted on-demand reports grouped by form. The search
 * text filters both.
 */
public class OnDemandReportListActivity extends Fragment {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    OnDemandToDoFragment toDoFragment;
    /**
     * Read once each time the view is created and handed to every new done-list adapter.
     */
    HashMap<Integer, String> userGroupDB;
    EditText searchEdit;
    TextView toDoButton, doneButton, emptyView;
    View toDoContainer, doneView, emptyRelative;
    RecyclerView doneList;
    // DownloadService ends each forms sync with this broadcast: the forms it stored show at once.
    final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            toDoFragment.onDemandToDoListData();
            doneListData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_demand_report_list, container, false);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reports);
        toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
                // The host activity may have no drawer layout, in which case the icon does
                // nothing.
                if (drawer != null) {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });

        searchEdit = (EditText) view.findViewById(R.id.forms_search);
        toDoButton = (TextView) view.findViewById(R.id.to_do_button);
        doneButton = (TextView) view.findViewById(R.id.done_button);
        toDoContainer = view.findViewById(R.id.forms_to_do_container);
        doneView = view.findViewById(R.id.forms_done_view);
        emptyRelative = view.findViewById(R.id.empty_view);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        doneList = (RecyclerView) view.findViewById(R.id.forms_done_list);
        doneList.setLayoutManager(new LinearLayoutManager(getActivity()));
        doneList.addItemDecoration(new DividerItemDecoration(5));

        // After a restore, the child fragment manager already holds the to-do fragment, so it is
        // reused instead of a second one being added.
        toDoFragment = (OnDemandToDoFragment) getChildFragmentManager().findFragmentById(R.id.forms_to_do_container);
        if (toDoFragment == null) {
            toDoFragment = new OnDemandToDoFragment();
            // commit runs asynchronously, so the new fragment's views may not exist yet when this
            // method returns.
            getChildFragmentManager().beginTransaction().replace(R.id.forms_to_do_container, toDoFragment).commit();
        }

        toDoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDone(false);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDone(true);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The child fragment filters the to-do list, and the done list is rebuilt here, so
                // both follow the same text.
                toDoFragment.showHello(s.toString());
                doneListData();
            }
        });
        IntentFilter filter = new IntentFilter("garmevo.infogeon.intent.action.DATA_PROCESS_HOME_REFRESH_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the activity rather than the fragment, so it must be removed in
        // onDestroyView, or the receiver outlives the view.
        getActivity().registerReceiver(syncReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(syncReceiver);
        super.onDestroyView();
    }

    // Reloaded on every return, so a form just submitted shows among the done reports.
    @Override
    public void onResume() {
        super.onResume();
        doneListData();
    }

    private void showDone(boolean done) {
        // The active button gets the blue background and the other gets grey. Only one of the two
        // containers is visible at a time.
        toDoButton.setBackgroundResource(done ? R.drawable.list_shape_grey : R.drawable.list_shape_blue);
        doneButton.setBackgroundResource(done ? R.drawable.list_shape_blue : R.drawable.list_shape_grey);
        toDoContainer.setVisibility(done ? View.GONE : View.VISIBLE);
        doneView.setVisibility(done ? View.VISIBLE : View.GONE);
    }

    /** One header per submitted form whose title holds the search text, its submissions hidden until tapped. */
    private void doneListData() {
        // Trimmed and lower-cased to match the lower-cased titles. An empty query matches every
        // header whose name is not null, since contains("") is true.
        String query = searchEdit.getText().toString().trim().toLowerCase();
        List<ExpandableRecyclerOnDemandListAdapter.Item> dataValues = new ArrayList<>();
        for (WebformReportBean header : infogeonDatabaseHandler.getSubmittedReportList("", "0", "0", "")) {
            if (header.getReportName() == null || !header.getReportName().toLowerCase().contains(query)) {
                continue;
            }
            // One more query per matching header, keyed by its rid, fetches its submissions. Their
            // count is stored on the header for display.
            List<WebformReportBean> children = infogeonDatabaseHandler.getSubmittedReportList(String.valueOf(header.getRid()), "0", "", "");
            header.setNoReports(children.size());
            // Type 0 marks a header row and type 1 a submission row. The children start in
            // invisibleChildren, so each header first shows collapsed.
            ExpandableRecyclerOnDemandListAdapter.Item item = new ExpandableRecyclerOnDemandListAdapter.Item(0, header);
            item.invisibleChildren = new ArrayList<>();
            for (WebformReportBean child : children) {
                item.invisibleChildren.add(new ExpandableRecyclerOnDemandListAdapter.Item(1, child));
            }
            dataValues.add(item);
        }
        // Each call installs a new adapter, which resets any expanded header to collapsed.
        doneList.setAdapter(new ExpandableRecyclerOnDemandListAdapter(getActivity(), dataValues, userGroupDB));
        // The empty message tells "no submissions at all" apart from "no match for the search
        // text".
        emptyView.setText(query.isEmpty() ? R.string.reports_none_done : R.string.reports_no_match);
        emptyView.setVisibility(dataValues.isEmpty() ? View.VISIBLE : View.GONE);
        emptyRelative.setVisibility(dataValues.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
