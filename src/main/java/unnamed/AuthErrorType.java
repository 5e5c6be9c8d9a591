/*
 * AUTHORIZE_FAILURE is the only kind, so a switch over this enum has one case.
 */
package unnamed;

/** The kinds of AuthError. */
public enum AuthErrorType {
    AUTHORIZE_FAILURE
}
