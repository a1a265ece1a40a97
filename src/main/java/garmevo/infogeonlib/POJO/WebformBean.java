/*
 * Describes one field of a web form: its id, name, type, default value, weight and display flags,
 * each stored unchanged by a setter. Getters expose the id, name, type, default value, mandatory
 * flag and the two booleans.
 */
package garmevo.infogeonlib.POJO;

public class WebformBean {
    private boolean asList;
    private int cameraType;
    private String defaultValue;
    private int fieldId;
    private String fieldName;
    private String fieldType;
    /**
     * Mandatory flag as an int, not a boolean; getIsMandatory returns whatever int was set, 0 by
     * default.
     */
    private int isMandatory;
    /**
     * Read through isMultipleSelect(), with no get prefix.
     */
    private boolean isMultipleSelect;
    /**
     * Boxed Integer, unlike the int ids, so it can hold null; unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer nodeId;
    private int weight;

    public void setAsList(boolean asList) {
        this.asList = asList;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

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

    public void setIsMandatory(int isMandatory) {
        this.isMandatory = isMandatory;
    }

    public void setIsMultipleSelect(boolean isMultipleSelect) {
        this.isMultipleSelect = isMultipleSelect;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getIsMandatory() {
        return isMandatory;
    }

    public boolean isMultipleSelect() {
        return isMultipleSelect;
    }

    public boolean isAsList() {
        return asList;
    }
}
