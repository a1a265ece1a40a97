/*
 * Holds string constants, grouped under topic comments, that name keys plus a few fixed pieces of
 * display text; there are no methods and no state. Fields of an interface are implicitly public,
 * static and final, so code can read them as ResponseParameter.NAME or, by implementing the
 * interface, unqualified. Each is a compile-time constant, which Java copies into every class that
 * uses it, so a changed value reaches those classes only after they are recompiled. Many names
 * share one literal, so the name used at a call site cannot tell two such entries apart.
 */
package garmevo.infogeonlib.Constant;

/**
 * Equal literals are interned, so MODULE_ID and MODULE_DOCID, both mid, are the same String
 * object; comparisons should still use equals, since text built at runtime from the same
 * characters is a different object.
 */
public interface ResponseParameter {
    /*Login Data*/
    String ACCOUNT_ADDRESS_ID = "aid";
    String ACCOUNT_CITY = "city";
    String ACCOUNT_CONTACT = "contact_no";
    String ACCOUNT_COUNTRY = "country";
    String ACCOUNT_CUST_ID = "customer_id";
    /**
     * Same text as EMAIL in the user data group, so code using either constant matches the same
     * entry.
     */
    String ACCOUNT_EMAIL = "email";
    String ACCOUNT_FB = "account_fburl";
    /**
     * One combined key, unlike the lead profile group, which has separate LEAD_LAT and LEAD_LNG
     * keys.
     */
    String ACCOUNT_LAT_LNG = "lat_lng";
    String ACCOUNT_LINKEDIN = "account_linkedurl";
    String ACCOUNT_LOCALITY = "locality";
    String ACCOUNT_LOGO = "account_logo";
    String ACCOUNT_NAME = "account_name";
    String ACCOUNT_PROFILE_ATT_NAME = "att_name";
    String ACCOUNT_PROFILE_ID = "id";
    String ACCOUNT_PROFILE_IS_OPTION = "is_options";
    String ACCOUNT_PROFILE_OP_ID = "op_id";
    String ACCOUNT_PROFILE_OP_VALUE = "op_value";
    String ACCOUNT_PROFILE_VALUES = "values";
    /**
     * weight is also the value of WEIGHT and MODULE_WEIGHT.
     */
    String ACCOUNT_PROFILE_WEIGHT = "weight";
    String ACCOUNT_STATE = "state";
    String ACCOUNT_STREET = "street";
    String ACCOUNT_TWITTER = "account_twitterurl";
    String ACCOUNT_WEBSITE = "website";
    String CREATE_USER_NAME = "created_by_name";
    /**
     * ntid differs from MDOC_ENTITY_ID and PROFILE_DATA_ENTITY_ID, which are both entity_id,
     * although the names look alike.
     */
    String ENTITY_ID = "ntid";
    String FROM_DATE = "from_date";
    String INFO_STATUS = "info_status";
    String INSIGHTS_URL = "garmevo_insights_url";
    /**
     * The value is camelCase, unlike most keys here; String.equals is case-sensitive, so
     * is_reset_pass or isresetpass would not match it.
     */
    String IS_RESET_PASS = "isResetPass";
    String MASTER_ACCOUNT = "master_account_name";
    String TOTAL_RESPONDED = "total_response";
    String TOTAL_USERS = "total_users";
    String USER = "user";
    String USER_ID = "uid";
    String USER_LOGIN = "login";
    String USER_TIMEZONE = "timezone";
    String EMPTY_STRING = "";

    /*Common*/
    String EXTRA = "extra";
    /**
     * FALSE, TRUE and NULL further down are text, not a boolean or a null reference, so
     * NULL.equals(null) is false. Boolean.parseBoolean ignores case while equals does not, so for
     * the input True parseBoolean returns true but TRUE.equals returns false.
     */
    String FALSE = "false";
    String TRUE = "true";
    String TYPE = "type";
    String WEIGHT = "weight";
    String VIDEO = "video";
    String VOICE = "voice";
    String VOLUME = "volume";
    /*Comment*/
    String COMMENT="comment";

    /*Module*/
    String AS_LIST = "aslist";
    String MODULE_DOC_LIKES_FLAG = "allow_likes";
    String MODULE_DOC_VIEWS_FLAG = "allow_views";
    String MODULE_NEW_DOC = "new_doc";
    String MODULE_DESC = "module_desc";
    String MODULE_DOCS = "module_docs";
    String MDOC_DOC_COMPLETED = "viewed";
    String MODULE_DOC_COMMENTS_FLAG = "allow_comments";
    String MODULE_DOC_DOWNLOAD_FLAG = "allow_download";
    String MODULE_DOC_FIREBASE_ID = "doc_firebase_id";
    String MODULE_DOC_LIKED = "liked";
    /**
     * MDOC_DOC_MIN_TIME_MIN and MDOC_DOC_MIN_TIME_SEC have the same values as QUIZ_TIME_LIMIT and
     * QUIZ_TIME_SEC_LIMIT, so the document and quiz constants match identical text.
     */
    String MDOC_DOC_MIN_TIME = "min_time";
    String MDOC_DOC_MIN_TIME_MIN = "time_limit_min";
    String MDOC_DOC_MIN_TIME_SEC = "time_limit_sec";
    String MODULE_COMPLETED = "completed_date";
    String MODULE_CONSUM_STATUS = "consumption_status";
    String MODULE_CERTIFICATION = "certification";
    String MODULE_CHAT_NAME = "chat_name";
    String MODULE_CHAT_STATUS = "chat_status";
    String MODULE_CHANNEL_ID = "chid";
    /**
     * created_by and created_on are shared with CHANNEL_CREATED_BY and CHANNEL_CREATED_DATE;
     * created_by is also LEAD_MANAGER, and created_on is also MDOC_CREATED_ON.
     */
    String MODULE_CREATED_BY = "created_by";
    String MODULE_CREATED_DATE = "created_on";
    /**
     * MODULE_DOCID and MODULE_ID are both mid, as are QUIZ_MID and MDOC_MID, so swapping one of
     * these names for another changes no key text at runtime.
     */
    String MODULE_DOCID = "mid";
    String MODULE_ENDDATE = "end_date";
    String MODULE_FEEDBACK = "module_feedback";
    String MODULE_FIREBASE_ID = "firebase_id";
    String MODULE_ID = "mid";
    String MODULE_IMAGE = "module_image";
    String MODULE_MGR_CONSUM_STATUS = "mgr_consumption_status";
    String MODULE_M_STATUS = "m_status";
    String MODULE_NAME = "module_name";
    String MODULE_PASS_ALL_DOCS = "pass_all_docs_viewed";
    String MODULE_PASS_STATUS = "pass_status";
    String MODULE_POINTS = "all_docs_viewed_points";
    String MODULE_QUIZ_AVG = "quiz_avg_pass_percent";
    String MODULE_RATING = "rating";
    /**
     * status is the value of several constants, among them QUIZ_STATUS, STATUS, CHANNEL_STATUS,
     * USER_STATUS and MDOC_STATUS; it differs from INFO_STATUS, MODULE_M_STATUS and
     * LEAD_CONFIG_STATUS, which carry their own prefixes.
     */
    String MODULE_STATUS = "status";
    String MODULE_SUB_CHANNEL_CHID = "sub_channel_chid";
    String MODULE_SUB_CHANNEL_ID = "sub_channel_id";
    String MODULE_SUB_CHANNEL_NAME = "sub_channel_name";
    String MODULE_TAGS = "module_tags";
    String MODULE_TAKEN_DATE = "taken_date";
    String MODULE_USER_POINTS = "user_points";
    String MODULE_ADMIN_REMIN = "admin_reminder";
    String MODULE_USER_REMIN = "user_reminder";
    String MODULE_WEIGHT = "weight";
    /*Module Docs*/
    String MODULE_HTML_DOCID = "docid";
    /**
     * maxScore is camelCase while the neighbouring keys are lowercase, so it must be matched with
     * exactly this capitalisation.
     */
    String MODULE_HTML_MAX_SCORE = "maxScore";
    String MODULE_HTML_PERCENT = "percent";
    String MODULE_HTML_SCORE = "score";
    String MODULE_SCORM_COMP_STATUS = "completed";
    String MODULE_SCORM_PERCENT = "score_percent";
    String MODULE_SCORM_SUCC_STATUS = "outcome";
    String MODULE_SCORM_TAKEN_DATE = "taken_time";
    /**
     * created_date is also the value of QUIZ_OPTIONS_DATE, QUIZ_QUESTION_CREATED and CREATED_DATE.
     */
    String QUIZ_CREATED_DATE = "created_date";
    String QUIZ_DESC = "grp_desc";
    /**
     * Same text as MODULE_ENDDATE.
     */
    String QUIZ_ENDDATE = "end_date";
    String QUIZ_FEEDBACK = "feedback_option";
    /**
     * grp_id is shared with QUIZ_OPTIONS_QID and QUIZ_QUESTION_QID, while QUIZ_QUESTION_ID uses
     * qz_id.
     */
    String QUIZ_ID = "grp_id";
    String QUIZ_MID = "mid";
    String QUIZ_NAME = "grp_name";
    String QUIZ_PASS_PERC = "passing_score";
    String QUIZ_RESTRICTIONS = "quiz_restrictions";
    String QUIZ_SHUFFLE_ANSWERS = "shuffle_answer";
    String QUIZ_SHUFFLE_QUESTIONS = "shuffle_question";
    String QUIZ_STATUS = "status";
    String QUIZ_TIME_SEC_LIMIT = "time_limit_sec";
    String QUIZ_TIME_LIMIT = "time_limit_min";
    String QUIZ_ATTEMPTS = "number_of_attempt";
    /*Quiz Options*/
    String QUIZ_OPTIONS_ANSWER = "qz_answer";
    String QUIZ_OPTIONS_DATE = "created_date";
    String QUIZ_OPTIONS_DESC = "qz_answer_score_dec";
    String QUIZ_OPTIONS_ID = "opt_id";
    String QUIZ_OPTIONS_QID = "grp_id";
    String QUIZ_OPTIONS_QUESID = "qz_question_id";
    String QUIZ_OPTIONS_SCORE = "qz_answer_score";
    String QUIZ_OPTIONS_STATUS = "status";
    String QUIZ_OPTIONS_TEXT = "qz_options";
    /*Quiz Questions*/
    String QUIZ_QUESTION_CREATED = "created_date";
    String QUIZ_QUESTION_ID = "qz_id";
    String QUIZ_QUESTION_IMAGE = "qa_image_path";
    String QUIZ_QUESTION_QID = "grp_id";
    String QUIZ_QUESTION_STATUS = "status";
    String QUIZ_QUESTION_TAGS = "qz_tags";
    String QUIZ_QUESTION_TEXT = "qz_question";
    String QUIZ_QUESTION_TYPE = "qz_type";
    String QUIZ_QUESTION_WEIGHT = "qz_weight";
    String CODE = "code";

    /*SESSION Details*/
    String ANSWER = "answer";
    String ANSWER_ID = "pcaid";
    String CODE_JSON = "code_json";
    String COMPONENTS = "components";
    String CREATED_DATE = "created_date";
    String DATE = "date";
    String DETAILS = "details";
    String DISCOUNT = "discount";
    String DRAFT_ID = "draft_id";
    String DUE_DATE = "duedate";
    String DUE_DATE_DETAILS = "duedate_details";
    String DUE_DATE_TYPE = "duedate_type";
    String IS_CUSTOMER_FORM = "is_customer_form";
    String ITEMS = "items";
    String OCCURRENCE_TYPE = "occurrence_type";
    String PERIODIC_TYPE = "periodic_type";
    String QUESTION = "question";
    String QUESTION_TYPE = "question_type";
    String RESULT = "result";
    String REVENUE = "revenue";
    String REVENUE_MANDATORY = "revenue_mandatory";
    String RULES = "rules";
    String SESSION_ID = "sessid";
    String SESSION_NAME = "session_name";
    String START_DATE = "start_date";
    String STATUS = "status";
    String SUBMISSION_ID = "submission_id";
    String SUBMITTED_TIME = "submitted_time";
    String TIME = "time";
    String COMMENT_MANDATORY = "comment_mandatory";
    String DISCOUNT_MANDATORY="discount_mandatory";
    String GPS = "gps";
    String GPS_MANDATORY="gps_mandatory";

    /*Channel*/
    String CHANNEL_CREATED_BY = "created_by";
    String CHANNEL_CREATED_DATE = "created_on";
    String CHANNEL = "channel";
    String CHANNEL_DESC = "channel_desc";
    /**
     * chid is also MODULE_CHANNEL_ID; MODULE_SUB_CHANNEL_CHID is the separate key
     * sub_channel_chid.
     */
    String CHANNEL_ID = "chid";
    String CHANNEL_IMAGE = "channel_image";
    String CHANNEL_MANAGER = "channel_manager";
    String CHANNEL_MANAGERS = "channel_managers";
    String CHANNEL_NAME = "channel_name";
    String CHANNEL_STATUS = "status";
    String CHANNEL_TAGS = "channel_tags";
    String CHANNEL_WEIGHT = "channel_weight";
    String CHAT_PROFILE = "chat_profile";
    String HOME_IMAGE = "home_image";
    String HOME_IMAGES = "home_images";

    /*Feature Details*/
    String FEATURE_CONTENT = "content";
    String FEATURE_LEADS = "leads";
    String FEATURE_REPORTING = "reporting";
    /**
     * values is also ACCOUNT_PROFILE_VALUES.
     */
    String FEATURE_VALUES = "values";

    /*User Data*/
    String FID = "fid";
    String FIREBASE_TOKEN = "firebase_token";
    String FIRST_NAME = "first_name";
    String AUTH_EMAIL = "authenticate_email";
    String EMAIL = "email";
    String GID = "gid";
    String GROUP_ADMIN = "group_admin";
    String GROUP_NAME = "group_name";
    String GUID = "guid";
    /**
     * Unlike the keys around it, this value is display-style text with capital letters and a
     * space, as is COMPANY_ADMIN; exact comparison needs both, so group admin or Group_Admin would
     * not match.
     */
    String IS_USER_GROUP_ADMIN = "Group Admin";
    String LAST_NAME = "last_name";
    /**
     * LOADING, NO_MATCH_FOUND and SELECT_GROUP are readable text rather than keys; the trailing
     * dots, the full stop and the surrounding dashes are part of each value.
     */
    String LOADING = "Loading...";
    String NAME = "name";
    String NID = "nid";
    String NO_MATCH_FOUND = "No match found.";
    /**
     * OTP is upper case, unlike the lowercase keys nearby.
     */
    String OTP = "OTP";
    String PHONE_EXISTS = "phone_exists";
    String PICTURE = "picture";
    String ROLE = "role";
    String ROLES = "roles";
    String SELECT_GROUP = "- Select group -";
    String SID = "sid";
    String TOKEN = "token";
    String USER_GROUPS = "user_groups";
    String USER_ACCESS = "access";
    String USER_ATTRIBUTES = "user_attributes";
    String USER_PIC = "user_pic";
    String USER_COMPANY = "cm_name";
    String USER_PHONE = "user_phone";
    String USER_STATUS = "status";
    String COMPANY_ADMIN = "Company Admin";
    String USERS = "users";

    /*Module Data*/
    String MDOC_ID = "mdid";
    String MDOC_CREATED_ON = "created_on";
    String MDOC_CUST_SHARE = "customer_docs";
    String MDOC_DESC = "doc_desc";
    /**
     * docid is also MODULE_HTML_DOCID, whereas MDOC_ID is the distinct key mdid.
     */
    String MDOC_DOCID = "docid";
    String MDOC_DOC_STATUS = "doc_status";
    String MDOC_ENTITY_ID = "entity_id";
    String MDOC_ENTITY_TYPE = "entity_type";
    String MDOC_FILE = "doc_file";
    String MDOC_FILENAME = "filename";
    String MDOC_HTML_PASS = "is_pass";
    String MDOC_HTML_PASS_PERC = "min_pass_score";
    String MDOC_HTML_S3_URL = "html5_s3_url";
    String MDOC_IMAGE = "doc_image";
    String MDOC_LINK = "doc_link";
    String MDOC_MID = "mid";
    String MDOC_NAME = "doc_name";
    String MDOC_SEC_DESC = "section_desc";
    String MDOC_SEC_ID = "secid";
    String MDOC_SEC_IMAGE = "section_image";
    String MDOC_SEC_IS_COMPLETED = "is_completed";
    String MDOC_SEC_NAME = "section_name";
    String MDOC_SEC_STATUS = "sec_status";
    String MDOC_SEC_TAGS = "section_tags";
    String MDOC_STATUS = "status";
    String MDOC_TAGS = "doc_tags";
    String MDOC_TYPE = "doc_type";
    /**
     * uri is also CREATED_USER_PIC in the member group.
     */
    String MDOC_URi = "uri";
    String MDOC_WEIGHT = "md_weight";
    /*User List*/
    String RID = "rid";
    String MODULE = "module";
    String GARMEVO_INSIGHTS = "garmevo_insights";
    /*Staff Index*/
    String COOKIE="Cookie";
    /*MEMBER*/
    String USER_STATUS_ = "user_status";
    String CREATED_USER_PIC = "uri";
    /*Staff Tag*/
    String NULL="null";
    String RDID="rdid";
    String ASSIGNED_GROUP="assigned_group";
    String ASSIGNED_QUESTION="assigned_question";
    String CREATED_QUESTION="created_question";
    /*Member Selection*/
    String IS_POINTS="is_points";
    String SELECT="select";
    String TITLE="title";
    /*Sales Index*/
    String MARKUP="markup";
    String WEBFORM="webform";
    /*User Photo*/
    String PHOTO="photo";
    /*Event Index*/
    String PROFILE_DATA_VALUE_ID="eaoid";
    /**
     * PROFILE_DATA_ENTITY_ID equals MDOC_ENTITY_ID, and PROFILE_DATA_FIELD_VALUE equals
     * ATTRIBUTE_VALUE further down, each pair being the same literal.
     */
    String PROFILE_DATA_FIELD_ID="eaid";
    String PROFILE_DATA_ENTITY_ID="entity_id";
    String PROFILE_DATA_FIELD_VALUE="attribute_value";
    /*Document*/
    String CMID="cmid";
    /*Staff LisT*/
    String EMAIL_ID="email_id";
    /*SESSION NOTIFICATION*/
    String BARCODE="barcode";
    /*Taxonomy*/
    String TAXO_ITEM_NAME = "item_name";
    String TAXO_PID = "pid";
    String TAXO_TID = "tid";
    String TAXO_VID = "vid";
    String TAXO_VOC_NAME = "voc_name";
    /*ATTRIBUTE VALUES*/
    String POINTS_VALUE="points";
    /**
     * POINTS_NID, POINTS_RID and POINTS_TYPE repeat the values of NID, RID and TYPE, so the points
     * group adds no new text for those three.
     */
    String POINTS_NID="nid";
    String POINTS_RANGE_FROM="range_from";
    String POINTS_RULES_INFO="rules_info";
    String POINTS_RANGE_TO="range_to";
    String POINTS_RULES_OP="rules_operator";
    String POINTS_RULES_ID="rules_id";
    String POINTS_PID="ptsid";
    String POINTS_CID="cid";
    String POINTS_RID="rid";
    String POINTS_TYPE="type";
    String POINTS_OPTION_ID="option_id";
    String ATTRIBUTE_NAME="attribute_name";
    String ATTRIBUTE_VALUE="attribute_value";
    String ATTRIBUTE_OPTION="attribute_option";
    String REQUIRED="required";
    String MANDATORY="mandatory";
    /*Lead*/
    String LEAD_ASSIGN_TYPE="lead_c_assigned_type";
    /**
     * lead_m_guid is also LEAD_PROFILE_GUID; LEAD_ACT_GUID is the different key lead_guid.
     */
    String LEAD_GUID="lead_m_guid";
    /*Leads Index values*/
    String LEAD_STATUS="lead_c_status";
    String LEAD_PRODUCT="lead_c_product";
    String LEAD_ASSIGN_ACCOUNT="lead_c_assigned_account";
    /*Lead profile*/
    String LEAD_CITY="lead_c_city";
    String LEAD_EMAIL_ID="lead_c_email_id";
    String LEAD_LAT="lead_c_lat";
    String LEAD_LNG="lead_c_lng";
    String LEAD_MOBILE="lead_c_mobile";
    String LEAD_NAME="lead_c_name";
    String LEAD_PIN="lead_c_pin";
    /*Lead Config*/
    String LEAD_CID="lead_cid";
    String LEAD_MID="lead_mid";
    String LEAD_PROGRAM="lead_c_program";
    String LEAD_SATGE="lead_c_stage";
    String LEAD_CREATED_BY="lead_c_created_by";
    String LEAD_CONFIG_CREATED = "lead_config_created_on";
    String LEAD_CONFIG_DEFAULT_TYPE = "lead_default_type";
    String LEAD_CONFIG_DESC = "lead_config_desc";
    String LEAD_CONFIG_ID = "lead_configid";
    String LEAD_CONFIG_NAME = "lead_config_name";
    String LEAD_CONFIG_STATUS = "lead_config_status";
    String LEAD_CONFIG_TYPE = "lead_config_type";
    String LEAD_CONFIG_UPDATED = "lead_config_updated_on";
    String LEAD_CONFIG_WEIGHT = "lead_config_weight";
    /*Lead Profile*/
    String LEAD_PROFILE_GUID="lead_m_guid";
    String LEAD_CREATED="lead_c_created_on";
    String LEAD_UPDATED="lead_c_updated_on";
    String LEAD_CLOSED="lead_c_closed";
    String LEAD_SOURCE="lead_c_source";
    String LEAD_CLOSURE="lead_c_closure";
    String LEAD_NOTES="lead_c_notes";
    /**
     * lead_guid lacks the _m_ of lead_m_guid in LEAD_GUID, so the two constants match different
     * entries.
     */
    String LEAD_ACT_GUID = "lead_guid";
    String LEAD_ACT_CREATED = "lead_act_created";
    String LEAD_ACT_DESC = "lead_act_text";
    String LEAD_ACT_NAME = "lead_act_name";
    String LEAD_ACT_TYPE = "lead_act_type";
    String LEAD_ACT_VALUE = "lead_act_setvalue";
    /**
     * Although it sits in the lead group, the value is the unprefixed created_by shared with
     * module and channel constants, not a lead_c_ key.
     */
    String LEAD_MANAGER = "created_by";

    /*Lead Rules*/
    String CHECKBOX = "checkbox";
    /**
     * CHECKBOX through NUMBER are plain lowercase words; VALUE is value, distinct from
     * ATTRIBUTE_VALUE and LEAD_ACT_VALUE, and a new constant reusing one of these literals would
     * be indistinguishable from it at runtime.
     */
    String TEXTAREA = "textarea";
    String TEXTFIELD = "textfield";
    String MULTIPLE = "multiple";
    String VALUE = "value";
    String NUMBER= "number";

}
