/*
 * Describes one field of a report as an int id plus name, type and value text, each stored and
 * returned unchanged by its setter and getter.
 */
package garmevo.infogeonlib.POJO;

public class PeriodicDoneReportDetailsBean {
    /**
     * An int, so it reads 0 until set, and a stored 0 cannot be told apart from a missing id.
     */
    private int fieldId;
    private String fieldName;
    private String fieldType;
    private String fieldValue;

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
