/*
 * Shows a group's leaderboard for either month-to-date or quarter-to-date in a RecyclerView, using
 * a JSON document cached in SQLite per group id. onResume parses the cached JSON if there is one
 * and starts a background download service; with no cache it fetches over HTTP in an AsyncTask,
 * stores the result and then parses it. parseJSON is the single path that turns the JSON into
 * LeaderboardBean rows, pushes score, rank and last-updated text to ProfileActivityTab, and
 * rebuilds the adapter. The broadcast receiver and the MTD/QTD dialog both reparse the shared str
 * field, with the static isMtd flag choosing the period.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.LeaderboardBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserLeaderboardFragment extends Fragment {
    RelativeLayout mtdRL;
    RecyclerView recyclerview;
    CustomFontTextView tvMTD, noUsersTv;
    ProgressDialog progressDialog;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Bound to the main looper so posted parses run on the UI thread, where they may touch views.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    /**
     * Latest leaderboard JSON for the current group; filled from SQLite, from the HTTP fetch or on
     * broadcast, and reparsed whenever the period changes.
     */
    String str;
    String uidStored;
    private SharedPreferences sharedPreferences;
    LeaderBoardListAdapter my_pins_adapter;
    private DividerItemDecoration dividerDecoration;
    String noImageUrl = "https://apps.vendor.example/sites/all/themes/metronic/assets/images/users/no-image.jpg";
    /**
     * Rows for the current period; parseJSON only appends, so every caller clears it before
     * reparsing.
     */
    private ArrayList<LeaderboardBean> parentList = new ArrayList<LeaderboardBean>();

    LeaderboardRequestReceiver receiver;
    String userScore;
    String userRank;
    /**
     * Period selector read by parseJSON: 1 picks the "1" (MTD) block, 0 picks the "2" (QTD) block.
     * Being static, the choice carries over to new instances of the fragment.
     */
    static int isMtd = 1;

    public static Fragment newInstance() {
        Fragment leaderBoardFragment = new UserLeaderboardFragment();
        return leaderBoardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, preferences, database handler and the non-cancelable spinner are set up once per
        // view, before onResume uses them.
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        mtdRL = (RelativeLayout) view.findViewById(R.id.mtdRL);
        mtdRL.requestFocus();
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        tvMTD = (CustomFontTextView) view.findViewById(R.id.tvMTD);
        noUsersTv = (CustomFontTextView) view.findViewById(R.id.noUsersTv);
        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        receiver = new LeaderboardRequestReceiver();
        IntentFilter filter = new IntentFilter(LeaderboardRequestReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on each view creation and unregistered in onDestroyView, so registrations
        // stay paired with the view lifetime.
        getActivity().registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored value for the group is compared with "" below, so an absent cache must come
        // back as an empty string for the fetch branch to run.
        str = infogeonDatabaseHandler.getLeaderboardData(ProfileActivityTab.gid);
        uidStored = sharedPreferences.getString("uid", "");
        // No cached data: fetch when online, otherwise only show a toast and leave the list as it
        // is.
        if (str.equals("")) {
            parentList.clear();
            if (InfogeonUtil.isOnline(getActivity())) {
                leaderBoardAsyncTask leaderBoardAsyncTask = new leaderBoardAsyncTask();
                leaderBoardAsyncTask.execute();
            } else {
                InfogeonUtil.showCustomToast(getActivity(), "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
            }
        } else {
            // Cached data exists: show it after a 100 ms delay on the main handler, then ask the
            // service to refresh it; updated data arrives through LeaderboardRequestReceiver.
            parentList.clear();
            refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parseJSON(str, isMtd);
                }
            }, 100);
            // Refresh the leaderboard in the background
            try {
                // The activity can already be detached here; the null check and the
                // IllegalStateException catch keep onResume from failing in that case.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), DownloadLeaderBoardService.class);
                    intent.putExtra("gid", ProfileActivityTab.gid);
                    getActivity().startService(intent);
                }
            } catch (IllegalStateException e) {
                //Do nothing
            }
        }

        // Set on every resume; each call replaces the previous listener, so taps still open a
        // single dialog.
        mtdRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMtdOrQtd();
            }
        });

    }

    /**
     * One-shot fetch of the group's leaderboard, used only when the SQLite cache is empty; its
     * result string is the HTTP status code.
     */
    private class leaderBoardAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays "" when the request throws, so onPostExecute then skips parsing.
         */
        String rCode = "";
        String responseString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            HttpClient httpClient = new DefaultHttpClient();
            String url = "https://apps.vendor.example/infocapture/module_certificate_templates/" + ProfileActivityTab.gid;
            HttpGet httpGet = new HttpGet(url);

            try {

                // Sends the CSRF token and session cookie from InfogeonUtil as headers so the
                // server accepts the request as the logged-in user's.
                HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());
                String token = cookieToken.get("token");
                String cookie = cookieToken.get("Cookie");

                // Set X-CSRF Token
                httpGet.setHeader("X-CSRF-Token", token);

                // Set cookie session
                httpGet.setHeader("Cookie", cookie);

                HttpResponse response = httpClient.execute(httpGet);

                int statusCode = response.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(response.getEntity()).trim();
                rCode = String.valueOf(statusCode);
                // Only a 200 response is cached and copied into str, so a failed fetch leaves the
                // database and the dialog's reparse source unchanged.
                if (rCode.equalsIgnoreCase("200")) {

                    // Insert responseString to SQLite DB
                    infogeonDatabaseHandler.insertLeaderboardData(ProfileActivityTab.gid, responseString);
                    str = responseString;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shuts the connection manager down on success and on failure alike, because this
                // client is created per request.
                httpClient.getConnectionManager().shutdown();
            }
            return rCode;

        }


        @Override
        protected void onPostExecute(String s) {
            // The spinner is dismissed whatever the status, so a failed fetch does not leave the
            // non-cancelable dialog blocking the screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Parses the fetched body only on 200; parentList was already cleared in onResume
            // before this task started.
            if (s.equalsIgnoreCase("200")) {
                refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parseJSON(responseString, isMtd);
                    }
                }, 100);

            }
        }

    }


    /**
     * Builds the rows for one period from a full leaderboard response. Any parsing error is caught
     * by the outer catch and the list stays as it was; a missing timestamp only skips the
     * last-updated text.
     */
    public void parseJSON(String response, int isMtd) {
        JSONObject jsonObj;
        JSONArray jsonArr;
        try {
            // The response holds a "leaderboard" object whose "1" and "2" entries are the MTD and
            // QTD blocks; each has "leaders", "score" and "rank".
            String leaderboard = JSONUtil.parseJSONResponse(response, "leaderboard");
            String mtd = JSONUtil.parseJSONResponse(leaderboard, "1");
            String qtd = JSONUtil.parseJSONResponse(leaderboard, "2");


            StringBuilder sb = new StringBuilder();

            try {
                JSONObject json = new JSONObject(response);
                // leaderboard_updated is in epoch seconds, so it is multiplied by 1000 for Date.
                Long res = json.getLong("leaderboard_updated");
                Date date = new Date(res * 1000L); // convert seconds to milliseconds
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm a");
                System.out.println(sdf.format(date));
                // From text shaped like dd/MM/yy hh:mm a, characters 0-7 give the date part and
                // 9-16 the time with its marker, skipping the space at index 8, giving "Last
                // Updated: <date> at <time>".
                sb.append("Last Updated: ").append(sdf.format(date).substring(0, 8) + " at " + sdf.format(date).substring(9, 17));

                ProfileActivityTab.setLastUpdatedDate((sb.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }


            jsonObj = null;
            // With any isMtd value other than 0 or 1, jsonObj stays null, the next line throws and
            // the outer catch ends parsing.
            if (isMtd == 1) {

                jsonObj = new JSONObject(mtd);
            } else if (isMtd == 0) {
                jsonObj = new JSONObject(qtd);
            }

            jsonArr = (JSONArray) jsonObj.get("leaders");
            // score and rank belong to the signed-in user rather than to a leader; rank can be the
            // string "NA".
            userScore = String.valueOf(jsonObj.get("score"));
            userRank = jsonObj.get("rank") + "";

            // An empty leaders array swaps the list for the "no users" text, but the adapter is
            // still rebuilt below.
            if (jsonArr.length() == 0) {
                noUsersTv.setVisibility(View.VISIBLE);
                recyclerview.setVisibility(View.GONE);
            } else {
                noUsersTv.setVisibility(View.GONE);
                recyclerview.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < jsonArr.length(); i++) {
                LeaderboardBean userLeaderboardBean = new LeaderboardBean();
                JSONObject jsonPins = (JSONObject) jsonArr.get(i);
                // uid and the name, email, role and picture fields are cast to String, so they
                // must arrive as JSON strings; score goes through String.valueOf so both numeric
                // and quoted scores parse as float.
                userLeaderboardBean.setUid(Integer.parseInt((String) jsonPins.get("uid")));
                userLeaderboardBean.setFirst_name((String) jsonPins.get("first_name"));
                userLeaderboardBean.setLast_name((String) jsonPins.get("last_name"));
                userLeaderboardBean.setEmail_id((String) jsonPins.get("email_id"));
                userLeaderboardBean.setRole((String) jsonPins.get("role"));
                userLeaderboardBean.setScore(Float.parseFloat(String.valueOf(jsonPins.get("score"))));
                userLeaderboardBean.setPicture((String) jsonPins.get("picture"));

                parentList.add(userLeaderboardBean);
            }

            new ProfileActivityTab().setUserPoints(userScore);
            new ProfileActivityTab().setUserGroup(ProfileActivityTab.gName);

            if (userRank.equals("NA")) {
                new ProfileActivityTab().setUserRank("NA");
            } else {
                new ProfileActivityTab().setUserRank(userRank);
            }

            // A new adapter is built on every parse, so switching period or receiving a refresh
            // replaces the whole list.
            my_pins_adapter = new LeaderBoardListAdapter(getActivity(), R.layout.module_list_single_layout, parentList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            DividerItemDecoration itemDecorator = new DividerItemDecoration(0);
            // Removes the divider added by the previous parse so repeated parses do not stack
            // dividers.
            if (dividerDecoration != null) {
                recyclerview.removeItemDecoration(dividerDecoration);
            }
            dividerDecoration = itemDecorator;
            recyclerview.addItemDecoration(itemDecorator);
            recyclerview.setLayoutManager(mLayoutManager);
            recyclerview.setAdapter(my_pins_adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders one leaderboard row per LeaderboardBean, with medal badges and stock avatars for the
     * top positions.
     */
    public class LeaderBoardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<LeaderboardBean> items = new ArrayList<>();
        Context context;
        int resourceId;


        public LeaderBoardListAdapter(Context context, int resourceId, ArrayList<LeaderboardBean> parentList) {
            // The constructor copies the given list into items, but binding and getItemCount read
            // the fragment's parentList directly.
            items.addAll(parentList);
            this.context = context;
            this.resourceId = resourceId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Always inflates the leaderboard row layout; the resourceId passed to the constructor
            // is not used here.
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_list_single_layout, null);
            return new ListHeaderViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListHeaderViewHolder header = (ListHeaderViewHolder) holder;
            LeaderboardBean userLeaderboardBean = parentList.get(position);

            String userFirstname = "";
            // Capitalises the first letter of each name, for example "anna" becomes "Anna"; an
            // empty last name or a null one gives "".
            if (userLeaderboardBean.getFirst_name().length() > 0) {
                userFirstname = userLeaderboardBean.getFirst_name().substring(0, 1).toUpperCase() + userLeaderboardBean.getFirst_name().substring(1);
            }
            String userLastname = "";
            if (userLeaderboardBean.getLast_name() != null && userLeaderboardBean.getLast_name().length() > 0) {
                userLastname = userLeaderboardBean.getLast_name().substring(0, 1).toUpperCase() + userLeaderboardBean.getLast_name().substring(1);
            }
            header.userName.setText(userFirstname + " " + userLastname);
            // Casting truncates the score, so 12.7 shows as "Points: 12".
            int score = (int) userLeaderboardBean.getScore();
            header.userPoints.setText("Points: " + score);

            // Positions 0-2 show the gold, silver and bronze badge images; from position 3 on the
            // rank is shown as text, position + 1, so index 3 reads "4".
            if (position > 2) {
                header.rankTv.setVisibility(View.VISIBLE);
                header.rankIv.setVisibility(View.GONE);
                header.rankTv.setText((position + 1) + "");
            } else {
                header.rankIv.setVisibility(View.VISIBLE);
                header.rankTv.setVisibility(View.GONE);
                if (position == 0) {
                    header.rankIv.setImageDrawable(getResources().getDrawable(R.drawable.badge_first));
                } else if (position == 1) {
                    header.rankIv.setImageDrawable(getResources().getDrawable(R.drawable.badge_second));
                } else if (position == 2) {
                    header.rankIv.setImageDrawable(getResources().getDrawable(R.drawable.badge_third));
                }
            }


            // Even rows are white and odd rows very light gray, giving alternating stripes.
            if (position % 2 == 0) {
                header.leaderboardLL.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                header.leaderboardLL.setBackgroundColor(getResources().getColor(R.color.veryLightGray2));
            }


            // When the picture is the server's no-image URL, the first five rows get bundled
            // profile drawables; from row 6 on and for real pictures, Glide loads the URL.
            if (userLeaderboardBean.getPicture().equalsIgnoreCase(noImageUrl)) {
                switch (position) {
                    case 0:
                        header.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_first_profile));
                        break;
                    case 1:
                        header.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_second_profile));
                        break;
                    case 2:
                        header.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_third_profile));
                        break;
                    case 3:
                        header.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fourth_profile));
                        break;
                    case 4:
                        header.userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fifth_profile));
                        break;
                    default:
                        Glide.with(getActivity())
                                .load(userLeaderboardBean.getPicture())
                                .into(header.userImage);
                        break;
                }
            } else {
                Glide.with(getActivity())
                        .load(userLeaderboardBean.getPicture())
                        .into(header.userImage);
            }
        }

        @Override
        public int getItemCount() {
            return parentList.size();

        }

        /**
         * Holds the views of one row; userEmail is looked up but not set by onBindViewHolder, and
         * a row click does nothing.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView userName;
            TextView userEmail;
            TextView userPoints;
            TextView rankTv;
            LinearLayout leaderboardLL;
            ImageView rankIv;
            CircleImageView userImage;

            public ListHeaderViewHolder(View view) {
                super(view);
                userName = (TextView) view.findViewById(R.id.userName);
                userEmail = (TextView) view.findViewById(R.id.userEmail);
                userPoints = (TextView) view.findViewById(R.id.userPoints);
                rankTv = (TextView) view.findViewById(R.id.rankTv);
                leaderboardLL = (LinearLayout) view.findViewById(R.id.leaderboardLL);
                rankIv = (ImageView) view.findViewById(R.id.rankIv);
                userImage = (CircleImageView) view.findViewById(R.id.userImage);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

            }
        }
    }

    /**
     * Opens a bottom-aligned dialog without dimming, reusing a photo-picker layout whose two
     * options are relabelled MTD and QTD, with a third option that only closes it.
     */
    private void selectMtdOrQtd() {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogThemeWrap);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        wlp.gravity = Gravity.BOTTOM;
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.setContentView(R.layout.custom_user_image_popup);
        dialog.setCancelable(true);

        LinearLayout linear1 = (LinearLayout) dialog.findViewById(R.id.linear1);
        LinearLayout linear2 = (LinearLayout) dialog.findViewById(R.id.linear2);
        CustomFontTextView takeFirstTv = (CustomFontTextView) dialog.findViewById(R.id.txt_camera);
        CustomFontTextView takeSecondTv = (CustomFontTextView) dialog.findViewById(R.id.txt_gallery);
        takeFirstTv.setText("MTD");
        takeFirstTv.setGravity(Gravity.CENTER_HORIZONTAL);

        takeSecondTv.setText("QTD");
        takeSecondTv.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout linear3 = (LinearLayout) dialog.findViewById(R.id.linear3);
        View v3 = (View) dialog.findViewById(R.id.view3);
        linear3.setVisibility(View.VISIBLE);
        v3.setVisibility(View.VISIBLE);

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching period only reparses the JSON already held in str, with no network
                // call; the list is cleared first because parseJSON appends.
                parentList.clear();
                isMtd = 1;
                parseJSON(str, isMtd);
                tvMTD.setText("MTD");
                dialog.dismiss();
            }
        });

        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentList.clear();
                isMtd = 0;
                parseJSON(str, isMtd);
                tvMTD.setText("QTD");
                dialog.dismiss();
            }
        });

        linear3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }


    public class LeaderboardRequestReceiver extends BroadcastReceiver {
        /**
         * Action string that the receiver's IntentFilter in onCreateView listens for.
         */
        public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_LEADERBBOARD_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads and reparses only when the broadcast carries Success = 1; a missing extra
            // defaults to 0 and is ignored.
            int response = intent.getIntExtra("Success", 0);
            if (response == 1) {
                // Reads the updated JSON from SQLite rather than from the intent, and keeps the
                // current MTD/QTD choice.
                str = infogeonDatabaseHandler.getLeaderboardData(ProfileActivityTab.gid);
                uidStored = sharedPreferences.getString("uid", "");
                parentList.clear();
                parseJSON(str, isMtd);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so the receiver does not outlive the view
        // whose widgets parseJSON updates.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

}
