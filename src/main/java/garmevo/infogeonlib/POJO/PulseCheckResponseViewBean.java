/*
 * Records one user's response to a question through five setters, each storing its value
 * unchanged.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckResponseViewBean {
    /**
     * Int id that reads 0 until set, with no check that it is positive.
     */
    private int answerId;
    private String guid;
    /**
     * Time kept as raw text; no format is parsed or checked.
     */
    private String submittedTime;
    private String userName;
    private String userResponse;

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setSubmittedTime(String submittedTime) {
        this.submittedTime = submittedTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }
}
