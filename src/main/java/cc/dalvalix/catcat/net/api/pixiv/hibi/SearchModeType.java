/*
 * Match modes for search; value is the string sent as mode.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi;

public enum SearchModeType {
    PARTIAL_MATCH_FOR_TAGS("partial_match_for_tags", "标签部分一致"),
    EXACT_MATCH_FOR_TAGS("exact_match_for_tags", "标签完全一致"),
    TITLE_AND_CAPTION("title_and_caption", "标题说明文"),;

    public String value;
    public String desc;

    SearchModeType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Gives the Chinese label for display; search needs value instead.
     */
    public String toString() {
        return desc;
    }
}
