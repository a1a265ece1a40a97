/*
 * Pairs a form field's key and value with its field id and nid; only key and value have getters.
 */
package garmevo.infogeonlib.POJO;

public class WebformKeyValueBean {
    private int fieldId;
    private String key;
    /**
     * Boxed Integer, so it can stay null, while fieldId is a plain int.
     */
    private Integer nid;
    private String value;

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNid(Integer nid) {
        this.nid = nid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
