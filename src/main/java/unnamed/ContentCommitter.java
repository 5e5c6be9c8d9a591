/*
 * Passes the payload straight to the target and returns whatever content it did not take.
 */
package unnamed;

/** Hands content to the editor that receives it. */
public final class ContentCommitter {
    public static Object receiveContent(InputConnectionTarget target, Object payload) {
        return target.onReceiveContent(payload);
    }
}
