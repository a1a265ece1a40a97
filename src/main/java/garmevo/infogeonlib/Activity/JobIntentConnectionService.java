/*
 * Runs as a queued background job that, when online with a stored user id, pushes locally pending
 * records to the server and listens for instant alerts. onHandleWork loads the cookie and token,
 * builds the S3 client, then checks the session; a 200 leads to setAllPendingData, a 401 or 403 to
 * a fresh login that then does the same. Reports upload on worker threads, each sid claimed in the
 * static subMaps; other kinds post in turn and clear or flag their database rows by the reply.
 * Alert listeners are then re-attached on the main thread, and new alerts raise a notification.
 */
package garmevo.infogeonlib.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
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
import java.util.Map;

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

/**
 * Holds per-run state in instance fields that onHandleWork fills before any upload starts, plus
 * static fields that outlive one run: the session cookie and token, the map of report sids being
 * uploaded, the context from start, the alert listener map and the notification counters. Report
 * uploads read this state from worker threads, and alert and chat callbacks read it on the main
 * thread, possibly after onHandleWork has already returned.
 */
public class JobIntentConnectionService extends JobIntentService {
    /**
     * Created in the online branch of onHandleWork; the upload methods and the alert listener all
     * call through it, so they are reached only after that branch has set it.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;
    /**
     * Receives non-fatal exception hits from the pulse check builders and posts and from the
     * report upload.
     */
    Tracker tracker;
    /**
     * Stored login name and password, read from preferences on each run; LoginBackground sends
     * them only when the profile check answers 401 or 403 and both are non-empty.
     */
    private String userEmail;
    private String userPassword;

    /**
     * Static so the report worker threads and the AsyncTasks see the same session as the service
     * thread. Each POST sends cookie in the Cookie header and token in X-CSRF-Token. Both are
     * loaded from InfogeonUtil.getCookieToken at the start of a run and replaced by
     * LoginBackground after a fresh login.
     */
    private static String cookie;
    private static String token;
    /**
     * Maps a report sid to itself; an entry means one thread holds that report's upload. Reads and
     * writes go through synchronized(subMaps), so the claim test in setReportDataSynchronise and
     * the removal at the end of uploadReportJSONToServer cannot interleave. Being static, its
     * entries are seen by all threads of the process.
     */
    public static HashMap<Integer, Integer> subMaps = new HashMap<Integer, Integer>();
    /**
     * The string "0" does several jobs here: the status filter for pending reports and pulse
     * questions, the first row group passed to getAllContentJsonByType, and the viewed time given
     * to a newly stored alert.
     */
    private static final String IS_UPLOADED = "0";
    /**
     * The "infogeon" preferences file, opened at the start of each run; it supplies uid, cmid,
     * credentials and the push registration id, and LoginBackground writes the new session back
     * into it through editSharedPreferences.
     */
    private SharedPreferences sharedPreferences;


    /**
     * Login path read from the login_url string resource on each run and appended to the base
     * address in LoginBackground.
     */
    private String compnay_login_url = "";
    SharedPreferences.Editor editSharedPreferences;
    /**
     * Guids of the pulse questions and answers put into the outgoing JSON; the onPostExecute
     * callbacks read these lists to mark exactly those rows once the server returns 200. Fresh
     * lists are made at the start of each online run.
     */
    List<String> pulseCheckQuestionGuid;
    List<String> pulseCheckAnswerRespondedGuid;
    /**
     * Built by credentialsProvider before getUserData runs, so report media uploads on worker
     * threads find it ready.
     */
    AmazonS3 s3;
    /**
     * Firebase Storage handle used for chat photos in offlinePhotoChatUpload.
     */
    FirebaseStorage storage;
    /**
     * Set by start and used by sendNotification for the launcher intent, the pending intent and
     * the builder, so a notification needs start to have run earlier in the same process.
     */
    static Context ctx;
    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1000;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void start(Context context) {
        // Keeps the caller's context in the static ctx before queuing; this is the only assignment
        // of ctx in the class.
        ctx = context;
        Intent intent = new Intent(context, JobIntentConnectionService.class);
        enqueueWork(context, intent);
    }

    private static void enqueueWork(Context context, Intent intent) {
        // Uses the fixed JOB_ID; JobIntentService expects one id per service class, so repeated
        // start calls add work to the same queue.
        enqueueWork(context, JobIntentConnectionService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        // onHandleWork runs on the JobIntentService worker thread, so the blocking HTTP calls it
        // leads to run off the main thread; the intent carries no data and is not read.
        // Preferences, credentials and the tracker are loaded first, and an exception in that
        // block is caught and dropped.
        try {
            Log.v("SRV", "Internet Connection: Called");
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();

            userEmail = sharedPreferences.getString("username", "");
            userPassword = sharedPreferences.getString("password", "");
            tracker = ((GoogleAnalyticsApplication) getApplication()).getTracker(GoogleAnalyticsApplication.TrackerName.APP_TRACKER);

        } catch (Exception e) {

        }
        // An empty uid sends the run to the else branch below, which only logs, so nothing is
        // uploaded and no alert listener is attached.
        String uid = sharedPreferences.getString("uid", "");
        compnay_login_url = getResources().getString(R.string.login_url);

        try {

            storage = FirebaseStorage.getInstance();
            // A VmPolicy built with no options replaces the process-wide VM policy with one that
            // detects nothing; the change lasts beyond this run.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } catch (Exception e) {
        }
        // Both conditions must hold: InfogeonUtil.isOnline reports a connection and a uid is
        // stored.
        if (InfogeonUtil.isOnline(this) && (!uid.equals(""))) {
            HashMap<String, String> token_cookie = InfogeonUtil.getCookieToken(this);
            cookie = token_cookie.get("Cookie");
            token = token_cookie.get("token");
            // The handler, the guid lists and the S3 client are made before getUserData because
            // the upload paths it triggers use all three; getAllInstantNotifications comes last
            // and only posts work to the main thread.
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
            pulseCheckQuestionGuid = new ArrayList<String>();
            pulseCheckAnswerRespondedGuid = new ArrayList<String>();
            credentialsProvider();
            getUserData();
            getAllInstantNotifications();
        } else {
            Log.v("SR", "Internet Connection: From Wifi Not Present");

        }

    }

    //************Sync the report data**************
    private void setReportDataSynchronise(List<WebformReportDataJSON> jsonReportList) {
        // The lock on this covers only creating and starting the thread; the loop runs on that
        // thread after the lock is released, so several such threads can be live at once, which is
        // why each report is claimed in subMaps.
        synchronized (this) {
            if (jsonReportList.size() > 0) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports in the list go one after another on this single thread; the list
                        // was read before the thread started, so a row sent meanwhile by another
                        // thread fails the pending check and is skipped.
                        for (int i = 0; i < jsonReportList.size(); i++) {
                            try {
                                List<PeriodicDoneReportDetailsBean> periodicDoneReportDetailsBeanList = getReportDetailsData(jsonReportList.get(i).getSid());
                                // Skips a report that another thread is already uploading or
                                // that is no longer pending. Its media details are still read
                                // above before this check.
                                boolean claimed;
                                synchronized (subMaps) {
                                    claimed = subMaps.get(jsonReportList.get(i).getSid()) == null && infogeonDatabaseHandler.isWebfromReportDataJSONPending(jsonReportList.get(i).getSid())
                                            && subMaps.put(jsonReportList.get(i).getSid(), jsonReportList.get(i).getSid()) == null;
                                }
                                if (claimed) {
                                    // Passes the row's full JSON, nid, sid and coordinates on; the
                                    // upload call itself frees the sid in subMaps when it ends.
                                    uploadReportJSONToServer(jsonReportList.get(i).getFullJson(), String.valueOf(jsonReportList.get(i).getNid()), periodicDoneReportDetailsBeanList, jsonReportList.get(i).getSid(), jsonReportList.get(i).getLatitude(), jsonReportList.get(i).getLongitude());
                                }
                            } catch (Exception e) {
                                // A failure on one report is printed and the loop goes on to the
                                // next index.
                                e.printStackTrace();
                            }
                        }
                    }
                });
                thread.start();
            }

        }
    }

    /**
     * Works in a fixed order on the calling thread: reports are handed to a worker thread first,
     * then accounts, addresses, profiles, deletions, content groups, chat, leads and pulse check
     * data are sent one after another. Each group sits in its own try or catches inside its
     * helper, so one failing group does not stop the later ones.
     */
    private void setAllPendingData() {
        try {
            //*******Upload Pending Report*******
            List<WebformReportDataJSON> jsonReportList = getJSONReportList();
            System.out.println("JSON List size:" + jsonReportList.size());
            // With no pending rows no thread is started; the size is printed first.
            if (jsonReportList.size() > 0) {
                setReportDataSynchronise(jsonReportList);
            }
            //*******Upload Pending Report*******

            //*******Upload Pending Account Data*******

            try {
                List<AccountPendingBean> accountPendingBeanList = infogeonDatabaseHandler.getAllPendingAccount();
                for (AccountPendingBean accountPendingBean : accountPendingBeanList) {
                    // Rows whose upload_status is "2" are left alone; uploadAccountData sets that
                    // status when the server answers "2", so those rows are not sent again on
                    // later runs.
                    if (!accountPendingBean.getUpload_status().equals("2")) {
                        uploadAccountData(accountPendingBean.getJson(), accountPendingBean.getId());
                    }
                }
            } catch (Exception e) {
            }
            try {
                // Addresses, profiles and deletions each post one request per row; address rows
                // are keyed by id, profile rows by guid, and deletions by the id turned into a
                // string.
                List<AccountPendingBean> accountAddressPendingBeanList = infogeonDatabaseHandler.getAllPendingAccountAddress();
                for (AccountPendingBean accountAddressPendingBean : accountAddressPendingBeanList) {
                    uploadAddressData(accountAddressPendingBean.getJson(), accountAddressPendingBean.getId());
                }
            } catch (Exception e) {
            }
            try {
                List<AccountPendingBean> accountProfilePendingBeanList = infogeonDatabaseHandler.getAllPendingAccountProfile();
                for (AccountPendingBean accountProfilePendingBean : accountProfilePendingBeanList) {
                    uploadAccountProfileData(accountProfilePendingBean.getJson(), accountProfilePendingBean.getGuid());
                }
            } catch (Exception e) {
            }
            try {
                List<AccountPendingBean> deleteAccountPendingBeanList = infogeonDatabaseHandler.getAllPendingAccountDelete();
                for (AccountPendingBean deleteAccountPendingBean : deleteAccountPendingBeanList) {
                    uploadDeletedData(deleteAccountPendingBean.getJson(), String.valueOf(deleteAccountPendingBean.getId()));
                    System.out.println("deleted account");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each of these reads its own pending rows and, when there are any, posts them;
            // feedback, points, metrics, quiz and lead rows go in one batched request per group,
            // SCORM and chat rows one at a time.
            getPendingModuleFeedbackJson();
            getPendingModulePointsJson();
            getPendingDocumentMetricsJson();
            getPendingModuleQuizJson();
            getPendingModuleScormJson();
            pendingChatListUploaded();
            getPendingLeadDataJson();
            getPendingLeadActionDataJson();
            // Both payloads are built before either post starts, filling the guid lists; a null
            // means there were no rows or building failed, so nothing is posted. The posts run as
            // AsyncTasks and their database updates happen later in onPostExecute.
            JSONObject pulseQuestions = uploadPulseCheckQuestion(), pulseAnswers = uploadPulseCheckRespond();
            if (pulseQuestions != null) uploadQuestionToServer(pulseQuestions);
            if (pulseAnswers != null) uploadAnswersToServer(pulseAnswers);
            //*******Upload Pending Account Data*******
        } catch (Exception e) {
        }
    }

    /**
     * Collects the media fields of one submitted report: rows whose field type is photo, voice or
     * video, compared case-insensitively, are copied with their id, value and type, and other
     * fields are dropped. An empty result makes the upload send the stored JSON with no file step.
     */
    private List<PeriodicDoneReportDetailsBean> getReportDetailsData(int sid) {
        List<WebformReportDataBean> webformReportDataBeanList = infogeonDatabaseHandler.getSubmittedReportDetails(String.valueOf(sid), "");
        List<PeriodicDoneReportDetailsBean> reportDetailsList = new ArrayList<PeriodicDoneReportDetailsBean>();
        for (WebformReportDataBean webformReportDataBean : webformReportDataBeanList) {
            if (webformReportDataBean.getFieldType().equalsIgnoreCase("photo") || webformReportDataBean.getFieldType().equalsIgnoreCase("voice") || webformReportDataBean.getFieldType().equalsIgnoreCase("video")) {
                PeriodicDoneReportDetailsBean periodicDoneReportDetailsBean = new PeriodicDoneReportDetailsBean();
                periodicDoneReportDetailsBean.setFieldId(webformReportDataBean.getFieldId());
                periodicDoneReportDetailsBean.setFieldValue(webformReportDataBean.getFieldValue());
                periodicDoneReportDetailsBean.setFieldType(webformReportDataBean.getFieldType());
                reportDetailsList.add(periodicDoneReportDetailsBean);
            }
        }
        return reportDetailsList;
    }

    /**
     * Builds {"data":[...]} from pending answer rows, each entry holding guid, created_time and
     * answer, and records each guid in pulseCheckAnswerRespondedGuid for the later status update.
     * Returns null when no rows come back, or when building fails after the exception is reported
     * to the tracker.
     */
    private JSONObject uploadPulseCheckRespond() {
        JSONObject jsonObject = null;
        try {
            List<RespondQuestionBean> pulseCheckUploadRespondDataBeanList = infogeonDatabaseHandler.getPulseCheckUploadRespondDataToUploadToServer("");
            if (pulseCheckUploadRespondDataBeanList.size() > 0) {
                jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (RespondQuestionBean pulseCheckUploadRespondDataBean : pulseCheckUploadRespondDataBeanList) {
                    JSONObject jsonObject1 = new JSONObject();
                    pulseCheckAnswerRespondedGuid.add(pulseCheckUploadRespondDataBean.getGuid());
                    System.out.println("pulse to updated>>>" + pulseCheckUploadRespondDataBean.getGuid());
                    jsonObject1.put("guid", pulseCheckUploadRespondDataBean.getGuid());
                    jsonObject1.put("created_time", pulseCheckUploadRespondDataBean.getSubmittedTime());
                    jsonObject1.put("answer", pulseCheckUploadRespondDataBean.getAnsweredValue());
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("data", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        return jsonObject;
    }

    /**
     * Same pattern for pending questions, selected with IS_UPLOADED; each entry carries guid,
     * assigned_group, question, question_type and created_time, and the guids go into
     * pulseCheckQuestionGuid.
     */
    private JSONObject uploadPulseCheckQuestion() {
        JSONObject jsonObject = null;
        try {
            List<PulseCheckCreatedQuestionBean> createdQuestionBeanList = infogeonDatabaseHandler.getPulseCheckQuestion(IS_UPLOADED);
            if (createdQuestionBeanList.size() > 0) {
                jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (PulseCheckCreatedQuestionBean createdQuestionBean : createdQuestionBeanList) {
                    JSONObject jsonObject1 = new JSONObject();
                    pulseCheckQuestionGuid.add(createdQuestionBean.getGuid());
                    jsonObject1.put("guid", createdQuestionBean.getGuid());
                    jsonObject1.put("assigned_group", createdQuestionBean.getAssignedGroup());
                    jsonObject1.put("question", createdQuestionBean.getQuestionTitle());
                    jsonObject1.put("question_type", createdQuestionBean.getQuestionType());
                    jsonObject1.put("created_time", createdQuestionBean.getCreatedDate());
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("data", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        return jsonObject;
    }

    private void uploadQuestionToServer(JSONObject jsonObject) {
        // The POST runs in doInBackground and returns "TRUE" for status 200 and an empty string
        // otherwise; onPostExecute, on the main thread, marks each collected question guid only
        // when that string is non-empty.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String responseMsg = "";
                try {
                    String urlMainPath = "https://apps.company.example/infocapture/";
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(urlMainPath + "pulse_check/add_questions");
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                    httpPost.setEntity(entity);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(httpPost);
                    // The body is read and dropped; only the status code decides the outcome.
                    EntityUtils.toString(response.getEntity()).trim();
                    String statuscode = String.valueOf(response.getStatusLine().getStatusCode());
                    if (statuscode.equalsIgnoreCase("200")) {
                        responseMsg = "TRUE";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return responseMsg;
            }

            @Override
            protected void onPostExecute(String s) {
                if (!s.isEmpty()) {
                    for (String guid : pulseCheckQuestionGuid) {
                        infogeonDatabaseHandler.updatePulseCheckQuestionData(guid);
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Posts the answer payload the same way; on a 200 it wraps each guid from
     * pulseCheckAnswerRespondedGuid in a RespondQuestionBean and passes the whole list to
     * updatePulseCheckUploadRespondDataStatus in one call.
     */
    private void uploadAnswersToServer(JSONObject jsonObject) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String responseMsg = "";
                try {
                    String urlMainPath = "https://apps.company.example/infocapture/";
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(urlMainPath + "pulse_check/store_answers");
                    StringEntity entity = new StringEntity(jsonObject.toString());
                    entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                    httpPost.setEntity(entity);
                    httpPost.setHeader("X-CSRF-Token", token);
                    httpPost.setHeader("Cookie", cookie);
                    HttpResponse response = httpClient.execute(httpPost);
                    String responseString = EntityUtils.toString(response.getEntity()).trim();
                    String statuscode = String.valueOf(response.getStatusLine().getStatusCode());
                    System.out.println("pilse >>>response>>>" + responseString);
                    System.out.println("response code>>>" + statuscode);
                    if (statuscode.equalsIgnoreCase("200")) {
                        responseMsg = "TRUE";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getApplicationContext(), null)
                                            .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
                return responseMsg;
            }

            @Override
            protected void onPostExecute(String s) {
                if (!s.isEmpty()) {
                    try {
                        List<RespondQuestionBean> pulseCheckUploadRespondDataBeanList = new ArrayList<>();
                        for (String guid : pulseCheckAnswerRespondedGuid) {
                            RespondQuestionBean pulseCheckUploadRespondDataBean = new RespondQuestionBean();
                            pulseCheckUploadRespondDataBean.setGuid(guid);
                            pulseCheckUploadRespondDataBeanList.add(pulseCheckUploadRespondDataBean);
                            System.out.println("pulse updated>>>" + guid);
                        }
                        infogeonDatabaseHandler.updatePulseCheckUploadRespondDataStatus(pulseCheckUploadRespondDataBeanList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getApplicationContext(), null)
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build());

                    }
                }
            }
        }.execute(null, null, null);
    }


    //*****Report*********
    private List<WebformReportDataJSON> getJSONReportList() {
        // Reads report rows filtered by IS_UPLOADED; used both at the start of setAllPendingData
        // and again after each successful report post.
        List<WebformReportDataJSON> webformReportDataJSONList = infogeonDatabaseHandler.
                retrieveWebfromReportDataJSON(IS_UPLOADED);
        return webformReportDataJSONList;
    }

    /**
     * Uploads one report: media fields are pushed to S3 and registered with the server to get file
     * ids (fid), each fid replaces its field's value in the report data, and the assembled report
     * is posted. A media failure sets is_failure, which skips the post so the row is not sent this
     * time. The sid is held in subMaps for the whole call and released at the end.
     */
    private void uploadReportJSONToServer(String fullJson, String nid, List<PeriodicDoneReportDetailsBean> periodicDoneReportDetailsBeanList, int sid, String latitude, String longitude) {

        try {
            // Puts the sid again; when called from the claiming loop it is already present, and
            // the put keeps it held until the removal at the end of this method.
            synchronized (subMaps) {
                subMaps.put(sid, sid);
            }
            String uid = sharedPreferences.getString("uid", "");
            String cmid = sharedPreferences.getString("cmid", "");
            // Maps field id to the file name already uploaded for this sid and nid; a hit means an
            // earlier attempt put the file in S3, so only the file-id call is repeated for that
            // field.
            HashMap<Integer, String> uploadedFileList = infogeonDatabaseHandler.getUploadedFileInfo(String.valueOf(sid),
                    nid);
            // The stored JSON is expected as {"data": {"data": {fields}, "guid", "due_date",
            // "cust_guid", and optionally "code_data" and "points_data"}}; a missing required key
            // throws and ends the upload through the outer catch.
            JSONObject fullJsonObject = (JSONObject) new JSONTokener(fullJson).nextValue();
            String result = "";
            boolean is_failure = false;
            // Holds the field values; media fields are overwritten in place with one-element fid
            // arrays, and this same object is posted as data later.
            JSONObject jsonObject = fullJsonObject.getJSONObject("data").getJSONObject("data");
            for (PeriodicDoneReportDetailsBean periodicDoneReportDetailsBean : periodicDoneReportDetailsBeanList) {
                if (periodicDoneReportDetailsBean.getFieldType().equalsIgnoreCase("video")) {
                    String path = periodicDoneReportDetailsBean.getFieldValue();
                    // No uploaded file is recorded for this field yet, so the video file itself
                    // must be sent.
                    if (uploadedFileList.get(periodicDoneReportDetailsBean.getFieldId()) == null) {
                        String specific_field_id = String.valueOf(periodicDoneReportDetailsBean.getFieldId());
                        String file_id = nid + "_" + specific_field_id;
                        // The object name combines uid, current Unix time, nid and field id; for
                        // uid 7, time T, nid 15 and field 3 it is report-7-T-15_3.mp4. The time
                        // part makes each attempt's name differ.
                        final String file_name = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + file_id + ".mp4";
                        String sourcFileName = periodicDoneReportDetailsBean.getFieldValue();
                        File sourceFile = new File("");
                        if (sourcFileName != null) {
                            sourcFileName = periodicDoneReportDetailsBean.getFieldValue();
                            sourceFile = new File(sourcFileName);
                        }
                        // If the file is missing nothing is uploaded and is_failure stays
                        // unchanged, so the report can still be posted with this field's stored
                        // value left as it was.
                        if (sourceFile.exists()) {
                            System.out.println("mResult videooo>>>>>>>" + file_name);
                            // The S3 key is the fixed prefix, then cmid, then checkin-files, then
                            // the file name.
                            String fileObjectKeyName = "apps.company.example/" + cmid + "/checkin-files/" + file_name;
                            try {
                                File videoFile = new File(path);
                                PutObjectRequest por = new PutObjectRequest("example-bucket", fileObjectKeyName, videoFile);
                                s3.putObject(por);
                                result = "success";
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = "";
                                is_failure = true;
                            }
                            // The file name is saved before the file-id call, so if that call
                            // fails the next attempt takes the else branch and reuses the name
                            // instead of uploading the video again.
                            if (!result.equals("")) {
                                //Insert the details of file in database
                                infogeonDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(periodicDoneReportDetailsBean.getFieldId()), file_name);
                                // Registers the S3 file name with the server and reads the fid key
                                // from the reply; an empty or "0" fid counts as failure.
                                final String fid = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(file_name, "mp4", cookie, token), "fid");

                                if (!fid.isEmpty() && !fid.equals("0")) {
                                    final JSONArray videoJsonArray = new JSONArray();
                                    videoJsonArray.put(fid);
                                    // The field's value becomes a one-element array holding the
                                    // fid; field 3 with fid "901" becomes "3": ["901"].
                                    jsonObject.put(String.valueOf(periodicDoneReportDetailsBean.getFieldId()), videoJsonArray);
                                } else {
                                    is_failure = true;
                                }
                            }
                        }

                    } else {
                        // A file was already stored for this field, so only the fid is fetched
                        // again with the saved name.
                        final String fid = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(uploadedFileList.get(periodicDoneReportDetailsBean.getFieldId()), "mp4", cookie, token), "fid");

                        if (!fid.isEmpty() && !fid.equals("0")) {
                            final JSONArray videoJsonArray = new JSONArray();
                            videoJsonArray.put(fid);
                            jsonObject.put(String.valueOf(periodicDoneReportDetailsBean.getFieldId()), videoJsonArray);
                        } else {
                            is_failure = true;
                        }
                    }
                } else if (periodicDoneReportDetailsBean.getFieldType().equalsIgnoreCase("photo")) {
                    // Photo fields follow the video steps with a .png name and "png" passed to the
                    // file-id call.
                    String path = periodicDoneReportDetailsBean.getFieldValue();
                    if (uploadedFileList.get(periodicDoneReportDetailsBean.getFieldId()) == null) {
                        String specific_field_id = String.valueOf(periodicDoneReportDetailsBean.getFieldId());
                        String file_id = nid + "_" + specific_field_id;
                        final String file_name = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + file_id + ".png";
                        String sourcFileName = periodicDoneReportDetailsBean.getFieldValue();
                        File sourceFile = new File(sourcFileName);
                        if (sourceFile.exists()) {
                            String fileObjectKeyName = "apps.company.example/" + cmid + "/checkin-files/" + file_name;
                            try {
                                File file = new File(path);
                                PutObjectRequest por = new PutObjectRequest("example-bucket", fileObjectKeyName, file);
                                s3.putObject(por);
                                result = "success";
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = "";
                                is_failure = true;
                            }
                            if (!result.equals("")) {
                                //Insert the details of file in database
                                infogeonDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(periodicDoneReportDetailsBean.getFieldId()), file_name);


                                final String fid = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(file_name, "png", cookie, token), "fid");

                                if (!fid.isEmpty() && !fid.equals("0")) {
                                    final JSONArray videoJsonArray = new JSONArray();
                                    videoJsonArray.put(fid);
                                    jsonObject.put(String.valueOf(periodicDoneReportDetailsBean.getFieldId()), videoJsonArray);
                                } else {
                                    is_failure = true;
                                }
                            }
                        }
                    } else {
                        final String fid = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(uploadedFileList.get(periodicDoneReportDetailsBean.getFieldId()), "png", cookie, token), "fid");
                        if (!fid.isEmpty() && !fid.equals("0")) {
                            final JSONArray videoJsonArray = new JSONArray();
                            videoJsonArray.put(fid);
                            jsonObject.put(String.valueOf(periodicDoneReportDetailsBean.getFieldId()), videoJsonArray);
                        } else {
                            is_failure = true;
                        }
                    }
                } else {
                    if (periodicDoneReportDetailsBean.getFieldType().equalsIgnoreCase("voice")) {
                        if (uploadedFileList.get(periodicDoneReportDetailsBean.getFieldId()) == null) {
                            String fileAudio = periodicDoneReportDetailsBean.getFieldValue();
                            // A voice field holds only a base name. The path is built as <external
                            // voice dir>/<nid>/<value>.mp3; for nid 15 and value "abc" that is
                            // ".../15/abc.mp3". As with photo and video, a missing file is
                            // skipped before the put.
                            String fileAudioPath = getExternalFilesDir(InfogeonUtil.VOICE_DIRECTORY_NAME) + File.separator + nid + File.separator + fileAudio
                                    + ".mp3";
                            File sourceFile = new File(fileAudioPath);
                            String specific_field_id = String.valueOf(periodicDoneReportDetailsBean.getFieldId());
                            String file_id = nid + "_" + specific_field_id;
                            // Names end in .mp3, and "mp3" is the extension given to the file-id
                            // call; the uploaded-record check, S3 put and fid handling match the
                            // other media types.
                            final String file_name = "report-" + uid + "-" + InfogeonUtil.getUnixTime() + "-" + file_id + ".mp3";
                            String fileObjectKeyName = "apps.company.example/" + cmid + "/checkin-files/" + file_name;
                            if (sourceFile.exists()) {
                            try {
                                PutObjectRequest por = new PutObjectRequest("example-bucket", fileObjectKeyName, sourceFile);
                                s3.putObject(por);
                                result = "success";
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = "";
                                is_failure = true;
                            }
                            if (!result.equals("")) {
                                //Insert the details of file in database
                                infogeonDatabaseHandler.insertWebformUploadedFileData(nid, String.valueOf(sid), String.valueOf(periodicDoneReportDetailsBean.getFieldId()), file_name);

                                final String fid = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(file_name, "mp3", cookie, token), "fid");

                                if (!fid.isEmpty() && !fid.equals("0")) {
                                    final JSONArray voiceJsonArray = new JSONArray();
                                    voiceJsonArray.put(fid);
                                    jsonObject.put(String.valueOf(periodicDoneReportDetailsBean.getFieldId()), voiceJsonArray);
                                } else {
                                    is_failure = true;
                                }
                            }
                            }
                        } else {
                            final String fid = JSONUtil.parseJSONResponse(WebServiceUtil.callFilePathUploadWebservice(uploadedFileList.get(periodicDoneReportDetailsBean.getFieldId()), "mp3", cookie, token), "fid");
                            if (!fid.isEmpty() && !fid.equals("0")) {
                                final JSONArray voiceJsonArray = new JSONArray();
                                voiceJsonArray.put(fid);
                                jsonObject.put(String.valueOf(periodicDoneReportDetailsBean.getFieldId()), voiceJsonArray);
                            } else {
                                is_failure = true;
                            }
                        }
                    }
                }
            }
            // Reached with is_failure false; the report body is rebuilt as {"data": {location,
            // data, nid, guid, due_date, cust_guid, plus code_data and points_data when present}}.
            if (!is_failure) {
                JSONObject locationJsonObj = new JSONObject();
                // Coordinates are sent as the strings passed in, inside a location object.
                locationJsonObj.put("longitude", longitude);
                locationJsonObj.put("latitude", latitude);
                JSONObject jsonData = new JSONObject();
                jsonData.put("location", locationJsonObj);
                jsonData.put("data", jsonObject);
                jsonData.put("nid", nid);
                jsonData.put("guid", fullJsonObject.getJSONObject("data").getString("guid"));
                jsonData.put("due_date", fullJsonObject.getJSONObject("data").getString("due_date"));
                jsonData.put("cust_guid", fullJsonObject.getJSONObject("data").getString("cust_guid"));
                if (fullJsonObject.getJSONObject("data").has("code_data")) {
                    jsonData.put("code_data", fullJsonObject.getJSONObject("data").getJSONArray("code_data"));
                }
                if (fullJsonObject.getJSONObject("data").has("points_data")) {
                    jsonData.put("points_data", fullJsonObject.getJSONObject("data").getJSONArray("points_data"));
                }
                JSONObject resultJSONObject = new JSONObject();
                resultJSONObject.put("data", jsonData);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://apps.company.example/infocapture/infoform_upload/retrieve");
                StringEntity entity = new StringEntity(resultJSONObject.toString());
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpPost.setEntity(entity);
                httpPost.setHeader("X-CSRF-Token", token);
                httpPost.setHeader("Cookie", cookie);
                HttpResponse response = httpClient.execute(httpPost);
                String responseString = EntityUtils.toString(response.getEntity()).trim();
                System.out.println("Response message: " + responseString);
                // If the reply is not JSON, status stays FALSE and sid "0", which matches no
                // branch below, so no flag is written while the server sid update still stores
                // "0". Keys are read in order, so a reply with status true but no sid still takes
                // the first branch.
                String succStatus = "FALSE";
                String sid_string = "0", data = "";
                try {
                    JSONObject json = new JSONObject(responseString);
                    succStatus = json.getString("status");
                    sid_string = json.getString("sid");
                    data = json.getString("data");
                } catch (Exception e) {

                }
                // A true status with any sid other than "-1" passes "1"; a false status with "-1"
                // passes "-1" together with the reply's data text; "-2" and "-3" with a false
                // status are passed as those codes.
                if (succStatus.equalsIgnoreCase("true") && !sid_string.equals("-1")) //Upload Success record to database
                {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "1", "");

                } else if (succStatus.equalsIgnoreCase("false") && sid_string.equals("-1"))
                {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "-1", data);

                } else if (succStatus.equalsIgnoreCase("false") && sid_string.equals("-2"))
                {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "-2", "");

                } else if (succStatus.equalsIgnoreCase("false") && sid_string.equals("-3"))
                {
                    infogeonDatabaseHandler.updateWebfromReportDataJSONDuplicate(String.valueOf(sid), "-3", "");

                }

                // The server's sid string is stored for the local sid whatever the outcome above,
                // then listeners are told through the outbox broadcast.
                infogeonDatabaseHandler.updateWebfromReportDataServerSid(String.valueOf(sid), sid_string);
                outboxNotificationAction(1);
                // Reads the pending list again and starts another worker thread if rows remain, so
                // uploads continue after this one; the claim check keeps reports already held by
                // other threads from being sent twice.
                List<WebformReportDataJSON> jsonReportList = getJSONReportList();
                System.out.println("JSON List inside size:" + jsonReportList.size());
                if (jsonReportList.size() > 0) {
                    setReportDataSynchronise(jsonReportList);
                }


            }
        } catch (Exception e) {

            e.printStackTrace();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());
        }
        // Releases the sid after success, after is_failure and after a caught exception, so a
        // later pass can claim the report again.
        try {
            synchronized (subMaps) {
                subMaps.remove(sid);
            }
        } catch (Exception e) {

        }

    }

    //*****Report*********

    //*****Account*********
    private void uploadAccountData(String jsonString, int id) {
        // Posts one pending account; on a 200 the reply's result field is read, and "FALSE" stays
        // when the call fails. Result "1" deletes the pending row and sets the account's upload
        // status to "0"; "2" sets the pending row's status to "2", which setAllPendingData then
        // skips, and the account status to "1". Other non-FALSE results change no rows, and all
        // non-FALSE results send the outbox broadcast.
        String response = "FALSE";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(urlMainPath + "add_accounts/upload");
            StringEntity entity = new StringEntity(jsonString);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(entity);
            httpPost.setHeader("X-CSRF-Token", token);
            httpPost.setHeader("Cookie", cookie);
            HttpResponse response1 = httpClient.execute(httpPost);
            String responseString = EntityUtils.toString(response1.getEntity()).trim();
            String statuscode = String.valueOf(response1.getStatusLine().getStatusCode());
            System.out.println("Response message: " + responseString);
            if (statuscode.equalsIgnoreCase("200")) {
                JSONObject json = new JSONObject(responseString);
                System.out.println("Response message: " + responseString);
                response = json.getString("result").toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!response.equalsIgnoreCase("FALSE")) {
                if (response.equals("1")) {
                    infogeonDatabaseHandler.deletePendingAccountData(String.valueOf(id));
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "0");
                } else if (response.equals("2"))
                {
                    infogeonDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id), "2");
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                }
                outboxNotificationAction(1);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Same request pattern for an address row. A result of "-1" flags the pending account row with
     * "2" and the account with "1"; "0" changes nothing; any other value is taken as the new
     * address id, so result "57" deletes the pending address and stores 57 for that id.
     */
    private void uploadAddressData(String jsonString, int id) {
        String responseStr = "FALSE";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "add_accounts/address");
            StringEntity entity = new StringEntity(jsonString);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpRequest);

            String responseString = EntityUtils.toString(response.getEntity()).trim();
            String statuscode = String.valueOf(response.getStatusLine().getStatusCode());
            System.out.println("Response message: " + responseString);
            if (statuscode.equalsIgnoreCase("200")) {
                JSONObject json = new JSONObject(responseString);
                System.out.println("Response message: " + responseString);
                responseStr = json.getString("result").toString();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            if (!responseStr.equalsIgnoreCase("FALSE")) {
                if (responseStr.equals("-1")) {
                    infogeonDatabaseHandler.updatePendingAccountUploadStatus(String.valueOf(id), "2");
                    infogeonDatabaseHandler.updateAccountUploadStatus(String.valueOf(id), "1");
                } else if (!responseStr.equals("0")) {
                    infogeonDatabaseHandler.deletePendingAccountAddressData(String.valueOf(id));
                    infogeonDatabaseHandler.updateAccountAddressId(String.valueOf(id), responseStr);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts profile field data; responseStr becomes "TRUE" on a 200, and the pending profile row,
     * keyed by guid, is deleted only when result is "1". Other results keep it for the next run.
     */
    private void uploadAccountProfileData(String jsonString, String guid) {
        String responseStr = "FALSE";
        String result = "";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "accounts_field_data/upload");
            StringEntity entity = new StringEntity(jsonString);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpRequest);

            String responseString = EntityUtils.toString(response.getEntity()).trim();
            String statuscode = String.valueOf(response.getStatusLine().getStatusCode());
            System.out.println("Response message: " + responseString);
            if (statuscode.equalsIgnoreCase("200")) {
                JSONObject json = new JSONObject(responseString);
                System.out.println("Response message: " + responseString);
                responseStr = "TRUE";
                result = json.getString("result").toString();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            if (!responseStr.equalsIgnoreCase("FALSE")) {
                if (result.equals("1")) {
                    infogeonDatabaseHandler.deletePendingAccountProfileData(guid);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow for a pending deletion; a result of "1" removes the pending delete row by id,
     * anything else leaves it for the next run.
     */
    private void uploadDeletedData(String jsonString, String id) {
        String responseStr = "FALSE";
        String result = "";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "account_delete/upload");
            StringEntity entity = new StringEntity(jsonString);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse response = httpClient.execute(httpRequest);

            String responseString = EntityUtils.toString(response.getEntity()).trim();
            String statuscode = String.valueOf(response.getStatusLine().getStatusCode());
            System.out.println("Response message: " + responseString);
            if (statuscode.equalsIgnoreCase("200")) {
                JSONObject json = new JSONObject(responseString);
                System.out.println("Response message: " + responseString);
                responseStr = "TRUE";
                result = json.getString("result").toString();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            if (!responseStr.equalsIgnoreCase("FALSE")) {
                if (result.equals("1")) {
                    infogeonDatabaseHandler.deletePendingAccountDeleteData(id);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the image at path through a file descriptor. Returns null if the file cannot be
     * opened or decoding fails; the stream is closed in finally either way.
     */
    public Bitmap convertBitmap(String path) {

        Bitmap bitmapImage = null;
        FileInputStream in = null;
        try {
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inDither = false;
            bfOptions.inPurgeable = true;
            bfOptions.inInputShareable = true;
            bfOptions.inTempStorage = new byte[32 * 1024];
            File file = new File(path);
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (in != null) {
                try {
                    bitmapImage = BitmapFactory.decodeFileDescriptor(in.getFD(), null, bfOptions);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmapImage;
    }
    //*****Account*********

    private void getUserData() {
        // Checks the session with the profile call and branches on
        // WebServiceUtil.responseMessageCode, which that call sets: 200 uploads at once, 401 or
        // 403 try a fresh login first, and any other code does nothing this run.
        try {
            WebServiceUtil.callWebServicesUserProfile(cookie, token);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                setAllPendingData();
            } else if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("401") || WebServiceUtil.responseMessageCode.equalsIgnoreCase("403")) {
                //Session Expired
                System.out.println("session expired..");
                System.out.println("session expired");
                if (!userEmail.isEmpty() && !userPassword.isEmpty()) {
                    //Login again and get Session Cookie and Token via Background Service
                    LoginBackground();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in again with the stored credentials; on a 200 it builds the new session, saves it to
     * preferences, updates the static cookie and token used by later posts, registers for push
     * when a registration id is stored, and then runs setAllPendingData.
     */
    private void LoginBackground() {
        try {
            String urlLogin = "https://apps.company.example/infocapture/" + compnay_login_url;
            String jsonLogin = WebServiceUtil.callWebserviceLoginUser(userEmail, userPassword, urlLogin);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200")) {
                String session_name = JSONUtil.parseJSONResponse(jsonLogin, "session_name");
                String sessid = JSONUtil.parseJSONResponse(jsonLogin, "sessid");
                String newToken = JSONUtil.parseJSONResponse(jsonLogin, "token");
                // The cookie is session_name=sessid; for session_name SESS1 and sessid abc it is
                // SESS1=abc.
                String newCookie = session_name + "=" + sessid;
                // The uid is parsed and the number dropped; a uid that is not an integer throws
                // here, and the catch then skips saving the session and uploading.
                Integer.parseInt(getUserId(jsonLogin, "uid"));
                editSharedPreferences.putString("token", newToken);
                editSharedPreferences.putString("Cookie", newCookie);
                editSharedPreferences.putBoolean("already_login", true);
                // commit writes synchronously, so the new session is stored before the uploads
                // begin.
                editSharedPreferences.commit();
                cookie = newCookie;
                token = newToken;
                String registationId = sharedPreferences.getString("registration_id", "");
                if (!registationId.isEmpty()) {
                    System.out.println("I have registration Id" + registationId);
                    WebServiceUtil.callWebServicesTopushNotification(newCookie, newToken, "https://apps.company.example/infocapture/", registationId);

                } else {
                    System.out.println("I don't have registration Id");
                    System.out.println("I don't have registration Id");
                }
                setAllPendingData();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Returns the user's uid for key "uid";
    * for key "roles" returns "true" if the user is a company admin,
    * otherwise an empty string.**/
    public String getUserId(String jsonResult, String keyName) {
        String result = "";
        try {
            // Only an object at the top level is read; its "user" object supplies either the uid
            // string or, for roles, each role value is scanned, so roles {"3":"Company Admin"}
            // gives "true". Other key names, a non-object reply or a JSON error give an empty
            // string.
            Object json = new JSONTokener(jsonResult).nextValue();
            if (json instanceof JSONObject) {
                JSONObject jsonObject = ((JSONObject) json).getJSONObject("user");
                if (keyName.equalsIgnoreCase("uid")) {
                    result = jsonObject.getString(keyName);
                } else if (keyName.equalsIgnoreCase("roles")) {
                    JSONObject roleObject = jsonObject.getJSONObject(keyName);
                    Iterator<String> keys = roleObject.keys();
                    while (keys.hasNext()) {
                        String value = roleObject.getString(keys.next());
                        if (value.equalsIgnoreCase("Company Admin")) {
                            result = "true";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    //*****MODULE FEEDBACK T0 SERVER*********
    private void getPendingModuleFeedbackJson() {
        // Collects rows of group IS_UPLOADED, parses each row's JSON text into an object and sends
        // them all in one {"data":[...]} request; a row that fails to parse ends the whole group
        // for this run.
        try {
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList = infogeonDatabaseHandler.getAllContentJsonByType(IS_UPLOADED, "");
            JSONArray jd = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                JSONObject obj = new JSONObject(contentPendingJsonBeanArrayList.get(i).getJson());
                jd.put(obj);
            }
            if (contentPendingJsonBeanArrayList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", jd);
                uploadModuleRatingJson(jsonObject, contentPendingJsonBeanArrayList);
            }
            System.out.println("module feedback json size >>>" + contentPendingJsonBeanArrayList.size());

        } catch (Exception e) {
        }
    }

    /**
     * A 200 alone is not enough: the body must also have status "true" before each row's sid is
     * marked uploaded and the outbox broadcast is sent.
     */
    private void uploadModuleRatingJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList) {
        String response = "";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "module_feedback/upload");
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            String responseMsg = EntityUtils.toString(httpResponse.getEntity()).trim();
            String statuscode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            System.out.println("module feedback >>>" + responseMsg);
            System.out.println("module feedback response code>>>" + statuscode);

            if (statuscode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json = new JSONObject(responseMsg);
                if (json.getString("status").equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeanArrayList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //*****MODULE FEEDBACK T0 SERVER*********

    //*****MODULE POINTS T0 SERVER*********
    private void getPendingModulePointsJson() {
        try {
            // Same batching for group "1", posted to the module points endpoint with the same
            // success rule.
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList = infogeonDatabaseHandler.getAllContentJsonByType("1", "");
            JSONArray jd = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                JSONObject obj = new JSONObject(contentPendingJsonBeanArrayList.get(i).getJson());
                jd.put(obj);
            }
            if (contentPendingJsonBeanArrayList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", jd);
                uploadModulePointsJson(jsonObject, contentPendingJsonBeanArrayList);
            }
            System.out.println("module points json size >>>" + contentPendingJsonBeanArrayList.size());
        } catch (Exception e) {
        }
    }

    private void uploadModulePointsJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList) {
        String response = "";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "module_points/upload");
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            String responseMsg = EntityUtils.toString(httpResponse.getEntity()).trim();
            String statuscode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            System.out.println("module points >>>" + responseMsg);
            System.out.println("module points response code>>>" + statuscode);

            if (statuscode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json = new JSONObject(responseMsg);
                if (json.getString("status").equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeanArrayList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    //*****MODULE POINTS T0 SERVER*********

    //*****DOCUMENT METRICS T0 SERVER*********
    private void getPendingDocumentMetricsJson() {
        try {
            // Group "2", batched the same way.
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList = infogeonDatabaseHandler.getAllContentJsonByType("2", "");
            JSONArray jd = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                JSONObject obj = new JSONObject(contentPendingJsonBeanArrayList.get(i).getJson());
                jd.put(obj);
            }
            if (contentPendingJsonBeanArrayList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", jd);
                uploadDocumentMetricsJson(jsonObject, contentPendingJsonBeanArrayList);
            }
            System.out.println("module docs  metrics json size >>>" + contentPendingJsonBeanArrayList.size());
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other batches, success here marks the rows but sends no outbox broadcast.
     */
    private void uploadDocumentMetricsJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList) {
        try {
            String response = "";
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "document_metrics/upload");
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            String responseMsg = EntityUtils.toString(httpResponse.getEntity()).trim();
            String statuscode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            System.out.println("module metrics >>>" + responseMsg);
            System.out.println("module metrics response code>>>" + statuscode);

            if (statuscode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json = new JSONObject(responseMsg);
                if (json.getString("status").equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeanArrayList.get(i).getSid());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    //*****DOCUMENT METRICS T0 SERVER*********

    //*****MODULE QUIZ T0 SERVER*********
    private void getPendingModuleQuizJson() {
        try {
            // Group "3", batched the same way; the reply may also list duplicates.
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList = infogeonDatabaseHandler.getAllContentJsonByType("3", "");
            JSONArray jd = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                JSONObject obj = new JSONObject(contentPendingJsonBeanArrayList.get(i).getJson());
                jd.put(obj);
            }
            if (contentPendingJsonBeanArrayList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", jd);
                uploadModuleQuizJson(jsonObject, contentPendingJsonBeanArrayList);
            }
            System.out.println("module quiz json size >>>" + contentPendingJsonBeanArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadModuleQuizJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList) {
        String response = "";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "module_quiz/upload");
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            String responseMsg = EntityUtils.toString(httpResponse.getEntity()).trim();
            String statuscode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            System.out.println("module quiz >>>" + responseMsg);
            System.out.println("module quiz response code>>>" + statuscode);
            if (statuscode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json = new JSONObject(responseMsg);
                // On success all rows are marked uploaded first; updateQuizFailedStatus then flags
                // those the server listed under dup_quiz, and the outbox broadcast follows.
                if (json.getString("status").equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeanArrayList.get(i).getSid());
                    }
                    //update duplicate status
                    updateQuizFailedStatus(json, contentPendingJsonBeanArrayList);
                    outboxNotificationAction(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Matches each dup_quiz entry to a sent row by comparing the stored JSON text with the entry's
     * toString output as plain strings, so a match needs identical text. A matched row gets the
     * failure status, and the entry's header mid, quiz_id and taken_time go into jidList. A reply
     * without dup_quiz throws JSONException, which is caught, leaving the earlier uploaded marks
     * in place.
     */
    private void updateQuizFailedStatus(JSONObject json, ArrayList<ContentPendingJsonBean> quizJsonList) {
        try {
            JSONArray data = json.getJSONArray("dup_quiz");
            List<HTMLScoreInfoDataBean> jidList = new ArrayList<HTMLScoreInfoDataBean>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.getJSONObject(i);
                String failedModuleQuizjson = jsonObject.toString();
                System.out.println("failed module quiz json>>>" + failedModuleQuizjson);
                for (int j = 0; j < quizJsonList.size(); j++) {
                    if (quizJsonList.get(j).getJson().equals(failedModuleQuizjson)) {
                        infogeonDatabaseHandler.updateContentJsonFailureStatus(quizJsonList.get(j).getSid());
                        JSONObject jsonObjectFailedQuizJson = new JSONObject(failedModuleQuizjson);
                        HTMLScoreInfoDataBean htmlScoreInfo = new HTMLScoreInfoDataBean();
                        htmlScoreInfo.setMid(jsonObjectFailedQuizJson.getJSONObject("header").getString("mid"));
                        htmlScoreInfo.setDocid(jsonObjectFailedQuizJson.getJSONObject("header").getString("quiz_id"));
                        htmlScoreInfo.setTaken_date(jsonObjectFailedQuizJson.getJSONObject("header").getString("taken_time"));
                        jidList.add(htmlScoreInfo);
                    }
                }
                System.out.println("failed module quiz json size>>>" + jidList.size());
                // jidList is kept across dup_quiz entries, so after each entry the whole list
                // collected so far is passed on.
                if (jidList.size() > 0) {
                    infogeonDatabaseHandler.updateQuizHTMLTrainingDuplicateStatus(jidList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //*****MODULE QUIZ T0 SERVER*********
    public void credentialsProvider() {

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity pool ID
                Regions.AP_SOUTHEAST_1 // Region
        );

        // Hands the Cognito provider to setAmazonS3Client, which builds the S3 client in the same
        // region and stores it in s3 for the report uploads.
        setAmazonS3Client(credentialsProvider);
    }

    //Create a Amazon S3 Client.

    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);
        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
    }

    //************Pending to Upload Chat************
    private void pendingChatListUploaded() {
        try {
            // Each pending chat row takes one of two paths: rows with a non-empty photo URL upload
            // the image first, the rest are written to the chat database straight away with no
            // photo.
            ArrayList<ModuleChatDataBean> moduleChatDataBeanArrayList = infogeonDatabaseHandler.getAllPendingUploadChatList();
            System.out.println("all pending chat list size >>>" + moduleChatDataBeanArrayList.size());
            for (int i = 0; i < moduleChatDataBeanArrayList.size(); i++) {
                if (moduleChatDataBeanArrayList.get(i).getPhotoURL() != null && !moduleChatDataBeanArrayList.get(i).getPhotoURL().isEmpty()) {
                    offlinePhotoChatUpload(moduleChatDataBeanArrayList.get(i));
                } else {
                    offlineWithoutPhotoChatUpload(moduleChatDataBeanArrayList.get(i), "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one chat item under channels/<firebase id>, in replies when isReply is "1" and in
     * messages otherwise. A new push key is made on the device, the item is written under it with
     * the current time, the local row is updated to that key and reference path, and a broadcast
     * carries the old and new keys. setValue is not awaited, so the local update runs right after
     * the write is started.
     */
    private void offlineWithoutPhotoChatUpload(final ModuleChatDataBean model, final String referencePath) {
        try {
            DatabaseReference mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
            if (model.getIsReply().equals("1")) {
                DatabaseReference pushRef2 = mFirebaseDatabaseReference.child("channels").child(model.getFirebaseId()).child("replies");
                ModuleChatDataBean modrateDataBean1 = new ModuleChatDataBean();
                modrateDataBean1.setTimestamp(InfogeonUtil.getUnixTime());
                modrateDataBean1.setText(model.getText());
                modrateDataBean1.setSenderName(model.getSenderName());
                modrateDataBean1.setSenderId(model.getSenderId());
                modrateDataBean1.setMessageId(model.getMessageId());
                // referencePath is empty for text-only items; a non-empty path is set as the photo
                // URL.
                if (!referencePath.isEmpty()) {
                    modrateDataBean1.setPhotoURL(referencePath);
                }
                String pushQueryKey1 = pushRef2.getRef().push().getKey();
                pushRef2.child(pushQueryKey1).setValue(modrateDataBean1);
                System.out.println("new reply key >>>" + pushQueryKey1);
                long updateReplyKey = infogeonDatabaseHandler.updateModuleChatData(model.getKeyId(), pushQueryKey1, referencePath);
                moduleChatUploadNotificationAction(model.getKeyId(), pushQueryKey1);
                System.out.println("old else keyyyy updated>>>" + updateReplyKey);
            } else {
                DatabaseReference pushRef1 = mFirebaseDatabaseReference.child("channels").child(model.getFirebaseId()).child("messages");
                ModuleChatDataBean modrateDataBean = new ModuleChatDataBean();
                modrateDataBean.setTimestamp(InfogeonUtil.getUnixTime());
                modrateDataBean.setText(model.getText());
                modrateDataBean.setSenderName(model.getSenderName());
                modrateDataBean.setSenderId(model.getSenderId());
                if (!referencePath.isEmpty()) {
                    modrateDataBean.setPhotoURL(referencePath);
                }

                String pushQueryKey2 = pushRef1.push().getKey();
                pushRef1.child(pushQueryKey2).setValue(modrateDataBean);
                System.out.println("new key >>>" + pushQueryKey2);
                // For top-level messages the new key is also stored in
                // ModuleChatRoomActivity.lastAccessKey; replies leave it unchanged.
                ModuleChatRoomActivity.lastAccessKey = pushQueryKey2;
                long updateKey = infogeonDatabaseHandler.updateModuleChatData(model.getKeyId(), pushQueryKey2, referencePath);
                moduleChatUploadNotificationAction(model.getKeyId(), pushQueryKey2);
                System.out.println("old keyyyy updated>>>" + updateKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a chat photo to Firebase Storage and, on success, writes the message with the stored
     * object's reference string as photo URL. The upload is started on the main looper and
     * finishes later, possibly after this job has returned. On failure the error is only printed
     * and the local row is not updated.
     */
    private void offlinePhotoChatUpload(final ModuleChatDataBean model) {
        try {
            final StorageReference childRef = storage.getReference().child(model.getPhotoURL());
            System.out.println("model photo url>>" + model.getPhotoURL());
            // The photo's relative name serves as both the storage path and the file name under
            // <external Garmevo>/ChatImages.
            File folder = new File(getExternalFilesDir("Garmevo"), "/ChatImages");
            final File modulePhotoFile = new File(folder, model.getPhotoURL());
            System.out.println("model photo path>>" + modulePhotoFile.getPath());
            final Uri file = Uri.fromFile(modulePhotoFile);
            // Storage uploads are started from the main thread through this handler, and their
            // success and failure listeners run on the main thread too.
            final Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UploadTask uploadTask = childRef.putFile(file);
                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            System.out.println("offline file referenc  path>>>>" + taskSnapshot.getMetadata().getReference().toString());
                            // The metadata reference string names the stored object and becomes
                            // the photo URL of the chat item.
                            String referencePath = taskSnapshot.getMetadata().getReference().toString();
                            offlineWithoutPhotoChatUpload(model, referencePath);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            System.out.println("offline error image upload>>>>");
                            exception.printStackTrace();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //************Pending to Upload Chat************

    //************CRM MODULE************
    private void getPendingLeadDataJson() {
        try {
            // All pending lead rows go in one batched request, each row's JSON parsed into an
            // object.
            List<AccountPendingBean> contentPendingJsonBeanArrayList = infogeonDatabaseHandler.getAllPendingLeads();
            JSONArray jd = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                JSONObject obj = new JSONObject(contentPendingJsonBeanArrayList.get(i).getJson());
                jd.put(obj);
            }
            if (contentPendingJsonBeanArrayList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", jd);
                uploadLeadDataJson(jsonObject, contentPendingJsonBeanArrayList);
            }
            System.out.println("lead data json size >>>" + contentPendingJsonBeanArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadLeadDataJson(JSONObject jsonObject, final List<AccountPendingBean> contentPendingJsonBeanArrayList) {
        String response = "";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "lead_info/upload");
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            String responseMsg = EntityUtils.toString(httpResponse.getEntity()).trim();
            String statuscode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            System.out.println("lead data >>>" + responseMsg);
            System.out.println("lead data response code>>>" + statuscode);
            if (statuscode.equalsIgnoreCase("200")) {
                // For leads the raw body is kept as the response, so a 200 with an empty body is
                // treated as no reply.
                response = responseMsg;
            }
            if (!response.isEmpty()) {
                JSONObject json = new JSONObject(response);
                // On status "true" the single cid and mid in the reply are applied to each row in
                // the batch: the pending row is deleted by guid and its lead updated with those
                // ids.
                if (json.getString("status").toString().equals("true")) {
                    String cid = json.getString("cid").toString();
                    String mid = json.getString("mid").toString();
                    for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                        infogeonDatabaseHandler.deletePendingAccountDataByGuid(contentPendingJsonBeanArrayList.get(i).getGuid());
                        infogeonDatabaseHandler.updateLeadUploadStatus(cid, mid, contentPendingJsonBeanArrayList.get(i).getGuid());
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
            // Pending lead actions, batched the same way.
            List<AccountPendingBean> contentPendingJsonBeanArrayList = infogeonDatabaseHandler.getAllPendingActionLeads();
            JSONArray jd = new JSONArray();
            for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                JSONObject obj = new JSONObject(contentPendingJsonBeanArrayList.get(i).getJson());
                jd.put(obj);
            }
            if (contentPendingJsonBeanArrayList.size() > 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", jd);
                uploadLeadActionDataJson(jsonObject, contentPendingJsonBeanArrayList);
            }
            System.out.println("lead data json size >>>" + contentPendingJsonBeanArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadLeadActionDataJson(JSONObject jsonObject, final List<AccountPendingBean> contentPendingJsonBeanArrayList) {
        String response = "";
        try {
            String urlMainPath = "https://apps.company.example/infocapture/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "leads_action_data/upload");
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            String responseMsg = EntityUtils.toString(httpResponse.getEntity()).trim();
            String statuscode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            System.out.println("lead action data >>>" + responseMsg);
            System.out.println("lead action data response code>>>" + statuscode);
            if (statuscode.equalsIgnoreCase("200")) {
                response = responseMsg;
            }
            if (!response.isEmpty()) {
                JSONObject json = new JSONObject(response);
                // This endpoint reports success in an output key instead of status; on "true" the
                // pending rows are deleted by id and no outbox broadcast is sent.
                if (json.getString("output").toString().equals("true")) {
                    for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                        infogeonDatabaseHandler.deletePendingLeadActionDataById(String.valueOf(contentPendingJsonBeanArrayList.get(i).getId()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    //************CRM MODULE************

    //************Scorm************

    private void getPendingModuleScormJson() {
        try {
            ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList = infogeonDatabaseHandler.getAllContentJsonByType("4", "");
            // Each row is posted on its own, with its raw JSON string, not parsed, as the value of
            // "data". Every call is given only that row.
            for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("data", contentPendingJsonBeanArrayList.get(i).getJson());
                // subList(i, i + 1) is copied into a new ArrayList holding just row i, so a
                // failure affects only that row.
                uploadModuleScormJson(obj, new ArrayList<>(contentPendingJsonBeanArrayList.subList(i, i + 1)));
            }
            System.out.println("module scorm json size >>>" + contentPendingJsonBeanArrayList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadModuleScormJson(JSONObject jsonObject, ArrayList<ContentPendingJsonBean> contentPendingJsonBeanArrayList) {
        String response = "";
        try {
            System.out.println("scorm upload json data>>>" + jsonObject.toString());
            // SCORM data goes to a different base path from the other uploads.
            String urlMainPath = "https://apps.company.example/trainings/";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(urlMainPath + "store_sco_data/upload");
            StringEntity entity = new StringEntity(jsonObject.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpRequest.setEntity(entity);
            httpRequest.setHeader("X-CSRF-Token", token);
            httpRequest.setHeader("Cookie", cookie);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            String responseMsg = EntityUtils.toString(httpResponse.getEntity()).trim();
            String statuscode = String.valueOf(httpResponse.getStatusLine().getStatusCode());
            System.out.println("module scorm >>>" + responseMsg);
            System.out.println("module scorm response code>>>" + statuscode);
            if (statuscode.equalsIgnoreCase("200")) {
                response = "TRUE";
            }
            if (!response.isEmpty()) {
                JSONObject json = new JSONObject(responseMsg);
                // Success here is the status "Success". When it arrives, every row of the given
                // list is marked uploaded.
                if (json.getString("status").equals("Success")) {
                    for (int i = 0; i < contentPendingJsonBeanArrayList.size(); i++) {
                        infogeonDatabaseHandler.updateContentJsonStatus(contentPendingJsonBeanArrayList.get(i).getSid());
                    }
                    outboxNotificationAction(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    //************Scorm************


    public void moduleChatUploadNotificationAction(String oldKey, String newKey) {
        // The broadcast lets an open chat screen replace the temporary key of the sent item with
        // the pushed key; the default category is added for receivers that filter on it.
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_CHAT_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("oldKey", oldKey);
        intent.putExtra("newKey", newKey);
        sendBroadcast(intent);
    }

    /**
     * Broadcasts outbox progress with the result under the Success extra; callers in this class
     * pass 1.
     */
    public void outboxNotificationAction(int result) {
        System.out.println("all outbox data downsss>>>" + result);
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_OUTBOX_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", result);
        sendBroadcast(intent);
    }

    /**
     * A single listener is shared by every instant-alert reference attached in
     * getAllInstantNotifications. currentFirebaseId is set from the event's own reference,
     * InstantAlerts/<firebase id>/<uid>/<chat id>, when an event arrives.
     */
    ChildEventListener dbList2 = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            try {
                // For a reference InstantAlerts/A/7/K, the snapshot's key is K, its parent is 7
                // and the grandparent key A is taken as the firebase id, so one listener can serve
                // all attached channels.
                currentFirebaseId = dataSnapshot.getRef().getParent().getParent().getKey();
                String chatId = dataSnapshot.getKey();
                // The alert value is read as a map; time and uid may arrive as a number or a
                // string and are kept in whichever form came.
                Map<String, Object> singleValue = (Map<String, Object>) dataSnapshot.getValue();
                String message = (String) singleValue.get("message");
                long timeLong = 0;
                String timeString = "0";
                Object time = singleValue.get("time");
                if (time instanceof Long) {
                    timeLong = (long) time;
                } else if (time instanceof String) {

                    timeString = (String) time;
                }

                String type = (String) singleValue.get("type");
                long uidLong = 0;
                String uidString = "0";
                Object uid = singleValue.get("uid");
                if (uid instanceof Long) {
                    uidLong = (long) uid;
                } else if (uid instanceof String) {
                    uidString = (String) uid;
                }


                // Only unseen chat ids are handled. startAt includes the key it starts from, so
                // the last stored alert is delivered again on attach and skipped by this check.
                List<InstantAlertDataBean> alertList = infogeonDatabaseHandler.getAllInstantAlertData(currentFirebaseId, chatId);
                if (alertList.size() == 0) {
                    List<InstantAlertDataBean> instantAlertDataBeanList = new ArrayList<>();
                    InstantAlertDataBean model = new InstantAlertDataBean();
                    model.setFirebaseId(currentFirebaseId);
                    model.setChatId(chatId);
                    model.setMessage(message);
                    if (time instanceof Long) {
                        model.setTime(String.valueOf(timeLong));
                    } else if (time instanceof String) {
                        model.setTime(timeString);
                    }

                    model.setType(type);
                    if (uid instanceof Long) {
                        model.setUid(String.valueOf(uidLong));
                    } else if (uid instanceof String) {
                        model.setUid(uidString);
                    }

                    model.setViewedTime(IS_UPLOADED);
                    // Only alerts of type exceptions are added; for other types the list stays
                    // empty, the insert stores nothing, and the unread count can still lead to a
                    // notification.
                    if (type.equals("exceptions")) {
                        instantAlertDataBeanList.add(model);
                    }
                    infogeonDatabaseHandler.insertAllInstantAlertData(instantAlertDataBeanList);
                    // With unread alerts for this id, one notification reads like "3 notifications
                    // from Sales", using the title of the first alert row for that id.
                    int unreadAlertCount = infogeonDatabaseHandler.getUnreadAlertCount(currentFirebaseId);
                    if (unreadAlertCount > 0) {
                        List<InstantAlertBean> instantAlertBeanList = infogeonDatabaseHandler.getAllInstantAlerts(currentFirebaseId);
                        sendNotification(unreadAlertCount + " notifications from " + instantAlertBeanList.get(0).getTitle(), instantAlertBeanList.get(0).getTitle());
                    }


                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {


        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

    };

    /**
     * Static, and overwritten for each firebase id in the loop and, on each alert event, with the
     * id of the channel it came from.
     */
    static String currentFirebaseId = "";

    /**
     * Queries paired with the listener attached to each, kept static across runs so the next call
     * can detach them before attaching new ones, which keeps the listener from being added twice
     * to the same channel.
     */
    private static final Map<Query, ChildEventListener> attachedAlertListeners = new HashMap<>();

    /**
     * Runs on the main looper. Detaches the listeners of the previous run, then for each stored
     * firebase id whose first alert row has mute status "0" and that has stored alert data,
     * listens on InstantAlerts/<id>/<uid> from the last stored chat id onward.
     */
    private void getAllInstantNotifications() {
        final Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Query, ChildEventListener> attached : attachedAlertListeners.entrySet()) {
                    attached.getKey().removeEventListener(attached.getValue());
                }
                attachedAlertListeners.clear();
                // The database reads run here on the main thread, inside the posted runnable.
                final ArrayList<String> firebaseIdList = infogeonDatabaseHandler.getAllInstantAlertFirebaseIds();
                for (int i = 0; i < firebaseIdList.size(); i++) {
                    String uid = sharedPreferences.getString("uid", "");
                    final String firebaseId = firebaseIdList.get(i);
                    // Set for each id in turn; after the loop it holds the last id, until an alert
                    // event sets it to that event's channel.
                    currentFirebaseId = firebaseId;
                    DatabaseReference mFirebaseDatabaseReference;
                    String mainChild = "InstantAlerts";
                    mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference()
                            .child(mainChild)
                            .child(firebaseId)
                            .child(uid);

                    List<InstantAlertBean> instantAlertBean = infogeonDatabaseHandler.getAllInstantAlerts(firebaseId);
                    if (instantAlertBean.get(0).getMuteStatus().equals("0")) {

                        ArrayList<InstantAlertDataBean> instantAlertDataBeanArrayList = infogeonDatabaseHandler.getAllInstantAlertData(firebaseId, "");
                        int size = instantAlertDataBeanArrayList.size();
                        if (instantAlertDataBeanArrayList.size() > 0) {
                            // The chatId of the last stored row is the startAt bound for the
                            // key ordering. With no stored rows, no listener is attached for
                            // that id.
                            String lastAccessKey = instantAlertDataBeanArrayList.get(size - 1).getChatId();
                            Query alertQuery = mFirebaseDatabaseReference.orderByKey().startAt(lastAccessKey);
                            // The same dbList2 instance is attached to each query; the map keeps
                            // the pairing for removal on the next pass.
                            alertQuery.addChildEventListener(dbList2);
                            attachedAlertListeners.put(alertQuery, dbList2);
                        }
                        // Incremented once per unmuted id on each pass; sendNotification posts
                        // under the current value, so notifications raised between passes share
                        // one id and replace each other.
                        NOTIFICATION_ID++;


                    }
                }
            }
        });
    }

    /**
     * Static, so the notification id keeps counting across runs in one process while the channel
     * id stays "22".
     */
    static String NOTIFICATION_CHANNEL_ID = "22";
    static int NOTIFICATION_ID = 22;

    /**
     * Builds and posts an alert notification whose text is NOTIFICATION_STRING; msg names the
     * channel on Android O and later. A tap opens the launcher activity named in resources with
     * currentFirebaseId as an extra.
     */
    void sendNotification(final String NOTIFICATION_STRING, String msg) {
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;
        try {
            // The launcher class is loaded by name from the filename_launcher string resource.
            Class launcherClass = Class.forName(ctx.getString(R.string.filename_launcher));
            intent = new Intent(ctx, launcherClass);
            intent.putExtra("currentFirebaseId", currentFirebaseId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent and replaces its
        // extras, so the latest currentFirebaseId is the one a tap delivers.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle("Instant Alert")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(NOTIFICATION_STRING))
                        .setContentText(NOTIFICATION_STRING).setSound(soundUri);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        // Channels exist only from Android O; calling createNotificationChannel again with id "22"
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, msg, importance);

            // Configure the notification channel.
            notificationChannel.enableLights(true);
            // Sets whether notification posted to this channel should vibrate.
            notificationChannel.enableVibration(true);
            // Sets the vibration pattern for notifications posted to this channel.
            long[] pattern = new long[]{100, 0, 0, 100};

            // The pattern alternates off and on durations in milliseconds: 100 off, 0 on, 0 off,
            // 100 on.
            notificationChannel.setVibrationPattern(pattern);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }
        // Posted under the current NOTIFICATION_ID; below Android O the builder's own sound, set
        // above, applies instead of channel settings.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }
}
