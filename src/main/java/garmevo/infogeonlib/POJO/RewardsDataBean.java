/*
 * Holds one reward as fourteen String fields. Every field has a setter that stores its argument
 * unchanged, and title, description and from_name can be read back through getters.
 */
package garmevo.infogeonlib.POJO;

public class RewardsDataBean {
    /**
     * Amount as text, so nothing is rounded here. Double.parseDouble("10.10") yields a binary
     * approximation, while new BigDecimal("10.10") keeps it exact, which matters when amounts are
     * summed.
     */
    private String amount;
    private String cmid;
    private String created_by;
    private String created_on;
    private String currency_option;
    private String description;
    private String from_name;
    private String from_user;
    /**
     * Kept as text rather than a boolean.
     */
    private String reward_checked;
    private String rwdid;
    private String status;
    private String title;
    private String to_user;
    private String updated_on;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCmid(String cmid) {
        this.cmid = cmid;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public void setCurrency_option(String currency_option) {
        this.currency_option = currency_option;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public void setFrom_user(String from_user) {
        this.from_user = from_user;
    }

    public void setReward_checked(String reward_checked) {
        this.reward_checked = reward_checked;
    }

    public void setRwdid(String rwdid) {
        this.rwdid = rwdid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTo_user(String to_user) {
        this.to_user = to_user;
    }

    public void setUpdated_on(String updated_on) {
        this.updated_on = updated_on;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFrom_name() {
        return from_name;
    }
}
