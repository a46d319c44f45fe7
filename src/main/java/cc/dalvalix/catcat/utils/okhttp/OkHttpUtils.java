/*
 * Sends blocking GET requests through one shared OkHttp client and returns the answer as a
 * response, a string or a fastjson object.
 */
package cc.dalvalix.catcat.utils.okhttp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http 请求工具
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * GET 请求，调用方负责关闭响应
     */
    public static Response get(String url) throws IOException {
        // A non-2xx status is returned as a response, not thrown.
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }

    public static String getStr(String url) throws IOException {
        try (Response response = get(url)) {
            // The whole body is read as text before the try block closes the response.
            return response.body().string();
        }
    }

    public static JSONObject getJson(String url) throws IOException {
        return JSON.parseObject(getStr(url));
    }
}
