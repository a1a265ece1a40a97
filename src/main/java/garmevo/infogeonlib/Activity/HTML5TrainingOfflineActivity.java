/*
 * Shows an unzipped HTML5 training package from app storage in an HTML5WebView and saves a viewing
 * record as a pending metrics row in the local database. onCreate reads the cookie, token and user
 * ids, builds a random device key and searches the unzipped folder for the entry page, then shows
 * a dialog whose Ok button loads that page and starts the timing. onPause and onResume pause and
 * resume the stopwatch and blank or reload the page. onStop starts DownloadContentService with an
 * HTML flag and writes the metrics, inserting a row first and updating it afterwards through the
 * static pid.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.StopWatch;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class HTML5TrainingOfflineActivity extends Activity{
	String updated,toatleTime;
	private String taken="",isSandisk="";
	Intent intent;
	private static String mainUrl;
	private static String cookie,token;
	/**
	 * Row id of the pending metrics record; 0 means no row has been inserted yet for this opening.
	 */
	private static long pid=0;
	Activity activity;
	android.app.AlertDialog alertDialog;
	SharedPreferences sharedPreferences;
	String guid,filetype,file_fid,startTime;
	HTML5WebView web;
	InfogeonDatabaseHandler baseDB;
	String month,year,week;
	String userId,cmid;
	private static int pendingTime;
	private static int preSetTimeOut;
	String baseUrl,mid,fileid,docid;
	private static Double latitude,longitude;
	HashMap<String, String> additionalHttpHeaders = new HashMap<String, String>();
	StopWatch sw;
	ImageView imag1;
	TextView title1;
	RelativeLayout relativeTop;
	AlertDialog adDocEnd;
	Handler h = new Handler();
	String path="";
	/**
	 * Stays true until the first onResume, so that resume, which runs before Ok is pressed, does
	 * not load the page; later resumes reload the page that onPause blanked.
	 */
	private boolean isLoad=true;
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this;
		intent=getIntent();
		try {
			sw = new StopWatch();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			baseDB=new InfogeonDatabaseHandler(this);
			sharedPreferences = getSharedPreferences("infogeon",MODE_PRIVATE);
			HashMap<String, String> cookie_Token = InfogeonUtil.getCookieToken(this);
			cookie=cookie_Token.get("Cookie");
			token=cookie_Token.get("token");
			userId=sharedPreferences.getString("uid", "0");
			cmid = sharedPreferences.getString("cmid","0");
			System.out.println("uid>>>>>"+userId);
			System.out.println("cmid>>>>>"+cmid);
			mid=intent.getStringExtra("mid");
			fileid=intent.getStringExtra("fileid");
			docid=intent.getStringExtra("docid");
			// A 32-character random prefix followed by docid, mid and userId; with docid "7", mid
			// "3" and userId "12" it ends in "7312".
			guid=getSaltString()+docid+mid+userId;
			pid=0;
			filetype="html5";
			file_fid=docid;
			File file = new File (this.getExternalFilesDir("Garmevo"), "/HTML5");
			// Content is expected under the external files folder at
			// Garmevo/HTML5/<fileid>_unZipped/.
			String str=file.getPath()+"/"+fileid+"_unZipped/";
			web=new HTML5WebView(this);
			web.getSettings().setJavaScriptEnabled(true);
			// Sets path before the dialog appears; if no entry page is found, path stays "" and
			// nothing loads later.
			listf(str);
			if (savedInstanceState != null)
			{
				web.restoreState(savedInstanceState);
			}
			showOfflinePopup();
			relativeTop=web.getWebRelativelayout();
			imag1=web.getWebImageView();
			title1=web.getWebTextView();
			// Each touch shows the top bar and posts a hide one second later; returning false lets
			// the WebView still handle the touch.
			web.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					relativeTop.setVisibility(View.VISIBLE);
					h.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							relativeTop.setVisibility(View.GONE);
							
						}
					}, 1000);
					return false;
				}
			});
			imag1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
					
				}
			});
			title1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
					
				}
			});
	    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Walks the tree depth-first, so path ends up holding the last match in listing order; a
	 * missing folder makes listFiles return null, and the resulting exception is caught and leaves
	 * path unchanged.
	 */
	public void listf(String directoryName) {
    	try {
           	File directory = new File(directoryName);
           	// get all the files from a directory
           	File[] fList = directory.listFiles();
            for (File file : fList) {
                if (file.isFile()) {
                	if(file.getName().endsWith("index.html")||file.getName().endsWith("story.html"))
                	{
                		System.out.println(file.getAbsolutePath());
                		path=file.getAbsolutePath();
                	}
                } else if (file.isDirectory()) {
                	listf(file.getAbsolutePath());
                }
            } 
    	} catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
	}
	protected void onPause() {
	    super.onPause();
	    // Pausing here keeps time spent in the background out of time_spent.
	    sw.pause();
	    if(web!=null)
	    {
	    	web.stopLoading();
	    	// Blanks the page while the activity is hidden; onResume loads path again, which by
	    	// then already carries the query string added in setHtmlWebiew.
	    	web.loadData("", "text/html", "utf-8");
	    }
	}
	public void onBackPressed() {
		if (web.isFocused() && web.canGoBack()) 
		{
			web.goBack();
		}
		else 
		{
			if(web!=null)
			{
				web.stopLoading();
				web.destroy();
			}
			super.onBackPressed();
			activity.finish();
	            
		}
		
	}
	protected void onResume() {
	    super.onResume();
	    sw.resume();
	    try {
	    	if (web != null && !isLoad)
			{
	    		System.out.println("resume");
		    	web.loadUrl("file:///"+path,additionalHttpHeaders);
			}
	    	isLoad=false;
	    	
		} catch (Exception e) 
		{
			
		}
	   
	}
	protected void onStop() {
	    super.onStop();
	    try {
	    	Intent service = new Intent(HTML5TrainingOfflineActivity.this,DownloadContentService.class);
		    service.putExtra("HTML", true);
		    startService(service);
	    	
		} catch (IllegalStateException e) 
		{
		}
	    if(web!=null)
	    {
	    	web.stopLoading();
	    }
	    // Runs on every stop, so repeated stops rewrite the same row through pid instead of adding
	    // new ones.
	    uploadDocumentMetricsDataToServer();
	   
	    
	}
	protected void onDestroy() {
		super.onDestroy();
		if(web!=null)
	    {
	    	web.removeAllViews();
			web.destroy();
	    }
		System.out.println("preSetTime Destroy: "+preSetTimeOut);
		finish();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Finishes only when the WebView has no history to go back to; otherwise the key still
		// reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK && !(web != null && web.isFocused() && web.canGoBack())) 
		{
			if(web!=null)
		    {
		    	web.stopLoading();
		    }
			activity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * Maps the code to milliseconds, for example 2 to 60000; any other code leaves -1, which is
     * still written. The old system value is kept in preSetTimeOut first.
     */
    private void setTimeout(int env){ // 0 - 15sec, 1 - 30sec, 2 - 1min, 3 - 2min , 4 - 10min, 5 - 30min
    	int timeout = -1;
    	switch (env) {
		case 0:
			timeout = 15000;
			break;

		case 1:
			timeout = 30000;
			break;
		case 2:
			timeout = 60000;
			break;
		case 3:
			timeout = 120000;
			break;
		case 4:
			timeout = 600000;
			break;
		case 5:
			timeout = 1800000;
			break;
		default:
			break;
		}
    	 
        try {
        	preSetTimeOut = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
			android.provider.Settings.System.putInt(getContentResolver(), 
			        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
        
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }	
    private void uploadDocumentMetricsDataToServer() {	
		try {
			String endTime = String.valueOf(System.currentTimeMillis()/1000);
			String currentTime=String.valueOf(System.currentTimeMillis()/1000);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(currentTime)* 1000);
	 		String month = (String) DateFormat.format("MM", calendar.getTime());
	 		year = String.valueOf(calendar.get(Calendar.YEAR));
	 		week = String.valueOf(calendar.get(Calendar.WEEK_OF_MONTH));
	 		// Both values are in seconds. If Ok was never pressed, startTime is null, the parse
	 		// throws, and the catch below skips saving.
	 		int start_end_Difference=Integer.valueOf(endTime)-Integer.valueOf(startTime);
	 		
	 		// Unlike start_time and end_time, which are wall-clock times, this excludes the
	 		// periods when the stopwatch was paused.
	 		long timeSpent=sw.getTimeDifference();
	 		
	 		// A stop in the same second as Ok gives 0, for example start 1000 and end 1000, so no
	 		// row is written.
	 		if(start_end_Difference>0)
	 		{
	 			JSONObject docMetrics=new JSONObject();
	 			docMetrics.put("device_key", guid);
	 			docMetrics.put("entity_type", filetype);
	 			docMetrics.put("entity_id", file_fid);
	 			docMetrics.put("mid", mid);
	 			docMetrics.put("capture_date", InfogeonUtil.getUnixTime());
	 			docMetrics.put("user_attempts","1" );
	 			docMetrics.put("time_spent", timeSpent);
	 			docMetrics.put("start_time", startTime);
	 			docMetrics.put("end_time", endTime);
	 			docMetrics.put("year", year);
	 			docMetrics.put("month", month);
	 			docMetrics.put("week", week);
	 			docMetrics.put("device_type", "0");
	 			docMetrics.put("device_info",InfogeonUtil.getDeviceInfo(this));
	 			
	 			// pid is reset in onCreate, so the first save of each opening inserts a pending row
	 			// and every later save updates that same row.
	 			if(pid==0)
	 			{
	 				pid=baseDB.insertContentPendingJson(mid, "2", docMetrics.toString());
	 			}
	 			else
	 			{
	 				baseDB.updateContentPendingJson(String.valueOf(pid), docMetrics.toString());
	 			}
	 
	 			System.out.println("module doc metrics json"+docMetrics.toString());
	 		}
		} catch (Exception e) {
		}
	}
	/**
	 * Builds 32 characters from a 62-character alphabet; nextFloat is in [0,1), so the index runs
	 * from 0 to 61. The initial SALTCHARS value is returned only if building fails.
	 */
	protected String getSaltString() {
		String SALTCHARS = "1234567890abcdefghijklmnopqrstuvwxyz";
		String ALLCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890abcdefghijklmnopqrstuvwxyz";
		try {
			StringBuilder salt = new StringBuilder();
			Random rnd = new Random();
			while (salt.length() < 32) { // length of the random string.
				salt.append(ALLCHARS.charAt((int) (rnd.nextFloat() * ALLCHARS.length())));
			}
			SALTCHARS = salt.toString();
		} catch (Exception e) {
		}
		return SALTCHARS;
	}
	private void showOfflinePopup()
	 {
			try {
				AlertDialog.Builder adBuilder = new AlertDialog.Builder(HTML5TrainingOfflineActivity.this);
		 		// The dialog cannot be dismissed without Ok, which loads the page and sets
		 		// startTime.
		 		adBuilder.setIcon(R.drawable.appicon).setCancelable(false).setMessage("Please ensure to be online while submitting the quiz.")
		 		.setTitle("Important!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

		 			@Override
		 			public void onClick(DialogInterface dialog, int which) {
		 				setHtmlWebiew();
		 			}
		 		});
		 		adDocEnd=adBuilder.show();
		 		
		 		
			} catch (Exception e) {
			}
	 }
	 private void setHtmlWebiew()
	 {
		 try {
			 // Timing starts at Ok and not in onCreate, so time spent on the dialog is not
			 // counted.
			 startTime = String.valueOf(System.currentTimeMillis()/1000);
			 sw.start();
			if(!path.equals(""))
			{
				// Only strips "index.html"; for a story.html entry page, baseUrl stays equal to
				// path.
				baseUrl=path.replace("index.html", "");
				System.out.println("base url>>>>>>><<<"+baseUrl);
				// With docid 7, userId 12, mid 3 and cmid 5 this appends "?userid=7-12-3-5-"
				// followed by guid.
				path += "?userid=" +docid+"-"+ userId+"-"+mid+"-"+cmid+"-"+guid;
				System.out.println("original path>>>"+path);
				additionalHttpHeaders.put("Cookie", cookie);
				additionalHttpHeaders.put("token", token);
				web.loadUrl("file:///"+path,additionalHttpHeaders);
				// The WebView layout becomes the content only at this point, so the screen shows
				// nothing but the dialog until Ok is pressed.
				setContentView(web.getLayout());
				
			}
			else
			{
				// startTime and the stopwatch are already set by now, so a stop can still save
				// metrics even though no page was loaded.
				System.out.println("Empty path");
			}
			
		} catch (Exception e) 
		{
			
		}
	 }	
}
