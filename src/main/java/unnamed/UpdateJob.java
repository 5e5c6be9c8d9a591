/*
 * State of one update download: id, url and expected size are fixed, with expectedSize a Long that
 * may be null; cancelled and connection may be touched from other threads, hence the atomic flag
 * and the volatile field.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/** One update download, from its link to the installer. */
public final class UpdateJob {
    public final int id;
    public final String url;
    public final Long expectedSize;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public volatile HttpURLConnection connection;

    public UpdateJob(int id, String url, Long expectedSize) {
        this.id = id;
        this.url = url;
        this.expectedSize = expectedSize;
    }
}
