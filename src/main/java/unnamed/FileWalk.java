/*
 * Holds the root that FileWalkIterator walks.
 */
package unnamed;

import java.io.File;

/** The tree of files and folders under a root. */
public final class FileWalk {
    public final File root;

    public FileWalk(File root) {
        this.root = root;
    }
}
