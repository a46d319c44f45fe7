/*
 * Holds one medium image URL, private, and hands it out with its i.pximg.net host swapped for a
 * proxy domain when one is given.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

import cc.dalvalix.catcat.utils.Utils;

/**
 * 用户信息-头像
 **/
public class ProfileImageUrls {
    public int code = 200;
    private String medium;

    public String getMedium(String proxy) {
        return getProxyUrl(medium, proxy);
    }

    /**
     * 获取代理Url
     * @param imgUrl 原始Url
     * @param proxy 代理域名，为空时不替换
     * @return 代理后的Url
     */
    private String getProxyUrl(String imgUrl, String proxy){
        // When Utils.isEmpty treats proxy as empty, the URL is returned unchanged; otherwise every
        // i.pximg.net occurrence becomes proxy.
        return Utils.isEmpty(proxy)?imgUrl:imgUrl.replace("i.pximg.net", proxy);
    }
}
