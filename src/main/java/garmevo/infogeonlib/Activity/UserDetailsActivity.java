/*
 * Shows one user's profile, inviter, approver and groups, and lets the viewer change that user's
 * status. onCreate binds the views, reads the signed-in uid and role from the "infogeon"
 * preferences, and starts userDetailsAsyncTask with the uid passed in the intent. That task posts
 * to the details endpoint, copies the parsed fields into activity fields on the background thread,
 * and fills the views in onPostExecute. The block, approve, deny and cancel-invite buttons each
 * open a confirm dialog whose Yes starts statusUpdateAsyncTask with a new status code. That task
 * posts the code and, on success, chooses its follow-up from the status field as it stood before
 * the update, so the buttons only act once the details load has set that field.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import garmevo.infogeonlib.CustomFonts.CustomFontTextView;
import garmevo.infogeonlib.POJO.UserListItemBean;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserDetailsActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editSharedPreferences;
    ProgressDialog progressDialog;
    /**
     * Text fields filled by userDetailsAsyncTask from the details response. status is also read by
     * every button handler and rewritten by statusUpdateAsyncTask after a block or unblock. role
     * starts as "0", but onCreate replaces it with the stored role, or "" when none is stored.
     */
    String invitedBy,invitedEmail,invitedPhone,invitedOn,
            status,approvedBy,approvedPhone,approvedEmail,approvedOn,profileImage,uid,
            uidStored,role = "0", userRole;
    /**
     * Raw list of the keys of the response's "group" object, in iteration order; it is only
     * appended to, never cleared, and is joined with <br> for grpTv.
     */
    ArrayList group;
    private ArrayList<UserListItemBean> filteredListCopy;
    String name, mobile, emailId;
    CustomFontTextView userEmail,userMobile;
    /**
     * Profile bitmap downloaded in the background; it stays null when there is no image URL or the
     * download or decode fails, which makes the header show initials instead.
     */
    Bitmap bm;
    CircleImageView imageView;

    CustomFontTextView inviterName,inviterMobile,inviterEmail,inviterDate,
            grpTv,blockTv,approvalMobile,approvalEmail,
            approvedDate,approverName,approvetv,denytv,noImageTv;
    LinearLayout blockLL, approveDenyLL;
    CustomFontTextView tvPendingApproval, tvNotAccepted;
    LinearLayout pendingApproval, notAccepted;

    /**
     * Made visible in each task's onPreExecute and hidden again in its onPostExecute.
     */
    LinearLayout progressBarLL;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);

        sharedPreferences =getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        editSharedPreferences= sharedPreferences.edit();
        // Falls back to "" when no uid is stored, so the own-profile check below cannot match a
        // real uid.
        this.uidStored=sharedPreferences.getString("uid","");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Replaced by the loaded name in userDetailsAsyncTask.onPostExecute; it stays "-" if the
        // request does not return 200.
        collapsingToolbarLayout.setTitle("-");

        // Both helpers dereference collapsingToolbarLayout, so they must run after it is looked up
        // above.
        toolbarTextAppernce();
        dynamicToolbarColor();

        imageView = (CircleImageView) findViewById(R.id.user_image);

        inviterName = (CustomFontTextView)findViewById(R.id.inviterName);
        inviterMobile = (CustomFontTextView)findViewById(R.id.inviterMobile);
        inviterEmail = (CustomFontTextView)findViewById(R.id.inviterEmail);
        inviterDate = (CustomFontTextView)findViewById(R.id.invitedOn);
        grpTv = (CustomFontTextView)findViewById(R.id.grpTv);
        blockTv = (CustomFontTextView)findViewById(R.id.blockUnblock);
        blockLL = (LinearLayout)findViewById(R.id.blockLL);
        approvalMobile = (CustomFontTextView)findViewById(R.id.approverMobile);
        approvalEmail = (CustomFontTextView)findViewById(R.id.approverEmail);
        approvedDate = (CustomFontTextView)findViewById(R.id.approvedOn);
        approveDenyLL = (LinearLayout)findViewById(R.id.approveDenyLL);
        pendingApproval = (LinearLayout) findViewById(R.id.pendingApproval);
        notAccepted = (LinearLayout) findViewById(R.id.notAccepted);

        approverName  = (CustomFontTextView)findViewById(R.id.approverName);
        approvetv = (CustomFontTextView)findViewById(R.id.approveTv);
        denytv = (CustomFontTextView)findViewById(R.id.denyTv);
        tvPendingApproval = (CustomFontTextView)findViewById(R.id.tvPendingApproval);
        tvNotAccepted = (CustomFontTextView)findViewById(R.id.tvNotAccepted);
        noImageTv = (CustomFontTextView)findViewById(R.id.noImageTv);
        userEmail = (CustomFontTextView)findViewById(R.id.user_email);
        userMobile = (CustomFontTextView)findViewById(R.id.user_mobile);

        progressDialog = new ProgressDialog(UserDetailsActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressBarLL = (LinearLayout) findViewById(R.id.progressBarLL);

        group = new ArrayList();

        // The task runs off the main thread, and its onPostExecute is delivered on the main thread
        // only after onCreate returns, so role and the click listeners below are already set when
        // the views are filled.
        uid = getIntent().getStringExtra("uid");
        new userDetailsAsyncTask().execute(uid);

        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        // Read here even though the task has already started; onPostExecute compares the viewer's
        // role against "4" and "8", and a missing value gives "", which matches neither.
        role = sharedPreferences.getString("role", "");

        // Hides the block controls when the viewed user is the signed-in one.
        // equalsIgnoreCase(null) is false, so a missing intent extra keeps them shown. No later
        // code sets them back to VISIBLE.
        if(uidStored.equalsIgnoreCase(uid)) {
            blockTv.setVisibility(View.GONE);
            blockLL.setVisibility(View.GONE);
        }
        blockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // status is null until the details load finishes, and "7".equals(null) is false,
                // so clicks before then do nothing. A status of "7" offers unblock and sends "0";
                // "0" offers block and sends "7"; any other value ignores the click.
                if("7".equals(status)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UserDetailsActivity.this);
                    // setCancelable(false) stops the back key and outside touches from closing the
                    // dialog, so only Yes or No dismisses it.
                    builder.setCancelable(false).setTitle("Unblock User?")
                            .setMessage("Are you sure you want to unblock the user?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The task keeps running after the dialog is dismissed; the
                                    // result is handled in statusUpdateAsyncTask.onPostExecute.
                                    new UserDetailsActivity.statusUpdateAsyncTask().execute("0");
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
                else if("0".equals(status)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UserDetailsActivity.this);
                    builder.setCancelable(false).setTitle(R.string.block_user_heading)
                            .setMessage(R.string.block_user_dialog)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new UserDetailsActivity.statusUpdateAsyncTask().execute("7");
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });

        // Approve acts only while status is "8" and sends "1"; any other status ignores the click.
        approvetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("8".equals(status)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UserDetailsActivity.this);
                    builder.setCancelable(false).setTitle(R.string.add_user_heading).setMessage(R.string.add_user_dialog)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new UserDetailsActivity.statusUpdateAsyncTask().execute("1");
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });

        // Deny also acts only while status is "8" and sends "5".
        denytv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("8".equals(status)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UserDetailsActivity.this);
                    builder.setCancelable(false).setTitle("Deny adding user.").setMessage("Are you sure you want to deny" +
                            " adding this user?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new UserDetailsActivity.statusUpdateAsyncTask().execute("5");
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });

        // Cancel invite acts only while status is "1" and sends "2". The layout holding this text
        // is also shown for status "3", but a click there does nothing.
        tvNotAccepted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("1".equals(status)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UserDetailsActivity.this);
                    builder.setCancelable(false).setTitle("Cancel user.").setMessage("Are you sure you want to cancel" +
                            " invite of this user?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    new UserDetailsActivity.statusUpdateAsyncTask().execute("2");
                                    dialog.dismiss();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });
    }

    /**
     * The palette is generated from a fixed drawable, but the callback ignores it and applies the
     * same color resource to both the content scrim and the status bar scrim once generation
     * completes.
     */
    private void dynamicToolbarColor() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back_button);
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                collapsingToolbarLayout.setContentScrimColor(UserDetailsActivity.this.getResources().getColor(R.color.testColor));
                collapsingToolbarLayout.setStatusBarScrimColor(UserDetailsActivity.this.getResources().getColor(R.color.testColor));
            }
        });
    }

    private void toolbarTextAppernce() {
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after super.onBackPressed finishes the activity, so the exit uses these
        // animations.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);

        // Static flag on UserSearchActivity, set on every back press, including the toolbar's home
        // button, which routes here.
        UserSearchActivity.isFromBack = 1;
    }

    /**
     * Returns true for every item, but only the home (up) button does anything: it behaves like
     * the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            onBackPressed();
        }
        return true;
    }

    /**
     * Returns true without inflating anything, so the activity's options menu has no items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Posts {"data":{"uid":...,"status":...}} to the status endpoint and updates the screen from
     * the previous value of the activity's status field.
     */
    private class statusUpdateAsyncTask extends AsyncTask<String,Integer,String>
    {
        /**
         * rCode stays "" if an exception is thrown before the status line is read, and
         * onPostExecute treats that as a failure.
         */
        String rCode = "", responseString = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarLL.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://apps.example/infocapture/change_user_status/upload");

            try {
                // This local shadows the activity's status field: the request sends the new code,
                // while onPostExecute still sees the old field value. For example, uid "42" with
                // param "7" sends {"data":{"uid":"42","status":"7"}}.
                String status = params[0];

                JSONObject obj = new JSONObject();
                JSONObject data = new JSONObject();

                data.put("uid", uid);
                data.put("status", status);

                obj.put("data", data);

                // The session values from InfogeonUtil go out as the X-CSRF-Token and Cookie
                // headers.
                HashMap<String, String> map =  InfogeonUtil.getCookieToken(UserDetailsActivity.this);
                String csfrToken = map.get("token");
                String cookie = map.get("Cookie");

                StringEntity se = new StringEntity(obj.toString());
                se.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                httpPost.setEntity(se);
                httpPost.setHeader("X-CSRF-Token",csfrToken);
                httpPost.setHeader("Cookie",cookie);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int stCode = httpResponse.getStatusLine().getStatusCode();
                // The trimmed body is kept so onPostExecute can look for "true" in it.
                responseString = EntityUtils.toString(httpResponse.getEntity()).trim();
                rCode = String.valueOf(stCode);

                if(rCode.equalsIgnoreCase("200"))
                {
                    String key = responseString;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String s) {

            progressBarLL.setVisibility(View.GONE);

            // Success needs both HTTP 200 and the substring "true" anywhere in the body. A 200
            // response whose body contains "false" but not "true" takes the failure path.
            if(s.equalsIgnoreCase("200") && responseString.contains("true"))
            {
                // Sets a static flag on UserSearchActivity only after a successful update.
                UserSearchActivity.actionPerformed=1;
                // Branches on the status before the update. Trace: field "7", Yes sends "0",
                // success sets the button to "Block User" and the field to "0", so the next click
                // offers block and sends "7".
                if(status.equals("7"))
                {
                    blockTv.setText("Block User");
                    blockTv.setBackgroundResource(R.drawable.block_btn);
                    Toast.makeText(UserDetailsActivity.this, R.string.unblocked_text, Toast.LENGTH_SHORT).show();
                    status = "0";
                }
                else if(status.equals("0"))
                {
                    blockTv.setText("Unblock User");
                    blockTv.setBackgroundResource(R.drawable.unblock_btn);
                    Toast.makeText(UserDetailsActivity.this, R.string.blocked_text, Toast.LENGTH_SHORT).show();
                    status = "7";
                }
                else if(status.equals("1"))
                {
                    // Reached after cancel invite, the only action started while status is "1";
                    // the screen closes instead of updating in place.
                    UserDetailsActivity.this.finish();
                    Toast.makeText(UserDetailsActivity.this, R.string.cancelled_text, Toast.LENGTH_SHORT).show();
                }
                else if(status.equals("8"))
                {
                    // Approve (sends "1") and deny (sends "5") both end here, because both run
                    // only while status is "8".
                    UserDetailsActivity.this.finish();
                }
            }
            else
            {
                // Covers non-200 codes, bodies without "true", and the "" code left after an
                // exception.
                Toast.makeText(UserDetailsActivity.this, "Status update failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts {"uid":...} to the details endpoint, parses the reply into the activity's fields in
     * doInBackground, and fills the views in onPostExecute on the main thread.
     */
    private class userDetailsAsyncTask extends AsyncTask<String,Integer,String>
    {
        String rCode = "", responseString = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarLL.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://apps.example/infocapture/get_user_detais/upload");

            try {
                // Shadows the activity's uid field; the value sent is the one passed to execute in
                // onCreate.
                String uid = params[0];

                JSONObject obj = new JSONObject();

                obj.put("uid", uid);

                HashMap<String, String> map =  InfogeonUtil.getCookieToken(UserDetailsActivity.this);
                String csfrToken = map.get("token");
                String cookie = map.get("Cookie");

                StringEntity se = new StringEntity(obj.toString());
                se.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
                httpPost.setEntity(se);
                httpPost.setHeader("X-CSRF-Token",csfrToken);
                httpPost.setHeader("Cookie",cookie);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int stCode = httpResponse.getStatusLine().getStatusCode();
                responseString = EntityUtils.toString(httpResponse.getEntity()).trim();
                rCode = String.valueOf(stCode);

                // For any other code, every parsed field stays null and onPostExecute skips all
                // view updates.
                if(rCode.equalsIgnoreCase("200"))
                {
                    // The user details are wrapped under the response's first key
                    String PivalueResponse = (String) new JSONObject(responseString).keys().next();
                    // Every field below is read from this inner object by its key.
                    String editResponse = JSONUtil.parseJSONResponse(responseString, PivalueResponse);
                    name = JSONUtil.parseJSONResponse(editResponse, "name");
                    mobile = JSONUtil.parseJSONResponse(editResponse, "mobile");
                    emailId = JSONUtil.parseJSONResponse(editResponse, "email_id");
                    invitedBy = JSONUtil.parseJSONResponse(editResponse, "invited_by");
                    invitedPhone = JSONUtil.parseJSONResponse(editResponse, "invited_phone");
                    invitedEmail = JSONUtil.parseJSONResponse(editResponse, "invited_email");
                    invitedOn = JSONUtil.parseJSONResponse(editResponse, "invited_on");
                    approvedBy = JSONUtil.parseJSONResponse(editResponse, "approved_by");
                    approvedPhone = JSONUtil.parseJSONResponse(editResponse, "approved_phone");
                    approvedEmail = JSONUtil.parseJSONResponse(editResponse, "approved_email");
                    approvedOn = JSONUtil.parseJSONResponse(editResponse, "approved_on");
                    profileImage = JSONUtil.parseJSONResponse(editResponse, "profile_image");
                    status = JSONUtil.parseJSONResponse(editResponse, "status");
                    userRole = JSONUtil.parseJSONResponse(editResponse, "role");
                    String groupList = JSONUtil.parseJSONResponse(editResponse, "group");

                    // A field whose value is the text "null" is shown as empty. profileImage,
                    // status, userRole and groupList do not get this mapping.
                    if(name.equals("null")) {
                        name  = "";
                    }

                    if(mobile.equals("null")) {
                        mobile  = "";
                    }

                    if(emailId.equals("null")) {
                        emailId  = "";
                    }

                    if(invitedBy.equals("null")) {
                        invitedBy  = "";
                    }

                    if(invitedPhone.equals("null")) {
                        invitedPhone  = "";
                    }

                    if(invitedEmail.equals("null")) {
                        invitedEmail  = "";
                    }

                    if(invitedOn.equals("null")) {
                        invitedOn  = "";
                    }

                    if(approvedBy.equals("null")) {
                        approvedBy  = "";
                    }

                    if(approvedPhone.equals("null")) {
                        approvedPhone  = "";
                    }

                    if(approvedEmail.equals("null")) {
                        approvedEmail  = "";
                    }

                    if(approvedOn.equals("null")) {
                        approvedOn  = "";
                    }

                    // Any address containing "@donotreply" is hidden rather than shown.
                    if(emailId.contains("@donotreply"))
                        emailId = "";

                    // Only the keys of the group object are kept, and its values are ignored. If
                    // groupList does not parse as an object, the exception skips the image
                    // download below, but rCode is already "200", so onPostExecute still runs with
                    // the fields parsed so far.
                    JSONObject jsonObj = new JSONObject(groupList);
                    Iterator<String> temp = jsonObj.keys();

                    while(temp.hasNext())
                    {
                        Object key = temp.next();
                        group.add(key);
                    }

                    // An empty URL skips the download and leaves bm null. The download runs here
                    // because doInBackground is off the main thread.
                    if(!profileImage.equalsIgnoreCase(""))
                    {
                        bm = getBitmapFromURL(profileImage);
                    }
                }

            } catch (Exception e) {
                // Caught after rCode is set, so a parse failure still returns "200".
                e.printStackTrace();
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String s) {
            progressBarLL.setVisibility(View.GONE);

            // If parsing stopped partway, a field read below can still be null. The resulting
            // exception is caught here, and any view not yet set keeps its layout text.
            try {
                if(s.equalsIgnoreCase("200"))
                {
                    // Hides the block controls when the viewer's role is not "4" and the viewed
                    // user's role is "4".
                    if(!(role.equals("4")) && userRole.equals("4"))
                    {
                        blockTv.setVisibility(View.GONE);
                        blockLL.setVisibility(View.GONE);
                    }

                    collapsingToolbarLayout.setTitle(name);

                    if(bm != null)
                    {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bm);
                        noImageTv.setVisibility(View.GONE);
                    }
                    else {

                        imageView.setVisibility(View.GONE);
                        noImageTv.setVisibility(View.VISIBLE);

                        // Initials come from the first two words. " Ana  Maria Lopez " trims and
                        // splits into [Ana, Maria, Lopez], giving "A M"; "bob" gives "B". An empty
                        // name splits to [""], which matches neither branch, so no text is set.
                        String name_split[] = name.trim().split(" +");

                        if(name_split.length == 1 && name_split[0].length() > 0)
                        {
                            noImageTv.setText(name_split[0].toUpperCase().charAt(0)+"");
                        }else if(name_split.length >= 2)
                        {
                            noImageTv.setText(name_split[0].toUpperCase().charAt(0)+" "+
                                    name_split[1].toUpperCase().charAt(0));
                        }
                    }

                    // Html.fromHtml renders each label in bold, followed by the plain value.
                    userEmail.setText(Html.fromHtml("<b>Email : </b>"+emailId));
                    userMobile.setText(Html.fromHtml("<b>Contact no : </b>"+mobile));
                    inviterMobile.setText(Html.fromHtml("<b>Contact no : </b>"+invitedPhone));
                    inviterName.setText(Html.fromHtml("<b>Name : </b>"+invitedBy));
                    inviterEmail.setText(Html.fromHtml("<b>Email ID : </b>"+invitedEmail));
                    inviterDate.setText(Html.fromHtml("<b>Invited On : </b>"+invitedOn));

                    // Joins the group keys with <br> between them and none after the last. [A, B,
                    // C] becomes "A<br>B<br>C", which shows as three lines.
                    String grpJoin = "";
                    for(int i = 0; i < group.size(); i++)
                    {
                        grpJoin = grpJoin+group.get(i);
                        if((i+1) != group.size())
                        {
                            grpJoin += "<br>";
                        }
                    }

                    grpTv.setText(Html.fromHtml(grpJoin));
                    approverName.setText(Html.fromHtml("<b>Name : </b>"+approvedBy));
                    approvalMobile.setText(Html.fromHtml("<b>Contact no : </b>"+approvedPhone));
                    approvalEmail.setText(Html.fromHtml("<b>Email ID : </b>"+approvedEmail));
                    approvedDate.setText(Html.fromHtml("<b>Approved On : </b>"+approvedOn));

                    // Only the block button's text and background change for "0" and "7"; its
                    // visibility is left as onCreate and the role check above set it.
                    if(status.equals("0"))
                    {
                        blockTv.setText("Block User");
                        blockTv.setBackgroundResource(R.drawable.block_btn);
                    }
                    else if(status.equals("7"))
                    {
                        blockTv.setText("Unblock User");
                        blockTv.setBackgroundResource(R.drawable.unblock_btn);
                    }
                    else if(status.equalsIgnoreCase("8")) {

                        // For status "8", a viewer with role "8" sees the pending label with white
                        // background and orange text. A viewer with role "4" sees the approve and
                        // deny buttons. Any other role changes nothing here.
                        if(role.equals("8")) {
                            approveDenyLL.setVisibility(View.GONE);
                            blockTv.setVisibility(View.GONE);
                            pendingApproval.setVisibility(View.VISIBLE);
                            tvPendingApproval.setBackgroundColor(getResources().getColor(R.color.white));
                            tvPendingApproval.setTextColor(getResources().getColor(R.color.orange_pending));
                        }
                        else if(role.equals("4"))
                        {
                            approveDenyLL.setVisibility(View.VISIBLE);
                            blockTv.setVisibility(View.GONE);
                            pendingApproval.setVisibility(View.GONE);
                            tvPendingApproval.setBackgroundResource(R.drawable.pending_button);}
                    }else if(status.equals("1") || status.equals("3")){
                        // Status "1" or "3" hides approve, deny, block and pending, and shows the
                        // not-accepted layout.
                        approveDenyLL.setVisibility(View.GONE);
                        blockTv.setVisibility(View.GONE);
                        pendingApproval.setVisibility(View.GONE);
                        notAccepted.setVisibility(View.VISIBLE);
                        tvNotAccepted.setBackgroundResource(R.drawable.block_btn);
                    }
                }


            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from doInBackground, so the blocking connection runs off the main thread. It
         * returns null after an IOException.
         */
        public Bitmap getBitmapFromURL(String src) {
            HttpURLConnection connection = null;
            try {
                Log.e("src",src);
                URL url = new URL(src);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null without throwing when the bytes are not a decodable
                // image, so bm can be null even when the download succeeds.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                Log.e("Bitmap","returned");
                return myBitmap;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Exception", e.getMessage());
                return null;
            } finally {
                // Disconnects on both the success and the exception path, after the return value
                // has been computed.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
