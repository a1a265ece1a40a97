/*
 * Holder of a document summary: ids, type, entity link, status, timestamps and totals. Every one
 * of its twelve String fields has a setter but no getter, so reading the values back needs
 * reflection or serialization.
 */
package garmevo.infogeonlib.POJO;

public class DocumentSummaryBean {
    private String cmid;
    private String created_on;
    private String doc_type;
    private String entity_id;
    private String entity_type;
    private String id;
    private String mid;
    private String status;
    /**
     * The count, likes and time totals are all text, so any numeric use must parse them first.
     */
    private String total_count;
    private String total_likes;
    private String total_time;
    private String updated_on;

    public void setCmid(String cmid) {
        this.cmid = cmid;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public void setEntity_type(String entity_type) {
        this.entity_type = entity_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public void setTotal_likes(String total_likes) {
        this.total_likes = total_likes;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public void setUpdated_on(String updated_on) {
        this.updated_on = updated_on;
    }
}
