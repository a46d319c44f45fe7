/*
 * Holds search Illust results, an empty array by default, with a code defaulting to 200, a
 * next_url and a long search_span_limit.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

import java.util.ArrayList;

public class SearchResult {
    public int code = 200;
    public Illust[] illusts = new Illust[0];
    public String next_url;
    public long search_span_limit;

    /**
     * Builds a fresh list copy on every call, so changing the list never touches illusts.
     */
    public ArrayList<Illust> getIllusts() {
        ArrayList<Illust> list = new ArrayList<>();
        for (Illust illust : illusts) {
            list.add(illust);
        }
        return list;
    }
}
