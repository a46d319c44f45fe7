package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

/**
 * The code defaults to 200. The URL fields are private; only the original has a getter.
 */
public class Image_urls {
    public int code = 200;
    private String square_medium;
    private String medium;
    private String large;
    private String original;

    public String getOriginal() {
        return original;
    }
}
