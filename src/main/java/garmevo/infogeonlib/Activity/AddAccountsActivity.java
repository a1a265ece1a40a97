/*
 * Creates a new account record on the device and sends it to the server. The form has fixed
 * fields, a cascading country, state and city choice drawn from a stored taxonomy, a map position,
 * and a variable set of profile fields. On submit the form is validated, then the account row is
 * inserted. Its row id is used to queue the detail and address JSON as pending rows, and the
 * profile field values are queued under the same guid. Each pending row is then uploaded to one of
 * three endpoints and is removed or re-flagged according to the result code. The map marker TP is
 * shared state: it comes from the last known device location or from a Places search pick, can be
 * dragged, and its position is read at submit time.
 */
package garmevo.infogeonlib.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import garmevo.infogeonlib.CustomFonts.CustomFontEditTextView;
import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.LocationParser.PlaceDetailsJSONParser;
import garmevo.infogeonlib.LocationParser.PlaceJSONParser;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Implements the click listener used by the submit button and the account name field, and the map
 * callback that fires once the map fragment has loaded.
 */
public class AddAccountsActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    ImageView im_account_id,im_master_id,im_back,clear_image;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    CustomFontEditTextView ed_account_name,ed_customer_id,ed_master_name,ed_website,ed_email,ed_contact_no,ed_address_one,ed_address_two;
    CustomFontEditTextView ed_facebook,ed_linkedin,ed_twitter;
    Spinner sp_country,sp_state,sp_city;
    ArrayAdapter countryAd,stateAd,cityAd;
    /**
     * Maps term id to name for the Country_List vocabulary; it is filled in onCreate.
     */
    HashMap<Integer,String> taxo_hash_tid=new HashMap<Integer, String>();
    /**
     * Maps name to term id for the whole Country_List vocabulary. The country, state and city
     * spinners all turn their selected label back into a term id through this one map, so it must
     * be loaded before addSpinnerItems attaches its listeners.
     */
    HashMap<String,Integer> taxo_hash_name=new HashMap<String, Integer>();
    /**
     * guid is fetched once per screen and tags the account row, its pending JSON and its profile
     * field rows. cookie and token are sent as headers on every upload.
     */
    private String guid,cookie,token;
    ScrollView mainScrollView;
    Tracker tracker;
    /**
     * Set by startLocationUpdate and read by getLastKnownLocation to choose a provider. Both stay
     * false until location updates have started, for example while the permission request is still
     * pending.
     */
    boolean isGPSEnabled=false,network_enabled=false;
    LatLng currntLatLng=null;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * These maps are static, so they outlive one screen and are shared by every instance.
     * spinnerKey holds, per profile field id, the selected position plus one as text.
     * spinnerKeyValue holds, per field id, the option id to label map built in
     * createProfileFieldForm.
     */
    static LinkedHashMap<String,String> spinnerKey=new LinkedHashMap<>();
    static LinkedHashMap<String,LinkedHashMap<String,String>> spinnerKeyValue=new LinkedHashMap<String,LinkedHashMap<String,String>>();
    AutoCompleteTextView atvPlaces;
    /**
     * Overlay above the map; its touch handler stops the surrounding ScrollView from taking map
     * gestures.
     */
    ImageView transparentImageView;
    /**
     * Hold the latest autocomplete fetch and parse tasks; each text change replaces them with new
     * instances.
     */
    PlacesTask placesTask;	ParserTask parserTask;	private GoogleMap googleMap;
    String curlocName= "Your Location";
    /**
     * TP is the single marker whose position is submitted as lat_lng. refresh is created with the
     * activity on the main thread, so runnables posted to it from the location worker thread run
     * on the main thread, where the map may be touched.
     */
    Marker TP;			Handler refresh = new Handler();
    RelativeLayout fullLayout;
    /**
     * Hold the dynamic profile inputs in creation order: text fields go to allEds and choice
     * fields to allSp. setUpProfileAccountsDataToSend walks listOfFields in the same order to pair
     * each field with its view.
     */
    List<EditText> allEds=new ArrayList<EditText>();	List<Spinner> allSp=new ArrayList<Spinner>();
    /**
     * allFields holds every stored profile field row, one row per option value for choice fields.
     * listOfFields is the subset loaded with the "0" argument and drives the form. dataBeans holds
     * values already saved under this guid.
     */
    List<AccounProfileFieldBean> allFields=new ArrayList<AccounProfileFieldBean>();
    List<AccounProfileFieldBean> listOfFields=new ArrayList<AccounProfileFieldBean>();
    List<AccountProfileFieldDataBean> dataBeans=new ArrayList<AccountProfileFieldDataBean>();
    LinearLayout lm;
    TableRow.LayoutParams params;
    LinearLayout.LayoutParams spParams;
    Button submitButton;
    private ArrayAdapter<String> myAdapter1;
    /**
     * Elapsed realtime of the last accepted submit tap, used to drop repeat taps within one
     * second.
     */
    private long mLastClickTime = 0;
    private boolean stateFlag = true;
    private boolean cityFlag = true;
    Typeface gothamBook;
    private String fontName;

    /**
     * Builds the form, loads taxonomy and profile data, starts location and map setup, and wires
     * the listeners. Each step that reads a shared field comes after the load that fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_accounts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        // Replaces the action bar title with a custom text view so it can use the app font and
        // colour. The display options must include DISPLAY_SHOW_CUSTOM for setCustomView to
        // appear.
        CustomFontTextView textview = new CustomFontTextView(getApplicationContext());
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        textview.setLayoutParams(lp2);
        textview.setText(actionBar.getTitle());
        textview.setTextColor(getResources().getColor(R.color.testColor));
        textview.setTextSize(20);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setCustomView(textview);

        infogeonDatabaseHandler=new InfogeonDatabaseHandler(this);
        fullLayout= (RelativeLayout) findViewById(R.id.full_layout);
        ed_account_name= (CustomFontEditTextView) findViewById(R.id.ed_account_name);
        ed_customer_id= (CustomFontEditTextView) findViewById(R.id.ed_customer_id);
        ed_master_name= (CustomFontEditTextView) findViewById(R.id.ed_master_name);
        ed_website= (CustomFontEditTextView) findViewById(R.id.ed_website);
        ed_email= (CustomFontEditTextView) findViewById(R.id.ed_email);
        ed_contact_no= (CustomFontEditTextView) findViewById(R.id.ed_contact_no);
        // Restricts the contact number to digits on the soft keyboard.
        ed_contact_no.setInputType(InputType.TYPE_CLASS_NUMBER);
        ed_address_one= (CustomFontEditTextView) findViewById(R.id.ed_address_one);
        ed_address_two= (CustomFontEditTextView) findViewById(R.id.ed_address_two);
        im_account_id= (ImageView) findViewById(R.id.im_acc_id);
        im_master_id= (ImageView) findViewById(R.id.im_master_id);
        im_back= (ImageView) findViewById(R.id.im_back_button);
        sp_country= (Spinner) findViewById(R.id.ed_country);
        sp_state= (Spinner) findViewById(R.id.ed_state);
        sp_city= (Spinner) findViewById(R.id.ed_city);
        mainScrollView= (ScrollView) findViewById(R.id.scLay);
        atvPlaces= (AutoCompleteTextView) findViewById(R.id.ed_map_search);
        // Suggestions are requested after a single typed character.
        atvPlaces.setThreshold(1);
        clear_image= (ImageView) findViewById(R.id.clear_image);
        transparentImageView= (ImageView) findViewById(R.id.transparent_image);
        ed_facebook = (CustomFontEditTextView) findViewById(R.id.ed_facebook);
        ed_linkedin = (CustomFontEditTextView) findViewById(R.id.ed_linkedin);
        ed_twitter = (CustomFontEditTextView) findViewById(R.id.ed_twitter);
        submitButton= (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        tracker = ((GoogleAnalyticsApplication) getApplication())
                .getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        // The guid and session headers are read once here, before any submit can build or upload
        // JSON.
        guid= InfogeonUtil.getGUID();
        HashMap<String,String> map=InfogeonUtil.getCookieToken(this);
        cookie=map.get("Cookie");
        token=map.get("token");
        // Both taxonomy maps must be filled before addSpinnerItems, because its selection
        // listeners look up term ids by name.
        taxo_hash_tid=infogeonDatabaseHandler.getAllTaxonomyTermInHashMapByTid("Country_List");
        taxo_hash_name=infogeonDatabaseHandler.getAllTaxonomyTermInHashMapByName("Country_List");
        // Starts location updates now if permission is already held; otherwise the permission
        // result callback starts them later.
        marshmallowGPSPremissionCheck();
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs asynchronously once the map has loaded, and only then is the first
        // marker placed.
        mapFragment.getMapAsync(this);
        fontName = getResources().getString(R.string.gotham_book);
        // The typeface is created before any adapter is built, because every spinner row view
        // applies it.
        gothamBook = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
        addSpinnerItems();
        lm = (LinearLayout) findViewById(R.id.linearMain);
        params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        spParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 30);
        // Profile field definitions and saved values must be loaded before the form is built from
        // them. If loading throws, the lists stay empty and no dynamic fields appear.
        getOfflineProfileFields();
        createProfileFieldForm();
        // Tapping the account name goes through onClick, which clears any error shown on that
        // field.
        ed_account_name.setOnClickListener(this);
        im_account_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfogeonUtil.showDialog(AddAccountsActivity.this,"Please enter the account id provided by your admin.","Account Id");
            }
        });
        im_master_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfogeonUtil.showDialog(AddAccountsActivity.this,"Please enter the master account name provided by your admin.","Master Account");
            }
        });

        // The back arrow in the layout finishes the screen through onBackPressed and then sets the
        // slide exit animation.
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
            }
        });
        clear_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to empty also fires the text watcher, which may start an
                // autocomplete request for an empty string.
                atvPlaces.setText("");
                clear_image.setImageResource(R.drawable.ic_action_search);
            }
        });
        try {
            transparentImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On press and move, the ScrollView is told not to intercept and false is
                    // returned, so the events fall through to the map below. On release,
                    // interception is allowed again so the page can scroll.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;
                        case MotionEvent.ACTION_UP:
                            mainScrollView.requestDisallowInterceptTouchEvent(false);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;
                        default:
                            return true;
                    }
                }
            });
            atvPlaces.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke starts a new suggestion fetch, but only when the device is
                    // online and a location provider is enabled. If no provider is on,
                    // checkLocationEnabled shows a dialog instead.
                    if (InfogeonUtil.isOnline(AddAccountsActivity.this)) {
                        if (checkLocationEnabled()) {
                            placesTask = new PlacesTask();
                            placesTask.execute(s.toString());
                        }
                    } else {
                        InfogeonUtil.showToast(AddAccountsActivity.this, "Please turn on your Wi-Fi or Mobile Data for continue.");
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Swaps the search icon for a clear icon whenever the box holds non-blank
                    // text.
                    if (s.toString().trim().length()>0){
                        clear_image.setImageResource(R.drawable.ic_clear_search);
                    }else{
                        clear_image.setImageResource(R.drawable.ic_action_search);
                    }
                }
            });

            atvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items come from the SimpleAdapter built in ParserTask, so each one is a map.
                    // Its reference value is passed to the details request, which moves the
                    // marker.
                    HashMap<String, String> hm = (HashMap<String, String>) parent.getItemAtPosition(position);
                    String ref = hm.get("reference");
                    PlacesDetailsTask placesDetailsTask = new PlacesDetailsTask();
                    placesDetailsTask.execute(ref);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the bar carries only the custom title and the
        // up arrow.
        return true;
    }

    /**
     * Runs on the worker thread started in setUpMap. The location is read at most twice: the
     * second attempt runs only if the first throws, and a second failure abandons placing the
     * marker.
     */
    private void setLocationNameToMap() {
        try {
            currntLatLng = getLastKnownLocation();
        }catch (Exception e){
            try {
                e.printStackTrace();
                currntLatLng = getLastKnownLocation();
            }catch (Exception e1){
                e1.printStackTrace();
                return;
            }
        }
        try {
            // curlocName falls back to this label, which getAddressFromLatLng also returns when
            // geocoding fails.
            curlocName = "Your Location";
            curlocName =getAddressFromLatLng(currntLatLng);
            // With a null location this line throws inside the try, so nothing is posted and the
            // map gets no marker.
            System.out.println("lat>>"+currntLatLng.latitude+"==long>>"+currntLatLng.longitude);
            // Map calls must run on the main thread, so the marker update is posted to the
            // handler. The map is cleared first so only one marker remains; the marker is made
            // draggable and the camera jumps to zoom 18.
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    googleMap.clear();
                    TP= googleMap.addMarker(new MarkerOptions().position(currntLatLng).title(curlocName));
                    TP.setDraggable(true);
                    TP.showInfoWindow();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currntLatLng, 18));
                }
            });
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getAddressFromLatLng( LatLng latLng ) {
        String currLocationName="Your Location";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            String address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String state = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getAddressLine(1);
            currLocationName=address+","+country+","+city;
        } catch ( Exception e ) {
            return currLocationName;
        }
        return currLocationName;
    }

    /**
     * Returns true if either GPS or network location is enabled. Otherwise it shows the settings
     * dialog and returns false, so the caller skips its request. It also refreshes the
     * locationManager field that onDestroy uses.
     */
    private boolean checkLocationEnabled() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ){
            return true;
        }else{
            showDialog(AddAccountsActivity.this);
            return false;
        }
    }

    /**
     * Reuses the delete confirmation layout with location text. The dialog cannot be dismissed by
     * back or by an outside tap, only by its two buttons, and OK opens the system location
     * settings. A failure to build it is reported to analytics as a non-fatal exception.
     */
    public void showDialog(final Context context) {
        try{
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.delete_account_layout);
            Button dialogCancel = (Button) dialog.findViewById(R.id.getCancel);
            Button dialogConfirm = (Button) dialog.findViewById(R.id.getConfirm);
            dialogConfirm.setText("OK");
            TextView confirmMessage = (TextView) dialog.findViewById(R.id.confirmMessage);
            TextView confirmMessageTitle = (TextView) dialog.findViewById(R.id.confirmMessageTitle);
            confirmMessage.setText("Please enable GPS location service to continue.");
            confirmMessageTitle.setText("Location required");
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });
            dialog.show();
        } catch (Exception e){
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Fills the country spinner with terms whose parent id is "0" and chains the selection
     * listeners. Picking a country rebuilds the state adapter from that country's children;
     * picking a state rebuilds the city adapter. Each list starts with a placeholder row that has
     * no term in taxo_hash_name, so the submit code records it as "0".
     */
    private void addSpinnerItems() {
        try{
            List<TaxonomyTermBean> vid_0_list=infogeonDatabaseHandler.getAllTaxonomyByPid("0","Country_List");
            List<String> cntry_list=new ArrayList<String >();
            cntry_list.add("-Select Country-");
            for(int i=0;i<vid_0_list.size();i++)
                cntry_list.add(vid_0_list.get(i).getTaxo_name());

            // Collapsed rows are centred, use the custom font and have grey text; drop-down rows
            // keep the default look.
            countryAd=new ArrayAdapter<String >(AddAccountsActivity.this,R.layout.custom_spinner, cntry_list){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    ((TextView) v).setGravity(Gravity.CENTER);
                    ((TextView) v).setTypeface(gothamBook);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.pGray));
                    return v;
                }
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    return v;
                }
            };
            sp_country.setAdapter(countryAd);

            sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try{
                        // Turns the selected label back into its term id, which becomes the parent
                        // id for the state query. City choices are rebuilt only when sp_state
                        // reports a selection.
                        String cnt_sq=String.valueOf(taxo_hash_name.get(sp_country.getSelectedItem().toString()));
                        List<TaxonomyTermBean> cnty_list=infogeonDatabaseHandler.getAllTaxonomyByPid(cnt_sq,"Country_List");
                        List<String > addlst=new ArrayList<String >();
                        addlst.add("-Select State-");
                        for(int i=0;i<cnty_list.size();i++)
                            addlst.add(cnty_list.get(i).getTaxo_name());
                        stateAd=new ArrayAdapter<String >(AddAccountsActivity.this,R.layout.custom_spinner,addlst){
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);

                                ((TextView) v).setGravity(Gravity.CENTER);
                                ((TextView) v).setTypeface(gothamBook);
                                ((TextView) v).setTextColor(getResources().getColor(R.color.pGray));
                                return v;
                            }
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View v = super.getDropDownView(position, convertView, parent);
                                return v;
                            }
                        };
                        sp_state.setAdapter(stateAd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        // Same lookup one level down: the state's term id is the parent id for the
                        // cities. Failures here are ignored, leaving the previous city adapter in
                        // place.
                        String dist_sq=String.valueOf(taxo_hash_name.get(sp_state.getSelectedItem().toString()));
                        List<TaxonomyTermBean> dis_list=infogeonDatabaseHandler.getAllTaxonomyByPid(dist_sq,"Country_List");
                        List<String> addlst=new ArrayList<String >();
                        addlst.add("-Select City-");
                        for(int i=0;i<dis_list.size();i++)
                            addlst.add(dis_list.get(i).getTaxo_name());
                        cityAd=new ArrayAdapter<String >(AddAccountsActivity.this,R.layout.custom_spinner,addlst){
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);

                                ((TextView) v).setGravity(Gravity.CENTER);
                                ((TextView) v).setTypeface(gothamBook);
                                ((TextView) v).setTextColor(getResources().getColor(R.color.pGray));

                                return v;
                            }
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View v = super.getDropDownView(position, convertView, parent);
                                return v;
                            }
                        };
                        sp_city.setAdapter(cityAd);
                    } catch (Exception ignored) {

                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On the submit path, taps within 1000 ms of the last accepted one are dropped; for example,
     * taps at 5000 ms and 5600 ms elapsed keep only the first. The button is disabled before
     * validation and is re-enabled only when a check fails or a save method throws.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.submit){
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            submitButton.setEnabled(false);
            if(validateFields()){
                // Uses the overview screen's static field to flag that an account was added.
                AccountsOverviewActivity.accountClicked=true;
                // Order matters: the account row must be inserted under guid before the profile
                // step, which reads that row back by guid for its name. Profile data is saved only
                // when the form has dynamic fields.
                setUpAccountsDataToSend();
                if(listOfFields.size()>0){
                    setUpProfileAccountsDataToSend();
                }
            }else{
                submitButton.setEnabled(true);
            }
        }else if (v.getId()==R.id.ed_account_name){
            // Clears any validation error shown on the account name field.
            ed_account_name.setError(null);
            ed_account_name.setFocusable(true);
        }
    }

    /**
     * s is the local row id returned by insertAccountsData, as text. It is parsed to an int and
     * stored on both pending rows, and the upload callbacks use it to find those rows and the
     * account row again. A non-numeric s throws NumberFormatException; the catch reports it and
     * re-enables the button.
     */
    private void setUpDataToSendToServer(String s){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account_name",ed_account_name.getText().toString().trim());
            jsonObject.put("customer_id",ed_customer_id.getText().toString().trim());
            jsonObject.put("master_account_name",ed_master_name.getText().toString().trim());
            jsonObject.put("email",ed_email.getText().toString().trim());
            jsonObject.put("contact_no",ed_contact_no.getText().toString().trim());
            jsonObject.put("website",ed_website.getText().toString().trim());
            jsonObject.put("guid",guid);
            // Generate dataset
            JSONObject jsonDataSet = new JSONObject();
            // Both payloads are wrapped as {"data": {...}} before being stored and posted.
            jsonDataSet.put("data",jsonObject);
            AccountPendingBean accountDetailsPendingBean=new AccountPendingBean();
            accountDetailsPendingBean.setAcc_name(ed_account_name.getText().toString().trim());
            accountDetailsPendingBean.setJson(jsonDataSet.toString());
            int ss=Integer.parseInt(s);
            accountDetailsPendingBean.setId(ss);
            accountDetailsPendingBean.setTime(InfogeonUtil.getUnixTime());
            // The pending detail row starts with upload status "0"; uploadData either changes it
            // to "2" or deletes it.
            accountDetailsPendingBean.setUpload_status("0");
            accountDetailsPendingBean.setGuid(guid);
            infogeonDatabaseHandler.insertAccountPendingData(accountDetailsPendingBean);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("guid",guid);
            jsonObject2.put("street",ed_address_one.getText().toString().trim());
            jsonObject2.put("locality",ed_address_two.getText().toString().trim());
            // Each location level is sent as its term id, or as "0" when the label (such as a
            // placeholder row) has no entry in taxo_hash_name.
            if( taxo_hash_name.get(sp_country.getSelectedItem().toString()) != null){
                jsonObject2.put("country", String.valueOf(taxo_hash_name.get(sp_country.getSelectedItem().toString())));
            }else{
                jsonObject2.put("country", "0");
            }
            if( taxo_hash_name.get(sp_state.getSelectedItem().toString()) != null){
                jsonObject2.put("state", String.valueOf(taxo_hash_name.get(sp_state.getSelectedItem().toString())));
            }else{
                jsonObject2.put("state", "0");
            }
            if( taxo_hash_name.get(sp_city.getSelectedItem().toString()) !=null){
                jsonObject2.put("city", String.valueOf(taxo_hash_name.get(sp_city.getSelectedItem().toString())));
            }else{
                jsonObject2.put("city", "0");
            }
            // lat_lng is "latitude,longitude" from the marker's current position, so a drag before
            // submit changes it; a marker at 12.5, 77.25 gives "12.5,77.25". With no marker it is
            // "0".
            if(TP!=null&& TP.getPosition()!=null)
                jsonObject2.put("lat_lng",String.valueOf(TP.getPosition().latitude+","+String.valueOf(TP.getPosition().longitude)));
            else
                jsonObject2.put("lat_lng","0");
            jsonObject2.put("account_fburl",ed_facebook.getText().toString().trim());
            jsonObject2.put("account_linkedurl",ed_linkedin.getText().toString().trim());
            jsonObject2.put("account_twitterurl",ed_twitter.getText().toString().trim());
            // Generate dataset
            JSONObject jsonDataSet2 = new JSONObject();
            jsonDataSet2.put("data",jsonObject2);
            AccountPendingBean accountAddressPendingBean=new AccountPendingBean();
            accountAddressPendingBean.setAcc_name(ed_account_name.getText().toString().trim());
            accountAddressPendingBean.setJson(jsonDataSet2.toString());
            accountAddressPendingBean.setId(ss);
            accountAddressPendingBean.setTime(InfogeonUtil.getUnixTime());
            // Both pending rows are written before any upload, so they remain stored when the
            // device is offline or an upload does not succeed.
            infogeonDatabaseHandler.insertAccountAddressPendingData(accountAddressPendingBean);

            // When online, both uploads start in the background and the screen finishes at once.
            // Their onPostExecute callbacks still update the database after the screen closes.
            if(InfogeonUtil.isOnline(this)){
                uploadData(jsonDataSet.toString(),ss);
                uploadAddressData(jsonDataSet2.toString(),ss);
                InfogeonUtil.showCustomToast(AddAccountsActivity.this,"You have successfully added account.","Success");
                finish();
            }else{
                InfogeonUtil.showCustomToast(AddAccountsActivity.this,"Hi! Looks like you are not connected. We will send it to the server the next time you connect.","No internet");
                finish();
            }
        }catch (Exception e){
            submitButton.setEnabled(true);
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Builds the local account record from the form, inserts it, and passes the returned row id to
     * setUpDataToSendToServer. The status starts at "0" and the address id at "0";
     * uploadAddressData later replaces the address id with the one the server returns. Location
     * fields follow the same rule as the address JSON: term id, or "0".
     */
    private void setUpAccountsDataToSend(){
        try{
            // The guids of stored accounts are passed to the insert together with the new record.
            List<String> allAccountGuids=infogeonDatabaseHandler.getAllAccountsGuids();
            List<AccountsDetailsBean> accountsDetailsBeanList=new ArrayList<AccountsDetailsBean>();
            AccountsDetailsBean accountsDetailsBean = new AccountsDetailsBean();
            accountsDetailsBean.setAccount_name(ed_account_name.getText().toString().trim());
            accountsDetailsBean.setAccount_email(ed_email.getText().toString().trim());
            accountsDetailsBean.setAccount_contact(ed_contact_no.getText().toString().trim());
            accountsDetailsBean.setAccount_cust_id(ed_customer_id.getText().toString().trim());
            accountsDetailsBean.setAccount_master_name(ed_master_name.getText().toString().trim());
            accountsDetailsBean.setAccount_website(ed_website.getText().toString().trim());
            accountsDetailsBean.setAccount_logo_url("");
            accountsDetailsBean.setAccount_fb_url(ed_facebook.getText().toString().trim());
            accountsDetailsBean.setAccount_linkedin_url(ed_linkedin.getText().toString().trim());
            accountsDetailsBean.setAccount_twitter_url(ed_twitter.getText().toString().trim());
            accountsDetailsBean.setAccount_status("0");
            accountsDetailsBean.setGuid(guid);
            accountsDetailsBean.setAccount_address_one(ed_address_one.getText().toString().trim());
            accountsDetailsBean.setAccount_address_two(ed_address_two.getText().toString().trim());
            if( taxo_hash_name.get(sp_city.getSelectedItem().toString()) !=null){
                accountsDetailsBean.setAccount_city(String.valueOf(taxo_hash_name.get(sp_city.getSelectedItem().toString())));
            }else{
                accountsDetailsBean.setAccount_city("0");
            }
            if( taxo_hash_name.get(sp_state.getSelectedItem().toString()) != null){
                accountsDetailsBean.setAccount_state(String.valueOf(taxo_hash_name.get(sp_state.getSelectedItem().toString())));
            }else{
                accountsDetailsBean.setAccount_state("0");
            }
            if( taxo_hash_name.get(sp_country.getSelectedItem().toString()) != null){
                accountsDetailsBean.setAccount_country(String.valueOf(taxo_hash_name.get(sp_country.getSelectedItem().toString())));
            }else{
                accountsDetailsBean.setAccount_country("0");
            }
            if(TP!=null&& TP.getPosition()!=null){
                accountsDetailsBean.setAccount_latLng(String.valueOf(TP.getPosition().latitude+","+String.valueOf(TP.getPosition().longitude)));
            }else{
                accountsDetailsBean.setAccount_latLng("0");
            }
            accountsDetailsBean.setAccount_address_id("0");
            accountsDetailsBeanList.add(accountsDetailsBean);

            // The returned id links the account row to the pending rows created next.
            long id=infogeonDatabaseHandler.insertAccountsData(accountsDetailsBeanList,allAccountGuids);
            String s=String.valueOf(id);
            setUpDataToSendToServer(s);
        }catch(Exception e){
            submitButton.setEnabled(true);
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Runs the checks in order and reports only the first failure, in a snackbar. The order is:
     * empty account name; a duplicate found by checkDuplicateAccount (any non-empty returned
     * string counts); a non-empty customer id already in use; an invalid non-empty email; then a
     * non-empty website that fails Patterns.WEB_URL. An exception stops the checks and leaves
     * validate as it was.
     */
    private boolean validateFields(){
        boolean validate =true;
        try{
            List<String> allAccountCIdList = infogeonDatabaseHandler.getAllAccountsCustomerIds("",ed_account_name.getText().toString().trim());
            infogeonDatabaseHandler.getAllAccountsName("");
            System.out.println("acc ids>>"+allAccountCIdList);
            String accNameList = infogeonDatabaseHandler.checkDuplicateAccount("",ed_account_name.getText().toString().trim(),ed_customer_id.getText().toString().trim());
            if(ed_account_name.getText().toString().equals("")){
                Snackbar.make(fullLayout, "Account Name field should not be empty.", Snackbar.LENGTH_LONG).show();
                validate=false;
            }
            else if(!accNameList.equals("")){
                Snackbar.make(fullLayout, "This account is already exists.", Snackbar.LENGTH_LONG).show();
                validate=false;
            }
            else if((!ed_customer_id.getText().toString().trim().equals("")) && allAccountCIdList.contains(ed_customer_id.getText().toString().trim())){
                Snackbar.make(fullLayout, "This account id is already exists.", Snackbar.LENGTH_LONG).show();
                validate=false;
            }
            else if(!ed_email.getText().toString().equals("") && !InfogeonUtil.isEmailValid(ed_email.getText().toString().trim())){
                if( !InfogeonUtil.isEmailValid(ed_email.getText().toString().trim())){
                    Snackbar.make(fullLayout, "Account email Id field is invalid.", Snackbar.LENGTH_LONG).show();
                    validate=false;
                }
            }
            else if(!ed_website.getText().toString().equals("")){
                // The branches form one else-if chain, so the website is checked only when the
                // email is empty or valid.
                if (! Patterns.WEB_URL.matcher(ed_website.getText().toString().trim()).matches()){
                    Snackbar.make(fullLayout, "Account website url field is invalid.", Snackbar.LENGTH_LONG).show();
                    validate=false;
                }
            }

        }catch (Exception e){
        }
        return validate;
    }

    /**
     * Posts the account detail JSON with the session cookie and CSRF token. doInBackground returns
     * the response's result string when the status is 200. Otherwise it returns the sentinel
     * "FALSE", which also covers network and parse errors.
     */
    private void uploadData(final String json,final int pos_id) {
        new AsyncTask<Void, Void, String>() {

            String isSuccess="FALSE";
            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://api.example/infocapture/add_accounts/upload");
                    StringEntity se = new StringEntity(json);
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    httpPost.setEntity(se);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(httpPost);
                    String responseCode = EntityUtils.toString(response.getEntity()).trim();
                    System.out.println("Response message: " + responseCode);

                    String returnCood = String.valueOf(response.getStatusLine().getStatusCode());
                    if (returnCood.equalsIgnoreCase("200")) {

                        System.out.println("Response message: " + responseCode);
                        JSONObject jsonObject = new JSONObject(responseCode);
                        String result = jsonObject.getString("result").toString();

                        isSuccess=result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return isSuccess;
            }
            @Override
            protected void onPostExecute(String isSuccess) {
                try{
                    // Result "1" deletes the pending detail row and sets the account's upload
                    // status to "0". Result "2" marks the pending row "2" and the account "1". Any
                    // other result leaves both rows unchanged.
                    if(!(isSuccess.equalsIgnoreCase("FALSE"))){
                        if(isSuccess.equals("1")){
                            infogeonDatabaseHandler.deletePendingAccountData(String.valueOf(pos_id));
                            infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(pos_id),"0");
                        }else if(isSuccess.equals("2")){
                            infogeonDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(pos_id),"2");
                            infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(pos_id),"1");
                        }
                    }
                }catch (Exception e){

                }
            }
        }.execute(null, null, null);
    }
    /**
     * Same request pattern as uploadData, for the address payload, but the result is read
     * differently.
     */
    private void uploadAddressData(final String json,final int pos_id) {
        new AsyncTask<Void, Void, String>() {

            String isSuccess="FALSE";
            @Override
            protected String doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://api.example/infocapture/add_accounts/address");
                    StringEntity se = new StringEntity(json);
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                    httpPost.setEntity(se);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(httpPost);
                    String responseCode = EntityUtils.toString(response.getEntity()).trim();
                    System.out.println("Response message: " + responseCode);

                    String returnCood = String.valueOf(response.getStatusLine().getStatusCode());
                    if (returnCood.equalsIgnoreCase("200")) {

                        System.out.println("Response message: " + responseCode);
                        JSONObject jsonObject = new JSONObject(responseCode);
                        String result = jsonObject.getString("result").toString();

                        isSuccess=result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return isSuccess;
            }
            @Override
            protected void onPostExecute(String isSuccess) {
                try{
                    if(!(isSuccess.equalsIgnoreCase("FALSE"))) {
                        // "-1" flags the pending account row "2" and the account "1" and shows a
                        // duplicate customer id toast. "0" changes nothing. Any other value is
                        // taken as the server's address id, for example "57": the pending address
                        // row is deleted and that id replaces the "0" placeholder on the account.
                        if(isSuccess.equals("-1")){
                            infogeonDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(pos_id),"2");
                            infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(pos_id),"1");
                            InfogeonUtil.showToast(AddAccountsActivity.this,"Duplicate Customer Id");
                        }else if(!isSuccess.equals("0")){
                            infogeonDatabaseHandler.deletePendingAccountAddressData(String.valueOf(pos_id));
                            infogeonDatabaseHandler.updateAccountAddressId(String.valueOf(pos_id),isSuccess);
                        }
                    }
                }catch (Exception e){

                }
            }
        }.execute(null, null, null);
    }

    /**
     * The up arrow behaves like the back key, and every item is reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
    /**
     * Adds the slide-out exit animation to every back navigation.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.right_out_left_in_details);
    }

    /**
     * Returns the cached fix from the network provider if that provider was enabled when
     * startLocationUpdate ran, otherwise from GPS. Returns null when no enabled provider fits the
     * fine-accuracy criteria, when neither flag is set, or when the chosen provider has no cached
     * fix.
     */
    private LatLng getLastKnownLocation() {
        LocationManager lm_getlast = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LatLng result =null;
        Location location_toReturn=null;
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provNm = lm_getlast.getBestProvider(criteria, true);
        if(provNm == null)
        {
            return null;
        }
        if(network_enabled){
            location_toReturn=lm_getlast.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }else if(isGPSEnabled) {
            location_toReturn=lm_getlast.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if(location_toReturn!=null){
            result=new LatLng(location_toReturn.getLatitude(),location_toReturn.getLongitude());
        }
        return result;
    }

    /**
     * Records which providers are enabled and requests updates every 1000 ms with no minimum
     * distance, preferring the network provider over GPS. Requesting updates lets the providers
     * refresh the cached fix that getLastKnownLocation reads.
     */
    private void startLocationUpdate() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                getLastKnownLocation();
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
            @Override
            public void onProviderEnabled(String provider) {
            }
            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        if ((locationManager != null) && (locationListener != null)) {
            isGPSEnabled = locationManager	.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (network_enabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000, 0, locationListener);
            } else if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000, 0, locationListener);
            }
        }
    }

    /**
     * Stops updates only if startLocationUpdate ran; that is also when locationManager was set
     * alongside the listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * On Android 6 and above, permission is requested with code 1 only when both coarse and fine
     * location are missing; holding either one starts updates directly. Older versions grant
     * permissions at install time, so updates start at once.
     */
    private void marshmallowGPSPremissionCheck(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }else{
                startLocationUpdate();
            }
        }else{
            startLocationUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches request code 1 from marshmallowGPSPremissionCheck and checks only the first
        // result, which is the coarse location grant.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdate();
        }
    }

    /**
     * Performs a blocking GET and returns the body with line breaks removed, since lines are
     * appended without separators. Errors are logged and give the empty string. It must run off
     * the main thread; both Places tasks call it from doInBackground.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }
    /**
     * Builds the Places autocomplete URL from the typed text, fetches it in the background, then
     * hands the raw JSON to a new ParserTask.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";

            String input="";

            try {
                // The text is form-encoded, so "new york" becomes input=new+york.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            String types = "types=geocode";
            String sensor = "sensor=false";
            String key = "key=YOUR_PLACES_API_KEY";
            String parameters = input + "&" + types + "&" + sensor+"&"+key;
            String output = "json";

            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/"+ output + "?" + parameters;
            try {
                // Fetching the data from web service in background
                data = downloadUrl(url);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parsing is started from the main thread, as AsyncTask requires.
            parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }
    /*
    * A class to parse the Google Places in JSON format
    */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        /**
         * Holds the last parsed response.
         */
        JSONObject jObject;
        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            // Stays null if the JSON cannot be parsed, for example after an empty download.
            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();
            try {
                jObject = new JSONObject(jsonData[0]);
                // Getting the parsed data as a List construct
                places = placeJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            try{
                // Each suggestion map's description value is shown in the platform's one-line item
                // view, and setting the adapter replaces the previous suggestions. Any exception
                // while building the adapter is ignored.
                String[] from = new String[] { "description"};
                int[] to = new int[] { android.R.id.text1 };
                SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), result, android.R.layout.simple_list_item_1, from, to);
                atvPlaces.setAdapter(adapter);
            }catch (Exception e){

            }

        }
    }

    /**
     * Keeps the map reference used by the marker code, then configures the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setUpMap();
    }

    /**
     * Configures the map, shows the current location marker in the background
     * and follows the marker when it is dragged.
     * <p/>
     * Called once {@link #googleMap} is available.
     */
    public void setUpMap() {
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setTrafficEnabled(true);
        googleMap.setIndoorEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Reverse geocoding and the location read block, so they run on a plain thread;
        // setLocationNameToMap posts the marker work back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                setLocationNameToMap();
            }
        }).start();
        // Dragging only logs and, on release, recentres the camera. The marker's new position is
        // read from TP at submit time.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                Log.d("System out","onMarkerDragStart..."+marker.getPosition().latitude+"..."+marker.getPosition().longitude);
            }
            @SuppressWarnings("unchecked")
            @Override
            public void onMarkerDragEnd(Marker marker) {
                Log.d("System out", "onMarkerDragEnd..."+marker.getPosition().latitude+"..."+marker.getPosition().longitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                Log.i("System out", "onMarkerDrag...");
            }
        });

    }

    /**
     * Fetches details for the chosen suggestion's reference and returns the parsed list, which is
     * empty if the download or parse fails.
     */
    private class PlacesDetailsTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
        @Override
        protected List<HashMap<String, String>> doInBackground(String... ref) {
            String data="";
            List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
            String reference = "reference="+ref[0];

            String sensor = "sensor=false";
            String key="key=YOUR_PLACES_API_KEY";
            String parameters = reference+"&"+sensor+"&"+key;
            // Output format
            String output = "json";
            String url = "https://maps.googleapis.com/maps/api/place/details/" + output + "?" + parameters;
            try{
                data = downloadUrl(url);
                JSONObject jObject = new JSONObject(data);
                PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();
                places = placeDetailsJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            try{
                // Only the first entry is used. The map is cleared so that TP is the only marker,
                // and the new draggable marker at its lat and lng, titled with formatted_address,
                // becomes the submitted position. The camera ends centred on it at zoom 18.
                if(result.size()>0){
                    HashMap<String, String> hmPlace = result.get(0);
                    googleMap.clear();
                    LatLng latLng = new LatLng(Double.parseDouble(hmPlace.get("lat")), Double.parseDouble(hmPlace.get("lng")));

                    String name = hmPlace.get("formatted_address");
                    TP= googleMap.addMarker(new MarkerOptions().position(latLng).title(name));
                    TP.setDraggable(true);
                    TP.showInfoWindow();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }}

    /**
     * Loads field definitions and the values saved for this guid. The "" argument fetches every
     * stored field row and "0" fetches the rows that drive the form. An exception keeps whichever
     * lists were already assigned.
     */
    private void getOfflineProfileFields() {
        try {
            allFields = infogeonDatabaseHandler.getAllAccountProfileFieldData("");
            listOfFields = infogeonDatabaseHandler.getAllAccountProfileFieldData("0");
            dataBeans = infogeonDatabaseHandler.getAllAccountProfileFieldUserData(guid);
        } catch (Exception e) {

        }
    }

    /**
     * Adds one vertical block to linearMain for each entry of listOfFields: a label, then a text
     * box when the field's option is "0", otherwise a spinner of its option values. Saved values
     * for this guid pre-fill the inputs. Text boxes and spinners are appended to allEds and allSp
     * in field order.
     */
    private void createProfileFieldForm() {
        for (int i=0; i<listOfFields.size(); i++){
            TableRow rowContent = new TableRow(this);
            rowContent.setLayoutParams(params);
            LinearLayout mainLayout=new LinearLayout(AddAccountsActivity.this);
            LinearLayout.LayoutParams mainLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            // The label and the input share mainLayoutParams, and each later setMargins call
            // changes that same object. The last call before layout therefore wins for both:
            // 5,10,5,10 for text fields and 2,5,2,5 for spinners.
            CustomFontTextView fieldNameTV = new CustomFontTextView(AddAccountsActivity.this,fontName);
            fieldNameTV.setText(listOfFields.get(i).getProfile_field_name());
            fieldNameTV.setGravity(Gravity.LEFT);
            mainLayout.addView(fieldNameTV);
            fieldNameTV.setTextColor(getResources().getColor(R.color.PnameGray));
            fieldNameTV.setLayoutParams(mainLayoutParams);
            fieldNameTV.setTextColor(getResources().getColor(R.color.PnameGray));
            fieldNameTV.setPadding(5, 20, 5, 5);
            /*if edittext- type 0 */
            mainLayoutParams.setMargins(7, 15, 5, 7);
            if (listOfFields.get(i).getProfile_field_option().equals("0")) {
                CustomFontEditTextView fields=new CustomFontEditTextView(AddAccountsActivity.this,fontName);
                // Text boxes get ids from 1 upward, by their position in listOfFields.
                fields.setId(i + 1);
                fields.setLayoutParams(mainLayoutParams);
                fields.setGravity(Gravity.LEFT);
                fields.setTextColor(getResources().getColor(R.color.acctextcolor));
                fields.setBackgroundResource(R.drawable.edit_text_border);
                fields.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                fields.setPadding(12, 8, 10, 8);
                mainLayoutParams.setMargins(5, 10, 5, 10);

                try{
                    // If several saved rows share this field id, the last one's value is shown.
                    for (int k=0; k<dataBeans.size(); k++){
                        if (dataBeans.get(k).getField_id().equals(listOfFields.get(i).getProfile_field_id())){
                            fields.setText(dataBeans.get(k).getField_value());
                        }
                    }
                }catch(Exception e){

                }
                allEds.add(fields);
                mainLayout.addView(fields);

            } else {
                final Spinner sp=new Spinner(AddAccountsActivity.this,Spinner.MODE_DIALOG );
                sp.setPrompt("Select " + listOfFields.get(i).getProfile_field_name());
                sp.setGravity(Gravity.CENTER);
                sp.setTag(listOfFields.get(i).getProfile_field_id());
                sp.setLayoutParams(spParams);
                // list fro spinner with hashmap for key and value of options
                List<String> list = new ArrayList<String>();
                // Position 0 is a placeholder. The matching option map gets a "0" to "0" entry,
                // and each option's value id maps to its label.
                list.add("-Select-");
                LinkedHashMap<String,String> hashMap=new LinkedHashMap<String,String>();
                hashMap.put("0","0");
                // The options are the rows of allFields with this field's id, in stored order.
                for (int j=0; j<allFields.size(); j++){
                    if (allFields.get(j).getProfile_field_id().equals(listOfFields.get(i).getProfile_field_id())){
                        list.add(allFields.get(j).getProfile_value());
                        hashMap.put(allFields.get(j).getProfile_value_id(), allFields.get(j).getProfile_value());
                    }
                }

                if (list.size()>0){
                    System.out.println("op>>>"+list);
                }else {
                    System.out.println("size 000 op>>>");
                }
                // Stored in the static map by field id, so a later form with the same field
                // replaces the entry.
                spinnerKeyValue.put(String.valueOf(listOfFields.get(i).getProfile_field_id()), hashMap);
                myAdapter1 =
                        new ArrayAdapter<String>(this,R.layout.custom_spinner_header, list) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);

                                ((TextView) v).setGravity(Gravity.CENTER);
                                ((TextView) v).setTypeface(gothamBook);
                                ((TextView) v).setTextColor(AddAccountsActivity.this.getResources().getColor(R.color.acctextcolor));
                                return v;
                            }
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View v = super.getDropDownView(position, convertView, parent);
                                return v;
                            }
                        };
                // For pre-selection, the first saved value id for this field is turned into its
                // label through allFields, and that label's adapter position is selected. With no
                // saved value, the selection stays 0, the placeholder.
                String val="";
                int selection =0;
                try{
                    for (int k=0; k<dataBeans.size(); k++){
                        if (dataBeans.get(k).getField_id().equals(listOfFields.get(i).getProfile_field_id())){
                            val = dataBeans.get(k).getField_value_id();
                            break;
                        }
                    }
                    if (!val.equals("")){
                        for (int m=0; m<allFields.size(); m++){
                            if (allFields.get(m).getProfile_value_id().equals(val)){
                                val = allFields.get(m).getProfile_value();
                            }
                        }
                    }
                    if (!val.equals("")){
                        selection = myAdapter1.getPosition(val);
                    }
                }catch(Exception e){

                }
                // Specify layout to be used when list of choices appears
                myAdapter1.setDropDownViewResource(R.layout.custom_spinner);
                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id)
                    {
                        // Stores position plus one as text under the field id; picking the second
                        // option, at position 2, stores "3".
                        String key=String.valueOf(position+1);
                        spinnerKey.put(sp.getTag().toString(),key);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }
                });

                sp.setAdapter(myAdapter1);
                sp.setPadding(2,8,3,8);
                // Spinner ids equal the field index i, while text box ids are i + 1.
                sp.setId(i);
                sp.setBackgroundResource(R.drawable.edit_text_border);
                sp.setSelection(selection);
                allSp.add(sp);
                mainLayoutParams.setMargins(2, 5, 2, 5);
                mainLayout.addView(sp,mainLayoutParams);
            }
            lm.addView(mainLayout);
        }
    }


    /**
     * Collects one data bean per form field, in listOfFields order, and if there are any, inserts
     * them and builds the server payload. Counters p and q step through allEds and allSp
     * separately, so the n-th text field in listOfFields reads the n-th text box. This holds only
     * while this loop and createProfileFieldForm use the same option test.
     */
    private void setUpProfileAccountsDataToSend() {
        try{
            List<AccountProfileFieldDataBean> profileDataList=new ArrayList<AccountProfileFieldDataBean>();
            int p=0;
            int q=0;
            for (int i=0; i<listOfFields.size(); i++){

                if (listOfFields.get(i).getProfile_field_option().equals("0")){

                    AccountProfileFieldDataBean profileDataBean=new AccountProfileFieldDataBean();
                    profileDataBean.setField_id(listOfFields.get(i).getProfile_field_id());
                    profileDataBean.setField_value_id("0");
                    profileDataBean.setAccount_id("0");
                    profileDataBean.setField_guid(guid);
                    // Text fields send their trimmed text with value id "0".
                    profileDataBean.setField_value(allEds.get(p).getText().toString().trim());
                    profileDataBean.setField_status("0");
                    p++;
                    profileDataList.add(profileDataBean);
                }
                else{
                // Choice fields look up the selected label in the field's option map from the
                // database. An unmatched label such as "-Select-" gives value id "0", and the text
                // value is always empty.
                HashMap<String, String> hashMap=infogeonDatabaseHandler.getAllAccountProfileFieldOptionById(listOfFields.get(i).getProfile_field_id());
                AccountProfileFieldDataBean profileDataBean=new AccountProfileFieldDataBean();
                profileDataBean.setField_id(listOfFields.get(i).getProfile_field_id());
                String value="0";
                if (hashMap.get(allSp.get(q).getSelectedItem().toString().trim())!=null){
                    value = hashMap.get(allSp.get(q).getSelectedItem().toString().trim());
                }
                profileDataBean.setField_value_id(value);
                profileDataBean.setAccount_id("0");
                profileDataBean.setField_guid(guid);
                profileDataBean.setField_value("");
                profileDataBean.setField_status("0");
                q++;
                profileDataList.add(profileDataBean);
            }
        }
            if (profileDataList.size()>0){
                // The beans are stored before the JSON is built, so the values persist even if
                // queuing or upload fails.
                long in=infogeonDatabaseHandler.insertAccountProfileFieldUserData(profileDataList);
                System.out.println("account profile fields data inserted"+in);

                setUpProfileDataToSendToServer(profileDataList);
            }
        }catch (Exception e){
            submitButton.setEnabled(true);
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null).getDescription(
                                    Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Builds {"data": {guid, fieldName: value, ...}}, where text fields give their text and choice
     * fields their value id. Index i of profileDataList matches index i of listOfFields because
     * one bean was added per field, in order. Fields that share a name overwrite each other in the
     * JSON object.
     */
    private void setUpProfileDataToSendToServer(List<AccountProfileFieldDataBean> profileDataList) {
        try{
            // Reads back the account just inserted under guid. If none exists, get(0) throws and
            // the catch re-enables the button.
            List<AccountsDetailsBean> accountsDetailsBeen=infogeonDatabaseHandler.getAllAccountsData(guid);
            // Create JSON Object
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("guid",guid);
            for(int i=0;i<listOfFields.size();i++){
                if (listOfFields.get(i).getProfile_field_option().equals("0")){
                    jsonObject.put(listOfFields.get(i).getProfile_field_name(),profileDataList.get(i).getField_value());
                }else{
                    jsonObject.put(listOfFields.get(i).getProfile_field_name(),profileDataList.get(i).getField_value_id());
                }
            }
            // Generate dataset
            JSONObject jsonDataSet = new JSONObject();
            jsonDataSet.put("data",jsonObject);



            // The profile pending row carries the guid but no id; uploadAccountProfileData deletes
            // it by guid on success.
            AccountPendingBean accountDetailsPendingBean=new AccountPendingBean();
            accountDetailsPendingBean.setAcc_name(accountsDetailsBeen.get(0).getAccount_name());
            accountDetailsPendingBean.setJson(jsonDataSet.toString());
            accountDetailsPendingBean.setTime(InfogeonUtil.getUnixTime());
            accountDetailsPendingBean.setUpload_status("0");
            accountDetailsPendingBean.setGuid(guid);
            infogeonDatabaseHandler.insertAccountProfilePendingData(accountDetailsPendingBean);

            // Same online branch as the account step: the upload starts, a toast shows and the
            // screen finishes.
            if(InfogeonUtil.isOnline(this)){
                uploadAccountProfileData(jsonDataSet.toString());
                InfogeonUtil.showCustomToast(AddAccountsActivity.this,"You have successfully updated account.","Success");
                finish();
            }else{
                InfogeonUtil.showCustomToast(AddAccountsActivity.this,"Hi! Looks like you are not connected. We will send it to the server the next time you connect.","No internet");
                finish();
            }
        }catch (Exception e){
            submitButton.setEnabled(true);
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null).getDescription(
                                    Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
    }

    /**
     * Posts the profile payload with the session headers. It returns the response result on status
     * 200, or "FALSE" otherwise, including on any exception.
     */
    private void uploadAccountProfileData(final String s1) {
        new AsyncTask<Void, Void, String>() {

            String isSuccess="FALSE";
            @Override
            protected String doInBackground(Void... params) {
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("https://api.example/infocapture/accounts_field_data/upload");

                    StringEntity se = new StringEntity(s1);
                    se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
                            "application/json"));

                    httpPost.setEntity(se);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(httpPost);
                    String responseCode = EntityUtils.toString(response.getEntity()).trim();
                    System.out.println("Response message: "+ responseCode);

                    String returnCood = String.valueOf(response.getStatusLine().getStatusCode());
                    if(returnCood.equalsIgnoreCase("200")){

                        System.out.println("Response message: "+ responseCode);
                        JSONObject jsonObject = new JSONObject(responseCode);
                        String result = jsonObject.getString("result").toString();

                        isSuccess=result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null).getDescription(
                                            Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return isSuccess;
            }
            @Override
            protected void onPostExecute(String isSuccess) {
                try{
                    // Only result "1" clears the pending profile rows for this guid; any other
                    // result leaves them pending.
                    if(!(isSuccess.equalsIgnoreCase("FALSE"))){
                        if(isSuccess.equals("1")){
                            infogeonDatabaseHandler.deletePendingAccountProfileData(guid);
                        }
                    }
                }catch (Exception e){

                }
            }
        }.execute(null, null, null);
    }
}
