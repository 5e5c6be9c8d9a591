/*
 * Plays the engine's side against a real MainActivity: it serves a random 300000-byte APK from a
 * temporary folder through UpdateServer, sets up the activity, registers file-system stats,
 * listens on update/status, asks the storage channel for free bytes, then starts download job 1
 * and waits for it. The static helpers connect, call, download, finish, bytes and sha256 are
 * shared with UpdateTest, which relies on their synchronous replies and deterministic data.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.slipsnap.app.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The start: plays the engine's part against MainActivity, with the update server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Marker that call returns when a channel answers notImplemented, compared by identity.
     */
    static final Object NOT_IMPLEMENTED = new Object();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void start() throws Exception {
        Path folder = temp.getRoot().toPath();
        byte[] apk = bytes(300000);
        Files.write(folder.resolve("app-2.apk"), apk);
        UpdateServer server = new UpdateServer(folder);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File files = activity.getFilesDir();
        // Block counts are the folder's real total, free and usable bytes divided by 4096, so
        // StatFs queries on the files folder return them.
        ShadowStatFs.registerStats(files, (int) (files.getTotalSpace() / 4096), (int) (files.getFreeSpace() / 4096), (int) (files.getUsableSpace() / 4096));
        connect(activity);
        System.out.println("storage/freeBytes: " + call(activity, "storage", "freeBytes", null));
        download(activity, 1, server.url("app-2.apk"), "app-2.apk", apk.length, sha256(apk));
        // Robolectric's PackageInstaller shadow answers the committed session with setSessionSucceeds.
        finish();
        // Stops the HttpServer with no delay.
        server.server.stop(0);
    }

    static List<Object> connect(MainActivity activity) {
        List<Object> events = new ArrayList<>();
        ((Listener) activity.channels.get("update/status")).onConnected(event -> {
            System.out.println("update/status: " + event);
            events.add(event);
        });
        return events;
    }

    static Object call(MainActivity activity, String channel, String method, Object arguments) {
        // A one-slot array lets the anonymous sink store the reply; call reads it as soon as
        // onMethodCall returns, so a later answer is lost and null is returned.
        Object[] reply = {null};
        ((ChannelCallHandler) activity.channels.get(channel)).onMethodCall(new ChannelCall(method, arguments), new MethodResultSink() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        return reply[0];
    }

    static void download(MainActivity activity, int job, String url, String name, long size, String sha256) {
        // Map.of rejects null values, so sha256, which callers may pass as null, goes into the
        // mutable copy afterwards.
        Map<String, Object> arguments = new HashMap<>(Map.of("job", job, "url", url, "name", name, "size", size));
        arguments.put("sha256", sha256);
        call(activity, "update", "download", arguments);
    }

    /** Waits until the update job has ended, then delivers its status events. */
    static void finish() throws Exception {
        // get throws TimeoutException if the empty task has not run within 60 seconds; the Looper
        // is idled afterwards because status events are delivered on the main thread.
        UpdateManager.executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding Random with the size gives the same bytes on every run for a given size.
        new Random(size).nextBytes(data);
        return data;
    }

    static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte value : MessageDigest.getInstance("SHA-256").digest(data)) {
            // Two lowercase hex digits per byte, a negative byte formatted as its unsigned value,
            // giving 64 characters in all.
            hex.append(String.format("%02x", value));
        }
        return hex.toString();
    }
}
