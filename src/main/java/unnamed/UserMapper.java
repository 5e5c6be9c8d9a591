/*
 * Builds a fixed-size two-element list, uid then tenantId; Arrays.asList keeps a null tenant in
 * place.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

/** Turns a user into the message that the caller receives. */
public final class UserMapper {
    public static List<Object> toMessage(AuthUserData user) {
        return Arrays.asList(user.uid, user.tenantId);
    }
}
