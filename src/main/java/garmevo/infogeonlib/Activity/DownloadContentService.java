/*
 * Pulls content, module, quiz, score, rating, reward and chat data into the local database in the
 * background. What it fetches depends on boolean extras on each start intent. onHandleIntent loads
 * the session cookie and token, reads the flags and, when online, calls the fetch methods one
 * after another on the service's worker thread. Most fetch methods follow one pattern: read a
 * per-feed watermark from the private preferences, call WebServiceUtil with it, parse the reply
 * with JSONUtil, and insert through InfogeonDatabaseHandler. If the insert returns a positive id,
 * the request time becomes the new watermark. Progress goes out as broadcasts carrying a "Success"
 * extra, while chat sync attaches single-read Firebase listeners whose database writes run on
 * their own threads after the fetch calls have returned.
 */
package garmevo.infogeonlib.Activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import garmevo.infogeonlib.DatabaseHandler.InfogeonDatabaseHandler;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.DocumentSummaryBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.Util.InfogeonUtil;
import garmevo.infogeonlib.Util.JSONUtil;
import garmevo.infogeonlib.WebServices.WebServiceUtil;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each queued intent runs one full pass of onHandleIntent, and every pass overwrites the instance
 * fields below at its start. Apart from the static cookie and token, only the preferences file and
 * the database carry data from one intent to the next.
 */
public class DownloadContentService extends IntentService {

    private static final String TAG = "DownloadService";
    /**
     * These are static, so they are shared by all service instances. Each intent overwrites them
     * before its own sync runs, and intents are handled one at a time.
     */
    private static String cookie, token;
    Context dContext;
    /**
     * Opened on the private "infogeon" file. It holds every "last_*_pulled_time" watermark and the
     * "chat_profile" string. A missing watermark key reads as "0", and the fetch methods treat "0"
     * as a first sync.
     */
    private SharedPreferences sharedPreferences;
    /**
     * All watermark writes go through this editor with commit(), so each new watermark is on disk
     * before the next fetch reads its own key.
     */
    SharedPreferences.Editor editSharedPreferences;
    private boolean channel_flag;
    private boolean module_flag;
    private boolean docs_flag;
    private boolean quiz_flag;
    private boolean quiz_score_flag;
    private boolean html5_flag;
    private boolean firebase_flag;
    private boolean doc_metrics_flag;
    /**
     * The chat threads started from Firebase callbacks reach this field through the service
     * instance at the moment they run. If a later intent has already reassigned it, those threads
     * use the newer handler.
     */
    InfogeonDatabaseHandler infogeonDatabaseHandler;

    /**
     * IntentService uses the name passed to super to name its worker thread, and onHandleIntent
     * runs on that thread.
     */
    public DownloadContentService() {
        super(DownloadContentService.class.getName());
    }


    /**
     * IntentService calls this on its single worker thread, one queued intent at a time. All
     * network and database calls below therefore block that thread and not the main thread. Only
     * the Firebase callbacks and the threads they start run elsewhere.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Service Content Started!");
        System.out.println("Service Content Started!");
        System.out.println("Service Content Started!");
        System.out.println("Service  Content Started!");


        try {
            dContext = this;
            // The preferences, editor and database handler must exist before any fetch runs,
            // because every fetch method reads them. An exception thrown here skips the whole
            // sync.
            sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
            editSharedPreferences = sharedPreferences.edit();
            infogeonDatabaseHandler = new InfogeonDatabaseHandler(this);
            // The session values come from the "Cookie" and "token" keys of this map. If a key is
            // absent, null is what gets passed to every web service call in this pass.
            HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);

            cookie = cookieToken.get("Cookie");
            token = cookieToken.get("token");
            // Each missing extra defaults to false and skips its block. The sync below reads
            // these instance fields before this method returns.
            channel_flag = intent.getBooleanExtra("channel", false);
            module_flag = intent.getBooleanExtra("module", false);
            docs_flag = intent.getBooleanExtra("module_docs", false);
            quiz_flag = intent.getBooleanExtra("Quiz", false);
            html5_flag = intent.getBooleanExtra("HTML", false);
            quiz_score_flag = intent.getBooleanExtra("QuizScore", false);
            firebase_flag = intent.getBooleanExtra("firebase", false);
            doc_metrics_flag = intent.getBooleanExtra("doc_metrics", false);

            // When the device is offline, nothing is fetched and no broadcast is sent. Only the
            // start and stop log lines appear.
            if (InfogeonUtil.isOnline(this)) {
                // run() is called directly on the anonymous Runnable, so no new thread starts.
                // Each fetch below finishes its blocking network call and database insert before
                // the next one begins.
                new Runnable() {
                    @Override
                    public void run() {
                        // Rewards are fetched on every online pass, whatever flags the intent
                        // carries.
                        getRewardsData();

                        // This only reads the stored chat keys and attaches single-read listeners,
                        // so it returns before any chat data arrives. Running it first lets the
                        // Firebase reads proceed while the slower web service calls below run.
                        if (firebase_flag) {
                            getAllFirebaseChatList();
                        }

                        if (channel_flag) {
                            getAllChannlesData();
                        }


                        if (doc_metrics_flag) {
                            getAllModulesDocumentMetricsData();
                        }

                        // On a first document sync, getAllModulesDocumentsData already fetches
                        // metrics itself. The metrics call that follows then runs again with
                        // whatever watermark the first call stored.
                        if (docs_flag) {
                            getAllModulesDocumentsData();
                            getAllQuizHeaderData();
                            getAllQuizQuestionData();
                            getAllQuizOptionsData();
                            getAllModulesDocumentMetricsData();
                        }

                        // The quiz tables are refreshed before modules here. On success,
                        // getAllModulesData triggers pin pruning through moduleNotificationAction.
                        if (module_flag) {
                            getAllQuizHeaderData();
                            getAllQuizQuestionData();
                            getAllQuizOptionsData();
                            getAllModulesData();
                        }

                        // When several flags are set, the quiz fetches run more than once in one
                        // pass. For example, with "module_docs" and "Quiz" both true,
                        // getAllQuizHeaderData runs twice. The second request sends the watermark
                        // stored by the first, if the first insert returned an id above 0.
                        if (quiz_flag) {
                            getAllQuizHeaderData();
                            getAllQuizQuestionData();
                            getAllQuizOptionsData();
                        }


                        // These three run on every online pass, independent of the flags.
                        getDocumentSummary();
                        getChatProfileUserData();
                        getAllModulesRatingsData();
                        // All three score feeds depend on the single "HTML" extra.
                        if (html5_flag) {
                            getAllModulesHTMLScoreData();
                            getAllModulesQuizScoreData();
                            getAllModulesScormScoreData();
                        }

                    }
                }.run();

            }

        } catch (Exception e) {

        }
        // This runs after the sync calls above have returned. Firebase chat reads started by the
        // sync may still be pending, so nothing after this line may assume chat data has arrived.
        // IntentService stops itself by this intent's start id once every queued intent is handled.
        Log.d(TAG, "Service Content Stopping!");
    }

    /**
     * Pulls the channel content list changed since the stored watermark. It always announces the
     * outcome through channelNotificationAction: 1 when rows were inserted and the watermark
     * moved, 0 on a non-200 code, a short reply, an empty parse or an insert id of 0. An exception
     * sends no broadcast at all.
     */
    public void getAllChannlesData() {
        try {
            List<ContentListDataBean> channelDataBeanList = null;
            String last_contents_pulled_time = sharedPreferences.getString("last_contents_pulled_time", "0");
            System.out.println("home last pulled channel launcher>>>>" + last_contents_pulled_time);
            // Because the time is taken before the request, anything the server changes while the
            // request is in flight is still newer than the stored watermark and comes back on the
            // next pull.
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceContentList(cookie, token, last_contents_pulled_time);

            // A reply of 50 characters or fewer counts as empty. A short reply such as "[]" with
            // status 200 is not parsed and ends in channelNotificationAction(0).
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {
                channelDataBeanList = JSONUtil.parseJSONContentList(webResponse);
                if (channelDataBeanList.size() > 0) {
                    long id = 0;
                    // A watermark of "0" means nothing was pulled before, so the bulk insert path
                    // is used. Any other watermark uses the incremental insert, which is given the
                    // same list.
                    if (last_contents_pulled_time.equals("0")) {

                        id = infogeonDatabaseHandler.insertContentsBulkData(channelDataBeanList);
                    } else {
                        id = infogeonDatabaseHandler.insertContentsData(channelDataBeanList);
                    }
                    System.out.println("content list inserted" + id);
                    // The watermark is the device's Unix time taken before the request, not a time
                    // supplied by the server. It advances only when the insert returns an id above
                    // 0.
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_contents_pulled_time", requestTime).commit();
                        channelNotificationAction(1);
                    } else {
                        channelNotificationAction(0);
                    }
                } else {
                    channelNotificationAction(0);
                }
            } else {
                channelNotificationAction(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls modules changed since "last_modules_pulled_time", using the same 50-character
     * threshold and the same bulk-versus-incremental choice as the channel pull. It reports
     * through moduleNotificationAction, and an exception sends no broadcast.
     */
    public void getAllModulesData() {
        try {
            List<ModulesDataBean> modulesDataBeanList = null;
            String last_modules_pulled_time = sharedPreferences.getString("last_modules_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceModuleList(cookie, token, last_modules_pulled_time);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {
                modulesDataBeanList = JSONUtil.parseJSONModulesList(webResponse);
                System.out.println("modules list json inserted" + modulesDataBeanList.size());
                if (modulesDataBeanList.size() > 0) {
                    long id = 0;
                    if (last_modules_pulled_time.equals("0")) {
                        id = infogeonDatabaseHandler.insertModulesBulkData(modulesDataBeanList);
                    } else {

                        id = infogeonDatabaseHandler.insertModulesData(modulesDataBeanList);
                    }
                    System.out.println("modules list inserted" + id);
                    // A successful module insert also sends a channel success broadcast. Listeners
                    // for channel data therefore refresh after a module sync, even when the intent
                    // did not ask for channels.
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_modules_pulled_time", requestTime).commit();
                        channelNotificationAction(1);
                        // moduleNotificationAction(1) prunes stale pins before it broadcasts, so
                        // receivers of the module broadcast see the pruned pin table.
                        moduleNotificationAction(1);
                    } else {
                        moduleNotificationAction(0);
                    }
                } else {
                    moduleNotificationAction(0);
                }
            } else {
                moduleNotificationAction(0);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * For every module with a usable Firebase id, this attaches single-read listeners under
     * "channels/<id>" for replies, deletes, likes and messages. Each read returns later on the
     * Firebase callback thread. Inserts for full reads and for message, reply and like reads run
     * on a new thread, while the incremental delete read writes inside its callback.
     */
    private void getAllFirebaseChatList() {

        try {

            ArrayList<ModulesDataBean> firebaseModulesDataBeanArray = infogeonDatabaseHandler.getAllFirebaseModulesList();
            // All chat paths hang off the "channels" child of the default database root. Each
            // module's data sits under its Firebase id.
            DatabaseReference chatReference = FirebaseDatabase.getInstance().getReference().child("channels");
            for (int i = 0; i < firebaseModulesDataBeanArray.size(); i++) {

                // Ids that are empty or hold the literal text "null" are skipped, so no listener
                // is ever attached to "channels/" or "channels/null". An id that is actually null
                // would throw here and end the loop through the catch below.
                if (!firebaseModulesDataBeanArray.get(i).getFirebaseId().isEmpty() && !firebaseModulesDataBeanArray.get(i).getFirebaseId().equals("null")) {
                    // The second argument 0 selects the list used for messages. The reply and like
                    // listeners pass 1 and 2 to the same method.
                    ArrayList<ModuleChatDataBean> moduleChatDataBeanArrayList = infogeonDatabaseHandler.getAllChatListByFirebaseId(firebaseModulesDataBeanArray.get(i).getFirebaseId(), 0);
                    // The id is copied into a final local so the anonymous listener and thread
                    // classes below can capture it.
                    final String firebaseId = firebaseModulesDataBeanArray.get(i).getFirebaseId();
                    DatabaseReference messageReference = chatReference.child(firebaseModulesDataBeanArray.get(i).getFirebaseId()).child("messages");
                    // The reply, delete and like listeners are attached before the message read.
                    // Each one is independent and returns straight away.
                    setReplyFirebaseListener(firebaseModulesDataBeanArray.get(i).getFirebaseId(), chatReference);
                    setDeleteFirebaseListener(firebaseModulesDataBeanArray.get(i).getFirebaseId(), chatReference);
                    setLikesFirebaseListener(firebaseModulesDataBeanArray.get(i).getFirebaseId(), chatReference);
                    if (moduleChatDataBeanArrayList.size() == 0) {
                        // first sync: fetch only the latest 50 messages
                        infogeonDatabaseHandler.insertModuleChatKeyTimestampData(firebaseId, "", "0");
                        // On the first sync, only up to the 50 children with the highest keys
                        // under "messages" are requested.
                        messageReference.orderByKey().limitToLast(50).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(final DataSnapshot dataSnapshot) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<ModuleChatDataBean> moduleChatDataBeanList = new ArrayList<>();

                                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                                            // getValue fills the bean from the child's fields. The
                                            // key and the channel id are not part of the stored
                                            // value, so they are set by hand. Setting isLike and
                                            // isReply to "0" marks these rows apart from the reply
                                            // and like rows, which set one of them to "1".
                                            ModuleChatDataBean moduleChatDataBean = data.getValue(ModuleChatDataBean.class);
                                            moduleChatDataBean.setIsLike("0");
                                            moduleChatDataBean.setIsReply("0");
                                            moduleChatDataBean.setStatus("0");
                                            moduleChatDataBean.setKeyId(data.getKey());
                                            moduleChatDataBean.setFirebaseId(firebaseId);
                                            moduleChatDataBeanList.add(moduleChatDataBean);
                                        }
                                        // An empty snapshot inserts nothing and sends no
                                        // broadcast.
                                        if (moduleChatDataBeanList.size() > 0) {
                                            infogeonDatabaseHandler.insertModuleChatData(moduleChatDataBeanList);
                                        }
                                    }
                                }).start();

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    } else {
                        // continue from the last stored message key
                        String lastTS = moduleChatDataBeanArrayList.get(moduleChatDataBeanArrayList.size() - 1).getKeyId();

                        // startAt is inclusive, so the stored message with key lastTS comes back
                        // again in this read and is passed to insertModuleChatData along with any
                        // newer messages.
                        messageReference.orderByKey().startAt(lastTS).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(final DataSnapshot dataSnapshot) {

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<ModuleChatDataBean> moduleChatDataBeanList = new ArrayList<>();

                                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                                            ModuleChatDataBean moduleChatDataBean = data.getValue(ModuleChatDataBean.class);
                                            moduleChatDataBean.setIsLike("0");
                                            moduleChatDataBean.setIsReply("0");
                                            moduleChatDataBean.setStatus("0");
                                            moduleChatDataBean.setKeyId(data.getKey());
                                            moduleChatDataBean.setFirebaseId(firebaseId);

                                            moduleChatDataBeanList.add(moduleChatDataBean);
                                        }
                                        if (moduleChatDataBeanList.size() > 0) {
                                            // Only this incremental message path sends the
                                            // chat-count broadcast, and only when
                                            // insertModuleChatData returns true. First syncs,
                                            // replies, likes and deletes never send it.
                                            if (infogeonDatabaseHandler.insertModuleChatData(moduleChatDataBeanList)) {
                                                moduleChatCountNotificationAction(1);
                                            }
                                        }

                                    }
                                }).start();

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes local chat rows for the messages listed under "channels/<id>/deletes". The stored
     * delete key decides whether to read the whole list or to continue from the last processed
     * key.
     */
    private void setDeleteFirebaseListener(String firebaseId, DatabaseReference chatReference) {
        String lastKey = infogeonDatabaseHandler.getModuleChatDeleteKeyByFirebaseID(firebaseId);
        final String chat_firebaseId = firebaseId;
        DatabaseReference deleteReference = chatReference.child(firebaseId).child("deletes");

        // A null or empty stored key means no delete has been processed for this channel yet, so
        // every child under "deletes" is read.
        if (lastKey == null || lastKey.isEmpty()) {
            deleteReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {

                    // Each delete key is stored as the new resume point before its message is
                    // removed. Like the other listeners, this full read runs on a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                // Each delete child is read as a chat bean only to get its message
                                // id. The local row with that message id in this channel is then
                                // removed.
                                ModuleChatDataBean moduleChatDataBean = data.getValue(ModuleChatDataBean.class);
                                infogeonDatabaseHandler.insertModuleChatKeyTimestampData(chat_firebaseId, data.getKey(), "");
                                infogeonDatabaseHandler.deleteModuleChatData(chat_firebaseId, moduleChatDataBean.getMessageId());
                            }
                        }
                    }).start();

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {

            // startAt is inclusive, so the delete at lastKey is read and applied again along with
            // newer ones. Unlike the full read, this branch runs its database calls directly
            // inside the callback.
            deleteReference.orderByKey().startAt(lastKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        ModuleChatDataBean moduleChatDataBean = data.getValue(ModuleChatDataBean.class);
                        infogeonDatabaseHandler.insertModuleChatKeyTimestampData(chat_firebaseId, data.getKey(), "");
                        infogeonDatabaseHandler.deleteModuleChatData(chat_firebaseId, moduleChatDataBean.getMessageId());
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

        }


    }

    /**
     * Mirrors the message sync for "channels/<id>/replies". The stored reply list, selected by
     * passing 1, decides between a full read and a read from the last stored key. Rows are
     * inserted with isReply set to "1".
     */
    private void setReplyFirebaseListener(String firebaseId, DatabaseReference chatReference) {

        DatabaseReference replyReference = chatReference.child(firebaseId).child("replies");
        final String chat_firebaseId = firebaseId;
        // Only the size of this list and the key id of its last element are used.
        ArrayList<ModuleChatDataBean> moduleChatDataBeanArrayList = infogeonDatabaseHandler.getAllChatListByFirebaseId(firebaseId, 1);

        if (moduleChatDataBeanArrayList.size() == 0) {
            // With no stored replies, every reply under the channel is read, with no 50-item limit
            // as the message path has.
            replyReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();

                            for (DataSnapshot data : dataSnapshot.getChildren()) {

                                ModuleChatDataBean moduleChatDataBean = data.getValue(ModuleChatDataBean.class);
                                moduleChatDataBean.setIsLike("0");
                                // isReply "1" with isLike "0" is what tells these rows apart from
                                // messages and likes in the shared chat table.
                                moduleChatDataBean.setIsReply("1");
                                moduleChatDataBean.setStatus("0");
                                moduleChatDataBean.setKeyId(data.getKey());
                                moduleChatDataBean.setFirebaseId(chat_firebaseId);


                                chatDataBeanList.add(moduleChatDataBean);
                            }
                            if (chatDataBeanList.size() > 0) {

                                infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                            }

                        }
                    }).start();


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            // As with messages, startAt includes lastTS, so the newest stored reply is read again
            // and re-inserted with the newer ones.
            String lastTS = moduleChatDataBeanArrayList.get(moduleChatDataBeanArrayList.size() - 1).getKeyId();

            replyReference.orderByKey().startAt(lastTS).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();

                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                ModuleChatDataBean moduleChatDataBean = data.getValue(ModuleChatDataBean.class);
                                moduleChatDataBean.setIsLike("0");
                                moduleChatDataBean.setIsReply("1");
                                moduleChatDataBean.setStatus("0");
                                moduleChatDataBean.setKeyId(data.getKey());
                                moduleChatDataBean.setFirebaseId(chat_firebaseId);

                                chatDataBeanList.add(moduleChatDataBean);
                            }
                            if (chatDataBeanList.size() > 0) {
                                infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                            }

                        }
                    }).start();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

    }

    /**
     * Same pattern as the reply listener, but for "channels/<id>/likes". It uses the stored list
     * selected by 2, and its rows are inserted with isLike "1" and isReply "0".
     */
    private void setLikesFirebaseListener(String firebaseId, DatabaseReference chatReference) {
        DatabaseReference likeReference = chatReference.child(firebaseId).child("likes");
        final String chat_firebaseId = firebaseId;
        ArrayList<ModuleChatDataBean> moduleChatDataBeanArrayList = infogeonDatabaseHandler.getAllChatListByFirebaseId(firebaseId, 2);

        if (moduleChatDataBeanArrayList.size() == 0) {
            // With no stored likes, the whole "likes" child is read at once.
            likeReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();

                            for (DataSnapshot data : dataSnapshot.getChildren()) {

                                ModuleChatDataBean moduleChatDataBean = data.getValue(ModuleChatDataBean.class);
                                moduleChatDataBean.setIsLike("1");
                                moduleChatDataBean.setIsReply("0");
                                moduleChatDataBean.setStatus("0");
                                moduleChatDataBean.setKeyId(data.getKey());
                                moduleChatDataBean.setFirebaseId(chat_firebaseId);

                                chatDataBeanList.add(moduleChatDataBean);
                            }
                            if (chatDataBeanList.size() > 0) {
                                infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                            }

                        }
                    }).start();


                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            // The key id of the last stored like is the resume point. Because startAt is
            // inclusive, that like comes back in the read.
            String lastTS = moduleChatDataBeanArrayList.get(moduleChatDataBeanArrayList.size() - 1).getKeyId();

            likeReference.orderByKey().startAt(lastTS).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<ModuleChatDataBean> chatDataBeanList = new ArrayList<>();
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                ModuleChatDataBean moduleChatDataBean = data.getValue(ModuleChatDataBean.class);
                                moduleChatDataBean.setIsLike("1");
                                moduleChatDataBean.setIsReply("0");
                                moduleChatDataBean.setStatus("0");
                                moduleChatDataBean.setKeyId(data.getKey());
                                moduleChatDataBean.setFirebaseId(chat_firebaseId);

                                chatDataBeanList.add(moduleChatDataBean);
                            }
                            if (chatDataBeanList.size() > 0) {
                                infogeonDatabaseHandler.insertModuleChatData(chatDataBeanList);
                            }

                        }
                    }).start();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

    }

    /**
     * Pulls module documents changed since "last_documents_pulled_time". Unlike channels and
     * modules, it sends no broadcast on any outcome.
     */
    public void getAllModulesDocumentsData() {
        try {
            List<ModuleDocumentsDataBean> moduleDocumentsDataBeanList = null;
            String lastPulledTime = sharedPreferences.getString("last_documents_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceModuleDocumentsList(cookie, token, lastPulledTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {
                moduleDocumentsDataBeanList = JSONUtil.parseJSONModuleDocumentsList(webResponse);
                System.out.println("module documents list size" + moduleDocumentsDataBeanList.size());
                if (moduleDocumentsDataBeanList.size() > 0) {
                    long id = 0;
                    // The map of existing document file names is read before the insert and passed
                    // only to the incremental insert. The bulk path for a first sync does not
                    // receive it.
                    HashMap<String, String> modulesDocumentsFileName = infogeonDatabaseHandler.getAllModulesDocumentsFileNameList();
                    if (lastPulledTime.equals("0")) {
                        id = infogeonDatabaseHandler.insertModulesDocumentsBulkData(moduleDocumentsDataBeanList);
                    } else {
                        id = infogeonDatabaseHandler.insertModulesDocumentsData(moduleDocumentsDataBeanList, modulesDocumentsFileName);
                    }

                    System.out.println("module documents list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_documents_pulled_time", requestTime).commit();


                    }
                }
            }
            // This check uses the watermark read at the start, so metrics are fetched on every
            // first-sync attempt. For example, if the document request returns 500 and the
            // watermark stays "0", metrics are still pulled now, and the documents are tried again
            // on the next pass.
            if (lastPulledTime.equals("0")) {
                getAllModulesDocumentMetricsData();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Pulls module ratings since "last_modules_rating_pulled_time". Any reply longer than 10
     * characters is parsed, where the channel pull needs more than 50. For example, a 30-character
     * reply is parsed here. There is no bulk path and no broadcast.
     */
    public void getAllModulesRatingsData() {
        try {
            List<ModulesDataBean> modulesDataBeanList = null;
            String lastPullTime = sharedPreferences.getString("last_modules_rating_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceModulesRatingList(cookie, token, lastPullTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 10) {

                modulesDataBeanList = JSONUtil.parseJSONModulesRatingList(webResponse);
                if (modulesDataBeanList.size() > 0) {
                    long id = infogeonDatabaseHandler.insertModuleRating(modulesDataBeanList);

                    System.out.println("modules rating list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_modules_rating_pulled_time", requestTime).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls HTML training scores since its own watermark and stores them with
     * insertHTMLTrainingPointsWithPercent, the same insert the SCORM feed uses.
     */
    public void getAllModulesHTMLScoreData() {
        try {
            List<HTMLScoreInfoDataBean> moduleHTMLScoreDataBeanList = null;
            String lastPullTime = sharedPreferences.getString("last_modules_html_score_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceModulesHTMLScoreList(cookie, token, lastPullTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 10) {
                moduleHTMLScoreDataBeanList = JSONUtil.parseJSONModulesHTMLScoreList(webResponse);
                if (moduleHTMLScoreDataBeanList.size() > 0) {
                    long id = infogeonDatabaseHandler.insertHTMLTrainingPointsWithPercent(moduleHTMLScoreDataBeanList);

                    System.out.println("modules html score list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_modules_html_score_pulled_time", requestTime).commit();
                    }
                    // The training broadcast goes out whenever at least one score was parsed, even
                    // if the insert returned 0 and the watermark stayed put.
                    trainingNotificationAction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls quiz headers since "last_quiz_header_pulled_time", with the 50-character threshold.
     * Results are only stored; nothing is broadcast.
     */
    public void getAllQuizHeaderData() {
        try {
            List<QuizHeaderListBean> quizHeaderListBeanList = null;
            String lastPullTime = sharedPreferences.getString("last_quiz_header_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceQuizHeaderList(cookie, token, lastPullTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {

                quizHeaderListBeanList = JSONUtil.parseJSONQuizHeaderList(webResponse);
                if (quizHeaderListBeanList.size() > 0) {
                    long id = infogeonDatabaseHandler.insertQuizHeaderData(quizHeaderListBeanList);

                    System.out.println("quiz header list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_quiz_header_pulled_time", requestTime).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pulls quiz questions since their watermark, stores them, and then hands their image names to
     * DownloadImageService.
     */
    public void getAllQuizQuestionData() {
        try {
            List<QuizQuestionListBean> quizQuestionListBeanList = null;
            String lastPullTime = sharedPreferences.getString("last_quiz_questions_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceQuizQuestionsList(cookie, token, lastPullTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {

                quizQuestionListBeanList = JSONUtil.parseJSONQuizQuestionList(webResponse);
                if (quizQuestionListBeanList.size() > 0) {
                    long id = infogeonDatabaseHandler.insertQuizQuestionData(quizQuestionListBeanList);

                    System.out.println("quiz question list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_quiz_questions_pulled_time", requestTime).commit();
                    }
                    // collect distinct question images for download
                    ArrayList<String> quiz_ques_imgArrayList = new ArrayList<>();
                    for (int i = 0; i < quizQuestionListBeanList.size(); i++) {

                        if (!quizQuestionListBeanList.get(i).getQues_image().equals("")) {
                            if (!quiz_ques_imgArrayList.contains(quizQuestionListBeanList.get(i).getQues_image())) {
                                quiz_ques_imgArrayList.add(quizQuestionListBeanList.get(i).getQues_image());
                            }
                        }
                    }
                    // The image service is started whenever any names were collected, even when
                    // the insert returned 0 and the watermark did not move.
                    if (quiz_ques_imgArrayList.size() > 0) {
                        Intent intent = new Intent(this, DownloadImageService.class);
                        intent.putStringArrayListExtra("quizImages", quiz_ques_imgArrayList);
                        startService(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls quiz answer options since "last_quiz_answers_pulled_time" and stores them, with the
     * same 50-character threshold as headers and questions.
     */
    public void getAllQuizOptionsData() {
        try {
            List<QuizOptionListBean> quizOptionListBeanList = null;
            String lastPullTime = sharedPreferences.getString("last_quiz_answers_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceQuizOptionsList(cookie, token, lastPullTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {

                quizOptionListBeanList = JSONUtil.parseJSONQuizOptionList(webResponse);
                if (quizOptionListBeanList.size() > 0) {
                    long id = infogeonDatabaseHandler.insertQuizOptionsData(quizOptionListBeanList);

                    System.out.println("quiz options list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_quiz_answers_pulled_time", requestTime).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the channel result broadcast in the default category, with an integer "Success" extra:
     * 1 after a channel or module insert, 0 when a channel pull fails.
     */
    public void channelNotificationAction(int success) {
        System.out.println("all channel data downsss>>>" + success);
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_CHANNEL_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", success);
        sendBroadcast(intent);
    }

    /**
     * A success value of 1 first runs getOfflineMyPinsData against the freshly stored channels and
     * modules, then broadcasts. A value of 0 only broadcasts.
     */
    public void moduleNotificationAction(int success) {
        System.out.println("all module data downsss>>>" + success);
        if (success == 1) {
            getOfflineMyPinsData();
        }
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_MODULE_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", success);
        sendBroadcast(intent);
    }

    /**
     * Sent only from the incremental message read, after new chat rows were inserted. Its
     * "Success" extra is always 1 there.
     */
    public void moduleChatCountNotificationAction(int success) {

        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_CHAT_COUNT_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("Success", success);
        sendBroadcast(intent);
    }

    /**
     * Deletes pins whose target is no longer present in the local channel and module tables. It
     * runs only after a successful module sync, so the tables it checks against have just been
     * refreshed.
     */
    private void getOfflineMyPinsData() {

        try {
            List<MyPinsDataBean> myPinsDataBeanArray = infogeonDatabaseHandler.getAllPinData("");
            ArrayList<ContentListDataBean> contentListDataBeanArray = infogeonDatabaseHandler.getAllChannelList("", "");
            LinkedHashMap<String, String> c_idModuleCountArray = infogeonDatabaseHandler.getChannelsModulesCount();
            // Only channels with an entry in the per-channel module count are passed on as used
            // content, so active modules are looked up only under channels that still hold
            // modules.
            ArrayList<String> usedContentList = new ArrayList<>();
            for (int j = 0; j < contentListDataBeanArray.size(); j++) {
                if (c_idModuleCountArray.get(contentListDataBeanArray.get(j).getChid()) != null) {
                    usedContentList.add(contentListDataBeanArray.get(j).getChid());
                }
            }
            ArrayList<String> moduleListActive = infogeonDatabaseHandler.getAllActvieModulesList("", usedContentList);
            for (int i = 0; i < myPinsDataBeanArray.size(); i++) {

                // Pins of type "0" stay only if their chid has a module count entry. Pins of type
                // "1" stay only if their chid is in the active module list. Types "2", "3" and "4"
                // (lead) are always kept.
                if ((myPinsDataBeanArray.get(i).getPin_type().equals("0") && c_idModuleCountArray.get(myPinsDataBeanArray.get(i).getChid()) != null) || (myPinsDataBeanArray.get(i).getPin_type().equals("1") && moduleListActive.contains(myPinsDataBeanArray.get(i).getChid())) || myPinsDataBeanArray.get(i).getPin_type().equals("2") || myPinsDataBeanArray.get(i).getPin_type().equals("3") || myPinsDataBeanArray.get(i).getPin_type().equals("4")) {
                    // pin still points to existing content, keep it
                } else {
                    // A form_guid of "0" selects removal by chid and pin type alone. Any other
                    // form_guid removes only the pin row tied to that form.
                    if (myPinsDataBeanArray.get(i).getForm_guid().equals("0")) {
                        infogeonDatabaseHandler.deleteMyPinsData(myPinsDataBeanArray.get(i).getChid(), myPinsDataBeanArray.get(i).getPin_type());

                    } else {
                        infogeonDatabaseHandler.deleteMyPinsAccountFormData(myPinsDataBeanArray.get(i).getChid(), myPinsDataBeanArray.get(i).getPin_type(), myPinsDataBeanArray.get(i).getForm_guid());

                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pulls quiz scores since "last_modules_quiz_score_pulled_time" and stores them with
     * insertHTMLTrainingPoints, the variant without percent. Unlike the HTML and SCORM feeds, it
     * sends no training broadcast.
     */
    public void getAllModulesQuizScoreData() {
        try {
            List<HTMLScoreInfoDataBean> moduleQuizScoreDataBeanList = null;
            String lastPullTime = sharedPreferences.getString("last_modules_quiz_score_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceModulesQuizScoreList(cookie, token, lastPullTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 10) {
                moduleQuizScoreDataBeanList = JSONUtil.parseJSONModulesQuizScoreList(webResponse);
                if (moduleQuizScoreDataBeanList.size() > 0) {
                    long id = infogeonDatabaseHandler.insertHTMLTrainingPoints(moduleQuizScoreDataBeanList);

                    System.out.println("modules quiz score list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_modules_quiz_score_pulled_time", requestTime).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls document metrics since "last_modules_doc_metrics_pulled_time", using the 10-character
     * threshold. In one pass it can be reached from the "doc_metrics" flag, from the "module_docs"
     * block, and from a first document sync.
     */
    public void getAllModulesDocumentMetricsData() {
        try {
            List<ModuleDocumentsDataBean> modulesDocumentsDataBeanList = null;
            String lastPullTime = sharedPreferences.getString("last_modules_doc_metrics_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceModulesDocMetricsData(cookie, token, lastPullTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 10) {
                modulesDocumentsDataBeanList = JSONUtil.parseJSONModulesDocMetricsList(webResponse);
                if (modulesDocumentsDataBeanList.size() > 0) {
                    long id = infogeonDatabaseHandler.insertModulesDocumentsMetricsData(modulesDocumentsDataBeanList);

                    System.out.println("modules doc metrics list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_modules_doc_metrics_pulled_time", requestTime).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the document summary list and parses each entry by hand into a DocumentSummaryBean
     * before a single insert. The request always sends "0" as its since-value and stores no
     * watermark, so each pass asks for the same full range.
     */
    private void getDocumentSummary() {

        try {
            sharedPreferences.getString("field_points_pulled_time", "0");
            String webResponse = WebServiceUtil.callWebServiceDocumentSummary(cookie, token, "0");
            String webServiceResponse = WebServiceUtil.responseMessageCode;
            ArrayList<DocumentSummaryBean> documentSummaryBeanArrayList = new ArrayList<>();
            if (webServiceResponse.equals("200")) {
                // The reply must be a top-level JSON array. Any other shape throws a
                // JSONException, and the catch skips the insert.
                JSONArray jsonArray = new JSONArray(webResponse);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject innerObject = (JSONObject) jsonArray.get(i);

                    // Every field is cast to String. A missing key throws JSONException, and a
                    // numeric or null value throws ClassCastException. Either way the exception
                    // leaves the loop before the insert, so no entry from that reply is stored.
                    String id = (String) innerObject.get("id");
                    String cmid = (String) innerObject.get("cmid");
                    String mid = (String) innerObject.get("mid");
                    String doc_type = (String) innerObject.get("doc_type");
                    String entity_type = (String) innerObject.get("entity_type");
                    String entity_id = (String) innerObject.get("entity_id");
                    String total_count = (String) innerObject.get("total_count");
                    String total_time = (String) innerObject.get("total_time");
                    String total_likes = (String) innerObject.get("total_likes");
                    String created_on = (String) innerObject.get("created_on");
                    String updated_on = (String) innerObject.get("updated_on");
                    String status = (String) innerObject.get("status");

                    DocumentSummaryBean documentSummaryBean = new DocumentSummaryBean();
                    documentSummaryBean.setId(id);
                    documentSummaryBean.setCmid(cmid);
                    documentSummaryBean.setMid(mid);
                    documentSummaryBean.setDoc_type(doc_type);
                    documentSummaryBean.setEntity_type(entity_type);
                    documentSummaryBean.setEntity_id(entity_id);
                    documentSummaryBean.setTotal_count(total_count);
                    documentSummaryBean.setTotal_time(total_time);
                    documentSummaryBean.setTotal_likes(total_likes);
                    documentSummaryBean.setCreated_on(created_on);
                    documentSummaryBean.setUpdated_on(updated_on);
                    documentSummaryBean.setStatus(status);


                    documentSummaryBeanArrayList.add(documentSummaryBean);

                }
                if (documentSummaryBeanArrayList.size() > 0) {
                    // All parsed entries are inserted in one call, and only after the whole array
                    // parsed without error.
                    infogeonDatabaseHandler.insertDocumentSummaryData(documentSummaryBeanArrayList);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stores the raw chat profile reply under "chat_profile". A non-200 code or a reply of 50
     * characters or fewer leaves the previously stored profile unchanged.
     */
    private void getChatProfileUserData() {
        try {
            String webResponse = WebServiceUtil.callWebServicesChatUserProfile(cookie, token);
            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 50) {

                editSharedPreferences.putString("chat_profile", webResponse);
                editSharedPreferences.commit();
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Tells listeners that training scores were refreshed. Unlike the other broadcasts, it carries
     * no "Success" extra.
     */
    public void trainingNotificationAction() {
        Intent intent = new Intent();
        intent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_TRAINING_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Downloads rewards, parses each entry by hand and inserts them all in one call. It then
     * broadcasts the reward list action with "Success" set to 1.
     */
    private void getRewardsData() {
        try {
            // The since-value comes from "field_points_pulled_time". This method reads that key
            // but never writes it.
            String last_contents_pulled_time = sharedPreferences.getString("field_points_pulled_time", "0");
            String webResponse = WebServiceUtil.callWebServiceRewards(cookie, token, last_contents_pulled_time);
            String webServiceResponse = WebServiceUtil.responseMessageCode;
            ArrayList<RewardsDataBean> rewardsDataBeanArrayList = new ArrayList<>();
            if (webServiceResponse.equals("200")) {
                JSONArray jsonArray = new JSONArray(webResponse);

                for (int i = 0; i < jsonArray.length(); i++) {

                    // Each element must be a JSON object whose fields are all strings. A missing
                    // key or a value of another type throws, and no reward from the reply is
                    // inserted or broadcast.
                    JSONObject innerObject = (JSONObject) jsonArray.get(i);

                    String rwdid = (String) innerObject.get("rwdid");
                    String cmid = (String) innerObject.get("cmid");
                    String from_user = (String) innerObject.get("from_user");
                    String to_user = (String) innerObject.get("to_user");
                    String title = (String) innerObject.get("title");
                    String description = (String) innerObject.get("description");
                    String reward_checked = (String) innerObject.get("reward_checked");
                    String currency_option = (String) innerObject.get("currency_option");
                    String amount = (String) innerObject.get("amount");
                    String created_on = (String) innerObject.get("created_on");
                    String updated_on = (String) innerObject.get("updated_on");
                    String created_by = (String) innerObject.get("created_by");
                    String status = (String) innerObject.get("status");
                    String from_name = (String) innerObject.get("from_name");

                    RewardsDataBean rewardsDataBean = new RewardsDataBean();
                    rewardsDataBean.setRwdid(rwdid);
                    rewardsDataBean.setCmid(cmid);
                    rewardsDataBean.setFrom_user(from_user);
                    rewardsDataBean.setTo_user(to_user);
                    rewardsDataBean.setTitle(title);
                    rewardsDataBean.setDescription(description);
                    rewardsDataBean.setReward_checked(reward_checked);
                    rewardsDataBean.setCurrency_option(currency_option);
                    rewardsDataBean.setAmount(amount);
                    rewardsDataBean.setCreated_on(created_on);
                    rewardsDataBean.setUpdated_on(updated_on);
                    rewardsDataBean.setCreated_by(created_by);
                    rewardsDataBean.setStatus(status);
                    rewardsDataBean.setFrom_name(from_name);

                    rewardsDataBeanArrayList.add(rewardsDataBean);

                }
                // The broadcast depends only on at least one reward having been parsed. The insert
                // result is not checked, so "Success" is 1 even if nothing was written.
                if (rewardsDataBeanArrayList.size() > 0) {
                    infogeonDatabaseHandler.insertRewardsData(rewardsDataBeanArrayList);
                    Intent dataListIntent = new Intent();
                    dataListIntent.putExtra("Success", 1);

                    dataListIntent.setAction("garmevo.infogeon.intent.action.DATA_PROCESS_REWARD_LIST");
                    dataListIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendBroadcast(dataListIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls SCORM scores since "last_modules_scorm_score_pulled_time" and stores them through the
     * same percent-aware insert as the HTML scores. When it parses at least one score, it sends
     * the training broadcast, as the HTML feed does.
     */
    public void getAllModulesScormScoreData() {
        try {
            List<HTMLScoreInfoDataBean> moduleSCORMScoreDataBeanList = null;
            String lastPullTime = sharedPreferences.getString("last_modules_scorm_score_pulled_time", "0");
            String requestTime = InfogeonUtil.getUnixTime();
            String webResponse = WebServiceUtil.callWebServiceModulesScormScoreList(cookie, token, lastPullTime);

            if (WebServiceUtil.responseMessageCode.equalsIgnoreCase("200") && webResponse.length() > 10) {
                moduleSCORMScoreDataBeanList = JSONUtil.parseJSONModulesScormScoreList(webResponse);
                if (moduleSCORMScoreDataBeanList.size() > 0) {
                    long id = infogeonDatabaseHandler.insertHTMLTrainingPointsWithPercent(moduleSCORMScoreDataBeanList);

                    System.out.println("modules scorm score list inserted" + id);
                    if (!webResponse.equals("") && id > 0) {
                        editSharedPreferences.putString("last_modules_scorm_score_pulled_time", requestTime).commit();
                    }
                    trainingNotificationAction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
