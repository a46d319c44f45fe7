/*
 * Formats a date by pattern, with a fresh SimpleDateFormat on every call.
 */
package cc.dalvalix.catcat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtils {
    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
