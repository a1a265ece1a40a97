/*
 * One onClick serves both buttons and checks conditions in a fixed order, so each tap either marks
 * the first problem or starts one OtpTask. Sending an OTP needs only a phone number and a network
 * connection. Fields carry state between requests: the OTPs from the server, the address the
 * e-mail OTP went to, and whether e-mail verification is required. On the register button, the
 * first tap with a valid e-mail requests its OTP, a later tap checks that OTP, and only then is
 * the registration posted. OtpTask disables both buttons while a request runs and routes each
 * reply by its url and by whether an otp field was posted.
 */
package garmevo.infogeonlib.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import garmevo.infogeonlib.Constant.ServicesURLs;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceClient;

import com.hbb20.CountryCodePicker;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Registration from onboarding, before login. The mobile number is verified with an OTP (MOBILE_OTP with
 * country_code and phone_number answers phone_exists, OTP and authenticate_email); when authenticate_email
 * is "1" the e-mail is verified too (EMAIL_OTP with email answers OTP). Then MOBILE_OTP is posted again
 * with otp, first_name, last_name and email, which registers the user for approval (HTTP 200, "true").
 */
public class InviteActivityMobileNo extends AppCompatActivity implements View.OnClickListener {
    CountryCodePicker countryCodePicker;
    EditText mobileNumber, mobileOtp, firstName, lastName, email, emailOtp;
    TextView sendOtp, register;
    View registerLayout;
    /**
     * authenticateEmail starts at "0", so e-mail is optional until a mobile OTP reply says
     * otherwise. sentMobileOtp starts null.
     */
    String sentMobileOtp, sentEmailOtp, sentEmailTo, authenticateEmail = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_mobile_no);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCodePicker);
        mobileNumber = (EditText) findViewById(R.id.mobileNumber);
        mobileOtp = (EditText) findViewById(R.id.mobileOtp);
        firstName = (EditText) findViewById(R.id.registerFirstName);
        lastName = (EditText) findViewById(R.id.registerLastName);
        email = (EditText) findViewById(R.id.registerEmail);
        emailOtp = (EditText) findViewById(R.id.emailOtp);
        sendOtp = (TextView) findViewById(R.id.sendOtp);
        register = (TextView) findViewById(R.id.registerButton);
        registerLayout = findViewById(R.id.registerLayout);
        sendOtp.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = mobileNumber.getText().toString().trim();
        String mail = email.getText().toString().trim();
        // The phone number is checked first for both buttons, so register also fails here while
        // the number is empty.
        if (phone.isEmpty()) {
            mobileNumber.setError(getString(R.string.contactno_error));
        } else if (!InfogeonUtil.isOnline(this)) {
            InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
        } else if (v.getId() == R.id.sendOtp) {
            // The OTP request sends only the country code and the number.
            new OtpTask().execute(ServicesURLs.MOBILE_OTP, "country_code", countryCodePicker.getSelectedCountryCode(), "phone_number", phone);
        } else if (!mobileOtp.getText().toString().trim().equals(sentMobileOtp)) {
            mobileOtp.setError("Invalid OTP");
        } else if (firstName.getText().toString().trim().isEmpty()) {
            firstName.setError(getString(R.string.name_error));
        } else if (lastName.getText().toString().trim().isEmpty()) {
            lastName.setError(getString(R.string.lname_error));
        } else if ((!mail.isEmpty() || authenticateEmail.equals("1")) && !InfogeonUtil.isEmailValid(mail)) {
            email.setError(getString(R.string.email_invalid));
        } else if (authenticateEmail.equals("1") && (sentEmailOtp == null || !mail.equals(sentEmailTo))) {
            sentEmailOtp = null;
            sentEmailTo = mail;
            new OtpTask().execute(ServicesURLs.EMAIL_OTP, "email", mail);
        } else if (authenticateEmail.equals("1") && !emailOtp.getText().toString().trim().equals(sentEmailOtp)) {
            emailOtp.setError("Invalid OTP");
        } else {
            // Sending "otp" is what makes OtpTask treat this request as the registration.
            new OtpTask().execute(ServicesURLs.MOBILE_OTP, "country_code", countryCodePicker.getSelectedCountryCode(),
                    "phone_number", phone, "otp", mobileOtp.getText().toString().trim(), "first_name", firstName.getText().toString().trim(),
                    "last_name", lastName.getText().toString().trim(), "email", mail);
        }
    }

    /**
     * Posts the name/value pairs after the url; returns the body on HTTP 200, otherwise null.
     */
    private class OtpTask extends AsyncTask<String, Void, String> {
        /**
         * Kept so onPostExecute can tell which request this reply belongs to.
         */
        String url;
        /**
         * True when any posted key is "otp", which only the final registration sends.
         */
        boolean isRegistration;

        @Override
        protected void onPreExecute() {
            // Both buttons stay disabled until onPostExecute, so only one request from this screen
            // runs at a time.
            sendOtp.setEnabled(false);
            register.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // Arguments after the url are read as key, value pairs; a trailing unpaired argument
            // is ignored. For example, (url, "email", m) gives one pair.
            for (int i = 1; i + 1 < params.length; i += 2) {
                pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
                // With |=, once an "otp" key is seen the flag stays true.
                isRegistration |= params[i].equals("otp");
            }
            WebServiceClient webserviceClient = new WebServiceClient();
            try {
                // An exception is only printed; the response code checked next decides the result.
                webserviceClient.CallWebservice(WebServiceClient.RequestMethod.POST, url, null, pairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any status other than 200 becomes null, which onPostExecute reports as a server
            // error.
            return webserviceClient.getResponseCode() == 200 ? webserviceClient.getResponse() : null;
        }

        @Override
        protected void onPostExecute(String response) {
            sendOtp.setEnabled(true);
            register.setEnabled(true);
            // The OTP is parsed from every non-null reply, although only the two OTP branches
            // below use it.
            String otp = response == null ? "" : JSONUtil.parseJSONResponse(response, "OTP");
            if (response == null) {
                InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, "Unable to reach the server. Please try again.", "Error");
            } else if (isRegistration) {
                // Success means the text "true" appears anywhere in the reply body.
                if (response.contains("true")) {
                    InfogeonUtil.showDialogSuccess(InviteActivityMobileNo.this, "You are registered. You can login once your administrator approves it.", "Register");
                } else {
                    InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, "Unable to register. Please try again.", "Error");
                }
            } else if (url.equals(ServicesURLs.EMAIL_OTP)) {
                sentEmailOtp = otp;
                emailOtp.setVisibility(View.VISIBLE);
                InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, "An OTP has been sent to your email.", "Success");
            } else if (JSONUtil.parseJSONResponse(response, "phone_exists").matches("1|true")) {
                InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, "This mobile number is already registered. Please login.", "Register");
            } else {
                sentMobileOtp = otp;
                // Any value other than "1" or "true" leaves e-mail verification off.
                authenticateEmail = JSONUtil.parseJSONResponse(response, "authenticate_email").matches("1|true") ? "1" : "0";
                // The name, e-mail and register fields are shown only after a mobile OTP has been
                // sent.
                registerLayout.setVisibility(View.VISIBLE);
                InfogeonUtil.showCustomToast(InviteActivityMobileNo.this, "An OTP has been sent to your mobile number.", "Success");
            }
        }
    }
}
