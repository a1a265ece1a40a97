package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The program's start: a signed-in user goes to the home screen with the extras this screen got
 * (e.g. "bottom_pos" from NavigationActivityLauncher), anyone else to the onboarding screen.
 */
public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getSharedPreferences("infogeon", Context.MODE_PRIVATE).getBoolean("already_login", false)) {
            intent = new Intent(this, HomePageActivity.class);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, OnBoardAppInfoActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
