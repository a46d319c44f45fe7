/*
 * Work types whose value is sent as illust_type; name holds a Chinese label.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi;

public enum IllustType {
    ILLUST("illust", "插画"),
    MANGA("manga", "漫画"),
    UGOIRA("ugoira", "动图"),;

    public String value;
    public String name;

    IllustType(String value, String name){
        this.value = value;
        this.name = name;
    }
}
