/*
 * Stores a question guid with two int counts. The setters accept any int, so a respondedUsers
 * above totalUsers, or a negative count, is kept as given.
 */
package garmevo.infogeonlib.POJO;

public class PulseCheckOverviewResponseBean {
    private String guid;
    private int respondedUsers;
    private int totalUsers;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setRespondedUsers(int respondedUsers) {
        this.respondedUsers = respondedUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }
}
