/*
 * Holds an Illust array, empty by default, with a code defaulting to 200 and a next_url string.
 */
package cc.dalvalix.catcat.net.api.pixiv.hibi.entity;

import java.util.ArrayList;

/**
 * 插画信息-列表
 **/
public class IllustList {
    public int code = 200;
    public Illust[] illusts = new Illust[0];
    public String next_url;

    /**
     * Copies the array into a new list on each call, so edits to the list leave illusts unchanged;
     * a null array throws in the loop.
     */
    public ArrayList<Illust> getIllusts() {
        ArrayList<Illust> list = new ArrayList<>();
        for (Illust illust : illusts) {
            list.add(illust);
        }
        return list;
    }
}
