/*
 * Program-level helpers. Some forward to the core utilities; others hash a file as MD5 and turn
 * the hash into an image id or a download URL. The rest check that URL with a GET, draw bounded
 * random ints and format byte counts.
 */
package cc.dalvalix.catcat.utils;

import cc.dalvalix.catcat.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ThreadLocalRandom;

import okhttp3.Response;

/**
 * 工具类
 */
public class Utils {
    /**
     * 缓存目录
     */
    public static File cachePath = cc.dalvalix.catcat.core.utils.Utils.cacheDir;

    public static boolean isEmpty(String str) {
        return cc.dalvalix.catcat.core.utils.Utils.isEmpty(str);
    }

    public static <T> T toClass(String json, Class<T> type) {
        return cc.dalvalix.catcat.core.utils.Utils.toClass(json, type);
    }

    /**
     * 随机数，包含两端
     */
    public static int getRandom(int min, int max) {
        // nextInt excludes its upper bound, hence max + 1; min equal to max always gives min, and
        // min above max throws.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * 文件md5，大写十六进制
     */
    public static String getFileMD5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder md5 = new StringBuilder();
            // Each byte, negative ones included, becomes exactly two uppercase hex digits, so the
            // result has 32 characters.
            for (byte b : digest) md5.append(String.format("%02X", b));
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * QQ图片服务器是否已有该图片
     */
    public static boolean imageEnableTX(String md5) {
        try (Response response = OkHttpUtils.get(getImageUrlStr(md5))) {
            // Any 2xx answer counts as present, and any IOException counts as absent.
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 图片id：{md5 按 8-4-4-4-12 分段}.jpg
     */
    public static String getImageId(File file) throws IOException {
        String md5 = getFileMD5(file);
        // Splits the 32-character hash at 8, 12, 16 and 20, giving groups of 8, 4, 4, 4 and 12
        // characters.
        return "{" + md5.substring(0, 8) + "-" + md5.substring(8, 12) + "-" + md5.substring(12, 16) + "-"
                + md5.substring(16, 20) + "-" + md5.substring(20) + "}.jpg";
    }

    /**
     * QQ图片地址
     */
    public static String getImageUrlStr(String md5) {
        // Uppercasing lets callers pass the hash in either case.
        return "https://gchat.qpic.cn/gchatpic_new/0/0-0-" + md5.toUpperCase() + "/0";
    }

    /**
     * 字节数转为带单位的文字，如 1.50MB
     */
    public static String unitConversion(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below it or the unit is GB; 1572864 bytes becomes
        // 1536, then 1.5, printed as 1.50MB, and a terabyte or more stays in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.2f%s", value, units[unit]);
    }
}
