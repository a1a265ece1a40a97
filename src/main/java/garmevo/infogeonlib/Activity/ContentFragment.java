/*
 * Fragment that shows three dashboard figures: how many channels have modules, how many modules
 * `getAllActvieModulesList` returns for those channels, and what percent of them are completed.
 * `onCreateView` binds the views, creates the database handler and makes each figure's row open
 * another screen. Each `onResume` starts a background thread that reads the database, computes the
 * figures and posts the text updates to the main thread through `refresh`.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ContentFragment extends Fragment {


    /**
     * Both values are rewritten from scratch on every background run and then copied into finals
     * before being shown.
     */
    int channelCountValue = 0, comPerc = 0;


    InfogeonDatabaseHandler infogeonDatabaseHandler;


    LinearLayout channel_count_linear, module_count_linear, module_completion_linear;

    TextView channelCount, moduleCount, moduleCompletion;


    ArrayList<String> moduleActiveList = new ArrayList<>();

    /**
     * Bound to the main looper, so the posted Runnables run on the UI thread, the only thread
     * allowed to touch the TextViews.
     */
    Handler refresh = new Handler(Looper.getMainLooper());


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.content_fragment, container, false);

        channel_count_linear = (LinearLayout) view.findViewById(R.id.channel_count_linear);
        module_count_linear = (LinearLayout) view.findViewById(R.id.module_count_linear);
        module_completion_linear = (LinearLayout) view.findViewById(R.id.module_completion_linear);

        channelCount = (TextView) view.findViewById(R.id.channelCount);
        moduleCount = (TextView) view.findViewById(R.id.module_count);
        moduleCompletion = (TextView) view.findViewById(R.id.module_completion);

        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());


        channel_count_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), HomePageActivity.class);

                intent.putExtra("bottom_pos", 1);

                startActivity(intent);
            }
        });


        module_count_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ModuleAllListActivity.class);

                intent.putExtra("completed", false);

                startActivity(intent);


            }
        });


        module_completion_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), PendingModulesActivity.class);

                startActivity(intent);


            }
        });


        return view;


    }


    @Override
    public void onResume() {
        super.onResume();


        // Database reads run off the main thread, and a new thread starts on every resume; the
        // synchronized method keeps two such runs from interleaving their writes to the shared
        // fields.
        new Thread(new Runnable() {
            public void run() {


                setOverallDashboardCount();


            }
        }).start();


    }


    private synchronized void setOverallDashboardCount() {

        try {
            ArrayList<ContentListDataBean> chanelList = infogeonDatabaseHandler.getAllChannelList("", "");

            LinkedHashMap<String, String> modulesMap = infogeonDatabaseHandler.getChannelsModulesCount();


            ArrayList<String> chidList = new ArrayList<>();


            // Count only channels that have modules
            channelCountValue = 0;
            for (int i = 0; i < chanelList.size(); i++) {


                // A channel counts only if its chid maps to a non-null value in `modulesMap`; for
                // example, five channels with three of them in the map give a count of 3, and
                // `chidList` holds those three ids.
                if (modulesMap.get(chanelList.get(i).getChid()) != null) {

                    channelCountValue = channelCountValue + 1;
                    chidList.add(chanelList.get(i).getChid());


                }
            }


            moduleActiveList = infogeonDatabaseHandler.getAllActvieModulesList("", chidList); // All Active modules list.
            ArrayList<ModulesDataBean> moduleCompletedList =
                    infogeonDatabaseHandler.getAllModulesListByChid("");

            int count = 0;
            for (int i = 0; i < moduleCompletedList.size(); i++) {

                // A module counts as completed when its completed date is any string other than
                // "0" and its channel is in `chidList`; a null date would throw, and the catch
                // below would then skip the whole update.
                if (!moduleCompletedList.get(i).getCompleted_date().equals("0") && chidList.contains(moduleCompletedList.get(i).getChid())) {

                    count = count + 1;

                }


            }

            System.out.println("Completed count>>>" + count);


            comPerc = 0;
            if (moduleActiveList.size() > 0) {

                // Integer division truncates, so 2 completed out of 3 active modules shows 200 / 3
                // = 66; the size check avoids dividing by zero.
                comPerc = (count * 100) / moduleActiveList.size();

            } else {

                comPerc = 0;

            }


            // The anonymous Runnable can only capture final locals, and these snapshots keep the
            // posted text tied to this run's results.
            final int shownChannelCount = channelCountValue;
            final int shownModuleCount = moduleActiveList.size();
            final int shownComPerc = comPerc;
            refresh.post(new Runnable() {
                public void run() {

                    channelCount.setText(String.valueOf(shownChannelCount));
                    moduleCount.setText(String.valueOf(shownModuleCount));
                    moduleCompletion.setText(String.valueOf(shownComPerc) + "%");


                }
            });

        } catch (Exception e) {
            // On any failure the labels keep whatever text they showed before.
            e.printStackTrace();
        }
    }


}
