/*
 * Each call is answered through the sink, either with success or with notImplemented.
 */
package unnamed;

/** Answers the method calls of one channel. */
public interface ChannelCallHandler {
    void onMethodCall(ChannelCall call, MethodResultSink result);
}
