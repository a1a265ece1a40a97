/*
 * A pre-login screen that resets a password in two requests sharing one click handler. The first
 * button posts the e-mail, and a 200 reveals the code and password fields. The second posts the
 * e-mail, the code and the new password, and a reply whose isResetPass is "1" or "true" closes the
 * screen. Each request runs in a ResetTask, which disables both buttons until its reply arrives.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Password reset before login: the e-mail gets a reset code (FORGOT_PASS_OTP), then the code and
 * a new password are sent to RESET_PASS, which answers "isResetPass".
 */
public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {
    EditText txtEmail, txtCode, txtPassword;
    TextView sendCode, setPassword;
    View resetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        txtEmail = (EditText) findViewById(R.id.forgot_email);
        txtCode = (EditText) findViewById(R.id.reset_code);
        txtPassword = (EditText) findViewById(R.id.new_password);
        sendCode = (TextView) findViewById(R.id.send_code);
        setPassword = (TextView) findViewById(R.id.set_password);
        resetLayout = findViewById(R.id.reset_layout);
        sendCode.setOnClickListener(this);
        setPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons need the e-mail and a connection, which are checked first, in that order.
        String email = txtEmail.getText().toString().trim();
        if (email.isEmpty()) {
            txtEmail.setError("Please enter a email address");
        } else if (!InfogeonUtil.isOnline(this)) {
            InfogeonUtil.showCustomToast(this, "Please turn on your Wi-Fi or Mobile Data for continue.", "No internet");
        } else if (v.getId() == R.id.send_code) {
            new ResetTask().execute(ServicesURLs.FORGOT_PASS_OTP, "username", email);
        } else if (txtCode.getText().toString().trim().isEmpty()) {
            txtCode.setError("Please enter the reset code");
        } else if (txtPassword.getText().toString().length() < 6) {
            txtPassword.setError("Please enter a password of at least 6 characters");
        } else {
            new ResetTask().execute(ServicesURLs.RESET_PASS, "username", email, "otp",
                    txtCode.getText().toString().trim(), "password", txtPassword.getText().toString());
        }
    }

    /**
     * Posts the name/value pairs after the url; returns the body on HTTP 200, otherwise null.
     */
    private class ResetTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground from the url, it picks the messages shown in onPostExecute.
         */
        boolean isRequest;

        @Override
        protected void onPreExecute() {
            // Disabled so a second tap cannot start another request while one runs.
            sendCode.setEnabled(false);
            setPassword.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            isRequest = params[0].equals(ServicesURLs.FORGOT_PASS_OTP);
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // Pairs the arguments after the url two by two: (url, "username", e-mail) gives one
            // pair, and a trailing name without a value is dropped because i + 1 must stay below
            // the length.
            for (int i = 1; i + 1 < params.length; i += 2) {
                pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
            }
            WebServiceClient webserviceClient = new WebServiceClient();
            // An exception is only logged, and the task still decides by the client's response
            // code.
            try {
                webserviceClient.CallWebservice(WebServiceClient.RequestMethod.POST, params[0], null, pairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return webserviceClient.getResponseCode() == 200 ? webserviceClient.getResponse() : null;
        }

        @Override
        protected void onPostExecute(String response) {
            sendCode.setEnabled(true);
            setPassword.setEnabled(true);
            // A send-code reply only needs status 200; its body is not read.
            if (isRequest && response != null) {
                resetLayout.setVisibility(View.VISIBLE);
                InfogeonUtil.showCustomToast(ForgotPassword.this, "A reset code has been sent to your email.", "Success");
            } else if (isRequest) {
                InfogeonUtil.showCustomToast(ForgotPassword.this, "Unable to send the reset code. Please check your email address.", "Error");
            } else if (response != null && JSONUtil.parseJSONResponse(response, "isResetPass").matches("1|true")) {
                InfogeonUtil.showCustomLongToast(ForgotPassword.this, "Your password has been changed. Please login with the new password.", "Success");
                finish();
            } else {
                InfogeonUtil.showCustomToast(ForgotPassword.this, "Invalid reset code. Please try again.", "Error");
            }
        }
    }
}
