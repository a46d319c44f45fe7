/*
 * Holds a User and an Illust array, package-private; code defaults to 200.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

public class UserPreview {
    public int code = 200;
    User user;
    Illust[] illusts;
}
