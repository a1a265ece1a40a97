/*
 * Holds one quiz question as nine String fields whose setters store each argument unchanged.
 * Getters return the id, image, text and type exactly as stored, null included.
 */
package garmevo.infogeonlib.POJO;

public class QuizQuestionListBean {
    private String ques_date;
    private String ques_id;
    private String ques_image;
    private String ques_status;
    private String ques_tags;
    private String ques_text;
    /**
     * Type as text, so callers branch on it with string comparisons rather than numeric ones.
     */
    private String ques_type;
    /**
     * Weight as text; ordering by it needs a parse, since "10" sorts before "2" as a string.
     */
    private String ques_weight;
    private String quiz_id;

    public void setQues_date(String ques_date) {
        this.ques_date = ques_date;
    }

    public String getQues_id() {
        return ques_id;
    }

    public void setQues_id(String ques_id) {
        this.ques_id = ques_id;
    }

    public String getQues_image() {
        return ques_image;
    }

    public void setQues_image(String ques_image) {
        this.ques_image = ques_image;
    }

    public void setQues_status(String ques_status) {
        this.ques_status = ques_status;
    }

    public void setQues_tags(String ques_tags) {
        this.ques_tags = ques_tags;
    }

    public String getQues_text() {
        return ques_text;
    }

    public void setQues_text(String ques_text) {
        this.ques_text = ques_text;
    }

    public String getQues_type() {
        return ques_type;
    }

    public void setQues_type(String ques_type) {
        this.ques_type = ques_type;
    }

    public void setQues_weight(String ques_weight) {
        this.ques_weight = ques_weight;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }
}
