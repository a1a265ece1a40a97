/*
 * Shows the on-demand forms stored in the local database as a scrolling list. The user can narrow
 * the list by title words, pin or unpin forms, and tap a row to open the matching form screen.
 * onCreateView loads the database handler, pin map and group names before building the list,
 * because row binding reads them. The inner adapter and its view holder read the fragment's fields
 * and hand taps back to onRecycleItemClick. That method may ask for confirmation in a dialog
 * before starting one of four form activities, passing the form's settings as extras.
 */
package garmevo.infogeonlib.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class OnDemandToDoFragment extends Fragment {

	ExpandableListDoneReportAdapter listAdapter;
	ExpandableListView expListView;
	HomePageActivity homePageActivity;
	RecyclerView onDemandListView;
	/**
	 * Full list loaded from the database. showHello builds filtered copies from it and never
	 * changes it, so clearing the query restores every form.
	 */
	private List<ReportListBean> onDemandList;
	List<WebformReportBean> periodicReportList;
	OnDemandToDoListAdapter reportAdapter;
	SharedPreferences.Editor editSharedPreferences;
	Tracker tracker;
	RelativeLayout emptyRelative;
	CustomFontTextView emptyView;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	/**
	 * Set from InfogeonUtil.getCookieToken in each onCreateView. Because they are static, every
	 * instance of this fragment shares the last values read.
	 */
	private static String cookie;
	private static String token;
	List<ExpandableRecyclerOnDemandListAdapter.Item> dataValues = new ArrayList<>();
	LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
	LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
	SwipeRefreshLayout swipeView;
	private static int openGropuId = -1;
	private SharedPreferences sharedPreferences;
	private boolean do_flag = true;
	HashMap<Integer, String> userGroupDB;
	/**
	 * Pinned forms keyed by form nid as a string, and a row shows the blue pin when its nid is a
	 * key. The map is reloaded from the database with argument "3" in onCreateView and
	 * setMenuVisibility, and the pin toggle edits it in place.
	 */
	public LinkedHashMap<String, String> formPinInfo = new LinkedHashMap<>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_on_demand_to_do_layout, container, false);

		// Created first because every later step here, and the adapter's pin toggle, read from or
		// write to it.
		infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

		onDemandListView = (RecyclerView) view.findViewById(R.id.lvExp);
		onDemandListView.setItemAnimator(new DefaultItemAnimator());
		onDemandListView.addItemDecoration(new DividerItemDecoration(5));
		onDemandListView.setLayoutManager(new WrapContentLinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false));

		emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
		emptyView = (CustomFontTextView) view.findViewById(android.R.id.empty);
		swipeView = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);

		GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getActivity()
				.getApplication();
		tracker = application
				.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

		sharedPreferences = getActivity().getSharedPreferences(
				"infogeon", Context.MODE_PRIVATE);
		editSharedPreferences = sharedPreferences.edit();

		 HashMap<String, String> cookieTokenResult = InfogeonUtil
				.getCookieToken(getActivity());
		 cookie = cookieTokenResult.get("Cookie");
		 token = cookieTokenResult.get("token");
		 // Group names and pins are loaded before onDemandToDoListData installs the adapter,
		 // because binding a row looks it up in these maps.
		 userGroupDB = infogeonDatabaseHandler.getUserGroupHashMapData();
		 formPinInfo = infogeonDatabaseHandler.getContentPinInfo("3");


		onDemandToDoListData();
		return view;
	}

	/**
	 * Rebuilds the list from the database. An empty result swaps in the empty-state text;
	 * otherwise a new adapter over the full list is installed. Any exception is printed and sent
	 * to the tracker as non-fatal, so the screen stays with whatever visibility was set before the
	 * failure.
	 */
	public void onDemandToDoListData() {
		try {
			onDemandListView.setVisibility(View.VISIBLE);

			onDemandList = infogeonDatabaseHandler.getReportList("0", "", "", "");


			// Zero rows hides the RecyclerView and shows both the empty container and its message.
			if (onDemandList.size() == 0) {
				emptyView.setText("You are yet to receive forms.");
				emptyView.setVisibility(View.VISIBLE);
				onDemandListView.setVisibility(View.GONE);
				emptyRelative.setVisibility(View.VISIBLE);

			} else {
				reportAdapter = new OnDemandToDoListAdapter(getActivity(),
						R.layout.activity_on_demand_report_single, onDemandList);
				onDemandListView.setAdapter(reportAdapter);
				onDemandListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				emptyRelative.setVisibility(View.GONE);

			}

			// Captured as final for the listener. The cast assumes the host is HomePageActivity;
			// any other host throws ClassCastException, which the catch below reports.
			final HomePageActivity homePageActivity = (HomePageActivity) getActivity();

			// Hide the bottom navigation while the list is scrolling
			onDemandListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
					if(newState == RecyclerView.SCROLL_STATE_IDLE){
						homePageActivity.showOrHideBottomNavigation(true);
					}else{
						homePageActivity.showOrHideBottomNavigation(false);
					}
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();

			// Build and send exception.
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(getActivity()
									.getApplicationContext(), null)
									.getDescription(
											Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}
	}

	/**
	 * Opens a form when its row is tapped. When getPointsandSubmissionValue returns 1 for the
	 * form, the user goes through a dialog: if the form was already submitted today only a cancel
	 * dialog appears, otherwise a confirm dialog opens the form. Any other value opens the form at
	 * once.
	 */
	private void onRecycleItemClick(final ReportListBean reportListBean) {
		try {

			// Today's date as day-month-year text is passed to getLastUnixTimeFromDate to get the
			// end of today. Together with the morning start time, this bounds the window in which
			// submissions are counted.
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String today = sdf.format(date);

			String morningUnixTimes = String.valueOf(InfogeonUtil
					.getMorningStartUnixTime());
			String lastUnixTimes = String.valueOf(InfogeonUtil
					.getLastUnixTimeFromDate(today));

			// Checking if report already submitted on same day
			int reportSubmit = infogeonDatabaseHandler
					.getSubmittedReportSubmittedTimeByDatesCount("0",
							String.valueOf(reportListBean.getNid()),
							morningUnixTimes, lastUnixTimes, 0);

			// Only a value of exactly 1 routes through a dialog.
			if (infogeonDatabaseHandler.getPointsandSubmissionValue(
					reportListBean.getNid(), true) == 1) {
				// A count above zero means a submission falls between this morning's start and the
				// end of today. The form is then not offered again, and the dialog has only a
				// cancel button.
				if (reportSubmit > 0) {
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.form_submission_dialog);
					dialog.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					dialog.setCancelable(true);
					dialog.show();

					TextView cancelText = (TextView) dialog
							.findViewById(R.id.cancelTv);

					cancelText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});

				} else {
					// No submission today, so the alert offers selectTv to open the form and
					// cancelTv to close it.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.form_alert_dialog);
					dialog.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);

					dialog.setCancelable(true);
					dialog.show();

					TextView subIt = (TextView) dialog
							.findViewById(R.id.selectTv);
					TextView cancelText = (TextView) dialog
							.findViewById(R.id.cancelTv);

					subIt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Dismissed before the try, so the dialog closes even when opening the
							// form fails below.
							dialog.dismiss();

							try {
							Intent i = null;
							// Routing by code and rules. Code "0" with "branching" anywhere in
							// rules as a substring goes to OnDemandFromBranchActivity, and code
							// "0" otherwise goes to OnDemandFromActivity. Code "1" with branching
							// goes to SalesCaptureBranchFormActivity. Every other case, including
							// code "1" without branching or any other code, goes to
							// SalesCaptureFormActivity. Example: code "1" with rules "branching"
							// yields SalesCaptureBranchFormActivity.
							if (reportListBean.getCode().equals("0")
									&& reportListBean.getRules().contains(
									"branching")) {
								i = new Intent(
										getActivity(),
										OnDemandFromBranchActivity.class);
							} else if (reportListBean.getCode().equals("0")) {
								i = new Intent(getActivity(),
										OnDemandFromActivity.class);
							} else if (reportListBean.getCode().equals("1")
									&& reportListBean.getRules().contains(
									"branching")) {
								i = new Intent(

										getActivity(),
										SalesCaptureBranchFormActivity.class);
							} else {
								i = new Intent(getActivity(),
										SalesCaptureFormActivity.class);
							}

							i.putExtra("nid",
									String.valueOf(reportListBean.getNid()));
							i.putExtra("rid",
									String.valueOf(reportListBean.getRid()));
							i.putExtra("rdid",
									String.valueOf(reportListBean.getRdid()));
							i.putExtra("title",
									String.valueOf(reportListBean.getTitle()));
							i.putExtra("gps",
									String.valueOf(reportListBean.getGps()));
							// Current unix time at the moment of the tap, not a value taken from
							// the bean.
							i.putExtra("duedate", InfogeonUtil.getUnixTime());
							i.putExtra("cust_guid", "0");
							// Code, revenue, comment and barcode must be integer strings, and
							// volume and discount float strings. A value that fails to parse
							// throws before startActivity, so nothing opens, a toast says so and the
							// error is reported to the tracker.
							i.putExtra("code",
									Integer.parseInt(reportListBean.getCode()));
							i.putExtra("volume", Float.parseFloat(reportListBean.getVolume()));
							i.putExtra("revenue",
									Integer.parseInt(reportListBean.getRevenue()));
							i.putExtra("comment",
									Integer.parseInt(reportListBean.getComment()));
							i.putExtra("discount",
									Float.parseFloat(reportListBean.getDiscount()));
							// Fixed values for this screen: occurrence type 1, a blank account
							// name, and customer guid "0" above.
							i.putExtra("occurrence_type", 1);
							i.putExtra("account_name", "");
							i.putExtra("barcode",
									Integer.parseInt(reportListBean.getBarcode()));
							i.putExtra("gps_mandatory", reportListBean.getGpsMandatory());
							i.putExtra("revenue_mandatory", reportListBean.getRevenueMandatory());
							i.putExtra("discount_mandatory", reportListBean.getDiscountMandatory());
							i.putExtra("comment_mandatory", reportListBean.getCommentMandatory());
							startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
								InfogeonUtil.showToast(getActivity(), "Unable to open this form");

								// Build and send exception.
								tracker.send(new HitBuilders.ExceptionBuilder()
										.setDescription(
												new StandardExceptionParser(getActivity()
														.getApplicationContext(), null)
														.getDescription(
																Thread.currentThread().getName(), e))
										.setFatal(false).build());
							}
						}
					});

					cancelText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
				}
			} else {
				// Same routing and extras as the confirm dialog, run immediately. Here a parse
				// failure in the extras falls to the outer catch, which shows the same toast and
				// sends the same tracker report.
				Intent i = null;

				if (reportListBean.getCode().equals("0")
						&& reportListBean.getRules().contains(
						"branching")) {
					i = new Intent(getActivity(),
							OnDemandFromBranchActivity.class);
				} else if (reportListBean.getCode().equals("0")) {
					i = new Intent(getActivity(), OnDemandFromActivity.class);
				} else if (reportListBean.getCode().equals("1")
						&& reportListBean.getRules().contains(
						"branching")) {
					i = new Intent(getActivity(),
							SalesCaptureBranchFormActivity.class);
				} else {
					i = new Intent(getActivity(),
							SalesCaptureFormActivity.class);
				}

				i.putExtra("nid", String.valueOf(reportListBean.getNid()));
				i.putExtra("rid", String.valueOf(reportListBean.getRid()));
				i.putExtra("rdid", String.valueOf(reportListBean.getRdid()));
				i.putExtra("title", String.valueOf(reportListBean.getTitle()));
				i.putExtra("gps", String.valueOf(reportListBean.getGps()));
				i.putExtra("duedate", InfogeonUtil.getUnixTime());
				i.putExtra("cust_guid", "0");
				i.putExtra("code", Integer.parseInt(reportListBean.getCode()));
				i.putExtra("volume", Float.parseFloat(reportListBean.getVolume()));
				i.putExtra("revenue",
						Integer.parseInt(reportListBean.getRevenue()));
				i.putExtra("comment",
						Integer.parseInt(reportListBean.getComment()));
				i.putExtra("discount",
						Float.parseFloat(reportListBean.getDiscount()));
				i.putExtra("occurrence_type", 1);
				i.putExtra("account_name", "");
				i.putExtra("barcode",
						Integer.parseInt(reportListBean.getBarcode()));
				i.putExtra("gps_mandatory", reportListBean.getGpsMandatory());
				i.putExtra("revenue_mandatory", reportListBean.getRevenueMandatory());
				i.putExtra("discount_mandatory", reportListBean.getDiscountMandatory());
				i.putExtra("comment_mandatory", reportListBean.getCommentMandatory());

				startActivity(i);
			}
		} catch (Exception e) {
			// Catches failures from the database lookups and the direct-open branch. Exceptions
			// thrown inside dialog click handlers happen later, outside this try, and are not
			// caught here.
			e.printStackTrace();
			InfogeonUtil.showToast(getActivity(), "Unable to open this form");

			// Build and send exception.
			tracker.send(new HitBuilders.ExceptionBuilder()
					.setDescription(
							new StandardExceptionParser(getActivity()
									.getApplicationContext(), null)
									.getDescription(
											Thread.currentThread().getName(), e))
					.setFatal(false).build());
		}
	}

	// Filters the on demand forms whose title contains every word of the query
	public void showHello(String query) {
		try {

			System.out.println("to do g");

			final List<ReportListBean> filteredList = new ArrayList<>();
			// Null until onDemandToDoListData has assigned it, for example if this runs before the
			// view is created; nothing on screen changes then.
			if (onDemandList != null) {

				System.out.println("on demand not null");
				if (!query.equals("")) {

					// Words are split on single spaces after trimming. Extra inner spaces make
					// empty words, which every title contains, so "a  b" acts like "a b". A query
					// of only spaces yields one empty word and keeps every form.
					String[] values = query.toString().toLowerCase().trim()
							.split(" ");

					for (int i = 0; i < onDemandList.size(); i++) {
						final String text = onDemandList.get(i).getTitle()
								.toLowerCase();
						boolean flag = false;
						// A title is kept only if it contains every word, matched by substring in
						// lower case. For example, the query "daily rep" keeps "Daily Report" but
						// not "Daily Check".
						for (int k = 0; k < values.length; k++) {
							if (text.contains(values[k])) {
								flag = true;
							} else {
								flag = false;
								break;
							}
						}

						if (flag == true) {
							filteredList.add(onDemandList.get(i));
						}

					}

				} else {
					filteredList.addAll(onDemandList);
				}
				System.out.println("on demand filterlis size>>"
						+ filteredList.size());
				// An empty result reuses the no-forms message rather than showing a no-match
				// message.
				if (filteredList.size() == 0) {
					emptyView.setText("You are yet to receive forms.");
					emptyView.setVisibility(View.VISIBLE);
					onDemandListView.setVisibility(View.GONE);
					emptyRelative.setVisibility(View.VISIBLE);

				} else {
					// A new adapter is made over the filtered list, while onDemandList itself
					// stays whole.
					reportAdapter = new OnDemandToDoListAdapter(getActivity(),
							R.layout.activity_on_demand_report_single,
							filteredList);
					onDemandListView.setAdapter(reportAdapter);
					onDemandListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					emptyRelative.setVisibility(View.GONE);

				}

			} else {
				System.out.println("on demand null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a host such as a pager shows or hides this page. On showing, pins are reloaded
	 * from the database and bound rows are refreshed so their icons match the stored state. Before
	 * onCreateView the handler is still null, and the resulting exception is caught and printed.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			System.out.println("on menu called");
			try {
				formPinInfo = infogeonDatabaseHandler.getContentPinInfo("3");

				if(reportAdapter != null){
					reportAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds forms to rows. It reads the fragment's userGroupDB, formPinInfo and database handler
	 * directly, so replacing those fields changes what later binds show.
	 */
	public class OnDemandToDoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<ReportListBean> items;


		Context context;
		int resourceId;

		public OnDemandToDoListAdapter(Context context, int resourceId,
									   List<ReportListBean> history) {
			this.items = history;
			this.context = context;
			this.resourceId = resourceId;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Every row uses this one layout and holder type; viewType is not consulted.
			View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_on_demand_report_single, null);
			return new ListHeaderViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder cellHolderTemp, final int position) {


			final ListHeaderViewHolder holder = (ListHeaderViewHolder) cellHolderTemp;

			holder.name.setText(items.get(position).getTitle());


			// Gid "null" is literal text and is checked before parseInt. A known id shows its
			// group name, for example gid "12" with 12 in userGroupDB shows that name. An unknown
			// id or "null" blanks the text, so a recycled row keeps no old name. A non-numeric gid
			// other than "null" makes parseInt throw.
			if(!items.get(position).getGid().equals("null") && userGroupDB.get(Integer.parseInt(items.get(position).getGid())) != null) {

					holder.description.setText(userGroupDB.get(Integer.parseInt(items.get(position).getGid())));

			}else{
				holder.description.setText("");
			}

			// Points of "0" hide the label with INVISIBLE, which keeps its space in the layout. A
			// value such as "15" shows "15 Points".
			if(!items.get(position).getPoints_form().equals("0")){
				holder.pointsTot.setVisibility(View.VISIBLE);
				holder.pointsTot.setText(items.get(position).getPoints_form() + " Points");
			}else{
				holder.pointsTot.setVisibility(View.INVISIBLE);
			}

			// The icon is set in both branches because holders are recycled and would otherwise
			// keep the previous row's pin state.
			if(formPinInfo.get(String.valueOf(items.get(position).getNid())) != null){
				holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
			}else{
				holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
			}


			// Toggles the pinned state of the form
			holder.pinIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position captured at bind time. Unpinning removes the key from the
					// map and deletes the database row. Pinning inserts the row with "3" and "0"
					// and stores the nid as both key and value. This keeps the map and the
					// database in step without a reload.
					if(formPinInfo.get(String.valueOf(items.get(position).getNid())) != null){
						holder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
						formPinInfo.remove(String.valueOf(items.get(position).getNid()));
						infogeonDatabaseHandler.deleteMyPinsData(String.valueOf(items.get(position).getNid()), "3");
					}else{
						holder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
						infogeonDatabaseHandler.insertMyPinsAccountFormData(String.valueOf(items.get(position).getNid()), "3", "0");
						formPinInfo.put(String.valueOf(items.get(position).getNid()), String.valueOf(items.get(position).getNid()));
					}



				}
			});
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * Holds one row's views and forwards a tap anywhere on the row to onRecycleItemClick, for
		 * the item at the holder's current position.
		 */
		private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			TextView name;
			TextView description;
			LinearLayout to_do_view;
			TextView pointsTot;
			ImageView pinIcon;

			public ListHeaderViewHolder(View itemView) {
				super(itemView);
				name = (TextView) itemView.findViewById(R.id.name);
				description = (TextView) itemView.findViewById(R.id.description);
				to_do_view = (LinearLayout) itemView.findViewById(R.id.rightIcon);
				pointsTot = (TextView) itemView.findViewById(R.id.pointsTot);
				pinIcon = (ImageView) itemView.findViewById(R.id.formPinIcon);

				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				onRecycleItemClick(items.get(getPosition()));
			}
		}
}}
