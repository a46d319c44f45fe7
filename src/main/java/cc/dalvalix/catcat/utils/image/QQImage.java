/*
 * Fetches images into a local cache directory and reads them as BufferedImage or hands back the
 * file: message images by MD5, group avatars by group number and member avatars by account number.
 * Each lookup first checks for a cached file and otherwise downloads through NetUtils at high
 * weight. That download writes the file to the cache path, so the next call finds it there.
 */
package cc.dalvalix.catcat.utils.image;

import cc.dalvalix.catcat.utils.NetUtils;
import cc.dalvalix.catcat.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QQImage {
    //获取日志对象
    private static Logger logger = LoggerFactory.getLogger(QQImage.class.getName());

    /**
     * The subfolders image/, group/ and member/ under this path keep the three kinds of image
     * apart.
     */
    public static File IMAGE_CACHE_PATH = new File(Utils.cachePath, "image/cache/");

    /**
     * 请求QQ图片
     * @param md5 QQ图片md5
     * @return 图片的BufferedImage对象，本地有缓存则直接进行读取
     */
    public static BufferedImage getImage(String md5) throws IOException {
        //读取缓存图片
        File file = new File(IMAGE_CACHE_PATH, "image/" + md5);
        // A cached file of any length is read directly here, while fileDownload would first delete
        // an empty one.
        if(file.exists() && file.isFile()){
            logger.info("返回缓存图片：" + file);
            return ImageIO.read(file);
        }
        //不存在，进行http请求
        File imageFile = NetUtils.INSTANCE.fileDownload(Utils.getImageUrlStr(md5), file, NetUtils.Weight.high);
        return ImageIO.read(imageFile);
    }

    public static File getImageFile(String md5) throws IOException {
        //读取缓存图片
        File file = new File(IMAGE_CACHE_PATH, "image/" + md5);
        // No local check here: fileDownload's own check returns an existing non-empty file without
        // downloading it.
        return NetUtils.INSTANCE.fileDownload(Utils.getImageUrlStr(md5), file, NetUtils.Weight.high);
    }

    /**
     * 获取群头像
     * @param group 群号
     * @return 群头像 BufferedImage
     * @throws IOException 获取头像异常
     */
    public static BufferedImage getGroupHeadImage(long group) throws IOException {
        return ImageIO.read(getGroupHeadFile(group));
    }

    /**
     * 获取群头像文件
     * @param group 群号
     * @return 群头像文件
     * @throws IOException 获取头像异常
     */
    public static File getGroupHeadFile(long group) throws IOException {
        File file = new File(IMAGE_CACHE_PATH, "group/" + group);
        // The folder is made before the check, so the download's temporary file has a directory to
        // go into.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        if(file.exists() && file.isFile()){
            return file;
        }
        return downloadGroupHeadImage(group, file);
    }
    private static File downloadGroupHeadImage(long group, File outputFile) throws IOException {
        String url = "https://p.qlogo.cn/gh/" + group + "/" + group + "/640";
        return NetUtils.INSTANCE.fileDownload(url, outputFile, NetUtils.Weight.high);
    }

    /**
     * 获取成员头像
     * @param qq QQ号
     * @return 群成员头像图片
     * @throws IOException 文件获取异常
     */
    public static BufferedImage getMemberHeadImage(long qq) throws IOException {
        // ImageIO.read returns null when the file is not a readable image, so callers can get null
        // here.
        return ImageIO.read(getMemberHeadFile(qq));
    }

    /**
     * 获取成员头像文件
     * @param qq QQ号
     * @return 群成员头像文件
     * @throws IOException 文件获取异常
     */
    public static File getMemberHeadFile(long qq) throws IOException {
        File file = new File(IMAGE_CACHE_PATH, "member/" + qq);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        if(file.exists() && file.isFile()){
            return file;
        }
        return downloadMemberHeadImage(qq, file);
    }
    private static File downloadMemberHeadImage(long qq, File outputFile) throws IOException {
        String url = "http://q1.qlogo.cn/g?b=qq&nk=" + qq + "&s=640";
        return NetUtils.INSTANCE.fileDownload(url, outputFile, NetUtils.Weight.high);
    }
}
