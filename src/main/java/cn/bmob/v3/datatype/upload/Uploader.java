/*
 * Uploads a file in one blocking POST to the server's /upload path. The params map becomes JSON,
 * then Base64, as the policy; the signer signs that encoded string, and both go as headers. The
 * body is streamed from the file in 8 KB chunks, with progress reported after each one. The
 * CompleteCallback gets the response body and whether the status was 200, or any IOException as a
 * failure.
 */
package cn.bmob.v3.datatype.upload;

import cn.bmob.v3.core.util.CodecUtil;
import cn.bmob.v3.util.SdkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a file to the upload service of the cloud server. The parameters (bucket and save-key)
 * travel as a policy, their JSON encoded, signed by the SignatureProvider.
 */
public class Uploader {
    /**
     * Built eagerly; it holds no state, so callers share it.
     */
    private static final Uploader instance = new Uploader();

    public static Uploader getInstance() {
        return instance;
    }

    public void upload(File file, Map<String, Object> params, SignatureProvider signer, CompleteCallback complete,
            ProgressCallback progress) {
        String policy = CodecUtil.encode(new JSONObject(params).toString());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SdkHelper.getServer() + "/upload").openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-Policy", policy);
            // The signature covers the Base64 policy string, not the raw JSON.
            connection.setRequestProperty("X-Signature", signer.getSignature(policy));
            long total = file.length();
            // Declares Content-Length as file.length() and streams without buffering the whole
            // file; if the file changes size during the read, the write fails with an IOException,
            // reported as a failure.
            connection.setFixedLengthStreamingMode(total);
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long sent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // A cancelled task interrupts this thread: stop sending, so nothing is stored.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("upload cancelled");
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    // A 20,000-byte file reports 8192, 16384, then 20000, each out of 20000.
                    progress.onProgress(sent, total);
                }
            }
            int status = connection.getResponseCode();
            // Statuses from 400 up have their body in the error stream, not the input stream.
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Only exactly 200 counts as success; a 201 gives false together with its body.
            complete.onComplete(status == 200, read(body));
        } catch (IOException e) {
            // The exception's text is the result, including "upload cancelled" after an interrupt.
            complete.onComplete(false, e.toString());
        }
    }

    /**
     * Reads the whole stream into memory, closes it and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
