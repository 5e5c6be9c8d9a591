/*
 * ABORTED is the only code in this enum.
 */
package unnamed;

/** Why a transaction failed. */
public enum FailureCode {
    ABORTED
}
