/*
 * Runs one SauceNao image search: fetches the URL that the SauceNao request builds, parses the
 * JSON into SauceNAO, and returns it only when the header status equals SUCCESS.
 */
package cc.dalvalix.catcat.net.api.sauceNao;

import cc.dalvalix.catcat.net.api.sauceNao.sauce.SauceNAO;
import cc.dalvalix.catcat.utils.Utils;
import cc.dalvalix.catcat.utils.okhttp.OkHttpUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h1>SauceNao API</h1>
 * SauceNao是用于识别动漫图的搜图网站
 */
public class SauceNaoAPI {
    private static Logger logger = LoggerFactory.getLogger(SauceNaoAPI.class.getName());

    /**
     * 发送请求进行图片搜索
     */
    public static SauceNAO search(SauceNao sauceNao) throws IOException {
        logger.info("SauceNaoAPI>>开始搜索>>"+sauceNao.getImageUrl());
        // 发送请求获取响应内容
        String json = OkHttpUtils.getStr(sauceNao.getUrl());

        // 尝试解析数据
        SauceNAO sauceNAO = Utils.toClass(json, SauceNAO.class);

        // Any non-zero status, negative or positive, becomes an IOException carrying the server's
        // message, so callers get back only successful responses.
        if(sauceNAO.getHeader().getStatus() != SauceNAO.SUCCESS){
            throw new IOException("结果获取失败>>\n"+ sauceNAO.getHeader().getMessage());
        }

        return sauceNAO;
    }
}
