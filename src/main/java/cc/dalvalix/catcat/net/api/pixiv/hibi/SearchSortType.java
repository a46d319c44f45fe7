/*
 * Sort orders for search; value is the string sent as order.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi;

public enum SearchSortType {
    DATE_DESC("date_desc", "按日期倒序"),
    DATE_ASC("date_asc", "按日期正序"),
    POPULAR_DESC("popular_desc", "受欢迎降序(Premium功能)"),;

    public String value;
    public String desc;

    SearchSortType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Shows the Chinese label; pass value to search.
     */
    public String toString() {
        return desc;
    }
}
