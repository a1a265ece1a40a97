/*
 * Shows the completed modules whose channel has an entry in the channel-module count map, as a
 * list of cards with progress, a deadline line and a pin toggle. onCreate loads pin and rating
 * maps, then starts a worker thread that reads document counts and the completed list and posts
 * the result to the main thread through a Handler. There the matches are appended to modulesList
 * and wrapped in a new adapter. Each adapter copies its source list and points the fragment's
 * filteredList at that copy, and every row, count and click reads that shared list. showHello and
 * CustomFilter rebuild the visible list from modulesList by matching search words.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Holds the database handler, the per-module lookup maps keyed by module id, and the full and
 * filtered module lists that the inner adapter reads when it binds rows.
 */
public class CompletedModulesFragment extends Fragment {
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Static, so every instance of this fragment shares one cookie and token, and each onCreate
     * overwrites them with the values read at that time.
     */
    private static String cookie, token;

    Tracker tracker;

    ArrayList<ModulesDataBean> modulesListLocal = null;
    /**
     * Bound to the main looper so the worker thread in setUpLocalData can hand list and adapter
     * work back to the UI thread.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    public static Fragment newInstance() {
        return new CompletedModulesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opens the private preferences file named "infogeon"; the database handler must exist
        // before the map loads and setUpLocalData below.
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        HashMap<String, String> cookieData = InfogeonUtil.getCookieToken(getActivity());
        cookie = cookieData.get("Cookie");
        token = cookieData.get("token");

        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        // Pin type "1" is the same type the pin toggle in onBindViewHolder inserts and deletes, so
        // this map's keys are the module ids currently pinned.
        modulePinInfo = infogeonDatabaseHandler.getContentPinInfo("1");
        moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();

        // Runs last, because its worker thread reads through infogeonDatabaseHandler, which is
        // assigned above.
        setUpLocalData();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Any exception here is swallowed, leaving the earlier maps in place.
        try {
            // Reloads the document and viewed counts, so rows bound after the notify below read
            // current values.
            moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
            moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();

            moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();

            // Even though onResume already runs on the main thread, this defers the redraw to a
            // later message; a null adapter means the background load has not posted one yet, and
            // nothing is redrawn.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * Loads the count maps and the module list off the main thread; the field assignments happen
     * on the worker, and all UI changes go back through refresh.
     */
    private void setUpLocalData() {
        Thread local = new Thread(new Runnable() {
            @Override
            public void run() {
                moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
                moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();

                // An empty string is passed as the filter argument, and the result replaces the
                // map reference held in chatAllValues.
                chatAllValues = infogeonDatabaseHandler.getModuleChatUnreadCount("");

                // Called last on the same worker thread, after the count maps are set, so the
                // adapter it posts can bind progress from them.
                getOfflinePendingChatModuleData();
            }
        });

        local.start();
    }

    RecyclerView recyclerView;
    CompletedModulesAdapter adapter;

    RelativeLayout emptyRelative;
    CustomFontTextView emptyView;

    @Override
    public
    @Nullable
    View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.completed_modules_fragment, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The argument 5 is passed to DividerItemDecoration for the spacing between cards.
        recyclerView.addItemDecoration(new DividerItemDecoration(5));

        emptyRelative = rootView.findViewById(R.id.empty_view);
        emptyView = rootView.findViewById(android.R.id.empty);

        // Replaces the handler created in onCreate with a new one for the same activity.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // adapter may still be null at this point; the posted runnable in
        // getOfflinePendingChatModuleData sets a real adapter later.
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Runs on the worker thread: it keeps only completed modules whose channel id appears with a
     * non-null count, then posts the append and the adapter swap to the main thread.
     */
    private void getOfflinePendingChatModuleData() {
        try {

            ArrayList<ContentListDataBean> channelList = infogeonDatabaseHandler.getAllChannelList("", "");

            LinkedHashMap<String, String> channelsModulesCount = infogeonDatabaseHandler.getChannelsModulesCount();

            ArrayList<String> list_contains_pmids = new ArrayList<String>();

            // Builds the list of channel ids to accept; a channel is skipped if the count map has
            // no entry for it or maps it to null.
            for (int i = 0; i < channelList.size(); i++) {
                if (channelsModulesCount.get(channelList.get(i).getChid()) != null) {
                    list_contains_pmids.add(channelList.get(i).getChid());
                }
            }

            // Example: with channels A and B in the list but only A in the count map, a completed
            // module of channel B is dropped here.
            ArrayList<ModulesDataBean> completedList = infogeonDatabaseHandler.getAllCompletedModulesList(true);
            // Declared final so the anonymous Runnable below can capture it.
            final ArrayList<ModulesDataBean> matchedList = new ArrayList<>();
            for (int i = 0; i < completedList.size(); i++) {
                if (list_contains_pmids.contains(completedList.get(i).getChid())) {
                    // Matches are collected here and appended to modulesList on the main thread
                    // rather than replacing it. The list is only ever filled from onCreate.
                    matchedList.add(completedList.get(i));
                }
            }

            refresh.post(new Runnable() {
                @Override
                public void run() {
                    // Appending rather than replacing means that if this load runs twice, the same
                    // modules appear twice.
                    if (modulesList != null) {
                        modulesList.addAll(matchedList);
                        recyclerView.setHasFixedSize(true);

                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(linearLayoutManager);
                        // The constructor copies modulesList, so later changes to modulesList do
                        // not reach this adapter until a filter rebuilds filteredList.
                        adapter = new CompletedModulesAdapter(getActivity(), R.layout.modules_details_single_layout, modulesList);
                        recyclerView.setAdapter(adapter);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the module detail screen for the tapped row, passing its id, name, description and
     * creation date as extras; failures are only printed.
     */
    private void onRecycleItemClick(ModulesDataBean data) {
        try {

            Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            intent.putExtra("mid", data.getMid());
            intent.putExtra("doc_name", data.getModule_name());
            intent.putExtra("doc_desc", data.getModule_desc());
            intent.putExtra("created_on", data.getCreated_date());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyed by module id and holding the document count as a string, which onBindViewHolder parses
     * to compute progress.
     */
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<>();
    /**
     * Keyed by module id and holding the number of documents viewed; a missing key makes the row
     * show 0 %.
     */
    LinkedHashMap<String, Integer> moduelsDocViewedCount = new LinkedHashMap<>();
    HashMap<String, Integer> chatAllValues = new HashMap<>();

    /**
     * Only the presence of a key matters: the pin toggle stores each module id as both key and
     * value.
     */
    LinkedHashMap<String, String> modulePinInfo = new LinkedHashMap<>();

    LinkedHashMap<String, String> moduelsRatingCount = new LinkedHashMap<>();

    /**
     * The unfiltered source for showHello and CustomFilter; it is only appended to, from the
     * posted runnable.
     */
    ArrayList<ModulesDataBean> modulesList = new ArrayList<>();

    // Shared with the current adapter; each new adapter replaces it
    private ArrayList<ModulesDataBean> filteredList;

    /**
     * Filters modulesList by module name only. A name matches when it contains every
     * space-separated word of the lowercased, trimmed text; an empty text shows everything.
     */
    public void showHello(String textVal) {
        try {

            ArrayList<ModulesDataBean> filteredList = new ArrayList<>();
            if (modulesList != null) {
                // A text of only spaces still enters this branch, but trimming leaves "", whose
                // split gives one empty term, and every name contains "", so all modules match.
                if (!textVal.equals("")) {
                    String[] query_terms;
                    String query = textVal.toString().toLowerCase().trim();
                    // Splitting on a single space turns double spaces into empty terms, which
                    // match every name and so do not narrow the result.
                    query_terms = query.split(" ");

                    for (int i = 0; i < modulesList.size(); i++) {
                        // The flag ends true only if no term failed. Example: name "Fire Safety
                        // Basics" with query "saf bas" contains both terms, so it is kept, while
                        // "saf xyz" stops at the break.
                        boolean found_all_words = false, found_word;

                        String temp_detail = modulesList.get(i).getModule_name().toLowerCase();

                        for (String current_term : query_terms) {
                            found_word = temp_detail.contains(current_term);
                            if (found_word) {
                                found_all_words = true;
                            } else {
                                found_all_words = false;
                                break;
                            }
                        }
                        if (found_all_words)
                            filteredList.add(modulesList.get(i));
                    }
                } else {
                    filteredList.addAll(modulesList);
                }

                // With no matches, the list is hidden and the message is shown instead of a
                // zero-row adapter, so the previous adapter stays attached but out of sight.
                if (filteredList.size() == 0) {
                    emptyView.setText("No modules added yet!");
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.VISIBLE);
                } else {
                    // This local filteredList shadows the field; the new adapter copies it and
                    // then repoints the field at its copy.
                    adapter = new CompletedModulesAdapter(getContext(), R.layout.modules_details_single_layout, filteredList);
                    recyclerView.setAdapter(adapter);

                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.GONE);
                }

            } else {
                System.out.println("No modules");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads rows from the fragment's filteredList field, not its own items, and binds them using
     * the fragment's count, pin and rating maps.
     */
    public class CompletedModulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int resourceId;
        Context context;

        private ArrayList<ModulesDataBean> items = new ArrayList<>();

        /**
         * Clears and then copies the source list, so the caller's list and items are separate
         * lists holding the same module objects.
         */
        public CompletedModulesAdapter(Context context, int resource, ArrayList<ModulesDataBean> sourceList) {
            items.clear();
            items.addAll(sourceList);

            this.context = context;
            resourceId = resource;
            filteredList = items;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {

            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.modules_details_single_layout, null);

            // The holder registers itself as the row's click listener in its constructor.
            ListHeaderViewHolder vh = new ListHeaderViewHolder(v);

            return vh;

        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Safe to cast, since onCreateView always returns a ListHeaderViewHolder.
            ListHeaderViewHolder itemHolder = (ListHeaderViewHolder) holder;

            itemHolder.channel_name.setText(filteredList.get(position).getModule_name());
            itemHolder.channel_desc.setText(filteredList.get(position).getModule_desc());
            itemHolder.moduleCompletion.setVisibility(View.VISIBLE);

            // Progress is expressed as a percentage, so the bar's maximum is fixed at 100.
            itemHolder.moduleProgress.setMax(100);
            // An end date stored as "0" means the module has no deadline, and the expiry line is
            // hidden.
            if (filteredList.get(position).getModule_enddate().equalsIgnoreCase("0")) {
                itemHolder.module_expiry.setVisibility(View.GONE);
                itemHolder.module_expiry.setText("To be completed");
            } else {
                itemHolder.module_expiry.setVisibility(View.VISIBLE);
                // A completed date of "0" means the module is not yet completed, so the text asks
                // to complete it rather than saying it expires.
                if (filteredList.get(position).getCompleted_date().equalsIgnoreCase("0")) {

                    // The end date is multiplied by 1000 to compare with milliseconds, so it is
                    // read as seconds since the epoch; c is the time left in milliseconds.
                    Long c = (Long.parseLong(filteredList.get(position).getModule_enddate()) * 1000) - Calendar.getInstance().getTimeInMillis();

                    // toDays truncates. Example: 47 hours left gives days 1 and "Complete in 1
                    // day", while 10 hours left gives days 0 and then hours 10 and "10 hours".
                    Long days = TimeUnit.MILLISECONDS.toDays(c);
                    if (days == 0) {
                        Long hours = TimeUnit.MILLISECONDS.toHours(c);

                        // Anything under two hours, including 0, uses the singular "hour".
                        if (hours > 1) {
                            itemHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + hours + " hours</font>"));
                        } else if (hours <= 1) {
                            itemHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + hours + " hour</font>"));
                        }

                    } else if (days == 1) {
                        itemHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + days + " day</font>"));
                    } else {
                        itemHolder.module_expiry.setText(Html.fromHtml("Complete within <font color=red>" + days + " days</font>"));
                    }
                } else {
                    // The same time-left calculation, for modules that already have a completed
                    // date.
                    Long c = (Long.parseLong(filteredList.get(position).getModule_enddate()) * 1000) - Calendar.getInstance().getTimeInMillis();

                    Long days = TimeUnit.MILLISECONDS.toDays(c);
                    // Checked before days, so a past end date shows "Expired" instead of a count.
                    if (c < 0) {
                        itemHolder.module_expiry.setText(Html.fromHtml("<font color=red>Expired</font>"));
                    } else if (days == 0) {
                        Long hours = TimeUnit.MILLISECONDS.toHours(c);

                        if (hours > 1) {
                            itemHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + hours + " hours</font>"));
                        } else if (hours <= 1) {
                            itemHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + hours + " hour</font>"));
                        }

                    } else if (days == 1) {
                        itemHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + days + " day</font>"));
                    } else {
                        itemHolder.module_expiry.setText(Html.fromHtml("Expires within <font color=red>" + days + " days</font>"));
                    }
                }
            }

            // Without a document count for this module id, the row shows 0 % whatever the other
            // maps hold.
            if (moduelsDocCount.get(filteredList.get(position).getMid()) != null) {

                // Any completed date other than "0" shows full progress without looking at the
                // viewed count.
                if (!filteredList.get(position).getCompleted_date().equals("0")) {
                    itemHolder.moduleCompletion.setText("100 %"+" Done");
                    itemHolder.moduleProgress.setProgress(100);
                } else {
                    if (moduelsDocViewedCount.get(filteredList.get(position).getMid()) != null) {
                        int total_count = moduelsDocViewedCount.get(filteredList.get(position).getMid());
                        int total_docs = Integer.parseInt(moduelsDocCount.get(filteredList.get(position).getMid()));

                        // Integer division rounds down. Example: 3 viewed of 8 documents gives 300
                        // / 8 = 37, shown as "37 % Done".
                        int value = (total_count * 100) / total_docs;

                        itemHolder.moduleCompletion.setText(String.valueOf(value) + " %"+" Done");
                        itemHolder.moduleProgress.setProgress(value);
                    } else {
                        itemHolder.moduleCompletion.setText("0 %"+" Done");
                        itemHolder.moduleProgress.setProgress(0);
                    }
                }
            } else {
                itemHolder.moduleCompletion.setText("0 %"+" Done");
                itemHolder.moduleProgress.setProgress(0);
            }

            // InfogeonUtil.getDate formats the stored creation date for display.
            itemHolder.channel_modules.setText("Created on " + InfogeonUtil.getDate(filteredList.get(position).getCreated_date()));

            itemHolder.acc_logo_text.setVisibility(View.GONE);
            try {
                // The first letter of the name is set on a view that is hidden just above. An
                // empty name sets no letter, and the image setup still runs.
                if (filteredList.get(position).getModule_name().length() > 0)
                    itemHolder.acc_logo_text.setText(filteredList.get(position).getModule_name().substring(0, 1).toUpperCase());

                // A null or empty image URL falls back to the bundled default drawable; Glide
                // loads the URL into the logo with the activity as its context.
                if (filteredList.get(position).getModule_image() != null && !filteredList.get(position).getModule_image().equals("")) {
                    Glide.with(getActivity())
                            .load(filteredList.get(position).getModule_image()).into(itemHolder.accountLogo);
                    itemHolder.accountLogo.setVisibility(View.VISIBLE);
                } else {

                    itemHolder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }
            } catch (Exception e) {

            }

            // Screen metrics are read on every bind to size the logo and the left panel from the
            // display width.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            // The logo is one third of the screen width wide in a 16:9 box. Example: width 1080
            // gives 360, then 360 / 1.77777778 = 202 pixels high.
            int image_height = (width / 3) / 1;
            int image_height_new = (int) (image_height / 1.77777778);

            itemHolder.accountLogo.getLayoutParams().height = image_height_new;
            itemHolder.channelLeftView.requestLayout();
            // Example: width 1080 gives 1080 / 3.2 = 337 pixels for the left panel.
            itemHolder.channelLeftView.getLayoutParams().width = (int) (width / 3.2);

            itemHolder.channelRating.setVisibility(View.GONE);
            // The pin icon reflects whether modulePinInfo holds this module id.
            if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                itemHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                itemHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            // The listener captures the bound position and holder, and toggles the in-memory map
            // and the database together, so the icon and the stored pins stay in step.
            itemHolder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                        itemHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        modulePinInfo.remove(filteredList.get(position).getMid());

                        // Deletes the stored pin of type "1", the same type onCreate loads into
                        // modulePinInfo.
                        infogeonDatabaseHandler.deleteMyPinsData(filteredList.get(position).getMid(), "1");

                    } else {
                        itemHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);

                        // The database row is inserted before the map entry is added; both use the
                        // module id.
                        infogeonDatabaseHandler.insertMyPinsData(filteredList.get(position).getMid(), "1");

                        modulePinInfo.put(filteredList.get(position).getMid(), filteredList.get(position).getMid());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared filteredList, which is the list of the most recently built adapter
            // or the one last refilled by CustomFilter.
            return filteredList.size();
        }

        /**
         * Finds the row's views once, and opens the detail screen when the row is tapped.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView channel_name, channel_desc, channel_modules, acc_logo_text, channelRating, moduleCompletion, module_expiry;
            ImageView accountLogo, pinIcon;
            ProgressBar moduleProgress;

            RelativeLayout channelLeftView;

            CardView cardView;

            RatingBar ratingBar;

            public ListHeaderViewHolder(@NonNull View view) {
                super(view);

                channel_name = view.findViewById(R.id.channelName);
                channel_desc = view.findViewById(R.id.channelDesc);
                channel_modules = view.findViewById(R.id.channelModules);

                accountLogo = view.findViewById(R.id.accountImage);

                acc_logo_text = view.findViewById(R.id.accountImageText);

                channelRating = view.findViewById(R.id.channelRatingIcon);

                moduleCompletion = view.findViewById(R.id.module_completion);
                module_expiry = view.findViewById(R.id.module_expiry);
                pinIcon = view.findViewById(R.id.channelPinIcon);

                moduleProgress = view.findViewById(R.id.moduleProgress);


                channelLeftView = view.findViewById(R.id.accountLeft);

                cardView = view.findViewById(R.id.card_view);

                ratingBar = view.findViewById(R.id.ratingBar);

                // The holder itself handles taps, so each row's click reads its current position
                // at click time.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // getPosition indexes the shared filteredList, so the tapped row resolves to
                // whatever module that list holds at that index.
                onRecycleItemClick(filteredList.get(getPosition()));
            }
        }


        /**
         * Like showHello's search, but a module also matches when the word appears in its tags,
         * and the result is written into the shared list in place.
         */
        public class CustomFilter extends Filter {
            private CompletedModulesAdapter mAdapter;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Clearing the shared list first means the current adapter's rows are rebuilt in
                // place from modulesList.
                filteredList.clear();
                final FilterResults results = new FilterResults();
                // An empty constraint restores every module; a constraint of only spaces trims to
                // "" and also matches all.
                if (constraint.length() == 0) {
                    filteredList.addAll(modulesList);
                } else {
                    String[] query_terms;
                    String query = constraint.toString().toLowerCase().trim();
                    query_terms = query.split(" ");

                    for (ModulesDataBean mWord : modulesList) {
                        boolean found_all_words = false, found_word;

                        for (String current_term : query_terms) {
                            // Each term may match either the name or the tags. Example: query
                            // "fire drill" keeps a module named "Fire Safety" tagged "drill".
                            found_word = mWord.getModule_name().toLowerCase().contains(current_term) || mWord.getModule_tags().toLowerCase().contains(current_term);
                            if (found_word) {
                                found_all_words = true;
                            } else {
                                found_all_words = false;
                                break;
                            }
                        }
                        if (found_all_words)
                            filteredList.add(mWord);

                    }
                }
                // The results point at the shared list itself, not at a copy.
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, final FilterResults results) {

                // The results object is not read; the redraw uses filteredList, which
                // performFiltering already changed.
                notifyDataSetChanged();
            }
        }
    }
}
