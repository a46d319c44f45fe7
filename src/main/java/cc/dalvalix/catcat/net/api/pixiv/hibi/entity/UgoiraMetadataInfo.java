/*
 * Holds ugoira metadata: one zip URL plus frames, each with a file and a delay. Every method reads
 * zip_urls.medium, so ugoira_metadata, zip_urls and medium must be set before any call. Its last
 * path segment keys three paths under Utils.cachePath: pixiv/ugoira/name,
 * pixiv/ugoira/stem_GIF.gif and pixiv/ugoira/cache/name; getProxy swaps the i.pximg.net host for a
 * given domain.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

import cc.dalvalix.catcat.utils.Utils;

import java.io.File;

public class UgoiraMetadataInfo {
    public UgoiraMetadata ugoira_metadata;

    public String getFileName(){
        // Takes the part after the last slash, so host/x/b.zip yields b.zip; the three path
        // methods repeat this extraction.
        return ugoira_metadata.zip_urls.medium.substring(ugoira_metadata.zip_urls.medium.lastIndexOf("/")+1);
    }

    public static class UgoiraMetadata{
        public ZipUrls zip_urls;
        /**
         * Defaults to an empty array so looping over frames works when none were set.
         */
        public Frame[] frames = new Frame[0];

        public static class ZipUrls{
            public String medium;
        }

        public static class Frame{
            public String file;
            public int delay;
        }
    }

    public String getProxy(String proxy){
        return ugoira_metadata.zip_urls.medium.replace("i.pximg.net", proxy);
    }

    /**
     * 获取Pixiv插画压缩包存储地址
     * @return 存储路径
     */
    public File getPixivUgoiraFile(){
        File file = new File(Utils.cachePath, "pixiv/ugoira/"+ugoira_metadata.zip_urls.medium.substring(ugoira_metadata.zip_urls.medium.lastIndexOf("/")+1));
        System.out.println(file);
        return file;
    }

    /**
     * 获取Pixiv插画gif存储地址
     * @return 存储路径
     */
    public File getPixivUgoiraGifFile(){
        // The next line needs a dot in this name: without one lastIndexOf returns -1 and substring
        // throws.
        String name = ugoira_metadata.zip_urls.medium.substring(ugoira_metadata.zip_urls.medium.lastIndexOf("/")+1);
        // The name without its extension. For example, "abc.zip" gives "abc_GIF.gif".
        File file = new File(Utils.cachePath, "pixiv/ugoira/"+name.substring(0, name.lastIndexOf("."))+"_GIF.gif");
        System.out.println(file);
        return file;
    }

    /**
     * 获取压缩包缓存地址
     */
    public File getPixivUgoiraCachePath(){
        // Same name as getPixivUgoiraFile but in the cache subfolder, so the two files never share
        // a path.
        File file = new File(Utils.cachePath, "pixiv/ugoira/cache/"+ugoira_metadata.zip_urls.medium.substring(ugoira_metadata.zip_urls.medium.lastIndexOf("/")+1));
        System.out.println(file);
        return file;
    }
}
