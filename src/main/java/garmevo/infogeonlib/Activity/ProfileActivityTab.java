package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.ArrayList;

/**
 * The user's profile, leaderboard and certificates in tabs, under a header with the user's points,
 * rank and the group the leaderboard is for. Opened from the home rewards card ("fromHome") it
 * also lists the rewards and marks them seen.
 */
public class ProfileActivityTab extends AppCompatActivity {

    /** The group the leaderboard and certificates are for; the "All" group (or "") means everybody. */
    public static String gid = "", gName = "All";
    public static AppBarLayout appbar;
    // Static so the setters work when called on a throw-away instance (UserLeaderboardFragment).
    private static TextView userPointsTv, userRankTv, userGroupTv, lastUpdatedTv;

    InfogeonDatabaseHandler infogeonDatabaseHandler;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_tab);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_title);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        userPointsTv = (TextView) findViewById(R.id.userPointsTv);
        userRankTv = (TextView) findViewById(R.id.userRankTv);
        userGroupTv = (TextView) findViewById(R.id.userGroupTv);
        lastUpdatedTv = (TextView) findViewById(R.id.lastUpdatedTv);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);

        // A fresh screen starts on everybody: the group named "All" as the home card reads it, else "".
        if (savedInstanceState == null) {
            gid = "";
            gName = "All";
            for (UserGroupBean group : infogeonDatabaseHandler.getUserGroupData(-1)) {
                if (group.getGroupName().equalsIgnoreCase("All")) {
                    gid = "" + group.getGid();
                }
            }
        }
        setUserGroup(gName);
        userGroupTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupSelector();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(UserProfileFragment.newInstance(), getString(R.string.profile_tab_profile));
        adapter.addFragment(UserLeaderboardFragment.newInstance(), getString(R.string.profile_tab_leaderboard));
        adapter.addFragment(UserAchievementsFragment.newInstance(), getString(R.string.profile_tab_achievements));
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        if (savedInstanceState == null && getIntent().getBooleanExtra("fromHome", false)) {
            showRewards();
        }
    }

    /** "All" plus the user's groups; choosing one rebuilds the tabs for it. */
    private void showGroupSelector() {
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        names.add("All");
        ids.add("");
        for (UserGroupBean group : infogeonDatabaseHandler.getUserGroupData(-1)) {
            if (group.getGroupName().equalsIgnoreCase("All")) {
                ids.set(0, "" + group.getGid());
            } else {
                names.add(group.getGroupName());
                ids.add("" + group.getGid());
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.profile_select_group)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gid = ids.get(which);
                        gName = names.get(which);
                        // The fragments read gid when their views are made, so they are rebuilt.
                        recreate();
                    }
                }).show();
    }

    private void showRewards() {
        ArrayList<RewardsDataBean> rewards = infogeonDatabaseHandler.getRewardsDataList("");
        // The home rewards card counts only rewards created after this time (Unix seconds).
        sharedPreferences.edit().putLong("rewards_last_seen_time", InfogeonUtil.getLongUnixTime()).commit();
        if (rewards.isEmpty()) {
            return;
        }
        String[] items = new String[rewards.size()];
        for (int i = 0; i < rewards.size(); i++) {
            items[i] = rewards.get(i).getTitle() + " (" + rewards.get(i).getFrom_name() + ")\n" + rewards.get(i).getDescription();
        }
        new AlertDialog.Builder(this).setTitle(R.string.profile_rewards).setItems(items, null).setPositiveButton("OK", null).show();
    }

    public static void setUserPoints(String points) {
        setText(userPointsTv, R.string.profile_points, points);
    }

    public static void setUserGroup(String group) {
        setText(userGroupTv, R.string.profile_group, group);
    }

    /** A number, or "NA" when the user is not ranked. */
    public static void setUserRank(String rank) {
        setText(userRankTv, R.string.profile_rank, rank);
    }

    public static void setLastUpdatedDate(String date) {
        setText(lastUpdatedTv, 0, date);
    }

    private static void setText(TextView textView, int format, String value) {
        if (textView != null) {
            textView.setText(format == 0 ? value : textView.getContext().getString(format, value));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appbar != null && appbar.getContext() == this) {
            appbar = null;
            userPointsTv = userRankTv = userGroupTv = lastUpdatedTv = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
