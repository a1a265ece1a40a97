/*
 * Read-only points rule: an option id, a points value and a from/to range, all as Strings with no
 * setters.
 */
package garmevo.infogeonlib.POJO;

public class FormFieldPointsBean {
    private String option_id;
    private String points;
    private String range_from;
    private String range_to;

    public String getOption_id() {
        return option_id;
    }

    public String getPoints() {
        return points;
    }

    public String getRange_from() {
        return range_from;
    }

    public String getRange_to() {
        return range_to;
    }
}
