/*
 * Immutable pair of the called method's name and its arguments, which are held untyped.
 */
package unnamed;

/** A method call that the engine sends over a channel. */
public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
