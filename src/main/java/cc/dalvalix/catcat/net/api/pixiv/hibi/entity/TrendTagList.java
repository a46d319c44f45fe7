/*
 * Wraps a TrendTag array, null until set; code defaults to 200.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

public class TrendTagList {
    public int code = 200;
    public TrendTag[] trend_tags;
}
