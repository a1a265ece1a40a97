/*
 * Holds one created question as six fields. Setters store values unchanged, and getters cover
 * every field except isUploaded; no value is checked or derived.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckCreatedQuestionBean {
    private String assignedGroup;
    private String createdDate;
    private String guid;
    /**
     * An int flag rather than a boolean, so the setter accepts any int, and the field reads 0
     * until set.
     */
    private int isUploaded;
    private String questionTitle;
    /**
     * Type as an int with default 0; no range of valid types is enforced here.
     */
    private int questionType;

    public String getAssignedGroup() {
        return assignedGroup;
    }

    public void setAssignedGroup(String assignedGroup) {
        this.assignedGroup = assignedGroup;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }
}
