/*
 * Every read and write goes through the shared handle returned by db(). That handle is reopened
 * when it is closed or belongs to another file. The schema is the TABLES list: onCreate creates it
 * in order, and onUpgrade drops and recreates all of it. Most writes funnel into upsertAll, which
 * wraps upsert (update by key columns, insert when nothing matched) in one transaction. Reads
 * funnel into list, map, strings, one and count, which run raw SQL with text bind arguments. s()
 * turns null arguments into "", so each "? = ''" clause acts as an optional filter.
 */
package garmevo.infogeonlib.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garmevo.infogeonlib.Activity.Modules;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.AccountsDetailsBean;
import garmevo.infogeonlib.POJO.CodeSearchHeaderBean;
import garmevo.infogeonlib.POJO.CodeSearchValuesBean;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.DocumentSummaryBean;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.OutboxListBean;
import garmevo.infogeonlib.POJO.PeriodicDoneReportDetailsBean;
import garmevo.infogeonlib.POJO.PulseCheckAssignedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckOverviewResponseBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseViewBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformDraftFormBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;

/**
 * The app's local store. Every instance works on one process-wide SQLiteDatabase (SQLiteDatabase
 * serialises statements and transactions across threads), so screens, services and Firebase
 * callbacks can each create their own handler.
 * <p>
 * Column names are the field names of the beans the rows are read into, so rows are mapped to and
 * from beans by name (see {@link #list} and {@link #cv}). Times are Unix seconds as text, except
 * notifications (milliseconds). List and map methods never return null.
 */
public class InfogeonDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "infogeon.db";
    /**
     * Raising this runs onUpgrade, which drops every table with its data, including queued uploads
     * not yet sent.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each entry is the text that follows CREATE TABLE: the table name, one space, then the column
     * list, and onUpgrade relies on that first space to cut out the name. Most columns have no
     * declared type, so values keep the text form written by values() and cv(). Queries therefore
     * CAST before numeric comparison or ordering.
     */
    private static final String[] TABLES = {
            "channels (chid PRIMARY KEY, channel_name, channel_desc, channel_tags, channel_weight, channel_manager, channel_managers, channel_status, created_by, created_date, channel_image)",
            "modules (mid PRIMARY KEY, chid, module_name, module_desc, module_tags, module_weight, module_enddate, modules_status, module_m_status, created_by, created_date, module_image, new_doc, user_remin, admin_remin, consum_status, mgr_consum_status, module_feedback, pass_all_docs_viewed, all_docs_viewed_points, quiz_avg_pass_percent, pass_status, user_points, completed_date DEFAULT '0', certification, firebaseId, chatName, chatStatus, sub_channel_id, sub_channel_name, sub_channel_chid)",
            "module_rating (mid PRIMARY KEY, chid, rating)",
            "module_documents (mdid PRIMARY KEY, mid, entity_type, entity_id, md_weight, docid, doc_name, doc_type, doc_image, doc_desc, doc_tags, doc_link, doc_file, filename, uri, created_on, secid, section_name, section_image, section_desc, section_tags, is_completed, status, doc_status, sec_status, min_doc_time, html_is_pass, html_pass_perc, html_s3_url, customer_share_doc, allow_download_flag, allow_likes INTEGER, allow_views INTEGER, allow_comments INTEGER, doc_firebase_id, doc_viewed INTEGER DEFAULT 0, doc_completed INTEGER DEFAULT 0, doc_liked INTEGER DEFAULT 0)",
            "document_summary (id, cmid, mid, doc_type, entity_type, entity_id, total_count, total_time, total_likes, created_on, updated_on, status, UNIQUE (mid, entity_id))",
            "quiz_header (quiz_id PRIMARY KEY, quiz_mid, quiz_title, quiz_desc, quiz_date, quiz_enddate, quiz_limit, quiz_pass_perc, quiz_attempts, quiz_feedback, shuffle_ques, shuffle_ans, quiz_status, quiz_restrictions)",
            "quiz_questions (ques_id PRIMARY KEY, quiz_id, ques_type, ques_text, ques_image, ques_weight, ques_tags, ques_date, ques_status)",
            "quiz_options (option_id PRIMARY KEY, op_ques_id, op_quiz_id, op_text, op_answer, op_ans_score, op_ans_desc, op_date, op_status)",
            "html_training_points (id INTEGER PRIMARY KEY AUTOINCREMENT, mid, docid, docType, docStatus, score, taken_date, docScoreData, htmlPercent, maxScore, completion_status, success_status)",
            "content_pending_json (sid INTEGER PRIMARY KEY AUTOINCREMENT, entity_id, type, json, update_time, uploaded DEFAULT '0')",
            "module_chat (keyId PRIMARY KEY, firebaseId, messageId, text, senderId, senderName, photoURL, timestamp, isLike, isReply, status)",
            "module_chat_key_timestamp (firebaseId PRIMARY KEY, last_key, timestamp)",
            "my_pins (id INTEGER PRIMARY KEY AUTOINCREMENT, chid, pin_type, form_guid DEFAULT '0', UNIQUE (chid, pin_type, form_guid))",
            "accounts (account_id INTEGER PRIMARY KEY AUTOINCREMENT, guid UNIQUE, account_name, account_cust_id, account_master_name, account_email, account_contact, account_website, account_logo_url, account_fb_url, account_linkedin_url, account_twitter_url, account_status, account_address_one, account_address_two, account_city, account_state, account_country, account_latLng, account_address_id DEFAULT '0', upload_status DEFAULT '0')",
            "account_profile_field (profile_field_id, profile_field_name, profile_field_option, weight, profile_value_id, profile_value, UNIQUE (profile_field_id, profile_value_id))",
            "account_profile_field_data (field_id, field_value_id, field_value, account_id, field_guid, field_status, UNIQUE (field_guid, field_id))",
            "taxonomy (tid PRIMARY KEY, pid, vid, voc_name, item_name)",
            "pending (pk INTEGER PRIMARY KEY AUTOINCREMENT, kind, id INTEGER, acc_name, json, time, upload_status DEFAULT '0', guid)",
            "leads (lead_m_guid PRIMARY KEY, lead_c_name, lead_c_email_id, lead_c_mobile, lead_c_city, lead_c_pin, lead_c_lat, lead_c_lng, lead_c_status, lead_c_product, lead_c_program, lead_c_stage, lead_c_source, lead_c_closure, lead_c_notes, lead_c_assigned_type, lead_c_assigned_account, lead_c_created_by, created_by, lead_c_created_on, lead_c_updated_on, lead_c_closed, lead_cid, lead_mid)",
            "report_list (rid INTEGER, rdid INTEGER, nid INTEGER, gid, gps INTEGER, title, occurrenceType, details, periodicType, startDate, dueDate, dueDateDetails, status INTEGER, dueDateType, is_customer_form, points_form, points_leaderboard INTEGER, rules, revenueMandatory INTEGER, gpsMandatory INTEGER, discountMandatory INTEGER, commentMandatory INTEGER, discount, volume, revenue, comment, barcode, code, submission_lifetime INTEGER, noReports INTEGER, UNIQUE (rid, rdid, nid))",
            "webform_fields (nodeId INTEGER, fieldId INTEGER, fieldName, fieldType, defaultValue, isMandatory INTEGER, weight INTEGER, isMultipleSelect INTEGER, asList INTEGER, cameraType INTEGER, UNIQUE (nodeId, fieldId))",
            "webform_field_options (nid INTEGER, fieldId INTEGER, key, value, UNIQUE (nid, fieldId, key))",
            "code_search_header (pid PRIMARY KEY, att_name, is_option, status, type, weight)",
            "code_search_values (pid PRIMARY KEY, head_id, code, value, status)",
            "form_field_points (ptsid PRIMARY KEY, nid, cid, rid, type, option_id, points, range_from, range_to, rules_operator, rules_id, rules_info)",
            "submitted_report (sid INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, rid, rdid, cust_guid, submitted_time, fullJson, status DEFAULT '0', message, server_sid, codeJson, latitude, longitude)",
            "submitted_report_data (sid, nid, fieldId INTEGER, fieldValue, fieldType)",
            "form_submitted_field_points (sid, nid, fieldId INTEGER, points)",
            "webform_draft (pid INTEGER PRIMARY KEY AUTOINCREMENT, sid, nid, due_date, account_guid, account_name, draft_json)",
            "webform_uploaded_files (nid, sid, fieldId INTEGER, file_name, UNIQUE (sid, fieldId))",
            "pulse_assigned_question (guid PRIMARY KEY, question, questionType INTEGER, createTime, createdUserName, createdUserPic, status DEFAULT '-1')",
            "pulse_created_question (guid PRIMARY KEY, questionTitle, questionType INTEGER, createdDate, assignedGroup, isUploaded INTEGER DEFAULT 0)",
            "pulse_answer (guid, answeredValue, submittedTime, isUploaded INTEGER DEFAULT 0)",
            "pulse_response_view (answerId INTEGER PRIMARY KEY, guid, userName, userResponse, submittedTime)",
            "pulse_response_overview (guid PRIMARY KEY, totalUsers INTEGER, respondedUsers INTEGER)",
            "user_groups (gid INTEGER PRIMARY KEY, groupName, groupAdmin INTEGER)",
            "leaderboard (gid PRIMARY KEY, json)",
            "rewards (rwdid PRIMARY KEY, cmid, from_user, to_user, title, description, reward_checked, currency_option, amount, created_on, updated_on, created_by, status, from_name)",
            "notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, nid, type_code, message, timestamp INTEGER)",
            "instant_alert (alertId PRIMARY KEY, firebaseId, title, status, muteStatus DEFAULT '0', exceptionTime)",
            "instant_alert_data (firebaseId, chatId, message, time, type, uid, viewedTime, PRIMARY KEY (firebaseId, chatId))"};

    /** Modules that are not switched off ("0") by the server; only these count as active. */
    private static final String ACTIVE = " IFNULL(m.modules_status, '1') <> '0' ";
    /**
     * Ends in WHERE so callers append their own condition; the alias m is what ACTIVE refers to.
     * The LEFT JOIN keeps modules whose channel is not stored, with channelName null.
     */
    private static final String MODULES = "SELECT m.*, c.channel_name AS channelName FROM modules m LEFT JOIN channels c ON c.chid = m.chid WHERE ";
    /**
     * Orders by weight ascending, then newest created first. The CASTs make '10' sort after '9',
     * which text order would not.
     */
    private static final String MODULE_ORDER = " ORDER BY CAST(m.module_weight AS INTEGER), CAST(m.created_date AS INTEGER) DESC";
    /**
     * Weights are compared as integers, and rowid breaks ties by insertion order.
     */
    private static final String DOC_ORDER = " ORDER BY CAST(md_weight AS INTEGER), rowid";
    /**
     * One query serves every kind of queued upload. The kind is the only bind argument, and pk
     * order is the order the rows were queued.
     */
    private static final String PENDING = "SELECT id, acc_name, json, time, upload_status, guid FROM pending WHERE kind = ? ORDER BY pk";
    private static final String REPORTS = "SELECT * FROM report_list WHERE ";
    /** Leads not closed yet ("due for work"), soonest expected closure first. */
    private static final String DFW_LEADS = " FROM leads WHERE IFNULL(lead_c_closed, '0') IN ('0', '', 'null') AND (? = '' OR lead_c_name LIKE '%' || ? || '%')";
    /**
     * The JSON keys insertLeadsData copies into the leads table; any other key in a lead object is
     * dropped.
     */
    private static final String[] LEAD_COLUMNS = {"lead_m_guid", "lead_c_name", "lead_c_email_id", "lead_c_mobile", "lead_c_city", "lead_c_pin", "lead_c_lat", "lead_c_lng", "lead_c_status", "lead_c_product", "lead_c_program", "lead_c_stage", "lead_c_source", "lead_c_closure", "lead_c_notes", "lead_c_assigned_type", "lead_c_assigned_account", "lead_c_created_by", "created_by", "lead_c_created_on", "lead_c_updated_on", "lead_c_closed", "lead_cid", "lead_mid"};

    /**
     * Shared by all handler instances in the process and guarded by the class lock in db().
     */
    private static SQLiteDatabase database;
    /**
     * db() compares this with the open database's path to spot a handle that belongs to a
     * different file.
     */
    private final String path;

    public InfogeonDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        path = context.getDatabasePath(DATABASE_NAME).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // The table name is the text before the first space of each entry, e.g. 'channels'
            // from 'channels (chid ...)'.
            db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        }
        onCreate(db);
    }

    // ------------------------------------------------------------------ Channels

    public long insertContentsBulkData(List<ContentListDataBean> channels) {
        // The delete runs as its own statement before the upsertAll transaction, so channels the
        // server no longer sends disappear.
        db().delete("channels", null, null);
        return insertContentsData(channels);
    }

    public long insertContentsData(List<ContentListDataBean> channels) {
        return upsertAll("channels", rows(channels), "chid");
    }

    /** One channel when chid is given, else all; a non-empty name narrows by channel name. */
    public ArrayList<ContentListDataBean> getAllChannelList(String chid, String name) {
        // Each optional filter is bound twice: once for the "? = ''" test and once for the
        // comparison. An empty or null chid returns every channel, and an empty name skips the
        // LIKE.
        return list(ContentListDataBean.class, "SELECT * FROM channels WHERE (? = '' OR chid = ?) AND (? = '' OR channel_name LIKE '%' || ? || '%') ORDER BY CAST(channel_weight AS INTEGER), channel_name",
                s(chid), s(chid), s(name), s(name));
    }

    public LinkedHashMap<String, String> getChannelsModulesCount() {
        // Counts active modules per channel id; a channel with no active module has no key.
        return map(String.class, String.class, "SELECT m.chid, COUNT(*) FROM modules m WHERE" + ACTIVE + "GROUP BY m.chid");
    }

    public int getChannelCompletedModulesCount(String chid) {
        // completed_date defaults to '0' until the module is completed. A NULL date matches
        // neither '0' nor "<> '0'", so it is never counted.
        return count("SELECT COUNT(*) FROM modules m WHERE" + ACTIVE + "AND m.chid = ? AND m.completed_date <> '0'", s(chid));
    }

    /** kind 1: mid -> channel name of the module; kind 2: mid -> module name (labels of document hits). */
    public HashMap<String, String> getAllChannelModuleName(int kind) {
        // The inner JOIN drops modules whose channel is not stored. Any kind other than 1 takes
        // the module-name branch.
        return map(String.class, String.class, kind == 1
                ? "SELECT m.mid, c.channel_name FROM modules m JOIN channels c ON c.chid = m.chid"
                : "SELECT mid, module_name FROM modules");
    }

    // ------------------------------------------------------------------ Modules

    public long insertModulesBulkData(List<ModulesDataBean> modules) {
        db().delete("modules", null, null);
        return insertModulesData(modules);
    }

    public long insertModulesData(List<ModulesDataBean> modules) {
        return upsertAll("modules", rows(modules), "mid");
    }

    public long insertModuleRating(List<ModulesDataBean> ratings) {
        // Only the mid, chid and rating fields are copied from each bean; rows are matched by mid.
        return upsertAll("module_rating", rows(ratings, "mid", "chid", "rating"), "mid");
    }

    public LinkedHashMap<String, String> getModuleRatingValue() {
        return map(String.class, String.class, "SELECT mid, rating FROM module_rating WHERE rating IS NOT NULL");
    }

    public ArrayList<ModulesDataBean> getAllModulesListByMid(String mid) {
        // Unlike the other module queries this one skips ACTIVE, so a switched-off module is still
        // found by its mid.
        return list(ModulesDataBean.class, MODULES + "m.mid = ?", s(mid));
    }

    public ArrayList<ModulesDataBean> getAllModulesListByChid(String chid) {
        return list(ModulesDataBean.class, MODULES + ACTIVE + "AND (? = '' OR m.chid = ?)" + MODULE_ORDER, s(chid), s(chid));
    }

    public ArrayList<ModulesDataBean> getAllCompletedModulesListByChid(String chid) {
        return list(ModulesDataBean.class, MODULES + ACTIVE + "AND (? = '' OR m.chid = ?) AND m.completed_date <> '0'" + MODULE_ORDER, s(chid), s(chid));
    }

    /** Despite its name this feeds the pending screen: modules of the channel not completed yet. */
    public ArrayList<ModulesDataBean> getAllModulesCompletedListByChid(String chid) {
        return list(ModulesDataBean.class, MODULES + ACTIVE + "AND (? = '' OR m.chid = ?) AND m.completed_date = '0'" + MODULE_ORDER, s(chid), s(chid));
    }

    public ArrayList<ModulesDataBean> getAllCompletedModulesList(boolean completed) {
        // true keeps modules with a completion time ("<> '0'"), and false keeps those still at
        // '0'.
        return list(ModulesDataBean.class, MODULES + ACTIVE + "AND m.completed_date " + (completed ? "<>" : "=") + " '0'" + MODULE_ORDER);
    }

    public ArrayList<ModulesDataBean> getAllPassedModulesList() {
        return list(ModulesDataBean.class, MODULES + ACTIVE + "AND m.pass_status = '1'" + MODULE_ORDER);
    }

    public ArrayList<ModulesDataBean> getAllFirebaseModulesList() {
        // Rows whose id is empty or the literal text 'null' are excluded along with real NULLs.
        return list(ModulesDataBean.class, MODULES + ACTIVE + "AND m.firebaseId IS NOT NULL AND m.firebaseId NOT IN ('', 'null')");
    }

    /** mids of the active modules of the given channels; the first argument narrows by module name. */
    public ArrayList<String> getAllActvieModulesList(String name, Collection<String> chids) {
        // marks and args must line up: marks(n) makes n placeholders after the two name
        // placeholders, and args puts both name values first, then the chids. An empty collection
        // produces "IN ()", which SQLite accepts and which matches nothing.
        return strings("SELECT m.mid FROM modules m WHERE" + ACTIVE + "AND (? = '' OR m.module_name LIKE '%' || ? || '%') AND m.chid IN " + marks(chids.size()) + MODULE_ORDER,
                args(chids, s(name), s(name)));
    }

    public ArrayList<Modules> getLast60DaysModulesData() {
        // The cutoff is now in Unix seconds minus 60 days (5,184,000 s), compared with
        // created_date as an integer.
        return list(Modules.class, MODULES + ACTIVE + "AND CAST(m.created_date AS INTEGER) >= ? ORDER BY CAST(m.created_date AS INTEGER) DESC",
                String.valueOf(System.currentTimeMillis() / 1000 - 60L * 24 * 60 * 60));
    }

    /** Stores the computed pass result; a module not completed yet becomes completed now. */
    public void updateModulePoints(String pointsEarned, String passStatus, String mid) {
        // The CASE keeps the first completion time: an already completed module only gets new
        // points and pass status.
        db().execSQL("UPDATE modules SET user_points = ?, pass_status = ?, completed_date = CASE WHEN completed_date = '0' THEN ? ELSE completed_date END WHERE mid = ?",
                new Object[]{pointsEarned, passStatus, now(), mid});
    }

    public LinkedHashMap<String, String> getModulesMidData() {
        return map(String.class, String.class, "SELECT mid, module_name FROM modules");
    }

    // ------------------------------------------------------------------ Module documents

    public long insertModulesDocumentsBulkData(List<ModuleDocumentsDataBean> docs) {
        db().delete("module_documents", null, null);
        // Deleting first drops the user's viewed, completed and liked flags, so every document
        // starts again from the column defaults of 0.
        return upsertAll("module_documents", documentRows(docs, null), "mdid");
    }

    /** Keeps the user's viewed/completed/liked flags; a document whose file changed counts as not viewed. */
    public long insertModulesDocumentsData(List<ModuleDocumentsDataBean> docs, Map<String, String> existingFileNames) {
        // documentRows strips the three user flags, so updating a known mdid leaves the stored
        // flags untouched.
        return upsertAll("module_documents", documentRows(docs, existingFileNames), "mdid");
    }

    public HashMap<String, String> getAllModulesDocumentsFileNameList() {
        // mdid to stored file name, in the shape insertModulesDocumentsData expects as
        // existingFileNames.
        return map(String.class, String.class, "SELECT mdid, doc_file FROM module_documents");
    }

    /** The server's per-user state: "viewed" arrives as doc_completed, plus doc_liked. */
    public long insertModulesDocumentsMetricsData(List<ModuleDocumentsDataBean> docs) {
        // Only mdid and the two flags are copied from each bean. Every other column of a known
        // document stays as stored.
        return upsertAll("module_documents", rows(docs, "mdid", "doc_completed", "doc_liked"), "mdid");
    }

    public ArrayList<ModuleDocumentsDataBean> getAllModulesDocumentsList(Collection<String> mids) {
        // Section rows are excluded, and ordering by mid first keeps each module's documents
        // together. An empty mids collection matches nothing.
        return list(ModuleDocumentsDataBean.class, "SELECT * FROM module_documents WHERE LOWER(entity_type) <> 'section' AND mid IN " + marks(mids.size())
                + " ORDER BY mid, CAST(md_weight AS INTEGER)", args(mids));
    }

    public ArrayList<ModuleDocumentsDataBean> getAllDistinctModulesDocumentsList(Collection<String> mids) {
        // Documents that share a file collapse into one row, and SQLite picks which row represents
        // the group. Documents without a file are grouped by their own mdid, so each of them is
        // kept.
        return list(ModuleDocumentsDataBean.class, "SELECT * FROM module_documents WHERE LOWER(entity_type) <> 'section' AND mid IN " + marks(mids.size())
                + " GROUP BY CASE WHEN IFNULL(doc_file, '') = '' THEN mdid ELSE doc_file END ORDER BY mid, CAST(md_weight AS INTEGER)", args(mids));
    }

    /** Every row (sections, documents, quizzes) of one module in display order; callers pass a mid. */
    public ArrayList<ModuleDocumentsDataBean> getAllModulesDocumentsListByChid(String mid) {
        return list(ModuleDocumentsDataBean.class, "SELECT * FROM module_documents WHERE mid = ?" + DOC_ORDER, s(mid));
    }

    public LinkedHashMap<String, String> getModulesDocumentsCount() {
        // LOWER makes the type match case-insensitive; sections and other types are not counted.
        return map(String.class, String.class, "SELECT mid, COUNT(*) FROM module_documents WHERE LOWER(entity_type) IN ('doc', 'quiz') GROUP BY mid");
    }

    public LinkedHashMap<String, Integer> getModulesDocumentsViewedCount() {
        // doc_completed = 1 evaluates to 1 or 0, so SUM counts completed rows. The column is
        // declared INTEGER, so a stored '1' has become 1 and compares equal.
        return map(String.class, Integer.class, "SELECT mid, SUM(doc_completed = 1) FROM module_documents WHERE LOWER(entity_type) IN ('doc', 'quiz') GROUP BY mid");
    }

    public long updateModulesDocumentsViewed(String mdid, String flag) {
        // Returns the number of rows changed, 0 for an unknown mdid.
        return db().update("module_documents", values("doc_viewed", flag), "mdid = ?", new String[]{s(mdid)});
    }

    public long updateModulesDocumentsCompleted(String mdid, String flag) {
        return db().update("module_documents", values("doc_completed", flag), "mdid = ?", new String[]{s(mdid)});
    }

    public void updateModuleDocLikes(String mdid) {
        db().update("module_documents", values("doc_liked", 1), "mdid = ?", new String[]{s(mdid)});
    }

    public LinkedHashMap<String, String> getModulesScormDocMidData() {
        // GROUP BY keeps one name per docid even when several module rows point at the same
        // document.
        return map(String.class, String.class, "SELECT docid, doc_name FROM module_documents WHERE docid IS NOT NULL GROUP BY docid");
    }

    // ------------------------------------------------------------------ Document summary

    public void insertDocumentSummaryData(List<DocumentSummaryBean> rows) {
        // The key pair matches the table's UNIQUE (mid, entity_id), so repeated summaries update
        // in place.
        upsertAll("document_summary", rows(rows), "mid", "entity_id");
    }

    public HashMap<String, Integer> getDocSumLikesCount(String mid) {
        return map(String.class, Integer.class, "SELECT entity_id, total_likes FROM document_summary WHERE mid = ?", s(mid));
    }

    public HashMap<String, Integer> getDocSumViewsCount(String mid) {
        return map(String.class, Integer.class, "SELECT entity_id, total_count FROM document_summary WHERE mid = ?", s(mid));
    }

    public void updateModuleDocLikedCount(String docid, String mid, Integer likes, String cmid, String docType) {
        // values() leaves out null arguments, so a null likes or cmid keeps the stored value. A
        // new row gets only these columns, and its view and time counters stay NULL.
        upsert("document_summary", values("mid", mid, "entity_id", docid, "total_likes", likes, "cmid", cmid, "doc_type", docType, "entity_type", "doc"), "mid", "entity_id");
    }

    // ------------------------------------------------------------------ Quiz definitions

    public long insertQuizHeaderData(List<QuizHeaderListBean> quizzes) {
        return upsertAll("quiz_header", rows(quizzes), "quiz_id");
    }

    public long insertQuizQuestionData(List<QuizQuestionListBean> questions) {
        return upsertAll("quiz_questions", rows(questions), "ques_id");
    }

    public long insertQuizOptionsData(List<QuizOptionListBean> options) {
        return upsertAll("quiz_options", rows(options), "option_id");
    }

    /** The quiz header, or null when the quiz is unknown. */
    public QuizHeaderListBean getQuizDetailsById(String quizId, String mid) {
        ArrayList<QuizHeaderListBean> quizzes = list(QuizHeaderListBean.class, "SELECT * FROM quiz_header WHERE quiz_id = ? AND (? = '' OR quiz_mid = ?)", s(quizId), s(mid), s(mid));
        // list() returns an empty list when no header matches, so this gives null rather than
        // throwing.
        return quizzes.isEmpty() ? null : quizzes.get(0);
    }

    public ArrayList<QuizQuestionListBean> getQuizQuestionsById(String quizId) {
        return list(QuizQuestionListBean.class, "SELECT * FROM quiz_questions WHERE quiz_id = ? ORDER BY CAST(ques_weight AS INTEGER), rowid", s(quizId));
    }

    public ArrayList<QuizQuestionListBean> getQuizQuestionsWithoutMessageById(String quizId) {
        // The "<> 'Message'" comparison is NULL for rows with no type, so those rows are dropped
        // too.
        return list(QuizQuestionListBean.class, "SELECT * FROM quiz_questions WHERE quiz_id = ? AND ques_type <> 'Message' ORDER BY CAST(ques_weight AS INTEGER), rowid", s(quizId));
    }

    /** Answerable questions per quiz ("Message" items are not counted). */
    public LinkedHashMap<String, String> getQuizQuestionsCount() {
        return map(String.class, String.class, "SELECT quiz_id, COUNT(*) FROM quiz_questions WHERE ques_type <> 'Message' GROUP BY quiz_id");
    }

    public ArrayList<QuizOptionListBean> getQuizOptionsById(String quizId, String quesId) {
        return list(QuizOptionListBean.class, "SELECT * FROM quiz_options WHERE op_quiz_id = ? AND op_ques_id = ? ORDER BY rowid", s(quizId), s(quesId));
    }

    /** Question id -> id of its correct option (op_answer "1"). */
    public HashMap<String, String> getQuizAllAnswerPointsOptionsById(String quizId) {
        // A question with several correct options keeps whichever comes last from the cursor,
        // because later puts replace earlier ones.
        return map(String.class, String.class, "SELECT op_ques_id, option_id FROM quiz_options WHERE op_quiz_id = ? AND op_answer = '1'", s(quizId));
    }

    /** Option id -> points of that option, for the options of one question that carry points. */
    public HashMap<String, String> getQuizAllAnswerPointsOptionsById(String quizId, String quesId) {
        // Options with an empty or missing score are skipped, so a question without scored options
        // gives an empty map.
        return map(String.class, String.class, "SELECT option_id, op_ans_score FROM quiz_options WHERE op_quiz_id = ? AND op_ques_id = ? AND IFNULL(op_ans_score, '') <> ''", s(quizId), s(quesId));
    }

    /** Quiz id -> maximum points (the best option of every question summed). */
    public LinkedHashMap<String, String> getQuizPointsCount() {
        LinkedHashMap<String, String> points = new LinkedHashMap<>();
        // The inner query takes each question's highest option score, and the outer one sums those
        // per quiz. E.g. best options of 5 and 10 give 15.0, which num() writes as '15'.
        for (Map.Entry<String, Float> quiz : map(String.class, Float.class, "SELECT op_quiz_id, SUM(best) FROM (SELECT op_quiz_id, MAX(CAST(op_ans_score AS REAL)) best FROM quiz_options GROUP BY op_quiz_id, op_ques_id) GROUP BY op_quiz_id").entrySet()) {
            points.put(quiz.getKey(), num(quiz.getValue()));
        }
        return points;
    }

    /** Restriction flag (1 = must pass) of every quiz row of the module, keyed by quiz id. */
    public HashMap<Integer, Float> getQuizRestrictionDetailsByMid(String mid) {
        // The LEFT JOIN keeps quiz rows that have no header, with flag '0'. value() parses keys to
        // int and values to float, so a non-numeric entity id becomes key 0.
        return map(Integer.class, Float.class, "SELECT d.entity_id, IFNULL(h.quiz_restrictions, '0') FROM module_documents d LEFT JOIN quiz_header h ON h.quiz_id = d.entity_id WHERE d.mid = ? AND LOWER(d.entity_type) = 'quiz'", s(mid));
    }

    public HashMap<Integer, Float> getQuizPassPercentageDetailsByMid(String mid) {
        // Same shape as the restriction map: the pass percentage per quiz, '0' when the header is
        // missing.
        return map(Integer.class, Float.class, "SELECT d.entity_id, IFNULL(h.quiz_pass_perc, '0') FROM module_documents d LEFT JOIN quiz_header h ON h.quiz_id = d.entity_id WHERE d.mid = ? AND LOWER(d.entity_type) = 'quiz'", s(mid));
    }

    public LinkedHashMap<String, String> getModulesQuizQidData() {
        return map(String.class, String.class, "SELECT quiz_id, quiz_title FROM quiz_header");
    }

    // ------------------------------------------------------------------ Training scores

    /** Score rows keyed by (mid, docid, doc type, taken date); returns the id of the last row. */
    public long insertHTMLTrainingPoints(List<HTMLScoreInfoDataBean> scores) {
        // Rows are matched on mid, docid, docType and taken_date, so a second score with the same
        // attempt time replaces the first while a new time adds a row. id is not copied, so new
        // rows take the AUTOINCREMENT value.
        return upsertAll("html_training_points", rows(scores, "mid", "docid", "docType", "docStatus", "score", "taken_date", "docScoreData"), "mid", "docid", "docType", "taken_date");
    }

    public long insertHTMLTrainingPointsWithPercent(List<HTMLScoreInfoDataBean> scores) {
        return upsertAll("html_training_points", rows(scores, "mid", "docid", "docType", "docStatus", "score", "taken_date", "docScoreData", "htmlPercent", "maxScore", "completion_status", "success_status"),
                "mid", "docid", "docType", "taken_date");
    }

    public long updateHTMLTrainingPoints(String id, String score, String docScoreData, String percent) {
        // id is the row's AUTOINCREMENT id, and null arguments leave their columns unchanged.
        return db().update("html_training_points", values("score", score, "docScoreData", docScoreData, "htmlPercent", percent), "id = ?", new String[]{s(id)});
    }

    public void updateScormTrainingPoints(String id, String score, String percent, String completionStatus, String successStatus) {
        db().update("html_training_points", values("score", score, "htmlPercent", percent, "completion_status", completionStatus, "success_status", successStatus), "id = ?", new String[]{s(id)});
    }

    /** Quiz attempts the server rejected as duplicates stop counting ("-1"). */
    public void updateQuizHTMLTrainingDuplicateStatus(List<HTMLScoreInfoDataBean> keys) {
        for (HTMLScoreInfoDataBean key : keys) {
            // Only docType '1' rows are marked, the type getQuizMaxAvgValueInfo scores against
            // quiz totals. Each key is a separate statement, outside any transaction.
            db().update("html_training_points", values("docStatus", "-1"), "mid = ? AND docid = ? AND taken_date = ? AND docType = '1'", new String[]{s(key.getMid()), s(key.getDocid()), s(key.getTaken_date())});
        }
    }

    /**
     * Best percent (0-100) per quiz id / HTML5 or SCORM docid of the module. Quiz percents come from
     * the points against the quiz total when the quiz has points, as server quiz rows carry none.
     */
    public HashMap<String, Float> getQuizMaxAvgValueInfo(String mid) {
        LinkedHashMap<String, String> quizTotals = getQuizPointsCount();
        HashMap<String, Float> best = new HashMap<>();
        // Rows marked '-1' are left out, and a NULL status counts as '0'.
        Cursor c = db().rawQuery("SELECT docid, docType, score, htmlPercent FROM html_training_points WHERE mid = ? AND IFNULL(docStatus, '0') <> '-1'", new String[]{s(mid)});
        try {
            while (c.moveToNext()) {
                String docid = c.getString(0);
                float percent = (float) number(c.getString(3));
                // number() turns a missing total or score into 0.
                double total = number(quizTotals.get(docid));
                if ("1".equals(c.getString(1)) && total > 0) {
                    // A quiz row's percent is recomputed from its points: 15 points of a 20-point
                    // quiz gives 75.0. Other rows, and quizzes with no scored options, use
                    // htmlPercent as stored, with a missing value counting as 0.
                    percent = (float) (number(c.getString(2)) * 100 / total);
                }
                // Keeps the highest percent per docid and skips rows with no docid.
                if (docid != null && (best.get(docid) == null || percent > best.get(docid))) {
                    best.put(docid, percent);
                }
            }
        } finally {
            c.close();
        }
        return best;
    }

    /** Best points per quiz id / docid of the module. */
    public HashMap<String, Float> getQuizTotalPointsInfo(String mid) {
        // Scores are compared as numbers, and rows marked '-1' are excluded.
        return map(String.class, Float.class, "SELECT docid, MAX(CAST(score AS REAL)) FROM html_training_points WHERE mid = ? AND IFNULL(docStatus, '0') <> '-1' GROUP BY docid", s(mid));
    }

    /** SCORM docs of the module that were completed. */
    public HashMap<String, String> getScormCompletionStatusValues(String mid) {
        // docType '2' rows only, where completed or passed counts as completion; LOWER makes the
        // match case-insensitive.
        return map(String.class, String.class, "SELECT docid, completion_status FROM html_training_points WHERE mid = ? AND docType = '2' AND LOWER(completion_status) IN ('completed', 'passed')", s(mid));
    }

    /** SCORM docs of the module that were passed. */
    public HashMap<String, String> getScormSuccessStatusValues(String mid) {
        return map(String.class, String.class, "SELECT docid, success_status FROM html_training_points WHERE mid = ? AND docType = '2' AND LOWER(success_status) = 'passed'", s(mid));
    }

    // ------------------------------------------------------------------ Content outbox

    /** Queues a content upload (uploaded "0") and returns its row id. */
    public long insertContentPendingJson(String entityId, String type, String json) {
        // Always inserts a new row. The returned id is the sid the update and status methods take,
        // and -1 if the insert fails.
        return db().insert("content_pending_json", null, values("entity_id", entityId, "type", type, "json", json, "update_time", now(), "uploaded", "0"));
    }

    public void updateContentPendingJson(String sid, String json) {
        db().update("content_pending_json", values("json", json, "update_time", now()), "sid = ?", new String[]{s(sid)});
    }

    /** Rows of the type still to upload, oldest first; a non-empty entity id narrows to that entity. */
    public ArrayList<ContentPendingJsonBean> getAllContentJsonByType(String type, String entityId) {
        // Pending rows only ('0'), oldest sid first; an empty entity id returns every entity of
        // the type.
        return list(ContentPendingJsonBean.class, "SELECT * FROM content_pending_json WHERE uploaded = '0' AND type = ? AND (? = '' OR entity_id = ?) ORDER BY sid", s(type), s(entityId), s(entityId));
    }

    /** Like getAllContentJsonByType, plus the rows the server rejected as duplicate attempts ("-1"). */
    public List<ContentPendingJsonBean> getAllQuizContentJsonByType(String type, String entityId) {
        return list(ContentPendingJsonBean.class, "SELECT * FROM content_pending_json WHERE uploaded IN ('0', '-1') AND type = ? AND (? = '' OR entity_id = ?) ORDER BY sid", s(type), s(entityId), s(entityId));
    }

    public void updateContentJsonStatus(String sid) {
        db().update("content_pending_json", values("uploaded", "1"), "sid = ?", new String[]{s(sid)});
    }

    public void updateContentJsonFailureStatus(String sid) {
        db().update("content_pending_json", values("uploaded", "-1"), "sid = ?", new String[]{s(sid)});
    }

    public void deleteContentJsonStatus(String entityId, String type) {
        // Only rows still pending go; uploaded ('1') and rejected ('-1') rows stay.
        db().delete("content_pending_json", "entity_id = ? AND type = ? AND uploaded = '0'", new String[]{s(entityId), s(type)});
    }

    // ------------------------------------------------------------------ Module chat

    /** Stores fetched chat rows (re-fetched keys are updated); true when at least one row is new. */
    public boolean insertModuleChatData(List<ModuleChatDataBean> rows) {
        int added = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ContentValues cv : rows(rows)) {
                // Each row first tries an update by keyId and is inserted only when no row
                // matched. Only successful inserts are counted, so re-fetching known messages
                // returns false. The transaction makes the whole batch one commit.
                if (db.update("module_chat", cv, "keyId = ?", new String[]{s(cv.getAsString("keyId"))}) == 0 && db.insert("module_chat", null, cv) > 0) {
                    added++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added > 0;
    }

    /** kind 0 messages, 1 replies, 2 likes of the room, synced rows only, in key order. */
    public ArrayList<ModuleChatDataBean> getAllChatListByFirebaseId(String firebaseId, int kind) {
        // Any kind other than 0 or 1 selects likes. Requiring status '0' hides rows written
        // offline until they are synced.
        String filter = kind == 0 ? "isLike = '0' AND isReply = '0'" : kind == 1 ? "isReply = '1'" : "isLike = '1'";
        return list(ModuleChatDataBean.class, "SELECT * FROM module_chat WHERE firebaseId = ? AND status = '0' AND " + filter + " ORDER BY keyId", s(firebaseId));
    }

    /** Removes a deleted message with its replies and likes. */
    public void deleteModuleChatData(String firebaseId, String messageId) {
        // Matching messageId as well removes the replies and likes that point at the message.
        db().delete("module_chat", "firebaseId = ? AND (keyId = ? OR messageId = ?)", new String[]{s(firebaseId), s(messageId), s(messageId)});
    }

    /**
     * Per-room bookkeeping: the last processed "deletes" key and the time the room was last read
     * (messages newer than it are unread). Empty arguments leave the stored value as it is.
     */
    public void insertModuleChatKeyTimestampData(String firebaseId, String key, String timestamp) {
        // With both arguments empty only firebaseId is written. That inserts a bare row for a new
        // room and changes nothing for a known one.
        ContentValues cv = values("firebaseId", firebaseId);
        if (!s(key).isEmpty()) {
            cv.put("last_key", key);
        }
        if (!s(timestamp).isEmpty()) {
            cv.put("timestamp", timestamp);
        }
        upsert("module_chat_key_timestamp", cv, "firebaseId");
    }

    public String getModuleChatDeleteKeyByFirebaseID(String firebaseId) {
        // Returns null for a room with no stored key.
        return one("SELECT last_key FROM module_chat_key_timestamp WHERE firebaseId = ?", s(firebaseId));
    }

    /** Messages and replies written offline (status other than "0"). */
    public ArrayList<ModuleChatDataBean> getAllPendingUploadChatList() {
        // A NULL status counts as not synced.
        return list(ModuleChatDataBean.class, "SELECT * FROM module_chat WHERE IFNULL(status, '1') <> '0' ORDER BY rowid");
    }

    /** After a push: the row takes the Firebase key (and the stored photo path) and counts as synced. */
    public long updateModuleChatData(String oldKeyId, String newKeyId, String photoPath) {
        // keyId is the primary key, so this re-keys the row. A later fetch of the same key then
        // updates it instead of adding a second copy.
        ContentValues cv = values("keyId", newKeyId, "status", "0");
        if (!s(photoPath).isEmpty()) {
            cv.put("photoURL", photoPath);
        }
        return db().update("module_chat", cv, "keyId = ?", new String[]{s(oldKeyId)});
    }

    public HashMap<String, Integer> getModuleChatOverallCount() {
        // Likes are left out; replies and messages are both counted per room.
        return map(String.class, Integer.class, "SELECT firebaseId, COUNT(*) FROM module_chat WHERE isLike = '0' GROUP BY firebaseId");
    }

    /** Unread messages and replies per room (all rooms for ""). */
    public HashMap<String, Integer> getModuleChatUnreadCount(String firebaseId) {
        // A room never read has no timestamp row, so IFNULL treats its last-read time as 0 and all
        // its messages count. Both times are compared as integers, and rooms with nothing unread
        // get no key.
        return map(String.class, Integer.class, "SELECT ch.firebaseId, COUNT(*) FROM module_chat ch LEFT JOIN module_chat_key_timestamp k ON k.firebaseId = ch.firebaseId"
                + " WHERE ch.isLike = '0' AND CAST(ch.timestamp AS INTEGER) > CAST(IFNULL(k.timestamp, '0') AS INTEGER) AND (? = '' OR ch.firebaseId = ?) GROUP BY ch.firebaseId", s(firebaseId), s(firebaseId));
    }

    public int getModuleChatUnreadOverallCount() {
        int unread = 0;
        // Adds up the per-room counts from the all-rooms query; no rooms gives 0.
        for (Integer rooms : getModuleChatUnreadCount("").values()) {
            unread += rooms;
        }
        return unread;
    }

    // ------------------------------------------------------------------ Pins and home search

    public void insertMyPinsData(String chid, String pinType) {
        insertMyPinsAccountFormData(chid, pinType, "0");
    }

    public void insertMyPinsAccountFormData(String chid, String pinType, String formGuid) {
        // CONFLICT_IGNORE together with UNIQUE (chid, pin_type, form_guid) makes pinning the same
        // item twice a no-op.
        db().insertWithOnConflict("my_pins", null, values("chid", chid, "pin_type", pinType, "form_guid", formGuid), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Removes a pin that is not bound to an account (form_guid "0"). */
    public void deleteMyPinsData(String chid, String pinType) {
        deleteMyPinsAccountFormData(chid, pinType, "0");
    }

    public void deleteMyPinsAccountFormData(String chid, String pinType, String formGuid) {
        db().delete("my_pins", "chid = ? AND pin_type = ? AND form_guid = ?", new String[]{s(chid), s(pinType), s(formGuid)});
    }

    public LinkedHashMap<String, String> getContentPinInfo(String pinType) {
        return getAccountFormPinInfo(pinType, "0");
    }

    public LinkedHashMap<String, String> getAccountFormPinInfo(String pinType, String formGuid) {
        // The chid is both key and value, which gives an ordered set of pinned ids.
        return map(String.class, String.class, "SELECT chid, chid FROM my_pins WHERE pin_type = ? AND form_guid = ?", s(pinType), s(formGuid));
    }

    /** Pins, newest first, with the name/image/lead details of what they point to ("" = all types). */
    public List<MyPinsDataBean> getAllPinData(String pinType) {
        // Each LEFT JOIN condition includes the pin type, so only the table for that type
        // contributes and the CASE picks its name. A pin whose target is no longer stored gets ''.
        // The report_list subquery keeps one row per nid, so a form assigned several times yields
        // one pin row.
        return list(MyPinsDataBean.class, "SELECT p.chid, p.pin_type, p.form_guid,"
                + " IFNULL(CASE p.pin_type WHEN '0' THEN c.channel_name WHEN '1' THEN m.module_name WHEN '2' THEN a.account_name WHEN '3' THEN r.title WHEN '4' THEN l.lead_c_name END, '') AS channel_name,"
                + " IFNULL(CASE p.pin_type WHEN '0' THEN c.channel_image WHEN '1' THEN m.module_image END, '') AS channel_image, IFNULL(r.is_customer_form, '0') AS isCustomerForm,"
                + " IFNULL(l.lead_c_email_id, '') AS leadEmail, IFNULL(l.lead_c_mobile, '') AS leadMobile, l.lead_c_closure AS lead_edc,"
                + " IFNULL(l.lead_c_created_by, '') AS leadCreatedBy, IFNULL(l.created_by, '') AS leadManager FROM my_pins p"
                + " LEFT JOIN channels c ON p.pin_type = '0' AND c.chid = p.chid LEFT JOIN modules m ON p.pin_type = '1' AND m.mid = p.chid"
                + " LEFT JOIN accounts a ON p.pin_type = '2' AND a.account_id = p.chid"
                + " LEFT JOIN (SELECT nid, title, is_customer_form FROM report_list GROUP BY nid) r ON p.pin_type = '3' AND r.nid = p.chid"
                + " LEFT JOIN leads l ON p.pin_type = '4' AND l.lead_m_guid = p.chid WHERE ? = '' OR p.pin_type = ? ORDER BY p.id DESC", s(pinType), s(pinType));
    }

    public int getAllPinDataCount() {
        return count("SELECT COUNT(*) FROM my_pins");
    }

    /**
     * Home search by name over channels (0, with modules), active modules (1), accounts (2), forms (3),
     * leads (4) and documents of active modules (5; chid = mdid, form_guid = mid). Every non-empty
     * group is preceded by a header row (chid "0", no pin type, channel_name = heading).
     */
    public ArrayList<MyPinsDataBean> getAllContentSearch(String word, LinkedHashMap<String, String> channelModuleCount, ArrayList<String> activeMids) {
        // Each entry is a heading and its query. The LIKE pattern is the first placeholder, and
        // any IN list comes after it.
        String[][] groups = {
                {"Channels", "SELECT chid, '0' AS pin_type, '0' AS form_guid, channel_name, IFNULL(channel_image, '') AS channel_image FROM channels WHERE channel_name LIKE ? AND chid IN " + marks(channelModuleCount.size())},
                {"Modules", "SELECT mid AS chid, '1' AS pin_type, '0' AS form_guid, module_name AS channel_name, IFNULL(module_image, '') AS channel_image FROM modules WHERE module_name LIKE ? AND mid IN " + marks(activeMids.size())},
                {"Accounts", "SELECT account_id AS chid, '2' AS pin_type, '0' AS form_guid, account_name AS channel_name FROM accounts WHERE upload_status <> '1' AND account_name LIKE ?"},
                {"Forms", "SELECT nid AS chid, '3' AS pin_type, '0' AS form_guid, title AS channel_name, IFNULL(is_customer_form, '0') AS isCustomerForm FROM report_list WHERE title LIKE ? GROUP BY nid"},
                {"Leads", "SELECT lead_m_guid AS chid, '4' AS pin_type, '0' AS form_guid, lead_c_name AS channel_name, IFNULL(lead_c_email_id, '') AS leadEmail, IFNULL(lead_c_mobile, '') AS leadMobile,"
                        + " lead_c_closure AS lead_edc, IFNULL(lead_c_created_by, '') AS leadCreatedBy, IFNULL(created_by, '') AS leadManager FROM leads WHERE lead_c_name LIKE ?"},
                {"Documents", "SELECT mdid AS chid, '5' AS pin_type, mid AS form_guid, doc_name AS channel_name, doc_type FROM module_documents WHERE LOWER(entity_type) = 'doc' AND doc_name LIKE ? AND mid IN " + marks(activeMids.size())}};
        // Lines up with groups: channel ids (the keys of the count map) and active mids for the IN
        // lists, and null where the query has no IN, which args() treats as empty.
        List<?>[] inLists = {new ArrayList<>(channelModuleCount.keySet()), activeMids, null, null, null, activeMids};
        ArrayList<MyPinsDataBean> result = new ArrayList<>();
        for (int i = 0; i < groups.length; i++) {
            // The pattern wraps the word in %, so 'sal' matches 'Sales'. A null word becomes '%%',
            // which matches every non-null name.
            ArrayList<MyPinsDataBean> hits = list(MyPinsDataBean.class, groups[i][1] + " ORDER BY channel_name", args(inLists[i], "%" + s(word) + "%"));
            if (!hits.isEmpty()) {
                // The header is built through SQL so it maps into a bean the same way as the hits,
                // with chid '0' and the heading as channel_name.
                result.addAll(list(MyPinsDataBean.class, "SELECT '0' AS chid, ? AS channel_name", groups[i][0]));
                result.addAll(hits);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ Accounts

    /** Inserts new accounts and updates known guids; returns the local id of the last account. */
    public long insertAccountsData(List<AccountsDetailsBean> accounts, List<String> existingGuids) {
        // Accounts are matched by guid, so a known guid is updated in place. account_id is the
        // rowid, which is what the return value holds.
        return upsertAll("accounts", rows(accounts), "guid");
    }

    public List<String> getAllAccountsGuids() {
        return strings("SELECT guid FROM accounts");
    }

    public List<AccountsDetailsBean> getAllAccountsData(String guid) {
        return list(AccountsDetailsBean.class, "SELECT * FROM accounts WHERE guid = ?", s(guid));
    }

    /** Accounts not deleted or rejected (upload status "1"). */
    public int getAllAccountsDataCount() {
        // upload_status defaults to '0'. A NULL status is left out as well, because the comparison
        // yields NULL.
        return count("SELECT COUNT(*) FROM accounts WHERE upload_status <> '1'");
    }

    /** Customer ids in use by other accounts than the one with this guid. */
    public List<String> getAllAccountsCustomerIds(String guid, String accountName) {
        // Empty ids are skipped, so an account without a customer id never counts as taking one.
        return strings("SELECT account_cust_id FROM accounts WHERE upload_status <> '1' AND IFNULL(account_cust_id, '') <> '' AND guid <> ?", s(guid));
    }

    public List<String> getAllAccountsName(String guid) {
        return strings("SELECT account_name FROM accounts WHERE upload_status <> '1' AND guid <> ? ORDER BY account_name", s(guid));
    }

    /** Name of another account with the same name (and customer id, when both have one); "" if none. */
    public String checkDuplicateAccount(String guid, String accountName, String customerId) {
        // TRIM on both sides and NOCASE make ' abc ' match 'ABC'. With an empty customer id only
        // the name counts. Otherwise the other account must have the same id or none.
        String name = one("SELECT account_name FROM accounts WHERE upload_status <> '1' AND guid <> ? AND TRIM(account_name) = TRIM(?) COLLATE NOCASE"
                + " AND (? = '' OR IFNULL(account_cust_id, '') IN ('', ?))", s(guid), s(accountName), s(customerId), s(customerId));
        return name == null ? "" : name;
    }

    public LinkedHashMap<String, String> getAllAccountsIDsGuids() {
        // Only accounts not marked '1' are included.
        return map(String.class, String.class, "SELECT account_id, guid FROM accounts WHERE upload_status <> '1'");
    }

    public LinkedHashMap<String, String> getAllAccountsGuidsNames() {
        return map(String.class, String.class, "SELECT guid, account_name FROM accounts WHERE upload_status <> '1'");
    }

    /** "0" stored/uploaded, "1" duplicate or deleted. */
    public void updateAccountUploadStatus(String accountId, String status) {
        db().update("accounts", values("upload_status", status), "account_id = ?", new String[]{s(accountId)});
    }

    public void updateAccountAddressId(String accountId, String addressId) {
        db().update("accounts", values("account_address_id", addressId), "account_id = ?", new String[]{s(accountId)});
    }

    // ------------------------------------------------------------------ Account profile fields

    /** "" = the option rows of select fields; "0" = one row per field, in weight order. */
    public List<AccounProfileFieldBean> getAllAccountProfileFieldData(String valueId) {
        // '0' selects the one row per field; any other value, '' included, selects the option
        // rows.
        return list(AccounProfileFieldBean.class, "SELECT * FROM account_profile_field WHERE profile_value_id " + ("0".equals(valueId) ? "=" : "<>")
                + " '0' ORDER BY CAST(weight AS INTEGER), rowid");
    }

    /** Option text -> option id of a select field. */
    public HashMap<String, String> getAllAccountProfileFieldOptionById(String fieldId) {
        // Field rows (value id '0') are excluded, so only real options appear.
        return map(String.class, String.class, "SELECT profile_value, profile_value_id FROM account_profile_field WHERE profile_field_id = ? AND profile_value_id <> '0'", s(fieldId));
    }

    public List<AccountProfileFieldDataBean> getAllAccountProfileFieldUserData(String guid) {
        return list(AccountProfileFieldDataBean.class, "SELECT * FROM account_profile_field_data WHERE field_guid = ?", s(guid));
    }

    public long insertAccountProfileFieldUserData(List<AccountProfileFieldDataBean> values) {
        // Matched on guid and field id, so saving a profile again updates each field's value.
        return upsertAll("account_profile_field_data", rows(values), "field_guid", "field_id");
    }

    /**
     * For the profile-field download: the server's field definitions ({@code id, att_name, is_options,
     * weight, values: [{op_id, op_value}]}) as one field row (value id "0") plus one row per option.
     */
    public long insertAccountProfileFieldData(JSONArray fields) {
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            // A field without is_options or weight stores '0'. The field row itself has value id
            // '0' and an empty value.
            ContentValues row = values("profile_field_id", field.optString("id"), "profile_field_name", field.optString("att_name"), "profile_field_option", field.optString("is_options", "0"),
                    "weight", field.optString("weight", "0"), "profile_value_id", "0", "profile_value", "");
            rows.add(row);
            JSONArray options = field.optJSONArray("values");
            for (int j = 0; options != null && j < options.length(); j++) {
                // Each option row copies the field row and overrides only the value id and text,
                // so it carries the field's name, option flag and weight.
                ContentValues option = new ContentValues(row);
                option.put("profile_value_id", options.optJSONObject(j).optString("op_id"));
                option.put("profile_value", options.optJSONObject(j).optString("op_value"));
                rows.add(option);
            }
        }
        // Matched on (field id, value id), so a repeated download updates rows instead of
        // duplicating them.
        return upsertAll("account_profile_field", rows, "profile_field_id", "profile_value_id");
    }

    // ------------------------------------------------------------------ Taxonomy

    public List<TaxonomyTermBean> getAllTaxonomyByPid(String pid, String vocabulary) {
        // The alias maps item_name onto the bean's taxo_name field.
        return list(TaxonomyTermBean.class, "SELECT item_name AS taxo_name FROM taxonomy WHERE pid = ? AND voc_name = ? ORDER BY item_name", s(pid), s(vocabulary));
    }

    public HashMap<Integer, String> getAllTaxonomyTermInHashMapByTid(String vocabulary) {
        return map(Integer.class, String.class, "SELECT tid, item_name FROM taxonomy WHERE voc_name = ?", s(vocabulary));
    }

    public HashMap<String, Integer> getAllTaxonomyTermInHashMapByName(String vocabulary) {
        return map(String.class, Integer.class, "SELECT item_name, tid FROM taxonomy WHERE voc_name = ?", s(vocabulary));
    }

    /** For the taxonomy download: terms as sent by the server ({@code tid, pid, vid, voc_name, item_name}). */
    public long insertTaxonomyTermData(JSONArray terms) {
        // jsonRows keeps only the keys present, so a term missing a key keeps that column's stored
        // value on update.
        return upsertAll("taxonomy", jsonRows(terms, "tid", "pid", "vid", "voc_name", "item_name"), "tid");
    }

    // ------------------------------------------------------------------ Pending account / lead uploads

    public void insertAccountPendingData(AccountPendingBean bean) {
        insertPending("account", bean);
    }

    public List<AccountPendingBean> getAllPendingAccount() {
        return list(AccountPendingBean.class, PENDING, "account");
    }

    public void deletePendingAccountData(String accountId) {
        // Account rows are removed by the id column. Profile rows are removed by guid instead.
        deletePending("account", "id", accountId);
    }

    public void updatePendingAccountUploadStatus(String accountId, String status) {
        // The kind is fixed in the WHERE, so ids of other kinds are untouched.
        db().update("pending", values("upload_status", status), "kind = 'account' AND id = ?", new String[]{s(accountId)});
    }

    public void insertAccountAddressPendingData(AccountPendingBean bean) {
        insertPending("address", bean);
    }

    public List<AccountPendingBean> getAllPendingAccountAddress() {
        return list(AccountPendingBean.class, PENDING, "address");
    }

    public void deletePendingAccountAddressData(String accountId) {
        deletePending("address", "id", accountId);
    }

    public void insertAccountProfilePendingData(AccountPendingBean bean) {
        insertPending("profile", bean);
    }

    public List<AccountPendingBean> getAllPendingAccountProfile() {
        return list(AccountPendingBean.class, PENDING, "profile");
    }

    public void deletePendingAccountProfileData(String guid) {
        deletePending("profile", "guid", guid);
    }

    public void insertAccountDeletePendingData(AccountPendingBean bean) {
        insertPending("delete", bean);
    }

    public List<AccountPendingBean> getAllPendingAccountDelete() {
        return list(AccountPendingBean.class, PENDING, "delete");
    }

    public void deletePendingAccountDeleteData(String accountId) {
        deletePending("delete", "id", accountId);
    }

    /** For the lead screens: queues a lead create/update ({"data": …} JSON, guid = lead guid). */
    public void insertLeadPendingData(AccountPendingBean bean) {
        insertPending("lead", bean);
    }

    /** For the lead screens: queues a lead action; without an id the row's own id is used. */
    public void insertLeadActionPendingData(AccountPendingBean bean) {
        // insertPending fills a missing id (0) with the row's own pk.
        insertPending("lead_action", bean);
    }

    public List<AccountPendingBean> getAllPendingLeads() {
        return list(AccountPendingBean.class, PENDING, "lead");
    }

    public List<AccountPendingBean> getAllPendingActionLeads() {
        return list(AccountPendingBean.class, PENDING, "lead_action");
    }

    /** Removes the pending lead with this guid once the lead batch is uploaded. */
    public void deletePendingAccountDataByGuid(String leadGuid) {
        deletePending("lead", "guid", leadGuid);
    }

    public void deletePendingLeadActionDataById(String id) {
        deletePending("lead_action", "id", id);
    }

    // ------------------------------------------------------------------ Leads

    /** For the lead download: leads as sent by the server (the lead_* keys), keyed by lead_m_guid. */
    public long insertLeadsData(JSONArray leads) {
        // Leads are matched by lead_m_guid.
        return upsertAll("leads", jsonRows(leads, LEAD_COLUMNS), "lead_m_guid");
    }

    /** Open leads, soonest expected closure first: (offset, limit, name filter). */
    public List<LeadsBean> getFilteredDFWLeads(String offset, String limit, String filter) {
        // limit and offset are parsed to integers before being written into the SQL, so
        // non-numeric text becomes 0, and LIMIT 0 returns no rows. Closure dates are ordered as
        // integers, with missing ones as 0, which puts them first.
        return list(LeadsBean.class, "SELECT *" + DFW_LEADS + " ORDER BY CAST(IFNULL(lead_c_closure, '0') AS INTEGER) LIMIT " + (int) number(limit) + " OFFSET " + (int) number(offset), s(filter), s(filter));
    }

    public int getDFWLeadsCount() {
        // Both filter arguments are empty, so every open lead is counted.
        return count("SELECT COUNT(*)" + DFW_LEADS, "", "");
    }

    public void updateLeadUploadStatus(String cid, String mid, String leadGuid) {
        db().update("leads", values("lead_cid", cid, "lead_mid", mid), "lead_m_guid = ?", new String[]{s(leadGuid)});
    }

    // ------------------------------------------------------------------ Report / form list

    /** Stores the assigned forms; a "0" watermark (first pull) replaces the whole list. */
    public long insertReportList(List<ReportListBean> reports, String lastPulledTime) {
        // '0' marks a first pull: the table is emptied and the list replaced. Any other watermark
        // merges rows by (rid, rdid, nid).
        if ("0".equals(lastPulledTime)) {
            db().delete("report_list", null, null);
        }
        return upsertAll("report_list", rows(reports), "rid", "rdid", "nid");
    }

    /** Forms of an occurrence type ("0" on demand, "1" periodic), optionally of one rid / gid / rdid. */
    public List<ReportListBean> getReportList(String occurrenceType, String rid, String gid, String rdid) {
        return list(ReportListBean.class, REPORTS + "occurrenceType = ? AND (? = '' OR rid = ?) AND (? = '' OR gid = ?) AND (? = '' OR rdid = ?) ORDER BY rowid",
                s(occurrenceType), s(rid), s(rid), s(gid), s(gid), s(rdid), s(rdid));
    }

    public int getReportListCount(String occurrenceType, String rid, String gid, String rdid) {
        // Counts by building the full list with the same filters.
        return getReportList(occurrenceType, rid, gid, rdid).size();
    }

    public List<ReportListBean> getRecentThreeReportList() {
        // The three most recent on-demand forms by start date, with later insertion breaking ties.
        return list(ReportListBean.class, REPORTS + "occurrenceType = '0' ORDER BY CAST(startDate AS INTEGER) DESC, rowid DESC LIMIT 3");
    }

    public List<ReportListBean> getReportListFromNid(String nid) {
        return list(ReportListBean.class, REPORTS + "nid = ?", s(nid));
    }

    /** Whether a submitted report is still assigned: (occurrence type, rid, customer-form flag, gid). */
    public List<ReportListBean> getReportListFromSubmitted(String occurrenceType, String rid, String customerForm, String gid) {
        return list(ReportListBean.class, REPORTS + "occurrenceType = ? AND rid = ? AND is_customer_form = ? AND (? = '' OR gid = ?)", s(occurrenceType), s(rid), s(customerForm), s(gid), s(gid));
    }

    /** Stored forms that allow one submission only. */
    public List<ReportListBean> getReportListToCheckAlreadyStored() {
        return list(ReportListBean.class, REPORTS + "submission_lifetime = 1");
    }

    /** Customer (account) forms, one row per form; a non-empty argument narrows by occurrence type. */
    public List<ReportListBean> getCustomerReportListForm(String occurrenceType) {
        // GROUP BY nid gives one row per form even when it is assigned under several rids.
        return list(ReportListBean.class, REPORTS + "is_customer_form = '1' AND (? = '' OR occurrenceType = ?) GROUP BY nid ORDER BY rowid", s(occurrenceType), s(occurrenceType));
    }

    public void deleteReports(Collection<Integer> nids) {
        // An empty collection gives "nid IN ()", which deletes nothing.
        db().delete("report_list", "nid IN " + marks(nids.size()), args(nids));
    }

    public void deleteReportsFromReportList(Collection<String> rids) {
        db().delete("report_list", "rid IN " + marks(rids.size()), args(rids));
    }

    /** true: the submission limit (1 = one submission only); false: the leaderboard points flag. */
    public int getPointsandSubmissionValue(int nid, boolean submission) {
        // Reads the column from the form's first row as an int. count() turns a missing row or a
        // NULL into 0.
        return count("SELECT " + (submission ? "submission_lifetime" : "points_leaderboard") + " FROM report_list WHERE nid = ?", String.valueOf(nid));
    }

    /** Outbox row of a stored submission: form title and occurrence type as the row type. */
    public OutboxListBean getReportTitleFromNid(String nid) {
        ArrayList<OutboxListBean> rows = list(OutboxListBean.class, "SELECT title, occurrenceType AS type FROM report_list WHERE nid = ?", s(nid));
        if (rows.isEmpty()) {
            // A form no longer stored still gets a row, titled "Form" with type "0".
            OutboxListBean row = new OutboxListBean();
            row.setTitle("Form");
            row.setType("0");
            return row;
        }
        return rows.get(0);
    }

    // ------------------------------------------------------------------ Web-form definitions and points

    public void insertWebfromFields(List<WebformBean> fields) {
        // Matched on (nodeId, fieldId), so a re-download updates field definitions in place.
        upsertAll("webform_fields", rows(fields), "nodeId", "fieldId");
    }

    public void insertWebfromFieldskeyValueOptions(List<WebformKeyValueBean> options) {
        upsertAll("webform_field_options", rows(options), "nid", "fieldId", "key");
    }

    /** Select options of one field of the form, in stored order. */
    public List<WebformKeyValueBean> retrieveWebfromFieldskeyValueOptions(String nid, String fieldId) {
        return list(WebformKeyValueBean.class, "SELECT * FROM webform_field_options WHERE nid = ? AND fieldId = ? ORDER BY rowid", s(nid), s(fieldId));
    }

    /**
     * For the form-rules download: a JSON array of {@code {nid, rules}}; the rules text of those forms
     * (read as ReportListBean.getRules(), e.g. the "branching" rules) is replaced.
     */
    public void insertFormRules(String json) {
        try {
            JSONArray forms = new JSONArray(json);
            for (int i = 0; i < forms.length(); i++) {
                JSONObject form = forms.getJSONObject(i);
                // Each form is its own update, and a missing rules key stores '0'. A parse error
                // stops the loop; forms updated before it stay updated.
                db().update("report_list", values("rules", form.optString("rules", "0")), "nid = ?", new String[]{form.optString("nid")});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** For the code-search download (JSONUtil.parseJSONCodeHeader). */
    public long insertCodeSearchHeaderData(List<CodeSearchHeaderBean> headers) {
        return upsertAll("code_search_header", rows(headers), "pid");
    }

    /** For the code-search download (JSONUtil.parseJSONCodeValues). */
    public long insertCodeSearchValuesData(List<CodeSearchValuesBean> values) {
        return upsertAll("code_search_values", rows(values), "pid");
    }

    /** Active code-search values whose code starts with, or whose value contains, the text. */
    public List<CodeSearchValuesBean> getCodeSearchValues(String text) {
        // The code must start with the text, while the value may contain it anywhere. An empty
        // text matches every non-null row. A NULL status counts as active.
        return list(CodeSearchValuesBean.class, "SELECT * FROM code_search_values WHERE IFNULL(status, '1') <> '0' AND (code LIKE ? || '%' OR value LIKE '%' || ? || '%') ORDER BY code, rowid",
                s(text), s(text));
    }

    /** Field definitions of the form in weight order; a non-empty type narrows to that field type. */
    public List<WebformBean> retrieveWebfromFields(String nid, String fieldType) {
        // weight and fieldId are declared INTEGER, so they sort numerically without a CAST.
        return list(WebformBean.class, "SELECT * FROM webform_fields WHERE nodeId = ? AND (? = '' OR fieldType = ?) ORDER BY weight, fieldId", s(nid), s(fieldType), s(fieldType));
    }

    public List<Integer> getExistingWebFormNid() {
        // Each distinct form id that has stored fields, parsed to int.
        return ints("SELECT DISTINCT nodeId FROM webform_fields");
    }

    /** For the form-points download: point rules as sent by the server (ptsid, nid, cid, points, …). */
    public long insertFormFieldPointsData(JSONArray points) {
        return upsertAll("form_field_points", jsonRows(points, "ptsid", "nid", "cid", "rid", "type", "option_id", "points", "range_from", "range_to", "rules_operator", "rules_id", "rules_info"), "ptsid");
    }

    /** Point rules of the form grouped by field id. */
    public LinkedHashMap<Integer, ArrayList<FormFieldPointsBean>> getAllFormFieldPointsData(String nid) {
        LinkedHashMap<Integer, ArrayList<FormFieldPointsBean>> fields = new LinkedHashMap<>();
        for (String cid : strings("SELECT DISTINCT cid FROM form_field_points WHERE nid = ?", s(nid))) {
            // One query per distinct field id; the field id text is parsed to an int key, and
            // rules keep their stored order.
            fields.put((int) number(cid), list(FormFieldPointsBean.class, "SELECT * FROM form_field_points WHERE nid = ? AND cid = ? ORDER BY rowid", s(nid), cid));
        }
        return fields;
    }

    /** Maximum points of the form (best rule of every field summed); "0" when it has none. */
    public String getPointsFromNid(String nid) {
        // The inner query takes each field's best points, and the outer one sums them. E.g. 2.5
        // and 3 give '5.5'. With no rules SUM is NULL, which number() turns into 0 and num()
        // writes as '0'.
        return num(number(one("SELECT SUM(best) FROM (SELECT MAX(CAST(points AS REAL)) best FROM form_field_points WHERE nid = ? GROUP BY cid)", s(nid))));
    }

    public double getFormTotalPointsFromNid(String nid, String fieldId) {
        // The best points of one field, 0 when it has no rules.
        return number(one("SELECT MAX(CAST(points AS REAL)) FROM form_field_points WHERE nid = ? AND cid = ?", s(nid), s(fieldId)));
    }

    // ------------------------------------------------------------------ Submitted reports / web-form outbox

    /** For the form screens: stores a submission (status "0" = to upload, submitted now) and returns its sid. */
    public long insertWebfromReportDataJSON(String nid, String rid, String rdid, String custGuid, String fullJson, String codeJson, String latitude, String longitude) {
        // status is not set here, so the column default '0' applies. sid is the rowid, which is
        // what insert returns.
        return db().insert("submitted_report", null, values("nid", nid, "rid", rid, "rdid", rdid, "cust_guid", custGuid, "submitted_time", now(), "fullJson", fullJson,
                "codeJson", codeJson, "latitude", latitude, "longitude", longitude));
    }

    /** For the form screens: the field values of submission sid (photo/video as file paths, voice as name). */
    public void insertWebformReportData(String sid, String nid, List<PeriodicDoneReportDetailsBean> fields) {
        // Only these three bean fields are copied; sid and nid are added to each row.
        List<ContentValues> rows = rows(fields, "fieldId", "fieldValue", "fieldType");
        for (ContentValues row : rows) {
            row.put("sid", sid);
            row.put("nid", nid);
        }
        // No key columns are given, so every row is inserted; calling this twice for one sid
        // stores the values twice.
        upsertAll("submitted_report_data", rows);
    }

    /** For the form screens: points earned per field (field id -> points) by submission sid. */
    public void insertFormSubmittedFieldPoints(String sid, String nid, Map<Integer, String> fieldPoints) {
        List<ContentValues> rows = new ArrayList<>();
        for (Map.Entry<Integer, String> field : fieldPoints.entrySet()) {
            // Each field becomes one row: the field id as key, its points as text.
            rows.add(values("sid", sid, "nid", nid, "fieldId", field.getKey(), "points", field.getValue()));
        }
        upsertAll("form_submitted_field_points", rows);
    }

    /** For the form screens: the code-search data captured with submission sid (kept on the submission). */
    public void insertWebformCodeData(String sid, String codeJson) {
        db().update("submitted_report", values("codeJson", codeJson), "sid = ?", new String[]{s(sid)});
    }

    /** For the form screens: a draft (sid "0" = not submitted yet) with the answers as JSON; returns its pid. */
    public long insertWebformDraftData(String sid, String nid, String dueDate, String accountGuid, String accountName, String draftJson) {
        return db().insert("webform_draft", null, values("sid", sid, "nid", nid, "due_date", dueDate, "account_guid", accountGuid, "account_name", accountName, "draft_json", draftJson));
    }

    public List<WebformReportDataJSON> retrieveWebfromReportDataJSON(String status) {
        return list(WebformReportDataJSON.class, "SELECT * FROM submitted_report WHERE status = ? ORDER BY sid", s(status));
    }

    public boolean isWebfromReportDataJSONPending(int sid) {
        // True only while the submission exists and is still waiting ('0').
        return count("SELECT COUNT(*) FROM submitted_report WHERE sid = ? AND status = '0'", String.valueOf(sid)) > 0;
    }

    /** Everything not uploaded yet: pending "0" and the rejected "-1", "-2", "-3". */
    public List<WebformReportDataJSON> retrieveWebfromReportDataJSONOutbox() {
        // Any status other than '1' is listed. Rows with a NULL status are left out, because the
        // comparison yields NULL.
        return list(WebformReportDataJSON.class, "SELECT * FROM submitted_report WHERE status <> '1' ORDER BY sid");
    }

    public void updateWebfromReportDataJSONDuplicate(String sid, String status, String message) {
        db().update("submitted_report", values("status", status, "message", message), "sid = ?", new String[]{s(sid)});
    }

    public void updateWebfromReportDataServerSid(String sid, String serverSid) {
        db().update("submitted_report", values("server_sid", serverSid), "sid = ?", new String[]{s(sid)});
    }

    public long deleteWebfromReportDataJSON(int sid) {
        // Removes only the submission row; its field values and points go through
        // deletWebformReportData and deleteFormSubmittedFieldPoints.
        return db().delete("submitted_report", "sid = ?", new String[]{String.valueOf(sid)});
    }

    public long deletWebformReportData(int sid) {
        return db().delete("submitted_report_data", "sid = ?", new String[]{String.valueOf(sid)});
    }

    public long deleteFormSubmittedFieldPoints(int sid) {
        return db().delete("form_submitted_field_points", "sid = ?", new String[]{String.valueOf(sid)});
    }

    /** Drops the code-search data kept with the submission. */
    public long deleteWebformCodeData(int sid) {
        ContentValues cv = new ContentValues();
        // putNull is needed because values() drops null values instead of writing them.
        cv.putNull("codeJson");
        return db().update("submitted_report", cv, "sid = ?", new String[]{String.valueOf(sid)});
    }

    public ArrayList<WebformDraftFormBean> getAllPendingDraftListBySid(String sid, String nid) {
        // Newest draft first.
        return list(WebformDraftFormBean.class, "SELECT * FROM webform_draft WHERE sid = ? AND nid = ? ORDER BY pid DESC", s(sid), s(nid));
    }

    public void deleteWebformDraftData(String pid) {
        db().delete("webform_draft", "pid = ?", new String[]{s(pid)});
    }

    /** Field values of a submission; a non-empty type narrows to that field type. */
    public List<WebformReportDataBean> getSubmittedReportDetails(String sid, String fieldType) {
        return list(WebformReportDataBean.class, "SELECT fieldId, fieldValue, fieldType FROM submitted_report_data WHERE sid = ? AND (? = '' OR fieldType = ?) ORDER BY rowid", s(sid), s(fieldType), s(fieldType));
    }

    public HashMap<Integer, String> getUploadedFileInfo(String sid, String nid) {
        return map(Integer.class, String.class, "SELECT fieldId, file_name FROM webform_uploaded_files WHERE sid = ? AND nid = ?", s(sid), s(nid));
    }

    public void insertWebformUploadedFileData(String nid, String sid, String fieldId, String fileName) {
        // Matched on (sid, fieldId), so uploading a field's file again replaces its file name.
        upsert("webform_uploaded_files", values("nid", nid, "sid", sid, "fieldId", fieldId, "file_name", fileName), "sid", "fieldId");
    }

    /**
     * Submissions of forms of the occurrence type, newest first, with the form's gps, periodic type,
     * gid and title: a rid narrows to one form, a guid to one account, and a non-empty group flag
     * keeps one row per form.
     */
    public List<WebformReportBean> getSubmittedReportList(String rid, String occurrenceType, String group, String custGuid) {
        // The report_list subquery keeps one row per rid so a form assigned several times does not
        // repeat each submission. The optional GROUP BY then keeps one row per form.
        return list(WebformReportBean.class, "SELECT s.rid, s.nid, s.rdid, r.gps, r.periodicType, r.gid, r.title AS reportName FROM submitted_report s"
                + " JOIN (SELECT rid, gps, periodicType, gid, title, occurrenceType FROM report_list GROUP BY rid) r ON r.rid = s.rid"
                + " WHERE r.occurrenceType = ? AND (? = '' OR s.rid = ?) AND (? = '' OR s.cust_guid = ?)" + (s(group).isEmpty() ? "" : " GROUP BY s.rid") + " ORDER BY s.sid DESC",
                s(occurrenceType), s(rid), s(rid), s(custGuid), s(custGuid));
    }

    /** Submissions of the form between two Unix times ("0"/"" rid = any report). */
    public int getSubmittedReportSubmittedTimeByDatesCount(String rid, String nid, String fromUnix, String toUnix, int unused) {
        // rid '' or '0' counts every report of the form. Both ends of the range are inclusive and
        // compared as integers.
        return count("SELECT COUNT(*) FROM submitted_report WHERE nid = ? AND (? IN ('', '0') OR rid = ?) AND CAST(submitted_time AS INTEGER) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)",
                s(nid), s(rid), s(rid), s(fromUnix), s(toUnix));
    }

    /** sid (Integer) -> submitted time of the form's submissions since fromUnix (up to toUnix when given). */
    @SuppressWarnings("rawtypes")
    public HashMap getSubmittedReportSubmittedTimeBySidList(String custGuid, String nid, String fromUnix, String toUnix) {
        // map() gives Integer keys. The upper bound applies only when toUnix is non-empty.
        return map(Integer.class, String.class, "SELECT sid, submitted_time FROM submitted_report WHERE nid = ? AND (? = '' OR cust_guid = ?) AND CAST(submitted_time AS INTEGER) >= CAST(? AS INTEGER)"
                + " AND (? = '' OR CAST(submitted_time AS INTEGER) <= CAST(? AS INTEGER))", s(nid), s(custGuid), s(custGuid), s(fromUnix), s(toUnix), s(toUnix));
    }

    /** Points of the given submissions (one field, or all for "") per hour / day / day / month, in time order. */
    public LinkedHashMap<String, Float> getSubmittedReportSubmittedPointsByDatesList(String nid, HashMap<?, String> sidTimes, int period, final String fieldId) {
        // Points per submission, from one field or all fields when fieldId is empty. Keys are sids
        // as text, so sidTimes keys are matched through String.valueOf.
        LinkedHashMap<String, Float> points = map(String.class, Float.class, "SELECT sid, SUM(CAST(points AS REAL)) FROM form_submitted_field_points WHERE nid = ? AND (? = '' OR fieldId = ?) GROUP BY sid",
                s(nid), s(fieldId), s(fieldId));
        List<Map.Entry<?, String>> submissions = new ArrayList<Map.Entry<?, String>>(sidTimes.entrySet());
        Collections.sort(submissions, new Comparator<Map.Entry<?, String>>() {
            @Override
            public int compare(Map.Entry<?, String> a, Map.Entry<?, String> b) {
                // Ordering by submitted time, compared as numbers, creates the buckets in time
                // order, and the LinkedHashMap keeps that order.
                return Double.compare(number(a.getValue()), number(b.getValue()));
            }
        });
        // period chooses the label, clamped to 0..3: 0 hourly, 1 and 2 daily, 3 monthly. E.g.
        // period 7 uses the monthly label. Labels use the default time zone and locale.
        SimpleDateFormat label = new SimpleDateFormat(new String[]{"HH:00", "dd MMM", "dd MMM", "MMM yyyy"}[Math.max(0, Math.min(period, 3))], Locale.getDefault());
        LinkedHashMap<String, Float> buckets = new LinkedHashMap<>();
        for (Map.Entry<?, String> submission : submissions) {
            Float earned = points.get(String.valueOf(submission.getKey()));
            // Submissions with no points rows are skipped instead of adding 0.
            if (earned != null) {
                // Unix seconds times 1000 give the Date, and submissions with the same label add
                // up. E.g. 3 and 4.5 points at 10:05 and 10:40 both land in '10:00' and give 7.5.
                String bucket = label.format(new Date((long) number(submission.getValue()) * 1000));
                buckets.put(bucket, (buckets.containsKey(bucket) ? buckets.get(bucket) : 0f) + earned);
            }
        }
        return buckets;
    }

    /** Answers of one field within the given submissions (only filled ones when nonEmpty). */
    public List<WebformReportDataBean> getSubmittedReportDetailsByKey(String fieldType, String fieldId, HashMap<Integer, String> sidTimes, boolean nonEmpty) {
        // Placeholders run fieldId, fieldType twice, then the sids, which is the order args() puts
        // them in. An empty sid map matches nothing.
        return list(WebformReportDataBean.class, "SELECT fieldId, fieldValue, fieldType FROM submitted_report_data WHERE fieldId = ? AND (? = '' OR fieldType = ?) AND sid IN " + marks(sidTimes.size())
                + (nonEmpty ? " AND IFNULL(fieldValue, '') <> ''" : ""), args(sidTimes.keySet(), s(fieldId), s(fieldType), s(fieldType)));
    }

    // ------------------------------------------------------------------ Pulse check

    public List<String> getPulseCheckAssignedQuestionGuids() {
        return strings("SELECT guid FROM pulse_assigned_question");
    }

    /** Stores received questions not yet known (a null list, from a failed parse, stores nothing). */
    public void insertPulseCheckAssignedQuestions(List<PulseCheckAssignedQuestionBean> questions, List<String> existingGuids) {
        // newRows drops guids already stored, so a re-download never resets a known question's
        // status. rows(null) gives no rows at all.
        upsertAll("pulse_assigned_question", newRows(rows(questions), existingGuids), "guid");
    }

    /** Received questions with this status ("-1" = not answered yet). */
    public List<PulseCheckAssignedQuestionBean> getPulseCheckAssignedQuestionList(String status) {
        // Newest first, by creation time as an integer.
        return list(PulseCheckAssignedQuestionBean.class, "SELECT * FROM pulse_assigned_question WHERE status = ? ORDER BY CAST(createTime AS INTEGER) DESC", s(status));
    }

    public List<String> getPulseCheckQuestionGuids() {
        return strings("SELECT guid FROM pulse_created_question");
    }

    public void insertPulseCheckQuestionData(List<PulseCheckCreatedQuestionBean> questions, List<String> existingGuids) {
        upsertAll("pulse_created_question", newRows(rows(questions), existingGuids), "guid");
    }

    public List<PulseCheckCreatedQuestionBean> getPulseCheckQuestion(String isUploaded) {
        return list(PulseCheckCreatedQuestionBean.class, "SELECT * FROM pulse_created_question WHERE isUploaded = ? ORDER BY rowid", s(isUploaded));
    }

    public void updatePulseCheckQuestionData(String guid) {
        db().update("pulse_created_question", values("isUploaded", 1), "guid = ?", new String[]{s(guid)});
    }

    /** For the pulse-check answer screen: stores an answer to upload and marks the question answered. */
    public void insertPulseCheckRespondData(String guid, String answeredValue) {
        // Two separate statements: the answer is queued with isUploaded 0, then the question's
        // status becomes '1'.
        db().insert("pulse_answer", null, values("guid", guid, "answeredValue", answeredValue, "submittedTime", now(), "isUploaded", 0));
        db().update("pulse_assigned_question", values("status", "1"), "guid = ?", new String[]{s(guid)});
    }

    /** Answers still to upload; a non-empty guid narrows to that question. */
    public List<RespondQuestionBean> getPulseCheckUploadRespondDataToUploadToServer(String guid) {
        return list(RespondQuestionBean.class, "SELECT * FROM pulse_answer WHERE isUploaded = 0 AND (? = '' OR guid = ?) ORDER BY rowid", s(guid), s(guid));
    }

    public List<RespondQuestionBean> getPulseCheckNotUploadRespondDataToUploadToServer() {
        return getPulseCheckUploadRespondDataToUploadToServer("");
    }

    public void updatePulseCheckUploadRespondDataStatus(List<RespondQuestionBean> answers) {
        for (RespondQuestionBean answer : answers) {
            // Matches on guid, so every answer to that question is marked uploaded, not only the
            // ones in the list.
            db().update("pulse_answer", values("isUploaded", 1), "guid = ?", new String[]{s(answer.getGuid())});
        }
    }

    public void insertPulseCheckResponseList(List<PulseCheckResponseViewBean> responses) {
        upsertAll("pulse_response_view", rows(responses), "answerId");
    }

    public void insertPulseCheckResponseOverView(List<PulseCheckOverviewResponseBean> overview) {
        upsertAll("pulse_response_overview", rows(overview), "guid");
    }

    // ------------------------------------------------------------------ User groups, leaderboard, rewards, notifications

    public void insertUserGroupData(List<UserGroupBean> groups, List<Integer> existingGids) {
        upsertAll("user_groups", rows(groups), "gid");
    }

    public List<Integer> getExistingUserGroupGIDData() {
        return ints("SELECT gid FROM user_groups");
    }

    /** The group with this gid, or every group for a gid of 0 or less. */
    public List<UserGroupBean> getUserGroupData(int gid) {
        // CAST(? AS INTEGER) <= 0 lets 0 or a negative gid return every group; the gid is bound
        // twice.
        return list(UserGroupBean.class, "SELECT * FROM user_groups WHERE CAST(? AS INTEGER) <= 0 OR gid = ? ORDER BY groupName", String.valueOf(gid), String.valueOf(gid));
    }

    public HashMap<Integer, String> getUserGroupHashMapData() {
        return map(Integer.class, String.class, "SELECT gid, groupName FROM user_groups");
    }

    public void deleteUserGroupData(String gid) {
        db().delete("user_groups", "gid = ?", new String[]{s(gid)});
    }

    public void insertLeaderboardData(String gid, String json) {
        // One row per gid; the newest JSON replaces the stored one.
        upsert("leaderboard", values("gid", gid, "json", json), "gid");
    }

    public String getLeaderboardData(String gid) {
        String json = one("SELECT json FROM leaderboard WHERE gid = ?", s(gid));
        // "" when the group has no stored leaderboard.
        return json == null ? "" : json;
    }

    public void insertRewardsData(List<RewardsDataBean> rewards) {
        upsertAll("rewards", rows(rewards), "rwdid");
    }

    public int getRewardsCount(String sinceUnix) {
        // Counts rewards created strictly after the time, both compared as integers.
        return count("SELECT COUNT(*) FROM rewards WHERE CAST(created_on AS INTEGER) > CAST(? AS INTEGER)", s(sinceUnix));
    }

    /** Rewards newest first; a non-empty argument narrows by status. */
    public ArrayList<RewardsDataBean> getRewardsDataList(String status) {
        return list(RewardsDataBean.class, "SELECT * FROM rewards WHERE ? = '' OR status = ? ORDER BY CAST(created_on AS INTEGER) DESC", s(status), s(status));
    }

    /** Stores a received push notification, stamped with the current time in milliseconds. */
    public void insertNotificationData(String nid, String typeCode, String message) {
        // Milliseconds, unlike now(), which gives seconds. The column is declared INTEGER, so it
        // sorts numerically.
        db().insert("notifications", null, values("nid", nid, "type_code", typeCode, "message", message, "timestamp", System.currentTimeMillis()));
    }

    /** Notifications newer than the time (ms), newest first, as rows of title (message), type, nid and date. */
    public ArrayList<OutboxListBean> getAllNotificationByTimestamp(long since) {
        // The argument is bound as text but compared as a number, because the column is declared
        // INTEGER.
        return list(OutboxListBean.class, "SELECT nid, type_code AS type, message AS title, timestamp AS date FROM notifications WHERE timestamp > ? ORDER BY timestamp DESC", String.valueOf(since));
    }

    // ------------------------------------------------------------------ Instant alerts

    /**
     * For the instant-alert download: a JSON array of {@code {alertid, title, discussion_token (the
     * Firebase id), status, exception_time}}; a known alert keeps its mute flag.
     */
    public void insertInstantAlerts(String json) {
        List<ContentValues> rows = new ArrayList<>();
        try {
            // A malformed string throws before any row is built, so upsertAll gets an empty list
            // and stores nothing.
            for (ContentValues row : jsonRows(new JSONArray(json), "alertid", "title", "discussion_token", "status", "exception_time")) {
                // Keys are renamed to the table's columns. A key jsonRows left out gives null,
                // which values() drops, so that column keeps its stored value.
                rows.add(values("alertId", row.get("alertid"), "title", row.get("title"), "firebaseId", row.get("discussion_token"), "status", row.get("status"), "exceptionTime", row.get("exception_time")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        upsertAll("instant_alert", rows, "alertId");
    }

    public ArrayList<String> getAllInstantAlertFirebaseIds() {
        return strings("SELECT firebaseId FROM instant_alert WHERE IFNULL(firebaseId, '') <> ''");
    }

    public List<InstantAlertBean> getAllInstantAlerts(String firebaseId) {
        return list(InstantAlertBean.class, "SELECT * FROM instant_alert WHERE ? = '' OR firebaseId = ? ORDER BY title", s(firebaseId), s(firebaseId));
    }

    public void toggleMuteStatus(String alertId, String muteStatus) {
        db().update("instant_alert", values("muteStatus", muteStatus), "alertId = ?", new String[]{s(alertId)});
    }

    /** Upserts messages by (firebaseId, chatId); a message without viewedTime keeps the stored one. */
    public void insertAllInstantAlertData(List<InstantAlertDataBean> messages) {
        // rows() leaves null fields out, so a message arriving without viewedTime keeps the stored
        // one.
        upsertAll("instant_alert_data", rows(messages), "firebaseId", "chatId");
    }

    public ArrayList<InstantAlertDataBean> getAllInstantAlertData(String firebaseId, String chatId) {
        return list(InstantAlertDataBean.class, "SELECT * FROM instant_alert_data WHERE firebaseId = ? AND (? = '' OR chatId = ?) ORDER BY CAST(time AS INTEGER), chatId", s(firebaseId), s(chatId), s(chatId));
    }

    /** Messages of the channel never viewed (viewedTime unset or "0"). */
    public int getUnreadAlertCount(String firebaseId) {
        // NULL, '0' and '' all count as never viewed.
        return count("SELECT COUNT(*) FROM instant_alert_data WHERE firebaseId = ? AND IFNULL(viewedTime, '0') IN ('0', '')", s(firebaseId));
    }

    public void deleteFirebaseLocalChat(String chatId, String firebaseId) {
        db().delete("instant_alert_data", "firebaseId = ? AND chatId = ?", new String[]{s(firebaseId), s(chatId)});
    }

    // ------------------------------------------------------------------ Outbox count

    /** Everything the outbox lists: submissions not uploaded, pending accounts/leads, content but document metrics, pulse checks. */
    public int getOutboxDataCount() {
        // Adds five counts in one statement. Content rows of type '2' are excluded, and type '3'
        // rows also count once rejected ('-1'). Queued lead actions are not counted.
        return count("SELECT (SELECT COUNT(*) FROM submitted_report WHERE status <> '1') + (SELECT COUNT(*) FROM pending WHERE kind <> 'lead_action')"
                + " + (SELECT COUNT(*) FROM content_pending_json WHERE type <> '2' AND (uploaded = '0' OR (type = '3' AND uploaded = '-1')))"
                + " + (SELECT COUNT(*) FROM pulse_created_question WHERE isUploaded = 0) + (SELECT COUNT(*) FROM pulse_answer WHERE isUploaded = 0)");
    }

    // ------------------------------------------------------------------ helpers

    private SQLiteDatabase db() {
        synchronized (InfogeonDatabaseHandler.class) {
            // Reopens when there is no handle yet, when the handle was closed, or when it points
            // at another file. getWritableDatabase creates or upgrades the schema on first open.
            if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
                database = getWritableDatabase();
            }
            return database;
        }
    }

    private static String now() {
        // Unix seconds as text, the time format of every table except notifications.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String s(String value) {
        // Turns null into "", which the "? = ''" filters read as "no filter".
        return value == null ? "" : value;
    }

    private static double number(String value) {
        try {
            // Any failure, whether null, empty or non-numeric text, gives 0. E.g. ' 12.5 ' gives
            // 12.5 and 'abc' gives 0.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whole numbers without a decimal part ("10", not "10.0"). */
    private static String num(double value) {
        // 10.0 gives '10', while 10.5 stays '10.5'.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String marks(int count) {
        // marks(3) gives "(?, ?, ?)" and marks(0) gives "()".
        StringBuilder marks = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        return marks.append(")").toString();
    }

    /** Bind arguments: the leading values followed by the items of the collection. */
    private static String[] args(Collection<?> items, String... leading) {
        // E.g. items [7, 9] with leading "a" give {"a", "7", "9"}. A null collection adds nothing.
        List<String> args = new ArrayList<>(Arrays.asList(leading));
        for (Object item : items == null ? Collections.emptyList() : items) {
            args.add(String.valueOf(item));
        }
        return args.toArray(new String[0]);
    }

    /** Pairs of column name and value; null values are left out. */
    private static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Values are stored as their text form, e.g. 1 becomes "1", and a null value leaves
            // the column out.
            if (pairs[i + 1] != null) {
                cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return cv;
    }

    /** The bean's fields (all, or the named ones) as column values; null fields are left out. */
    private static ContentValues cv(Object bean, String... fields) {
        ContentValues cv = new ContentValues();
        for (Field field : bean.getClass().getDeclaredFields()) {
            // Skips static fields and synthetic ones such as an inner class's outer reference.
            // When names are given, fields not named are skipped as well.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || (fields.length > 0 && !Arrays.asList(fields).contains(field.getName()))) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(bean);
                if (value != null) {
                    // Booleans are written as "1" or "0", and every other value as its toString
                    // text.
                    cv.put(field.getName(), value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    private static List<ContentValues> rows(List<?> beans, String... fields) {
        List<ContentValues> rows = new ArrayList<>();
        // A null list gives no rows.
        for (Object bean : beans == null ? Collections.emptyList() : beans) {
            rows.add(cv(bean, fields));
        }
        return rows;
    }

    /** Document rows without the user's flags, which the server list does not carry. */
    private static List<ContentValues> documentRows(List<ModuleDocumentsDataBean> docs, Map<String, String> oldFileNames) {
        List<ContentValues> rows = rows(docs);
        for (int i = 0; i < rows.size(); i++) {
            // Removing the flags means an update keeps the stored ones, and a new row gets the
            // column defaults of 0.
            rows.get(i).remove("doc_viewed");
            rows.get(i).remove("doc_completed");
            rows.get(i).remove("doc_liked");
            // rows(docs) makes one row per bean in order, so indexes line up. A stored document
            // whose file changed, e.g. 'a.pdf' stored and 'b.pdf' received, gets doc_viewed 0. A
            // document with no stored name keeps the default.
            String oldFile = oldFileNames == null ? null : oldFileNames.get(docs.get(i).getMdid());
            if (oldFile != null && !oldFile.equals(docs.get(i).getDoc_file())) {
                rows.get(i).put("doc_viewed", 0);
            }
        }
        return rows;
    }

    /** Rows whose guid is not among the known ones. */
    private static List<ContentValues> newRows(List<ContentValues> rows, List<String> knownGuids) {
        List<ContentValues> fresh = new ArrayList<>();
        for (ContentValues row : rows) {
            // A null known list keeps every row.
            if (knownGuids == null || !knownGuids.contains(row.getAsString("guid"))) {
                fresh.add(row);
            }
        }
        return fresh;
    }

    /** The named keys of every JSON object of the array (keys the object lacks are left out). */
    private static List<ContentValues> jsonRows(JSONArray array, String... keys) {
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            ContentValues row = new ContentValues();
            for (String key : keys) {
                // Missing keys and JSON nulls are left out, and other values are stored as text
                // through optString.
                if (object != null && object.has(key) && !object.isNull(key)) {
                    row.put(key, object.optString(key));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Updates the row with the same key values, or inserts it (always inserts without keys); returns
     * its rowid (0 on failure).
     */
    private long upsert(String table, ContentValues cv, String... keys) {
        StringBuilder where = new StringBuilder();
        String[] args = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            where.append(i == 0 ? "" : " AND ").append(keys[i]).append(" = ?");
            // A key column absent from the row is bound as "", so the update looks for rows whose
            // key is ''.
            args[i] = s(cv.getAsString(keys[i]));
        }
        // Without keys the row is always inserted. With keys, an update that touched no row falls
        // through to insert, whose -1 on failure is clamped to 0.
        if (keys.length == 0 || db().update(table, cv, where.toString(), args) == 0) {
            return Math.max(0, db().insert(table, null, cv));
        }
        // After an update the rowid is looked up with the same WHERE, and the first match is used.
        return (long) number(one("SELECT rowid FROM " + table + " WHERE " + where, args));
    }

    /** Upserts all rows in one transaction; returns the rowid of the last row stored (0 if none). */
    private long upsertAll(String table, List<ContentValues> rows, String... keys) {
        long last = 0;
        SQLiteDatabase db = db();
        // upsert calls db(), which returns this same shared handle, so every row joins this
        // transaction. endTransaction without setTransactionSuccessful rolls back every row.
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                long id = upsert(table, row, keys);
                // A failed row (0) does not overwrite the last stored id.
                last = id > 0 ? id : last;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return last;
    }

    private void insertPending(String kind, AccountPendingBean bean) {
        ContentValues cv = cv(bean);
        cv.put("kind", kind);
        long pk = db().insert("pending", null, cv);
        // A bean without an id (0) gets the row's own pk as its id, so it can later be deleted by
        // id like the others.
        if (bean.getId() == 0 && pk > 0) {
            db().update("pending", values("id", pk), "pk = ?", new String[]{String.valueOf(pk)});
        }
    }

    private void deletePending(String kind, String column, String value) {
        // column is spliced into the SQL; the callers pass only 'id' or 'guid'.
        db().delete("pending", "kind = ? AND " + column + " = ?", new String[]{kind, s(value)});
    }

    private String one(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // First column of the first row as text, or null when there are no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private int count(String sql, String... args) {
        // A missing row or NULL count becomes 0 through number().
        return (int) number(one(sql, args));
    }

    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> values = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return values;
    }

    private List<Integer> ints(String sql) {
        List<Integer> values = new ArrayList<>();
        for (String value : strings(sql)) {
            values.add((int) number(value));
        }
        return values;
    }

    /** The first two columns as key and value, converted to the given types. */
    @SuppressWarnings("unchecked")
    private <K, V> LinkedHashMap<K, V> map(Class<K> keyType, Class<V> valueType, String sql, String... args) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Rows with a NULL key are skipped. A repeated key takes the last value but keeps
                // its first position.
                if (!c.isNull(0)) {
                    map.put((K) value(keyType, c.getString(0)), (V) value(valueType, c.getString(1)));
                }
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** Rows as beans: each column fills the bean field of the same name. */
    private <T> ArrayList<T> list(Class<T> type, String sql, String... args) {
        ArrayList<T> rows = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // newInstance needs an accessible no-arg constructor. If it fails, the exception
                // is caught and the rows mapped so far are returned.
                T row = type.newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Columns with no same-named field, such as an alias the bean lacks, are
                    // ignored. NULL columns leave the field at its default.
                    Field field = field(type, c.getColumnName(i));
                    if (field != null && !c.isNull(i)) {
                        field.set(row, value(field.getType(), c.getString(i)));
                    }
                }
                rows.add(row);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return rows;
    }

    private static Field field(Class<?> type, String name) {
        try {
            // getDeclaredField finds only fields declared on the class itself, not inherited ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Object value(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) {
            // Truncates toward zero, e.g. "3.9" gives 3. Non-numeric text gives 0.
            return (int) number(text);
        } else if (type == float.class || type == Float.class) {
            return (float) number(text);
        } else if (type == boolean.class || type == Boolean.class) {
            // Any non-zero number or "true" gives true; "0", "false" and null give false.
            return number(text) != 0 || "true".equalsIgnoreCase(text);
        }
        return text;
    }
}
