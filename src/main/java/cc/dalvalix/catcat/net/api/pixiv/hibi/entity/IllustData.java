/*
 * Pairs an Illust with an Error, both null until assigned, each returned unchanged by its getter.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

public class IllustData {
    public Illust illust;
    public Error error;

    public Illust getIllust() {
        return illust;
    }

    public Error getError() {
        return error;
    }
}
