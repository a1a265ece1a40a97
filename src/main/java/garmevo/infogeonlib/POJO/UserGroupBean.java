/*
 * Describes one user group by int id, int groupAdmin and name, each with a plain getter and
 * setter.
 */
package garmevo.infogeonlib.POJO;

public class UserGroupBean {
    private int gid;
    /**
     * An int that reads 0 until setGroupAdmin stores a value.
     */
    private int groupAdmin;
    private String groupName;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getGroupAdmin() {
        return groupAdmin;
    }

    public void setGroupAdmin(int groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
