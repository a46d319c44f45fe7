/*
 * Holds one picture's work id and page number, read through getters.
 */
package cc.dalvalix.catcat.net.api.pixiv.lolicon;

/**
 * 单张涩图信息：作品id与页码
 */
public class LoliconSetu {
    long pid;
    int p;

    public long getPid() {
        return pid;
    }

    public int getP() {
        return p;
    }
}
