/*
 * Holds the endpoint strings the library sends requests to, as interface constants that are
 * implicitly public, static and final. Most are built by joining a path onto one of two prefixes,
 * so editing a prefix moves every endpoint built from it. Each value is a compile-time constant
 * expression, so the Java compiler copies it into the classes that read it, and those classes must
 * be recompiled before a changed value takes effect.
 */
package garmevo.infogeonlib.Constant;

public interface ServicesURLs
{
    String BASE_URL = "https://portal.example/infocapture/";
    /**
     * Second prefix, used in this file only by the five password-reset and one-time-code endpoints
     * just below; every later path builds on BASE_URL.
     */
    String BASE_URL_NOT_AUTHENTICATE = "https://portal.example/reset_password/";

    String RESET_PASSWORD = BASE_URL_NOT_AUTHENTICATE + "user/request_new_password";
    String EMAIL_OTP = BASE_URL_NOT_AUTHENTICATE + "validate_email_id/upload";
    String MOBILE_OTP = BASE_URL_NOT_AUTHENTICATE + "validate_phone_number/upload";
    String RESET_PASS = BASE_URL_NOT_AUTHENTICATE + "set_new_password/upload";
    String FORGOT_PASS_OTP = BASE_URL_NOT_AUTHENTICATE + "info_resetpass/retrieve";

    /**
     * This and the other paths ending in '/' give a URL whose last segment is empty until more
     * text is appended; dropping that slash would run the appended text straight into the path.
     */
    String FIREBASE_TOKEN_URL = BASE_URL + "get_firebase_token/";
    String DOWNLOAD_MODULES_LIST_DATA = BASE_URL + "pull_modules";
    String DOWNLOAD_DOCUMENTS_LIST_DATA = BASE_URL + "pull_documents";
    String DOWNLOAD_MODULE_CERTIFICATE_URL = BASE_URL + "module_certificate";
    String GET_LEADERBOARD_DATA = BASE_URL + "module_certificate_templates/";
    String DOCUMENT_SUMMARY= BASE_URL + "pull_doc_summary";
    String UPLOAD_IMAGE_URL = BASE_URL + "file_upload/checkin_image_file";
    String UPLOAD_VOICE_URL = BASE_URL + "file_voice_upload";
    String HTML_SESSION = BASE_URL + "html_session/retrieve";
    /**
     * Equal to BASE_URL itself, with no path added.
     */
    String PUSH_NOTIFICATION_URL = BASE_URL;
    String REWARDS = BASE_URL + "pull_rewards";
    String DOWNLOAD_CHANNELS_LIST_DATA = BASE_URL + "pull_channels";
    String CHAT_PROFILE = BASE_URL + "chat_profile";
    String USER_SEARCH = BASE_URL + "user_search/upload";
    String USER_PROFILE = BASE_URL + "user_profile";
    String ADD_NEW_USER = BASE_URL + "add_new_user/upload";
    String LEAD_DATA_LIST = BASE_URL + "lead_data";
    String LEAD_CONFIG_LIST = BASE_URL + "lead_config";
    String UPLOAD_LEAD_DATA = BASE_URL + "lead_info/upload";
    /**
     * The trailing "/0" is a fixed segment held in the constant, as it is in REPORT_RULES_LIST.
     */
    String INSTANT_ALERT_MANAGER = BASE_URL + "instant_alert_manager/0";
    String UPLOAD_LEAD_ACTION_DATA = BASE_URL + "leads_action_data/upload";
    String UPLOAD_ACCOUNT_DATA = BASE_URL + "add_accounts/upload";
    String UPLOAD_ACCOUNT_ADDRESS_DATA = BASE_URL + "add_accounts/address";
    String UPLOAD_ACCOUNT_PROFILE_DATA = BASE_URL + "accounts_field_data/upload";
    String UPLOAD_DELETED_ACCOUNT_DATA = BASE_URL + "account_delete/upload";
    String ACCOUNT_PROFILE_FIELD_LIST = BASE_URL + "pull_accounts_field";
    String ACCOUNT_LIST = BASE_URL + "pull_accounts";
    String LEAD_ACTION_LIST = BASE_URL + "pull_leads_actions";
    String LEAD_ATTRIBUTE_FIELD_LIST = BASE_URL + "pull_leads_field";
    String USER_DETAILS = BASE_URL + "get_user_detais/upload";
    String USER_STATUS_UPDATE = BASE_URL + "change_user_status/upload";
    String ACCOUNT_PROFILE_FIELD_DATA_LIST = BASE_URL + "pull_accounts_fields_data";
    String LEAD_ATTRIBUTE_FIELD_DATA_LIST = BASE_URL + "pull_leads_fields_data";
    /**
     * Unlike BASE_URL this has no trailing slash, so anything appended to it needs its own leading
     * slash.
     */
    String WEB_URL = "https://portal.example";
    /**
     * Host name only, with no scheme or path, unlike the URL constants around it.
     */
    String BASE_S3_URL = "portal.example";
    /**
     * The identity pool and bucket values are plain names, not URLs, and are built from no prefix.
     */
    String AMAZONE_IDENTITY_POOL = "YOUR_IDENTITY_POOL_ID";
    String AMAZONE_BUCKET = "YOUR_BUCKET_NAME";
    String UPLOAD_PROFILE_IMAGE_URL = BASE_URL + "file_upload/upload_profile_picture";
    String TAXONOMY_LIST = BASE_URL+ "taxonomy_fetch";
    String IMAGE_S3_URL = BASE_URL+ "file_s3/cloud_path";
    String REPORT_LIST =  BASE_URL + "report_list";
    String REPORT_FORM_URL = BASE_URL + "node/";
    String REPORT_RULES_LIST = BASE_URL + "form_rules/0";
    String UPLOAD_WEB_FORM_DATA = BASE_URL + "webform_upload/retrieve";
    String UPLOAD_WEB_FORM_DATA_NEW = BASE_URL + "infoform_upload/retrieve";
    String PUSH_NOTIFICATION_DELETE = BASE_URL + "push_notifications";
    String DOWNLOAD_CODE_SEARCH_HEADER = BASE_URL + "pull_code_attribute/";
    String DOWNLOAD_CODE_SEARCH_VALUES= BASE_URL + "pull_code_attribute_value/";
    String DOWNLOAD_MODULES_SCORM_SCORE_LIST_DATA = BASE_URL + "scorm_score";
    String DOWNLOAD_MODULES_QUIZ_SCORE_LIST_DATA = BASE_URL + "quiz_score";
    String DOWNLOAD_MODULES_DOC_METRICS_LIST_DATA = BASE_URL + "doc_metrics";
    String DOWNLOAD_MODULES_HTML_SCORE_LIST_DATA = BASE_URL + "training_score";
    String DOWNLOAD_MODULES_RATING_LIST_DATA = BASE_URL + "module_rating";
    String DOWNLOAD_QUIZ_HEADER_LIST_DATA = BASE_URL + "quiz_settings_list";
    String DOWNLOAD_QUIZ_QUESTIONS_LIST_DATA = BASE_URL + "quiz_questions_list";
    String DOWNLOAD_QUIZ_OPTIONS_LIST_DATA = BASE_URL + "quiz_options_list";
    /**
     * Written out in full rather than from BASE_URL, so editing BASE_URL leaves it unchanged.
     */
    String UPLOAD_MODULE_SCORM_URL = "https://portal.example/trainings/store_sco_data/upload";
    String UPLOAD_MODULE_POINTS_URL = BASE_URL + "module_points/upload";
    String UPLOAD_MODULE_QUIZ_URL = BASE_URL + "module_quiz/upload";
    String UPLOAD_MODULE_FEEDBACK_URL = BASE_URL + "module_feedback/upload";
    String UPLOAD_DOCUMENT_METRICS = BASE_URL + "document_metrics/upload";
    String UPLOAD_IMAGE_PATH_URL=BASE_URL + "file_path/upload";
    String FORM_POINTS_LIST = BASE_URL+"form_points";
    String DOWNLOAD_PULSE_CHECK_QUESTION = BASE_URL + "pull_question/";
    String DOWNLOAD_PULSE_CHECK_RESPONSES = BASE_URL + "pull_answers/";

    String UPLOAD_PULSE_CHECK_QUESTION = BASE_URL + "pulse_check/add_questions";
    String UPLOAD_PULSE_CHECK_RESPOND = BASE_URL + "pulse_check/store_answers";

    /**
     * Its text currently equals BASE_URL + "apk_version/", but as a full literal it stays fixed if
     * BASE_URL is edited.
     */
    String AMAZON_APK_CHECK="https://portal.example/infocapture/apk_version/";



}
