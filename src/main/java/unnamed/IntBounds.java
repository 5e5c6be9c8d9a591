package unnamed;

/** Bounds for int values. */
public final class IntBounds {
    /**
     * Caps value at max, so limit(12, 10) gives 10, while values at or below max pass unchanged.
     */
    public static int limit(int value, int max) {
        return value > max ? max : value;
    }
}
