/*
 * Mutable record for a pending account entry: an int id, a JSON payload string, a time and an
 * upload status. Every field has both a getter and a setter.
 */
package garmevo.infogeonlib.POJO;

public class AccountPendingBean {
    private String acc_name;
    private String guid;
    /**
     * The only primitive field: it reads 0 until set, while the String fields read null.
     */
    private int id;
    private String json;
    private String time;
    /**
     * Kept as free text; nothing here restricts its values.
     */
    private String upload_status;

    public String getAcc_name() {
        return acc_name;
    }

    public void setAcc_name(String acc_name) {
        this.acc_name = acc_name;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUpload_status() {
        return upload_status;
    }

    public void setUpload_status(String upload_status) {
        this.upload_status = upload_status;
    }
}
