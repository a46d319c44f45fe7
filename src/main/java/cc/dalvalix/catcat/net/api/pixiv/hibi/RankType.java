/*
 * Ranking modes for getRank. Each holds the mode string the API expects, a Chinese label, and
 * whether it is an R18 ranking.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi;

public enum RankType {
    /**
     * 排行榜类型
     */
    WEEK("周榜", "week", false),
    DAY("日榜", "day", false),
    MONTH("月榜", "month", false),
    DAY_MALE("男性向日榜", "day_male", false),
    DAY_FEMALE("女性向日榜", "day_female", false),
    WEEK_ORIGINAL("原创周榜", "week_original", false),
    WEEK_ROOKIE("新人周榜", "week_rookie", false),
    DAY_R18("日榜R18", "day_r18", true),
    DAY_MALE_R18("男性向日榜R18", "day_male_r18", true),
    DAY_FEMALE_R18("女性向日榜R18", "day_female_r18", true),
    WEEK_R18("周榜R18", "week_r18", true),
    WEEK_R18G("周榜R18G", "week_r18g", true),;

    private String value;
    private String desc;
    private boolean isR18;

    /**
     * Arguments come in the order desc, value, isR18, unlike the other enums here, which take
     * value first. New constants must follow this order.
     */
    RankType(String desc, String value, boolean isR18){
        this.desc = desc;
        this.value = value;
        this.isR18 = isR18;
    }

    /**
     * This string, not the constant itself, is what gets passed as mode to getRank.
     */
    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * True only for the five constants marked R18 or R18G.
     */
    public boolean isR18() {
        return isR18;
    }
}
