/*
 * Carries an authorization failure as a plain value: its type, a readable message and optional
 * details of any shape, all fixed at construction.
 */
package unnamed;

/** An authorization error passed to the caller as a plain value. */
public final class AuthError {
    public final AuthErrorType type;
    public final String message;
    public final Object details;

    public AuthError(AuthErrorType type, String message, Object details) {
        this.type = type;
        this.message = message;
        this.details = details;
    }
}
