package garmevo.infogeonlib.POJO;

import java.io.Serializable;
import java.util.Objects;

/**
 * One row of the user search. Serializable because its list travels as an Intent extra; equal when
 * all seven values are equal, so contains() keeps a row out of a list that already holds it.
 */
public class UserListItemBean implements Serializable {
    private String name;
    private String uid;
    private String mobile;
    private String emailId;
    private String groupName;
    private String role;
    private String status;

    public UserListItemBean(String name, String uid, String mobile, String emailId, String groupName, String role, String status) {
        this.name = name;
        this.uid = uid;
        this.mobile = mobile;
        this.emailId = emailId;
        this.groupName = groupName;
        this.role = role;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserListItemBean))
            return false;
        UserListItemBean b = (UserListItemBean) o;
        return Objects.equals(name, b.name) && Objects.equals(uid, b.uid) && Objects.equals(mobile, b.mobile)
                && Objects.equals(emailId, b.emailId) && Objects.equals(groupName, b.groupName)
                && Objects.equals(role, b.role) && Objects.equals(status, b.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, uid, mobile, emailId, groupName, role, status);
    }
}
