/*
 * Signs a user in: it validates the typed email and password, runs the login request on a
 * background AsyncTask and, on success, saves the session cookie, token, uid, admin flags and
 * credentials to the "infogeon" preferences before opening the next screen. When the isAmazon
 * resource is "yes", LoginBackgroundAmazon first posts an MD5-based password to a separate
 * endpoint, and only on status "1" does it chain into LoginBackground, which then calls the
 * reset_login_url endpoint with the user name alone. The tasks share userName, passWord, status
 * and picture through activity fields. Each reads the HTTP code from the static
 * WebServiceUtil.responseMessageCode right after its call. The login button stays disabled while a
 * request runs and is re-enabled on every failure path.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself as the click listener of the login button only, and onClick ignores views with
 * other ids.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private Handler handler;
    CircleProgressBar progressBar;
    int progress = 0;
    private EditText txtEmail;
    private EditText txtPwd;
    private TextView resetPassword;
    private TextView btnLogin;
    /**
     * isInputValid fills userName and passWord from the trimmed fields, and the background tasks
     * read them later, so validation must run before either task starts.
     */
    private String userName = "";
    private String passWord = "";
    /**
     * Holds the HTTP code of the last LoginBackgroundAmazon request. It is written on the worker
     * thread, read in onPostExecute, and stays null until the first request sets it.
     */
    private String status;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Path suffixes from string resources that LoginBackground appends to its fixed base URL;
     * isAmazon selects the login flow when it equals "yes".
     */
    private String compnay_login_url = "";
    private String amazon_login_url = "";
    private String isAmazon;
    /**
     * Profile picture value from the login response. LoginBackground sets it, and it is checked
     * for the text "null" to decide whether to show ProfilePictureUpdate.
     */
    private String picture = "";
    Tracker appTracker;

    /**
     * Hashes the platform-default bytes of s with MD5, writes each byte as two lowercase hex
     * digits and returns that 32-character string reversed. For example, byte 0x0A gives "a",
     * padded to "0a", so a digest starting "0a" yields a result ending in "a0". Returns an empty
     * string if MD5 is unavailable.
     */
    private static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps negative bytes to 0-255 so toHexString yields at most two
                // digits: byte -1 gives "ff" rather than "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            StringBuffer reversedSB = new StringBuffer(hexString.toString());
            return reversedSB.reverse().toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    Tracker tracker;

    /**
     * Wires the views and listeners and reads the URL suffixes and flow flag from resources.
     * appTracker and tracker come from the same getTracker call and are used by different methods
     * for exception reports.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsApplication application = (GoogleAnalyticsApplication) getApplication();
        appTracker = application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        setContentView(R.layout.activity_login);

        GoogleAnalyticsApplication application1 = (GoogleAnalyticsApplication) getApplication();
        tracker = application1.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);
        txtEmail = (EditText) findViewById(R.id.email);
        txtPwd = (EditText) findViewById(R.id.password);
        resetPassword = (TextView) findViewById(R.id.reset_password);
        compnay_login_url = this.getResources().getString(R.string.login_url);
        amazon_login_url = this.getResources().getString(R.string.reset_login_url);
        isAmazon = this.getResources().getString(R.string.isAmazon);
        progressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        progressBar.setColorSchemeResources(android.R.color.holo_green_light);

        // Mode 0 is MODE_PRIVATE. This preferences object and its editor are shared with the
        // background tasks, which write the login results through them.
        sharedPreferences = getSharedPreferences("infogeon", 0);
        editSharedPreferences = sharedPreferences.edit();
        btnLogin = (TextView) findViewById(R.id.get_login);
        btnLogin.setOnClickListener(this);

        // The GO key on the password keyboard runs the same path as tapping the login button.
        txtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    btnLogin.performClick();
                    return true;
                }
                return false;
            }
        });

        // This value is only logged; it defaults to "0" when no report time was stored.
        String homePageReportDownload = sharedPreferences.getString("last_report_pulled_time", "0");
        System.out.println("home last pulled report>>>>" + homePageReportDownload);
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Hides the spinner whenever this screen returns to the foreground, for example after coming
     * back from ForgotPassword.
     */
    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Starts a login only if the device is online and isInputValid passes. Otherwise it shows an
     * offline toast or leaves the field errors that validation set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_login) {
            // Hide the keyboard, then start the login in the background
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (InfogeonUtil.isOnline(this)) {
                if (isInputValid()) {
                    // Disabled so repeated taps cannot start a second task; every failure branch
                    // in the tasks re-enables it.
                    btnLogin.setEnabled(false);


                    // With isAmazon "yes", the check against the separate endpoint runs first and
                    // starts LoginBackground itself on success.
                    if (isAmazon.equals("yes")) {
                        new LoginBackgroundAmazon().execute();
                    } else {
                        new LoginBackground().execute();
                    }
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
            }
        }
    }

    /**
     * Hides the keyboard on any touch that no view handles, and returns true so the touch counts
     * as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(this.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        return true;
    }

    /**
     * Parses code as JSON and reads its "user" object. For "uid" and "picture" it returns that
     * field as text; for "roles" it returns "true" when any role value equals "Company Admin",
     * ignoring case. Otherwise it returns an empty string, which callers treat as false; a
     * JSONException is also reported to analytics as non-fatal.
     */
    public String getUserId(String code, String value) {
        String uid = "";
        try {
            Object json = new JSONTokener(code).nextValue();
            if (json instanceof JSONObject) {

                JSONObject obj = (JSONObject) json;
                JSONObject jsonObject = obj.getJSONObject("user");

                if (value.equalsIgnoreCase("uid")) {
                    uid = jsonObject.getString(value);
                } else if (value.equalsIgnoreCase("picture")) {
                    uid = jsonObject.getString(value);
                } else if (value.equalsIgnoreCase("roles")) {
                    JSONObject rolesObj = jsonObject.getJSONObject(value);
                    Iterator<String> iter = rolesObj.keys();
                    while (iter.hasNext()) {
                        String role = rolesObj.getString(iter.next());
                        if (role.equalsIgnoreCase("Company Admin")) {
                            uid = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
                                    // to be used in reporting the exception.
                                    .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                    .setFatal(false) // False indicates a non-fatal exception
                    .build());
        }
        return uid;
    }

    /**
     * Parses like getUserId, but returns "true" when any entry of user[value] equals "Group
     * Admin", ignoring case. LoginBackground passes "roles", so both admin flags come from the
     * same roles map.
     */
    public String isUserGroupAdmin(String code, String value) {
        String uid = "";
        try {
            Object json = new JSONTokener(code).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) json;
                JSONObject user = jsonObject.getJSONObject("user");
                JSONObject groupObj = user.getJSONObject(value);
                Iterator<String> iter = groupObj.keys();
                while (iter.hasNext()) {
                    String group = groupObj.getString(iter.next());
                    if (group.equalsIgnoreCase("Group Admin")) {
                        uid = "true";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
                                    // to be used in reporting the exception.
                                    .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                    .setFatal(false) // False indicates a non-fatal exception
                    .build());
        }
        return uid;
    }

    private Boolean isInputValid() {
        Boolean isValid = true;
        userName = txtEmail.getText().toString().trim();
        passWord = txtPwd.getText().toString().trim();
        if (userName.isEmpty() && passWord.isEmpty()) {
            isValid = false;
            txtEmail.setError("Please enter a email address");
            txtPwd.setError("Please enter your Password");
            txtEmail.requestFocus();
        } else if (userName.isEmpty()) {
            isValid = false;
            txtEmail.setError("Please enter a email address");
            txtEmail.requestFocus();
        } else if (userName.length() <= 4) {
            isValid = false;
            txtEmail.setError("Please enter valid email address");
            txtEmail.requestFocus();
        } else if (passWord.isEmpty()) {
            isValid = false;
            txtPwd.setError("Please enter your Password");
            txtPwd.requestFocus();
        }
        return isValid;
    }

    /**
     * First step of the isAmazon flow: posts the user name and the reversed MD5 hash of the
     * password to a fixed endpoint, and returns the body when the HTTP code is 200.
     */
    private class LoginBackgroundAmazon extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                String email = userName;
                String userPassowrd = md5(passWord);

                String loginUrl = "https://auth.partner.example/api/auth-api";
                response = WebServiceUtil.callWebserviceLoginUser(email, userPassowrd, loginUrl);
                // Read at once because responseMessageCode is a static shared by all
                // WebServiceUtil calls, and the next call overwrites it.
                status = WebServiceUtil.responseMessageCode;
                System.out.println("kre login>>>" + response);
                if (status.equalsIgnoreCase("200")) {
                    return response;
                }
            } catch (Exception e) {
                // On an exception the message becomes the result, but onPostExecute still decides
                // by status, which keeps its earlier value.
                response = e.getMessage();
                e.printStackTrace();
                appTracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
                                        // to be used in reporting the exception.
                                        .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                        .setFatal(false) // False indicates a non-fatal exception
                        .build());
            }
            return response;
        }

        /**
         * On HTTP 200 the body must hold "status" and "message". Status "1" continues with
         * LoginBackground while the spinner stays visible, and any other value shows the server
         * message. A non-200 code, a malformed body or a still-null status reaches the
         * network-error toast, and each failure hides the spinner and re-enables the button.
         */
        @Override
        protected void onPostExecute(String valueReturned) {
            System.out.println(status);
            try {
                if (status.equalsIgnoreCase("200")) {
                    JSONObject jsonObject = new JSONObject(valueReturned);
                    String versionCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (versionCode.equals("1")) {
                        new LoginBackground().execute();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        btnLogin.setEnabled(true);
                        InfogeonUtil.showCustomToast(LoginActivity.this, message, "Error");
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    btnLogin.setEnabled(true);
                    InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");
            }
        }
    }

    /**
     * Logs in against the base URL, saves the session and user data, and returns the HTTP code as
     * text. It returns an empty string when the uid or a later step fails, so that onPostExecute
     * can pick the message.
     */
    private class LoginBackground extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String companyUrl = "https://apps.company.example/infocapture/" + compnay_login_url;
            String LoginUrl = "";
            // In the isAmazon flow the password was already checked in the first step, so this
            // request sends the user name only.
            LoginUrl = "https://apps.company.example/infocapture/" + amazon_login_url;

            String response = null;
            if (isAmazon.equals("yes")) {
                response = WebServiceUtil.callWebserviceAmazonLoginUser(userName, LoginUrl);
            } else {
                response = WebServiceUtil.callWebserviceLoginUser(userName, passWord, companyUrl);
            }
            // Read right after the login call, before the push and token calls below replace the
            // shared code.
            String responseCode = WebServiceUtil.responseMessageCode;
            System.out.println("login status" + responseCode);
            System.out.println("login response received");
            if (responseCode.equalsIgnoreCase("200")) {
                System.out.println("login success");
                String sesName = JSONUtil.parseJSONResponse(response, "session_name");
                String sessId = JSONUtil.parseJSONResponse(response, "sessid");
                String token = JSONUtil.parseJSONResponse(response, "token");
                // Session cookie in name=value form: session_name "SESS1" and sessid "abc" give
                // "SESS1=abc". It is sent with the later calls and stored.
                String coookie = sesName + "=" + sessId;
                String uidCode = getUserId(response, "uid");
                picture = getUserId(response, "picture");
                Boolean hasRole = !getUserId(response, "roles").isEmpty();
                Boolean hasGroupAdmin = !isUserGroupAdmin(response, "roles").isEmpty();
                System.out.println("Group admin>>" + hasGroupAdmin);
                System.out.println("compamy admin>>" + hasRole);
                // These flags are committed before the uid check, so they stay saved even when the
                // login is then aborted.
                editSharedPreferences.putBoolean("is_company_admin", hasRole).commit();
                editSharedPreferences.putBoolean("is_group_admin", hasGroupAdmin).commit();
                try {
                    // A non-numeric uid aborts the login
                    Integer uid = Integer.parseInt(uidCode);

                    // Push registration is sent only when a registration_id was stored earlier; an
                    // empty id skips it.
                    String registrationID = sharedPreferences.getString("registration_id", "");
                    if (!registrationID.isEmpty()) {
                        System.out.println("I have registration Id" + registrationID);
                        WebServiceUtil.callWebServicesTopushNotification(coookie, token, "https://apps.company.example/infocapture/", registrationID);
                    } else {
                        System.out.println("I don't have registration Id");
                        System.out.println("I don't have registration Id");
                    }
                    String firebseUgJson = WebServiceUtil.callWebServicesToGetFirebaseToken(coookie, token, "https://apps.company.example/infocapture/get_firebase_token/", uidCode);
                    // The Firebase token is the first element of the JSON array response and is
                    // saved only on HTTP 200. Other codes leave any earlier token in place.
                    if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                        JSONArray firebaseArray = new JSONArray(firebseUgJson);
                        editSharedPreferences.putString("firebase_token", firebaseArray.getString(0));
                    }
                    // All session values go out in one commit, reached only after the uid parsed,
                    // so already_login is not set for an aborted login.
                    editSharedPreferences.putString("token", token);
                    editSharedPreferences.putString("uid", uidCode);
                    editSharedPreferences.putString("Cookie", coookie);
                    editSharedPreferences.putBoolean("already_login", true);
                    editSharedPreferences.putString("username", userName);
                    editSharedPreferences.putString("password", passWord);
                    editSharedPreferences.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
                                            // to be used in reporting the exception.
                                            .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                            .setFatal(false) // False indicates a non-fatal exception
                            .build());
                    // Any failure in this block turns the result into "", which onPostExecute
                    // treats as a network error.
                    responseCode = "";
                }
            }
            return responseCode;
        }

        /**
         * Hides the spinner first, then branches on the code. 200 opens the next screen, 401 or
         * 203 means wrong credentials, and anything else, including "", is a network error. The
         * button is re-enabled only on failure.
         */
        @Override
        protected void onPostExecute(String valueReturned) {
            progressBar.setVisibility(View.GONE);
            if (valueReturned.equalsIgnoreCase("200")) {
                Boolean hasRole = sharedPreferences.getBoolean("is_company_admin", false);
                Boolean hasGroupAdmin = sharedPreferences.getBoolean("is_group_admin", false);
                // Picks the next screen on a separate thread. ProfilePictureUpdate opens when
                // is_first_time is unset or true and picture is the text "null", which is how
                // getString returns a JSON null; otherwise HomePageActivity opens. Either way this
                // activity finishes.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String isGarmeVoApp = getResources().getString(R.string.isGarmevoApp);
                            if ((sharedPreferences.getBoolean("is_first_time", true)) && (picture.equalsIgnoreCase("null"))) {
                                Intent intent = new Intent(LoginActivity.this, ProfilePictureUpdate.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            tracker.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getApplicationContext(), null) // Context and optional collection of package names
                                                    // to be used in reporting the exception.
                                                    .getDescription(Thread.currentThread().getName(), e)) // The name of the thread on which the exception occurred.
                                    .setFatal(false) // False indicates a non-fatal exception
                                    .build());
                        }
                    }
                });
                thread.start();
            } else if (valueReturned.equalsIgnoreCase("401") || valueReturned.equalsIgnoreCase("203")) {
                btnLogin.setEnabled(true);
                InfogeonUtil.showCustomToast(LoginActivity.this, "Invalid email or password.", "Error");
            } else {
                btnLogin.setEnabled(true);
                InfogeonUtil.showCustomToast(LoginActivity.this, "Network error occurred in Application. Please try again.", "Failed");
            }
        }
    }
}
