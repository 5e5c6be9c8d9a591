/*
 * Call hasNext before each next, and next returns elements untyped.
 */
package unnamed;

/** Iterates over a lazily built sequence. */
public interface SequenceIterator {
    boolean hasNext();

    Object next();
}
