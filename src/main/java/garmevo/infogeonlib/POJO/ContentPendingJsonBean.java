/*
 * Read-only record of a pending JSON upload: entity id, payload, sid, update time and an uploaded
 * marker. It has no setters, so values arrive only reflectively or through serialization.
 */
package garmevo.infogeonlib.POJO;

public class ContentPendingJsonBean {
    private String entity_id;
    private String json;
    private String sid;
    private String update_time;
    private String uploaded;

    public String getEntity_id() {
        return entity_id;
    }

    public String getJson() {
        return json;
    }

    public String getSid() {
        return sid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUploaded() {
        return uploaded;
    }
}
