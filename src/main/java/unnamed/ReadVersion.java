/*
 * Wraps a long version so that it compares by value.
 */
package unnamed;

/** The version at which a document was read; NONE is before every read. */
public final class ReadVersion implements Comparable<ReadVersion> {
    /**
     * NONE has value 0, and DocumentRecord treats null data above NONE as missing and null data at
     * NONE as invalid.
     */
    public static final ReadVersion NONE = new ReadVersion(0L);
    public final long value;

    public ReadVersion(long value) {
        this.value = value;
    }

    /**
     * Equality, hashing and ordering all use only value, so two objects holding the same version
     * match as map keys.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof ReadVersion && value == ((ReadVersion) other).value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public int compareTo(ReadVersion other) {
        return Long.compare(value, other.value);
    }
}
