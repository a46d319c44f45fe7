/*
 * Binding target for the song URL answer: a code plus a data array whose entries each carry one
 * url, filled by Song.getPlayerInfo.
 */
package cc.dalvalix.catcat.net.api.netease.music.msg;

/**
 * 歌曲播放地址信息
 */
public class PlayeInfoMessage {
    public int code;
    public Data[] data;

    public int getCode() {
        return code;
    }

    public Data[] getData() {
        return data;
    }

    public static class Data {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
