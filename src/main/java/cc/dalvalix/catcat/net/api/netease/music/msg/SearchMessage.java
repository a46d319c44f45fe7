/*
 * Binding target for a song search answer: a code and a result holding the songs array, each
 * element bound as a Song.
 */
package cc.dalvalix.catcat.net.api.netease.music.msg;

import cc.dalvalix.catcat.net.api.netease.music.song.Song;

/**
 * 歌曲搜索结果
 */
public class SearchMessage {
    public int code;
    public Result result;

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        public Song[] songs;

        public Song[] getSongs() {
            return songs;
        }
    }
}
