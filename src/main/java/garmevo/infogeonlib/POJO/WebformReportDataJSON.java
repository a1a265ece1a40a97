/*
 * Exposes a report's JSON, location and ids through getters only. With no setters, they read null
 * or 0 unless set by reflection.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportDataJSON {
    private String codeJson;
    private String fullJson;
    /**
     * Latitude as text, like longitude. Double.parseDouble gives the number and throws on null or
     * non-numeric text.
     */
    private String latitude;
    private String longitude;
    private int nid;
    private int sid;
    private String status;

    public String getCodeJson() {
        return codeJson;
    }

    public String getFullJson() {
        return fullJson;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getNid() {
        return nid;
    }

    public int getSid() {
        return sid;
    }

    public String getStatus() {
        return status;
    }
}
