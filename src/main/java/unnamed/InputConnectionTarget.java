package unnamed;

/** The editor that receives committed content; handed in by the editor. */
public interface InputConnectionTarget {
    /** Returns what it did not take, or null when it took it all. */
    Object onReceiveContent(Object payload);
}
