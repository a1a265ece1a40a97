/*
 * Shows a document or media URL in a WebView and times how long the user views it, so that a
 * minimum viewing time can decide completion. onCreate reads the intent extras and puts the
 * session cookie both into the WebView cookie store and into a header map for navigations to
 * COOKIE_ORIGIN. It rewrites word, powerpoint and pdf URLs into an embedded docs.google.com viewer
 * and starts the StopWatch on the first finished page; onPause and onResume pause and resume it.
 * Back navigation and onStop call isDocCompleted, mark the module document completed in the
 * database and in ModuleDocumentsDetailsActivity's shared list, and onStop also stores a metrics
 * JSON row in the pending-content table.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UrlWebviewActivity extends AppCompatActivity {
	/**
	 * Origin whose scheme and host decide which navigations get the extra Cookie header; it is
	 * also the URL the cookie is set for in CookieManager.
	 */
	private static final String COOKIE_ORIGIN = "https://apps.company.example";
	private String url = "";
	private WebView wv1;
	ProgressDialog progress;
	Handler h = new Handler();
	String filetype, file_fid, mid, mdid, nodeType, viewingTime;
	int position;

	String startTime = "0";
	/**
	 * Minimum viewing time from the viewingTime extra, compared directly with
	 * sw.getTimeDifference(); while it stays 0, isDocCompleted returns true.
	 */
	long minimunTime = 0 ;
	AlertDialog adDocEnd;
	String minTime = "";

	private boolean isBackClicked = false;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	/**
	 * Row id of the pending metrics record. It is static but reset to 0 in onCreate, so the first
	 * onStop of each opening inserts a row and later stops of that opening update it.
	 */
	private static long pid;

	RelativeLayout container,relativeTop;
	TextView title1;
	ImageView imag1;
	StopWatch sw;
	private boolean swStarted = false;
	ModuleDocumentsDetailsActivity sd = new ModuleDocumentsDetailsActivity();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_url_webview_layout);

		// Resetting here makes a new viewing session insert a fresh pending row instead of
		// overwriting the previous session's row.
		pid = 0;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		container = (RelativeLayout)findViewById(R.id.container);
		relativeTop=(RelativeLayout) findViewById(R.id. relativeTop);
		imag1=(ImageView) findViewById(R.id. imageView1);
		title1=(TextView) findViewById(R.id. title_text);


		HashMap<String, String> coo = InfogeonUtil.getCookieToken(this);
		final String cookie = coo.get("Cookie");
		String token = coo.get("token");

		final Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
		additionalHttpHeaders.put("Cookie", cookie);

		sw = new StopWatch();

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Session cookies are removed before the current cookie is set for COOKIE_ORIGIN, and sync
		// pushes it to the WebView store before the first load.
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(COOKIE_ORIGIN,cookie);
		CookieSyncManager.getInstance().sync();

		infogeonDatabaseHandler = new InfogeonDatabaseHandler(UrlWebviewActivity.this);	
		// Epoch seconds; onStop compares it with endFilTtime, and metrics are written only when
		// the two differ by at least one second.
		startTime = String.valueOf(System.currentTimeMillis()/1000L);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		filetype = intent.getStringExtra("type");
		file_fid = intent.getStringExtra("file_fid");
		mid = intent.getStringExtra("mid");
		mdid = intent.getStringExtra("mdid");   
		position = intent.getIntExtra("position", -1);
		viewingTime = intent.getStringExtra("viewingTime");
		System.out.println("viw time >>"+viewingTime);

		int isDocViewed = intent.getIntExtra("is_completed", 0);

		// An encoded copy is needed because the original URL becomes a query parameter inside the
		// viewer URL built below.
		String encoded ="";
		try {
			encoded = URLEncoder.encode( url, "UTF-8");
			System.out.println("after encoding"+encoded);
		} catch (UnsupportedEncodingException e1) {
			System.out.println("Issue while encoding" +e1.getMessage());
		}

		// A minimum applies only when viewingTime is non-empty, not "0", and the document is not
		// yet completed; for example viewingTime "120" on an unviewed document sets minimunTime to
		// 120 if the formatted time is non-empty.
		if(!viewingTime.isEmpty() && !viewingTime.equals("0") && isDocViewed == 0){

			minTime = InfogeonUtil.getDocumentViewingTime(Long.parseLong(viewingTime));
			String message = "This document requires a minimum viewing time of "+minTime+". Make sure you have uninterpreted viewing time.";
			System.out.println("viw time >>"+viewingTime);
			if(!minTime.equals("")){

				minimunTime = Long.parseLong(viewingTime);
				InfogeonUtil.showCustomLongToast(this,  message, "Viewing Time");
			}
		}

		// Office and PDF files are loaded through the embedded viewer page, so the WebView renders
		// that page rather than the raw file.
		if(filetype!=null && (filetype.equals("word") || filetype.equals("powerpoint") || filetype.equals("pdf") )){
			url = "http://docs.google.com/gview?embedded=true&overridemobile=true&url="+encoded;
		}

		wv1 = (WebView)findViewById(R.id.webView);
		wv1.requestFocus(View.FOCUS_DOWN);
		wv1.getSettings().setJavaScriptEnabled(true);
		wv1.getSettings().setAllowContentAccess(true);
		wv1.getSettings().setAllowFileAccess(true);
		wv1.getSettings().setDatabaseEnabled(true);
		wv1.getSettings().setDomStorageEnabled(true);
		wv1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wv1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wv1.getSettings().setJavaScriptEnabled(true);
		wv1.getSettings().setLoadWithOverviewMode(true);
		wv1.getSettings().setUseWideViewPort(true);
		wv1.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv1.setScrollbarFadingEnabled(false);
		wv1.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// This overrides the software layer set a few lines above: KitKat and later get hardware
		// rendering.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			wv1.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		else
			wv1.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		if(filetype.equals("word") || filetype.equals("powerpoint") || filetype.equals("pdf")){
			wv1.getSettings().setBuiltInZoomControls(true);
			wv1.getSettings().setSupportZoom(true);
			wv1.getSettings().setDisplayZoomControls(true);
		}

		wv1.loadUrl(url);
		progress = new ProgressDialog(this);
		progress.setMessage("Please wait...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setCancelable(false);

		wv1.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A navigation that begins before the previous page finished is flagged as a
				// redirect, so the next onPageFinished only clears the flag.
				if (!loadingFinished) {
					redirect = true;
				}

				loadingFinished = false;
				// The Cookie header is added only for matching scheme and host. Returning true
				// means the WebView does not load the URL on its own, because it is loaded
				// explicitly here.
				if (isCookieOrigin(url)) {
					view.loadUrl(url, additionalHttpHeaders);
				} else {
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);


				if (!redirect) {
					loadingFinished = true;
				}

				// A page counts as ready only when no redirect is pending; it is then made visible
				// and may get its script injected.
				if (loadingFinished && !redirect) {

					// For audio or video, sets controlsList="nodownload" on the first video
					// element of the page.
					if (filetype.equals("mp4") || filetype.equals("mp3")) {
						wv1.loadUrl("javascript:(function() { " +
								"var list = document.getElementsByTagName(\"video\")[0];" +
								"list.setAttribute(\"controlsList\", \"nodownload\");" +
								"})()");
					}

					wv1.setVisibility(View.VISIBLE);
				} else {
					redirect = false;
				}

				// Viewing time starts at the first finished page, so time spent waiting for the
				// initial load is not counted.
				if (!swStarted) {
					swStarted = true;
					sw.start();
				}

				// Removes the viewer's toolbar element after every finished page for viewer
				// documents.
				if(filetype!=null && (filetype.equals("word") || filetype.equals("powerpoint") || filetype.equals("pdf") )){
					wv1.loadUrl("javascript:(function() { " +
							"document.querySelector('[role=\"toolbar\"]').remove();})()");
				}
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingFinished = false;
			}
		});

		// The blank-poster chrome client is installed only for mp4.
		if(filetype.equals("mp4")){

			wv1.setWebChromeClient(new WebChromeClientCustomPoster());
		}

		imag1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		title1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Any touch shows the top bar for one second; returning false lets the touch continue to
		// the views underneath.
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("Touch touch  top..");
				relativeTop.setVisibility(View.VISIBLE);
				h.postDelayed(new Runnable() {
					public void run() {
						relativeTop.setVisibility(View.GONE);
					}
				}, 1000);

				return false;
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paused while the activity is in the background, so the measured time covers only time
		// spent in front.
		sw.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sw.resume();
	}

	@Override
	protected void onDestroy() {
		wv1.destroy();
		if(progress!=null && progress.isShowing()){
			progress.dismiss();
		}
		super.onDestroy();
	}

	String endFilTtime;
	@Override
	protected void onStop() {

		endFilTtime = String.valueOf(System.currentTimeMillis()/1000L);

		int isCompleted = 0;

		// Position -1 means no list index was passed, so neither the database nor the list is
		// updated.
		if(isDocCompleted() && position!=-1){
			updateDocumentCompletedStatus(mdid,position);
			isCompleted = 1;
		}

		// Completion status goes with the metrics as "viewed".
		if(!startTime.equals("0")){
			uploadDocumentMetricsDataToServer(isCompleted);
		}
		super.onStop();
		if(adDocEnd!=null)
			adDocEnd.dismiss();
	}

	String year, month, week;

	/**
	 * Stores the metrics as JSON in the local pending-content table under type "2". Any exception,
	 * such as a number parse failure, is swallowed, so onStop always goes on to super.onStop().
	 */
	private void uploadDocumentMetricsDataToServer(int isCompleted) {
		try {

			String timeStamp = String.valueOf(System.currentTimeMillis()/1000L);
			Calendar cal = Calendar.getInstance();
			// The time goes through whole seconds, so year, month and week of month come from the
			// current time truncated to the second.
			cal.setTimeInMillis(Long.parseLong(timeStamp)*1000L);
			String mnth1 = (String) DateFormat.format("MM", cal.getTime());
			year = String.valueOf(cal.get(Calendar.YEAR));
			week = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));

			// For example, start 1000 and end 1000 give 0, so nothing is written; start 1000 and
			// end 1045 write a row.
			int endTime 	= Integer.valueOf(endFilTtime);
			int startTime1 	= Integer.valueOf(startTime);

			if((endTime-startTime1) > 0) {

				JSONObject obj = new JSONObject();
				obj.put("device_key",InfogeonUtil.getGUID());
				obj.put("entity_type", filetype);
				obj.put("entity_id", file_fid);
				obj.put("mid", mid);
				obj.put("capture_date", InfogeonUtil.getUnixTime());
				obj.put("user_attempts", "1");
				// time_spent comes from the StopWatch, not from end_time minus start_time.
				long timeSpent = sw.getTimeDifference();
				obj.put("time_spent", timeSpent);
				obj.put("start_time", startTime);
				obj.put("end_time", endFilTtime);
				obj.put("year", year);
				obj.put("month", mnth1);
				obj.put("week", week);
				obj.put("device_type", "0");
				obj.put("device_info", InfogeonUtil.getDeviceInfo(this));
				obj.put("viewed", isCompleted);


				// The first stop inserts and keeps the returned id; later stops replace that row's
				// JSON.
				if (pid == 0)
					pid = infogeonDatabaseHandler.insertContentPendingJson(mid, "2", obj.toString());
				else
					infogeonDatabaseHandler.updateContentPendingJson(String.valueOf(pid), obj.toString());

				System.out.println("module doc metrics json" + obj.toString());
			}


		}catch (Exception e){

		}
	}

	//method to check document completed successfully by user or not
	private boolean isDocCompleted(){
		boolean isCompleted  = true;
		// For example, a minimum of 120 with 90 elapsed returns false, and 120 elapsed returns
		// true.
		long timeDifference = sw.getTimeDifference();
		System.out.println("min view time>>>" +timeDifference);
		if(minimunTime ==0)
			return true;
		if(timeDifference <minimunTime){
			return false;
		}
		return isCompleted;
	}


	//method to create a dialog to confirm whether user really want to quit from completing the module
	private void showConfirmDocEndPopup(long timeDifference){


		try {
			// The watch stays paused while the dialog is open. Yes, No and cancel each resume it,
			// and Yes then finishes the activity.
			sw.pause();
			String comptedTime = InfogeonUtil.getDocumentViewingTime(timeDifference);
			String message = "Minimum viewing time: "+minTime+"\n"+
					"You completed: "+comptedTime+"\n\n"+
					"Quitting now, will require you to begin again. ";

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The later setCancelable(true) is the one that takes effect, so dismissing the dialog
			// with the back key goes through onCancel.
			builder.setIcon(R.drawable.appicon).setCancelable(false).setMessage(message)
					.setTitle("Are you sure you want to quit?").setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							sw.resume();
						}
					})
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id1) {
							sw.resume();
							finish();
						}
					})
					.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							sw.resume();
						}
					});
			// Kept so that onStop can dismiss the dialog if it is still showing.
			adDocEnd = builder.show();
		}catch (Exception e){

		}
	}
	@Override
	public void onBackPressed() {
		// Set before any completion update, so updateDocumentCompletedStatus skips the module-pass
		// check for this path.
		isBackClicked = true;

		if(isDocCompleted()){
			if(position!=-1){
				updateDocumentCompletedStatus(mdid,position);
			}

			super.onBackPressed();
		}else{
			showConfirmDocEndPopup(sw.getTimeDifference());
		}

	}
	private void updateDocumentCompletedStatus(String mdid,int position){
		// Marks the document done in the database, then in the shared list only when the index is
		// in range; for example, position 3 in a list of size 3 is skipped.
		long id = infogeonDatabaseHandler.updateModulesDocumentsCompleted(mdid, "1");
		System.out.println("moduele doc completed>>"+mdid+">>>"+id);

		if(ModuleDocumentsDetailsActivity.modulesDocList!=null){

			int size = ModuleDocumentsDetailsActivity.modulesDocList.size();

			if(size > 0 && position < size){

				ModuleDocumentsDetailsActivity.modulesDocList.get(position).setDoc_completed(1);
			}
		}

		// Only on the onStop path without a prior back press does it check, on a background
		// thread, whether the whole module is now passed.
		if(!isBackClicked) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					InfogeonUtil.checkUserPassedModule(UrlWebviewActivity.this, ModuleDocumentsDetailsActivity.module_mid);
				}
			}).start();
		}
	}



	/**
	 * Compares only scheme and host, ignoring case, port and path. A URL without a scheme or host
	 * gives false, because equalsIgnoreCase(null) returns false.
	 */
	private static boolean isCookieOrigin(String target) {
		if (target == null) {
			return false;
		}
		Uri uri = Uri.parse(target);
		Uri origin = Uri.parse(COOKIE_ORIGIN);
		return origin.getScheme().equalsIgnoreCase(uri.getScheme())
				&& origin.getHost().equalsIgnoreCase(uri.getHost());
	}

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Shared between the anonymous WebViewClient callbacks to tell redirects from final page
	 * loads.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;
	private class WebChromeClientCustomPoster extends WebChromeClient {
		@Override
		public Bitmap getDefaultVideoPoster() {
			// Returns a 10x10 ARGB bitmap, which is transparent when created, as the video poster
			// in place of the WebView default.
			Bitmap result = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
			return result;
		}
	}
}
