/*
 * Carries one question response. Only guid has a setter, so answeredValue and submittedTime read
 * null unless filled by reflection.
 */
package garmevo.infogeonlib.POJO;

public class RespondQuestionBean {
    private String answeredValue;
    private String guid;
    private String submittedTime;

    public String getAnsweredValue() {
        return answeredValue;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }
}
