/*
 * Names the preference file, the mode it is opened with and the keys under which flags and
 * last-pull timestamps are stored, as interface constants that are implicitly public, static and
 * final. The key strings, not the field names, identify stored entries, so editing a value orphans
 * whatever was saved under the old text, while renaming a field leaves stored data alone.
 */
package garmevo.infogeonlib.Constant;

public interface SharedPreferencesConstants
{
    /**
     * Integer mode passed along with SHARED_PREFERENCE_NAME when the file is opened; its meaning
     * comes from the API that receives it.
     */
    int PRIVATE_MODE = 0;
    String IS_FIRST_NOTIFICATION = "isFirstNew";
    String SHARED_PREFERENCE_NAME = "infogeon";
    String IS_ALREADY_LOGIN  = "already_login";
    String IS_FIRST_TIME = "is_first_time";
    String IS_COMPANY_ADMIN = "is_company_admin";
    String IS_GROUP_ADMIN = "is_group_admin";
    String APP_INSTALLED_VIEW = "app_installed_view";
    /**
     * Every key must differ from all others in this file, or two settings would read and overwrite
     * one entry.
     */
    String DOCUMENTS_PULLED_TIME = "last_documents_pulled_time";
    String MODULES_PULLED_TIME = "last_modules_pulled_time";
    String CONTENTS_PULLED_TIME = "last_contents_pulled_time";
    String ALARM_TIMESTAMP = "alarm_timestamp";
    String HOME_IMAGE_CLEAR_TIMESTAMP = "home_image_clear_timestamp";
    String NEW_MESSAGE_CLEAR_TIMESTAMP = "new_message_clear_timestamp";
    String REWARDS_LAST_SEEN_TIME = "rewards_last_seen_time";
    String ACCOUNTS_PULLED_TIME = "last_accounts_pulled_time";
    String LEADS_ATTRIBUTE_FIELD_PULLED_TIME = "last_leads_field_pulled_time";
    String ACCOUNTS_PROFILE_FIELD_PULLED_TIME = "last_accounts_profile_field_pulled_time";
    String ACCOUNTS_PROFILE_FIELD_DATA_PULLED_TIME = "last_accounts_profile_field_data_pulled_time";
    String LEAD_ATTRIBUTE_DATA_PULLED_TIME = "lead_attribute_date_pulled_time";
    String LEAD_ACTIONS_PULLED_TIME = "lead_action_pulled_time";
    String LAST_PULLED_REPORT_TIME = "last_report_pulled_time";
    String MODULES_DOC_METRICS_PULLED_TIME = "last_modules_doc_metrics_pulled_time";
    String MODULES_HTML_SCORE_PULLED_TIME= "last_modules_html_score_pulled_time";
    String MODULES_QUIZ_SCORE_PULLED_TIME = "last_modules_quiz_score_pulled_time";
    String MODULES_SCORM_SCORE_PULLED_TIME = "last_modules_scorm_score_pulled_time";
    String MODULES_RATING_PULLED_TIME = "last_modules_rating_pulled_time";
    String IS_PROFILE_CHANGED = "is_profile_changed";
    String TAXONOMY_PULLED_TIME ="taxonomy_pulled_time";
    String CODE_HEADER_PULLED_TIME ="code_header_pulled_time";
    String CODE_VALUES_PULLED_TIME ="code_values_pulled_time";
    String QUIZ_HEADER_PULLED_TIME ="last_quiz_header_pulled_time";
    String QUIZ_QUESTIONS_PULLED_TIME ="last_quiz_questions_pulled_time";
    /**
     * The field name says options while the stored key says answers; only the key matters for data
     * already saved.
     */
    String QUIZ_OPTIONS_PULLED_TIME ="last_quiz_answers_pulled_time";
    /**
     * Despite the ENTITY_ID suffix, these two are key strings like the rest.
     */
    String PULSE_CHECK_QUESTION_ENTITY_ID = "pulse_check_question";
    String PULSE_CHECK_RESPONSE_ENTITY_ID = "pulse_check_response";
    String FIELD_POINTS_PULLED_TIME = "field_points_pulled_time";
    String LEAD_CONFIG_PULLED_TIME = "lead_config_pulled_time";
    String LEAD_DATA_PULLED_TIME = "lead_data_pulled_time";
    String NEW_UPDATE = "app_new_update" ;
}
