/*
 * Exposes a report field's id, type and value through getters only, so they read 0 or null unless
 * set by reflection.
 */
package garmevo.infogeonlib.POJO;

public class WebformReportDataBean {
    private int fieldId;
    private String fieldType;
    private String fieldValue;

    public int getFieldId() {
        return fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldValue() {
        return fieldValue;
    }
}
