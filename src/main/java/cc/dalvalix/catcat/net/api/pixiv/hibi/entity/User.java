/*
 * Holds a user's id, name, account, comment and profile image URLs, and maps the id to a cache
 * file. The private fields are readable only through getters.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

import cc.dalvalix.catcat.utils.Utils;

import java.io.File;

/**
 * 用户信息-简单
 **/
public class User {
    public int code = 200;
    private long id;
    private String name;
    private String account;
    public String comment;
    private ProfileImageUrls profile_image_urls;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public ProfileImageUrls getProfile_image_urls() {
        return profile_image_urls;
    }

    /**
     * 获取用户头像路径
     */
    public File getPixivUserHeadImagePath(){
        // Uses the id as both folder and file name, e.g. id 42 gives cachePath/pixiv/user/42/42,
        // with no extension.
        File file = new File(Utils.cachePath, "pixiv/user/"+id+"/"+id);
        return file;
    }
}
