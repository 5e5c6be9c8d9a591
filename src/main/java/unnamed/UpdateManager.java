/*
 * Runs update downloads requested over a method channel. A "download" call records the job as
 * currentJob and queues runJob on a single worker thread, so jobs run one after another in arrival
 * order; "cancel" sets the current job's flag and disconnects its open connection. runJob chains
 * cleanupOldUpdates, downloadWithRetry, verifyChecksum and installPackage, and any failure becomes
 * a "failed" status. Every status goes through postStatus, which posts a map to the main looper.
 * appContext must be set before a job runs, and launchPendingInstall uses pendingIntent,
 * pendingJobId and activity.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.slipsnap.app.MainActivity;
import com.slipsnap.app.UpdateInstallReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads, verifies and installs app updates, posting each job's status on the main thread.
 */
public final class UpdateManager implements Listener, ChannelCallHandler {

    /**
     * The one instance that is registered as listener and call handler; every field and helper it
     * uses is static.
     */
    public static final UpdateManager INSTANCE = new UpdateManager();

    /**
     * Status maps are posted here, so they are delivered on the main thread and not on the
     * download thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so a second download call waits behind the running job and two jobs never
     * run at once.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by onConnected and cleared by onDisconnected.
     */
    public static Channel channel = null;
    /**
     * runJob reads this without a null check; cleanupOldUpdates returns early when it is null.
     */
    public static Context appContext = null;
    public static MainActivity activity = null;
    /**
     * Written by download calls and read by cancel; volatile so the read sees the latest job
     * across threads. A newer download replaces it, so cancel only reaches the newest job.
     */
    public static volatile UpdateJob currentJob = null;
    // An install screen waiting for an activity to start it.
    public static Intent pendingIntent = null;
    /**
     * Job id reported as failed if launchPendingInstall cannot start pendingIntent.
     */
    public static int pendingJobId = 0;

    @Override
    public final void onConnected(Channel channel) {
        UpdateManager.channel = channel;
    }

    @Override
    public final void onDisconnected(Object arguments) {
        channel = null;
    }

    @Override
    public final void onMethodCall(ChannelCall call, MethodResultSink result) {
        if (call.method.equals("download")) {
            Map<?, ?> arguments = (Map<?, ?>) call.arguments;
            Number size = (Number) arguments.get("size");
            // The "job" entry must be present, because intValue is called on it; a missing "size"
            // leaves expectedSize null, and progress then depends on the server's Content-Length.
            UpdateJob job = new UpdateJob(((Number) arguments.get("job")).intValue(), (String) arguments.get("url"),
                    size != null ? size.longValue() : null);
            // Set before queuing, so a cancel that arrives while the job still waits in the queue
            // is seen by the check before the first attempt.
            currentJob = job;
            executor.execute(() -> runJob(job, (String) arguments.get("name"), (String) arguments.get("sha256")));
            // Answers at once; the outcome arrives later as status posts.
            result.success(null);
        } else if (call.method.equals("cancel")) {
            UpdateJob job = currentJob;
            if (job != null) {
                // The flag is polled by the read loop and by the retry waits.
                job.cancelled.set(true);
                // Copied to a local because the worker thread sets job.connection to null in its
                // finally block; disconnecting breaks a blocked read, and downloadWithRetry turns
                // the resulting IOException into "cancelled".
                HttpURLConnection connection = job.connection;
                if (connection != null) connection.disconnect();
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /** Downloads, verifies and installs one update, posting "failed" with a reason when a step fails. */
    static void runJob(UpdateJob job, String name, String sha256) {
        try {
            // Runs with this job's name, so other installers and the OTA directory are cleared
            // first, while this name's .part file survives and is resumed.
            cleanupOldUpdates(name);
            File dir = new File(appContext.getFilesDir(), "updates");
            dir.mkdirs();
            File part = new File(dir, name + ".part");
            downloadWithRetry(job, part);
            File apk = new File(dir, name);
            // Reached only after a complete download, so a name without .part marks a finished
            // file.
            part.renameTo(apk);
            // A null sha256 skips the check, because verifyChecksum then returns true.
            if (!verifyChecksum(apk, sha256)) {
                apk.delete();
                postStatus(job.id, "failed", new Param("reason", "checksum"));
                return;
            }
            // Returns once the session is committed; the install result goes to the broadcast
            // receiver, not back here.
            installPackage(appContext, job, apk);
        } catch (Throwable error) {
            // DownloadException brings its own reason (cancelled, network or http); anything else,
            // including a failed checksum read or install session, is reported as "install".
            String reason = error instanceof DownloadException ? ((DownloadException) error).reason : "install";
            postStatus(job.id, "failed", new Param("reason", reason), new Param("message", error.getMessage()));
        }
    }

    /** Clears the OTA update directory and deletes downloaded installers: all but {@code keepName} when it
     *  is given, otherwise those without a version number or not newer than the running version. */
    public static void cleanupOldUpdates(String keepName) {
        Context context = appContext;
        if (context == null) return;
        try {
            // Clear the OTA update directory.
            File dir = new File(context.getFilesDir(), "ota_update");
            // Every entry the walk yields is deleted, and a failed delete is ignored.
            SequenceIterator walk = new FileWalkIterator(new FileWalk(dir));
            while (walk.hasNext()) {
                File file = (File) walk.next();
                file.delete();
            }

            // Delete stale installers.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode needs API 28; older releases only have the int field.
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? info.getLongVersionCode()
                    : info.versionCode;
            File updatesDir = new File(context.getFilesDir(), "updates");
            File[] files = updatesDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    // ".part" has five characters, so "app-42.apk.part" is compared as
                    // "app-42.apk" and the partial download of the kept name stays.
                    if (name.endsWith(".part")) {
                        name = name.substring(0, name.length() - 5);
                    }
                    if (name.equals(keepName)) continue;

                    // Takes the digits right before ".apk" at the end of the name:
                    // "update-1203.apk" gives 1203, and "update.apk" gives no match and so a null
                    // version.
                    Matcher matcher = Pattern.compile("(\\d+)\\.apk$").matcher(name);
                    Long version = matcher.find(0)
                            ? LongParser.parse(matcher.group(1))
                            : null;

                    // Another installer is kept, or this one is not newer than the running app.
                    if (keepName != null || version == null || version <= versionCode) {
                        // With a running version of 1200 and keepName null, 1203.apk stays,
                        // 1200.apk and 1199.apk go, and so does a name with no number; with
                        // keepName set, every other file goes whatever its version.
                        file.delete();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** Downloads (or resumes) the update file, retrying across dropped connections. */
    public static void downloadWithRetry(UpdateJob job, File part) {
        try {
            // Counts failed attempts that ended in an IOException.
            int attempt = 0;
            while (true) {
                if (job.cancelled.get()) {
                    throw new DownloadException("cancelled", "Cancelled");
                }
                try {
                    downloadFile(job, part);
                    return;
                } catch (DownloadException error) {
                    // Caught first so that it passes through without being retried: an HTTP error
                    // status or a cancel ends the job.
                    throw error;
                } catch (IOException error) {
                    if (job.cancelled.get()) {
                        throw new DownloadException("cancelled", "Cancelled");
                    }
                    // The eighth failure ends the job, which means seven retries after the first
                    // attempt.
                    if (++attempt >= 8) {
                        String message = error.getMessage();
                        throw new DownloadException("network", message != null ? message : "Connection lost");
                    }
                    // The percent counts bytes already kept in the part file, so progress does not
                    // drop back after a resume; it is null when expectedSize is unknown.
                    postStatus(job.id, "retrying",
                            new Param("attempt", attempt),
                            new Param("percent", computePercent(part.length(), job.expectedSize)));
                    // Quadratic backoff (2s, 8s, 18s, then 30s), capped at 30s, in small steps so a cancel
                    // interrupts promptly.
                    long now = System.currentTimeMillis();
                    long wait = Math.min(30000L, 2000L * attempt * (long) attempt);
                    long deadline = now + wait;
                    while (System.currentTimeMillis() < deadline) {
                        if (job.cancelled.get()) {
                            throw new DownloadException("cancelled", "Cancelled");
                        }
                        // With 250 ms steps, a cancel waits here for at most about a quarter of a
                        // second.
                        Thread.sleep(250L);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as InterruptedException from sleep, escape without being
            // declared; runJob then reports them as "install".
            throw sneakyThrow(thrown);
        }
    }

    /** Reports progress on the main thread. */
    public static void postStatus(int jobId, String status, Param... extra) {
        HashMap<String, Object> data = new HashMap<>(MapUtil.capacity(2));
        MapUtil.putAll(data, new Param("job", jobId), new Param("status", status));
        for (Param param : extra) {
            // Extras are put after job and status, so an extra with one of those keys replaces it.
            data.put((String) param.first, param.second);
        }
        mainHandler.post(new StatusRunnable(data, 2));
    }

    /**
     * Streams {@code job.url} into {@code part}, resuming from the file's current length with an HTTP
     * Range request when supported. Throws DownloadException for non-retryable failures and IOException
     * for transient ones (the caller retries). Honors job.cancelled.
     */
    public static void downloadFile(UpdateJob job, File part) throws IOException, DownloadException {
        // The length already on disk is the resume offset.
        long existing = part.exists() ? part.length() : 0L;
        // A part file longer than the expected size cannot be resumed; start over.
        if (job.expectedSize != null && existing > job.expectedSize) {
            part.delete();
            existing = 0L;
        }
        // The part file already has the expected size: the download is finished.
        if (job.expectedSize != null && existing == job.expectedSize) {
            // Returns without any network call; downloadWithRetry treats this as done, and the
            // checksum step still checks the contents.
            return;
        }

        HttpURLConnection http = (HttpURLConnection) new URL(job.url).openConnection();
        // 15 s to connect and 30 s between reads; a timeout is an IOException and is therefore
        // retried.
        http.setConnectTimeout(15000);
        http.setReadTimeout(30000);
        http.setInstanceFollowRedirects(true);
        // Request unencoded bytes so the Content-Length is the real file size.
        http.setRequestProperty("Accept-Encoding", "identity");
        if (existing > 0) {
            // An open-ended range from the first missing byte: with 1,000 bytes kept, it asks for
            // "bytes=1000-".
            http.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        // Published so that cancel can disconnect it from another thread; cleared again in the
        // finally block.
        job.connection = http;
        try {
            int status = http.getResponseCode();
            boolean resumed;
            if (status == HttpURLConnection.HTTP_PARTIAL) {
                resumed = true;
            } else if (status == HttpURLConnection.HTTP_OK) {
                // A 200 means the server ignored Range and is sending the whole file, so the part
                // file is opened without append, which empties it, and counting starts from zero.
                resumed = false;
                existing = 0L;
            } else if (status == 416) {
                // The server refused the saved offset; deleting the part file makes the next
                // attempt request the whole file.
                part.delete();
                throw new IOException("Range not satisfiable");
            } else if (status >= 500 && status < 600) {
                // Server errors are treated as temporary and go through the retry loop.
                throw new IOException("Server error " + status);
            } else {
                // Any other status, such as 404, ends the job without a retry.
                throw new DownloadException("http", "The download link answered " + status);
            }

            long contentLength = http.getContentLengthLong();
            // On a 206, Content-Length covers only the remaining bytes, so the kept prefix is
            // added: 1,000 kept plus 4,000 sent gives 5,000. Without a length header it falls back
            // to expectedSize, or to null, which means no percentages.
            Long total = contentLength > 0
                    ? contentLength + existing
                    : job.expectedSize;

            long received = existing;
            try (InputStream input = http.getInputStream();
                 FileOutputStream output = new FileOutputStream(part, resumed)) {
                byte[] buffer = new byte[65536];
                int lastPercent = -1;
                while (true) {
                    if (job.cancelled.get()) {
                        throw new DownloadException("cancelled", "Cancelled");
                    }
                    int read = input.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                    received += read;
                    Integer percent = computePercent(received, total);
                    // Posts only when the whole percent changes, so there is one post per step and
                    // not one per buffer.
                    if (percent != null && percent != lastPercent) {
                        lastPercent = percent;
                        postStatus(job.id, "downloading", new Param("percent", percent));
                    }
                }
                // Writes the data through to storage before the file is closed, checked and
                // renamed.
                output.getFD().sync();
            }

            // A stream that ends before total counts as a dropped connection; the part file keeps
            // what arrived, and the retry resumes from there.
            if (total != null && received < total) {
                throw new IOException("Connection closed early");
            }
        } finally {
            // Runs on success, on failure and on cancel alike, so no connection stays published
            // after this attempt.
            http.disconnect();
            job.connection = null;
        }
    }

    /**
     * Installs the verified APK as a single-APK update through a PackageInstaller session; the result is
     * delivered to UpdateInstallReceiver.
     */
    public static void installPackage(Context context, UpdateJob job, File apk) {
        try {
            postStatus(job.id, "installing");
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            // Ties the session to this app's own package.
            params.setAppPackageName(context.getPackageName());
            // Gives the installer the byte count before any data is written.
            params.setSize(apk.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.setInstallReason(PackageManager.INSTALL_REASON_USER);
            }
            int sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                // Writes the whole file as the single split "base.apk", starting at offset 0.
                try (OutputStream out = session.openWrite("base.apk", 0L, apk.length())) {
                    try (FileInputStream input = new FileInputStream(apk)) {
                        kotlin.io.ByteStreamsKt.copyTo(input, out, 65536);
                    }
                    // Makes the written bytes durable before the stream closes and the session is
                    // committed.
                    session.fsync(out);
                }

                // Commit the session.
                Intent statusIntent = new Intent(context, UpdateInstallReceiver.class)
                        .setAction("com.slipsnap.app.UPDATE_INSTALL_STATUS")
                        .putExtra("job", job.id);
                // From API 31 the PendingIntent must declare mutability, and mutable lets the
                // installer add its status extras to the intent.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                // Using sessionId as the request code gives each session its own PendingIntent
                // instead of updating another session's.
                PendingIntent callback = PendingIntent.getBroadcast(context, sessionId, statusIntent, flags);
                session.commit(callback.getIntentSender());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Streams the file through SHA-256 and compares to the expected hex checksum. */
    public static boolean verifyChecksum(File file, String expected) {
        try {
            if (expected == null) {
                return true;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (FileInputStream input = new FileInputStream(file)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    digest.update(buffer, 0, read);
                }
            }
            byte[] hash = digest.digest();
            Formatter formatter = new Formatter();
            for (byte value : hash) {
                // Gives two lowercase hex digits per byte, so an expected value in uppercase never
                // matches.
                formatter.format("%02x", value);
            }
            // An exact, case-sensitive comparison of 64 hex characters.
            return formatter.toString().equals(expected);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Maps a byte count to a percentage, or null when the total is unknown. */
    public static Integer computePercent(long bytes, Long total) {
        // A missing or non-positive total gives null, which also avoids dividing by zero.
        if (total == null || total <= 0) {
            return null;
        }
        // Integer division truncates, so 512 of 1,000 bytes gives 51; the result is passed with
        // 100 to IntBounds.limit.
        return IntBounds.limit(
                (int) (bytes * 100L / total),
                100);
    }

    /**
     * Starts the held install screen from the current activity. On failure the job is reported as
     * failed; either way the held intent is dropped.
     */
    public static boolean launchPendingInstall() {
        // The static fields are read into locals once, so the checks and the start use the same
        // values.
        Activity host = activity;
        Intent intent = pendingIntent;
        if (host == null || intent == null) {
            // When there is no activity or nothing held, the intent is kept for a later call.
            return false;
        }
        try {
            // The intent is started with the NEW_TASK flag added.
            host.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            pendingIntent = null;
            return true;
        } catch (Exception error) {
            String message = error.getMessage();
            postStatus(pendingJobId, "failed", new Param("reason", "install"),
                    new Param("message", message != null ? message : "Could not open the install screen"));
            pendingIntent = null;
            return false;
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts a checked
        // exception; callers write "throw sneakyThrow(...)" so the compiler also knows the method
        // does not return.
        throw (T) thrown;
    }
}
