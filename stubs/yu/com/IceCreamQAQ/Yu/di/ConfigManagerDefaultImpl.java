/*
 * Copies each UTF-8 property into the JSON unless a hook skips it.
 */
package com.IceCreamQAQ.Yu.di;

import com.IceCreamQAQ.Yu.hook.YuHook;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Replacement for Yu's ConfigManagerDefaultImpl: merges a properties file into the config JSON.
 */
public class ConfigManagerDefaultImpl {
    public void loadConfigByProperties(JSONObject jo, InputStream inputStream) throws IOException {
        if (YuHook.preRun(ConfigManagerDefaultImpl.class, "loadConfigByProperties", this, jo, inputStream)) return;
        Properties properties = new Properties();
        properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        properties.forEach((k, v) -> jo.put(k.toString(), v));
    }
}
