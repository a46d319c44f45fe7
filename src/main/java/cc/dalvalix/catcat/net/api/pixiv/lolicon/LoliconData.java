/*
 * Holds a deserialized API reply: its error text and the returned items.
 */
package cc.dalvalix.catcat.net.api.pixiv.lolicon;

public class LoliconData {
    String error;
    LoliconSetu[] data;

    public String getError() {
        return error;
    }

    public LoliconSetu[] getData() {
        return data;
    }
}
