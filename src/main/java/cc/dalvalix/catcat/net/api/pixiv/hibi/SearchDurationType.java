/*
 * Time spans for search; value is the string sent as duration.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi;

public enum SearchDurationType {
    DAY("within_last_day", "一天内"),
    WEEK("within_last_week", "一周内"),
    MONTH("within_last_month", "一个月内");

    public String value;
    public String desc;

    SearchDurationType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Returns the Chinese label, so callers must pass value, not the constant, to search.
     */
    public String toString() {
        return desc;
    }
}
