/*
 * Plays a piece of HTML5 training content in a web view and records how long it was watched.
 * onCreate reads the stored login and the intent extras, then, if the device is online, starts
 * getHTMLSessionData in the background to fetch CloudFront signing values and the content path. A
 * 401 or 403 reply runs LoginBackground, which logs in again with the saved email and password,
 * replaces the static cookie and token, and requests the session again. setHtmlWebiew then
 * installs the cookies, builds the content URL, loads it and starts the stopwatch. Each onStop
 * starts DownloadContentService and saves a metrics JSON row, which later stops overwrite through
 * the static pid.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.Util.StopWatch;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HTML5StreamingActivity extends Activity {

	/**
	 * Supplies the layout passed to setContentView, plus the top bar, close icon and title wired
	 * up in onCreate.
	 */
	HTML5WebView web;
	/**
	 * path stays empty until setHtmlWebiew builds the content URL; onResume reloads whatever it
	 * holds at that moment.
	 */
	String path = "", cmid, docid, fileid, mid;
	private String taken = "";
	private String isSandisk = "";
	HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();

	TextView title1;
	RelativeLayout relativeTop;
	ImageView imag1;
	Handler h = new Handler();
	Activity activity;
	Intent intent;
	String guid, userId, file_fid, filetype;
	String html_s3_url="",cloud_policy="",cloud_signature="",cloud_keypair="";
	StopWatch sw;
	private SharedPreferences sharedPreferences;
	SharedPreferences.Editor editSharedPreferences;
	/**
	 * startTime is set only in setHtmlWebiew; until content has loaded, the metrics step fails to
	 * parse it and its catch skips the record.
	 */
	String startTime, toatleTime, year, month, week,mdid="";
	AlertDialog alertDialog;
	private String userEmail, userPassword, compnay_login_url;
	ProgressDialog progressDoalog;
	/**
	 * Static, so every instance of this screen shares the latest cookie and token; LoginBackground
	 * overwrites both after a re-login.
	 */
	private static String cookie,token;
	/**
	 * Row id of this screen's pending metrics record; 0 means none has been inserted yet, and
	 * onCreate resets it so each new screen starts its own row.
	 */
	private static long pid;
	String updated;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	private static Double latitude, longitude;
	private static String mainUrl;
	private static int pendingTime, preSetTimeOut;
	String baseUrl;

	@SuppressWarnings("deprecation") @SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		pid = 0;
		compnay_login_url = "";
		intent = getIntent();

		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			compnay_login_url = getResources().getString(R.string.login_url);
			infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
			sharedPreferences = getSharedPreferences("infogeon", 0);

			HashMap<String, String> details = InfogeonUtil.getCookieToken(this);
			cookie = details.get("Cookie");
			token = details.get("token");
			
			sw = new StopWatch();

			sharedPreferences = getSharedPreferences("infogeon", 0);
			editSharedPreferences = sharedPreferences.edit();

			userEmail = sharedPreferences.getString("username", "");
			userPassword = sharedPreferences.getString("password", "");
			userId = sharedPreferences.getString("uid", "0");
			cmid = sharedPreferences.getString("cmid", "0");
			
			System.out.println("uid>>>>>"+userId);
			System.out.println("cmid>>>>>"+cmid);
			
			mid = intent.getStringExtra("mid");
			fileid = intent.getStringExtra("fileid");
			docid = intent.getStringExtra("docid");
			mdid = intent.getStringExtra("mdid");
			html_s3_url = intent.getStringExtra("html_s3_url");

			// 32 random characters followed by docid, mid and userId; for docid "7", mid "3" and
			// uid "12" the suffix is "7312". Sent as device_key and appended to the content URL.
			guid = getSaltString() + docid + mid + userId;
			filetype = "html5";

			file_fid = docid;

			web = new HTML5WebView(this);
			web.getSettings().setJavaScriptEnabled(true);
			
			
			// When offline, finish only schedules closing, so the rest of onCreate still runs and
			// sets up the listeners.
			if (InfogeonUtil.isOnline(this)) {
				
				progressDoalog = new ProgressDialog(this);
				progressDoalog.setMax(100);
				progressDoalog.setMessage("Preparing session...");
				progressDoalog.show();
				progressDoalog.setCancelable(true);
				
				getHTMLSessionData();
				
			}else{
				InfogeonUtil.showCustomToast(this, "Please connect to internet and try.", "No internet");
				finish();
			}
			

			// Brings back the web view history after the activity is recreated.
			if (savedInstanceState != null) web.restoreState(savedInstanceState);
			relativeTop = web.getWebRelativelayout();
			imag1 = web.getWebImageView();
			title1 = web.getWebTextView();

			// show the top bar briefly on every touch
			web.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					relativeTop.setVisibility(View.VISIBLE);
					// Each touch posts its own one-second hide, so the bar stays visible while
					// touches keep coming. Returning false lets the web view still receive the
					// touch.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							relativeTop.setVisibility(View.GONE);
						}
					}, 1000);
					
					return false;
				}
			});
			// The close icon and the title both end the screen.
			imag1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			title1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void listf(String directoryName) {
		try {
			File directory = new File(directoryName);

			// get all the files from a directory
			File[] fList = directory.listFiles();
			for (File file : fList) {
				if (file.isFile()) {
					if (file.getName().endsWith("index.html")) {
						System.out.println(file.getAbsolutePath());
						path = file.getAbsolutePath();
					} 
					else if (file.getName().endsWith("story.html")) {
						System.out.println(file.getAbsolutePath());
						path = file.getAbsolutePath();
					} 
				} else if (file.isDirectory()) {
					listf(file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Paused here and resumed in onResume, so the stopwatch counts only foreground time, which
		// is reported as time_spent.
		sw.pause();
		if (web != null) {
			web.stopLoading();
			// Replaces the page with an empty document so its scripts and media stop while paused;
			// onResume reloads path, so the content restarts from its entry page.
			web.loadData("", "text/html", "utf-8");
		}

	}

	@Override
	public void onBackPressed() {
		// Steps back through the web view history before leaving the screen.
		if (web.isFocused() && web.canGoBack()) {
			web.goBack();
		} else {
			if (web != null) {
				web.stopLoading();
				web.destroy();
			}
			super.onBackPressed();
			activity.finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		sw.resume();

		try {
			if (web != null) {
				System.out.println("resume");
				// Sends the Cookie and token headers; the map stays empty until setHtmlWebiew
				// fills it.
				web.loadUrl(path, additionalHttpHeaders);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			// Runs on every stop with the "HTML" flag set. startService can throw
			// IllegalStateException when the app may not start services from the background, and
			// that case is ignored.
			Intent service = new Intent(HTML5StreamingActivity.this, DownloadContentService.class);
			service.putExtra("HTML", true);
			startService(service);
		} catch (IllegalStateException ilse) {
		}

		if (web != null) {
			web.stopLoading();
		}
		// Saves the metrics on every stop, not only when the screen closes.
		uploadDocumentMetricsDataToServer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (web != null) {
			web.removeAllViews();
			web.destroy();
		}
		System.out.println("preSetTime Destroy: " + preSetTimeOut);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key leaves the screen only when the web view has no page to go back to; super
		// still handles the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && !(web != null && web.isFocused() && web.canGoBack())) {
			
			if(web!=null){
				web.stopLoading();
			}
			activity.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	private void setTimeout(int tag) {
		int ms = 0;
		switch (tag) {
		case 0:
			ms = 15 * 1000;
			break;
		case 1:
			ms = 30 * 1000;
			break;
		case 2:
			ms = 1 * 60 * 1000;
			break;
		case 3:
			ms = 1 * 60 * 2000;
			break;
		case 4:
			ms = 1 * 60 * 10000;
			break;
		case 5:
			ms = 1 * 60 * 30000;
			break;
		default:
			ms = -1;
			break;
		}

		try {
			preSetTimeOut = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, ms);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void uploadDocumentMetricsDataToServer() {
		try {
			// etime and dateInLong are both the current time in epoch seconds; the calendar built
			// from them gives the year, a two-digit month and the week of the month.
			String etime = String.valueOf(System.currentTimeMillis() / 1000);
			String dateInLong = String.valueOf(System.currentTimeMillis() / 1000);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(dateInLong) * 1000);
			String d = (String) DateFormat.format("MM", cal.getTime());
			year = String.valueOf(cal.get(Calendar.YEAR));
			week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));

			// duration, in seconds since the content loaded, only decides whether a record is
			// saved; time_spent comes from the stopwatch instead.
			int duration = Integer.valueOf(etime) - Integer.valueOf(startTime);

			long timediff = sw.getTimeDifference();
			System.out.println("time11111 >>>>>>>>>>" + duration);
			System.out.println("time222222 >>>>>>>>>>" + timediff);

			// A stop in the same second the content started gives a duration of 0, so nothing is
			// stored.
			if (duration > 0) {

				JSONObject jobj = new JSONObject();
				jobj.put("device_key", guid);
				jobj.put("entity_type", filetype);
				jobj.put("entity_id", file_fid);
				jobj.put("mid", mid);
				jobj.put("capture_date", InfogeonUtil.getUnixTime());
				jobj.put("user_attempts", "1");
				jobj.put("time_spent", timediff);
				jobj.put("start_time", startTime);
				jobj.put("end_time", etime);
				jobj.put("year", year);
				jobj.put("month", d);
				jobj.put("week", week);
				jobj.put("device_type", "0");
				jobj.put("device_info", InfogeonUtil.getDeviceInfo(this));

				// The first save inserts a row with type "2" and keeps its id; later stops rewrite
				// that same row, so it always holds the latest totals for this screen.
				if (pid == 0) {
					pid = infogeonDatabaseHandler.insertContentPendingJson(mid, "2", jobj.toString());
				} else {
					infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pid), jobj.toString());
				}

				System.out.println("module doc metrics json" + jobj.toString());

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Builds 32 characters from the 62-character alphabet. nextFloat is in [0,1), so the index
	 * runs from 0 to 61. If an exception occurs, the preset fallback string is returned instead.
	 */
	protected String getSaltString() {
		String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
		String saltStr = "1234567890abcdefghijklmnopqrstuvwxyz";
		try {

			StringBuilder salt = new StringBuilder();
			Random rnd = new Random();
			while (salt.length() < 32) { // length of the random string.
				int index = (int) (rnd.nextFloat() * SALTCHARS.length());
				salt.append(SALTCHARS.charAt(index));
			}
			saltStr = salt.toString();

		} catch (Exception e) {
		}
		return saltStr;
	}
	
	private void getHTMLSessionData(){
		
		 class MyAsyncTasks extends AsyncTask<Void, Integer, String> {
		
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(Void... params) {
			String rs = "" ,res="";
			try {
				// The HTTP status is read afterwards from the static
				// WebServiceUtil.responseMessageCode, which this call sets.
				res = WebServiceUtil.callWebServicesHTMLSession(cookie, token, mdid);
				System.out.println("html session  res.." + res.length());
				if(WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")){
					
					// A reply of 50 characters or fewer leaves rs empty, and onPostExecute then
					// shows the load error.
					if (res.length() > 50) {
						// only a response that parses is handed on
						JSONObject obj = new JSONObject(res);
						cloud_policy = obj.getString("CloudFront-Policy");
						cloud_signature = obj.getString("CloudFront-Signature");
						cloud_keypair = obj.getString("CloudFront-Key-Pair-Id");
						html_s3_url = obj.getString("s3_path");
						rs = res;
					
					
				}}
				else if(WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")){
					System.out.println("session expired..");
					System.out.println("session expired");
					// "expire" makes onPostExecute leave the progress dialog up; LoginBackground
					// dismisses it and requests the session again if the login succeeds.
					LoginBackground();
					rs = "expire";
			}} catch (Exception e) {
				e.printStackTrace();
			}
			return rs;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				
				// Empty only when neither the intent extra nor the response supplied an s3 path.
				if(html_s3_url.equals("")){
					
					if(progressDoalog!=null){
						progressDoalog.dismiss();
					}
					InfogeonUtil.showCustomToast(HTML5StreamingActivity.this, "Unable to load training. Please try again later.", "Load Issue");

				}else{
					
					if(result.equals("expire")){
						// the background login requests the session again
					}else {
						if(!result.isEmpty()){

							if(progressDoalog!=null){
								progressDoalog.dismiss();
							}
							// Receives the three CloudFront values parsed in doInBackground.
							setHtmlWebiew(cloud_policy, cloud_signature, cloud_keypair);
							

						}else{
							
							if(progressDoalog!=null){
								progressDoalog.dismiss();
							}
							InfogeonUtil.showCustomToast(HTML5StreamingActivity.this, "Unable to load training. Please try again later.", "Load Issue");
						}
					}
				}
				
				
				
				System.out.println("1stt");
				System.out.println("1stt");
				System.out.println("1stt");
				
				
			} catch (Exception e) {
				e.printStackTrace();
				if(progressDoalog!=null){
					progressDoalog.dismiss();
				}
			}

		}
	}

	new MyAsyncTasks().execute(null, null, null);
		
		
	}
	
	
	private void setHtmlWebiew(String policy, String signature, String keyPairId) {
		try {

		        // Timing starts here, once the content actually loads, so time spent waiting for
		        // the session is not counted.
		        sw.start();
		        startTime = String.valueOf(System.currentTimeMillis()/1000);
		        
		        // CloudFront signed cookies for the content host
		        String policy1 = "CloudFront-Policy="+ policy +"; path=/; domain=.learnportal.example; secure; httpOnly";
				String signature2 = "CloudFront-Signature="+ signature+"; path=/; domain=.learnportal.example; secure; httpOnly";
				String keyPairId3 = "CloudFront-Key-Pair-Id="+ keyPairId+"; path=/; domain=.learnportal.example; secure; httpOnly";
					
					
				CookieSyncManager.createInstance(this);
				CookieManager cookieManager = CookieManager.getInstance();
				// Clears the session cookies (those with no expiry) before the new ones are set.
				// The three CloudFront cookies built above carry no expiry, so they are session
				// cookies too.
				cookieManager.removeSessionCookie();
				
				// The login cookie is set for the app host next to the signed CloudFront cookies.
				cookieManager.setCookie("https://apps.learnportal.example", HTML5StreamingActivity.cookie);
				cookieManager.setCookie("https://apps.learnportal.example", policy1);
				cookieManager.setCookie("https://apps.learnportal.example", signature2);
				cookieManager.setCookie("https://apps.learnportal.example", keyPairId3);

				
				CookieSyncManager.getInstance().sync();
				
				path = "https://content.learnportal.example/apps.learnportal.example/"+cmid+"/modules-document-files/"+html_s3_url;
				

				if (!path.equals("")) {
					// Joins the ids with hyphens: docid 7, uid 12, mid 3 and cmid 5 give
					// "?userid=7-12-3-5-" followed by the guid.
					path = path + "?userid=" + docid +"-"+ userId +"-"+ mid  +"-"+ cmid  +"-"+ guid;
					System.out.println("original path>>>"+path);
					
					// These headers serve later loads in onResume; this first load sends none of
					// them and relies on the cookies set above.
					additionalHttpHeaders.put("Cookie", HTML5StreamingActivity.cookie);
					additionalHttpHeaders.put("token", HTML5StreamingActivity.token);
					web.loadUrl(path);
					// The activity has no content view until this point, so before the session
					// data arrives only the progress dialog is shown.
					setContentView(web.getLayout());
				}else{
					System.out.println("Empty path");
				}
				

				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs in again in the background with the saved email and password. On success it stores and
	 * shares the new cookie and token, then retries getHTMLSessionData.
	 */
	private void LoginBackground() {
		 class MyAsyncTasks extends AsyncTask<String, Void, String> {

				@Override
				protected String doInBackground(String... params) {
					String strRS = "", strTemp="";

					// The login path comes from the login_url string resource read in onCreate.
					String baseUrl = "https://apps.learnportal.example/infocapture/" + compnay_login_url;
					strTemp = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, baseUrl);

					// As with the session call, the status is read from WebServiceUtil's static
					// field.
					strRS = WebServiceUtil.responseMessageCode;

					if (strRS.equalsIgnoreCase("200")) {

						String session_name = JSONUtil.parseJSONResponse(strTemp, "session_name");
						String sessid = JSONUtil.parseJSONResponse(strTemp, "sessid");
						String token = JSONUtil.parseJSONResponse(strTemp, "token");
						// The cookie takes the form session_name=sessid, the same form the rest of
						// the screen sends.
						String cookie = session_name + "=" + sessid;

						String usr_id = getUserId(strTemp, "uid");

						try {
							// only a numeric user id counts as a successful login
							Integer.parseInt(usr_id);
							editSharedPreferences.putString("token", token);
							editSharedPreferences.putString("Cookie", cookie);
							editSharedPreferences.putBoolean("already_login", true);
							editSharedPreferences.commit();
							// Updating the statics means the retried session request sends the new
							// credentials.
							HTML5StreamingActivity.cookie = cookie;
							HTML5StreamingActivity.token = token;
						} catch (Exception e) {
							// An empty result matches neither branch in onPostExecute, so only the
							// dialog is dismissed.
							strRS = "";
							e.printStackTrace();
						}

					}
					return strRS;
				}

				protected void onPostExecute(String result) {
					try {
						if(progressDoalog!=null){
							progressDoalog.dismiss();
						}
						
						if (result.equalsIgnoreCase("200")) {
							System.out.println("login success after session");
							System.out.println("login success after session");
							
							// Each further 401 or 403 from the session call repeats this
							// login-and-retry cycle.
							getHTMLSessionData();
							
							
							
						} else if (result.equalsIgnoreCase("401") || result.equalsIgnoreCase("403") || result.equalsIgnoreCase("203")) {
							// Removes the stored login one key at a time, committing after each
							// removal.
							editSharedPreferences.remove("token").commit();
							editSharedPreferences.remove("uid").commit();
							editSharedPreferences.remove("Cookie").commit();
							editSharedPreferences.remove("already_login").commit();
							editSharedPreferences.remove("username").commit();
							editSharedPreferences.remove("password").commit();
							editSharedPreferences.remove("is_company_admin").commit();

							// Skips the toast and the move to the login screen when this screen is
							// already closing.
							if (!activity.isFinishing()) {
								
								InfogeonUtil.showCustomLongToast(HTML5StreamingActivity.this, "Your session has timed out. Please login again to continue.", "Error!");

								Intent in = new Intent(HTML5StreamingActivity.this, LoginActivity.class);
								// Brings LoginActivity to the front of a new task and clears any
								// activities above it.
								in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(in);
								finish();
							}
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}

			}

			MyAsyncTasks mt = new MyAsyncTasks();
			mt.execute(null, null, null);
			
	}

	
	/**
	 * Returns the "uid" string from the response's "user" object. For the key "roles" it returns
	 * "true" when any role value equals "Company Admin", ignoring case. A non-object response or a
	 * JSONException yields "", which LoginBackground's parseInt then rejects.
	 */
	public String getUserId(String response, String uidKey) {
		String uid = "";
		JSONObject jrooto, juser = null;
		Object jsonObject;
		try {
			jsonObject = new JSONTokener(response).nextValue();

			if (jsonObject instanceof JSONObject) {
				jrooto = (JSONObject) jsonObject;
				juser = jrooto.getJSONObject("user");

				if (uidKey.equalsIgnoreCase("uid")) {
					uid = juser.getString(uidKey);
				} else if (uidKey.equalsIgnoreCase("roles")) {
					JSONObject jobj = juser.getJSONObject(uidKey);
					Iterator<String> iter = jobj.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = jobj.getString(key);

						if (value.equalsIgnoreCase("Company Admin")) {
							uid = "true";
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return uid;
	}

}
