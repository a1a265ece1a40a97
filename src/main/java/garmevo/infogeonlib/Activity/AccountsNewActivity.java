package garmevo.infogeonlib.Activity;

/**
 * The accounts list opened from the dashboard's "Accounts" tile (see AccountsOverviewActivity).
 */
public class AccountsNewActivity extends AccountsOverviewActivity {
}
