/*
 * Holds the working and cache folders as relative File paths, plus helpers for empty strings, JSON
 * binding with fastjson and reading a stream as UTF-8 text.
 */
package cc.dalvalix.catcat.core.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 核心工具类
 */
public class Utils {
    /**
     * mirai 工作目录
     */
    public static File workingDir = new File(".");
    /**
     * 缓存目录（mirai 在工作目录下解析）
     */
    public static File cacheDir = new File("cache");

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * json 转为指定类型（含非 public 字段）；字符串类型原样返回
     */
    @SuppressWarnings("unchecked")
    public static <T> T toClass(String json, Class<T> type) {
        if (type == String.class) return (T) json;
        // SupportNonPublicField lets fastjson fill fields that are not public, such as
        // package-private ones with no setter.
        return JSON.parseObject(json, type, Feature.SupportNonPublicField);
    }

    public static String read(InputStream inputStream) throws IOException {
        // Reads to the end but leaves the stream open; closing it stays with the caller.
        return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    }
}
