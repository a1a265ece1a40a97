/*
 * Holds one outbox entry as eight String fields, each with a getter and a setter that store and
 * return the value unchanged, null included. The JSON, date and status text is not parsed.
 */
package garmevo.infogeonlib.POJO;

public class OutboxListBean {
    /**
     * JSON kept as a plain String that is neither parsed nor validated here, so malformed JSON
     * only shows up when a reader parses it.
     */
    private String codeJson;
    private String date;
    private String guid;
    private String nid;
    private String sid;
    /**
     * Status as text, so callers test it with string comparison and must allow for null.
     */
    private String status;
    private String title;
    private String type;

    public String getCodeJson() {
        return codeJson;
    }

    public void setCodeJson(String codeJson) {
        this.codeJson = codeJson;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
