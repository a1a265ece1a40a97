/*
 * Mutable record of one instant alert message. chatId, firebaseId, message, time and type can be
 * set and read. uid and viewedTime have setters only, so they can be filled but not read back
 * through this class.
 */
package garmevo.infogeonlib.POJO;

public class InstantAlertDataBean {
    private String chatId;
    private String firebaseId;
    private String message;
    private String time;
    private String type;
    /**
     * Setter only; no getter exposes the sender id.
     */
    private String uid;
    /**
     * Setter only, separate from time; no getter exposes it.
     */
    private String viewedTime;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setViewedTime(String viewedTime) {
        this.viewedTime = viewedTime;
    }
}
