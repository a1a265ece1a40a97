/*
 * Shows, in a RecyclerView, the modules that getAllCompletedModulesList(false) returns for
 * channels that have a module count. Each row gets a deadline label, a percent-done bar worked out
 * from viewed and total document counts, and a pin toggle that is saved back to the database.
 * onCreate loads pin data and starts a background thread; that thread fills the count maps and the
 * module list, then posts to a main-looper Handler that appends the modules to modulesList and
 * installs a fresh adapter. onResume reloads the count maps and installs another adapter over the
 * same list. Each adapter copies its input and points the fragment's filteredList at that copy, so
 * binding, counts, clicks and filtering all follow the adapter built last.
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
 * Purpose    : Show the incomplete modules
 */
public class IncompletedModulesFragment extends Fragment {

    private static String token;
    private static String cookie;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    IncompletedModulesAdapter adapter;
    RecyclerView recyclerView;
    CustomFontTextView emptyView;
    RelativeLayout emptyRelative;
    SharedPreferences.Editor editSharedPreferences;
    private SharedPreferences sharedPreferences;
    ArrayList<ModulesDataBean> modulesListLocal = null;
    /**
     * Bound to the main looper so the background loader started in setUpLocalData can hand list
     * and adapter updates back to the UI thread, where the RecyclerView must be touched.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Module id to its total document count, held as a String and parsed with Integer.parseInt
     * when a row computes its percentage.
     */
    LinkedHashMap<String, String> moduelsDocCount = new LinkedHashMap<>();
    /**
     * Module id to the number of its documents already viewed; a missing key makes a row show 0 %
     * Done.
     */
    LinkedHashMap<String, Integer> moduelsDocViewedCount = new LinkedHashMap<>();
    HashMap<String, Integer> chatAllValues = new HashMap<>();
    /**
     * Pinned module ids, each stored as both key and value; only the presence of a key is tested,
     * and the pin toggle edits this map alongside the database so icons change without a reload.
     */
    LinkedHashMap<String, String> modulePinInfo = new LinkedHashMap<>();
    LinkedHashMap<String, String> moduelsRatingCount = new LinkedHashMap<>();

    Tracker tracker;
    /**
     * Accumulates modules from the background load and serves as the unfiltered source for both
     * search paths.
     */
    ArrayList<ModulesDataBean> modulesList = new ArrayList<>();

    /**
     * Points at the item list of the most recently constructed adapter, because each adapter
     * constructor reassigns it. Binding, item counts, row clicks and CustomFilter all read this
     * one field, not an adapter's own items.
     */
    private ArrayList<ModulesDataBean> filteredList;

    public static Fragment newInstance() {
        IncompletedModulesFragment fragment = new IncompletedModulesFragment();
        return fragment;
    }


    /**
     * Runs before any row can bind, so modulePinInfo is filled before the first pin icon is
     * chosen; the background load started at the end reaches the views only through a post to
     * refresh.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        HashMap<String, String> values = InfogeonUtil.getCookieToken(getActivity());
        cookie = values.get("Cookie");
        token = values.get("token");
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity().getApplication();
        tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        // Pins of type "1" are the ones this screen reads; the adapter's pin toggle inserts and
        // deletes with the same type.
        modulePinInfo = infogeonDatabaseHandler.getContentPinInfo("1");
        moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();
        setUpLocalData();
    }

    /**
     * Reloads the count maps so percentages reflect documents viewed since the fragment was last
     * shown, then posts a rebuild over modulesList. The new adapter repoints filteredList, so a
     * search result shown by showHello is replaced by the full list. Any exception in this block
     * is swallowed.
     */
    public void onResume() {
        super.onResume();
        try {
            moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
            moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
            moduelsRatingCount = infogeonDatabaseHandler.getModuleRatingValue();

            ArrayList<String> subscribedChannelsList = new ArrayList<String>();

            ArrayList<ModulesDataBean> totalModules = infogeonDatabaseHandler.getAllCompletedModulesList(false);
            for (int i = 0; i < totalModules.size(); i++) {
                if (subscribedChannelsList.contains(totalModules.get(i).getChid())) {
                    modulesList.add(totalModules.get(i));
                }
            }


            // A new layout manager and adapter are built instead of calling notifyDataSetChanged,
            // because an adapter works on its own copy of the list taken at construction.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (modulesList != null) {
                        recyclerView.setHasFixedSize(true);
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(llm);
                        adapter = new IncompletedModulesAdapter(getActivity(), R.layout.modules_details_single_layout, modulesList);
                        recyclerView.setAdapter(adapter);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the database reads off the main thread. The thread fills the count maps first and then
     * calls getOfflinePendingChatModuleData on the same thread, so the maps the rows read are
     * already filled when that method posts the adapter.
     */
    private void setUpLocalData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                moduelsDocCount = infogeonDatabaseHandler.getModulesDocumentsCount();
                moduelsDocViewedCount = infogeonDatabaseHandler.getModulesDocumentsViewedCount();
                chatAllValues = infogeonDatabaseHandler.getModuleChatUnreadCount("");
                getOfflinePendingChatModuleData();
            }
        });
        thread.start();
    }

    /**
     * Keeps a channel only when getChannelsModulesCount has an entry for its chid, then keeps the
     * modules whose chid is among those channels. With channels A and B and a count only for A,
     * every module of B is dropped. The kept modules go into a separate final list, so modulesList
     * itself is changed only inside the posted runnable on the main thread.
     */
    private void getOfflinePendingChatModuleData() {
        try {
            ArrayList<ContentListDataBean> channelsList = infogeonDatabaseHandler.getAllChannelList(
                    "","");
            LinkedHashMap<String, String> moduelsTotalCount = infogeonDatabaseHandler.getChannelsModulesCount();
            ArrayList<String> subscribedChannelsList = new ArrayList<String>();

            for (int i = 0; i < channelsList.size(); i++) {
                if (moduelsTotalCount.get(channelsList.get(i).getChid()) != null) {
                    subscribedChannelsList.add(channelsList.get(i).getChid());
                }
            }

            // Modules are appended to modulesList on the main thread, not replacing its contents.
            ArrayList<ModulesDataBean> totalModules = infogeonDatabaseHandler.getAllCompletedModulesList(false);
            final ArrayList<ModulesDataBean> loadedModules = new ArrayList<>();
            for (int i = 0; i < totalModules.size(); i++) {
                if (subscribedChannelsList.contains(totalModules.get(i).getChid())) {
                    loadedModules.add(totalModules.get(i));
                }
            }


            refresh.post(new Runnable() {
                @Override
                public void run() {
                    if (modulesList != null) {
                        modulesList.addAll(loadedModules);
                        recyclerView.setHasFixedSize(true);
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(llm);
                        // Because the adapter copies modulesList, the appended modules become
                        // visible only through this freshly built adapter.
                        adapter = new IncompletedModulesAdapter(getActivity(), R.layout.modules_details_single_layout, modulesList);
                        recyclerView.setAdapter(adapter);
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Intent to module documents details page
    private void onRecycleItemClick(ModulesDataBean modulesDataBean) {
        // Sends the module id as "mid" and the name, description and creation date as "doc_name",
        // "doc_desc" and "created_on"; a failure to start the activity is only printed.
        try {
            Intent intent = new Intent(getActivity(), ModuleDocumentsDetailsActivity.class);
            intent.putExtra("mid", modulesDataBean.getMid());
            intent.putExtra("doc_name", modulesDataBean.getModule_name());
            intent.putExtra("doc_desc", modulesDataBean.getModule_desc());
            intent.putExtra("created_on",modulesDataBean.getCreated_date());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //User defined method to enable search functionality
    public void showHello(String searchData){
        // Filters modulesList by module name: the query is lowercased, trimmed and split on single
        // spaces, and a module is kept only when its lowercased name contains every word. For
        // "Fire safety" the words are "fire" and "safety", so "Basic Fire Safety" matches and
        // "Fire Drill" does not. An exactly empty query keeps every module; a query of only spaces
        // trims to one empty word, which every name contains, so it also keeps every module.
        try {
            ArrayList<ModulesDataBean> filterList = new ArrayList<>();

            if (modulesList != null) {
                if (!searchData.equals("")) {

                    String[] srch = searchData.toString().toLowerCase().trim().split(" ");

                    for (int i = 0; i < modulesList.size(); i++) {

                        String auto_sug = modulesList.get(i).getModule_name().toLowerCase();
                        String s1 = auto_sug;

                        boolean fl = false;
                        // fl is reset for each module and the loop stops at the first missing
                        // word, so fl ends true only when all words were found; two spaces in a
                        // row produce an empty word, which always matches.
                        for (int j = 0; j < srch.length; j++) {
                            if (s1.contains(srch[j])) {
                                fl = true;
                            } else {
                                fl = false;
                                break;
                            }
                        }
                        if (fl == true) {
                            filterList.add(modulesList.get(i));
                        }
                    }

                } else {
                    filterList.addAll(modulesList);
                }

                // With no match only the empty-state views are shown; the previous adapter stays
                // attached to the hidden RecyclerView.
                if (filterList.size() == 0) {
                    emptyView.setText("No modules added yet!");
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    emptyRelative.setVisibility(View.VISIBLE);
                } else {
                    // The new adapter over filterList also repoints filteredList, so row clicks
                    // and pin taps then index into the search result.
                    adapter = new IncompletedModulesAdapter(getContext(), R.layout.modules_details_single_layout, filterList);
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


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The adapter set below stays null until a posted rebuild or showHello has assigned one;
        // the background post later installs the adapter that holds the loaded modules.
        View v = inflater.inflate(R.layout.completed_modules_fragment, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(5));

        //Relative view to show the No Data found screen
        emptyRelative = (RelativeLayout) v.findViewById(R.id.empty_view);
        emptyView = (CustomFontTextView) v.findViewById(android.R.id.empty);

        // Replaces the handler created in onCreate; every later read and pin write goes through
        // this instance.
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        return v;
    }

    /**
     * Binds ModulesDataBean rows, reading every item through the fragment's filteredList rather
     * than through its own field.
     */
    public class IncompletedModulesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        Context context;
        private ArrayList<ModulesDataBean> items = new ArrayList<ModulesDataBean>();
        int resourceId;

        /**
         * Copies the given list instead of keeping a reference, so later appends to modulesList do
         * not reach this adapter. It then points filteredList at the copy, which also changes what
         * any adapter already attached will report.
         */
        public IncompletedModulesAdapter(Context context, int resourceId,
                                         ArrayList<ModulesDataBean> items) {
            this.items.clear();
            this.items.addAll(items);
            this.context = context;
            this.resourceId = resourceId;
            filteredList = this.items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.modules_details_single_layout, null);
            return new ListHeaderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final ListHeaderViewHolder viewHolder = (ListHeaderViewHolder) holder;

            viewHolder.channel_name.setText(filteredList.get(position).getModule_name());
            viewHolder.channel_desc.setText(filteredList.get(position).getModule_desc());

            viewHolder.moduleCompletion.setVisibility(View.VISIBLE);
            viewHolder.moduleProgress.setMax(100);

            // An end date of "0" means no deadline here: the label is hidden, so the text set on
            // it is never seen.
            if (filteredList.get(position).getModule_enddate().equalsIgnoreCase("0")) {
                viewHolder.module_expiry.setVisibility(View.GONE);
                viewHolder.module_expiry.setText("To be completed");
            } else {
                viewHolder.module_expiry.setVisibility(View.VISIBLE);
                if (filteredList.get(position).getCompleted_date().equalsIgnoreCase("0")) {
                    // End dates are stored in seconds; multiplying by 1000 gives milliseconds that
                    // can be compared with the current clock time.
                    Long end = Long.parseLong(filteredList.get(position).getModule_enddate()) * 1000;
                    final Calendar c = Calendar.getInstance();
                    final long current_milisecond = c.getTimeInMillis();

                    long mills = end - current_milisecond;


                    // toDays truncates toward zero, so 47 hours left gives Days 1 and "Complete in
                    // 1 day", while 5 hours gives Days 0 and "Complete in 5 hours".
                    long Days = TimeUnit.MILLISECONDS.toDays(mills);

                    // Checked before Days, because a deadline missed by less than a day also gives
                    // Days 0: 3 hours late is -3 hours, which truncates to 0 days.
                    if (mills < 0) {
                        viewHolder.module_expiry.setText(Html.fromHtml("<font color=red>Overdue</font>"));
                    } else if (Days == 0) {

                        long hour = TimeUnit.MILLISECONDS.toHours(mills);
                        // Under two hours left, hour is 0 or 1 and the singular is used, so 40
                        // minutes left shows "Complete in 0 hour".
                        if (hour > 1) {
                            viewHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + hour + " hours</font>"));
                        } else if (hour <= 1) {
                            viewHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + hour + " hour</font>"));
                        }
                    } else if (Days == 1) {
                        viewHolder.module_expiry.setText(Html.fromHtml("Complete in <font color=red>" + Days + " day</font>"));
                    } else {
                        viewHolder.module_expiry.setText(Html.fromHtml("Complete within <font color=red>" + Days + " days</font>"));
                    }
                } else {
                    // When a completion date is set, the time left until the end date is worded as
                    // an expiry, and this branch has no overdue check.
                    Long end = Long.parseLong(filteredList.get(position).getModule_enddate()) * 1000;
                    final Calendar c = Calendar.getInstance();
                    final long current_milisecond = c.getTimeInMillis();

                    long mills = end - current_milisecond;


                    long Days = TimeUnit.MILLISECONDS.toDays(mills);

                    if (Days == 0) {
                        long hour = TimeUnit.MILLISECONDS.toHours(mills);
                        if (hour > 1) {
                            viewHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + hour + " hours</font>"));
                        } else if (hour <= 1) {
                            viewHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + hour + " hour</font>"));
                        }
                    } else if (Days == 1) {
                        viewHolder.module_expiry.setText(Html.fromHtml("Expires in <font color=red>" + Days + " day</font>"));
                    } else {
                        viewHolder.module_expiry.setText(Html.fromHtml("Expires within <font color=red>" + Days + " days</font>"));
                    }

                }
            }

            // Percent done needs the module's total document count; without it the row shows 0 %
            // Done even when a completion date is set.
            if (moduelsDocCount.get(filteredList.get(position).getMid()) != null) {


                if (!filteredList.get(position).getCompleted_date().equals("0")) {
                    viewHolder.moduleCompletion.setText("100 % Done");
                    viewHolder.moduleProgress.setProgress(100);
                } else if (moduelsDocViewedCount.get(filteredList.get(position).getMid()) != null) {
                    // Integer division rounds down: 3 viewed of 8 gives 300 / 8 = 37, shown as "37
                    // % Done".
                    int value = (moduelsDocViewedCount.get(filteredList.get(position).getMid()) * 100) / Integer.parseInt(moduelsDocCount.get(filteredList.get(position).getMid()));

                    viewHolder.moduleCompletion.setText(String.valueOf(value) + " % Done");
                    viewHolder.moduleProgress.setProgress(value);
                } else {

                    viewHolder.moduleCompletion.setText("0 % Done");
                    viewHolder.moduleProgress.setProgress(0);
                }
            } else {
                viewHolder.moduleCompletion.setText("0 % Done");
                viewHolder.moduleProgress.setProgress(0);
            }

            viewHolder.channel_modules.setText("Created on " + InfogeonUtil.getDate(filteredList.get(position).getCreated_date()));

            viewHolder.acc_logo_text.setVisibility(View.GONE);
            try {

                // An empty module name makes substring throw. The image step runs before it, so
                // the row still gets its own image.
                if (filteredList.get(position).getModule_image() != null && !filteredList.get(position).getModule_image().equals("")) {

                    Glide.with(getActivity()).
                            load(filteredList.get(position).getModule_image()).into(viewHolder.accountLogo);
                    viewHolder.accountLogo.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.accountLogo.setImageResource(R.drawable.channels_default_image);
                }
                viewHolder.acc_logo_text.setText(filteredList.get(position).getModule_name().substring(0, 1).toUpperCase());


            } catch (Exception e) {
            }

            // Sizes the image from the screen width, not from the row: one third of the width at a
            // 16:9 ratio, with the left column at width / 3.2. On a screen 1080 pixels wide, the
            // image is 1080 / 3 / 1.77777778 = 202 pixels tall and the left column is 337 pixels
            // wide.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            double h = width / 3 / 1.77777778;
            viewHolder.accountLogo.getLayoutParams().height = (int) h;
            // Changing layout params in place does not by itself trigger a layout. requestLayout
            // schedules one, and the width set on the next line is already in place when that pass
            // runs.
            viewHolder.channelLeftView.requestLayout();
            viewHolder.channelLeftView.getLayoutParams().width = (int) (width / 3.2);

            viewHolder.channelRating.setVisibility(View.GONE);

            // Pin state comes from the in-memory map, not the database, so it reflects taps made
            // since onCreate.
            if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                viewHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
            } else {
                viewHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
            }

            // The listener keeps this bind's position and reads filteredList at click time. A tap
            // flips the icon and updates both the map and the database with type "1", so a later
            // rebind of the row shows the new state.
            viewHolder.pinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (modulePinInfo.get(filteredList.get(position).getMid()) != null) {
                        viewHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
                        modulePinInfo.remove(filteredList.get(position).getMid());
                        infogeonDatabaseHandler.deleteMyPinsData(filteredList.get(position).getMid(), "1");
                    } else {
                        viewHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
                        infogeonDatabaseHandler.insertMyPinsData(filteredList.get(position).getMid(), "1");
                        modulePinInfo.put(filteredList.get(position).getMid(), filteredList.get(position).getMid());
                    }

                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts the shared filteredList, so the count follows whichever adapter was
            // constructed last or the latest CustomFilter run.
            return filteredList.size();
        }


        /**
         * Looks up the row's views once per holder; a tap anywhere on the row goes through
         * onClick, which resolves the item from filteredList at the holder's current position.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView channel_name, channel_desc, channel_modules, acc_logo_text, channelRating, moduleCompletion,
                    module_expiry;
            ImageView accountLogo, pinIcon;
            RelativeLayout channelLeftView;
            CardView cardView;
            RatingBar ratingBar;
            ProgressBar moduleProgress;

            public ListHeaderViewHolder(@NonNull View itemView) {
                super(itemView);

                channel_name = (TextView) itemView.findViewById(R.id.channelName);
                channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
                channel_modules = (TextView) itemView.findViewById(R.id.channelModules);
                accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
                acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
                channelRating = (TextView) itemView.findViewById(R.id.channelRatingIcon);
                moduleCompletion = (TextView) itemView.findViewById(R.id.module_completion);
                module_expiry = (TextView) itemView.findViewById(R.id.module_expiry);
                pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);
                moduleProgress = (ProgressBar) itemView.findViewById(R.id.moduleProgress);
                channelLeftView = (RelativeLayout) itemView.findViewById(R.id.accountLeft);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                onRecycleItemClick(filteredList.get(getPosition()));
            }
        }

        //For SearchView and Filter implementation
        public class CustomFilter extends Filter {
            private IncompletedModulesAdapter mAdapter;

            /**
             * Rebuilds filteredList in place from modulesList: a module is kept when each word of
             * the lowercased, trimmed, space-split constraint occurs in its name or in its tags.
             * For "fire drill", a module named "Fire Safety" with the tag "drill" is kept. Because
             * filteredList is the current adapter's item list, clearing it changes what that
             * adapter serves at once, before publishResults notifies.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                filteredList.clear();
                final FilterResults results = new FilterResults();
                if (constraint.length() == 0) {
                    filteredList.addAll(modulesList);
                } else {
                    // Declared once for all modules, but each inner loop writes it before it is
                    // read, because split always returns at least one word, so every module starts
                    // fresh.
                    boolean fl = false;

                    String[] srch = constraint.toString().toLowerCase().trim().split(" ");


                    for (final ModulesDataBean dataBean : modulesList) {

                        String auto_sug = dataBean.getModule_name().toLowerCase();

                        // Every search word must appear in the name or in the tags
                        for (int j = 0; j < srch.length; j++) {

                            if (auto_sug.contains(srch[j])
                                    || dataBean.getModule_tags().toLowerCase().contains(srch[j])) {
                                fl = true;
                            } else {
                                fl = false;
                                break;

                            }
                        }

                        if (fl == true) {
                            filteredList.add(dataBean);
                        }
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only notifies: the data was already changed in performFiltering, and results is
                // not read.
                notifyDataSetChanged();
            }
        }


    }


}
