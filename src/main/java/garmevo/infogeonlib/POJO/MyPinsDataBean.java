/*
 * Carries one pinned item as twelve private String fields that have getters but no setters or
 * constructor, so from outside the class only reflection can give them values. Until then every
 * getter returns null, and each getter returns the stored reference unchanged.
 */
package garmevo.infogeonlib.POJO;

public class MyPinsDataBean {
    private String channel_image;
    private String channel_name;
    private String chid;
    private String doc_type;
    private String form_guid;
    private String isCustomerForm;
    private String leadCreatedBy;
    private String lead_edc;
    private String leadEmail;
    private String leadManager;
    private String leadMobile;
    private String pin_type;

    public String getChannel_image() {
        return channel_image;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getChid() {
        return chid;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public String getForm_guid() {
        return form_guid;
    }

    /**
     * Returns text, not a boolean, so a caller must compare strings and guard against null before
     * calling equals on the result.
     */
    public String getIsCustomerForm() {
        return isCustomerForm;
    }

    public String getLeadCreatedBy() {
        return leadCreatedBy;
    }

    public String getLead_edc() {
        return lead_edc;
    }

    public String getLeadEmail() {
        return leadEmail;
    }

    public String getLeadManager() {
        return leadManager;
    }

    public String getLeadMobile() {
        return leadMobile;
    }

    public String getPin_type() {
        return pin_type;
    }
}
