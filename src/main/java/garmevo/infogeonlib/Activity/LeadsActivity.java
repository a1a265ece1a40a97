/*
 * Lists the open leads from the local database, filtered by the name typed in the search box, and
 * lets the user add a lead. bindLeadsList wires a list, search box and empty view and hands back a
 * Runnable that refills them. This fragment keeps that Runnable as reloadLeads and runs it on
 * resume, on the home refresh broadcast and after a lead is added. A new lead is written to the
 * leads table and to the upload queue in one step, then LeadDetailsActivity.sendPendingLeadData
 * starts the upload when online.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * The "Leads" tab of HomePageActivity (a Fragment despite its name): the open leads with a name
 * search, a tap opens the lead, "+" adds a lead that is queued for upload (lead_info/upload).
 */
public class LeadsActivity extends Fragment {

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Set in onCreateView. onResume and the receiver both run it, and both come after
     * onCreateView.
     */
    Runnable reloadLeads;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the tab is paused are
     * missed; the reload in onResume covers them.
     */
    private final BroadcastReceiver leadsRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadLeads.run();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leads_list_layout, container, false);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.leads_toolbar);
        toolbar.setTitle(R.string.leads_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer belongs to the host activity; the null check lets the tab run in a
                // host without one.
                DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
                if (drawer != null) {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
        reloadLeads = bindLeadsList(view, getActivity());
        // Hide the bottom navigation while the list is scrolling, as the forms tab does.
        ((RecyclerView) view.findViewById(R.id.leads_recycler)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a HomePageActivity host has the bottom navigation. It is shown when
                // scrolling stops (idle) and hidden while the list moves.
                if (getActivity() instanceof HomePageActivity) {
                    ((HomePageActivity) getActivity()).showOrHideBottomNavigation(newState == RecyclerView.SCROLL_STATE_IDLE);
                }
            }
        });
        view.findViewById(R.id.add_lead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLeadDialog();
            }
        });
        return view;
    }

    // The lead download ends with the home refresh broadcast; the list is read again then.
    @Override
    public void onResume() {
        super.onResume();
        // Reloads before registering, so the list is current even if no broadcast arrives.
        reloadLeads.run();
        IntentFilter filter = new IntentFilter("garmevo.infogeon.intent.action.DATA_PROCESS_HOME_REFRESH_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(leadsRefreshReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the register in onResume, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(leadsRefreshReceiver);
    }

    /**
     * Wires the list and search box of leads_list_layout (also used by MoreLeadsActivity) to the
     * open leads; the returned Runnable reads them again.
     */
    static Runnable bindLeadsList(View root, Context context) {
        // Opens its own database handler, so a caller need not pass one. The list, adapter and
        // views are all captured by the returned Runnable.
        final InfogeonDatabaseHandler infogeonDatabaseHandler = new InfogeonDatabaseHandler(context);
        final List<LeadsBean> leads = new ArrayList<>();
        final LeadsAdapter leadsAdapter = new LeadsAdapter(leads, context);
        final EditText search = (EditText) root.findViewById(R.id.lead_search);
        final View emptyView = root.findViewById(R.id.leads_empty);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.leads_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(leadsAdapter);
        final Runnable reload = new Runnable() {
            @Override
            public void run() {
                // The same list object is cleared and refilled in place because the adapter holds
                // that reference; a new list would leave the adapter showing the old rows.
                leads.clear();
                // Reads the current search text each time, so typing and an outside refresh filter
                // the same way.
                leads.addAll(getOpenLeads(infogeonDatabaseHandler, search.getText().toString().trim()));
                // The empty view shows when no lead matches, e.g. a search text found in no lead's
                // name.
                emptyView.setVisibility(leads.isEmpty() ? View.VISIBLE : View.GONE);
                leadsAdapter.notifyDataSetChanged();
            }
        };
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads on every change to the text, including deleting back to empty, which
                // shows all open leads again.
                reload.run();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return reload;
    }

    /** Every open lead whose name contains the text ("" = all), soonest expected closure first. */
    static List<LeadsBean> getOpenLeads(InfogeonDatabaseHandler infogeonDatabaseHandler, String name) {
        // The second argument is the current total from getDFWLeadsCount, read fresh on each call,
        // so it keeps pace as leads are added.
        return infogeonDatabaseHandler.getFilteredDFWLeads("0", String.valueOf(infogeonDatabaseHandler.getDFWLeadsCount()), name);
    }

    private void showAddLeadDialog() {
        final View form = LayoutInflater.from(getActivity()).inflate(R.layout.lead_add_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.lead_add_title).setView(form)
                .setPositiveButton(R.string.lead_save, null).setNegativeButton(R.string.lead_cancel, null).show();
        // Set after show() so that a refused entry keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is required. E-mail is optional, but a non-empty one must pass
                // isEmailValid. Mobile, city and notes are stored as typed.
                String name = text(form, R.id.new_lead_name), email = text(form, R.id.new_lead_email);
                if (name.isEmpty()) {
                    InfogeonUtil.showCustomToast(getActivity(), "Please enter the lead name.", "Error");
                } else if (!email.isEmpty() && !InfogeonUtil.isEmailValid(email)) {
                    InfogeonUtil.showCustomToast(getActivity(), getString(R.string.email_invalid), "Error");
                } else {
                    saveLead(name, email, text(form, R.id.new_lead_mobile), text(form, R.id.new_lead_city), text(form, R.id.new_lead_notes));
                    // The dialog closes and the list reloads even when saveLead hit an exception,
                    // since saveLead catches it itself.
                    dialog.dismiss();
                    reloadLeads.run();
                }
            }
        });
    }

    private static String text(View form, int id) {
        // Every field is trimmed, so input of only spaces counts as empty.
        return ((EditText) form.findViewById(id)).getText().toString().trim();
    }

    /** Stores the new lead and queues it for lead_info/upload (the upload sends {"data":[lead…]}). */
    private void saveLead(String name, String email, String mobile, String city, String notes) {
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            // uid falls back to "" when no user id is stored. One timestamp serves created,
            // updated and queue time, and a fresh GUID ties the local row to its queue entry.
            String uid = sharedPreferences.getString("uid", ""), now = InfogeonUtil.getUnixTime(), guid = InfogeonUtil.getGUID();
            JSONObject lead = new JSONObject();
            lead.put("lead_m_guid", guid);
            lead.put("lead_c_name", name);
            lead.put("lead_c_email_id", email);
            lead.put("lead_c_mobile", mobile);
            lead.put("lead_c_city", city);
            lead.put("lead_c_notes", notes);
            // A new lead starts with lead_c_closed "0"; lead_c_created_by and created_by both
            // carry the user id.
            lead.put("lead_c_closed", "0");
            lead.put("lead_c_created_by", uid);
            lead.put("created_by", uid);
            lead.put("lead_c_created_on", now);
            lead.put("lead_c_updated_on", now);
            // Written to the leads table first, wrapped in a one-element array, so the reload
            // after the dialog can show it before the upload.
            infogeonDatabaseHandler.insertLeadsData(new JSONArray().put(lead));

            AccountPendingBean pendingBean = new AccountPendingBean();
            pendingBean.setAcc_name(name);
            pendingBean.setJson(lead.toString());
            pendingBean.setTime(now);
            pendingBean.setUpload_status("0");
            pendingBean.setGuid(guid);
            // The queued copy holds the same JSON as the local row, so the upload sends exactly
            // what was stored.
            infogeonDatabaseHandler.insertLeadPendingData(pendingBean);
            // When offline, the queue entry waits and the user is told it will be sent later.
            LeadDetailsActivity.sendPendingLeadData(getActivity(), "You have successfully added the lead.");
        } catch (Exception e) {
            // Any failure is only logged; the user gets no error message, and the dialog still
            // closes.
            e.printStackTrace();
        }
    }
}
