/*
 * Shows a bar chart of the points scored on one form's submitted reports over a period picked in a
 * spinner, with the total, the average per answer and the form's maximum points. onCreate reads
 * the form and customer ids from the intent, sets the period-0 date range, builds the spinner and
 * starts the first load. Each load copies fromPointsDate, queries the database on a worker thread
 * and posts the results to the main looper, where setPointsData fills the chart and total before
 * the average is worked out from that total. The static ids and fromPointsDate are also handed to
 * ReportFieldsSubmissionActivity when the summary text is tapped.
 */
package garmevo.infogeonlib.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformReportCodeBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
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
import java.util.TimeZone;

public class FormResponseFieldGraphActivity extends AppCompatActivity {

	TableRow.LayoutParams params;
	TableRow.LayoutParams params1;

	/* Summary Totals */
	CustomFontTextView summaryText;
	CustomFontTextView report_header;
	/* Bar Chart */
	BarChart pointsChart;
	CustomFontTextView pointsToText, pointsAvg, pointsMaxPoints,
			pointsEmptyText, aveargeText;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	static CustomFontTextView fromDateText;
	static CustomFontTextView toDateText;

	/**
	 * Start of the selected period, stored as epoch seconds in text form; set by
	 * getFromAndToDatePoints and read by each load and by the summary click.
	 */
	static String fromPointsDate = "";
	static String toPointsDate = "";
	ProgressBar pointsProgress;
	List<ReportListBean> listBean;
	List<WebformReportCodeBean> codeBean;
	List<WebformReportDataBean> periodicReportDataList;
	List<PeriodicDoneReportDetailsBean> periodicDoneCombineDetailsList;
	/**
	 * Read from the "nid" extra in onCreate and passed on unchanged to the database and to the
	 * next activity.
	 */
	private static String nid;
	InfogeonDatabaseHandler infogeonDatabaseHandler;
	/**
	 * Filled from the "sid" extra, not from an extra called cid, and sent onward again as "sid".
	 */
	private static String cid;
	Spinner periodsSpinnerPoints;
	String fontName = "";
	public MediaPlayer myPlayer;
	private final Handler handler = new Handler();
	double finalTime = 0.0;

	/* Progress Bar */
	private static final int UPDATE_FREQUENCY = 500;
	boolean isStarted;
	boolean isMoveingSeekBar;

	/**
	 * The index of each label is the value passed to getFromAndToDatePoints and the pos passed to
	 * the points query, so the order must match the 0 to 3 branches there.
	 */
	String[] periods = { "Day", "7 Days", "30 Days", "12 Months" };
	/**
	 * Loaded in onCreate from the fonts asset named by R.string.gotham_book and applied to the
	 * closed spinner view.
	 */
	Typeface helveticaFont;
	private static String cust_guid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_graph_summary_layout);
		fontName = getResources().getString(R.string.gotham_book);
		helveticaFont = Typeface.createFromAsset(getAssets(), "fonts/"
				+ fontName);
		
		// Obtain the shared Tracker instance.
		GoogleAnalyticsApplication application = ((GoogleAnalyticsApplication) getApplication());
		// Sets the tracker field that every catch block in this class uses to report non-fatal
		// exceptions.
		tracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);

		// getExtras() is used without a null check, so the launching intent must carry extras or
		// onCreate fails here.
		cid = getIntent().getExtras().getString("sid");
		nid = getIntent().getExtras().getString("nid");
		cust_guid = getIntent().getExtras().getString("customer_id");

		getSupportActionBar().setTitle(
				getIntent().getExtras().getString("name"));


		pointsChart = (BarChart) findViewById(R.id.pointsChart);


		periodsSpinnerPoints = (Spinner) findViewById(R.id.sp_points_periods);

		pointsToText = (CustomFontTextView) findViewById(R.id.pointsTotal);
		pointsEmptyText = (CustomFontTextView) findViewById(R.id.pointsEmptyView);
		pointsProgress = (ProgressBar) findViewById(R.id.pointsProgress);
		pointsAvg = (CustomFontTextView) findViewById(R.id.pointsAvgTotal);

		pointsMaxPoints = (CustomFontTextView) findViewById(R.id.pointsFormTotal);

		aveargeText = (CustomFontTextView) findViewById(R.id.pointsAvgHead);

		double maxPointsValue = infogeonDatabaseHandler
				.getFormTotalPointsFromNid(nid,cid);
		// Two decimals are always shown, so a maximum of 12.5 reads "12.50".
		pointsMaxPoints.setText(String.format("%.2f", maxPointsValue));

		// The date range must be set before setPointsGraph, because each load copies
		// fromPointsDate when it starts.
		getFromAndToDatePoints(0);
		setSpinnerData();
		setPointsGraph(0);

		summaryText = (CustomFontTextView) findViewById(R.id.summary);

		summaryText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent subIntent = new Intent(FormResponseFieldGraphActivity.this,
						ReportFieldsSubmissionActivity.class);
				subIntent.putExtra("sid", cid);
				subIntent.putExtra("nid", nid);
				subIntent.putExtra("name", getIntent().getExtras().getString(
						"name"));
				subIntent.putExtra("customer_id", cust_guid);
				// The start of the period currently selected is sent, so the next screen matches
				// what the chart shows.
				subIntent.putExtra("from_date", fromPointsDate);

				startActivity(subIntent);
			}
		});

		aveargeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InfogeonUtil
						.showDialog(
								FormResponseFieldGraphActivity.this,
								"Total points/number of times the question was answered.",
								"Calculation");
			}
		});
	}



	/**
	 * Builds one bar per dateMap key, in the map's iteration order, which is insertion order for
	 * the LinkedHashMap that setPointsGraph passes in. Each key becomes an x label at index i and
	 * its value is the bar height. It also writes the sum of all values to pointsToText, which the
	 * posted block in setPointsGraph later parses back to get the average, so this method must run
	 * first.
	 */
	private void setPointsData(final HashMap<String, Float> dateMap,
							   final BarChart mChart) {
		try {
			ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
			ArrayList<String> xVals = new ArrayList<String>();

			int i = 0;

			float entireTotal = 0;
			for (String key : dateMap.keySet()) {
				xVals.add(key);
				yVals1.add(new BarEntry(dateMap.get(key), i));
				entireTotal = entireTotal + dateMap.get(key);
				i++;

			}
			// Whole totals drop the decimals and others keep Java's float text: 15.0 shows "15"
			// and 7.5 shows "7.5". Both forms can be parsed back as floats.
			if (entireTotal % 1 == 0) {
				pointsToText.setText(String.format("%.0f", entireTotal));
			} else {
				pointsToText.setText(String.valueOf(entireTotal));

			}

			final BarDataSet set1 = new BarDataSet(yVals1, "Projects");
			Color color = new Color();
			set1.setColor(color.parseColor("#FFCC3E"));
			set1.setDrawValues(false);

			BarData data = new BarData(xVals, set1);

			// With fewer than four bars, more of each slot is left as space so a few bars are not
			// drawn very wide.
			if (dateMap.size() < 4) {
				set1.setBarSpacePercent(90f);
			} else {
				set1.setBarSpacePercent(75f);
			}
			Color highlightColor = new Color();
			set1.setHighLightColor(highlightColor.parseColor("#FFCC3E"));


			// After a bar is tapped, the values of the set are turned on, so the numbers appear on
			// later redraws.
			mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

				@Override
				public void onValueSelected(Entry arg0, int arg1,
											Highlight arg2) {
					mChart.setTouchEnabled(true);
					set1.setDrawValues(true);
					mChart.setTouchEnabled(false);

				}

				@Override
				public void onNothingSelected() {
				}
			});
			mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
			mChart.getAxisRight().setDrawAxisLine(false);
			mChart.getAxisRight().setEnabled(false);
			mChart.getAxisLeft().setDrawAxisLine(false);

			/*
			 * Below code Line is to remove Small Empty Denominator Value at
			 * corner of graph.
			 */
			mChart.setDescription("");
			mChart.getXAxis().setDrawGridLines(false);

			mChart.setTouchEnabled(true);
			mChart.setData(data);
		} catch (Exception e) {
			// Any failure while building the chart is sent to analytics as non-fatal and leaves
			// the chart's earlier data in place.
			Tracker t = tracker;

			t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread
													.currentThread().getName(),
															e)).setFatal(false).build()
			);
		}

	}

	/**
	 * Stays true until a load ends with data, or ends empty with no longer period left to try.
	 * While it is true an empty result moves the spinner one period longer instead of showing the
	 * empty text. Example: Day empty, then 7 Days empty, then 30 Days with data stops at 30 Days
	 * and clears the flag.
	 */
	private boolean flagValue = true;
	/**
	 * Raised once per load, and each load keeps its own number, so only the most recently started
	 * load updates the views.
	 */
	private int pointsRequest = 0;
	Tracker tracker;
	/**
	 * Bound to the main looper so posted blocks run on the UI thread.
	 */
	Handler refresh = new Handler(Looper.getMainLooper());


	/**
	 * Styles the chart, shows the progress bar and starts a load for spinner position pos, which
	 * selects the date bucketing used by the points query.
	 */
	private void setPointsGraph(final int pos) {
		try {
			pointsChart.animateXY(600, 600);

			pointsChart.setDrawBarShadow(false);
			pointsChart.setDrawValueAboveBar(true);
			pointsChart.setPinchZoom(false);
			pointsChart.setDrawGridBackground(false);
			pointsChart.setDrawBarShadow(false);

			pointsChart.setDrawGridBackground(false);

			pointsChart.getAxisLeft().setDrawGridLines(false);
			pointsChart.getLegend().setEnabled(false);


			final YAxis yl = pointsChart.getAxisLeft();
			yl.setDrawAxisLine(true);
			yl.setDrawGridLines(true);
			Color c = new Color();
			yl.setGridColor(c.parseColor("#D9D7D7"));

			pointsProgress.setVisibility(View.VISIBLE);

			final String fromDate = fromPointsDate;
			final int request = ++pointsRequest;

			// The database queries run on a plain worker thread. They use the fromPointsDate value
			// copied before the thread starts, and results of older loads are dropped. All view updates are posted
			// through refresh, which is bound to the main looper, because views may only be
			// touched on the UI thread. pointsProgress is hidden only in the posted block.
			new Thread(new Runnable() {

				@Override
				public void run() {

					// Submission times for this form from fromDate on; this map feeds both of the
					// queries below.
					HashMap<Integer, String> dateTimeHashMap = infogeonDatabaseHandler
							.getSubmittedReportSubmittedTimeBySidList(cust_guid,String.valueOf(nid),
									fromDate, "");

					// Only the size of this list is used, as the number of answers that divides
					// the total points.
					final List rshList = infogeonDatabaseHandler
							.getSubmittedReportDetailsByKey("", cid,
									dateTimeHashMap,true);

					// Points per date label for the chosen period; its order becomes the bar
					// order.
					final LinkedHashMap<String, Float> dateMap = infogeonDatabaseHandler
							.getSubmittedReportSubmittedPointsByDatesList(
									String.valueOf(nid), dateTimeHashMap, pos,
									cid);

					refresh.post(new Runnable() {

						@Override
						public void run() {
							if (request != pointsRequest) {
								return;
							}
							setPointsData(dateMap, pointsChart);
							/* For irrelevant or zero points graph */
							if (dateMap.size() == 0 && pos != 3 && flagValue) {
								// setSelection fires the spinner listener, which resets the dates
								// and starts a new load for the next longer period; position 3 has
								// none, so it falls to the empty branch.
								periodsSpinnerPoints.setSelection(pos + 1);
							} else if (dateMap.size() == 0) {
								flagValue = false;
								pointsEmptyText.setVisibility(View.VISIBLE);
								Color c = new Color();
								// A transparent grid hides the horizontal lines when there are no
								// bars.
								yl.setGridColor(c.parseColor("#00000000"));
							} else {
								flagValue = false;
								pointsEmptyText.setVisibility(View.GONE);
								Color c = new Color();
								yl.setGridColor(c.parseColor("#D9D7D7"));
							}

							try {
								if (rshList.size() > 0) {

									System.out.println("points to answerd>"
											+ rshList.size());

									// The average is the total divided by the number of answers: a
									// total of "15" with 6 answers gives 2.50. If parsing fails,
									// the catch leaves the earlier average text showing.
									double avgPoints = rshList.size();
									double avg = Float
											.parseFloat(pointsToText.getText()
													.toString()) / avgPoints;
									pointsAvg.setText(String.format("%.2f", avg));

								} else {
									pointsAvg.setText("0");

								}
							} catch (Exception ex) {
							}
							// Redraws with the new data; the progress bar is hidden only after
							// this runs.
							pointsChart.invalidate();
							pointsProgress.setVisibility(View.GONE);
						}
					});

				}
			}).start();

		} catch (Exception e) {
			// Reports failures while styling the chart or starting the thread; the progress bar
			// stays visible in that case.
			Tracker t = tracker;
			t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread
													.currentThread().getName(),
															e)).setFatal(false)
							.build());

		}
	}

	/**
	 * Adapter over the period labels: the closed view is centred and drawn in the custom font and
	 * action bar colour, while the dropdown uses the platform's standard item.
	 */
	private void setSpinnerData() {
		ArrayAdapter<String> periodsAdapter = new ArrayAdapter<String>(
				FormResponseFieldGraphActivity.this, R.layout.custom_spinner,
				periods) {
			@Override
			public View getView(int groupPosition, View convertView,
					ViewGroup parent) {
				View view = super.getView(groupPosition, convertView, parent);
				TextView child = (TextView) view;
				child.setGravity(Gravity.CENTER);
				child.setTypeface(helveticaFont);
				child.setTextColor(getResources().getColor(
						R.color.actionBarColor));
				return view;
			}

			@Override
			public View getDropDownView(int groupPosition, View convertView,
					ViewGroup parent) {

				return super.getDropDownView(groupPosition, convertView, parent);
			}
		};

		periodsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		periodsSpinnerPoints.setPadding(15, 5, 25, 5);
		periodsSpinnerPoints.setAdapter(periodsAdapter);

		// Every selection, by the user or by setSelection after an empty load, recomputes the date
		// range and then reloads, in that order.
		periodsSpinnerPoints.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> listview, View view,
					int pos, long arg3) {
				getFromAndToDatePoints(pos);
				setPointsGraph(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Takes today's date, or the date 7, 30 or 365 days earlier for values 1 to 3, formats it as
	 * dd-MM-yyyy in the device's time zone and converts it to epoch seconds. Only the single day
	 * found is used: for 7 Days, the start is midnight GMT of the date seven days back. Any other
	 * value leaves both fields unchanged.
	 */
	private void getFromAndToDatePoints(int value) {
		try {
			if (value == 0) {
				Date nowDate = Calendar.getInstance().getTime();
				SimpleDateFormat dateFormate = new SimpleDateFormat(
						"dd-MM-yyyy");
				String todayDate = dateFormate.format(nowDate);
				fromPointsDate = String.valueOf(getUnixTimeFromDate(todayDate));
				toPointsDate = String
						.valueOf(getLastUnixTimeFromDate(todayDate));

			} else if (value == 1) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_YEAR, -7);
				 Date sevenDaysDate = cal.getTime();
				SimpleDateFormat dateFormate = new SimpleDateFormat(
						"dd-MM-yyyy");
				String last7Day = dateFormate.format(sevenDaysDate);
				fromPointsDate = String.valueOf(getUnixTimeFromDate(last7Day));
				toPointsDate = String
						.valueOf(getLastUnixTimeFromDate(last7Day));

			} else if (value == 2) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_YEAR, -30);
				Date nowDate = cal.getTime();
				SimpleDateFormat dateFormate = new SimpleDateFormat(
						"dd-MM-yyyy");
				String monthDate = dateFormate.format(nowDate);
				fromPointsDate = String.valueOf(getUnixTimeFromDate(monthDate));
				toPointsDate = String.valueOf(getLastUnixTimeFromDate(monthDate));

			} else if (value == 3) {

				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_YEAR, -365);
				Date nowDate = cal.getTime();
				SimpleDateFormat dateFormate = new SimpleDateFormat(
						"dd-MM-yyyy");
				String yearDate = dateFormate.format(nowDate);
				fromPointsDate = String.valueOf(getUnixTimeFromDate(yearDate));
				toPointsDate = String.valueOf(getLastUnixTimeFromDate(yearDate));
			}

		} catch (Exception e) {
			Tracker t = tracker;
			t.send(new HitBuilders.ExceptionBuilder()
							.setDescription(
									new StandardExceptionParser(getApplicationContext(), null)
											.getDescription(Thread
													.currentThread().getName(),
															e)).setFatal(false)
							.build());
		}

	}

	/**
	 * Splits a dd-MM-yyyy string, rebuilds it as yyyyMMdd followed by 000000, parses it as GMT and
	 * turns milliseconds into seconds. This gives the start of that calendar day in GMT. On a
	 * malformed string the stack trace is printed and 0 is returned.
	 */
	private long getUnixTimeFromDate(String cDate) {
		long timeStamp = 0;
		try {
			/** Getting Date Values **/
			String[] date = cDate.split("-");
			String year = date[2];
			String month = date[1];
			String day = date[0];

			String newDate = year + month + day + "000000";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date d = simpleDateFormat.parse(newDate);
			timeStamp = d.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeStamp / 1000;
	}

	/**
	 * Same conversion as getUnixTimeFromDate, but the time of day is fixed at 18:29:00 GMT on the
	 * given date, so the result is 66540 seconds after that day's start. A malformed string also
	 * yields 0 here.
	 */
	private long getLastUnixTimeFromDate(String cDate) {
		long timeStamp = 0;
		try {

			/** Getting Date Values **/
			String[] date = cDate.split("-");
			String year = date[2];
			String month = date[1];
			String day = date[0];

			/** Setting Time **/
			String newTime = "18-29-00";
			String[] time = newTime.split("-");
			String hh = time[0];
			String mm = time[1];
			String ss = time[2];

			String newDate = year + month + day + hh + mm + ss;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date d = simpleDateFormat.parse(newDate);
			timeStamp = d.getTime();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeStamp / 1000;
	}
	
	/**
	 * Plays the custom transition after the activity finishes, so leaving by back uses the same
	 * animation as the up arrow.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		FormResponseFieldGraphActivity.this.overridePendingTransition(
				R.anim.right_in_details, R.anim.right_out_left_in_details);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow goes through onBackPressed to get the same finish and animation; every item
		// is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	/**
	 * No items are inflated; returning true only lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

}
