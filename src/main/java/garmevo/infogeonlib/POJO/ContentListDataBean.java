/*
 * Mutable record of one channel's list data: description, image, managers, name, status, tags,
 * weight, id and creation details. All are Strings and default to null.
 */
package garmevo.infogeonlib.POJO;

public class ContentListDataBean {
    private String channel_desc;
    private String channel_image;
    /**
     * channel_manager and channel_managers are separate fields with setters only.
     */
    private String channel_manager;
    private String channel_managers;
    private String channel_name;
    private String channel_status;
    private String channel_tags;
    /**
     * Weight is text and setter-only, so no ordering by it happens in this class.
     */
    private String channel_weight;
    private String chid;
    /**
     * created_by and created_date have setters only.
     */
    private String created_by;
    private String created_date;

    public String getChannel_desc() {
        return channel_desc;
    }

    public void setChannel_desc(String channel_desc) {
        this.channel_desc = channel_desc;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public void setChannel_manager(String channel_manager) {
        this.channel_manager = channel_manager;
    }

    public void setChannel_managers(String channel_managers) {
        this.channel_managers = channel_managers;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setChannel_status(String channel_status) {
        this.channel_status = channel_status;
    }

    /**
     * Tags come back as a single string, exactly as stored.
     */
    public String getChannel_tags() {
        return channel_tags;
    }

    public void setChannel_tags(String channel_tags) {
        this.channel_tags = channel_tags;
    }

    public void setChannel_weight(String channel_weight) {
        this.channel_weight = channel_weight;
    }

    /**
     * chid can be read and written, unlike weight and status.
     */
    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }
}
