/*
 * Builds insertion-ordered maps from pairs. A repeated key keeps its first position but takes the
 * last value.
 */
package collections;

import core.KeyValuePair;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils {
    /**
     * A map with the pairs in their given order.
     */
    public static <K, V> Map<K, V> mapOf(KeyValuePair... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (KeyValuePair pair : pairs) {
            map.put((K) pair.first, (V) pair.second);
        }
        return map;
    }
}
