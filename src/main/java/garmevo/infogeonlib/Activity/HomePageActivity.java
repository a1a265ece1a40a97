/*
 * Runs the main home screen after login: it loads the stored session, starts background downloads,
 * syncs the user profile, and builds the bottom-tab pager from feature flags. onCreate starts on
 * one of two paths, chosen by the "is_first_time" preference. On first run, many download tasks
 * and services start, and the progress overlay moves to 25% and then 100% as getUserData and
 * getPulseCheckQuestions finish. Only then is "is_first_time" cleared and setUpBottomNavigation
 * called. On later runs the tabs are built at once. The session cookie and token are kept in
 * static fields that LoginBackground replaces after a 401 or 403. Most preferences go through the
 * "infogeon" SharedPreferences file and its single shared editor.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.ImageDownload.ImageLoader;
import garmevo.infogeonlib.ImageDownload.NoSSLv3SocketFactory;
import garmevo.infogeonlib.ImageDownload.StoreImageInDevice;
import garmevo.infogeonlib.ImageDownload.Utils;
import garmevo.infogeonlib.Notification.TimeAlarm;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.UserListItemBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.SweetAlert.SweetAlertDialog;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;

/**
 * Home activity under the navigation drawer. It also handles click callbacks, though onClick has
 * an empty body.
 */
public class HomePageActivity extends NavigationDrawerActivity implements View.OnClickListener {
	Activity activity;
	/**
	 * Static lists live as long as the process, not the activity, so a new HomePageActivity sees
	 * what an earlier one put in them. onCreate replaces the View and String lists with new empty
	 * ones.
	 */
	public static ArrayList<LeadsBean> allLeadsFiltered = new ArrayList<LeadsBean>();
	public static ArrayList<View> product, program, stages, sources;
	public static ArrayList<String> productArr, programArr, stagesArr, sourcesArr;
	static ArrayList<UserListItemBean> allUsers = new ArrayList<UserListItemBean>();
	static ArrayList<UserListItemBean> firstTenUsers = new ArrayList<UserListItemBean>();
	public static final int REQUEST_CODE = 1;
	/**
	 * Bound to the main looper, so runnables posted here from an AsyncTask callback or a worker
	 * thread run on the UI thread.
	 */
	Handler refresh = new Handler(Looper.getMainLooper());
	private SharedPreferences sharedPreferences;
	Intent homeIntent;
	/**
	 * bottom_pos is static and is the selected tab index. It is read from the launching intent's
	 * "bottom_pos" extra, which defaults to 0, and is updated by the tab listener.
	 */
	public static int prev_pos = -1, bottom_pos;
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	SharedPreferences.Editor editSharedPreferences;
	Toolbar toolbar;
	private static boolean update;
	/**
	 * Session cookie in "name=id" form and the request token. Both are loaded in onCreate and
	 * overwritten by LoginBackground after a successful re-login, so every later request in this
	 * process uses the new pair.
	 */
	private static String cookie;
	private static String token;
	private String userEmail, userPassword;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	String feature_value_string = "";
	ProgressBar progressBar;
	SweetAlertDialog pDialog;
	String isFitbit;
	CustomFontTextView progresTextView;
	CustomFontTextView progressBottomText;
	RelativeLayout progressbarLayout;
	AlarmManager am;
	private BroadcastReceiver mPowerKeyReceiver = null;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	AHBottomNavigation bottomNavigation;
	Fragment currentFragment;
	Tracker tracker;
	AlertDialog AppUpdate, adMain, adMainOutbox;
	private Handler mHandler;
	private String isAmazon;
	AppUpdateReceiver appUpdateReceiver;
	/**
	 * Set only on the first-run download path. The later UI-thread runnables reset it to false.
	 */
	private boolean isFirstTimePull = false;
	private HashMap<Integer, Fragment> mStacks;
	private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList();
	private AHBottomNavigationViewPager viewPager;
	DemoViewPagerAdapter adapter;
	/**
	 * Path suffix taken from R.string.login_url and appended to the service base path in
	 * LoginBackground.
	 */
	private String compnay_login_url = "";
	private FirebaseAuth mAuth;
	/**
	 * Filled in getUserData's background step and read in its onPostExecute, so the insert and
	 * delete there compare against the groups stored before this sync.
	 */
	List<Integer> existingUserGroupGids = new ArrayList<>();
	List<UserGroupBean> userGroup = new ArrayList<>();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below. setNavigationCurrentPos runs after the tracker is obtained, because
		// its catch block reports through the tracker. The cookie and token are read before any
		// download task is handed them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		product = new ArrayList<View>();
		program = new ArrayList<View>();
		stages = new ArrayList<View>();
		sources = new ArrayList<View>();

		isFitbit = getResources().getString(R.string.isFitbit);

		productArr = new ArrayList<String>();
		programArr = new ArrayList<String>();
		stagesArr = new ArrayList<String>();
		sourcesArr = new ArrayList<String>();

		mHandler = new Handler();
		homeIntent = getIntent();
		// Tab to open when the activity starts. It defaults to 0, the Home tab.
		bottom_pos = homeIntent.getIntExtra("bottom_pos", 0);
		tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(
				GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
		setNavigationCurrentPos();
		compnay_login_url = getResources().getString(R.string.login_url);
		mAuth = FirebaseAuth.getInstance();
		viewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);
		activity = this;
		progressbarLayout = (RelativeLayout) findViewById(R.id.layoutProgressBar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progresTextView = (CustomFontTextView) findViewById(R.id.progressBarText1);
		progressBottomText = (CustomFontTextView) findViewById(R.id.progressBarBottomText);

		// The cookie and token come from InfogeonUtil.getCookieToken and are kept in the static
		// fields that every web call in this class passes along.
		HashMap<String, String> map = InfogeonUtil.getCookieToken(this);
		cookie = map.get("Cookie");
		token = map.get("token");

		sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
		editSharedPreferences = sharedPreferences.edit();
		userEmail = sharedPreferences.getString("username", "");
		userPassword = sharedPreferences.getString("password", "");

		infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
		bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

		isAmazon = getResources().getString(R.string.isAmazon);

		// The receiver stays registered from here until onDestroy. It fires only for
		// AppUpdateReceiver.PROCESS_RESPONSE broadcasts in the default category.
		IntentFilter intentFilter = new IntentFilter(AppUpdateReceiver.PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		appUpdateReceiver = new AppUpdateReceiver();
		registerReceiver(appUpdateReceiver, intentFilter);

		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


		// Offline starts skip every download. On first run that also means no task reaches the
		// step that hides the progress overlay and builds the tabs.
		if (InfogeonUtil.isOnline(this)) {
			getUserData();

			// First-run path. It pulls every data set in full and passes the progress widgets to
			// the module-documents and code-search tasks so they can update the overlay.
			if (sharedPreferences.getBoolean("is_first_time", true)) {
				isFirstTimePull = true;
				Intent mServiceIntent = new Intent(this, DownloadService.class);
				startService(mServiceIntent);
				DownloadChannelsAsyncTask downloadAsync = new DownloadChannelsAsyncTask();
				downloadAsync.getAllChannelsData(this, cookie, token);

				DownloadModulesAsynTask downloadModuleAsyncTask = new DownloadModulesAsynTask();
				downloadModuleAsyncTask.getAllModulessData(this, cookie, token);

				DownloadModulesDocumentsAsycTask downloadModuleDocs =
						new DownloadModulesDocumentsAsycTask();
				downloadModuleDocs.
						getAllModulesDocumentsData(this, cookie, token, progressBar, progresTextView, progressBottomText);

				//CALL DOWNLOAD QUIZ DATA ASYNCTASK
				Intent mServiceIntentQuiz = new Intent(this, DownloadContentService.class);
				mServiceIntentQuiz.putExtra("Quiz", true);
				mServiceIntentQuiz.putExtra("HTML", true);
				mServiceIntentQuiz.putExtra("QuizScore", true);
				mServiceIntentQuiz.putExtra("doc_metrics", true);
				startService(mServiceIntentQuiz);

				DownloadAccountListAsycTask downloadAcctList = new DownloadAccountListAsycTask();
				downloadAcctList.getAllAccountsData(this, cookie, token);

				DownloadAccountProfileFieldAsycTask downloadAcctProfileField = new DownloadAccountProfileFieldAsycTask();
				downloadAcctProfileField.getAllAccountsProfileFieldData(this, cookie, token);

				//CALL DOWNLOAD ACCOUNT PROFILE FIELD DATA ASYNC
				DownloadAccountProfileFieldDataAsycTask downloadAcctProfileFieldData =
						new DownloadAccountProfileFieldDataAsycTask();
				downloadAcctProfileFieldData.
						getAllAccountsProfileFieldUserData(this, cookie, token, null);

				//CALL DOWNLOAD ALL CODE SEARCHES
				DownloadCodeSearchAsyncTask downloadCodeSearch = new DownloadCodeSearchAsyncTask();
				downloadCodeSearch.getCodeSearchData(this, cookie, token, progressBar, progresTextView, progressBottomText);

				//CALL DOWNLOAD ALL CategoryTerms
				DownloadTaxonomyTermAsyncTask downloadTaxonomyTermAsyncTask = new DownloadTaxonomyTermAsyncTask();
				downloadTaxonomyTermAsyncTask
						.getAllTaxonomyTerms(this, cookie, token);

				//DOWNLOAD LEAD DATA
				Intent intent = new Intent(this, DownloadLeadService.class);
				startService(intent);

				// Responses are requested before questions. The questions task's onPostExecute is
				// the one that clears "is_first_time", builds the tabs and hides the overlay.
				getPulseCheckResponses();
				getPulseCheckQuestions();

			} else {
				// Later-run path. It asks DownloadContentService for channel, module,
				// module-document, HTML and Firebase content together. An IllegalStateException
				// from startService is swallowed so the rest of onCreate still runs.
				try {
					Intent mServiceIntentQuiz = new Intent(this, DownloadContentService.class);
					mServiceIntentQuiz.putExtra("channel", true);
					mServiceIntentQuiz.putExtra("module", true);
					mServiceIntentQuiz.putExtra("module_docs", true);
					mServiceIntentQuiz.putExtra("HTML", true);
					mServiceIntentQuiz.putExtra("firebase", true);
					startService(mServiceIntentQuiz);
				} catch (IllegalStateException ex) {

				}

				DownloadAccountListAsycTask downloadAcctList = new DownloadAccountListAsycTask();
				downloadAcctList.getAllAccountsData(this, cookie, token);

				DownloadAccountProfileFieldAsycTask downloadAcctProfileField = new DownloadAccountProfileFieldAsycTask();
				downloadAcctProfileField.getAllAccountsProfileFieldData(this, cookie, token);

				//CALL DOWNLOAD ACCOUNT PROFILE FIELD DATA ASYNC
				DownloadAccountProfileFieldDataAsycTask downloadAcctProfileFieldData =
						new DownloadAccountProfileFieldDataAsycTask();
				downloadAcctProfileFieldData.
						getAllAccountsProfileFieldUserData(this, cookie, token, null);
				//CALL DOWNLOAD ALL CODE SEARCHES
				DownloadCodeSearchAsyncTask downloadCodeSearch = new DownloadCodeSearchAsyncTask();
				// Null progress widgets here, because the overlay is hidden on this path.
				downloadCodeSearch.getCodeSearchData(this, cookie, token, null, null, null);

				//CALL DOWNLOAD ALL CategoryTerms
				DownloadTaxonomyTermAsyncTask downloadTaxonomyTermAsyncTask = new DownloadTaxonomyTermAsyncTask();
				downloadTaxonomyTermAsyncTask
						.getAllTaxonomyTerms(this, cookie, token);

				DownloadFormFIeldPointsAsycTask downloadFormFIeldPointsAsycTask = new DownloadFormFIeldPointsAsycTask();
				downloadFormFIeldPointsAsycTask.getAllFormFieldPoints(this, cookie, token);


			}
		}


		// "app_new_update" is set by checkUpdate when the store version was newer. If it is
		// already true, the dialog is shown again without a network check, and the flag is cleared
		// only when the user taps Yes.
		if (!sharedPreferences.getBoolean("app_new_update", false)) {
			if (InfogeonUtil.isOnline(this)) {
				checkUpdate();
			}
		} else {
			mHandler.post(showUpdate);
		}


		// On first run this is skipped, and getPulseCheckQuestions builds the tabs once the
		// downloads report back.
		if (!sharedPreferences.getBoolean("is_first_time", true)) {
			progressbarLayout.setVisibility(View.GONE);
			setUpBottomNavigation();
		}

		// Runs on every start, whether online or not, so the user is warned about unsent local
		// items.
		checkForOutboxPopup();

		// The job needs API 24 or later, matching the NetworkSchedulerService start and stop in
		// onStart and onStop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			scheduleJob();
		}
	}


	/*******
	 * When configurations are changed make sure toggle is set
	 ******/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// mDrawerToggle comes from NavigationDrawerActivity. Forwarding the change keeps the
		// drawer indicator in step after rotation.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					String result = data.getStringExtra("Key");

				}
			}
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds the drawer layout and list to the parent's drawer setup and marks drawer item 0.
	 * Failures are logged and sent to analytics as non-fatal, and the screen continues without a
	 * drawer.
	 */
	private void setNavigationCurrentPos() {
		try {
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_drawer);
			super.navigationDrawer(mDrawerLayout, mDrawerList, 0);
			super.setAdapterItemPosition(0);
		} catch (Exception e) {
			System.out.println("Exception in navigation");
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(getApplicationContext(), null)
									.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}
	}

	/**
	 * Builds the tab bar and the pager from the three-character "values" flag, which is content,
	 * reporting and leads in that order. If no flag is stored, "111" is assumed. Home is always
	 * first. Example: "101" adds Home, Channels and Leads, and DemoViewPagerAdapter.getCount
	 * returns 3. The tabs and the adapter's getItem must list pages in the same order, or a tab
	 * would open the wrong fragment.
	 */
	private void setUpBottomNavigation() {
		feature_value_string = sharedPreferences.getString("values", "111");

		System.out.println("frature>>>>" + feature_value_string);
		mStacks = new HashMap<>();

		try {
			// Clears earlier items, because this method runs again whenever the first-run tasks
			// finish or a flag changes.
			bottomNavigation.removeAllItems();

			AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.home, R.drawable.ic_home_bottom, R.color.bottom_nav_bg);
			AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.channels, R.drawable.ic_channel_bottom, R.color.bottom_nav_bg);
			AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.reports, R.drawable.ic_b_report, R.color.bottom_nav_bg);
			AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.leads, R.drawable.ic_account_blue, R.color.bottom_nav_bg);
			bottomNavigation.addItem(item1);

			// Strings not listed here add no extra tabs, leaving only Home.
			switch (feature_value_string) {
				case "000":
					break;
				case "001":
					bottomNavigation.addItem(item4);
					break;
				case "010":
					bottomNavigation.addItem(item3);
					break;
				case "100":
					bottomNavigation.addItem(item2);
					break;
				case "011":
					bottomNavigation.addItem(item3);
					bottomNavigation.addItem(item4);
					break;
				case "101":
					bottomNavigation.addItem(item2);
					bottomNavigation.addItem(item4);
					break;
				case "110":
					bottomNavigation.addItem(item2);
					bottomNavigation.addItem(item3);
					break;
				case "111":
					bottomNavigation.addItem(item2);
					bottomNavigation.addItem(item3);
					bottomNavigation.addItem(item4);
					break;
			}
			// Selects the tab before the pager has its adapter. The pager is moved to the same
			// index after setAdapter.
			bottomNavigation.setCurrentItem(bottom_pos);

			bottomNavigation.setBehaviorTranslationEnabled(false);

			bottomNavigation.setAccentColor(Color.parseColor(getResources().getString(R.string.testColor)));
			bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.xssx));

			bottomNavigation.setForceTint(true);
			bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
			bottomNavigation.setColored(false);
			bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));

			bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
				@Override
				public boolean onTabSelected(int position, boolean wasSelected) {

					bottom_pos = position;
					// Reselecting the current tab does nothing. Switching jumps the pager straight
					// to the page without a scroll animation.
					if (!wasSelected) {

						HomePageActivity.super.setAdapterItemPosition(0);
						viewPager.setCurrentItem(position, false);

					}
					return true;
				}
			});


			// Keeps up to two pages on each side of the current one in memory, so with at most
			// four tabs, moving between them seldom recreates a fragment.
			viewPager.setOffscreenPageLimit(2);

			adapter = new DemoViewPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(bottom_pos);

			setCountOnReport();
			super.setAdapterItemPosition(0);

		} catch (Exception e) {
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(getApplicationContext(), null)
									.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}

	}

	/**
	 * Lets hosted fragments slide the tab bar away and bring it back.
	 */
	public void showOrHideBottomNavigation(boolean show) {
		if (show) {
			bottomNavigation.restoreBottomNavigation();
		} else {
			bottomNavigation.hideBottomNavigation();
		}
	}

	public void clickOnChangeBottomNavigation(int pos) {
		bottomNavigation.setCurrentItem(bottom_pos);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Refreshes the profile on every resume once first-run setup is done. The posted runnable
		// writes "is_first_time" false again on the UI thread and clears isFirstTimePull.
		if (InfogeonUtil.isOnline(this) && !sharedPreferences.getBoolean("is_first_time", true)) {
			System.out.println("user profile fetch>>");
			getUserData();

			refresh.post(new Runnable() {
				public void run() {
					editSharedPreferences.putBoolean("is_first_time", false).commit();

					if (isFirstTimePull) {
						isFirstTimePull = false;
					}
				}

			});

		}
	}

	@Override
	protected void onStop() {
		// Pairs with onStart, which starts the same service on API 24 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Intent jobSchedulerIntent = new Intent(this, NetworkSchedulerService.class);
			stopService(jobSchedulerIntent);
		}
		super.onStop();

		// Dismisses the update and outbox dialogs when the activity is no longer visible. Any
		// error while dismissing is ignored.
		try {
			if (adMain != null)
				adMain.dismiss();

			if (adMainOutbox != null)
				adMainOutbox.dismiss();
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item goes to the drawer toggle, and the item is always reported as handled.
		mDrawerToggle.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Shared by onCreate and checkUpdate. It is posted through mHandler so the dialog is built on
	 * the UI thread even when the request comes from a background task.
	 */
	private Runnable showUpdate = new Runnable() {
		public void run() {

			try {
				AlertDialog.Builder downloadDialog =
						new AlertDialog.Builder(HomePageActivity.this);
				downloadDialog.setIcon(R.drawable.appicon)
						.setCancelable(false)
						.setTitle("Update Available")
						.setMessage("An update is available. Please update your app now.")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											// The pending-update flag is cleared only when the
											// user agrees, so choosing No shows the dialog again
											// on the next launch.
											editSharedPreferences.putBoolean("app_new_update", false).commit();
											String appPackageName =
													activity.getApplicationInfo().packageName;
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
											startActivity(intent);
										} catch (Exception e) {

										}
									}
								}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				adMain = downloadDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Public entry so other screens can trigger a profile refresh.
	 */
	public void callUserData() {
		getUserData();
	}

	/**
	 * Fetches the user profile in the background and copies its fields into preferences. It then
	 * starts image downloads, fetches a Firebase token if none is stored, and snapshots the local
	 * user groups. onPostExecute moves the first-run overlay to 25% and syncs user groups from the
	 * same response. A 401 or 403 triggers LoginBackground instead.
	 */
	private void getUserData() {

		AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String responseMessageCode = "";
				String garmevoInsightUrl, home_images;
				String quiz_image;

				try {
					String webServiceResponse =
							WebServiceUtil.callWebServicesUserProfile(cookie, token);
					// The status code is read from WebServiceUtil's static field straight after
					// the call. Bodies of 50 characters or fewer are treated as empty profiles and
					// skipped.
					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") &&
							webServiceResponse.length() > 50) {
						editSharedPreferences.putString("user_pic",
								JSONUtil.parseJSONResponse(webServiceResponse, "user_pic"));
						editSharedPreferences.putString("user_phone", JSONUtil.parseJSONResponse(webServiceResponse, "user_phone"));

						editSharedPreferences.putString("first_name",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "first_name"));

						editSharedPreferences.putString("last_name",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "last_name"));

						editSharedPreferences.putString("email_id",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "email_id"));

						editSharedPreferences.putString("attribute_name",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "attribute_name"));

						editSharedPreferences.putString("attribute_value",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "attribute_value"));

						editSharedPreferences.putString("attribute_option",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "attribute_option"));

						editSharedPreferences.putString("cmid",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "cmid"));
						editSharedPreferences.putString("cm_name",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "cm_name"));

						editSharedPreferences.putString("role",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "role"));


						editSharedPreferences.putString("content",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "content"));

						editSharedPreferences.putString("reporting",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "reporting"));

						editSharedPreferences.putString("leads",
								JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "leads"));
						// The three flags are joined in order: content, reporting, leads. Example:
						// "1", "1", "0" gives "110", which setUpBottomNavigation turns into Home,
						// Channels and Reports.
						String value = JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "content") + JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "reporting") + JSONUtil.parseJSONUserProfile(webServiceResponse, "user_attributes", "leads");

						editSharedPreferences.putString("values", value);

						quiz_image = JSONUtil.parseJSONResponse(webServiceResponse, "home_image");
						editSharedPreferences.putString("home_image", quiz_image);

						home_images = JSONUtil.parseJSONResponse(webServiceResponse, "home_images");
						editSharedPreferences.putString("home_images", home_images);

						// On later runs the home media is fetched directly here. On first run it
						// is handed to DownloadImageService through the "homeImages" extra below.
						if (!sharedPreferences.getBoolean("is_first_time", true)) {
							downloadFiles(home_images);
						}


						String insight = JSONUtil.parseJSONResponse(webServiceResponse, "garmevo_insights");
						garmevoInsightUrl = JSONUtil.parseJSONResponse(webServiceResponse, "garmevo_insights_url");

						// If "garmevo_insights" is not numeric, parseInt throws before commit.
						// responseMessageCode then stays empty, so onPostExecute skips the group
						// sync, and the edits made so far wait in the shared editor until its next
						// commit.
						editSharedPreferences.putInt("garmevo_insights", Integer.parseInt(insight));
						editSharedPreferences.putString("garmevo_insights_url", garmevoInsightUrl);
						editSharedPreferences.commit();
						responseMessageCode = webServiceResponse;


						ArrayList<String> quizImages = new ArrayList<>();
						if (!quiz_image.equals("")) {
							quizImages.add(quiz_image);
						}

						// DownloadImageService starts when there is a quiz image. With no quiz
						// image, it starts only if home_images is not empty.
						if (quizImages.size() > 0) {
							Intent downloadService = new Intent(HomePageActivity.this, DownloadImageService.class);
							downloadService.putStringArrayListExtra("quizImages", quizImages);

							if (sharedPreferences.getBoolean("is_first_time", true)) {
								downloadService.putExtra("homeImages", home_images);
							}
							startService(downloadService);
						} else {
							if (!home_images.equals("")) {
								Intent downloadService = new Intent(HomePageActivity.this, DownloadImageService.class);
								if (sharedPreferences.getBoolean("is_first_time", true)) {
									downloadService.putExtra("homeImages", home_images);
								}
								startService(downloadService);
							}
						}


						//DOWNLOAD PROFILE IMAGE
						downloadUserProfileImage(sharedPreferences.getString("uid", ""), sharedPreferences.getString("user_pic", ""));


						// The Firebase custom token is fetched once and cached. updateUI in
						// onStart signs in with it. The first array element is taken as the token.
						if (sharedPreferences.getString("firebase_token", "").isEmpty()) {
							String response = WebServiceUtil.callWebServicesToGetFirebaseToken(
									cookie, token, "https://apps.service.example/infocapture/get_firebase_token/"
									, sharedPreferences.getString("uid", ""));

							if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
								JSONArray jsonArray = new JSONArray(response);
								editSharedPreferences.putString("firebase_token", jsonArray.getString(0));
							}
						}

						// Snapshots taken here are read in onPostExecute. The gid list is passed
						// to insertUserGroupData, and the full list decides which groups are
						// deleted.
						existingUserGroupGids = infogeonDatabaseHandler.getExistingUserGroupGIDData();
						userGroup = infogeonDatabaseHandler.getUserGroupData(-1);

					} else if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401")
							|| WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
						System.out.println("session expired..");
						System.out.println("session expired");
						LoginBackground();
					}


				} catch (Exception ex) {


					ex.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), ex))
							.setFatal(false).build());
				}


				return responseMessageCode;
			}


			@Override
			protected void onPostExecute(String responseMessageCode) {

				progressBar.setSecondaryProgress(25);
				progresTextView.setText("25%");
				progressBottomText.setText("We're going to set this up for you.");
				SweetAlertDialog pDialog = HomePageActivity.this.pDialog;
				try {
					// The argument is the whole profile body, not a status code. It is empty when
					// the request failed, so the group sync is skipped.
					if (!responseMessageCode.isEmpty()) {

						List<UserGroupBean> userGroup = JSONUtil
								.parseJSONUserProfileGroupData(responseMessageCode, "user_groups");

						infogeonDatabaseHandler.insertUserGroupData(JSONUtil
								.parseJSONUserProfileGroupData(responseMessageCode, "user_groups"), existingUserGroupGids);

						List<String> gids = new ArrayList<>();

						for (UserGroupBean group : userGroup) {
							gids.add(String.valueOf(group.getGid()));
						}

						// Deletes local groups missing from the server list, and only when the
						// server sent at least one group. Example: local gids 1, 2, 3 and server
						// gids 2, 3 delete group 1. An empty server list deletes nothing.
						if (gids.size() > 0) {
							for (UserGroupBean gr : HomePageActivity.this.userGroup) {
								if (!gids.contains(String.valueOf(gr.getGid()))) {
									infogeonDatabaseHandler.deleteUserGroupData(String.valueOf(gr.getGid()));
								}
							}
						}

					}


					System.out.println("1stt");
					System.out.println("1stt");
					System.out.println("1stt");
				} catch (Exception e) {
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}


				boolean isFirstRun = sharedPreferences.getBoolean("is_first_time", true);

			}
		};
		task.execute((Void[]) null);

	}

	/**
	 * Saves each home media item under Garmevo/Files as fid plus an extension chosen by filemime.
	 * Example: fid 42 with "image/gif" becomes "42.gif", any "video" type becomes ".mp4", and
	 * everything else becomes ".png". Existing files are skipped, so each fid downloads only once.
	 * It runs inside getUserData's background step.
	 */
	private void downloadFiles(String home_images) {
		try {
			JSONArray jsonarray1 = new JSONArray(home_images);

			File downloadedFileDir = new File(getExternalFilesDir("Garmevo/") + "/Files/");
			if (!downloadedFileDir.exists()) {
				// mkdir creates only the Files level. getExternalFilesDir already creates the
				// Garmevo directory it returns.
				downloadedFileDir.mkdir();
			}

			for (int i = 0; i < jsonarray1.length(); i++) {
				String ext = jsonarray1.getJSONObject(i).getString("filemime").contains("video") ? ".mp4" : jsonarray1.getJSONObject(i).getString("filemime").contains("gif") ? ".gif" : ".png";
				String filename = jsonarray1.getJSONObject(i).getString("fid") + ext;
				File destinationFile = new File(downloadedFileDir, filename);
				System.out.println("Service home  Started!" + destinationFile.getPath());
				if (!destinationFile.exists()) {
					downloadHomeFile(jsonarray1.getJSONObject(i).getString("url"), destinationFile);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams one URL into the given file using a TLS context wrapped by NoSSLv3SocketFactory for
	 * HTTPS. It runs on a background thread, and any failure is printed and the file is left as
	 * written so far.
	 */
	private void downloadHomeFile(final String fileUrl, File destinationFile) {

		try {
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, null, null);
			NoSSLv3SocketFactory NoSSLv3Factory = new NoSSLv3SocketFactory(sslcontext.getSocketFactory());
			CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
			// Installs a process-wide default cookie handler accepting all cookies. This affects
			// every later HttpURLConnection in the app, not only this one.
			CookieHandler.setDefault(cookieManager);

			URL imageUrl = new URL(fileUrl);

			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setSSLSocketFactory(NoSSLv3Factory);
			}
			// 16.5-second connect and read limits keep one slow file from holding the profile task
			// indefinitely.
			conn.setConnectTimeout(16500);
			conn.setReadTimeout(16500);
			conn.setInstanceFollowRedirects(true);

			InputStream is = null;
			OutputStream os = null;
			try {
				is = conn.getInputStream();
				os = new FileOutputStream(destinationFile);

				Utils.CopyStream(is, os);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignored) {
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (Exception ignored) {
					}
				}
				conn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Pulls reports changed since "last_report_pulled_time", removes stored reports that match the
	 * server copy, and keeps reports due today or later. It also fetches missing webform
	 * definitions on a separate thread. The pull time advances only after a successful insert.
	 */
	private void getReportList() {

		AsyncTask<Void, Void, List<ReportListBean>> getReportListAsyncTask = new AsyncTask<Void, Void, List<ReportListBean>>() {
			@Override
			protected List<ReportListBean> doInBackground(Void... params) {

				List<ReportListBean> resultList = new ArrayList<>();
				try {

					final String lastPulledTime = sharedPreferences.getString
							("last_report_pulled_time", "0");
					final String dailyStartTime = InfogeonUtil.startOfDayTimeStamp();
					// Captured before the request, so anything changed on the server while the
					// request is in flight falls inside the next pull window.
					final String requestTime = InfogeonUtil.getUnixTime();

					String response = WebServiceUtil.callWebServiceReportList(cookie, token, lastPulledTime);

					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.length() > 50) {

						final List<ReportListBean> responseList = JSONUtil.parseJSONResponseReportList(response);

						//Delete submitted report which are not allowed for multi submit.
						List<ReportListBean> reportListBeen = infogeonDatabaseHandler.getReportListToCheckAlreadyStored();
						List<ReportListBean> filterReportListBeen = new ArrayList<>();
						HashSet<String> deleteRids = new HashSet<>();

						if (!reportListBeen.isEmpty()) {

							// A local report matching a server report by equals has its rid queued
							// for deletion before the new list is inserted.
							for (ReportListBean reportListBean : reportListBeen) {
								for (ReportListBean listBean : responseList) {
									if (reportListBean.equals(listBean)) {
										deleteRids.add(String.valueOf(listBean.getRid()));
									}
								}
							}


							// A due date of "0" means no due date and is always kept. Others are
							// kept when they are at or after today's start timestamp. This filter
							// runs only when local reports exist.
							for (ReportListBean listBean : responseList) {
								if (Long.parseLong(listBean.getDueDate()) >= Long.parseLong(dailyStartTime) || listBean.getDueDate().equalsIgnoreCase("0")) {
									filterReportListBeen.add(listBean);
								}
							}
						}

						if (!deleteRids.isEmpty()) {

							infogeonDatabaseHandler.deleteReportsFromReportList(deleteRids);
						}

						new Thread(new Runnable() {
							@Override
							public void run() {
								// The TreeSet drops repeated nids. A nid is fetched only on its
								// first appearance when it is not already stored. Every other
								// appearance goes into deleteNid, which is passed to
								// deleteReports. Example: nids [5, 7] with 7 stored fetch 5 and
								// put 7 in deleteNid.
								TreeSet<Integer> webFormNid = new TreeSet<>();
								TreeSet<Integer> deleteNid = new TreeSet<Integer>();
								List<Integer> storedNid = infogeonDatabaseHandler.getExistingWebFormNid();
								for (ReportListBean webformBean : responseList) {
									if (webFormNid.add(webformBean.getNid()) && !storedNid.contains(webformBean.getNid())) {
										getWebFormFromServer(webformBean.getNid());
									} else {
										deleteNid.add(webformBean.getNid());
									}

								}

								if (!deleteNid.isEmpty()) {
									infogeonDatabaseHandler.deleteReports(deleteNid);
								}
							}
						}).start();


						// If the filter left nothing, including when no local reports existed, the
						// full server list is stored instead.
						if (!filterReportListBeen.isEmpty()) {
							resultList = filterReportListBeen;
						} else {
							resultList = responseList;
						}

						long storeReportList = infogeonDatabaseHandler.insertReportList(resultList, lastPulledTime);

						// The pull time moves forward only when rows were inserted and the list
						// was not empty, so a failed or empty pull is retried from the same time.
						if (storeReportList > 0 && resultList.size() > 0) {
							editSharedPreferences.putString("last_report_pulled_time",
									requestTime).commit();
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				return resultList;
			}

			@Override
			protected void onPostExecute(List<ReportListBean> resultList) {
				try {

					// The overlay moves to 50% on completion, whether the pull worked or not.
					progressBar.setSecondaryProgress(50);
					progresTextView.setText("50%");
					progressBottomText.setText("Are we there yet? Yup.Half way there.");

					if (!WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
						SweetAlertDialog pDialog = HomePageActivity.this.pDialog;

					}

				} catch (Exception e) {
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				System.out.println("2stt");
				System.out.println("2stt");


			}
		};

		getReportListAsyncTask.execute((Void[]) null);

	}

	/**
	 * Fetches pulse-check questions newer than the stored "pulse_check_question" entity id. On the
	 * first-run path its onPostExecute finishes setup: it sets the overlay to 100%, clears
	 * "is_first_time", builds the tabs and hides the overlay about a second later.
	 */
	private void getPulseCheckQuestions() {

		AsyncTask<Void, Void, String> getPulseCheckQuestionsAsyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String responseResult = "";
				try {

					System.out.println("Entity id??" + sharedPreferences.getInt("pulse_check_question", 0));
					String response = WebServiceUtil.callWebServicePulseCheckQuestion(cookie, token,
							sharedPreferences.getInt("pulse_check_question", 0));

					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
						responseResult = response;
					}

				} catch (Exception e) {

					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				return responseResult;
			}

			@Override
			protected void onPostExecute(String responseMessageCode) {
				try {

					progressBar.setSecondaryProgress(100);
					progresTextView.setText("100%");
					progressBottomText.setText(" Yay! We are done.");

					if (!responseMessageCode.isEmpty()) {


						// The response holds both assigned and created question lists. Each one is
						// parsed again for every use, and existing GUIDs are passed to the insert
						// calls.
						if (JSONUtil.parseJSONAssignedQuestionList(responseMessageCode) != null) {
							List<String> guids = infogeonDatabaseHandler.getPulseCheckAssignedQuestionGuids();
							infogeonDatabaseHandler
									.insertPulseCheckAssignedQuestions(JSONUtil.parseJSONAssignedQuestionList
											(responseMessageCode).getList(), guids);


							// Assigned questions move the cursor to their entity id whenever it is
							// positive. Created questions below move it only if their id is
							// larger, so the stored id does not go backwards because of them.
							if (JSONUtil.parseJSONAssignedQuestionList(responseMessageCode).getEntityId() > 0) {
								editSharedPreferences.putInt("pulse_check_question",
										JSONUtil.parseJSONAssignedQuestionList(responseMessageCode).getEntityId()).commit();
							}
						}


						if (JSONUtil.parseJSONCreatedQuestionList(responseMessageCode) != null) {
							List<String> guids = infogeonDatabaseHandler.getPulseCheckQuestionGuids();
							infogeonDatabaseHandler
									.insertPulseCheckQuestionData(JSONUtil.parseJSONCreatedQuestionList
											(responseMessageCode).getList(), guids);


							if (JSONUtil.parseJSONCreatedQuestionList(responseMessageCode).getEntityId() > 0) {
								if (JSONUtil.parseJSONCreatedQuestionList(responseMessageCode).getEntityId() > sharedPreferences.getInt("pulse_check_question", 0)) {

									editSharedPreferences.putInt("pulse_check_question",
											JSONUtil.parseJSONCreatedQuestionList(responseMessageCode).getEntityId()).commit();

								}

							}
						}

					}

						// Runs even when the response was empty, so setup finishes and the tabs
						// appear after a failed pull too.
						refresh.post(new Runnable() {
							public void run() {
								editSharedPreferences.putBoolean("is_first_time", false).commit();
								setUpBottomNavigation();

								if (isFirstTimePull) {
									isFirstTimePull = false;
								}
							}

						});


				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				// Committed again outside the try, so the first-run flag is cleared even if
				// parsing threw before the posted runnable was queued.
				editSharedPreferences.putBoolean("is_first_time", false).commit();
				SweetAlertDialog pDialog = HomePageActivity.this.pDialog;


				new Thread() {
					public void run() {
						try {
							int i = 0;
							// Two 500 ms sleeps, i goes 0 to 500 to 1000, so the overlay stays up
							// for about one second at 100%. The finally block hides it even if the
							// sleep is interrupted.
							while (i < 1000) {
								sleep(500);
								i += 500;
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressbarLayout.setVisibility(View.GONE);
								}
							});
						}
					}
				}.start();

			}
		};

		getPulseCheckQuestionsAsyncTask.execute((Void[]) null);

	}

	/**
	 * Fetches pulse-check responses after the stored "pulse_check_response" entity id and stores
	 * both the response list and the overview. The entity id is then saved so the next call asks
	 * only for newer rows.
	 */
	private void getPulseCheckResponses() {

		AsyncTask<Void, Void, String> getPulseCheckResponsesAsyncTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String responseResult = "";
				try {

					String response = WebServiceUtil.callWebServicePulseCheckResponse(cookie, token,
							sharedPreferences.getInt("pulse_check_response", 0));

					if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
						responseResult = response;
					}

				} catch (Exception e) {

					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}
				return responseResult;
			}

			@Override
			protected void onPostExecute(String responseMessageCode) {
				try {

					// Bodies that are empty, the literal "null", or 20 characters or fewer are
					// treated as having no data.
					if (!responseMessageCode.isEmpty() && !responseMessageCode.trim().equalsIgnoreCase("null") && responseMessageCode.length() > 20) {
						infogeonDatabaseHandler.insertPulseCheckResponseList(JSONUtil
								.parseJSONUserPulseCheckResponseData(responseMessageCode));

						infogeonDatabaseHandler.insertPulseCheckResponseOverView(JSONUtil
								.parseJSONUserPulseCheckOverviewResponseData(responseMessageCode).getList());

						Integer entityId = JSONUtil.parseJSONUserPulseCheckOverviewResponseData
								(responseMessageCode).getEntityId();

						// The cursor moves only for a positive id. A null or zero id keeps the old
						// value, and the same range is requested again next time.
						if (entityId != null && entityId > 0) {
							editSharedPreferences.putInt("pulse_check_response",
									entityId).commit();
						}

					}
					System.out.println("3rd");
					System.out.println("3rd");
				} catch (Exception e) {
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());
				}

			}
		};

		getPulseCheckResponsesAsyncTask.execute((Void[]) null);

	}

	/**
	 * Returns the names of stored user groups from getUserGroupData(0), in the order the database
	 * returns them.
	 */
	private List<String> showUserGroup() {
		List<String> userGroupList = new ArrayList<>();
		for (UserGroupBean group : infogeonDatabaseHandler.getUserGroupData(0)) {
			userGroupList.add(group.getGroupName());
		}

		return userGroupList;
	}


	/**
	 * Runs on the worker thread started by getReportList. It fetches one webform and stores its
	 * field configuration when the status is 200 and the trimmed body is longer than 10
	 * characters.
	 */
	private void getWebFormFromServer(final Integer nid) {

		try {
			String response = WebServiceUtil.callWebServicesGetWebForm(cookie, token, nid);

			if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && response.trim().length() > 10) {
				getFieldsConfig(response, nid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(new StandardExceptionParser(getApplicationContext(), null)
							.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}


	}

	/**
	 * Turns a webform's "components" object into field rows plus option rows for select fields,
	 * then stores both lists in one go after every component has parsed. Each component key must
	 * be an integer field id. Errors other than JSONException, such as a bad number or a missing
	 * "|", leave this method and are caught by getWebFormFromServer, so nothing for that form is
	 * stored.
	 */
	private void getFieldsConfig(String response, Integer nid) {
		try {
			List<WebformBean> webformBeanList = new ArrayList<>();
			List<WebformKeyValueBean> webformKeyList = new ArrayList<>();

			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {

				JSONObject root = ((JSONObject) json).getJSONObject("webform");
				JSONObject componentJsonObject = root.getJSONObject("components");


				WebformKeyValueBean keyValueBean;
				for (Iterator<String> iter = componentJsonObject.keys(); iter
						.hasNext(); ) {
					String key = String.valueOf(iter.next());
					JSONObject fieldsObj = componentJsonObject.getJSONObject(key);

					WebformBean webformBean = new WebformBean();
					webformBean.setNodeId(nid);
					webformBean.setFieldId(Integer.parseInt(key));
					webformBean.setFieldName(fieldsObj.getString("name"));
					webformBean.setFieldType(fieldsObj.getString("type"));
					webformBean.setDefaultValue(fieldsObj.getString("value"));
					// "required" and "weight" arrive as strings and must hold integers. A
					// non-numeric value throws and drops the whole form.
					webformBean.setIsMandatory(Integer.parseInt(fieldsObj.getString("required")));
					webformBean.setWeight(Integer.parseInt(fieldsObj.getString("weight")));
					JSONObject extrajsonObject = fieldsObj.getJSONObject("extra");

					if (fieldsObj.getString("type").equalsIgnoreCase("select")) {
						webformBean.setIsMultipleSelect(Boolean.valueOf(extrajsonObject.getString("multiple")));
						webformBean.setAsList(Boolean.valueOf(extrajsonObject.getString("aslist")));

						// Options are one per line in "key|label" form. Example:
						// "a|Apple\nb|Banana" gives the pairs (a, Apple) and (b, Banana). A line
						// without "|" has no kValue[1] and throws.
						String listitems = extrajsonObject.getString("items").trim();
						String[] keyValuePair = listitems.split("\n");
						for (int i = 0; i < keyValuePair.length; i++) {
							String[] kValue = keyValuePair[i].split("\\|");
							keyValueBean = new WebformKeyValueBean();
							keyValueBean.setNid(nid);
							keyValueBean.setFieldId(Integer.parseInt(key));
							keyValueBean.setKey(kValue[0]);
							keyValueBean.setValue(kValue[1]);
							webformKeyList.add(keyValueBean);
						}
					} else {
						// Non-select fields are stored with both the multiple-select and as-list
						// flags true.
						webformBean.setIsMultipleSelect(true);
						webformBean.setAsList(true);
					}


					// Only photo fields read a camera type, from the integer "private" in extra.
					// Every other type stores 0.
					if (fieldsObj.getString("type").equalsIgnoreCase("photo")) {
						webformBean.setCameraType(extrajsonObject.getInt("private"));
					} else {
						webformBean.setCameraType(0);
					}


					webformBeanList.add(webformBean);

				}

				infogeonDatabaseHandler.insertWebfromFields(webformBeanList);
				infogeonDatabaseHandler.insertWebfromFieldskeyValueOptions(webformKeyList);


			}


		} catch (JSONException e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(new StandardExceptionParser(getApplicationContext(), null)
							.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}

	}

	/**
	 * Counts open items by status. "0" gives 0. "" counts assigned pulse-check questions using the
	 * "-1" filter. "1" adds up, for each report, the matching rows limited to the latest
	 * submission's rdid when one exists. Any other status, or an error, returns 0.
	 */
	private int getCountOpenReport(String status) {
		int countOpenReport = 0;
		try {
			if (status.equalsIgnoreCase("0")) {
				countOpenReport = 0;
			} else if (status.equalsIgnoreCase("1")) {
				List<ReportListBean> reportListBeen = infogeonDatabaseHandler
						.getReportList(status, "", "", "");
				countOpenReport = 0;
				for (ReportListBean reportList : reportListBeen) {
					int rid = reportList.getRid();
					List<WebformReportBean> webformReportBeens = infogeonDatabaseHandler
							.getSubmittedReportList(String.valueOf(reportList.getRid()), "1", "1", "");

					if (!webformReportBeens.isEmpty()) {
						// Only the first submitted entry's rdid is used to narrow the count for
						// that report.
						int rdid = webformReportBeens.get(0).getRdid();
						List<ReportListBean> listBeans = infogeonDatabaseHandler
								.getReportList(status, String.valueOf(rid), "", String.valueOf(rdid));

						if (!listBeans.isEmpty()) {
							countOpenReport += listBeans.size();

						}
					} else {
						List<ReportListBean> listBeans = infogeonDatabaseHandler
								.getReportList(status, String.valueOf(rid), "", "");

						if (!listBeans.isEmpty()) {
							countOpenReport += listBeans.size();

						}
					}

				}

			} else if (status.equalsIgnoreCase("")) {
				countOpenReport = infogeonDatabaseHandler.getPulseCheckAssignedQuestionList("-1").size();
			}
		} catch (Exception e) {

			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(getApplicationContext(), null)
									.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());


		}

		return countOpenReport;
	}

	public void setCountOnReport() {
	}

	/**
	 * Schedules the daily TimeAlarm broadcast for 09:00 local time today. The AlarmManager call is
	 * made only when the stored timestamp differs from today's 09:00, so it happens at most once
	 * per calendar day. FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
	 * broadcast, and a start time already passed is delivered promptly by AlarmManager. Errors are
	 * ignored.
	 */
	public void setRepeatingAlarm() {
		try {
			String previousNineAmTime = sharedPreferences.getString("alarm_timestamp", "");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			String nineAmTime = String.valueOf(calendar.getTimeInMillis());
			if (previousNineAmTime.isEmpty() || !previousNineAmTime.equalsIgnoreCase(nineAmTime)) {
				Intent intent = new Intent(this, TimeAlarm.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, pendingIntent);

				editSharedPreferences.putString("alarm_timestamp", nineAmTime).commit();
			}
		} catch (Exception e) {

		}

	}


	@Override
	public void onClick(View v) {


	}


	/**
	 * Logs in again with the stored username and password after a 401 or 403, saves the new cookie
	 * and token to preferences and the static fields, and re-sends the push registration id if one
	 * is stored. onPostExecute always starts ConnectionPushDataToSever. On 401, 403 or 203 it
	 * clears the saved credentials and sends the user to LoginActivity in a fresh task.
	 */
	private void LoginBackground() {

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				String postUrl = "https://apps.service.example/infocapture/" + compnay_login_url;

				String response = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, postUrl);

				String statusCode = WebServiceUtil.responseMessageCode;
				if (statusCode.equalsIgnoreCase("200")) {

					String session_name = JSONUtil.parseJSONResponse(response, "session_name");
					String session_id = JSONUtil.parseJSONResponse(response, "sessid");
					String tokenTmp = JSONUtil.parseJSONResponse(response, "token");
					// The cookie is built as "session_name=sessid", the same shape the stored
					// "Cookie" preference holds.
					String cookieTmp = session_name + "=" + session_id;
					String userId = getUserId(response, "uid");
					try {
						String registrationIdLocal = sharedPreferences.getString("registration_id", "");

						if (!registrationIdLocal.isEmpty()) {
							System.out.println("I have registration Id" + registrationIdLocal);
							WebServiceUtil.callWebServicesTopushNotification(cookieTmp, tokenTmp,
									"https://apps.service.example/infocapture/", registrationIdLocal);
						} else {
							System.out.println("I don't have registration Id");
							System.out.println("I don't have registration Id");
						}
						// A non-numeric user id marks the login as failed
						Integer.parseInt(userId);
						editSharedPreferences.putString("token", tokenTmp);
						editSharedPreferences.putString("Cookie", cookieTmp);
						editSharedPreferences.putBoolean("already_login", true);
						editSharedPreferences.commit();
						cookie = cookieTmp;
						token = tokenTmp;
					} catch (Exception e) {
						// Any failure after a 200, including a non-numeric uid, blanks the status.
						// onPostExecute then neither confirms the login nor logs the user out.
						statusCode = "";
						e.printStackTrace();
						tracker.send(new HitBuilders.ExceptionBuilder()
								.setDescription(
										new StandardExceptionParser(getApplicationContext(), null)
												.getDescription(Thread.currentThread().getName(), e))
								.setFatal(false).build());
					}


				}
				return statusCode;

			}

			@Override
			protected void onPostExecute(String result) {
				try {
					Intent intent = new Intent(HomePageActivity.this, ConnectionPushDataToSever.class);
					startService(intent);
					if (result.equalsIgnoreCase("200")) {
						System.out.println("login success after session");
						System.out.println("login success after session");

					} else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("403") || result.equalsIgnoreCase("203")) {

						// Each key is removed and committed on its own, so the session and
						// credentials are gone before the login screen opens.
						editSharedPreferences.remove("token").commit();
						editSharedPreferences.remove("uid").commit();
						editSharedPreferences.remove("Cookie").commit();
						editSharedPreferences.remove("already_login").commit();
						editSharedPreferences.remove("username").commit();
						editSharedPreferences.remove("password").commit();
						editSharedPreferences.remove("is_company_admin").commit();

						// Skipped when the activity is already closing, so no toast or navigation
						// starts from a finishing screen.
						if (!activity.isFinishing()) {
							InfogeonUtil.showCustomLongToast(HomePageActivity.this, "Your session has timed out. Please login again to continue.", "Error!");

							Intent loginIntent = new Intent(HomePageActivity.this, LoginActivity.class);

							// These flags clear the existing task, so back cannot return to this
							// screen once the session has ended.
							loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);

							startActivity(loginIntent);
							finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					tracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread.currentThread().getName(), e))
							.setFatal(false).build());

				}


			}
		};

		task.execute(null, null, null);

	}

	/*****
	 * Get the value of user id if session is expire
	 *****/
	public String getUserId(String response, String name) {
		// Reads from the login response's "user" object. With "uid" it returns that value. With
		// "roles" it returns "true" if any role value equals "Company Admin" ignoring case, and
		// otherwise "". Parse errors return "".
		String userId = "";
		try {

			Object json = new JSONTokener(response).nextValue();
			if (json instanceof JSONObject) {

				JSONObject menuItemJsonObject = ((JSONObject) json).getJSONObject("user");
				if (name.equalsIgnoreCase("uid")) {
					userId = menuItemJsonObject.getString(name);
				} else if (name.equalsIgnoreCase("roles")) {

					JSONObject Obj = menuItemJsonObject.getJSONObject(name);
					Iterator x = Obj.keys();
					while (x.hasNext()) {
						String key = (String) x.next();

						if (Obj.getString(key).equalsIgnoreCase("Company Admin")) {
							userId = "true";
						}

					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(new StandardExceptionParser(getApplicationContext(), null)
							.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}
		return userId;
	}


	/**
	 * Downloads the profile picture and saves it under the app's User/Image directory with the
	 * given file name, which getUserData passes as the stored uid. An empty or null URL does
	 * nothing, and any error is only logged.
	 */
	public void downloadUserProfileImage(String fileName, String user_img_url) {
		try {
			File destinationFile = new File(getExternalFilesDir("User") + File.separator + "Image" + File.separator + sharedPreferences.getString("uid", ""));
			if (user_img_url != null && !user_img_url.equals("")) {
				Bitmap loadedImage = ImageLoader.getProfileBitmapFromURL(user_img_url);
				File f = new File(getExternalFilesDir("User"), "/Image");
				StoreImageInDevice mSI = new StoreImageInDevice();
				mSI.saveExternalPrivateStorage(f, fileName, loadedImage);

			}
		} catch (Exception e) {
			Log.e("PR_LE", "Error While downloading  Profile Image");
		}
	}


	/**
	 * Turns a dotted version string into a number for comparison. Each dot multiplies the left
	 * part by 100 before adding the right part, worked from the last dot. Examples: "1.10" gives
	 * 110 and "1.9" gives 109, and "1.2.3" gives (1·100+2)·100+3 = 10203. Any non-numeric part
	 * makes its section 0.
	 */
	private long value(String string) {
		try {
			string = string.trim();
			if (string.contains(".")) {
				final int index = string.lastIndexOf(".");
				return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
			} else {
				return Long.valueOf(string);
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Compares the installed versionName with text scraped from the app's Play Store page, taken
	 * from the eighth match of the CSS selector, with a 30-second timeout. If the store value is
	 * higher, it shows the update dialog and sets "app_new_update". Any failure, such as a network
	 * error or a page change that breaks the selector, counts as no update.
	 */
	private void checkUpdate() {


		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... arg0) {
				String result;
				try {

					PackageInfo pInfo =
							getApplicationContext().getPackageManager()
									.getPackageInfo(HomePageActivity.this.getPackageName(), 0);
					String currentVersion = pInfo.versionName;

					String strMarketVersion = Jsoup.connect("https://play.google.com/store/apps/details?id="
							+ HomePageActivity.this.getPackageName() + "&hl=it")
							.timeout(30000)
							.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
							.referrer("http://www.google.com")
							.get()
							.select(".hAyfc .htlgb")
							.get(7)
							.ownText();

					String val1 = currentVersion;
					String val2 = strMarketVersion;
					update = value(val1) < value(val2) ? true : false;

					// The flag is committed as well as the dialog being posted, so the next launch
					// shows the dialog without repeating the scrape.
					if (update) {
						mHandler.post(showUpdate);
						editSharedPreferences.putBoolean("app_new_update", true).commit();
					} else {
						editSharedPreferences.putBoolean("app_new_update", false).commit();
					}
					result = "";
				} catch (Exception e) {
					update = false;
					result = "";
				}
				return result;
			}
		};
		task.execute(new String[] { null });
	}

	/**
	 * A relaunch while this activity is running moves both the pager and the tab bar to the new
	 * "bottom_pos" extra, which defaults to 0, and rebinds the drawer.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		homeIntent = intent;

		bottom_pos = homeIntent.getIntExtra("bottom_pos", 0);
		viewPager.setCurrentItem(bottom_pos);
		bottomNavigation.setCurrentItem(bottom_pos);
		setNavigationCurrentPos();
		if (bottom_pos == 0) {
			super.setAdapterItemPosition(0);
		} else if (bottom_pos == 1) {
			super.setAdapterItemPosition(0);
		} else if (bottom_pos == 2) {
			super.setAdapterItemPosition(0);
		} else if (bottom_pos == 3) {
			super.setAdapterItemPosition(0);
		} else if (bottom_pos == 4) {
			super.setAdapterItemPosition(0);
		} else {
			super.setAdapterItemPosition(0);
		}
	}

	/**
	 * Shows the outbox warning when any of six local queues still holds items: the report JSON
	 * with status "0", pending accounts, content JSON of types "0", "1" or "3", or pending leads.
	 */
	private void checkForOutboxPopup() {

		boolean isListsEmpty = (infogeonDatabaseHandler.retrieveWebfromReportDataJSON("0").size() <= 0)
				&& (infogeonDatabaseHandler.getAllPendingAccount().size() <= 0)
				&& (infogeonDatabaseHandler.getAllContentJsonByType("0", "").size() <= 0)
				&& (infogeonDatabaseHandler.getAllContentJsonByType("1", "").size() <= 0)
				&& (infogeonDatabaseHandler.getAllContentJsonByType("3", "").size() <= 0)
				&& (infogeonDatabaseHandler.getAllPendingLeads().size() <= 0);
		if (!isListsEmpty) {
			showOutboxPopup();
		}
	}

	/**
	 * Outbox opens OutBoxListActivity. Ok only closes the dialog. The dialog is kept so onStop can
	 * dismiss it.
	 */
	private void showOutboxPopup() {
		try {
			AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
			downloadDialog.setIcon(R.drawable.appicon)
					.setCancelable(false)
					.setTitle("Alert!")
					.setMessage("You have one or more pending items in your outbox. " +
							"Connect to the Internet and ensure your outbox is empty.")
					.setPositiveButton("Outbox",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent outboxIntent = new Intent(HomePageActivity.this, OutBoxListActivity.class);
									startActivity(outboxIntent);
								}
							}).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {


				}
			});
			adMainOutbox = downloadDialog.show();

		} catch (Exception e) {
			if (tracker != null) {
				tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getApplicationContext(), null)
										.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false).build());
			}


		}
	}

	@Override
	public void onStart() {

		try {

			// Paired with the stopService call in onStop, so the service runs while the activity
			// is visible on API 24 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Intent jobSchedulerIntent = new Intent(this, NetworkSchedulerService.class);
				startService(jobSchedulerIntent);
			}

		} catch (IllegalStateException ex) {

		}
		super.onStart();
		// mAuth is set in onCreate, which runs before onStart.
		FirebaseUser currentUser = mAuth.getCurrentUser();
		updateUI(currentUser);

	}

	/**
	 * Signs into Firebase with the cached custom token only when no user is signed in and a token
	 * is stored. The result is only logged, and a failure is retried on the next onStart.
	 */
	private void updateUI(FirebaseUser currentUser) {
		if (currentUser == null) {
			if (!sharedPreferences.getString("firebase_token", "").isEmpty()) {
				mAuth.signInWithCustomToken(sharedPreferences.getString("firebase_token", ""))
						.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
							@Override
							public void onComplete(@NonNull Task<AuthResult> task) {
								if (task.isSuccessful()) {
									Log.d("FireBase", "signInWithCustomToken:success");
									FirebaseUser user = mAuth.getCurrentUser();
								} else {
									Log.w("FireBase", "signInWithCustomToken:failure", task.getException());
								}
							}
						});
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the home search text shared through a static field, so it is not restored the
		// next time the home screen opens.
		LandingHomeFragmentRedesign.homeSearchStr = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(appUpdateReceiver);
	}

	/**
	 * Schedules NetworkSchedulerService with job id 0, which replaces any earlier job with that
	 * id. It waits at least 1 second with a 2-second deadline, needs charging and any network, and
	 * is persisted across reboots.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void scheduleJob() {
		JobInfo job = new JobInfo.Builder(0, new ComponentName(this, NetworkSchedulerService.class))
				.setRequiresCharging(true)
				.setMinimumLatency(1000)
				.setOverrideDeadline(2000)
				.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
				.setPersisted(true)
				.build();

		JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
		jobScheduler.schedule(job);
	}

	/**
	 * Reacts to the update-response broadcast only when the build's isAmazon resource is "yes". It
	 * then compares the installed versionCode with the "server_app_ver" preference.
	 */
	public class AppUpdateReceiver extends BroadcastReceiver {
		public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.APP_UPDATE_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (isAmazon.equals("yes")) {
				CheckAppUpdate();
			}
		}

	}

	/**
	 * Shows the update toast and dialog when the stored server version is higher than the
	 * installed versionCode. A missing "server_app_ver" reads as 0, so no update is shown.
	 */
	public void CheckAppUpdate() {

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

			int versionCode = packageInfo.versionCode;
			int server_app_ver = sharedPreferences.getInt("server_app_ver", 0);

			if (server_app_ver > versionCode) {
				Toast.makeText(this, "Update Available", Toast.LENGTH_LONG).show();
				showAppUpdatePopup();
			}

		} catch (Exception e) {

		}

	}

	private void showAppUpdatePopup() {
		try {
			AlertDialog.Builder addChannelDialog = new AlertDialog.Builder(this);
			addChannelDialog.setIcon(R.drawable.appicon)
					.setCancelable(false)
					.setTitle("Update")
					.setMessage("Update is available. Please download the latest Version. ")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Opens AppUpdatesCheckActivity with "update" set to true,
									// rather than opening the store.
									Intent intent = new Intent(HomePageActivity.this, AppUpdatesCheckActivity.class);
									intent.putExtra("update", true);
									startActivity(intent);
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {


				}
			});
			AppUpdate = addChannelDialog.show();

		} catch (Exception e) {
			if (tracker != null) {
				tracker.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(getApplicationContext(), null)
										.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false).build());
			}


		}
	}

	/**
	 * Supplies the tab fragments in the same order the bottom bar adds its items: Home, then
	 * Channels, Reports and Leads for each enabled flag. getItem and getCount both read
	 * feature_value_string as it stands when the pager asks.
	 */
	public class DemoViewPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;
		private Fragment mCurrentFragment;

		public DemoViewPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new ArrayList<>();
			fragments.clear();
		}

		@Override
		public Fragment getItem(int position) {
			// Each branch matches one flag string. Example: "011" maps page 1 to reports and page
			// 2 to leads, in step with the Reports and Leads tabs added in setUpBottomNavigation.
			if (feature_value_string.equals("000")) {
				switch (position) {
					case 0:
						return new LandingHomeFragmentRedesign();
					default:
						return null;
				}
			} else if (feature_value_string.equals("001")) {
				switch (position) {
					case 0:
						return new LandingHomeFragmentRedesign();
					case 1:
						return new LeadsActivity();
					default:
						return null;
				}
			} else if (feature_value_string.equals("010")) {
				switch (position) {
					case 0:
						return new LandingHomeFragmentRedesign();
					case 1:
						return new OnDemandReportListActivity();
					default:
						return null;
				}
			} else if (feature_value_string.equals("100")) {
				switch (position) {
					case 0:
						return new LandingHomeFragmentRedesign();
					case 1:
						return new ChannelListFragment();
					default:
						return null;
				}
			} else if (feature_value_string.equals("011")) {
				switch (position) {
					case 0:
						return new LandingHomeFragmentRedesign();
					case 1:
						return new OnDemandReportListActivity();
					case 2:
						return new LeadsActivity();
					default:
						return null;
				}
			} else if (feature_value_string.equals("101")) {
				switch (position) {
					case 0:
						return new LandingHomeFragmentRedesign();
					case 1:
						return new ChannelListFragment();
					case 2:
						return new LeadsActivity();
					default:
						return null;
				}
			} else if (feature_value_string.equals("111")) {
				switch (position) {
					case 0:
						return new LandingHomeFragmentRedesign();
					case 1:
						return new ChannelListFragment();
					case 2:
						return new OnDemandReportListActivity();
					case 3:
						return new LeadsActivity();
					default:
						return null;
				}
			} else {
				switch (position) {
					case 0:
						return new LandingHomeFragmentRedesign();
					case 1:
						return new ChannelListFragment();
					case 2:
						return new OnDemandReportListActivity();
					case 3:
						return new LeadsActivity();
					default:
						return null;
				}
			}
		}

		@Override
		public int getCount() {
			// Counts Home plus one page per "1" in the flag string. Example: "101" gives 3.
			// Unknown strings give 1.
			int count = 0;
			if (feature_value_string.equals("000")) {
				count = 1;
			} else if (feature_value_string.equals("001")) {
				count = 2;
			} else if (feature_value_string.equals("010")) {
				count = 2;
			} else if (feature_value_string.equals("100")) {
				count = 2;
			} else if (feature_value_string.equals("011")) {
				count = 3;
			} else if (feature_value_string.equals("101")) {
				count = 3;
			} else if (feature_value_string.equals("110")) {
				count = 3;
			} else if (feature_value_string.equals("111")) {
				count = 4;
			} else {
				count = 1;
			}
			return count;
		}


		/**
		 * Records the fragment the pager reports as primary, so callers can reach the visible page
		 * through getCurrentFragment. The value is null until the pager first calls this.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (getCurrentFragment() != object) {
				mCurrentFragment = ((Fragment) object);
			}
			super.setPrimaryItem(container, position, object);
		}

		public Fragment getCurrentFragment() {
			return mCurrentFragment;
		}
	}

}
