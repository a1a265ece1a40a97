/*
 * Code search value record whose five String fields can all be set. Only code and value can be
 * read back; head_id, pid and status are set-only.
 */
package garmevo.infogeonlib.POJO;

public class CodeSearchValuesBean {
    private String code;
    /**
     * Setter only; it can hold a header's id, but nothing here links it to a CodeSearchHeaderBean.
     */
    private String head_id;
    private String pid;
    private String status;
    private String value;

    public void setCode(String code) {
        this.code = code;
    }

    public void setHead_id(String head_id) {
        this.head_id = head_id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
