/*
 * Holds a code defaulting to 200, package-private UserPreview entries and a next_url string.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

public class Following {
    public int code = 200;
    UserPreview[] userPreviews;
    String next_url;
}
