/*
 * Holder of six header attribute strings that has setters but no getters. The values can be read
 * back only reflectively or through serialization.
 */
package garmevo.infogeonlib.POJO;

public class CodeSearchHeaderBean {
    private String att_name;
    private String is_option;
    /**
     * Also present on CodeSearchValuesBean, which lets the two records share a pid value.
     */
    private String pid;
    private String status;
    private String type;
    private String weight;

    public void setAtt_name(String att_name) {
        this.att_name = att_name;
    }

    public void setIs_option(String is_option) {
        this.is_option = is_option;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
