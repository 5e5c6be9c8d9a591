/*
 * Runs MainActivity's update and storage channels end to end against UpdateServer serving a random
 * 200000-byte APK. Each test gets a fresh activity connected to update/status, with events
 * collected in order, and an updates folder under its files. download starts job 1 and blocks
 * through StartApp.finish; values and last read fields from the collected event maps; answer plays
 * the installer's reply through the session's status PendingIntent.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.slipsnap.app.MainActivity;
import com.slipsnap.app.UpdateInstallReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/** The update jobs, from MainActivity's channels to the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    /**
     * The same 200000 random bytes on every run, served and compared against.
     */
    private final byte[] apk = StartApp.bytes(200000);
    private UpdateServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private List<Object> events;
    private File updates;

    @Before
    public void setUp() throws Exception {
        File served = temp.getRoot();
        Files.write(new File(served, "app-2.apk").toPath(), apk);
        server = new UpdateServer(served.toPath());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Connected before any download, so no status event is missed.
        events = StartApp.connect(activity);
        updates = new File(activity.getFilesDir(), "updates");
        // Made up front so tests can place part files or stale installers in it before
        // downloading.
        updates.mkdirs();
    }

    @After
    public void tearDown() {
        // Stops the server with no delay so nothing outlives the test.
        server.server.stop(0);
    }

    private void download(String path, String sha256) throws Exception {
        StartApp.download(activity, 1, server.url(path), "app-2.apk", apk.length, sha256);
        StartApp.finish();
    }

    private List<Object> values(String key) {
        List<Object> values = new ArrayList<>();
        // One field per event, null where an event lacks it, so the list stays aligned with
        // events.
        for (Object event : events) values.add(((Map<?, ?>) event).get(key));
        return values;
    }

    private Object last(String key) {
        // Reads the most recent event; throws if none arrived.
        return ((Map<?, ?>) events.get(events.size() - 1)).get(key);
    }

    /** Answers the committed session through its status PendingIntent, as the system does. */
    private void answer(Intent result) throws Exception {
        // Takes the first session, which is the one the preceding download committed.
        int session = activity.getPackageManager().getPackageInstaller().getAllSessions().get(0).getSessionId();
        Intent status = new Intent(activity, UpdateInstallReceiver.class).setAction("com.slipsnap.app.UPDATE_INSTALL_STATUS");
        // FLAG_NO_CREATE asks for the PendingIntent already made with the session id as request
        // code; send fills result's extras into it, which FLAG_MUTABLE allows.
        PendingIntent.getBroadcast(activity, session, status, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(activity, 0, result);
        // The receiver runs on the main Looper, so it is drained before any assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storageAnswersFreeBytesAndNothingElse() {
        // 100 total, 50 free, 40 available blocks: freeBytes reports the 40 available blocks times
        // the block size.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 50, 40);
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, StartApp.call(activity, "storage", "freeBytes", null));
        // Unknown methods answer notImplemented on both the storage and the update channel.
        assertSame(StartApp.NOT_IMPLEMENTED, StartApp.call(activity, "storage", "format", null));
        assertSame(StartApp.NOT_IMPLEMENTED, StartApp.call(activity, "update", "format", null));
    }

    @Test
    public void downloadIsVerifiedAndInstalled() throws Exception {
        download("app-2.apk", StartApp.sha256(apk));
        List<Object> statuses = values("status");
        // The last two statuses are installing then installed; every earlier event is progress.
        assertEquals(Arrays.asList("installing", "installed"), statuses.subList(statuses.size() - 2, statuses.size()));
        List<Object> percents = values("percent").subList(0, statuses.size() - 2);
        assertTrue(percents.size() > 1);
        // Progress percents number more than one, strictly rise and end at 100.
        for (int i = 1; i < percents.size(); i++) assertTrue((Integer) percents.get(i) > (Integer) percents.get(i - 1));
        assertEquals(100, percents.get(percents.size() - 1));
        // The installer session belongs to this app's own package.
        assertEquals(activity.getPackageName(), activity.getPackageManager().getPackageInstaller().getAllSessions().get(0).getAppPackageName());
        // The finished file stays under its name in updates with exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(updates, "app-2.apk").toPath()));
    }

    @Test
    public void refusedInstallFails() throws Exception {
        download("app-2.apk", StartApp.sha256(apk));
        // A STATUS_FAILURE reply ends with status failed, reason install, and the system's message
        // passed through.
        answer(new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "No space left"));
        assertEquals(Arrays.asList("failed", "install", "No space left"), Arrays.asList(last("status"), last("reason"), last("message")));
    }

    @Test
    public void confirmScreenStartsFromTheResumedActivity() throws Exception {
        download("app-2.apk", StartApp.sha256(apk));
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        Intent answer = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm);
        controller.pause();
        answer(answer);
        // While paused, a pending-user-action reply starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.resume();
        // After resume the confirm intent from the earlier reply is started.
        assertEquals(confirm.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
        answer(answer);
        // A reply arriving while resumed starts the confirm screen at once.
        assertEquals(confirm.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void partFileIsResumedWithRangeAndOtherInstallersGo() throws Exception {
        // 150000 of 200000 bytes already present: a resumed download starts from 75 percent, so
        // the first reported percent exceeds 75.
        Files.write(new File(updates, "app-2.apk.part").toPath(), Arrays.copyOf(apk, 150000));
        // A different version's installer, which the download removes.
        Files.write(new File(updates, "app-9.apk").toPath(), apk);
        download("app-2.apk", StartApp.sha256(apk));
        assertTrue((Integer) values("percent").get(0) > 75);
        assertArrayEquals(apk, Files.readAllBytes(new File(updates, "app-2.apk").toPath()));
        assertFalse(new File(updates, "app-9.apk").exists());
        assertEquals("installed", last("status"));
    }

    @Test
    public void serverErrorIsRetriedAndFullAnswerRestartsThePart() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Answers 503 with no body the first time, then 200 with the full APK, ignoring any Range
        // header.
        server.server.createContext("/plain/", exchange -> {
            boolean first = requests.getAndIncrement() == 0;
            exchange.sendResponseHeaders(first ? 503 : 200, first ? -1 : apk.length);
            if (!first) exchange.getResponseBody().write(apk);
            exchange.close();
        });
        // 1000 unrelated bytes as a part file; the final bytes equal the APK, so the full 200
        // answer rewrote the part instead of appending to it.
        Files.write(new File(updates, "app-2.apk.part").toPath(), StartApp.bytes(1000));
        download("plain/app-2.apk", StartApp.sha256(apk));
        // The 503 produces a first event of retrying with attempt 1.
        assertEquals("retrying", values("status").get(0));
        assertEquals(1, values("attempt").get(0));
        assertArrayEquals(apk, Files.readAllBytes(new File(updates, "app-2.apk").toPath()));
        assertEquals("installed", last("status"));
    }

    @Test
    public void badChecksumAndMissingFileFailAtOnce() throws Exception {
        // A checksum of a one-byte array never matches the APK: status failed, reason checksum,
        // and the updates folder ends empty.
        download("app-2.apk", StartApp.sha256(new byte[1]));
        assertEquals(Arrays.asList("failed", "checksum"), Arrays.asList(last("status"), last("reason")));
        assertEquals(0, updates.list().length);
        events.clear();
        // A file the server does not have fails with reason http in a single event, without any
        // retrying event.
        download("app-3.apk", null);
        assertEquals(Arrays.asList("failed", "http"), Arrays.asList(last("status"), last("reason")));
        assertEquals(1, events.size());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        server.server.createContext("/slow/", exchange -> {
            // Sends half the APK, flushes, then holds the connection open for two seconds, keeping
            // the download mid-transfer.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk, 0, 100000);
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        StartApp.download(activity, 1, server.url("slow/app-2.apk"), "app-2.apk", apk.length, null);
        // Polls up to 1000 times, 10 ms apart, draining the Looper until a first event shows the
        // download is running.
        for (int i = 0; i < 1000 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StartApp.call(activity, "update", "cancel", null);
        StartApp.finish();
        // Cancelling through the update channel ends the job with status failed, reason cancelled.
        assertEquals(Arrays.asList("failed", "cancelled"), Arrays.asList(last("status"), last("reason")));
    }

    @Test
    public void startClearsOtaFolderAndStaleInstallers() throws Exception {
        File ota = new File(activity.getFilesDir(), "ota_update/a");
        ota.mkdirs();
        new File(ota, "b.bin").createNewFile();
        for (String name : new String[]{"app.apk", "app-0.apk", "app-5.apk.part", "app-7.apk"}) {
            new File(updates, name).createNewFile();
        }
        // Starting another activity deletes the whole ota_update folder, including nested files.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ota.getParentFile().exists());
        String[] left = updates.list();
        Arrays.sort(left);
        // In updates, app.apk and app-0.apk are removed while app-5.apk.part and app-7.apk are
        // kept.
        assertArrayEquals(new String[]{"app-5.apk.part", "app-7.apk"}, left);
    }

    @Test
    public void statusReachesTheSinkOnTheMainThreadInOrderUntilDisconnected() throws Exception {
        Listener stream = (Listener) activity.channels.get("update/status");
        List<Object> seen = new ArrayList<>();
        // The sink records the status, or off main if it ran elsewhere, so the list proves
        // main-thread delivery.
        stream.onConnected(event -> seen.add(Looper.myLooper() == Looper.getMainLooper() ? ((Map<?, ?>) event).get("status") : "off main"));
        Thread poster = new Thread(() -> {
            UpdateManager.postStatus(3, "first");
            UpdateManager.postStatus(3, "second");
        });
        poster.start();
        poster.join();
        // Posts from the background thread reach the sink only once the Looper is drained, and in
        // posting order.
        shadowOf(Looper.getMainLooper()).idle();
        stream.onDisconnected(null);
        // After onDisconnected a post reaches no sink, so third never appears.
        UpdateManager.postStatus(3, "third");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second"), seen);
    }
}
