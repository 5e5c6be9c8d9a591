/*
 * IOException that carries a short reason code next to its message, so handlers can tell failure
 * kinds apart.
 */
package unnamed;

import java.io.IOException;

/** A download failure that is not retried; {@code reason} is posted with the "failed" status. */
public final class DownloadException extends IOException {
    public final String reason;

    public DownloadException(String reason, String message) {
        super(message);
        this.reason = reason;
    }
}
