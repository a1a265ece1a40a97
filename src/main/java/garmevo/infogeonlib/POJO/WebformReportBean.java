/*
 * Describes one submitted web form report with ids, counts and names, each with a getter and
 * setter. The exception is submittedTime, which has a getter only and so reads null unless set by
 * reflection.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportBean {
    /**
     * Kept as a String while the other ids here are ints, so it is compared with equals.
     */
    private String gid;
    /**
     * An int, 0 until set; no range is enforced.
     */
    private int gps;
    private int nid;
    /**
     * Count as an int; the setter keeps negatives unchanged.
     */
    private int noReports;
    private String periodicType;
    private int rdid;
    private String reportName;
    private int rid;
    private String submittedTime;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getGps() {
        return gps;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public int getNoReports() {
        return noReports;
    }

    public void setNoReports(int noReports) {
        this.noReports = noReports;
    }

    public String getPeriodicType() {
        return periodicType;
    }

    public void setPeriodicType(String periodicType) {
        this.periodicType = periodicType;
    }

    public int getRdid() {
        return rdid;
    }

    public void setRdid(int rdid) {
        this.rdid = rdid;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getSubmittedTime() {
        return submittedTime;
    }
}
