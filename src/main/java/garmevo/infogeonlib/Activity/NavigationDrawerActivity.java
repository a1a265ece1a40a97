/*
 * Builds the side-drawer menu from the fixed five-title list, hiding the Users row unless the
 * stored prefs mark the user as company or group admin. rowPositions maps each visible row to its
 * fixed position number. A row tap closes the drawer and hands that fixed position to
 * openDrawerItem, which starts the matching screen or logs out. Subclasses must call
 * navigationDrawer before setAdapterItemPosition can highlight anything. mDrawerToggle stays null
 * until then, and onOptionsItemSelected allows for that.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import garmevo.infogeonlib.R;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

/**
 * Base of the screens with the side drawer. Each row has a fixed position number, the one the
 * subclasses pass: 0 Home, 1 Outbox, 2 Users (admins only), 3 Downloads, 4 Log out.
 */
public abstract class NavigationDrawerActivity extends AppCompatActivity {
    protected ActionBarDrawerToggle mDrawerToggle;
    private ListView drawerList;
    /**
     * Maps a row index to its fixed position. For a non-admin it holds [0, 1, 3, 4], so row 2
     * (Downloads) maps to position 3.
     */
    private final ArrayList<Integer> rowPositions = new ArrayList<>();

    public void navigationDrawer(final DrawerLayout drawer, ListView list, int selectedPosition) {
        SharedPreferences sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        boolean isAdmin = sharedPreferences.getBoolean("is_company_admin", false)
                || sharedPreferences.getBoolean("is_group_admin", false);
        String[] titles = {"Home", "Outbox", "Users", "Downloads", "Log out"};
        ArrayList<String> rows = new ArrayList<>();
        // Cleared first so that a repeated call does not append a second set of positions after
        // the first.
        rowPositions.clear();
        for (int i = 0; i < titles.length; i++) {
            if (i != 2 || isAdmin) {
                rowPositions.add(i);
                rows.add(titles[i]);
            }
        }
        drawerList = list;
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, rows));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                drawer.closeDrawer(GravityCompat.START);
                openDrawerItem(rowPositions.get(index));
            }
        });
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.setDrawerListener(mDrawerToggle);
        // A position whose row is hidden, such as 2 for a non-admin, is not in rowPositions, so
        // nothing is checked.
        setAdapterItemPosition(selectedPosition);
    }

    public void setAdapterItemPosition(int position) {
        if (drawerList != null && rowPositions.contains(position)) {
            drawerList.setItemChecked(rowPositions.indexOf(position), true);
        }
    }

    private void openDrawerItem(int position) {
        Class<?>[] targets = {HomePageActivity.class, OutBoxListActivity.class, UserSearchActivity.class,
                DocumentDownloadManagerActivity.class};
        // Position 4 has no entry in targets, so it must be caught here before the array is
        // indexed.
        if (position == 4) {
            logout();
        } else if (targets[position] != getClass()) {
            Intent intent = new Intent(this, targets[position]);
            if (position == 0) {
                intent.putExtra("bottom_pos", 0);
                // Returning to Home reuses its existing instance and drops the screens above it,
                // instead of stacking another Home.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(intent);
            // Screens other than Home finish themselves, so they are not left in the back stack
            // under the new screen.
            if (!(this instanceof HomePageActivity)) {
                finish();
            }
        }
    }

    private void logout() {
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception e) {

        }
        SharedPreferences.Editor editor = getSharedPreferences("infogeon", Context.MODE_PRIVATE).edit();
        for (String key : new String[]{"token", "uid", "Cookie", "already_login", "username", "password",
                "is_company_admin", "is_group_admin"}) {
            editor.remove(key);
        }
        // commit writes synchronously, so the cleared session is stored before the login screen
        // starts.
        editor.commit();
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task leaves the login screen as the only activity, so back cannot return to
        // a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
