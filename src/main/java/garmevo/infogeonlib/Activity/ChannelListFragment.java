/*
 * Shows the locally stored channels as a list with a header carousel, a search box and
 * pull-to-refresh. setUpLocalData reads the channels and their module counts from
 * InfogeonDatabaseHandler on a worker thread, keeps only channels that have a module count, and
 * posts the result to the main thread. There it fills the shared channels list, sizes the carousel
 * and builds a new ChannelListAdapter. The adapter filters that same list in place, so the
 * carousel and the list both read whatever the last filter left. Pull-to-refresh starts
 * DownloadContentService, and ChannelRequestReceiver reloads from the database when the service
 * broadcasts its response action.
 */
package garmevo.infogeonlib.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.CustomFonts.RecyclerViewEmptySupport;
import garmevo.infogeonlib.CustomFonts.SwipeController;
import garmevo.infogeonlib.CustomFonts.SwipeControllerActions;
import garmevo.infogeonlib.CustomFonts.WrapContentLinearLayoutManager;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ChannelListFragment extends Fragment{

	Toolbar toolbar;
	ActionBar actionBar;
	AppCompatActivity activity;
	AppBarLayout appBar;
	SwipeController swipeController;
	LinearLayout.LayoutParams paramsSec1,paramsSec2;
	/**
	 * Handed to the adapter as its filteredData, so publishing a filter clears and refills this
	 * list; the carousel listener and the swipe action index into it by position.
	 */
	List<ContentListDataBean> channels = new ArrayList<>();
	InfogeonDatabaseHandler infogeonDatabaseHandler;

	RecyclerViewEmptySupport channels_listview;
	ChannelListAdapter acc_adapter;
	SwipeRefreshLayout swipeView;
	Tracker tracker;


	public static int clickedPosition;
	ProgressBar progressBar;
	ImageView im_back,im_search;

	RelativeLayout emptyRelative, overView;

	EditText inputSearch;
	CardView cardSearchTop;
	CarouselView carouselView;

	private static String cookie, token;
	static boolean accountClicked;

	private SharedPreferences sharedPreferences;
	SharedPreferences.Editor editSharedPreferences;

	/**
	 * Bound to the main looper so the worker thread in getOfflineAccountsData can hand its results
	 * to code that touches views.
	 */
	Handler refresh = new Handler(Looper.getMainLooper());
	/**
	 * Position of the row last opened from the list, or -1 when no row needs rebinding; it is
	 * static, so it outlives a single fragment instance.
	 */
	private static int lastClickedPos = -1;

	// Module count per channel id
	LinkedHashMap<String, String> channlesModCount = new LinkedHashMap<>();
	CustomFontTextView emptyText;

	ChannelRequestReceiver channelReceiver;
	/**
	 * Set only when a refresh was started by the swipe gesture, so the receiver knows to stop the
	 * refresh spinner.
	 */
	private boolean channelSwipe = false;
	/**
	 * Kept so each reload can remove the previous watcher before adding a new one.
	 */
	private TextWatcher searchWatcher;
	/**
	 * Checked in setMenuVisibility to trigger a full rebind of the list when the fragment becomes
	 * visible again.
	 */
	public static boolean homeChannelsPinRemoved;

	// Maintaining the Pinned channels
	public static LinkedHashMap<String, String> channlesPinInfo = new LinkedHashMap<>();

	/**
	 * The image listener indexes this array directly, so it only supports positions 0 to 2.
	 */
	int[] sampleImages = {R.drawable.user_camera, R.drawable.user_default, R.drawable.user_gallery};
	ImageListener imageListener = new ImageListener() {
		@Override
		public void setImageForPosition(int position, ImageView imageView) {

			imageView.setImageResource(sampleImages[position]);
		}

	};

	/**
	 * Builds each carousel page from the channel at the same position in channels; page count is
	 * capped at 3 in getOfflineAccountsData, so positions stay inside the list. Returns null when
	 * the fragment is detached.
	 */
	ViewListener viewListener = new ViewListener() {
		@Override
		public View setViewForPosition(final int position) {

			View customView = null;
			if (getActivity() != null) {
				customView = getActivity().getLayoutInflater().inflate(R.layout.cardview_channel_top_layout, null);

				final ImageView channelImage = (ImageView) customView.findViewById(R.id.channelImage);
				CustomFontTextView channelName = (CustomFontTextView) customView.findViewById(R.id.channelName);
				CustomFontTextView channelDesc = (CustomFontTextView) customView.findViewById(R.id.channelDesc);
				CustomFontTextView channelModules = (CustomFontTextView) customView.findViewById(R.id.channelModules);

				if (!channels.get(position).getChannel_image().equals("")) {
					Glide.with(getActivity()).load(channels.get(position).getChannel_image()).into(channelImage);
				} else {
					channelImage.setImageResource(R.drawable.channels_default_image);
				}
				channelName.setText(channels.get(position).getChannel_name());
				channelDesc.setText(channels.get(position).getChannel_desc());
				// Page indicator text, for example "2/3" for the second of three pages.
				channelModules.setText(String.valueOf(position + 1) + "/" + String.valueOf(carouselView.getPageCount()));

				DisplayMetrics displayMetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				int height = displayMetrics.heightPixels;
				int width = displayMetrics.widthPixels;

				// Height for a 16:9 image across the full screen width, e.g. a 1080 px wide screen
				// gives (int)(1080 / 1.77777778) = 607 px.
				int carouselHeight = (int) (width / 1.77777778);

				channelImage.requestLayout();
				channelImage.getLayoutParams().height = carouselHeight;

				channelImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent accDetailIntent = new Intent(getActivity(), ChannelDetailsActivity.class);
						accDetailIntent.putExtra("chid", channels.get(position).getChid());
						accDetailIntent.putExtra("channel_name", channels.get(position).getChannel_name());
						accDetailIntent.putExtra("channel_desc", channels.get(position).getChannel_desc());

						// The shared element name "channelImage" lets the detail screen animate
						// from this image.
						ActivityOptionsCompat options = ActivityOptionsCompat.
								makeSceneTransitionAnimation(getActivity(), channelImage, "channelImage");

						startActivity(accDetailIntent, options.toBundle());
					}
				});
			}

			return customView;
		}
	};

	/**
	 * Forwards each query change to the adapter filter; the exception is swallowed, e.g. when
	 * acc_adapter is still null before the first load. Returning false leaves the SearchView's own
	 * handling in place.
	 */
	SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String newText) {
			try {
				acc_adapter.getFilter().filter(newText);
			} catch (Exception e) {}
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.channel_list_overview_fragment_layout, container, false);
		toolbar = (Toolbar) view.findViewById(R.id.tabanim_toolbar);
		toolbar.setTitle("Channels");
		toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);
		toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));
		actionBar = ((HomePageActivity) getActivity()).getSupportActionBar();
		toolbar.setNavigationIcon(R.drawable.drawer_shadow_new);

		emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);

		paramsSec1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paramsSec1.setMargins(0, 0, 0, 0);

		paramsSec2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paramsSec2.setMargins(0, 3, 0, 0);

		final HomePageActivity homeActivity = (HomePageActivity) getActivity();
		activity = (AppCompatActivity) getActivity();

		// The fragment's toolbar becomes the activity's action bar, so the home button shows the
		// drawer icon set just below.
		activity.setSupportActionBar(toolbar);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_shadow_new);

		final DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		ListView mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
		homeActivity.navigationDrawer(mDrawerLayout, mDrawerList, 0);

		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDrawerLayout != null)
					mDrawerLayout.openDrawer(Gravity.START);
			}
		});

		infogeonDatabaseHandler = new InfogeonDatabaseHandler(getActivity());
		// Loads the pinned channel ids into the static map before any row binds; rows read and
		// update it under the same "0" argument.
		channlesPinInfo = infogeonDatabaseHandler.getContentPinInfo("0");

		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDrawerLayout != null)
					mDrawerLayout.openDrawer(Gravity.START);
			}
		});

		emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_view);
		emptyText = (CustomFontTextView) view.findViewById(android.R.id.empty);
		overView = (RelativeLayout) view.findViewById(R.id.account_overview);
		tracker = ((GoogleAnalyticsApplication) getActivity().getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

		sharedPreferences = getActivity().getSharedPreferences("infogeon", Context.MODE_PRIVATE);
		editSharedPreferences = sharedPreferences.edit();

		HashMap<String, String> cookieTokenData = InfogeonUtil.getCookieToken(getActivity());
		cookie = cookieTokenData.get("Cookie");
		token = cookieTokenData.get("token");

		swipeView =  (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		swipeView.setColorSchemeResources(R.color.lightblue,R.color.red,R.color.lightgreen);
		cardSearchTop = (CardView) view.findViewById(R.id.account_top_view);

		channels_listview = (RecyclerViewEmptySupport) view.findViewById(R.id.accounts_list_view);
		channels_listview.setItemAnimator(new DefaultItemAnimator());
		channels_listview.setNestedScrollingEnabled(false);

		channels_listview.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		channels_listview.setFocusable(false);

		inputSearch 		= (EditText) view.findViewById(R.id.ed_account_search);
		im_back 	 		= (ImageView) view.findViewById(R.id.im_back_button);
		progressBar 	 	= (ProgressBar) view.findViewById(R.id.progressBar);
		im_search 			= (ImageView) view.findViewById(R.id.search_button);
		appBar 				= (AppBarLayout) view.findViewById(R.id.appbar);
		carouselView        = (CarouselView) view.findViewById(R.id.carouselView);

		carouselView.setStrokeColor(Color.parseColor("#00000000"));
		carouselView.setPageColor(Color.parseColor("#00000000"));
		carouselView.setFillColor(Color.parseColor("#00000000"));

		// Carousel pages advance every 6000 ms.
		carouselView.setSlideInterval(6000);

		// Registered here and unregistered in onDestroyView, so the pair follows the view's
		// lifetime.
		IntentFilter intentFilter = new IntentFilter(ChannelRequestReceiver.PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		channelReceiver = new ChannelRequestReceiver();
		getActivity().registerReceiver(channelReceiver, intentFilter);

		// Leaves search mode: clearing the text runs the search watcher with an empty string,
		// which restores the full list and shows the carousel again.
		im_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					inputSearch.setText("");
					closeKeyBoard();
					cardSearchTop.setVisibility(View.GONE);
					appBar.setVisibility(View.VISIBLE);
				}catch (Exception e){}
			}
		});

		im_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Search mode opens only once channels have loaded; with an empty list the tap
					// does nothing.
					if(channels.size() > 0) {
						inputSearch.requestFocus();
						appBar.setVisibility(View.GONE);
						cardSearchTop.setVisibility(View.VISIBLE);
						openKeyBoard();
					}
				}catch (Exception e){}
			}
		});

		// Load the channels from the local database
		setUpLocalData();

		inputSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				inputSearch.setHint("");
			}
		});

		// Online, the refresh asks the download service for channels, modules, module documents
		// and HTML, and the spinner keeps running until the receiver gets the response broadcast.
		// Offline, the spinner is stopped at once and a Snackbar explains why.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.d("Swipe", "Refreshing Number");
				if(InfogeonUtil.isOnline(getActivity())) {
					channelSwipe = true;
					Intent intent = new Intent(getActivity(), DownloadContentService.class);
					intent.putExtra("channel",true);
					intent.putExtra("module",true);
					intent.putExtra("module_docs",true);
					intent.putExtra("HTML",true);
					getActivity().startService(intent);
				}else{
					swipeView.setEnabled(true);
					swipeView.setRefreshing(false);
					Snackbar.make(overView, "Please turn on your Wi-Fi or Mobile Data for continue.", Snackbar.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	/**
	 * Shows the progress bar, then runs the database read off the main thread;
	 * getOfflineAccountsData hides the bar again when its posted update finishes.
	 */
	private void setUpLocalData(){

		progressBar.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {

				getOfflineAccountsData();
			}
		}).start();
	}

	/**
	 * Runs on the worker thread; only the final Runnable touches views. Any exception is printed
	 * and the progress bar stays visible, since hiding it is the last step of the posted update.
	 */
	private void getOfflineAccountsData(){

		try{

			// Replaced before the post, so rows bound after this update see the new counts.
			channlesModCount = infogeonDatabaseHandler.getChannelsModulesCount();

			List<ContentListDataBean> allChannel = infogeonDatabaseHandler.getAllChannelList("", "");
			System.out.println("Count>>>" + allChannel.size());
			/*
			   Handling the channels which don't have modules
			 */
			final List<ContentListDataBean> withModules = new ArrayList<>();
			for(int i = 0; i < allChannel.size(); i++){
				// Channels with no entry in the module count map are dropped; e.g. with counts
				// only for ids A and C, a list A, B, C becomes A, C.
				if(channlesModCount.get(allChannel.get(i).getChid()) != null){
					withModules.add(allChannel.get(i));
				}
			}
			System.out.println("Count channel new>>>" + withModules.size());
			refresh.post(new Runnable() {
				@Override
				public void run() {

					// The fragment may have been detached while the worker ran, and the steps
					// below need the activity.
					if (getActivity() == null)
						return;
					channels.clear();
					channels.addAll(withModules);

					// With channels present the empty view can only appear when a search matches
					// nothing, so its text is set to say so.
					if(channels.size() > 0)
						emptyText.setText("No match found.");

					DisplayMetrics displayMetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					int height = displayMetrics.heightPixels;
					int width = displayMetrics.widthPixels;

					int carouselHeight = (int) (width / 1.77777778);

					carouselView.requestLayout();
					carouselView.getLayoutParams().height = carouselHeight;

					carouselView.setViewListener(viewListener);
					// The carousel shows at most the first three channels; with one or two it
					// shows that many pages.
					if(channels.size() > 2){
						carouselView.setPageCount(3);
					}else{
						carouselView.setPageCount(channels.size());
					}

					// A fresh adapter is built on each load, with its unfiltered copy taken from
					// the current channels.
					channels_listview.setAdapter(null);

					if (channels != null && getActivity() != null) {
						acc_adapter = new ChannelListAdapter(getActivity(), R.layout.channel_list_overview_single_layout, channels);
						channels_listview.setAdapter(acc_adapter);
						acc_adapter.notifyDataSetChanged();
					}

					// RecyclerViewEmptySupport is given the empty view; visibility is also set
					// directly below from the loaded count.
					channels_listview.setEmptyView(emptyRelative);

					if(channels.size() > 0){

						emptyRelative.setVisibility(View.GONE);
						carouselView.setVisibility(View.VISIBLE);

					}else{

						emptyRelative.setVisibility(View.VISIBLE);
						carouselView.setVisibility(View.GONE);

					}

					// Each reload would otherwise stack another watcher on the same field, and
					// each would run the filter again.
					inputSearch.removeTextChangedListener(searchWatcher);
					searchWatcher = new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							try{
								if(s.toString().isEmpty()){
									carouselView.setVisibility(View.VISIBLE);
								}else{
									carouselView.setVisibility(View.GONE);
								}
								acc_adapter.getFilter().filter(s);
							}catch (Exception e){}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					};
					inputSearch.addTextChangedListener(searchWatcher);

					// With no channels the search field is hidden.
					if (channels.size()==0)
						inputSearch.setVisibility(View.GONE);
					else
						inputSearch.setVisibility(View.VISIBLE);

					progressBar.setVisibility(View.GONE);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Records the position so onResume can rebind that row after the detail screen closes.
	 */
	private void onRecycleItemClick( ContentListDataBean bean, int position, ImageView logo_image){

		try{
			lastClickedPos = position;
			Intent accDetailIntent = new Intent(getActivity(), ChannelDetailsActivity.class);
			accDetailIntent.putExtra("chid", bean.getChid());
			accDetailIntent.putExtra("channel_name", bean.getChannel_name());
			accDetailIntent.putExtra("channel_desc", bean.getChannel_desc());
			startActivity(accDetailIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posted 200 ms later on the search field, so it runs after the focus and visibility changes
	 * made just before it in the search click handler.
	 */
	private void openKeyBoard(){

		try{

			inputSearch.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(inputSearch, 0);
				}
			}, 200);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same 200 ms delay as openKeyBoard and hides the keyboard for the search field's
	 * window.
	 */
	private void closeKeyBoard(){
		try {
			inputSearch.postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
				}
			}, 200);

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Binds channel rows from filteredData, the fragment's channels list, while items keeps a copy
	 * of the full list for the filter to search.
	 */
	public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

		private boolean imageflag=true;
		int resourceId;
		Context context;
		private List<ContentListDataBean> items=new ArrayList<>();
		private List<ContentListDataBean> filteredData;
		private ItemFilter mFilter;

		/**
		 * items copies the list at construction, but filteredData is the caller's list itself, not
		 * a copy.
		 */
		public ChannelListAdapter(Context context, int resource, List<ContentListDataBean> filteredData){
			this.items.addAll(filteredData);
			this.filteredData = filteredData;
			this.context = context;
			resourceId= resource;
		}

		public void setImageFlag(boolean flag)
		{
			imageflag=flag;
		}

		public ContentListDataBean getSelectedItem(int position) {
			return filteredData.get(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Always inflates the single-row layout; resourceId is stored but not used here.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_overview_single_layout, null);
			return new ListHeaderViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			final ListHeaderViewHolder headerHolder = (ListHeaderViewHolder) holder;

			headerHolder.channel_name.setText(filteredData.get(position).getChannel_name());
			headerHolder.channel_desc.setText(filteredData.get(position).getChannel_desc());

			// The module count comes from the fragment's map keyed by channel id, with "0 Modules"
			// when the id is missing.
			if(channlesModCount.get(filteredData.get(position).getChid()) != null){
				headerHolder.channel_modules.setText(channlesModCount.get(filteredData.get(position).getChid()) + " Modules");
			}else{
				headerHolder.channel_modules.setText("0 Modules");
			}

			// Background colors cycle every four rows, e.g. position 5 gives 5 % 4 = 1 and the
			// purple background.
			int colorPos = position % 4;
			if (colorPos == 0) {
				headerHolder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_orange_bg);
			} else if (colorPos == 1) {
				headerHolder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_purple_bg);
			} else if (colorPos == 2) {
				headerHolder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_pink_bg);
			} else {
				headerHolder.acc_logo_text.setBackgroundResource(R.drawable.ripple_account_yellow_bg);
			}

			try{
				// When imageflag is true the letter view is hidden, though it still gets the first
				// letter of the name, and the image view shows the channel image or the default.
				if(imageflag){
					headerHolder.acc_logo_text.setVisibility(View.GONE);
					headerHolder.acc_logo_text.setText(filteredData.get(position).getChannel_name().substring(0, 1).toUpperCase());

					if(filteredData.get(position).getChannel_image() != null && !filteredData.get(position).getChannel_image().equals("")){

						Glide.with(getActivity()).load(filteredData.get(position).getChannel_image()).into(headerHolder.accountLogo);
						headerHolder.accountLogo.setVisibility(View.VISIBLE);

					}else{
						headerHolder.accountLogo.setImageResource(R.drawable.channels_default_image);
					}

					DisplayMetrics displayMetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

					int height = displayMetrics.heightPixels;
					int width = displayMetrics.widthPixels;

					// Logo width is 40% of screen width, with height for 16:9; e.g. 1080 px gives
					// 432 px wide and (int)(432 / 1.77777778) = 242 px high.
					int imageWidth = (int) (width / 2.5);
					int carouselHeight = (int) (imageWidth / 1.77777778);

					headerHolder.accountLogo.requestLayout();
					headerHolder.accountLogo.getLayoutParams().width = imageWidth;
					headerHolder.accountLogo.getLayoutParams().height = carouselHeight;
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			// Pin state comes from the static map, so it stays the same across reloads and
			// adapters.
			if (channlesPinInfo.get(filteredData.get(position).getChid()) != null) {
				headerHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
			} else {
				headerHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
			}

			// Toggles the pin by updating the database and the static map together, then swaps the
			// icon; it reads filteredData at the bound position when the click happens.
			headerHolder.pinIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (channlesPinInfo.get(filteredData.get(position).getChid()) != null) {
						channlesPinInfo.remove(filteredData.get(position).getChid());
						infogeonDatabaseHandler.deleteMyPinsData(filteredData.get(position).getChid(), "0");

						headerHolder.pinIcon.setImageResource(R.drawable.ic_unpin_grey_icon);
					} else {
						infogeonDatabaseHandler.insertMyPinsData(filteredData.get(position).getChid(), "0");
						channlesPinInfo.put(filteredData.get(position).getChid(), filteredData.get(position).getChid());
						headerHolder.pinIcon.setImageResource(R.drawable.ic_pin_blue_icon);
					}
				}
			});

			// Only the first card has no top margin; every later card gets a 3 px top gap.
			if(position == 0){
				headerHolder.cardView.setLayoutParams(paramsSec1);
			}else{
				headerHolder.cardView.setLayoutParams(paramsSec2);
			}
		}

		@Override
		public int getItemCount() {
			return filteredData.size();
		}

		@Override
		public Filter getFilter() {
			// One filter instance is created and reused for the adapter's lifetime.
			if (mFilter == null)
				mFilter = new ItemFilter();
			return mFilter;
		}

		private class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Builds a new list on every pass, which replaces the shared list's contents when
				// published. An empty constraint restores every item from the unfiltered copy.
				List<ContentListDataBean> filtered = new ArrayList<>();
				Filter.FilterResults results = new Filter.FilterResults();
				if (constraint.length() == 0) {
					filtered.addAll(items);
				} else {
					// Words are split on single spaces after lowercasing and trimming, e.g. "news
					// sport" matches a channel named "Sport News" because both words are found. A
					// query made only of spaces trims to "", which every name contains.
					String filterPattern = constraint.toString().toLowerCase().trim();
					String[] qstring = filterPattern.split(" ");
					boolean flag = false;

					// A channel matches when every word is in its name or its tags
					for (ContentListDataBean s : items) {
						for (int i = 0; i < qstring.length; i++) {
							if (s.getChannel_name().toLowerCase().contains(qstring[i])
									|| s.getChannel_tags().toLowerCase().contains(qstring[i])) {
								flag = true;
							} else {
								flag = false;
								break;
							}
						}
						// flag ends true only if no word broke the inner loop.
						if (flag == true)
							filtered.add(s);
					}
				}
				results.values = filtered;
				results.count = filtered.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Clearing and refilling rather than reassigning keeps filteredData the same list
				// object as channels.
				filteredData.clear();
				filteredData.addAll((List<ContentListDataBean>) results.values);
				notifyDataSetChanged();
			}
		}

		/**
		 * The whole row is the click target and opens the channel at the holder's current
		 * position.
		 */
		private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

			TextView channel_name, channel_desc, channel_modules, acc_logo_text;
			ImageView accountLogo,pinIcon;
			CardView cardView;

			public ListHeaderViewHolder(View itemView) {
				super(itemView);

				channel_name = (TextView) itemView.findViewById(R.id.channelName);
				channel_desc = (TextView) itemView.findViewById(R.id.channelDesc);
				channel_modules = (TextView) itemView.findViewById(R.id.channelModules);

				accountLogo = (ImageView) itemView.findViewById(R.id.accountImage);
				acc_logo_text = (TextView) itemView.findViewById(R.id.accountImageText);
				pinIcon = (ImageView) itemView.findViewById(R.id.channelPinIcon);

				cardView = (CardView) itemView.findViewById(R.id.card_view);

				itemView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				onRecycleItemClick(filteredData.get(getPosition()), getPosition(), accountLogo);
			}
		}
	}

	/**
	 * Stops a running refresh spinner when the fragment stops, so it is not left spinning on
	 * return.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			if(swipeView.isRefreshing()) {
				swipeView.setEnabled(true);
				swipeView.setRefreshing(false);
			}
		}catch(Exception e){}
	}

	/**
	 * Rebinds only the last opened row, then resets the marker so later resumes do nothing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (acc_adapter != null && lastClickedPos != -1) {
			acc_adapter.notifyItemChanged(lastClickedPos);
			lastClickedPos = -1;
		}
	}

	/**
	 * Matches the registration in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(channelReceiver);
	}

	/**
	 * Lets a swipe action on a row open module info for the channel at that position in channels;
	 * the decoration has the controller draw its swipe buttons on the list canvas.
	 */
	private void initSwipe() {

		swipeController = new SwipeController(new SwipeControllerActions() {

			@Override
			public void onRightClicked(int position) {

				ContentListDataBean contentBean = channels.get(position);
				Intent intent = new Intent(getActivity(), ChannelModuleInfoActivity.class);
				intent.putExtra("chid", contentBean.getChid());
				intent.putExtra("type", 0);
				startActivity(intent);
			}

		});

		ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
		itemTouchhelper.attachToRecyclerView(channels_listview);

		channels_listview.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

				swipeController.onDraw(c, getActivity());
			}

		});
	}

	/**
	 * Rebinds every row when the fragment becomes visible and the static pin flag is set, clearing
	 * the flag first so it is only handled once.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			try{
				if (acc_adapter != null && homeChannelsPinRemoved) {
					homeChannelsPinRemoved = false;
					acc_adapter.notifyDataSetChanged();
				}
			}catch (Exception e){}
		}
	}

	/**
	 * Reloads from the local database on each matching broadcast, whatever started the download.
	 */
	public class ChannelRequestReceiver extends BroadcastReceiver {

		public static final String PROCESS_RESPONSE = "garmevo.infogeon.intent.action.DATA_PROCESS_CHANNEL_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Update the Channel
			setUpLocalData();
			// The spinner is stopped only for refreshes started by the swipe gesture, and the flag
			// is cleared either way.
			if(channelSwipe){
				swipeView.setRefreshing(false);
				swipeView.setEnabled(true);
			}
			channelSwipe = false;
		}
	}
}
