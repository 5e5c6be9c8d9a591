/*
 * Thin wrapper over the platform's InputContentInfo: each getter forwards to it, and getInfo
 * returns the wrapped object itself.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** Content that a keyboard commits, read through the platform's InputContentInfo. */
public class InputContentSource {
    private final InputContentInfo info;

    public InputContentSource(InputContentInfo info) {
        this.info = info;
    }

    /**
     * Asks the platform for temporary read access to the content URI, so call it before reading
     * that URI.
     */
    public void requestPermission() {
        info.requestPermission();
    }

    public InputContentInfo getInfo() {
        return info;
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }
}
