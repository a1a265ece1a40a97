/*
 * Holds one answer option of a quiz question as nine String fields. Setters store each argument
 * unchanged, and getters return the description, answer, text and option id as stored, null
 * included.
 */
package garmevo.infogeonlib.POJO;

public class QuizOptionListBean {
    private String op_ans_desc;
    /**
     * Score as text, so adding scores needs a numeric parse first; null or empty text makes
     * Integer.parseInt throw.
     */
    private String op_ans_score;
    private String op_answer;
    private String op_date;
    /**
     * Ties the option to its question by id text. Matching uses String equals, so "5" and "05"
     * differ.
     */
    private String op_ques_id;
    private String op_quiz_id;
    private String op_status;
    private String op_text;
    private String option_id;

    public String getOp_ans_desc() {
        return op_ans_desc;
    }

    public void setOp_ans_desc(String op_ans_desc) {
        this.op_ans_desc = op_ans_desc;
    }

    public void setOp_ans_score(String op_ans_score) {
        this.op_ans_score = op_ans_score;
    }

    public String getOp_answer() {
        return op_answer;
    }

    public void setOp_answer(String op_answer) {
        this.op_answer = op_answer;
    }

    public void setOp_date(String op_date) {
        this.op_date = op_date;
    }

    public void setOp_ques_id(String op_ques_id) {
        this.op_ques_id = op_ques_id;
    }

    public void setOp_quiz_id(String op_quiz_id) {
        this.op_quiz_id = op_quiz_id;
    }

    public void setOp_status(String op_status) {
        this.op_status = op_status;
    }

    public String getOp_text() {
        return op_text;
    }

    public void setOp_text(String op_text) {
        this.op_text = op_text;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }
}
