/*
 * Raw map from DocumentPathKey to the first ReadVersion seen; documents without data map to
 * ReadVersion.NONE.
 */
package unnamed;

import java.util.HashMap;

/** A transaction's reads: the first version read of each document. */
public final class TransactionState {
    public final HashMap readVersions = new HashMap();
}
