/*
 * Read-only lead record holding a guid and contact details (name, email, mobile, city), a closure
 * value and notes. It has no setters, so values come only from reflection or serialization.
 */
package garmevo.infogeonlib.POJO;

public class LeadsBean {
    private String lead_m_guid;
    private String lead_c_name;
    private String lead_c_email_id;
    private String lead_c_mobile;
    private String lead_c_city;
    private String lead_c_closure;
    private String lead_c_notes;

    public String getLead_m_guid() {
        return lead_m_guid;
    }

    public String getLead_c_name() {
        return lead_c_name;
    }

    public String getLead_c_email_id() {
        return lead_c_email_id;
    }

    public String getLead_c_mobile() {
        return lead_c_mobile;
    }

    public String getLead_c_city() {
        return lead_c_city;
    }

    public String getLead_c_closure() {
        return lead_c_closure;
    }

    public String getLead_c_notes() {
        return lead_c_notes;
    }
}
