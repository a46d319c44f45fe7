/*
 * Binds one song's id, name and artists from JSON, and uses the id both to fetch its play URL
 * through NeteaseCloudMusicInfo and to name its cached mp3.
 */
package cc.dalvalix.catcat.net.api.netease.music.song;

import cc.dalvalix.catcat.net.api.netease.music.msg.PlayeInfoMessage;
import cc.dalvalix.catcat.utils.Utils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import top.yumbo.util.music.musicImpl.netease.NeteaseCloudMusicInfo;

/**
 * 歌曲信息
 */
public class Song {
    public long id;
    public String name;
    /**
     * Starts empty, so getAllArtistName gives an empty string when the JSON names no artists.
     */
    public Artist[] artists = new Artist[0];

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 所有歌手名，以 / 分隔
     */
    public String getAllArtistName() {
        // Two artists named A and B give A/B.
        return Arrays.stream(artists).map(artist -> artist.name).collect(Collectors.joining("/"));
    }

    /**
     * 获取播放地址
     */
    public PlayeInfoMessage getPlayerInfo() throws IOException {
        JSONObject parameter = new JSONObject();
        parameter.put("id", id);
        // The library's answer is turned to text and bound again as a PlayeInfoMessage through the
        // shared JSON helper.
        return Utils.toClass(new NeteaseCloudMusicInfo().songUrl(parameter).toString(), PlayeInfoMessage.class);
    }

    /**
     * 歌曲 mp3 的存储路径
     */
    public static File getOutputPath(long id) {
        // Id 186016 gives music/netease/186016.mp3 under the cache folder.
        return new File(Utils.cachePath, "music/netease/" + id + ".mp3");
    }

    public static class Artist {
        public String name;
    }
}
