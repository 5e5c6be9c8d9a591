/*
 * invoke writes the given user, possibly null, into the auth's currentUser field and replaces
 * whichever user was there.
 */
package unnamed;

import com.google.firebase.auth.FirebaseAuth;

/** Kind 0 makes the signed-in user the auth's current user. */
public final class AuthCompletionHandler {
    public final FirebaseAuth auth;
    public final int kind;

    public AuthCompletionHandler(FirebaseAuth auth, int kind) {
        this.auth = auth;
        this.kind = kind;
    }

    public void invoke(AuthUserData user) {
        auth.currentUser = user;
    }
}
