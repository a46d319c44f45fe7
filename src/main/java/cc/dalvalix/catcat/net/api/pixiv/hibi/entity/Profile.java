/*
 * Holds a user's detailed profile counts and text fields, and derives two values from
 * background_image_url: a copy with the host i.pximg.net swapped for a given domain, and a cache
 * file named after the URL's last path segment. Both derivations need background_image_url to be
 * non-null.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

import cc.dalvalix.catcat.utils.Utils;

import java.io.File;

/**
 * 用户信息详细
 **/
public class Profile {
    // 性别
    public String gender;
    // 生日
    public String birth;
    public String birth_day;
    public int birth_year;
    // 地区
    public String region;
    // 地址id
    public int address_id;
    // 国家代码
    public String country_code;
    // 职业
    public String job;
    public int job_id;
    // 关注用户数
    public int total_follow_users;
    // 好P友数
    public int total_mypixiv_users;
    // 插画数
    public int total_illusts;
    // 漫画
    public int total_manga;
    // 小说
    public int total_novels;
    // 公开收藏
    public int total_illust_bookmarks_public;
    // 插画系列
    public int total_illust_series;
    // 小说系列
    public int total_novel_series;
    // 推特名称
    public String twitter_account;
    // 背景图
    public String background_image_url;
    // 推特链接
    public String twitter_url;

    /**
     * Replaces every occurrence of i.pximg.net with proxy and makes no empty check, unlike
     * ProfileImageUrls.getProxyUrl.
     */
    public String getBackground_image_url(String proxy) {
        return background_image_url.replace("i.pximg.net", proxy);
    }

    /**
     * 获取Background_image_url存储路径
     * @return path
     */
    public File getBackgroundImageUrlPath(){
        // Keeps the text after the last slash, e.g. host/a/bg.jpg gives
        // cachePath/pixiv/user/background/bg.jpg; with no slash lastIndexOf gives -1, so the whole
        // URL becomes the name.
        File file = new File(Utils.cachePath, "pixiv/user/background/" + background_image_url.substring(background_image_url.lastIndexOf("/")+1));
        return file;
    }
}
