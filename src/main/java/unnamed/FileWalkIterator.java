/*
 * Collects the whole tree depth first into a list in the constructor, with children before their
 * folder, then hands out the entries one by one.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

/** Every file and folder under a walk's root, each folder after its contents and the root last. */
public final class FileWalkIterator implements SequenceIterator {
    private final ArrayList<File> files = new ArrayList<>();
    private int index;

    public FileWalkIterator(FileWalk walk) {
        add(walk.root);
    }

    private void add(File file) {
        // listFiles gives null for a plain file or an unreadable folder, and that entry is then
        // treated as a leaf.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child);
            }
        }
        if (file.exists()) {
            files.add(file);
        }
    }

    @Override
    public boolean hasNext() {
        return index < files.size();
    }

    @Override
    public Object next() {
        // Call hasNext first, because get past the end throws IndexOutOfBoundsException.
        return files.get(index++);
    }
}
