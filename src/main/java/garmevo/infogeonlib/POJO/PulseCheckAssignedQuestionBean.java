/*
 * Collects one assigned pulse-check question through six setters, each storing its argument
 * unchanged with no check for null or range.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckAssignedQuestionBean {
    private String createdUserName;
    private String createdUserPic;
    /**
     * Time kept as raw text with no format check.
     */
    private String createTime;
    private String guid;
    private String question;
    /**
     * An int that reads 0 until setQuestionType is called; any int is accepted.
     */
    private int questionType;

    public void setCreatedUserName(String createdUserName) {
        this.createdUserName = createdUserName;
    }

    public void setCreatedUserPic(String createdUserPic) {
        this.createdUserPic = createdUserPic;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }
}
