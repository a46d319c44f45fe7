/*
 * Chat client for the tianapi robot endpoint: an instance keeps the key and the mode, priv and
 * restype options, with Lombok generating accessors, and chat posts them with a user id and the
 * question as form fields, mapping the JSON reply onto Result.
 */
package cc.dalvalix.catcat.net.api.tian;

import cc.dalvalix.catcat.utils.Utils;
import cc.dalvalix.catcat.utils.okhttp.OkHttpUtils;
import lombok.Data;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 天API
 */
@Data
public class TianApi {
    /**
     * 接口地址
     */
    private String api = "http://api.tianapi.com/robot/index";
    /**
     * key
     */
    private String key = "";
    /**
     * 聊天模式
     */
    private int mode = 0;
    /**
     * 私有参数
     */
    private int priv = 1;
    /**
     * 返回答案类型
     */
    private int restype = 0;

    /**
     * Only the key is set here; mode, priv and restype keep their defaults of 0, 1 and 0.
     */
    public TianApi(String key) {
        this.key = key;
    }

    public TianApi(String key, int mode, int priv, int restype) {
        this.key = key;
        this.mode = mode;
        this.priv = priv;
        this.restype = restype;
    }

    /**
     * 获取回复信息
     */
    public Result chat(String uid, String question) throws IOException {
        // 请求参数
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        // The map holds strings, so the int options are turned into their decimal text.
        map.put("mode", mode+"");
        map.put("priv", priv+"");
        map.put("restype", restype+"");
        map.put("uniqueid", uid);
        // Only the question is percent-encoded as UTF-8 here; the key and uid go into the map as
        // given.
        map.put("question", URLEncoder.encode(question, "utf-8"));

        // 发起请求
        String url = api;

        String json = OkHttpUtils.postStr(url, map);
        // 尝试寻找结果
        Result result = Utils.toClass(json, Result.class);

        return result;
    }
}
