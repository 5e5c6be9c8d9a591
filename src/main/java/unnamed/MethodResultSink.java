/*
 * A call is answered with a result through success, or with notImplemented.
 */
package unnamed;

/** The engine's side of a method call: where its answer goes. */
public interface MethodResultSink {
    void success(Object result);

    void notImplemented();
}
