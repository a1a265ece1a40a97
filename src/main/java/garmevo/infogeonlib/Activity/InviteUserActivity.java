package garmevo.infogeonlib.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import garmevo.infogeonlib.R;

import java.util.HashMap;

/**
 * Host of the two-step invite (framework fragments in fragment_place): InviteFragmentOne for the person
 * and role, then InviteFragmentTwo for the groups. The toolbar's nextButton is shared: each step sets
 * its own click listener on it.
 */
public class InviteUserActivity extends AppCompatActivity {

    public static TextView nextButton;
    public static HashMap<String, HashMap<String, String>> allAttributes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_user);

        Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle(R.string.invite_user_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nextButton = findViewById(R.id.nextButton);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.fragment_place, new InviteFragmentOne()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            nextButton.setText(R.string.invite_next);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
        // the search screen restores its search text, as after UserDetailsActivity
        UserSearchActivity.isFromBack = 1;
    }
}
