/*
 * Mutable record of one document in a module, covering document, section and entity data. The
 * allow flags, doc_completed, doc_liked and doc_viewed are ints and read 0 until set. Every other
 * field is a String and reads null until set. Most fields have both a setter and a getter. The
 * creation date, share flag, image, doc status, tags, viewed count, weight, section id, status,
 * description, image and tags fields, plus the general status, are set-only.
 */
package garmevo.infogeonlib.POJO;

public class ModuleDocumentsDataBean {
    /**
     * The three allow values are ints, while allow_download_flag is a String, so they need
     * different checks.
     */
    private int allow_comments;
    /**
     * Held as text, unlike the int allow fields beside it.
     */
    private String allow_download_flag;
    private int allow_likes;
    private int allow_views;
    /**
     * Setter only; no getter exposes the creation date.
     */
    private String created_on;
    /**
     * Setter only.
     */
    private String customer_share_doc;
    /**
     * Stored apart from the String is_completed; this class does not keep the two in step.
     */
    private int doc_completed;
    private String doc_desc;
    private String doc_file;
    /**
     * Readable and writable, like docid; neither is derived from the other.
     */
    private String doc_firebase_id;
    private String docid;
    /**
     * Setter only; doc_image cannot be read back, although doc_file and doc_link can.
     */
    private String doc_image;
    /**
     * An int that reads 0 until set, with a getter and a setter.
     */
    private int doc_liked;
    private String doc_link;
    private String doc_name;
    /**
     * doc_status and doc_tags are set-only.
     */
    private String doc_status;
    private String doc_tags;
    private String doc_type;
    /**
     * An int that can be set but has no getter, unlike doc_liked.
     */
    private int doc_viewed;
    /**
     * entity_id and entity_type can both be read and written.
     */
    private String entity_id;
    private String entity_type;
    private String filename;
    /**
     * html_is_pass and html_pass_perc are Strings with getters and setters; no pass check is
     * computed here.
     */
    private String html_is_pass;
    /**
     * A percentage held as text, so a caller must parse it before comparing.
     */
    private String html_pass_perc;
    private String html_s3_url;
    /**
     * A String version of completion, held separately from the int doc_completed.
     */
    private String is_completed;
    private String mdid;
    /**
     * Setter only; no getter exposes the weight.
     */
    private String md_weight;
    private String mid;
    /**
     * Held as text with a getter and a setter; any duration math needs parsing first.
     */
    private String min_doc_time;
    /**
     * secid and sec_status have setters only.
     */
    private String secid;
    private String sec_status;
    /**
     * section_desc, section_image and section_tags are set-only, while section_name can be read
     * back.
     */
    private String section_desc;
    private String section_image;
    /**
     * The only section field with a getter.
     */
    private String section_name;
    private String section_tags;
    /**
     * Setter only, separate from doc_status and sec_status.
     */
    private String status;
    /**
     * Readable and writable; stored as given, with no URI parsing.
     */
    private String uri;

    public int getAllow_comments() {
        return allow_comments;
    }

    public void setAllow_comments(int allow_comments) {
        this.allow_comments = allow_comments;
    }

    public String getAllow_download_flag() {
        return allow_download_flag;
    }

    public void setAllow_download_flag(String allow_download_flag) {
        this.allow_download_flag = allow_download_flag;
    }

    public int getAllow_likes() {
        return allow_likes;
    }

    public void setAllow_likes(int allow_likes) {
        this.allow_likes = allow_likes;
    }

    public int getAllow_views() {
        return allow_views;
    }

    public void setAllow_views(int allow_views) {
        this.allow_views = allow_views;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public void setCustomer_share_doc(String customer_share_doc) {
        this.customer_share_doc = customer_share_doc;
    }

    public int getDoc_completed() {
        return doc_completed;
    }

    public void setDoc_completed(int doc_completed) {
        this.doc_completed = doc_completed;
    }

    public String getDoc_desc() {
        return doc_desc;
    }

    public void setDoc_desc(String doc_desc) {
        this.doc_desc = doc_desc;
    }

    public String getDoc_file() {
        return doc_file;
    }

    public void setDoc_file(String doc_file) {
        this.doc_file = doc_file;
    }

    public String getDoc_firebase_id() {
        return doc_firebase_id;
    }

    public void setDoc_firebase_id(String doc_firebase_id) {
        this.doc_firebase_id = doc_firebase_id;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public void setDoc_image(String doc_image) {
        this.doc_image = doc_image;
    }

    public int getDoc_liked() {
        return doc_liked;
    }

    public void setDoc_liked(int doc_liked) {
        this.doc_liked = doc_liked;
    }

    public String getDoc_link() {
        return doc_link;
    }

    public void setDoc_link(String doc_link) {
        this.doc_link = doc_link;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public void setDoc_status(String doc_status) {
        this.doc_status = doc_status;
    }

    public void setDoc_tags(String doc_tags) {
        this.doc_tags = doc_tags;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public void setDoc_viewed(int doc_viewed) {
        this.doc_viewed = doc_viewed;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getEntity_type() {
        return entity_type;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getHtml_is_pass() {
        return html_is_pass;
    }

    public void setHtml_is_pass(String html_is_pass) {
        this.html_is_pass = html_is_pass;
    }

    public String getHtml_pass_perc() {
        return html_pass_perc;
    }

    public void setHtml_pass_perc(String html_pass_perc) {
        this.html_pass_perc = html_pass_perc;
    }

    public String getHtml_s3_url() {
        return html_s3_url;
    }

    public void setHtml_s3_url(String html_s3_url) {
        this.html_s3_url = html_s3_url;
    }

    public String getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(String is_completed) {
        this.is_completed = is_completed;
    }

    public String getMdid() {
        return mdid;
    }

    public void setMdid(String mdid) {
        this.mdid = mdid;
    }

    public void setMd_weight(String md_weight) {
        this.md_weight = md_weight;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getMin_doc_time() {
        return min_doc_time;
    }

    public void setMin_doc_time(String min_doc_time) {
        this.min_doc_time = min_doc_time;
    }

    public void setSecid(String secid) {
        this.secid = secid;
    }

    public void setSec_status(String sec_status) {
        this.sec_status = sec_status;
    }

    public void setSection_desc(String section_desc) {
        this.section_desc = section_desc;
    }

    public void setSection_image(String section_image) {
        this.section_image = section_image;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public void setSection_tags(String section_tags) {
        this.section_tags = section_tags;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
