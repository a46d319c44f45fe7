/*
 * Groups an Error, a User and a Profile; only the last two have getters.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

public class UserInfo {
    public Error error;
    public User user;
    public Profile profile;

    public User getUser() {
        return user;
    }

    public Profile getProfile() {
        return profile;
    }
}
