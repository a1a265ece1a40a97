/*
 * Mutable leaderboard row: name, picture and score are readable, while email, role and uid are
 * set-only.
 */
package garmevo.infogeonlib.POJO;

public class LeaderboardBean {
    private String email_id;
    private String first_name;
    private String last_name;
    private String picture;
    private String role;
    /**
     * A float score, so fractional points survive; it reads 0.0 until set.
     */
    private float score;
    /**
     * uid is an int, unlike most ids in these records; it defaults to 0 and has no getter.
     */
    private int uid;

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
