/*
 * Exercises DispatchingCallback kinds as play-services listeners for sign-in: completion kinds 0
 * to 5 wrap a ResultContinuation, failure kinds 8 to 10 name their errors, success kinds forward
 * the value, and kind 0 over a ResolverRegistry resolves a second factor. Listeners run on the
 * main thread, so next drains the main Looper and takes the oldest recorded kotlin Result,
 * returning its value field: the plain value on success or a Result.Failure holding the exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Result;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in callbacks, run through play-services tasks and the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final List<Object> results = new ArrayList<>();

    private Object next() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Result) results.remove(0)).value;
    }

    private Object complete(int kind, Task task) {
        // The ResultContinuation pushes each completion's outcome into results.
        task.addOnCompleteListener(new DispatchingCallback(new ResultContinuation(results::add, 0), kind));
        return next();
    }

    private Object resolve(Object... arguments) {
        new DispatchingCallback(new ResolverRegistry(), 0).resolveSignIn(Arrays.asList(arguments), results::add);
        return next();
    }

    @Test
    public void completedTasksGiveEachKindsValue() {
        // Kinds 0, 3 and 4 answer Unit for a completed task, whatever its null value.
        for (int kind : new int[]{0, 3, 4}) assertSame(Unit.INSTANCE, complete(kind, Tasks.forResult(null)));
        AuthResultHolder authResult = new AuthResultHolder("pending");
        // Kind 1 stores the auth result in ResolverRegistry.authResults and returns a TokenHandle
        // whose id finds that same object.
        assertSame(authResult, ResolverRegistry.authResults.get(((TokenHandle) complete(1, Tasks.forResult(authResult))).id));
        // Kind 2 gives the uid-then-tenant list from UserMapper.
        assertEquals(Arrays.asList("uid-1", "tenant-1"), complete(2, Tasks.forResult(new AuthUserData("uid-1", "tenant-1"))));
        SessionData session = new SessionData("key-1", 30, 6, 99L, "label");
        // Kind 5 caches the session under its key and returns a SessionInfo with the same field
        // values.
        SessionInfo info = (SessionInfo) complete(5, Tasks.forResult(session));
        assertSame(session, SessionCache.entries.get("key-1"));
        assertEquals(Arrays.asList(30, 6, 99L, "label", "key-1"), Arrays.asList(info.interval, info.length, info.deadline, info.label, info.key));
    }

    @Test
    public void failedTasksGiveTheMappedFailureForEveryKind() {
        // Every completion kind maps a plain exception to code unknown with the original message
        // offline.
        for (int kind = 0; kind <= 5; kind++) {
            MappedException error = (MappedException) ((Result.Failure) complete(kind, Tasks.forException(new IllegalStateException("offline")))).exception;
            assertEquals(Arrays.asList("unknown", "offline"), Arrays.asList(error.code, error.getMessage()));
        }
        MappedException denied = new MappedException("denied", "No");
        // An exception that already is a MappedException arrives as that same object.
        assertSame(denied, ((Result.Failure) complete(0, Tasks.forException(denied))).exception);
    }

    @Test
    public void failuresAreNamedByKind() {
        for (int kind : new int[]{8, 10, 9}) {
            // Listeners are added as 8, 10, 9 and results arrive in that order:
            // clearAuthorizationToken, revokeAccess, then kind 9's AuthError as a plain value
            // rather than a Failure.
            Tasks.forException(new Exception("gone")).addOnFailureListener(new DispatchingCallback((ErrorCallback) results::add, kind));
        }
        PlatformException clear = (PlatformException) ((Result.Failure) next()).exception;
        assertEquals(Arrays.asList("clearAuthorizationToken failed", "gone"), Arrays.asList(clear.code, clear.getMessage()));
        assertEquals("revokeAccess failed", ((PlatformException) ((Result.Failure) next()).exception).code);
        AuthError error = (AuthError) next();
        assertEquals(Arrays.asList(AuthErrorType.AUTHORIZE_FAILURE, "gone"), Arrays.asList(error.type, error.message));
    }

    @Test
    public void successValuesReachEachKindsTarget() {
        Object value = new Object();
        ResultConsumer result = results::add;
        Callback callback = results::add;
        // Each pair is kind then target; the same number can expect a different target type here
        // than on a failure listener, e.g. 9 takes a Callback.
        Object[][] targets = {{14, result}, {13, result}, {11, (ValueConsumer) results::add}, {9, callback}, {7, callback},
                {6, (SuccessHandler) results::add}, {5, callback}};
        for (Object[] target : targets) Tasks.forResult(value).addOnSuccessListener(new DispatchingCallback(target[1], (Integer) target[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the seven targets got the same object exactly once, after the Looper was
        // drained.
        assertEquals(Collections.nCopies(targets.length, value), results);
    }

    @Test
    public void secondFactorSignsInTheResolversApp() {
        // Arguments are resolver id, a phone assertion input and a stored assertion id; with a
        // phone input the resolver's app signs in as the pending uid.
        ResolverRegistry.resolvers.put("phone", new ResolverInfo("app-phone", new AuthResultHolder("pending-1"), new FactorSession()));
        // The answer is uid then tenant, null here because that app's auth has no tenant set.
        assertEquals(Arrays.asList("pending-1", null), resolve("phone", new PhoneAssertionInput("verification", "123456"), null));
        assertEquals("pending-1", FirebaseAuth.getInstance(FirebaseAppHandle.forName("app-phone")).currentUser.uid);
        // The tenant in the answer comes from the app's FirebaseAuth instance, not from the
        // resolver.
        FirebaseAuth.getInstance(FirebaseAppHandle.forName("app-totp")).tenantId = "tenant-9";
        ResolverRegistry.assertions.put("totp", new TotpFactorAssertion("654321"));
        ResolverRegistry.resolvers.put("otp", new ResolverInfo("app-totp", new AuthResultHolder("pending-2"), null));
        // With no phone input the third argument selects the stored TOTP assertion instead.
        assertEquals(Arrays.asList("pending-2", "tenant-9"), resolve("otp", null, "totp"));
    }

    @Test
    public void unknownResolverAndEmptyTokenAreRefused() {
        // An unknown resolver id is reported as a Result.Failure with message Resolver not found,
        // not thrown.
        assertEquals("Resolver not found", ((Result.Failure) resolve("nobody", null, null)).exception.getMessage());
        ResolverRegistry.resolvers.put("empty", new ResolverInfo("app-empty", new AuthResultHolder(""), null));
        ResolverRegistry.assertions.put("code", new TotpFactorAssertion("111111"));
        // An empty pending token surfaces as IllegalArgumentException from resolve, and no user is
        // signed in to that app.
        assertThrows(IllegalArgumentException.class, () -> resolve("empty", null, "code"));
        assertNull(FirebaseAuth.getInstance(FirebaseAppHandle.forName("app-empty")).currentUser);
    }
}
