/*
 * Builds an outbox screen listing every item still waiting to be uploaded: web-form reports,
 * pulse-check questions and answers, account changes, module feedback, completion, quiz and SCORM
 * results, and leads, all read from InfogeonDatabaseHandler. displayAllPendingData flattens these
 * sources into one shared list of OutboxListBean rows, each tagged with a string type code. It
 * runs on every resume, after a delete, and whenever the inner receiver gets a broadcast whose
 * "Success" extra is 1. The adapter turns each type code into a label and date line. For form rows
 * the server refused, it attaches a tap that opens a bottom dialog to edit and resubmit or delete
 * the stored submission. The receiver is registered in onCreate and unregistered in onDestroy, so
 * refreshes can arrive at any point in between.
 */
package garmevo.infogeonlib.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.OutboxListBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.POJO.WebformDraftFormBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class OutBoxListActivity extends NavigationDrawerActivity {

	ListView outboxList;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	OutboxRequestReceiver outboxReceiver;
	/**
	 * Shared row list for the whole screen: displayAllPendingData clears and refills it, and each
	 * new adapter wraps this same list instead of a copy.
	 */
	List<OutboxListBean> allBeans = new ArrayList<>();
	RelativeLayout emptyRelative;
	CardView cardView;
	Tracker tracker;
	
	/**
	 * Inner, non-static class so onReceive can call the activity's displayAllPendingData and
	 * rebuild the list in place.
	 */
	public class OutboxRequestReceiver extends BroadcastReceiver {

		public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_OUTBOX_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing "Success" extra defaults to 0, so only an explicit 1 triggers a refresh;
			// any other value leaves the list unchanged.
			int pushResult = intent.getIntExtra("Success", 0);
			if (pushResult == 1) {
				displayAllPendingData();
			}
		}
	}
	/**
	 * Passed as the filter argument to getPulseCheckQuestion, so only created questions with this
	 * upload flag value appear in the outbox.
	 */
	private static final String IS_UPLOADED = "0";
     
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_box_list);
		
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Blocks focus for the drawer's child views, so its contents cannot take keyboard focus
		// away from the screen.
		mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// The index handed to the parent's drawer setup for this screen.
		navigationDrawer(mDrawerLayout, mDrawerList, 1/*position*/);
		
		infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
		outboxList = (ListView) findViewById(R.id.outbox_list_view);
		emptyRelative = (RelativeLayout) findViewById(R.id.empty_view);
		cardView = (CardView) findViewById(R.id.card_view);

		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication)getApplication();
		tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER); 
		
		// Matches only the outbox response action with the default category; the registration
		// pairs with unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				OutboxRequestReceiver.PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		outboxReceiver = new OutboxRequestReceiver();
		registerReceiver(outboxReceiver, intentFilter);
		
		// The upload service starts only when a connection is present; offline, the screen still
		// lists the local pending rows.
		if(InfogeonUtil.isOnline(OutBoxListActivity.this)){
			startService(new Intent(OutBoxListActivity.this,ConnectionPushDataToSever.class));
		}
		
		// Swaps the action bar title for a bold custom-font text view carrying the same title
		// text. DISPLAY_SHOW_CUSTOM is needed for setCustomView to appear. Because
		// DISPLAY_SHOW_TITLE is left out of the options, the default title is hidden and the text
		// does not show twice.
		final ActionBar ab = getSupportActionBar();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		CustomFontTextView textview = new CustomFontTextView(getApplicationContext());
		textview.setLayoutParams(params);
		textview.setText(ab.getTitle());
		textview.setTextColor(getResources().getColor(R.color.testColor));
		textview.setTextSize(20);
		textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
		ab.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		ab.setCustomView(textview);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up rows changed elsewhere, for example after a form
		// opened from the edit option is resubmitted.
		displayAllPendingData();

	}
	/**
	 * Rebuilds allBeans from scratch with web-form reports first, then each other source in a
	 * fixed order. Every row gets a type code that the adapter reads back. Each report sits in its
	 * own try, so one bad report is skipped and logged while the rest still load. All other
	 * sections share a single try: an exception in one section stops the sections after it but
	 * keeps the rows already added. The list and empty views are refreshed afterwards in every
	 * case.
	 */
	private void displayAllPendingData(){
		allBeans.clear();
		
		List<WebformReportDataJSON> jsonReportList = getJSONReportList();
		for (int i = 0; i < jsonReportList.size(); i++) {
			try {
				// The title row comes from the report definition for this nid. The remaining
				// fields are copied from the stored JSON submission, and sid and nid are kept so
				// the edit and delete dialog can find the draft again.
				OutboxListBean outboxListBean = infogeonDatabaseHandler.getReportTitleFromNid(String.valueOf(jsonReportList.get(i).getNid()));
				JSONTokener jSONTokener = new JSONTokener(jsonReportList.get(i).getFullJson());
				// A stored JSON that is not an object makes this cast throw. A JSON without
				// data.due_date throws on getString. In both cases only this report is dropped
				// from the list.
				JSONObject json = (JSONObject) jSONTokener.nextValue();
				outboxListBean.setDate(json.getJSONObject("data").getString("due_date"));
				outboxListBean.setStatus(jsonReportList.get(i).getStatus());
				outboxListBean.setCodeJson(jsonReportList.get(i).getCodeJson());
				outboxListBean.setSid(String.valueOf(jsonReportList.get(i).getSid()));
				outboxListBean.setNid(String.valueOf(jsonReportList.get(i).getNid()));
				allBeans.add(outboxListBean);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Logs the failure to Analytics as a non-fatal exception with a description built
				// from the thread name and the exception.
				tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(new StandardExceptionParser(getApplicationContext(), null)
					.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
			}
		}
		
		try {
			
			List<PulseCheckCreatedQuestionBean> pulseCheckCreatedQuestionBeans = (new InfogeonDatabaseHandler(OutBoxListActivity.this)).getPulseCheckQuestion(IS_UPLOADED);
			for (PulseCheckCreatedQuestionBean pulseCheckCreatedQuestionBean : pulseCheckCreatedQuestionBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				outboxListBean.setTitle(pulseCheckCreatedQuestionBean.getQuestionTitle());
				outboxListBean.setType("2");
				outboxListBean.setDate(pulseCheckCreatedQuestionBean.getCreatedDate());
				allBeans.add(outboxListBean);
			}
			// Each unsent pulse-check answer appears under a fixed title, with its submitted time
			// as the date.
			List<RespondQuestionBean> respondQuestionList = infogeonDatabaseHandler
					.getPulseCheckNotUploadRespondDataToUploadToServer();
			for (RespondQuestionBean respondQuestionBean : respondQuestionList) {
				OutboxListBean outboxListBean = new OutboxListBean();
				outboxListBean.setTitle("Pulse Check Answer");
				outboxListBean.setType("3");
				outboxListBean.setDate(respondQuestionBean.getSubmittedTime());
				allBeans.add(outboxListBean);
			}

			// Pending accounts keep their upload status and guid, because the adapter shows
			// "Duplicate Account" when the status is "2" and uses the guid to open that account.
			List<AccountPendingBean> accountPendingBeans = infogeonDatabaseHandler
					.getAllPendingAccount();
			for (AccountPendingBean accountPendingBean : accountPendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				outboxListBean.setTitle(accountPendingBean.getAcc_name());
				outboxListBean.setType("5");
				outboxListBean.setDate(accountPendingBean.getTime());
				outboxListBean.setStatus(accountPendingBean.getUpload_status());
				outboxListBean.setGuid(accountPendingBean.getGuid());
				allBeans.add(outboxListBean);
			}
			
			// Address, profile and delete changes for accounts get types 6, 7 and 8 and carry only
			// a name and time, so they have no tap action.
			List<AccountPendingBean> accountAddressPendingBeans = infogeonDatabaseHandler
					.getAllPendingAccountAddress();
			for (AccountPendingBean accountPendingBean : accountAddressPendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				outboxListBean.setTitle(accountPendingBean.getAcc_name());
				outboxListBean.setType("6");
				outboxListBean.setDate(accountPendingBean.getTime());
				allBeans.add(outboxListBean);
			}
			
			List<AccountPendingBean> accountProfilePendingBeans = infogeonDatabaseHandler
					.getAllPendingAccountProfile();
			for (AccountPendingBean accountPendingBean : accountProfilePendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				outboxListBean.setTitle(accountPendingBean.getAcc_name());
				outboxListBean.setType("7");
				outboxListBean.setDate(accountPendingBean.getTime());
				allBeans.add(outboxListBean);
			}
			
			List<AccountPendingBean> accountDeletePendingBeans = infogeonDatabaseHandler
					.getAllPendingAccountDelete();
			for (AccountPendingBean accountPendingBean : accountDeletePendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				outboxListBean.setTitle(accountPendingBean.getAcc_name());
				outboxListBean.setType("8");
				outboxListBean.setDate(accountPendingBean.getTime());
				allBeans.add(outboxListBean);
			}
			
			// Maps a content entity id to its module title. An id missing from the map falls back
			// to a generic label; for example, feedback for an unknown entity id is shown as
			// "Module Feedback".
			LinkedHashMap<String, String> midDataHash = infogeonDatabaseHandler.getModulesMidData();
			
			// Content type "0" is module feedback and becomes row type 9; the completion query
			// below uses "1" and becomes row type 11.
			List<ContentPendingJsonBean> contentFeedbackPendingBeans = infogeonDatabaseHandler
					.getAllContentJsonByType("0", "");
			for (ContentPendingJsonBean contentPendingJsonBean : contentFeedbackPendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				
				if(midDataHash.get(contentPendingJsonBean.getEntity_id())!=null){
					outboxListBean.setTitle(midDataHash.get(contentPendingJsonBean.getEntity_id()));
				}else{
					outboxListBean.setTitle("Module Feedback");
				}
				outboxListBean.setType("9");
				outboxListBean.setDate(contentPendingJsonBean.getUpdate_time());
				allBeans.add(outboxListBean);
			}
			
			List<ContentPendingJsonBean> contentCompletionPendingBeans = infogeonDatabaseHandler
					.getAllContentJsonByType("1", "");
			for (ContentPendingJsonBean contentPendingJsonBean : contentCompletionPendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				
				if(midDataHash.get(contentPendingJsonBean.getEntity_id())!=null){
					outboxListBean.setTitle(midDataHash.get(contentPendingJsonBean.getEntity_id()));
				}else{
					outboxListBean.setTitle("Module Completion");
				}
				
				
				outboxListBean.setType("11");
				outboxListBean.setDate(contentPendingJsonBean.getUpdate_time());
				allBeans.add(outboxListBean);
			}
			
			// Quiz results use their own id-to-title map and query. Their uploaded value is copied
			// into status, so the adapter can show "already attempted" when it equals "-1".
			LinkedHashMap<String, String> midQuizDataHash = infogeonDatabaseHandler.getModulesQuizQidData();
			
			List<ContentPendingJsonBean> contentQuizPendingBeans = infogeonDatabaseHandler
					.getAllQuizContentJsonByType("3", "");
			for (ContentPendingJsonBean contentPendingJsonBean : contentQuizPendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				
				if(midQuizDataHash.get(contentPendingJsonBean.getEntity_id())!=null){
					outboxListBean.setTitle(midQuizDataHash.get(contentPendingJsonBean.getEntity_id()));
				}else{
					outboxListBean.setTitle("Quiz Result");
				}
				
				
				outboxListBean.setType("10");
				outboxListBean.setDate(contentPendingJsonBean.getUpdate_time());
				outboxListBean.setStatus(contentPendingJsonBean.getUploaded());
				allBeans.add(outboxListBean);
			}
			
			// SCORM and document results, content type "4", take titles from a third map and fall
			// back to "Scorm Result".
			LinkedHashMap<String, String> docScormDataHash = infogeonDatabaseHandler.getModulesScormDocMidData();
			
			List<ContentPendingJsonBean> contentDocScormResultPendingBeans = infogeonDatabaseHandler
					.getAllContentJsonByType("4", "");
			for (ContentPendingJsonBean contentPendingJsonBean : contentDocScormResultPendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				
				if(docScormDataHash.get(contentPendingJsonBean.getEntity_id())!=null){
					outboxListBean.setTitle(docScormDataHash.get(contentPendingJsonBean.getEntity_id()));
				}else{
					outboxListBean.setTitle("Scorm Result");
				}			
				
				outboxListBean.setType("12");
				outboxListBean.setDate(contentPendingJsonBean.getUpdate_time());
				allBeans.add(outboxListBean);
			}

			// Pending leads are tagged "2", so the adapter labels them "Lead", and they keep their
			// guid.
			List<AccountPendingBean> leadPendingBeans = infogeonDatabaseHandler
					.getAllPendingLeads();
			for (AccountPendingBean leadPendingBean : leadPendingBeans) {
				OutboxListBean outboxListBean = new OutboxListBean();
				outboxListBean.setTitle(leadPendingBean.getAcc_name());
				outboxListBean.setType("2");
				outboxListBean.setDate(leadPendingBean.getTime());
				outboxListBean.setGuid(leadPendingBean.getGuid());
				allBeans.add(outboxListBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
			tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
				new StandardExceptionParser(getApplicationContext(), null)
					.getDescription(Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}
		// A fresh adapter is built on each rebuild, so the ListView re-reads the list without
		// needing notifyDataSetChanged.
		outboxList.setAdapter(new OutBoxReportListAdapter(OutBoxListActivity.this,
				R.layout.outbox_single_list_layout, allBeans));
		outboxList.setEmptyView(findViewById(android.R.id.empty));
		
		// The card and the empty layout are also toggled directly, so exactly one of them is
		// visible: the card when there are rows, the empty layout when there are none.
		if(allBeans.isEmpty()){
			cardView.setVisibility(View.GONE);
			emptyRelative.setVisibility(View.VISIBLE);
		}else{
			cardView.setVisibility(View.VISIBLE);
			emptyRelative.setVisibility(View.GONE);
		}
	}
	
	private List<WebformReportDataJSON> getJSONReportList(){
		
		// Supplies the stored JSON form submissions that make up the first section of the outbox.
		return infogeonDatabaseHandler.retrieveWebfromReportDataJSONOutbox();
		
	}

	/**
	 * Binds one OutboxListBean per row, using the bean's type code and status to pick the label,
	 * the warning text, the date format and whether a tap does anything.
	 */
	public class OutBoxReportListAdapter extends ArrayAdapter<OutboxListBean> {
		Context context;
		int resourceId;
		private List<OutboxListBean> items;

		public OutBoxReportListAdapter(Context context, int resourceId,
									   List<OutboxListBean> items) {
			super(context, resourceId, items);
			this.items = items;
			this.context = context;
			this.resourceId = resourceId;


		}

		/**
		 * Rows are recycled through the ViewHolder tag. Every branch below must therefore set or
		 * clear both the click listener and the warning text; otherwise a reused row would keep
		 * the previous row's action.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder holder = null;

			if (view == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				view = inflater.inflate(R.layout.outbox_single_list_layout,
						parent, false);

				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			try {
				holder.name.setText(items.get(position).getTitle());

				// Form rows, type "0", use three server statuses. "-1" (refused) opens the dialog
				// with edit enabled. "-2" (already submitted) and "-3" (closed) pass "0", which
				// leaves only delete and cancel. The null check comes first because the other
				// sections never set a status.
				if(items.get(position).getType().equals("0")
						&& items.get(position).getStatus() != null
						&& items.get(position).getStatus().equals("-1")){
					holder.duplicateText.setVisibility(View.VISIBLE);
					holder.duplicateText.setText("The server did not accept this form. Tap to edit and resubmit it.");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectFormOption(items.get(position).getSid(), items.get(position).getNid(), items.get(position).getCodeJson(), "1");
						}
					});
				}else if(items.get(position).getType().equals("0")
						&& items.get(position).getStatus() != null
						&& items.get(position).getStatus().equals("-2")){
					holder.duplicateText.setVisibility(View.VISIBLE);
					holder.duplicateText.setText("You have already submitted this form.");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectFormOption(items.get(position).getSid(), items.get(position).getNid(), items.get(position).getCodeJson(),"0");
						}
					});
				}else if(items.get(position).getType().equals("0")
						&& items.get(position).getStatus() != null
						&& items.get(position).getStatus().equals("-3")){
					holder.duplicateText.setVisibility(View.VISIBLE);
					holder.duplicateText.setText("This form is already closed.");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectFormOption(items.get(position).getSid(), items.get(position).getNid(), items.get(position).getCodeJson(),"0");
						}
					});
				}else if(items.get(position).getType().equals("10")
						&& items.get(position).getStatus() != null
						&& items.get(position).getStatus().equals("-1")){
					holder.duplicateText.setVisibility(View.VISIBLE);
					holder.duplicateText.setText("You have already attempted this quiz.");
					view.setOnClickListener(null);
				}else{
					view.setOnClickListener(null);
					holder.duplicateText.setVisibility(View.GONE);
				}
					

				// Maps the type code to the description label; any code not listed, including
				// unknown ones, shows "Periodic".
				if (items.get(position).getType().equals("0")) {
					holder.description.setText("onDemand");

				} else if (items.get(position).getType().equals("2")) {
					holder.description.setText("Lead");

				} else if (items.get(position).getType().equals("3")) {
					holder.description.setText("");

				} else if (items.get(position).getType().equals("5")) {
					holder.description.setText("Account");

				}
				else if (items.get(position).getType().equals("6")) {
					holder.description.setText("Account Address");

				}
				else if (items.get(position).getType().equals("7")) {
					holder.description.setText("Account Profile");

				}
				else if (items.get(position).getType().equals("8")) {
					holder.description.setText("Deleted Account");

				}
				else if (items.get(position).getType().equals("9")) {
					holder.description.setText("Module Feedback");

				}
				else if (items.get(position).getType().equals("10")) {
					holder.description.setText("Quiz");

				}
				else if (items.get(position).getType().equals("11")) {
					holder.description.setText("Module Completion");

				}
				else if (items.get(position).getType().equals("12")) {
					holder.description.setText("Scorm");

				}
				else {
					holder.description.setText("Periodic");

				}

				// Made visible each time because every row fills this field.
				holder.duedate.setVisibility(View.VISIBLE);

				// Account rows show only the date, or "Duplicate Account" when the status is "2".
				// Every other row shows date and time.
				if (items.get(position).getType().equals("5")) {
					if(items.get(position).getStatus().equals("2")){
						holder.duedate.setText("Duplicate Account");
						// Tapping a duplicate account opens its details by guid and finishes the
						// outbox. This listener replaces whatever the status chain above set.
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(OutBoxListActivity.this, AccountInformationActivity.class);
								intent.putExtra("guid", items.get(position).getGuid());
								startActivity(intent);
								finish();
							}
						});
					}else{
						holder.duedate.setText(InfogeonUtil.getDate(items.get(position).getDate()));
					}
				} else {

					holder.duedate.setText(InfogeonUtil.getDateAndTime(items.get(position).getDate()));
				}

			}catch (Exception e){
				e.printStackTrace();
				tracker.send(new HitBuilders.ExceptionBuilder().setDescription(
						new StandardExceptionParser(getApplicationContext(), null)
						.getDescription(Thread.currentThread().getName(), e))
						.setFatal(false).build());
			}



			return view;
		}

		/**
		 * Caches the four text views looked up once per inflated row.
		 */
		private class ViewHolder {
			TextView name, description, duedate, duplicateText;

			ViewHolder(View v) {
				name = (TextView) v.findViewById(R.id.name);
				description = (TextView) v.findViewById(R.id.description);
				duedate = (TextView) v.findViewById(R.id.dueDateText);
				duplicateText = (TextView) v.findViewById(R.id.duplicateText);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action; every other item goes to the parent.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}
	
	/**
	 * Shows a bottom dialog to edit and resubmit or delete a pending form.
	 * The edit option is hidden when status is "0".
	 */
	private void selectFormOption(final String sid, final String nid, final String code_json,final String status) {
		
		// A dialog themed with DialogThemeWrap, filling the window and anchored to the bottom.
		final Dialog dialog=new Dialog(this, R.style.DialogThemeWrap);		
		Window window = dialog.getWindow();
        // The attributes are read, their gravity changed, then written back with setAttributes;
        // changing the copy alone has no effect.
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        wlp.gravity = Gravity.BOTTOM;        
        
        window.setAttributes(wlp);
        
		dialog.setContentView(R.layout.custom_user_image_popup);		
		dialog.setCancelable(true);
		dialog.setTitle("Form");
		
		LinearLayout openLayout = (LinearLayout) dialog.findViewById(R.id.linear1);
		LinearLayout deleteLayout = (LinearLayout) dialog.findViewById(R.id.linear2);
		LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.linear3);	
		
		View view1 = (View)dialog.findViewById(R.id.seperation1);
		View view2 = (View)dialog.findViewById(R.id.view3);
		
		// The cancel row and its divider are forced visible because this layout is shared with
		// other popups.
		cancelLayout.setVisibility(View.VISIBLE);
		view2.setVisibility(View.VISIBLE);
		
		TextView openForm,deleteForm;
		
		openForm=(TextView) dialog.findViewById(R.id.txt_camera);
		deleteForm=(TextView) dialog.findViewById(R.id.txt_gallery);
		
		// With status "0" the edit row and its separator are hidden, so only delete and cancel
		// remain.
		if(status.equals("0")){
			openLayout.setVisibility(View.GONE);		
			view1.setVisibility(View.GONE);
		}else{
			openForm.setText("Edit and Resubmit");
		}
		
		deleteForm.setText("Delete");
		
		openLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)  
			{
				System.out.println("nid>>" + nid);
				System.out.println("sid>>" + sid);

				// Editing needs both the report definition for nid and a pending draft for sid and
				// nid; if either is empty, a toast is shown instead. The first entry of each list
				// is used.
				List<ReportListBean> reportList = infogeonDatabaseHandler
						.getReportListFromNid(nid);
				ArrayList<WebformDraftFormBean> draftList = infogeonDatabaseHandler
						.getAllPendingDraftListBySid(sid,nid);

				System.out.println("form size>>" + reportList.size());
				System.out.println("draft size>>" + draftList.size());

				if (reportList.size() > 0 && draftList.size() > 0) {
					Class<?> cls = null;
					Intent intent = null;
					// Picks the form screen from the report's code and rules. Code "0" opens an
					// on-demand form, and any other code opens a sales capture form; rules
					// containing "branching" select the branch variant. For example, code "1" with
					// branching rules opens SalesCaptureBranchFormActivity.
					if (reportList.get(0).getCode().equals("0")
							&& reportList.get(0).getRules().contains("branching")) {
						cls = OnDemandFromBranchActivity.class;
					} else if (reportList.get(0).getCode().equals("0")) {
						cls = OnDemandFromActivity.class;
					} else if (reportList.get(0).getCode().equals("1")
							&& reportList.get(0).getRules().contains("branching")) {
						cls = SalesCaptureBranchFormActivity.class;
					} else {
						cls = SalesCaptureFormActivity.class;
					}

					intent = new Intent(OutBoxListActivity.this,
													cls);

					intent.putExtra("nid", String
							.valueOf(reportList.get(0).getNid()));
					intent.putExtra("rid", String
							.valueOf(reportList.get(0).getRid()));
					intent.putExtra("rdid", String
							.valueOf(reportList.get(0).getRdid()));
					intent.putExtra("title", String
							.valueOf(reportList.get(0).getTitle()));
					intent.putExtra("gps", String
							.valueOf(reportList.get(0).getGps()));
					intent.putExtra("duedate", draftList.get(0)
							.getDue_date());
					intent.putExtra("cust_guid", draftList
							.get(0).getAccount_guid());
					// The stored code, volume, revenue, comment, discount and barcode must parse
					// as numbers and sid as an int; otherwise the form doesn't open and a toast says so.
					try {
					intent.putExtra("code", Integer
							.parseInt(reportList.get(0)
									.getCode()));
					intent.putExtra("volume", Float
							.parseFloat(reportList.get(0)
									.getVolume()));
					intent.putExtra("revenue", Integer
							.parseInt(reportList.get(0)
									.getRevenue()));
					intent.putExtra("comment", Integer
							.parseInt(reportList.get(0)
									.getComment()));
					intent.putExtra("discount", Float
							.parseFloat(reportList.get(0)
									.getDiscount()));

					intent.putExtra("draft_id", draftList.get(0)
							.getPid());
					// The occurrence type is always 1 on this path.
					intent.putExtra("occurrence_type", 1);
					intent.putExtra("account_name", draftList
							.get(0).getAccount_name());
					intent.putExtra("barcode", Integer
							.parseInt(reportList.get(0)
									.getBarcode()));
					intent.putExtra("submission_id", Integer
							.parseInt(sid));
					intent.putExtra("code_json",code_json);
					// Reached only if every parse above succeeded; a NumberFormatException skips
					// the launch and goes to the toast.
					startActivity(intent);
					} catch (NumberFormatException e) {
						InfogeonUtil.showToast(OutBoxListActivity.this,
								"Unable to load the form. Please try again later.");
					}
				} else {
					InfogeonUtil
							.showToast(
									OutBoxListActivity.this,
									"Unable to load the form. Please try again later.");
				}
				// Dismissed on both outcomes. The list itself is rebuilt by onResume when the user
				// comes back.
				dialog.dismiss();
			}
		});
		
		deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)  
			{
				// The draft row is deleted only when one exists with a nonzero pid. The stored
				// submission and its related rows are then deleted by sid whether or not a draft
				// was found.
				List<WebformDraftFormBean> draftLists = infogeonDatabaseHandler
						.getAllPendingDraftListBySid(sid,nid);

				if (draftLists.size() > 0 && draftLists.get(0).getPid()!=0) {
					infogeonDatabaseHandler
							.deleteWebformDraftData(String
									.valueOf(draftLists.get(0).getPid()));
				}
				
				infogeonDatabaseHandler.deleteWebfromReportDataJSON(Integer.parseInt(sid));
				deleteAllReports(Integer.parseInt(sid));
				
				// Rebuilding right away removes the deleted row without waiting for a resume.
				displayAllPendingData();
				dialog.dismiss();
			}
		});
		
		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)  
			{
				dialog.dismiss();
			}
		});

		//now that the dialog is set up, it's time to show it  
		dialog.show();
		
	}
	
	/**
	 * Removes the report data, submitted field points, code data and JSON rows stored under this
	 * sid. Any exception is swallowed so the delete flow still refreshes the list and closes the
	 * dialog. The returned counts are only printed.
	 */
	private void deleteAllReports(int sid){
		
		try {
			long id1 = infogeonDatabaseHandler.deletWebformReportData(sid);
			long id2 = infogeonDatabaseHandler.deleteFormSubmittedFieldPoints(sid);
			long id3 = infogeonDatabaseHandler.deleteWebformCodeData(sid);
			long id4 = infogeonDatabaseHandler.deleteWebfromReportDataJSON(sid);
			
			System.out.println("id1>>>"+id1);
			System.out.println("id2>>>"+id2);
			System.out.println("id3>>>"+id3);
			System.out.println("id4>>>"+id4);
		} catch (Exception e) {
		}
		
		
	}
	
	@Override
	protected void onDestroy() {		
		// Balances registerReceiver in onCreate, so the destroyed activity's receiver stays
		// registered no longer.
		unregisterReceiver(outboxReceiver);
		super.onDestroy();
	}
}
