/*
 * Mutable record of one chat message: ids, sender, text, photo, like and reply markers, status and
 * timestamp. All eleven fields are Strings. Every field except isLike has both a getter and a
 * setter.
 */
package garmevo.infogeonlib.POJO;

public class ModuleChatDataBean {
    private String firebaseId;
    /**
     * isLike has a setter but no getter, so it can be filled but not read back through this class.
     */
    private String isLike;
    /**
     * Unlike isLike, isReply can be read back.
     */
    private String isReply;
    private String keyId;
    private String messageId;
    private String photoURL;
    private String senderId;
    private String senderName;
    private String status;
    private String text;
    /**
     * The timestamp is kept as text; nothing here parses or orders it.
     */
    private String timestamp;

    // Firebase Realtime Database model: built with this constructor, filled through the setters.
    public ModuleChatDataBean() {
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    /**
     * The only setter in this class without a matching getter.
     */
    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public String getIsReply() {
        return isReply;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The status getter sits apart from its setter but reads the same field.
     */
    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
