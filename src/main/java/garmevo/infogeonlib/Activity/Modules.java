package garmevo.infogeonlib.Activity;

public class Modules {
    private String completed_date;
    private String mid;
    private String percent_completed;

    public String getCompleted_date() {
        return completed_date;
    }

    public String getMid() {
        return mid;
    }

    public void setPercent_completed(String percent_completed) {
        this.percent_completed = percent_completed;
    }
}
