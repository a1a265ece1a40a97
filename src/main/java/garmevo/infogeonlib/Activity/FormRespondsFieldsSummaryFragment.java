/*
 * Shows, for one form identified by nid, a bar chart of points earned over a chosen period, plus a
 * list of the form's fields that have point data; tapping a field opens a per-field graph screen.
 * onCreateView reads the form's total points and builds the period spinner, then builds the field
 * list on the main thread from the local database. Each spinner selection first computes
 * fromPointsDate, then setPointsGraph queries the database on a new thread and posts the result to
 * the main-looper Handler, which draws the bars and fills the total and average. While flagValue
 * is true, an empty period makes the spinner move to the next wider period, and that selection
 * starts another load.
 */
package garmevo.infogeonlib.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Built with the four-argument constructor. The no-argument one leaves nid and rid at 0 and
 * cust_guid null, so the queries below then run with nid "0".
 */
public class FormRespondsFieldsSummaryFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares one cookie and one token; each
     * onCreateView overwrites them.
     */
    private static String cookie;
    private static String token;
    ProgressBar pointsProgress;
    BarChart pointsChart;
    Spinner periodsSpinnerPoints;
    HomePageActivity homePageActivity;
    SharedPreferences.Editor editSharedPreferences;
    private String fontName;
    Typeface gothamBook;
    private SharedPreferences sharedPreferences;
    List<WebformReportBean> periodicReportList;
    CustomFontTextView emptyView;
    CustomFontTextView pointsEmptyText;
    CustomFontTextView to_doButton;
    CustomFontTextView doneButton;
    /**
     * Spinner labels. Their index is passed as pos to getFromAndToDatePoints, setPointsGraph and
     * the points query, so the order matters: 0 Day, 1 seven days, 2 thirty days, 3 twelve months.
     * setPointsGraph treats 3 as the last period it can widen to.
     */
    String[] periods = {"Day", "7 Days", "30 Days", "12 Months"};
    private boolean do_flag = true;
    LinkedHashMap<Integer, List<WebformReportBean>> originalListDataChild;
    LinkedHashMap<Integer, WebformReportBean> _newListDataHeader;
    ExpandableListView expListView;
    SwipeRefreshLayout swipeView;
    /**
     * Keyed by form field id; getOfflineFormFields lists only fields whose id is a key here.
     */
    LinkedHashMap<Integer, ArrayList<FormFieldPointsBean>> fieldPoints = new LinkedHashMap<Integer, ArrayList<FormFieldPointsBean>>();
    /**
     * Rows of the field list. A row's index here is the position handed to onRecycleItemClick, so
     * the list and the displayed rows must stay in the same order.
     */
    List<PeriodicDoneReportDetailsBean> periodicDoneCombineDetailsList = new ArrayList<>();
    String fromDate = "";
    String toDate = "";
    /**
     * Unix seconds as text, set by getFromAndToDatePoints before setPointsGraph's worker thread
     * reads it.
     */
    String fromPointsDate = "";
    String toPointsDate = "";
    Tracker tracker;
    private int nid;
    /**
     * Bound to the main looper so results from the worker thread can touch views.
     */
    Handler refresh = new Handler(Looper.getMainLooper());
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    List<ReportListBean> onDemandList;
    ExpandableListDoneReportAdapter listAdapter;
    private static int openGropuId = -1;
    private int rid;
    private String reportName;
    /**
     * Stays true until a period returns data or the last period comes back empty. While true, an
     * empty result moves the spinner on to the next period instead of showing the empty text.
     */
    private boolean flagValue = true;
    /**
     * Total points for the form, read from the database. The value "0" forces the average to "0".
     */
    String overAllPoints = "0";
    CustomFontTextView pointsMaxPoints;
    CustomFontTextView pointsToText;
    CustomFontTextView pointsAvg;
    private String cust_guid;

    LinearLayout onDemandListView;
    RelativeLayout emptyRelative;

    public FormRespondsFieldsSummaryFragment() {

    }

    @SuppressLint("ValidFragment")
    public FormRespondsFieldsSummaryFragment(int nid, int rid, String reportName, String cust_guid) {
        this.nid = nid;
        this.rid = rid;
        this.reportName = reportName;
        this.cust_guid = cust_guid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_form_fields_summary_layout, container, false);
        //------- Font-----------------------
        fontName = getResources().getString(R.string.gotham_book);
        // Loaded once here and reused by the spinner's collapsed view in setSpinnerData.
        gothamBook = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontName);
        infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());

        onDemandListView = (LinearLayout) rootView.findViewById(R.id.lvExp);
        emptyRelative = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        emptyView = (CustomFontTextView) rootView.findViewById(android.R.id.empty);

        // To track google analytics
        tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);


        sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences = sharedPreferences.edit();

        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(getActivity());

        cookie = cookieToken.get("Cookie");
        token = cookieToken.get("token");

        // Read before the spinner is set up because the posted chart callback compares it with
        // "0".
        overAllPoints = infogeonDatabaseHandler.getPointsFromNid(String.valueOf(nid));

        pointsChart = (BarChart) rootView.findViewById(R.id.pointsChart);
        periodsSpinnerPoints = (Spinner) rootView.findViewById(R.id.sp_points_periods);
        pointsToText = (CustomFontTextView) rootView.findViewById(R.id.pointsTotal);
        pointsEmptyText = (CustomFontTextView) rootView.findViewById(R.id.pointsEmptyView);
        pointsProgress = (ProgressBar) rootView.findViewById(R.id.pointsProgress);
        pointsMaxPoints = (CustomFontTextView) rootView.findViewById(R.id.pointsFormTotal);
        pointsAvg = (CustomFontTextView) rootView.findViewById(R.id.pointsAvgTotal);

        pointsMaxPoints.setText(overAllPoints);
        // Once laid out, the spinner reports position 0 as selected, which starts the first chart
        // load.
        setSpinnerData();

        // Runs synchronously on the main thread, independent of the chart load started by the
        // spinner.
        getOfflineFormFields();
        return rootView;
    }


    /**
     * Walks the map in iteration order; setPointsGraph passes a LinkedHashMap, so bars follow the
     * order the query inserted. Each key becomes an x label and its value a bar at index count.
     * For example, {"A":2,"B":3.5} gives labels A and B, bars at 0 and 1, and total 5.5.
     */
    private void setPointsData(HashMap<String, Float> xAxis, BarChart mChart) {

        ArrayList<BarEntry> yAxis = new ArrayList<>();
        ArrayList<String> xAxis1 = new ArrayList<>();
        int count = 0;
        float pointsTo = 0;
        for (String key : xAxis.keySet()) {
            xAxis1.add(key);
            yAxis.add(new BarEntry(xAxis.get(key), count));
            pointsTo = pointsTo + xAxis.get(key);
            count++;
        }
        // A whole-number sum prints without decimals, so 5.0 shows "5". Otherwise the float text
        // is used, so 5.5 shows "5.5". The average below parses this text back.
        if ((pointsTo % 1) == 0) {
            pointsToText.setText(String.format("%.0f", pointsTo));
        } else {
            pointsToText.setText(String.valueOf(pointsTo));
        }


        // The data set label would appear only in the legend, which setPointsGraph turns off.
        BarDataSet dataSet = new BarDataSet(yAxis, "Projects");
        Color barColor = new Color();
        dataSet.setColor(barColor.parseColor("#FFCC3E"));

        // Hide the bar value labels
        dataSet.setDrawValues(false);
        BarData mdata = null;
        mdata = new BarData(xAxis1, dataSet);

        // With fewer than four bars a wider gap keeps each bar narrow; from four bars up the gap
        // is 75 percent.
        if (xAxis.size() < 4) {
            dataSet.setBarSpacePercent(90f);
        } else
            dataSet.setBarSpacePercent(75f);
        Color barColor1 = new Color();
        dataSet.setHighLightColor(barColor1.parseColor("#FFCC3E"));
        // On the first selected bar, the value labels of this data set are turned on and touch is
        // then disabled. Later taps are ignored until setPointsData runs again and re-enables
        // touch below with a new data set.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                // Show the bar values once a bar is selected
                mChart.setTouchEnabled(true);
                dataSet.setDrawValues(true);
                mChart.setTouchEnabled(false);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Graph X-axis and Y-axis item position bottom
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Y-axis right side line hide
        mChart.getAxisRight().setDrawAxisLine(false);
        // Y-axis right side values hide
        mChart.getAxisRight().setEnabled(false);


        mChart.getAxisLeft().setDrawAxisLine(false);
        // Chart description empty
        mChart.setDescription("");
        // X-axis grid line hide
        mChart.getXAxis().setDrawGridLines(false);

        // when graph view click to enable values
        mChart.setTouchEnabled(true);

        // Setting data does not redraw by itself; the posted runnable in setPointsGraph calls
        // invalidate afterwards.
        mChart.setData(mdata);

    }


    /********* This Method is Used to set data on Graph *****************/
    private void setPointsGraph(final int pos) {
        // Animation on Y-axis and X-axis when graph load(bottom to top Y-axais)
        pointsChart.animateXY(600, 600);
        // Reapplies chart styling on each selection, shows the progress bar, then loads the
        // period's data off the main thread and renders it back on the main thread.
        pointsChart.setDrawBarShadow(false);
        pointsChart.setDrawValueAboveBar(true);
        pointsChart.setPinchZoom(false);
        pointsChart.setDrawGridBackground(false);   // Graph background color white
        pointsChart.setDrawBarShadow(false);
        pointsChart.setDrawGridBackground(false);
        // Y-axis grid line hide
        pointsChart.getAxisLeft().setDrawGridLines(false);

        pointsChart.getLegend().setEnabled(false);

        // Final so the posted runnable can switch the grid colour: transparent when there is no
        // data, grey otherwise.
        final YAxis yl = pointsChart.getAxisLeft();
        yl.setDrawAxisLine(true);
        yl.setDrawGridLines(true);
        Color gridColor = new Color();
        yl.setGridColor(gridColor.parseColor("#D9D7D7"));

        // Stays visible until the posted runnable hides it after drawing.
        pointsProgress.setVisibility(View.VISIBLE);
        // A new thread per selection keeps the database reads off the main thread; only the
        // Handler post touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Submission times for this customer and form from fromPointsDate. The size of
                // this map is used below as the submission count that divides the total to give
                // the average.
                final HashMap<String, String> sidSubmittedData = infogeonDatabaseHandler.getSubmittedReportSubmittedTimeBySidList(cust_guid, String.valueOf(nid), fromPointsDate, "");
                // Points per x label for the selected period, built from the submissions above.
                // Its order becomes the bar order.
                final LinkedHashMap<String, Float> submittedData = infogeonDatabaseHandler.getSubmittedReportSubmittedPointsByDatesList(String.valueOf(nid),
                        sidSubmittedData, pos, "");
                refresh.post(new Runnable() {
                    @Override
                    public void run() {

                        // Drawn before the emptiness check, so an empty map still replaces old
                        // bars and sets the total to "0".
                        setPointsData(submittedData, pointsChart);

                        // Auto-widening. With flagValue true and Day empty, setSelection(1)
                        // triggers onItemSelected(1), which recomputes the dates and reloads. This
                        // repeats up to position 3; an empty result there reaches the next branch,
                        // clears flagValue and shows the empty text.
                        if (submittedData.size() == 0 && pos != 3 && flagValue) {
                            periodsSpinnerPoints.setSelection(pos + 1);
                        } else if (submittedData.size() == 0) {
                            flagValue = false;
                            pointsEmptyText.setVisibility(View.VISIBLE);
                            Color gridColor = new Color();
                            // A fully transparent grid colour hides the grid lines when no bars
                            // are shown.
                            yl.setGridColor(gridColor.parseColor("#00000000"));
                        } else {
                            flagValue = false;
                            pointsEmptyText.setVisibility(View.GONE);
                            Color gridColor = new Color();
                            yl.setGridColor(gridColor.parseColor("#D9D7D7"));
                        }

                        try {
                            // The average is the total shown in pointsToText divided by the
                            // submission count; for example, "12" over 5 submissions shows "2.40".
                            // Any parse failure lands in the empty catch and leaves the previous
                            // average text in place.
                            if (overAllPoints.equals("0") || sidSubmittedData.size() <= 0) {
                                pointsAvg.setText("0");
                            } else {
                                System.out.println("points to text>" + pointsToText.getText().toString());
                                double pointsValueTotal = Float.parseFloat(pointsToText.getText().toString());
                                double pointsAVg = pointsValueTotal / sidSubmittedData.size();
                                pointsAvg.setText(String.format("%.2f", pointsAVg));
                            }
                        } catch (Exception e) {

                        }


                        // Redraws with the new data and hides the progress bar shown before the
                        // thread started.
                        pointsChart.invalidate();
                        pointsProgress.setVisibility(View.GONE);
                    }
                });

            }
        }).start();

    }

    /*********** This Method is Used to set data on Spinner *********************/
    private void setSpinnerData() {
        // Uses the custom_spinner layout for the collapsed item, recoloured and set in the Gotham
        // font. The dropdown rows keep the standard Android layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.custom_spinner, periods) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cast the spinner collapsed item (non-popup item) as a text view
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Center the text
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(gothamBook);
                tv.setTextColor(getResources().getColor(R.color.actionBarColor));
                // Return the view
                return tv;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return super.getDropDownView(position, convertView, parent);
            }
        };
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Padding values are in pixels.
        periodsSpinnerPoints.setPadding(15, 5, 25, 5);
        periodsSpinnerPoints.setAdapter(adapter);
        periodsSpinnerPoints.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // from date and to date used to fetch data from Database according to position
                getFromAndToDatePoints(position);
                setPointsGraph(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /*********** This Method is Used to set from and to date according to position ****************/
    private void getFromAndToDatePoints(int position) {
        // Each branch picks one calendar day: today, or 7, 30 or 365 days back. It formats that
        // day as dd-MM-yyyy in the device time zone, then takes its 00:00:00 GMT and 18:29:00 GMT
        // instants in seconds. A position outside 0 to 3 leaves both fields unchanged.
        if (position == 0) {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");


            String currentDate = dateFormat.format(date);
            fromPointsDate = String.valueOf(getUnixTimeFromDate(currentDate));
            toPointsDate = String.valueOf(getLastUnixTimeFromDate(currentDate));
        } else if (position == 1) {

            Calendar c = Calendar.getInstance();
            // Calendar.add carries across month and year boundaries, so subtracting 7 days early
            // in a month lands in the previous month.
            c.add(Calendar.DAY_OF_YEAR, -7);
            Date date = c.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String ago = dateFormat.format(date);
            fromPointsDate = String.valueOf(getUnixTimeFromDate(ago));
            toPointsDate = String.valueOf(getLastUnixTimeFromDate(ago));
        } else if (position == 2) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, -30);
            Date date = c.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String ago = dateFormat.format(date);
            fromPointsDate = String.valueOf(getUnixTimeFromDate(ago));
            toPointsDate = String.valueOf(getLastUnixTimeFromDate(ago));
        } else if (position == 3) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, -365);
            Date date = c.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String ago = dateFormat.format(date);
            fromPointsDate = String.valueOf(getUnixTimeFromDate(ago));
            toPointsDate = String.valueOf(getLastUnixTimeFromDate(ago));
        }
    }

    /**************** This Method is Used to convert a dd-MM-yyyy date to a Timestamp(unix) ***************/
    private long getUnixTimeFromDate(String date) {
        // 00000 is an octal literal equal to 0. A malformed input, such as fewer than three
        // dash-separated parts or an unparsable number, prints the stack trace and returns 0.
        long midnight = 00000;
        try {
            //Instantiating the SimpleDateFormat class
            String[] chunks = date.split("-");
            // Reorders the dd-MM-yyyy parts into yyyyMMdd and appends 000000, parsed in GMT. The
            // milliseconds are divided by 1000 to give unix seconds.
            String year = chunks[2];
            String month = chunks[1];
            String day = chunks[0];
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            //Setting time zone to UTC
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            //Parsing the given String to Date object
            Date dateobj = dateFormat.parse(year + month + day + "000000");
            midnight = dateobj.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return midnight / 1000;
    }

    /**
     * Same parsing as getUnixTimeFromDate but at 18:29:00 GMT. For the same input it returns
     * 18*3600 + 29*60 = 66540 seconds more; on bad input it also returns 0.
     */
    private long getLastUnixTimeFromDate(String date) {
        long midnight = 00000;
        try {
            //Instantiating the SimpleDateFormat class
            String[] chunks = date.split("-");
            String year = chunks[2];
            String month = chunks[1];
            String day = chunks[0];
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            //Setting time zone to UTC
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            //Parsing the given String to Date object
            Date dateobj = dateFormat.parse(year + month + day + "182900");
            midnight = dateobj.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return midnight / 1000;
    }

    /**
     * GET offline form fields from database
     **/
    private void getOfflineFormFields() {
        // Cleared first so a repeated call does not duplicate rows.
        periodicDoneCombineDetailsList.clear();
        List<WebformBean> allFields = infogeonDatabaseHandler.retrieveWebfromFields(String.valueOf(nid), "");
        fieldPoints = infogeonDatabaseHandler.getAllFormFieldPointsData(String.valueOf(nid));
        int position = 0;
        // Keeps only fields whose id has point data, in the order returned by the database.
        // position advances with the loop, so allFields.get(position) is the same object as item.
        // Field names are trimmed.
        for (WebformBean item : allFields) {
            if (fieldPoints.get(allFields.get(position).getFieldId()) != null) {
                PeriodicDoneReportDetailsBean submittedResponsesBean = new PeriodicDoneReportDetailsBean();
                submittedResponsesBean.setFieldName(allFields.get(position).getFieldName().trim());
                submittedResponsesBean.setFieldId(item.getFieldId());
                submittedResponsesBean.setFieldType(item.getFieldType());
                periodicDoneCombineDetailsList.add(submittedResponsesBean);
            }
            position++;
        }

        // Clears earlier rows so rebuilding the list does not stack them.
        onDemandListView.removeAllViews();

        System.out.println("fileds size>>>" + periodicDoneCombineDetailsList.size());


        // When no field has point data, the list and both empty views are all hidden, so this
        // section shows nothing.
        if (periodicDoneCombineDetailsList.size() == 0) {
            emptyView.setText("No fields found.");
            emptyView.setVisibility(View.GONE);
            onDemandListView.setVisibility(View.GONE);
            emptyRelative.setVisibility(View.GONE);
        } else {


            // Rows are created up front by calling the adapter's getView with a null convertView
            // and parent, then added to a LinearLayout. Every row is inflated at once and none is
            // recycled.
            FormFieldQuestionsListAdapter1 formFieldQuestionsListAdapter = new FormFieldQuestionsListAdapter1(getActivity(), R.layout.activity_on_demand_report_single, periodicDoneCombineDetailsList);
            for (int i = 0; i < formFieldQuestionsListAdapter.getCount(); i++) {
                View item = formFieldQuestionsListAdapter.getView(i, null, null);
                onDemandListView.addView(item);

            }

            onDemandListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyRelative.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the per-field graph screen. Despite the key name, "sid" carries the field id as text,
     * next to nid, the field name and the customer id. Any exception, such as an out-of-range
     * position, is reported to analytics as non-fatal.
     */
    private void onRecycleItemClick(int position) {
        try {

            Intent intent = new Intent(getActivity(), FormResponseFieldGraphActivity.class);
            intent.putExtra("sid", String.valueOf(periodicDoneCombineDetailsList.get(position).getFieldId()));
            intent.putExtra("nid", String.valueOf(nid));
            intent.putExtra("name", periodicDoneCombineDetailsList.get(position).getFieldName());
            intent.putExtra("customer_id", cust_guid);

            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            // Report the exception to google analytics
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Nothing is reloaded on resume; the chart refreshes only through spinner selections.
     */
    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Adapter for List Of Form Fields
     **/

    public class FormFieldQuestionsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Keeps the caller's list reference, so changes to that list show up at the next bind.
         */
        private List<PeriodicDoneReportDetailsBean> items;
        int resourceId;
        Context context;


        /**
         * The resource argument is ignored and resourceId stays 0; every row uses
         * form_submitted_by_fileds_single_layout.
         */
        public FormFieldQuestionsListAdapter(Context context,
                                             int resource, List<PeriodicDoneReportDetailsBean> items) {

            this.items = items;
            this.context = context;

        }

        /**
         * The second argument is the view type, although it is named position. This adapter has a
         * single type, so every row gets the same layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int position) {
            ListHeaderViewHolder holder;

            View v1 = LayoutInflater.from(parentView.getContext()).inflate(R.layout.form_submitted_by_fileds_single_layout, null);

            holder = new ListHeaderViewHolder(v1);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            // The cast holds because onCreateViewHolder only ever creates ListHeaderViewHolder.
            ListHeaderViewHolder holder = (ListHeaderViewHolder) holder1;
            holder.name.setText(items.get(position).getFieldName());
            // Shows a forward arrow at the end of the name and hides the description line.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_forward, 0);

            holder.description.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            //Returning the count of items in the list
            return items.size();
        }

        /**
         * Each holder handles its own row's click, using the row's position at the moment of the
         * click.
         */
        private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name, description;

            public ListHeaderViewHolder(View view) {
                super(view);


                name = (TextView) view.findViewById(R.id.name);
                description = (TextView) view.findViewById(R.id.description);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // That position indexes periodicDoneCombineDetailsList in onRecycleItemClick, so
                // this adapter's items must be that same list in the same order.
                onRecycleItemClick(getPosition());
            }
        }


    }

    /**
     * The adapter getOfflineFormFields actually renders. The same list is passed to super, so
     * getCount equals the list size.
     */
    class FormFieldQuestionsListAdapter1 extends ArrayAdapter<PeriodicDoneReportDetailsBean> {

        private List<PeriodicDoneReportDetailsBean> items;
        int resourceId;
        Context context;


        public FormFieldQuestionsListAdapter1(Context context,
                                              int resource, List<PeriodicDoneReportDetailsBean> items) {
            super(context, resource, items);
            this.items = items;
            this.context = context;
            this.resourceId = resource;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rowView = convertView;
            // A null convertView, which is what getOfflineFormFields passes, always inflates a new
            // row. The holder is stored in the tag so a reused row skips the view lookups.
            if (rowView == null) {
                // The context must be an Activity, because it is cast to one to reach its layout
                // inflater.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                rowView = inflater.inflate(R.layout.form_submitted_by_fileds_single_layout, parent, false);
                holder = new ViewHolder(rowView);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            holder.name.setText(items.get(position).getFieldName());
            holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);

            holder.description.setVisibility(View.GONE);

            // Set again on every bind because the final position is captured; a reused row gets
            // its new position.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRecycleItemClick(position);

                }
            });

            return rowView;
        }

        /**
         * Caches the two text views found in a row so a reused row skips the view lookups.
         */
        private class ViewHolder {

            TextView name, description;

            ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.name);
                description = (TextView) view.findViewById(R.id.description);
            }

        }
    }

}
