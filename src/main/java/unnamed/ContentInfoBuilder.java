/*
 * Lets one call path build the payload on any API level: set the link and extras, then call build.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

/** Builds the payload of committed content. */
public interface ContentInfoBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    Object build();
}
