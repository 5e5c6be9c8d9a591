/*
 * onConnected hands over the channel that events are pushed to.
 */
package unnamed;

/** A status stream that the engine connects to and disconnects from. */
public interface Listener {
    void onConnected(Channel channel);

    void onDisconnected(Object arguments);
}
