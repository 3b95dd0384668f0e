/*
 * Tests for the file upload path against the local cloud server that Cloud.start brings up: a full
 * upload, a local file that grows after it was sent, and an upload task cancelled partway. A
 * Recorder collects the listener's calls. Each test runs the main looper with Rx.idleUntil until
 * onFinish or a failure arrives, then Rx.settle gives any late callback time to land before the
 * asserts. storedFiles reads the server's file map by reflection, which shows whether a cancelled
 * upload left anything stored.
 */
package cn.bmob.v3.datatype.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.UploadFileListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;
import cn.bmob.v3.requestmanager.RequestSpec;
import cn.bmob.v3.requestmanager.UploadBucket;
import cn.bmob.v3.util.JsonUtil;
import cn.bmob.v3.util.SdkHelper;

import com.google.gson.JsonElement;

import com.jaltafen.ble.Cloud;
import com.jaltafen.ble.Rx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTaskTest {
    private Context context;

    /** Records what an upload's listener heard; grow lengthens the local file once sent, cancel cancels on progress. */
    static class Recorder extends UploadFileListener {
        final List<Integer> failures = java.util.Collections.synchronizedList(new ArrayList<>());
        final List<Integer> progress = new ArrayList<>();
        boolean succeeded;
        boolean finished;
        /**
         * When set, one byte is appended to this file once progress reaches 100, so the file's
         * length no longer matches what was sent.
         */
        File grow;
        /**
         * When set, every progress report cancels this task, so the first report stops the upload.
         */
        FileUploadTask cancel;

        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            failures.add(code);
        }

        @Override
        public void onProgress(Integer percent) {
            progress.add(percent);
            if (cancel != null) {
                cancel.cancel(true);
            }
            // percent is an Integer compared with an int literal, so it is unboxed and compared by
            // value.
            if (percent == 100 && grow != null) {
                // Append mode keeps the existing bytes: a 20000-byte file becomes 20001 bytes.
                try (FileOutputStream out = new FileOutputStream(grow, true)) {
                    out.write('!');
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        Cloud.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes size bytes of 'w' into the app's cache directory, replacing any earlier file of the
     * same name.
     */
    private File localFile(String name, int size) throws IOException {
        File file = new File(context.getCacheDir(), name);
        byte[] content = new byte[size];
        java.util.Arrays.fill(content, (byte) 'w');
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void uploadStoresUnderDatedKeyAndPassesCheck() throws Exception {
        // The name has two dots, but the regex below expects only ".jpg" after a 32-hex-digit name
        // under a year/month/day path.
        File file = localFile("shot.report.jpg", 20000);
        BmobFile bmobFile = new BmobFile(file);
        Recorder recorder = new Recorder();
        bmobFile.upload(context, recorder);
        Rx.idleUntil(() -> recorder.finished);
        // Waiting on past onFinish lets any stray late failure or progress report show up in the
        // asserts.
        Rx.settle(500);

        assertTrue(recorder.succeeded);
        assertTrue(recorder.failures.isEmpty());
        assertEquals(Integer.valueOf(100), recorder.progress.get(recorder.progress.size() - 1));
        assertTrue(recorder.progress.size() > 1);
        String url = bmobFile.getFileUrl(context);
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/files/\\d{4}/\\d{2}/\\d{2}/[0-9a-f]{32}\\.jpg"));
        // Reading the file back through its URL checks that all 20000 bytes were stored.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(20000, readAll(in).length);
        }
    }

    @Test
    public void lengthMismatchInCheckFailsWith9015() throws Exception {
        File file = localFile("notes", 20000);
        Recorder recorder = new Recorder();
        // After the send, the local file is 20001 bytes against 20000 sent, and the test expects
        // that mismatch to fail with 9015.
        recorder.grow = file;
        new BmobFile(file).upload(context, recorder);
        Rx.idleUntil(() -> !recorder.failures.isEmpty());
        assertEquals(Integer.valueOf(9015), recorder.failures.get(0));
    }

    @Test
    public void cancelStopsUploadUnderWayWith9015() throws Exception {
        AtomicReference<UploadBucket> bucket = new AtomicReference<>();
        // The bucket is fetched directly through RequestManager because FileUploadTask's
        // constructor takes one, which skips BmobFile.upload.
        RequestManager.getInstance(context).submit(new RequestSpec(context, 1, "bucket",
                SdkHelper.getServer() + "/8/bucket", new HashMap<String, Object>()), new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                bucket.set(JsonUtil.fromJson(data.toString(), UploadBucket.class));
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        Rx.idleUntil(() -> bucket.get() != null);
        // Counting before the upload lets the last assert show that the cancel stored nothing.
        int stored = storedFiles();
        Recorder recorder = new Recorder();
        // 3 << 20 is 3,145,728 bytes, so the upload is still under way when the first progress
        // report cancels it.
        FileUploadTask task = new FileUploadTask(context, bucket.get(), new BmobFile(localFile("big.bin", 3 << 20)), recorder);
        recorder.cancel = task;
        task.execute();
        Rx.idleUntil(() -> recorder.finished);
        Rx.settle(500);

        assertFalse(recorder.succeeded);
        // A single cancel is expected to produce exactly two failures, both with code 9015.
        assertEquals(Arrays.asList(9015, 9015), recorder.failures);
        assertTrue(recorder.progress.get(recorder.progress.size() - 1) < 100);
        // A second cancel returns false because the task is already cancelled or over.
        assertFalse(task.cancel(true));
        assertEquals(stored, storedFiles());
    }

    private static int storedFiles() throws Exception {
        // files is a static field of CloudServer, so get(null) reads it without an instance.
        Field files = cloud.CloudServer.class.getDeclaredField("files");
        files.setAccessible(true);
        return ((Map<?, ?>) files.get(null)).size();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream and never returns 0 for a non-empty buffer, so
        // the loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
