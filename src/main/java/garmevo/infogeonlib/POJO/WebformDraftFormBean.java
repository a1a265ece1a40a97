/*
 * Exposes a saved draft through five getters and no setters, so every value reads as null or 0
 * unless placed by reflection.
 */
package garmevo.infogeonlib.POJO;

public class WebformDraftFormBean {
    private String account_guid;
    private String account_name;
    /**
     * Draft kept as raw JSON text, not parsed here.
     */
    private String draft_json;
    private String due_date;
    private int pid;

    public String getAccount_guid() {
        return account_guid;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getDue_date() {
        return due_date;
    }

    public int getPid() {
        return pid;
    }

    public String getDraft_json() {
        return draft_json;
    }
}
