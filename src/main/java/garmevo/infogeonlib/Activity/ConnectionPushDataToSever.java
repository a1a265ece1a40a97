/*
 * Pushes data captured offline to the backend when the device is online and a user id is stored:
 * web-form reports with photo, video and voice files, account records, content-module results,
 * chat messages, leads and pulse-check questions and answers. onHandleIntent loads preferences,
 * cookie, token and an S3 client. getUserData then probes the session and calls setAllPendingData
 * on a 200, or on 401/403 runs LoginBackground, which refreshes cookie and token before calling
 * it. Each HttpPost built here sends the static cookie and token as headers, and results are
 * written back through InfogeonDatabaseHandler. Report uploads run on extra threads that
 * coordinate through the static subMaps map.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;
import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.GoogleAnalyticsApplication;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConnectionPushDataToSever extends IntentService {
    /**
     * Passed as the status filter when querying pending report JSON and pending pulse-check
     * questions, so both queries select rows whose status is "0".
     */
    private static final String IS_UPLOADED = "0";
    /**
     * Session cookie sent as the Cookie header on every HttpPost here. It is static, so all
     * instances and the report threads share it. onHandleIntent loads it from
     * InfogeonUtil.getCookieToken and LoginBackground replaces it after a background login.
     */
    private static String cookie;
    /**
     * CSRF token sent as the X-CSRF-Token header. Like cookie, it is static, set in onHandleIntent
     * and replaced by LoginBackground.
     */
    private static String token;
    /**
     * Report sids currently being uploaded, with each key mapped to itself. Code here only reads
     * or writes it while holding its own monitor, so a claim in setReportDataSynchronise and the
     * removal at the end of uploadReportJSONToServer cannot interleave.
     */
    public static HashMap<Integer, Integer> subMaps = new HashMap<Integer, Integer>();
    /**
     * Editor over the "infogeon" preferences. LoginBackground uses it to persist the refreshed
     * token and cookie.
     */
    SharedPreferences.Editor editSharedPreferences;
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * GUIDs of the pulse-check questions put into the outgoing payload. uploadPulseCheckQuestion
     * fills it and the AsyncTask in uploadQuestionToServer reads it after a 200 to mark those
     * questions.
     */
    List<String> pulseCheckQuestionGuid;
    /**
     * GUIDs of the pulse-check answers in the outgoing payload. uploadPulseCheckRespond fills it
     * and uploadAnswersToServer reads it to update the answer status.
     */
    List<String> pulseCheckAnswerRespondedGuid;
    private SharedPreferences sharedPreferences;
    /**
     * Path suffix read from the login_url string resource. LoginBackground appends it to the base
     * URL to form the login endpoint.
     */
    private String compnay_login_url = "";
    /**
     * Stored username and password. They are used only by LoginBackground, and only when both are
     * non-empty.
     */
    private String userEmail;
    private String userPassword;
    /**
     * IntentService uses this name for its worker thread. Intents are handled one at a time on
     * that thread.
     */
    public ConnectionPushDataToSever() {
        super("ConnectionPushDataToSever");
    }
    /**
     * S3 client built by credentialsProvider before any report upload. uploadReportJSONToServer
     * uses it for the blocking putObject calls, which run on report threads, not on the main
     * thread.
     */
    AmazonS3 s3;

    /**
     * Google Analytics tracker that receives non-fatal exception hits from several catch blocks.
     * It is assigned inside the first try in onHandleIntent.
     */
    Tracker tracker;
    /**
     * Firebase Storage handle used by offlinePhotoChatUpload to upload chat images before their
     * messages are written.
     */
    FirebaseStorage storage;

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.v("SRV", "Internet Connection: Called");
            // The "infogeon" preferences hold username, password, uid, cmid and registration_id,
            // all of which are read by methods in this class.
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            userEmail=sharedPreferences.getString("username","");
            userPassword=sharedPreferences.getString("password","");

            GoogleAnalyticsApplication application=(GoogleAnalyticsApplication)getApplication();
            // Each exception hit sent later goes through this tracker. If the cast or lookup
            // throws, the empty catch swallows the error and processing continues.
            tracker=application.getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);


        } catch (Exception e) {
        }
        // An empty uid means no user is signed in. The check below then skips all uploading and
        // only logs.
        String userID=sharedPreferences.getString("uid","");

        Resources res = getResources();
        // The resource is read on every intent, before the online check, so LoginBackground always
        // has the path suffix.
        compnay_login_url=res.getString(R.string.login_url);

        try {
            storage = FirebaseStorage.getInstance();
            // Building the policy from an empty builder installs a VM policy that detects nothing.
            // This replaces whatever VM policy the process had before.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } catch (Exception e) {
        }
        // Uploads start only when InfogeonUtil.isOnline reports a connection and a uid is stored.
        // Otherwise the intent ends after logging.
        if (InfogeonUtil.isOnline(this)&&!userID.equals("")) {
            // Cookie and token are loaded before any request is made. getUserData and every upload
            // method read them through the static fields.
            HashMap<String, String> getCookieToken = InfogeonUtil.getCookieToken(this);
            cookie = getCookieToken.get("Cookie");
            token = getCookieToken.get("token");
            // A new handler and empty GUID lists are created for each intent, so GUIDs collected
            // by an earlier intent are not carried over.
            infogeonDatabaseHandler= new InfogeonDatabaseHandler(this);
            pulseCheckQuestionGuid=new ArrayList<String>();
            pulseCheckAnswerRespondedGuid=new ArrayList<String>();

            // The S3 client must exist before getUserData, because the report threads started from
            // setAllPendingData call s3.putObject.
            credentialsProvider();
            getUserData();
        } else {
            Log.v("SR", "Internet Connection: From Wifi Not Present");
        }

    }


    /**
     * Only starting the worker thread is synchronized. The thread runs after the lock is released,
     * so several sweeps can walk overlapping lists. A report is claimed in subMaps under its lock,
     * and only while it is still pending, so one in progress or already sent is skipped.
     */
    private void setReportDataSynchronise(final List<WebformReportDataJSON> jsonReportList) {
        // Example of a sweep: with sids 12 and 15 pending, the thread fetches the media details
        // for 12, claims it and uploads it, then does the same for 15. A sid claimed by another
        // thread, or no longer pending, is passed over.
        synchronized (this) {
            if (jsonReportList.size() > 0) {
                new Thread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < jsonReportList.size(); i++) {
                            try {
                                // The media-field details are read before the claim, so they are
                                // fetched even for a sid that turns out to be skipped.
                                List<PeriodicDoneReportDetailsBean> periodicReportDetailsBean = getReportDetailsData(jsonReportList.get(i).getSid());
                                boolean claimed;
                                synchronized (subMaps) {
                                    // The conditions short-circuit. put runs only when the sid is
                                    // absent and still pending in the database, and put returns
                                    // null because the key was absent. Example: sid 12 missing and
                                    // pending gives claimed true. A second thread then finds 12
                                    // present and skips it.
                                    claimed = subMaps.get(jsonReportList.get(i).getSid()) == null && infogeonDatabaseHandler.isWebfromReportDataJSONPending(jsonReportList.get(i).getSid())
                                            && subMaps.put(jsonReportList.get(i).getSid(), jsonReportList.get(i).getSid()) == null;
                                }
                                if (claimed) {
                                    // uploadReportJSONToServer puts the sid again, which has no
                                    // effect since it is already present, and removes it when it
                                    // finishes.
                                    uploadReportJSONToServer(jsonReportList.get(i).getFullJson(), String.valueOf(jsonReportList.get(i).getNid()), periodicReportDetailsBean, jsonReportList.get(i).getSid(), jsonReportList.get(i).getLatitude(), jsonReportList.get(i).getLongitude());
                                }
                            } catch (Exception e) {
                                // The catch sits inside the loop, so an error on one report only
                                // skips that report and the sweep moves on to the next index.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Runs every upload family in a fixed order. Reports go to a background thread, so they
     * proceed alongside the rest. Each account family sits in its own try, so a failure in one
     * does not stop the next. The content, chat and lead methods catch their own errors.
     */
    private void setAllPendingData() {
        try {
            // Rows with status "0" in the report JSON table. An empty list starts no thread.
            List<WebformReportDataJSON> jsonReportList = getJSONReportList();
            System.out.println("JSON List size:" + jsonReportList.size());
            if (jsonReportList.size() > 0) {
                setReportDataSynchronise(jsonReportList);
            }

            //setting data to upload , account , account address , account profile , deleted account
            try {
                // Each pending account is posted synchronously, one request at a time.
                List<AccountPendingBean> allPendingAccounts = infogeonDatabaseHandler.getAllPendingAccount();
                for (AccountPendingBean account : allPendingAccounts) {
                    // Upload status "2" is what uploadAccountData stores when the server answers
                    // "2". Such accounts are not posted again by later sweeps.
                    if (!account.getUpload_status().equals("2")) {
                        uploadAccountData(account.getJson(), account.getId());
                    }
                }
            }catch (Exception e){

            }
            try{

                // Addresses are posted one by one. uploadAddressData deletes the pending row or
                // marks the owning account, depending on the result.
                List<AccountPendingBean> allPendingAccountAddress = infogeonDatabaseHandler.getAllPendingAccountAddress();
                for (AccountPendingBean accountAddress : allPendingAccountAddress) {
                    uploadAddressData(accountAddress.getJson(), accountAddress.getId());
                }
                }catch (Exception e){

            }
            try{
                // Profiles are keyed by guid rather than id. Only a result of "1" removes the
                // pending row.
                List<AccountPendingBean> allPendingAccountProfile = infogeonDatabaseHandler.getAllPendingAccountProfile();
                for (AccountPendingBean accountProfile : allPendingAccountProfile) {
                    uploadAccountProfileData(accountProfile.getJson(), accountProfile.getGuid());
                }
            }catch (Exception e){

            }
            try{
                // The numeric id is passed as a string into uploadDeletedData's guid parameter.
                // That method deletes the pending delete row with it.
                List<AccountPendingBean>  allPendingDeleteAccounts = infogeonDatabaseHandler.getAllPendingAccountDelete();
                for (AccountPendingBean deleteAccount : allPendingDeleteAccounts) {
                    uploadDeletedData(deleteAccount.getJson(), String.valueOf(deleteAccount.getId()));
                    System.out.println("deleted account");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            //content offline webservices
            getPendingModuleFeedbackJson();
            getPendingModulePointsJson();
            getPendingDocumentMetricsJson();
            getPendingModuleQuizJson();
            getPendingModuleScormJson();

            // Chat rows with a photo are uploaded asynchronously through Firebase Storage. Rows
            // without a photo are written straight away.
            pendingChatListUploaded();

            //lead webServices
            getPendingLeadDataJson();
            getPendingLeadActionDataJson();
            // Both payloads are built first, which fills the GUID lists. Either is null when there
            // are no rows or when building throws, and in that case nothing is posted.
            JSONObject pulseQuestions = uploadPulseCheckQuestion(), pulseAnswers = uploadPulseCheckRespond();
            // The two posts run as AsyncTasks, so this method returns without waiting for them.
            if (pulseQuestions != null) uploadQuestionToServer(pulseQuestions);
            if (pulseAnswers != null) uploadAnswersToServer(pulseAnswers);
        } catch (Exception e) {
        }
    }

    /**
     * Gets every submitted field for the sid, passing an empty second filter, and keeps only
     * fields whose type is photo, voice or video, compared without regard to case. Each kept field
     * becomes a bean with id, value and type. The list is empty when there is no media.
     */
    private List<PeriodicDoneReportDetailsBean> getReportDetailsData(int sid) {
        List<WebformReportDataBean> submittedReportDetails = infogeonDatabaseHandler.getSubmittedReportDetails(String.valueOf(sid), "");
        List<PeriodicDoneReportDetailsBean> fileList = new ArrayList<PeriodicDoneReportDetailsBean>();
        for (WebformReportDataBean webformReportData : submittedReportDetails) {
            if (webformReportData.getFieldType().equalsIgnoreCase("photo") || webformReportData.getFieldType().equalsIgnoreCase("voice") || webformReportData.getFieldType().equalsIgnoreCase("video")) {
                PeriodicDoneReportDetailsBean report = new PeriodicDoneReportDetailsBean();
                report.setFieldId(webformReportData.getFieldId());
                report.setFieldValue(webformReportData.getFieldValue());
                report.setFieldType(webformReportData.getFieldType());
                fileList.add(report);
            }
        }

        return fileList;
    }
    /**
     * Builds {"data":[{guid, created_time, answer}, ...]} from the answers returned for an empty
     * filter. Each GUID is added to pulseCheckAnswerRespondedGuid as its object is built. The
     * method returns null when there are no rows or when an exception occurs.
     */
    private JSONObject uploadPulseCheckRespond() {
        JSONObject json = null;
        try {
            List<RespondQuestionBean> allPulseCheckQuestion = infogeonDatabaseHandler.getPulseCheckUploadRespondDataToUploadToServer("");
            if (allPulseCheckQuestion.size() > 0) {
                json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (RespondQuestionBean pulseCheckBean : allPulseCheckQuestion) {
                    JSONObject respondedQuestionObject = new JSONObject();
                    // The GUID is recorded before its object is added. If a later put throws, the
                    // list can hold GUIDs whose payload was discarded, because the method then
                    // returns null.
                    pulseCheckAnswerRespondedGuid.add(pulseCheckBean.getGuid());
                    System.out.println("pulse to updated>>>" + pulseCheckBean.getGuid());
                    respondedQuestionObject.put("guid", pulseCheckBean.getGuid());
                    respondedQuestionObject.put("created_time", pulseCheckBean.getSubmittedTime());
                    respondedQuestionObject.put("answer", pulseCheckBean.getAnsweredValue());
                    jsonArray.put(respondedQuestionObject);
                }

                json.put("data", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(),
                    e)).setFatal(false).build());
        }


        return json;
    }
    /**
     * Builds {"data":[{guid, assigned_group, question, question_type, created_time}, ...]} from
     * the questions with status "0", and collects each GUID in pulseCheckQuestionGuid. The method
     * returns null when there are none or when building fails.
     */
    private JSONObject uploadPulseCheckQuestion() {
        JSONObject json = null;
        try {
            List<PulseCheckCreatedQuestionBean> allPulseCheckQuestion = infogeonDatabaseHandler.getPulseCheckQuestion(IS_UPLOADED);
            if (allPulseCheckQuestion.size() > 0) {
                json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (PulseCheckCreatedQuestionBean pulseCheckBean : allPulseCheckQuestion) {
                    JSONObject questionObject = new JSONObject();
                    pulseCheckQuestionGuid.add(pulseCheckBean.getGuid());
                    questionObject.put("guid", pulseCheckBean.getGuid());
                    questionObject.put("assigned_group", pulseCheckBean.getAssignedGroup());
                    questionObject.put("question", pulseCheckBean.getQuestionTitle());
                    questionObject.put("question_type", pulseCheckBean.getQuestionType());
                    questionObject.put("created_time", pulseCheckBean.getCreatedDate());
                    jsonArray.put(questionObject);
                }

                json.put("data", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(),
                    e)).setFatal(false).build());

        }
        return json;
    }
    /**
     * Posts the question payload in an AsyncTask. doInBackground returns "TRUE" only on HTTP 200
     * and an empty string otherwise. The response body is read but does not affect the result.
     */
    private void uploadQuestionToServer(final JSONObject json) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String thirdResult = "";
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/pulse_check/add_questions");
                    StringEntity entity = new StringEntity(json.toString());
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(entity);
                    post.setHeader("X-CSRF-Token", token);
                    post.setHeader("Cookie", cookie);
                    HttpResponse response = client.execute(post);
                    String test = EntityUtils.toString(response.getEntity()).trim();
                    int responseCode = response.getStatusLine().getStatusCode();

                    // The status code is compared as text, so only exactly 200 counts. A 201 or
                    // 204 leaves the result empty and no question is marked.
                    if (String.valueOf(responseCode).equalsIgnoreCase("200")) {
                        thirdResult = "TRUE";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(),
                            e)).setFatal(false).build());

                }

                return thirdResult;
            }

            // A non-empty result means the post returned 200. Every GUID collected while building
            // the payload is then marked through updatePulseCheckQuestionData.
            protected void onPostExecute(String aBoolean) {
                if (!aBoolean.isEmpty()) {
                    for (String question : pulseCheckQuestionGuid) {
                        infogeonDatabaseHandler.updatePulseCheckQuestionData(question);
                    }
                }
            }
        }.execute(null, null, null);
    }
    /**
     * Posts the answer payload in an AsyncTask. The result is "TRUE" only on HTTP 200.
     */
    private void uploadAnswersToServer(final JSONObject json) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String thirdResult = "";
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/pulse_check/store_answers");
                    StringEntity entity = new StringEntity(json.toString());
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                    post.setEntity(entity);
                    post.setHeader("X-CSRF-Token", token);
                    post.setHeader("Cookie", cookie);
                    HttpResponse response = client.execute(post);
                    String test = EntityUtils.toString(response.getEntity()).trim();
                    int responseCode = response.getStatusLine().getStatusCode();
                    System.out.println("pilse >>>response>>>" + test);

                    System.out.println("response code>>>" + responseCode);
                    if (String.valueOf(responseCode).equalsIgnoreCase("200")) {
                        thirdResult = "TRUE";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(),
                            e)).setFatal(false).build());
                }

                return thirdResult;
            }

            protected void onPostExecute(String aBoolean) {
                if (!aBoolean.isEmpty()) {
                    try {
                        // Beans carrying only the GUID are enough for
                        // updatePulseCheckUploadRespondDataStatus, which updates all of them in
                        // one call.
                        List<RespondQuestionBean> updateList = new ArrayList<RespondQuestionBean>();
                        for (String question : pulseCheckAnswerRespondedGuid) {
                            RespondQuestionBean updateRespondBean = new RespondQuestionBean();
                            updateRespondBean.setGuid(question);
                            updateList.add(updateRespondBean);
                            System.out.println("pulse updated>>>" + question);
                        }
                        infogeonDatabaseHandler.updatePulseCheckUploadRespondDataStatus(updateList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(),
                                e)).setFatal(false).build());
                    }
                }
            }
        }.execute(null, null, null);
    }
    //<editor-fold desc="Report, account and login">
    private List<WebformReportDataJSON> getJSONReportList() {
        // Pending report rows are those with status "0". Both the initial sweep and the sweep
        // started after each posted report read this list.
        List<WebformReportDataJSON> jsonDataList = infogeonDatabaseHandler.retrieveWebfromReportDataJSON(IS_UPLOADED);
        return jsonDataList;
    }
    /**
     * Uploads each media file of one report to S3, registers it with the file-path service to
     * obtain an fid, and puts [fid] in place of the field's value in the stored JSON. The report
     * is posted only if every step succeeded, and the server's answer then sets the row's status
     * and server sid. If any file step fails, isUploaded becomes false, nothing is posted and the
     * row stays pending for a later sweep.
     */
    private void uploadReportJSONToServer(final String jsonData, final String reportId, List<PeriodicDoneReportDetailsBean> periodicDoneReportDetailsBean, final int sid, final String latitude, final String longitude) {
        try {
            // Marks this sid as in progress so other sweep threads skip it. The removal at the
            // end sits after the catch, so it runs on success and failure alike.
            synchronized (subMaps) {
                subMaps.put(sid, sid);
            }
            // Both the uid and the company id go into S3 object keys. The uid is also part of each
            // generated file name.
            String userId = sharedPreferences.getString("uid", "");

            String companyId = sharedPreferences.getString("cmid", "");
            boolean isUploaded = true;
            // Maps field id to the file name already put to S3 for this sid and report. A retry
            // can then skip the S3 upload and only register the stored name again.
            HashMap<Integer, String> periodicReportDetailsBeen = infogeonDatabaseHandler.getUploadedFileInfo(String.valueOf(sid), String.valueOf(reportId));

            // The stored JSON is expected to be {"data":{"data":{fieldId: value, ...}, "guid",
            // "due_date", "cust_guid", ...}}. getNNIDDataObject is the inner field map, which is
            // edited in place and posted as "data".
            JSONObject allValueJSON = (JSONObject) new JSONTokener(jsonData).nextValue();
            JSONObject getInfoformDataObject = allValueJSON.getJSONObject("data");
            JSONObject getNNIDDataObject = getInfoformDataObject.getJSONObject("data");
            String fileId = "";
            for (PeriodicDoneReportDetailsBean dpdrDetailsBean : periodicDoneReportDetailsBean) {
                if (dpdrDetailsBean.getFieldType().equalsIgnoreCase("video")) {
                    String mResult = "";
                    String filePath = dpdrDetailsBean.getFieldValue();
                    // No stored name means this field's file was never put to S3, so it is
                    // uploaded now under a new name.
                    if (periodicReportDetailsBeen.get(dpdrDetailsBean.getFieldId()) == null) {
                        String fileName = reportId + "_" + String.valueOf(dpdrDetailsBean.getFieldId());
                        // Example: reportId "55", fieldId 7, uid "9" and unix time T give
                        // "report-9-T-55_7.mp4". The time part makes a name generated on a later
                        // attempt differ from an earlier one.
                        String finalFileName = "report" + "-" + userId + "-" + InfogeonUtil.getUnixTime() + "-" + fileName + ".mp4";
                        filePath=dpdrDetailsBean.getFieldValue();
                        File newFile = new File(filePath);
                        // If the file is missing, nothing is uploaded and the field keeps its
                        // value from the stored JSON. isUploaded is not changed, so the report can
                        // still be posted.
                        if (newFile.exists()) {
                            System.out.println("mResult videooo>>>>>>>" + finalFileName);
                            try {

                                // The object key is the company id, then "checkin-files", then the
                                // generated name. The put is a blocking call on this report
                                // thread.
                                PutObjectRequest putObjectRequest = new PutObjectRequest("example-bucket", "apps.vendor.example/" + companyId + "/checkin-files/" + finalFileName, new File(filePath));
                                s3.putObject(putObjectRequest);
                                mResult = "success";
                            } catch (Exception e) {
                                e.printStackTrace();

                                // The loop goes on to the other fields, but this flag alone keeps
                                // the report from being posted in this attempt.
                                isUploaded = false;
                            }
                            if (!mResult.equals("")) {
                                // The name is recorded as soon as S3 accepts the file. If
                                // registration below fails, a retry takes the else branch and
                                // reuses this name without uploading again.
                                infogeonDatabaseHandler.insertWebformUploadedFileData(reportId, String.valueOf(sid), String.valueOf(dpdrDetailsBean.getFieldId()), finalFileName);
                                // The file-path service is given the S3 name and the extension and
                                // answers with JSON containing "fid". An empty fid or "0" counts
                                // as a failed registration.
                                fileId = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(finalFileName, "mp4", cookie, token), "fid");
                                if (!fileId.isEmpty() && (!(fileId.equals("0")))) {
                                    JSONArray jArray = new JSONArray();
                                    jArray.put(fileId);
                                    // The field value becomes a one-element array, for example
                                    // {"7":["1234"]}, in place of the local path.
                                    getNNIDDataObject.put(String.valueOf(dpdrDetailsBean.getFieldId()), jArray);
                                } else {
                                    isUploaded = false;
                                }
                            }
                        }
                    } else {
                        // The file is already on S3 from an earlier attempt, so only registration
                        // runs, using the recorded name, to get a fresh fid.
                        fileId = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(periodicReportDetailsBeen.get(dpdrDetailsBean.getFieldId()), "mp4", cookie, token), "fid");
                        if (!fileId.isEmpty() && (!(fileId.equals("0")))) {
                            JSONArray jArray = new JSONArray();
                            jArray.put(fileId);
                            getNNIDDataObject.put(String.valueOf(dpdrDetailsBean.getFieldId()), jArray);
                        } else {
                            isUploaded = false;
                        }
                    }
                } else if (dpdrDetailsBean.getFieldType().equalsIgnoreCase("photo")) {
                    String mResult = "";
                    String filePath = dpdrDetailsBean.getFieldValue();

                    if (periodicReportDetailsBeen.get(dpdrDetailsBean.getFieldId()) == null) {
                        String fileName = reportId + "_" + String.valueOf(dpdrDetailsBean.getFieldId());
                        // Photos follow the video flow with a ".png" suffix and "png" as the type
                        // passed to the file-path service.
                        String finalFileName = "report" + "-" + userId + "-" + InfogeonUtil.getUnixTime() + "-" + fileName + ".png";
                        filePath=dpdrDetailsBean.getFieldValue();
                        File newFile = new File(filePath);
                        if (newFile.exists()) {
                            try {

                                PutObjectRequest putObjectRequest = new PutObjectRequest("example-bucket", "apps.vendor.example/" + companyId + "/checkin-files/" + finalFileName, new File(filePath));
                                s3.putObject(putObjectRequest);
                                mResult = "success";
                            } catch (Exception e) {
                                mResult = "";
                                e.printStackTrace();
                                isUploaded = false;
                            }
                            if (!mResult.equals("")) {
                                infogeonDatabaseHandler.insertWebformUploadedFileData(reportId, String.valueOf(sid), String.valueOf(dpdrDetailsBean.getFieldId()), finalFileName);
                                fileId = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(finalFileName, "png", cookie, token), "fid");
                                if (!fileId.isEmpty() && (!(fileId.equals("0")))) {
                                    JSONArray jArray = new JSONArray();
                                    jArray.put(fileId);
                                    getNNIDDataObject.put(String.valueOf(dpdrDetailsBean.getFieldId()), jArray);
                                } else {
                                    isUploaded = false;
                                }
                            }
                        }
                    } else {
                        // Re-registration of a photo stored on S3 by an earlier attempt.
                        fileId = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(periodicReportDetailsBeen.get(dpdrDetailsBean.getFieldId()), "png", cookie, token), "fid");
                        if (!fileId.isEmpty() && (!(fileId.equals("0")))) {
                            JSONArray jArray = new JSONArray();
                            jArray.put(fileId);
                            getNNIDDataObject.put(String.valueOf(dpdrDetailsBean.getFieldId()), jArray);
                        } else {
                            isUploaded = false;
                        }
                    }

                } else if (dpdrDetailsBean.getFieldType().equalsIgnoreCase("voice")) {
                    // For voice, getFieldValue is a bare name. The file is resolved under the
                    // voice directory and the report id, with ".mp3" appended.
                    if (periodicReportDetailsBeen.get(dpdrDetailsBean.getFieldId()) == null) {
                        String mResult = "";
                        String filePath = dpdrDetailsBean.getFieldValue();
                        // Voice files are read from <external
                        // files>/VOICE_DIRECTORY_NAME/<reportId>/<fieldValue>.mp3, not from a full
                        // path. As with photo and video, a missing file is skipped before the put.
                        File fileMusic = new File(getExternalFilesDir(InfogeonUtil.VOICE_DIRECTORY_NAME) + File.separator + reportId + File.separator + filePath + ".mp3");
                        String fileName = reportId + "_" + String.valueOf(dpdrDetailsBean.getFieldId());
                        String finalFileName = "report" + "-" + userId + "-" + InfogeonUtil.getUnixTime() + "-" + fileName + ".mp3";
                        if (fileMusic.exists()) {
                        try {
                            PutObjectRequest putObjectRequest = new PutObjectRequest("example-bucket", "apps.vendor.example/" + companyId + "/checkin-files/" + finalFileName, fileMusic);
                            s3.putObject(putObjectRequest);
                            mResult = "success";
                        } catch (Exception e) {
                            e.printStackTrace();
                            mResult = "";
                            isUploaded = false;
                        }
                        if (!mResult.equals("")) {
                            infogeonDatabaseHandler.insertWebformUploadedFileData(reportId, String.valueOf(sid), String.valueOf(dpdrDetailsBean.getFieldId()), finalFileName);
                            // Voice files are registered with type "mp3". A success fills the
                            // field the same way as photo and video.
                            fileId = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(finalFileName, "mp3", cookie, token), "fid");
                            if (!fileId.isEmpty() && (!(fileId.equals("0")))) {
                                JSONArray jArray = new JSONArray();
                                jArray.put(fileId);
                                getNNIDDataObject.put(String.valueOf(dpdrDetailsBean.getFieldId()), jArray);
                            } else {
                                isUploaded = false;
                            }
                        }
                        }
                    } else {
                        // Re-registration of a voice file stored on S3 by an earlier attempt.
                        fileId = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(periodicReportDetailsBeen.get(dpdrDetailsBean.getFieldId()), "mp3", cookie, token), "fid");
                        if (!fileId.isEmpty() && (!(fileId.equals("0")))) {
                            JSONArray jArray = new JSONArray();
                            jArray.put(fileId);
                            getNNIDDataObject.put(String.valueOf(dpdrDetailsBean.getFieldId()), jArray);
                        } else {
                            isUploaded = false;
                        }
                    }
                }
            }

            // The body is {"data":{"location":{longitude, latitude}, "data": fields, "nid",
            // "guid", "due_date", "cust_guid", optional "points_data", "code_data"}}. guid,
            // due_date and cust_guid must exist in the stored JSON, or getString throws, the catch
            // runs and the row stays pending.
            if (isUploaded) {
                JSONObject jobb2 = new JSONObject();
                jobb2.put("longitude", longitude);
                jobb2.put("latitude", latitude);
                JSONObject jobb2final = new JSONObject();
                jobb2final.put("location", jobb2);
                jobb2final.put("data", getNNIDDataObject);
                jobb2final.put("nid", reportId);
                jobb2final.put("guid", allValueJSON.getJSONObject("data").getString("guid"));
                jobb2final.put("due_date", allValueJSON.getJSONObject("data").getString("due_date"));
                jobb2final.put("cust_guid", allValueJSON.getJSONObject("data").getString("cust_guid"));
                if(allValueJSON.getJSONObject("data").has("code_data")) {
                    jobb2final.put("code_data", allValueJSON.getJSONObject("data").getJSONArray("code_data"));
                }
                if(allValueJSON.getJSONObject("data").has("points_data")){
                    jobb2final.put("points_data",allValueJSON.getJSONObject("data").getJSONArray("points_data") );
                }
                // code_data ends up as the stored array when present and as 0 when absent. The
                // earlier conditional put only ever writes the same array.
                if(allValueJSON.getJSONObject("data").has("code_data")){
                    jobb2final.put("code_data",allValueJSON.getJSONObject("data").getJSONArray("code_data") );
                }else {
                    jobb2final.put("code_data", 0);
                }
                JSONObject finalJsonUpload = new JSONObject();
                finalJsonUpload.put("data", jobb2final);
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/infoform_upload/retrieve");
                String finalJsonData = finalJsonUpload.toString();
                StringEntity entity = new StringEntity(finalJsonData);
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(entity);
                post.setHeader("X-CSRF-Token", token);
                post.setHeader("Cookie", cookie);
                HttpResponse response = client.execute(post);
                String test = EntityUtils.toString(response.getEntity()).trim();
                System.out.println("Response message: " + test);
                int responseCode = response.getStatusLine().getStatusCode();
                // status starts as "FALSE", so a response without "status" falls to the branches
                // that test for "false".
                String status = "FALSE";
                String updatedSid;
                String message;
                // If "status" parses but "sid" does not, status keeps the parsed value and
                // updatedSid becomes "0". A non-JSON body leaves status "FALSE" and updatedSid
                // "0".
                try {
                    JSONObject json = new JSONObject(test);
                    status = json.getString("status");
                    updatedSid = json.getString("sid");
                    try {
                    message = json.getString("data");
                    }catch (Exception e){
                        message="";
                    }
                } catch (Exception e) {
                    updatedSid = "0";
                    message = "";
                }
                // Status mapping: "true" with any sid other than "-1" sets local status "1".
                // "false" with "-1" sets "-1" and stores the server's data text, and "false" with
                // "-2" or "-3" stores that code. Any other combination leaves the status
                // unchanged. Example: {"status":"true","sid":"812"} sets status "1" and server sid
                // 812.
                if (status.equalsIgnoreCase("true") && !(updatedSid.equals("-1"))) {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "1", "");
                } else if(status.equalsIgnoreCase("false") && (updatedSid.equals("-1"))){
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid),"-1",message);
                }else if(status.equalsIgnoreCase("false") && (updatedSid.equals("-2"))){
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid),"-2","");

                }
                else if(status.equalsIgnoreCase("false") && (updatedSid.equals("-3"))){
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid),"-3","");
                }

                // The server sid is written whatever the branch, including "0" when the response
                // could not be parsed.
                infogeonDatabaseHandler.updateWebfromReportDataServerSid(String.valueOf(sid), updatedSid);

                //outbox viewpaer data upload notification method.
                outboxNotificationAction(1);
                // Each posted report starts another sweep thread over the rows still pending. This
                // sid is still in subMaps at that moment and is removed only below.
                List<WebformReportDataJSON> jsonReportList = getJSONReportList();
                System.out.println("JSON List inside size:" + jsonReportList.size());
                if (jsonReportList.size() > 0) {
                    setReportDataSynchronise(jsonReportList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder().setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(Thread.currentThread().getName(),
                    e)).setFatal(false).build());


        }
        try {
            synchronized (subMaps) {
                subMaps.remove(sid);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Posts one pending account and reads "result" from the body on HTTP 200. "1" deletes the
     * pending row and sets the account's upload status to "0". "2" marks the pending row "2",
     * which setAllPendingData then skips, and sets the account status to "1". Any other value
     * changes nothing.
     */
    private void uploadAccountData(final String jsonString, final int id) {
        String result ="FALSE";
        try{
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/add_accounts/upload");
            StringEntity entity = new StringEntity(jsonString);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = client.execute(post);
            String test = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + test);
            int responseCode = response.getStatusLine().getStatusCode();
            if (String.valueOf(responseCode).equalsIgnoreCase("200")) {
                System.out.println("Response message: " + test);
                JSONObject json = new JSONObject(test);
                result = json.getString("result").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // "FALSE" remains when the request failed, the code was not 200 or the body had no
            // "result". In those cases no row changes and no broadcast is sent.
            if(!(result.equalsIgnoreCase("FALSE"))){

                    if(result.equals("1")){
                        infogeonDatabaseHandler.deletePendingAccountData(String.valueOf(id));
                        infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "0");
                    }else if(result.equals("2")){
                        infogeonDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id),"2");
                        infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                    }
                    // The broadcast is sent for every result other than "FALSE", including values
                    // that changed no row.
                    outboxNotificationAction(1);
            }
        }catch (Exception e){
        }
    }
    /**
     * Posts one pending address and reads "result" on HTTP 200. "-1" marks the pending account row
     * with this id as "2" and the account status as "1". "0" changes nothing. Any other value is
     * taken as the server's address id: the pending address is deleted and the account's address
     * id is set to that value, for example "345".
     */
    private void uploadAddressData(final String jsonString, final int id) {
        String result ="FALSE";
        try{
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/add_accounts/address");
            StringEntity entity = new StringEntity(jsonString);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = client.execute(post);
            String test = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + test);
            int responseCode = response.getStatusLine().getStatusCode();
            if (String.valueOf(responseCode).equalsIgnoreCase("200")) {
                System.out.println("Response message: " + test);
                JSONObject json = new JSONObject(test);
                result = json.getString("result").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            if(!(result.equalsIgnoreCase("FALSE"))){

                    if(result.equals("-1")){
                        infogeonDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id),"2");
                        infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                    }else if(!result.equals("0")){
                        infogeonDatabaseHandler.deletePendingAccountAddressData(String.valueOf(id));
                        infogeonDatabaseHandler.updateAccountAddressId(String.valueOf(id),result);
                    }
            }
        }catch (Exception e){
        }
    }
    /**
     * Posts one pending profile. Only a result of "1" deletes its pending row by guid, and any
     * other result leaves it for the next sweep.
     */
    private void uploadAccountProfileData(final String jsonString, final String guid) {
        String result ="FALSE";
        try{
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/accounts_field_data/upload");
            StringEntity entity = new StringEntity(jsonString);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = client.execute(post);
            String test = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + test);
            int responseCode = response.getStatusLine().getStatusCode();
            if (String.valueOf(responseCode).equalsIgnoreCase("200")) {
                System.out.println("Response message: " + test);
                JSONObject json = new JSONObject(test);
                result = json.getString("result").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            if(!(result.equalsIgnoreCase("FALSE"))){

                    if(result.equals("1")){
                        infogeonDatabaseHandler.deletePendingAccountProfileData(guid);

                    }
            }
        }catch (Exception e){
        }
    }
    /**
     * Posts one pending account deletion. A result of "1" deletes the pending delete row using the
     * value passed as guid, which setAllPendingData fills with the row's numeric id.
     */
    private void uploadDeletedData(final String jsonString, final String guid) {
        String result ="FALSE";
        try{
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/account_delete/upload");
            StringEntity entity = new StringEntity(jsonString);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);
            HttpResponse response = client.execute(post);
            String test = EntityUtils.toString(response.getEntity()).trim();
            System.out.println("Response message: " + test);
            int responseCode = response.getStatusLine().getStatusCode();
            if (String.valueOf(responseCode).equalsIgnoreCase("200")) {
                System.out.println("Response message: " + test);
                JSONObject json = new JSONObject(test);
                result = json.getString("result").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            if(!(result.equalsIgnoreCase("FALSE"))){

                    if(result.equals("1")){
                        infogeonDatabaseHandler.deletePendingAccountDeleteData(guid);
                    }
            }
        }catch (Exception e){
        }
    }

    //convert string to bitmap using file path.
    public Bitmap convertBitmap(String path) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 32 KB buffer (32 × 1024 = 32768 bytes) handed to BitmapFactory as decode scratch
        // space.
        options.inTempStorage = new byte[32 * 1024];
        File filePath = new File(path);
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (fs != null) bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    /**
     * Checks the session with the profile call. The call leaves its HTTP code, as text, in the
     * static WebServiceUtil.responseMessageCode. 200 starts the push. 401 or 403 triggers a
     * background login when credentials are stored. Any other code ends the intent without
     * uploading.
     */
    private void getUserData() {
        try {
            WebServiceUtil.callWebServicesUserProfile(cookie, token);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                setAllPendingData();
            } else if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                System.out.println("session expired..");
                    //Background login
                    System.out.println("session expired");
                    // Without both stored credentials an expired session cannot be renewed, and
                    // nothing is uploaded in this run.
                    if (!(userEmail.isEmpty()) && !(userPassword.isEmpty())) {
                        LoginBackground();
                    }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Logs in again with the stored credentials. On 200 it builds the cookie from session_name and
     * sessid, persists token and cookie, updates the static fields, registers the push token if
     * one is stored, and then uploads everything. Any failure, including a non-numeric uid, lands
     * in the catch before preferences change.
     */
    private void LoginBackground() {

        try {
            String mRegistrationToken;

            String loginURL = "https://apps.vendor.example/infocapture/"+compnay_login_url;
            String response = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, loginURL);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                String session_name = JSONUtil.parseJSONResponse(response, "session_name");
                String getloginSID = JSONUtil.parseJSONResponse(response, "sessid");
                String userToken = JSONUtil.parseJSONResponse(response, "token");
                // Example: session_name "S1" and sessid "abc" give the cookie "S1=abc".
                String responseCode = session_name + "=" + getloginSID;
                String userID = getUserId(response, "uid");
                // parseInt throws on a non-numeric uid, which skips the rest of the login
                // handling. The parsed value is not used afterwards.
                int uid = Integer.parseInt(userID);
                editSharedPreferences.putString("token", userToken);
                editSharedPreferences.putString("Cookie", responseCode);
                editSharedPreferences.putBoolean("already_login", true);
                // commit writes the preferences synchronously, so the new token and cookie are
                // stored before any upload starts.
                editSharedPreferences.commit();
                cookie = responseCode;
                token = userToken;
                mRegistrationToken = sharedPreferences.getString("registration_id", "");

                //pushnotification
                if (!mRegistrationToken.isEmpty()) {
                    System.out.println("I have registration Id");
                    WebServiceUtil.callWebServicesTopushNotification(responseCode, userToken, "https://apps.vendor.example/infocapture/", mRegistrationToken);
                } else {
                    System.out.println("I don't have registration Id");
                    System.out.println("I don't have registration Id");
                }
                // Uploads run only after the static cookie and token hold the refreshed values.
                setAllPendingData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Reads the "user" object from a login response. For "uid" it returns that field as a string.
     * For "roles" it returns "true" when any role value equals "Company Admin", ignoring case.
     * Other keys, a non-object response or a parse error return "".
     */
    public String getUserId(String rawData, String data) {
        String storeData = "";
        Object json;
        try {
            json = new JSONTokener(rawData).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = ((JSONObject) json).getJSONObject("user");
                if (data.equalsIgnoreCase("uid")) {
                    storeData = jsonObject.getString(data);
                } else if (data.equalsIgnoreCase("roles")) {
                    jsonObject = jsonObject.getJSONObject(data);
                    Iterator iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String mData = jsonObject.getString(key);
                        if (mData.equalsIgnoreCase("Company Admin")) {
                            storeData = "true";
                        }
                    }
                }
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return storeData;
    }
    //</editor-fold>

    //<editor-fold desc="Content Offline upload Methods">
    //module feedback sent to the server  ,post method.
    private void getPendingModuleFeedbackJson() {
        try {
            // Rows of content type "0" are sent together as {"data":[row, ...]} in one post. A row
            // whose JSON does not parse throws, and then the whole batch is skipped in this run.
            ArrayList<ContentPendingJsonBean> mList = infogeonDatabaseHandler.getAllContentJsonByType("0","");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mList.size(); i++) {
                JSONObject jsonObject = new JSONObject(mList.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (mList.size() > 0) {
                JSONObject mainJsonObject = new JSONObject();
                mainJsonObject.put("data", jsonArray);
                uploadModuleRatingJson(mainJsonObject, mList);
            }
            System.out.println("module feedback json size >>>" + mList.size());
        } catch (Exception e) {

        }
    }

    /**
     * Success needs both HTTP 200 and "status" equal to "true" in the body. Each row in mList is
     * then marked through updateContentJsonStatus by its sid, and an outbox broadcast follows.
     */
    private void uploadModuleRatingJson(JSONObject json, ArrayList<ContentPendingJsonBean> mList) {
        String stringResult = "";

        try {
            HttpClient client = new DefaultHttpClient();

            HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/module_feedback/upload");

            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);

            HttpResponse response = client.execute(post);
            String entityResult = EntityUtils.toString(response.getEntity()).trim();
            int responceCode = response.getStatusLine().getStatusCode();
            System.out.println("module feedback >>>" + entityResult);
            System.out.println("module feedback response code>>>" + responceCode);
            if (String.valueOf(responceCode).equalsIgnoreCase("200")) {
                stringResult = "TRUE";
            }

            // if data uploaded then mark the respective records as uploaded.
            if (!stringResult.isEmpty()) {
                JSONObject jsonObject = new JSONObject(entityResult);
                String status = jsonObject.getString("status");
                if (status.equals("true")) {
                    for (int i = 0; i < mList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(mList.get(i).getSid());

                    }
                    outboxNotificationAction(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //module points sent to the server  ,post method.
    private void getPendingModulePointsJson() {
        try {
            // Content type "1" rows are batched into one payload, following the same steps as
            // feedback.
            ArrayList<ContentPendingJsonBean> mList = infogeonDatabaseHandler.getAllContentJsonByType("1","");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mList.size(); i++) {
                JSONObject jsonObject = new JSONObject(mList.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (mList.size() > 0) {
                JSONObject mainJsonObject = new JSONObject();
                mainJsonObject.put("data", jsonArray);
                uploadModulePointsJson(mainJsonObject, mList);
            }
            System.out.println("module points json size >>>" + mList.size());
        } catch (Exception e) {

        }
    }
    /**
     * The same success test as feedback: HTTP 200 and "status" "true". On success every listed row
     * is marked as uploaded.
     */
    private void uploadModulePointsJson(JSONObject json,ArrayList<ContentPendingJsonBean> mList) {
        String stringResult = "";

        try {
            HttpClient client = new DefaultHttpClient();

            HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/module_points/upload");

            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);

            HttpResponse response = client.execute(post);
            String entityResult = EntityUtils.toString(response.getEntity()).trim();
            int responceCode = response.getStatusLine().getStatusCode();
            System.out.println("module points >>>" + entityResult);
            System.out.println("module points response code>>>" + responceCode);
            if (String.valueOf(responceCode).equalsIgnoreCase("200")) {
                stringResult = "TRUE";
            }

            // if data uploaded then mark the respective records as uploaded.
            if (!stringResult.isEmpty()) {
                JSONObject jsonObject = new JSONObject(entityResult);
                String status = jsonObject.getString("status");
                if (status.equals("true")) {
                    for (int i = 0; i < mList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(mList.get(i).getSid());

                    }
                    outboxNotificationAction(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //module document metrics sent to the server  ,post method.
    private void getPendingDocumentMetricsJson() {
        try {
            // Content type "2" rows are batched into one payload.
            ArrayList<ContentPendingJsonBean> mList = infogeonDatabaseHandler.getAllContentJsonByType("2","");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mList.size(); i++) {
                JSONObject jsonObject = new JSONObject(mList.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (mList.size() > 0) {
                JSONObject mainJsonObject = new JSONObject();
                mainJsonObject.put("data", jsonArray);
                uploadDocumentMetricsJson(mainJsonObject, mList);
            }
            System.out.println("module docs  metrics json size >>>" + mList.size());
        } catch (Exception e) {

        }
    }
    /**
     * Rows are marked as uploaded on HTTP 200 and "status" "true". Unlike the other content
     * uploads, no outbox broadcast is sent.
     */
    private void uploadDocumentMetricsJson(JSONObject json ,ArrayList<ContentPendingJsonBean> mList) {
        String stringResult = "";

        try {
            HttpClient client = new DefaultHttpClient();

            HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/document_metrics/upload");

            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);

            HttpResponse response = client.execute(post);
            String entityResult = EntityUtils.toString(response.getEntity()).trim();
            int responceCode = response.getStatusLine().getStatusCode();
            System.out.println("module metrics >>>" + entityResult);
            System.out.println("module metrics response code>>>" + responceCode);
            if (String.valueOf(responceCode).equalsIgnoreCase("200")) {
                stringResult = "TRUE";
            }

            // if data uploaded then mark the respective records as uploaded.
            if (!stringResult.isEmpty()) {
                JSONObject jsonObject = new JSONObject(entityResult);
                String status = jsonObject.getString("status");
                if (status.equals("true")) {
                    for (int i = 0; i < mList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(mList.get(i).getSid());

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //module quiz sent to the server  ,post method.
    private void getPendingModuleQuizJson() {
        try {
            // Content type "3" rows are batched into one payload. Duplicate quizzes are handled
            // after the upload succeeds.
            ArrayList<ContentPendingJsonBean> mList = infogeonDatabaseHandler.getAllContentJsonByType("3","");
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mList.size(); i++) {
                JSONObject jsonObject = new JSONObject(mList.get(i).getJson());
                jsonArray.put(jsonObject);
            }
            if (mList.size() > 0) {
                JSONObject mainJsonObject = new JSONObject();
                mainJsonObject.put("data", jsonArray);
                uploadModuleQuizJson(mainJsonObject, mList);
            }
            System.out.println("module quiz json size >>>" + mList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On HTTP 200 and "status" "true", every row is first marked as uploaded. Then the quizzes the
     * server lists as duplicates get a failure status on top of that.
     */
    private void uploadModuleQuizJson(JSONObject json, ArrayList<ContentPendingJsonBean> mList) {
        String stringResult = "";
        try {
            HttpClient client = new DefaultHttpClient();

            HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/module_quiz/upload");

            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);

            HttpResponse response = client.execute(post);
            String entityResult = EntityUtils.toString(response.getEntity()).trim();
            int responceCode = response.getStatusLine().getStatusCode();
            System.out.println("module quiz >>>" + entityResult);
            System.out.println("module quiz response code>>>" + responceCode);
            if (String.valueOf(responceCode).equalsIgnoreCase("200")) {
                stringResult = "TRUE";
            }

            // if data uploaded then mark the respective records as uploaded.
            if (!stringResult.isEmpty()) {
                JSONObject jsonObject = new JSONObject(entityResult);
                String status = jsonObject.getString("status");
                if (status.equals("true")) {
                    for (int i = 0; i < mList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(mList.get(i).getSid());
                    }
                    //duplicate quiz update failure status
                    updateQuizFailedStatus(jsonObject,mList);
                    outboxNotificationAction(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "dup_quiz" array from the response. For each entry it finds rows whose stored JSON
     * string equals the entry's toString, marks those rows as failed, and passes their header mid,
     * quiz_id and taken_time to the duplicate-status update. Without "dup_quiz" the JSONException
     * is caught and nothing is marked.
     */
    private void updateQuizFailedStatus(JSONObject jsonObject,ArrayList<ContentPendingJsonBean> mList) {
        try{
            JSONArray array=jsonObject.getJSONArray("dup_quiz");
            List<HTMLScoreInfoDataBean> threeUpload=new ArrayList<HTMLScoreInfoDataBean>();
            for(int i=0;i<array.length();i++){
                JSONObject dataObject=array.getJSONObject(i);
                String failedJson=dataObject.toString();
                System.out.println("failed module quiz json>>>"+failedJson);
                for(int j=0;j<mList.size();j++){
                    // The match compares exact strings, so a stored row matches only if its text
                    // is identical to the JSONObject serialisation of the entry, with the same key
                    // order and no extra whitespace.
                    if(mList.get(j).getJson().equals(failedJson)) {
                        infogeonDatabaseHandler.updateContentJsonFailureStatus(mList.get(j).getSid());
                        JSONObject object=new JSONObject(failedJson);
                        HTMLScoreInfoDataBean dataBean=new HTMLScoreInfoDataBean();
                        // Each matched row must have a "header" object with mid, quiz_id and
                        // taken_time. If any is missing, the exception ends the whole loop.
                        String mid=object.getJSONObject("header").getString("mid");
                        String docId=object.getJSONObject("header").getString("quiz_id");
                        String takenDate=object.getJSONObject("header").getString("taken_time");
                        dataBean.setMid(mid);
                        dataBean.setDocid(docId);
                        dataBean.setTaken_date(takenDate);
                        threeUpload.add(dataBean);
                    }
                }
                System.out.println("failed module quiz json size>>>"+threeUpload.size());
                //update quiz status failed in record json.
                if(threeUpload.size()>0) {
                    infogeonDatabaseHandler.updateQuizHTMLTrainingDuplicateStatus(threeUpload);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each row is posted on its own with "data" set to the raw JSON string, not a parsed object.
     * Only the posted row is passed, so a successful post marks just that row as uploaded.
     */
    private void getPendingModuleScormJson() {
        try {
            // Content type "4" rows. Each one is posted on its own request.
            ArrayList<ContentPendingJsonBean> mList = infogeonDatabaseHandler.getAllContentJsonByType("4","");
            for(int i=0;i<mList.size();i++) {
                JSONObject mainJsonObject = new JSONObject();
                mainJsonObject.put("data", mList.get(i).getJson());
                // The copy of subList(i, i + 1) holds exactly row i, so a success marks only the
                // row that was posted.
                uploadModuleScormJson(mainJsonObject, new ArrayList<>(mList.subList(i, i + 1)));
            }
            System.out.println("module scorm json size >>>" + mList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Success here needs "status" equal to "Success" with a capital S, while the other content
     * endpoints check for "true".
     */
    private void uploadModuleScormJson(JSONObject json, ArrayList<ContentPendingJsonBean> mList) {
        String stringResult = "";

        try {
            System.out.println("scorm upload json data>>>"+json.toString());

            HttpClient client = new DefaultHttpClient();

            HttpPost post = new HttpPost("https://apps.vendor.example/trainings/store_sco_data/upload");

            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            post.setEntity(entity);
            post.setHeader("X-CSRF-Token", token);
            post.setHeader("Cookie", cookie);

            HttpResponse response = client.execute(post);
            String entityResult = EntityUtils.toString(response.getEntity()).trim();
            int responceCode = response.getStatusLine().getStatusCode();
            System.out.println("module scorm >>>" + entityResult);
            System.out.println("module scorm response code>>>" + responceCode);
            if (String.valueOf(responceCode).equalsIgnoreCase("200")) {
                stringResult = "TRUE";
            }

            // if data uploaded then mark the respective records as uploaded.
            if (!stringResult.isEmpty()) {
                JSONObject jsonObject = new JSONObject(entityResult);
                String status = jsonObject.getString("status");
                if (status.equals("Success")) {
                    for (int i = 0; i < mList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(mList.get(i).getSid());

                    }
                    outboxNotificationAction(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    public void credentialsProvider() {

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "ap-southeast-1:IDENTITY_POOL_ID", // Identity Pool ID
                Regions.AP_SOUTHEAST_1// Region
        );

        setAmazonS3Client(credentialsProvider);
    }

    /**
     * Replaces the s3 field with a client built from the given provider, pinned to AP_SOUTHEAST_1,
     * the same region as the identity pool.
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);
        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
    }

    private void pendingChatListUploaded() {
        try {
            // Rows whose photo URL is non-null and non-empty go through offlinePhotoChatUpload,
            // which writes the message only after the image upload succeeds. All other rows are
            // written at once with an empty URL.
            ArrayList<ModuleChatDataBean> pendingChatList = infogeonDatabaseHandler.getAllPendingUploadChatList();
            System.out.println("all pending chat list size >>>" + pendingChatList.size());
            for (int i = 0; i < pendingChatList.size(); i++) {
                if ((pendingChatList.get(i).getPhotoURL()!=null) && !pendingChatList.get(i).getPhotoURL().isEmpty()) {
                    offlinePhotoChatUpload(pendingChatList.get(i));
                } else {
                    offlineWithoutPhotoChatUpload(pendingChatList.get(i), "");
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Writes one pending chat row to the Firebase Realtime Database at channels/<firebaseId>.
     * Replies go under "replies" and keep the original message id, while other rows go under
     * "messages". The timestamp is the current unix time, not the time the message was composed.
     * The local row then receives the generated key and the photo reference, and a broadcast
     * reports the old and new keys.
     */
    private void offlineWithoutPhotoChatUpload(final ModuleChatDataBean model, final String serverReferenceUrl) {

        try {
            DatabaseReference databaseRefOffline = FirebaseDatabase.getInstance().getReference();
            if(model.getIsReply().equals("1")){
                DatabaseReference offlineReplyDatabaseReference = databaseRefOffline.child("channels").child(model.getFirebaseId()).child("replies");
                ModuleChatDataBean offLinereplyModel = new ModuleChatDataBean();
                offLinereplyModel.setTimestamp(InfogeonUtil.getUnixTime());
                offLinereplyModel.setText(model.getText());
                offLinereplyModel.setSenderName(model.getSenderName());
                offLinereplyModel.setSenderId(model.getSenderId());
                offLinereplyModel.setMessageId(model.getMessageId());
                // An empty serverReferenceUrl means a text-only message, so no photo URL is set on
                // the outgoing model.
                if (!serverReferenceUrl.isEmpty()) {
                    offLinereplyModel.setPhotoURL(serverReferenceUrl);
                }

                // push().getKey() creates a unique child key locally, so the key is known before
                // the write reaches the server.
                String mGenarateKey = offlineReplyDatabaseReference.getRef().push().getKey();
                offlineReplyDatabaseReference.child(mGenarateKey).setValue(offLinereplyModel);
                System.out.println("new reply key >>>" + mGenarateKey);
                // The local row is updated right after setValue is called, without waiting for the
                // Task that setValue returns.
                long updateValue = infogeonDatabaseHandler.updateModuleChatData(model.getKeyId(), mGenarateKey, serverReferenceUrl);
                //notify about the uploaded message.
                moduleChatUploadNotificationAction(model.getKeyId(),mGenarateKey);

                System.out.println("old else keyyyy updated>>>" + updateValue);
            }else {

                DatabaseReference offlineChannelDatabaseReference = databaseRefOffline.child("channels").child(model.getFirebaseId()).child("messages");
                ModuleChatDataBean offlineChatModel = new ModuleChatDataBean();
                offlineChatModel.setTimestamp(InfogeonUtil.getUnixTime());
                offlineChatModel.setText(model.getText());
                offlineChatModel.setSenderName(model.getSenderName());
                offlineChatModel.setSenderId(model.getSenderId());
                if (!serverReferenceUrl.isEmpty()) {
                    offlineChatModel.setPhotoURL(serverReferenceUrl);
                }

                String mGenarateKey = offlineChannelDatabaseReference.push().getKey();
                //upload offline chat list to server .
                offlineChannelDatabaseReference.child(mGenarateKey).setValue(offlineChatModel);
                System.out.println("new key >>>" + mGenarateKey);
                // The static last-access key in ModuleChatRoomActivity is updated only for
                // top-level messages, not for replies.
                ModuleChatRoomActivity.lastAccessKey = mGenarateKey;
                long updateValue = infogeonDatabaseHandler.updateModuleChatData(model.getKeyId(), mGenarateKey, serverReferenceUrl);

                //notify about the uploaded message.
                moduleChatUploadNotificationAction(model.getKeyId(),mGenarateKey);
                System.out.println("old keyyyy updated>>>" + updateValue);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * getPhotoURL() serves both as the Storage path and as the file name under <external
     * files>/Garmevo/ChatImages. The message itself is written only from onSuccess, with the
     * uploaded file's reference string.
     */
    private void offlinePhotoChatUpload(final ModuleChatDataBean model) {
        try {

            // The Storage path is the photo name under the root reference, the same name used to
            // find the local file.
            final StorageReference mFirebaseStorageRef = storage.getReference().child(model.getPhotoURL());
            System.out.println("model photo url>>"+model.getPhotoURL());
            File  mediaStorageDir = new File(getExternalFilesDir("Garmevo"), "/ChatImages");

            File filePath= new File(mediaStorageDir,model.getPhotoURL());
            System.out.println("model photo path>>"+filePath.getPath());
            final Uri fileUri = Uri.fromFile(filePath);
            // The upload is started from the main looper. With no executor given, the success and
            // failure listeners also run on the main thread.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mFirebaseStorageRef.putFile(fileUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            System.out.println("offline file referenc  path>>>>"+taskSnapshot.getMetadata().getReference().toString());
                            String serverReferencePath=taskSnapshot.getMetadata().getReference().toString();
                            // The uploaded file's reference string becomes the photo URL of the
                            // message written to the database.
                            offlineWithoutPhotoChatUpload(model,serverReferencePath);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure only a log is written. No message is sent and the local
                            // row is not updated.
                            System.out.println("offline error image upload>>>>");
                            e.printStackTrace();
                        }
                    });
                }
            });




        }catch (Exception e){
            e.printStackTrace();
        }


    }


    //<editor-fold desc="Lead web service">
    private void getPendingLeadDataJson() {
            try {
                // All pending leads are sent together as {"data":[lead, ...]}. A row whose JSON
                // does not parse cancels the batch for this run.
                List<AccountPendingBean> allPendingLeads = infogeonDatabaseHandler.getAllPendingLeads();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < allPendingLeads.size(); i++) {
                    JSONObject jsonObject = new JSONObject(allPendingLeads.get(i).getJson());
                    jsonArray.put(jsonObject);
                }
                if (allPendingLeads.size() > 0) {
                    JSONObject mainJsonObject = new JSONObject();
                    mainJsonObject.put("data", jsonArray);
                    uploadLeadDataJson(mainJsonObject, allPendingLeads);
                }
                System.out.println("lead data json size >>>" + allPendingLeads.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    /**
     * Success needs HTTP 200 and "status" "true". The single cid and mid in the response are
     * applied to every lead in the batch, each pending row is deleted by guid, and an outbox
     * broadcast follows.
     */
    private void uploadLeadDataJson(JSONObject json, List<AccountPendingBean> allPendingLeads) {
            String stringResult = "";
            try {
                HttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/lead_info/upload");

                StringEntity entity = new StringEntity(json.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(entity);
                post.setHeader("X-CSRF-Token", token);
                post.setHeader("Cookie", cookie);

                HttpResponse response = client.execute(post);
                String entityResult = EntityUtils.toString(response.getEntity()).trim();
                int responceCode = response.getStatusLine().getStatusCode();
                System.out.println("lead data >>>" + entityResult);
                System.out.println("lead data response code>>>" + responceCode);
                if (String.valueOf(responceCode).equalsIgnoreCase("200")) {
                    // The whole body is kept here and parsed below. A non-200 code leaves it
                    // empty, and nothing is changed.
                    stringResult = entityResult;
                }

                // if data uploaded then remove the respective pending records.
                if (!stringResult.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(stringResult);
                    String status = jsonObject.getString("status").toString();
                    if (status.equals("true")) {
                        //get cid for lead data.
                        String cid = jsonObject.getString("cid").toString();
                        String mid = jsonObject.getString("mid").toString();
                        for (int i=0;i<allPendingLeads.size();i++) {
                            infogeonDatabaseHandler.deletePendingAccountDataByGuid(allPendingLeads.get(i).getGuid());
                            infogeonDatabaseHandler.updateLeadUploadStatus(cid, mid, allPendingLeads.get(i).getGuid());
                        }
                        outboxNotificationAction(1);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    private void getPendingLeadActionDataJson() {
            try {
                // All pending lead actions are sent in one payload. Malformed row JSON skips the
                // batch.
                List<AccountPendingBean> allPendingActionLeads = infogeonDatabaseHandler.getAllPendingActionLeads();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < allPendingActionLeads.size(); i++) {
                    JSONObject jsonObject = new JSONObject(allPendingActionLeads.get(i).getJson());
                    jsonArray.put(jsonObject);
                }
                if (allPendingActionLeads.size() > 0) {
                    JSONObject mainJsonObject = new JSONObject();
                    mainJsonObject.put("data", jsonArray);
                    uploadLeadActionDataJson(mainJsonObject, allPendingActionLeads);
                }
                System.out.println("lead data json size >>>" + allPendingActionLeads.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    /**
     * For this endpoint the success flag is "output" equal to "true", not "status". Each listed
     * action row is then deleted by id, and no outbox broadcast is sent.
     */
    private void uploadLeadActionDataJson(JSONObject json, List<AccountPendingBean> allPendingActionLeads) {
            String stringResult = "";
            try {
                HttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost("https://apps.vendor.example/infocapture/leads_action_data/upload");

                StringEntity entity = new StringEntity(json.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));

                post.setEntity(entity);
                post.setHeader("X-CSRF-Token", token);
                post.setHeader("Cookie", cookie);

                HttpResponse response = client.execute(post);
                String entityResult = EntityUtils.toString(response.getEntity()).trim();
                int responceCode = response.getStatusLine().getStatusCode();
                System.out.println("lead action data >>>" + entityResult);
                System.out.println("lead action data response code>>>" + responceCode);
                if (String.valueOf(responceCode).equalsIgnoreCase("200")) {
                    stringResult = entityResult;
                }

                // if data uploaded then remove the respective pending records.
                if (!stringResult.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(stringResult);
                    String status = jsonObject.getString("output").toString();
                    if (status.equals("true")) {
                        for (int i=0;i<allPendingActionLeads.size();i++) {
                            infogeonDatabaseHandler.deletePendingLeadActionDataById(String.valueOf(allPendingActionLeads.get(i).getId()));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    //</editor-fold>

    public void moduleChatUploadNotificationAction(String oldKeyId,String newKeyId){
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("oldKey", oldKeyId);
        intent.putExtra("newKey", newKeyId);
        sendBroadcast(intent);

    }
    /**
     * Broadcasts the outbox-response action with the given value under "Success". Every caller in
     * this class passes 1.
     */
    public void outboxNotificationAction(int result){
        System.out.println("all outbox data downsss>>>"+result);
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_OUTBOX_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", result);
        sendBroadcast(intent);

    }
}
