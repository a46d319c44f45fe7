/*
 * Plain holder for three error strings, each readable as a public field or through a getter that
 * returns it unchanged.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

public class Error {
    public String user_message;
    public String message;
    public String reason;

    public String getUser_message() {
        return user_message;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }
}
