/*
 * Holds the header of one quiz as fourteen String fields. Setters store each argument unchanged,
 * and getters return the stored reference. Counts, limits, percentages and shuffle flags all stay
 * text, so any reader that tests or compares them must parse them and handle null.
 */
package garmevo.infogeonlib.POJO;

public class QuizHeaderListBean {
    /**
     * Attempt count as text. Compared as strings, "10" is less than "3", so a numeric check needs
     * Integer.parseInt first.
     */
    private String quiz_attempts;
    private String quiz_date;
    private String quiz_desc;
    private String quiz_enddate;
    private String quiz_feedback;
    private String quiz_id;
    /**
     * Limit as text, with no parse or range check in the setter.
     */
    private String quiz_limit;
    private String quiz_mid;
    /**
     * Pass percentage as text, so a reader comparing a score with it parses it first.
     * Integer.parseInt("60") gives 60, while null or "60%" throws NumberFormatException.
     */
    private String quiz_pass_perc;
    private String quiz_restrictions;
    private String quiz_status;
    private String quiz_title;
    /**
     * Both shuffle settings are kept as text, so a caller tests them by string comparison, not as
     * booleans.
     */
    private String shuffle_ans;
    private String shuffle_ques;

    public void setQuiz_attempts(String quiz_attempts) {
        this.quiz_attempts = quiz_attempts;
    }

    public void setQuiz_date(String quiz_date) {
        this.quiz_date = quiz_date;
    }

    public String getQuiz_desc() {
        return quiz_desc;
    }

    public void setQuiz_desc(String quiz_desc) {
        this.quiz_desc = quiz_desc;
    }

    public void setQuiz_enddate(String quiz_enddate) {
        this.quiz_enddate = quiz_enddate;
    }

    public String getQuiz_feedback() {
        return quiz_feedback;
    }

    public void setQuiz_feedback(String quiz_feedback) {
        this.quiz_feedback = quiz_feedback;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getQuiz_limit() {
        return quiz_limit;
    }

    public void setQuiz_limit(String quiz_limit) {
        this.quiz_limit = quiz_limit;
    }

    public void setQuiz_mid(String quiz_mid) {
        this.quiz_mid = quiz_mid;
    }

    public String getQuiz_pass_perc() {
        return quiz_pass_perc;
    }

    public void setQuiz_pass_perc(String quiz_pass_perc) {
        this.quiz_pass_perc = quiz_pass_perc;
    }

    public void setQuiz_restrictions(String quiz_restrictions) {
        this.quiz_restrictions = quiz_restrictions;
    }

    public void setQuiz_status(String quiz_status) {
        this.quiz_status = quiz_status;
    }

    public String getQuiz_title() {
        return quiz_title;
    }

    public void setQuiz_title(String quiz_title) {
        this.quiz_title = quiz_title;
    }

    public String getShuffle_ans() {
        return shuffle_ans;
    }

    public void setShuffle_ans(String shuffle_ans) {
        this.shuffle_ans = shuffle_ans;
    }

    public String getShuffle_ques() {
        return shuffle_ques;
    }

    public void setShuffle_ques(String shuffle_ques) {
        this.shuffle_ques = shuffle_ques;
    }

    public String getQuiz_attempts() {
        return quiz_attempts;
    }
}
