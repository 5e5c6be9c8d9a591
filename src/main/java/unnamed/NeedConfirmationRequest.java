/*
 * Base for sign-in requests. Its app, callback and session are set after construction, and app is
 * set through setApp.
 */
package unnamed;

/** A request to the sign-in server, answered through its callback. */
public abstract class NeedConfirmationRequest {
    public FirebaseAppHandle app;
    public AuthCompletionHandler callback;
    public FactorSession session;

    public void setApp(FirebaseAppHandle app) {
        this.app = app;
    }
}
