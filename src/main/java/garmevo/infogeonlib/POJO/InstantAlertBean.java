/*
 * Read-only instant alert record holding alert id, Firebase id, mute status, status, title and
 * exception time. It has no setters, so values arrive only reflectively or through serialization.
 */
package garmevo.infogeonlib.POJO;

public class InstantAlertBean {
    private String alertId;
    private String firebaseId;
    private String muteStatus;
    private String status;
    private String title;
    private String exceptionTime;

    public String getAlertId() {
        return alertId;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public String getMuteStatus() {
        return muteStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getExceptionTime() {
        return exceptionTime;
    }
}
