/*
 * Static helpers for building maps.
 */
package unnamed;

import java.util.Map;

/** Helpers for building maps. */
public final class MapUtil {
    /** The HashMap capacity that holds {@code size} entries without growing. */
    public static int capacity(int size) {
        // Keeps size entries under the 0.75 load factor: 12 gives 12/0.75+1 = 17, and sizes below
        // 3 simply give size+1.
        return size < 3 ? size + 1 : (int) (size / 0.75f + 1f);
    }

    public static void putAll(Map map, Param... params) {
        for (Param param : params) {
            map.put(param.first, param.second);
        }
    }
}
