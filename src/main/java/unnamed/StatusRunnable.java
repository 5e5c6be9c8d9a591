/*
 * Forwards a status value on the main thread; only kind 2 sends, UpdateManager.channel is read
 * once into a local so the null check and the send see the same channel, and nothing is sent while
 * it is null.
 */
package unnamed;

/** Runs on the main thread; kind 2 sends {@code data} to the connected status channel. */
public final class StatusRunnable implements Runnable {
    public final Object data;
    public final int kind;

    public StatusRunnable(Object data, int kind) {
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        Channel channel = UpdateManager.channel;
        if (kind == 2 && channel != null) {
            channel.success(data);
        }
    }
}
