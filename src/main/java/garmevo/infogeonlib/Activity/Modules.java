/*
 * Holds one module row: its name, id and completion date, plus the completion percent that
 * ModuleTopListActivity sets and ModulesAdapter shows.
 */
package garmevo.infogeonlib.Activity;

public class Modules {
    private String module_name;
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

    public String getModule_name() {
        return module_name;
    }

    public String getPercent_completed() {
        return percent_completed;
    }
}
