/*
 * Holds one module record as thirty-three String fields. Setters store each argument unchanged,
 * and getters hand back the stored reference with no conversion, check or copy, so a value reads
 * back exactly as stored, null included. Nothing is derived here. Dates, points, weights,
 * percentages and statuses all stay text, so any caller that sorts, sums or compares them has to
 * parse them first and decide what to do with null or non-numeric text.
 */
package garmevo.infogeonlib.POJO;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with every field null
 * and is filled one setter call at a time, in any order.
 */
public class ModulesDataBean {
    private String admin_remin;
    /**
     * Points kept as text, so summing them needs a parse first. Integer.parseInt throws
     * NumberFormatException on null, on an empty string and on text such as "2.5".
     */
    private String all_docs_viewed_points;
    private String certification;
    private String channelName;
    private String chatName;
    private String chatStatus;
    /**
     * Identifier kept as a String, so it must be compared with equals rather than ==, and "07" and
     * "7" count as different values.
     */
    private String chid;
    /**
     * Date text stored exactly as passed in. No format is checked, so comparing or ordering dates
     * is left to whoever reads it.
     */
    private String completed_date;
    private String consum_status;
    private String created_by;
    /**
     * Raw date text like completed_date, with no parsing or format check.
     */
    private String created_date;
    private String firebaseId;
    private String mgr_consum_status;
    private String mid;
    private String module_desc;
    /**
     * End date as raw text; nothing here compares it with the current time or with created_date.
     */
    private String module_enddate;
    private String module_feedback;
    private String module_image;
    private String module_m_status;
    private String module_name;
    private String modules_status;
    private String module_tags;
    /**
     * Weight kept as text, so sorting on it needs a numeric parse: compared as strings, "10" comes
     * before "9" because '1' sorts before '9'.
     */
    private String module_weight;
    private String new_doc;
    private String pass_all_docs_viewed;
    private String pass_status;
    /**
     * Percentage kept as text. Integer.parseInt("75") gives 75, while "75.5" makes it throw and
     * needs Double.parseDouble, so the reader must pick the parse that fits the data.
     */
    private String quiz_avg_pass_percent;
    /**
     * Rating as text; the setter enforces no range or number format.
     */
    private String rating;
    private String sub_channel_chid;
    private String sub_channel_id;
    private String sub_channel_name;
    /**
     * Points as text, with the same parsing needs as all_docs_viewed_points.
     */
    private String user_points;
    private String user_remin;

    public void setAdmin_remin(String admin_remin) {
        this.admin_remin = admin_remin;
    }

    /**
     * Returns the stored reference itself, which is null when the setter has not been called.
     */
    public String getAll_docs_viewed_points() {
        return all_docs_viewed_points;
    }

    public void setAll_docs_viewed_points(String all_docs_viewed_points) {
        this.all_docs_viewed_points = all_docs_viewed_points;
    }

    public String getCertification() {
        return certification;
    }

    public void setCertification(String certification) {
        this.certification = certification;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatStatus() {
        return chatStatus;
    }

    public void setChatStatus(String chatStatus) {
        this.chatStatus = chatStatus;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getCompleted_date() {
        return completed_date;
    }

    public void setCompleted_date(String completed_date) {
        this.completed_date = completed_date;
    }

    public void setConsum_status(String consum_status) {
        this.consum_status = consum_status;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public void setMgr_consum_status(String mgr_consum_status) {
        this.mgr_consum_status = mgr_consum_status;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getModule_desc() {
        return module_desc;
    }

    public void setModule_desc(String module_desc) {
        this.module_desc = module_desc;
    }

    public String getModule_enddate() {
        return module_enddate;
    }

    public void setModule_enddate(String module_enddate) {
        this.module_enddate = module_enddate;
    }

    public String getModule_feedback() {
        return module_feedback;
    }

    // JSONUtil sets module_feedback as setModuleFeedback, while readers call getModule_feedback.
    public void setModuleFeedback(String module_feedback) {
        this.module_feedback = module_feedback;
    }

    public String getModule_image() {
        return module_image;
    }

    public void setModule_image(String module_image) {
        this.module_image = module_image;
    }

    public void setModule_m_status(String module_m_status) {
        this.module_m_status = module_m_status;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public void setModules_status(String modules_status) {
        this.modules_status = modules_status;
    }

    public String getModule_tags() {
        return module_tags;
    }

    public void setModule_tags(String module_tags) {
        this.module_tags = module_tags;
    }

    public void setModule_weight(String module_weight) {
        this.module_weight = module_weight;
    }

    public void setNew_doc(String new_doc) {
        this.new_doc = new_doc;
    }

    public String getPass_all_docs_viewed() {
        return pass_all_docs_viewed;
    }

    public void setPass_all_docs_viewed(String pass_all_docs_viewed) {
        this.pass_all_docs_viewed = pass_all_docs_viewed;
    }

    public String getPass_status() {
        return pass_status;
    }

    public void setPass_status(String pass_status) {
        this.pass_status = pass_status;
    }

    public String getQuiz_avg_pass_percent() {
        return quiz_avg_pass_percent;
    }

    public void setQuiz_avg_pass_percent(String quiz_avg_pass_percent) {
        this.quiz_avg_pass_percent = quiz_avg_pass_percent;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setSub_channel_chid(String sub_channel_chid) {
        this.sub_channel_chid = sub_channel_chid;
    }

    public String getSub_channel_id() {
        return sub_channel_id;
    }

    public void setSub_channel_id(String sub_channel_id) {
        this.sub_channel_id = sub_channel_id;
    }

    public String getSub_channel_name() {
        return sub_channel_name;
    }

    public void setSub_channel_name(String sub_channel_name) {
        this.sub_channel_name = sub_channel_name;
    }

    public void setUser_points(String user_points) {
        this.user_points = user_points;
    }

    public void setUser_remin(String user_remin) {
        this.user_remin = user_remin;
    }
}
