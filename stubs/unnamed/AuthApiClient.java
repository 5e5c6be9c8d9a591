/*
 * Completes every request at once, assuming a MultiFactorRequest.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for the sign-in server: it accepts the second factor of a MultiFactorRequest. */
public final class AuthApiClient {
    public Task execute(NeedConfirmationRequest request) {
        MultiFactorRequest multiFactor = (MultiFactorRequest) request;
        AuthUserData user = new AuthUserData(multiFactor.pendingToken, multiFactor.tenantId);
        request.callback.invoke(user);
        return Tasks.forResult(user);
    }
}
