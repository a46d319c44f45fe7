/*
 * Holds one tag with its translated_name and an Illust; code defaults to 200.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

public class TrendTag {
    public int code = 200;
    public String tag;
    public String translated_name;
    public Illust illust;
}
