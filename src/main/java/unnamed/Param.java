/*
 * Immutable untyped pair, and MapUtil.putAll uses first as the key and second as the value.
 */
package unnamed;

/** A pair of values, such as a status entry's name and value. */
public final class Param {
    public final Object first;
    public final Object second;

    public Param(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
