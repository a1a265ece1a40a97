/*
 * Mutable record of one account profile field value. account_id, field_guid and field_status have
 * setters only. field_id, field_value and field_value_id can also be read back.
 */
package garmevo.infogeonlib.POJO;

public class AccountProfileFieldDataBean {
    private String account_id;
    private String field_guid;
    private String field_id;
    private String field_status;
    private String field_value;
    /**
     * Stored separately from field_value, with no link between the two enforced here.
     */
    private String field_value_id;

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setField_guid(String field_guid) {
        this.field_guid = field_guid;
    }

    public String getField_id() {
        return field_id;
    }

    public void setField_id(String field_id) {
        this.field_id = field_id;
    }

    public void setField_status(String field_status) {
        this.field_status = field_status;
    }

    public String getField_value() {
        return field_value;
    }

    public void setField_value(String field_value) {
        this.field_value = field_value;
    }

    public String getField_value_id() {
        return field_value_id;
    }

    public void setField_value_id(String field_value_id) {
        this.field_value_id = field_value_id;
    }
}
