/*
 * Read-only holder of five profile field strings. With no setters and no constructor arguments,
 * values can arrive only reflectively or through serialization; otherwise they stay null.
 */
package garmevo.infogeonlib.POJO;

public class AccounProfileFieldBean {
    private String profile_field_id;
    private String profile_field_name;
    private String profile_field_option;
    private String profile_value;
    /**
     * Returned as stored, with no check that it matches profile_value.
     */
    private String profile_value_id;

    public String getProfile_field_id() {
        return profile_field_id;
    }

    public String getProfile_field_name() {
        return profile_field_name;
    }

    public String getProfile_field_option() {
        return profile_field_option;
    }

    public String getProfile_value() {
        return profile_value;
    }

    public String getProfile_value_id() {
        return profile_value_id;
    }
}
