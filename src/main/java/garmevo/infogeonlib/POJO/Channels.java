/*
 * Mutable record for a channel: id, name, description, image, modules and percent, all held as
 * Strings. Every field has both a setter and a getter.
 */
package garmevo.infogeonlib.POJO;

public class Channels {
    private String channel_image;
    /**
     * The modules value is kept as one string; it is not split into a list here.
     */
    private String channel_modules;
    private String channel_name;
    /**
     * The percent is text, so callers must parse it before doing arithmetic; the class accepts any
     * string.
     */
    private String channel_percent;
    private String ch_desc;
    /**
     * chid has a getter and a setter like every other field.
     */
    private String chid;

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public void setChannel_modules(String channel_modules) {
        this.channel_modules = channel_modules;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setChannel_percent(String channel_percent) {
        this.channel_percent = channel_percent;
    }

    public void setCh_desc(String ch_desc) {
        this.ch_desc = ch_desc;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getChid() {
        return chid;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public String getChannel_modules() {
        return channel_modules;
    }

    public String getChannel_percent() {
        return channel_percent;
    }

    public String getCh_desc() {
        return ch_desc;
    }
}
