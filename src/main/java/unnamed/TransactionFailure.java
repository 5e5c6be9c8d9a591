/*
 * Checked exception carrying a FailureCode; DatabaseTest expects ABORTED when a re-read document's
 * version changed.
 */
package unnamed;

/** A transaction that cannot go on. */
public final class TransactionFailure extends Exception {
    public final FailureCode code;

    public TransactionFailure(String message, FailureCode code) {
        super(message);
        this.code = code;
    }
}
