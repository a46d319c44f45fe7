/*
 * String-keyed bag of values with case-insensitive keys, because every save and get lowercases the
 * key. A null key throws NullPointerException.
 */
package cc.dalvalix.catcat.core.contact;

import java.util.HashMap;
import java.util.Map;

public class DefaultContext {
    private Map<String, Object> context = new HashMap<>();

    public void save(String key, Object value){
        context.put(key.toLowerCase(), value);
    }
    public <T> T get(String key){
        return (T) context.get(key.toLowerCase());
    }
    /**
     * A key saved with a null value returns null, not defaultValue, because HashMap.getOrDefault
     * falls back only when the key is absent.
     */
    public <T> T get(String key, T defaultValue){
        return (T) context.getOrDefault(key.toLowerCase(), defaultValue);
    }
}
