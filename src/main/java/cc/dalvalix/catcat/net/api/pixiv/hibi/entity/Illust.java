/*
 * Binds an illustration from JSON with snake_case fields and picks the original image URL of a
 * page. It can rewrite that URL's host to an optional proxy, and it names the cached file after
 * the original URL.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

import cc.dalvalix.catcat.utils.Utils;

import java.io.File;

/**
 * 插画信息
 **/
public class Illust {
    public long id;
    public String title;
    public int page_count;
    public MetaSinglePage meta_single_page;
    public MetaPage[] meta_pages = new MetaPage[0];
    // 代理域名，为空时不替换
    private String proxy;

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    /**
     * 原图地址：单页作品取 meta_single_page，多页作品取第 page 页
     */
    private String getOriginalUrl(int page) {
        // A work with no meta_pages counts as single-page and ignores page; otherwise page must
        // lie from zero to the page array's length minus one.
        return meta_pages.length == 0 ? meta_single_page.original_image_url : meta_pages[page].image_urls.getOriginal();
    }

    public String getProxyUrl(int page) {
        String url = getOriginalUrl(page);
        // Every occurrence of the host is swapped for the proxy.
        return Utils.isEmpty(proxy) ? url : url.replace("i.pximg.net", proxy);
    }

    /**
     * 获取第 page 页原图的存储路径，以原图文件名命名
     */
    public File getOutputPath(int page) {
        String url = getOriginalUrl(page);
        // Uses the unproxied URL, so the file name stays the same with or without a proxy; a URL
        // ending in /1002_p0.png gives pixiv/illust/1002_p0.png.
        return new File(Utils.cachePath, "pixiv/illust/" + url.substring(url.lastIndexOf("/") + 1));
    }

    public static class MetaSinglePage {
        public String original_image_url;
    }

    public static class MetaPage {
        public Image_urls image_urls;
    }
}
