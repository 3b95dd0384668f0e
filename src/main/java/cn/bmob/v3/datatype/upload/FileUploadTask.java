/*
 * Uploads one local file to a bucket, then checks that the stored copy matches before reporting
 * success. performUpload is run on the shared pool by execute. It holds a partial wake lock,
 * builds a dated random save key, and hands the file to Uploader with a signature provider plus
 * completion and progress callbacks. On completion, the returned JSON path gives the file its URL,
 * and checkUpload asks FileChecker to compare the remote length with the local one. The wake lock
 * is released and onFinish called when onComplete returns, which can be before the asynchronous
 * check reports.
 */
package cn.bmob.v3.datatype.upload;

import android.content.Context;
import android.os.PowerManager;

import cn.bmob.v3.core.util.CodecUtil;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.InternalListener;
import cn.bmob.v3.listener.UploadFileListener;
import cn.bmob.v3.requestmanager.UploadBucket;
import cn.bmob.v3.service.FileChecker;

import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FileUploadTask extends UploadTask {
    /**
     * Acquired at the start of performUpload and released at the end of onComplete, so the CPU
     * keeps running for the upload while the screen is off.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Supplies the bucket name for the request, the secret for signing and the domain for the
     * final URL.
     */
    UploadBucket bucket;
    private Context context;
    private File localFile;

    public FileUploadTask(Context context, UploadBucket bucket, BmobFile bmobFile,
            UploadFileListener listener) {
        super(bmobFile, listener);
        this.bucket = bucket;
        this.context = context;
        // Taken once here; its name gives the key suffix and the reported file name, and its
        // length is what the remote copy is checked against.
        this.localFile = bmobFile.getLocalFile();
    }

    /**
     * Passes the remote path, the local name and the local length; the listener gets true only
     * when the check passes.
     */
    public final void checkUpload(String path, String fileName, InternalListener<Boolean> listener) {
        FileChecker.getInstance(context).checkFile(path, fileName,
                this.localFile.length(), listener);
    }

    @Override
    public final void performUpload() {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // The wake lock is tagged with the runtime class name.
        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
                .getClass().getName());
        this.wakeLock.acquire();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bucket", bucket.getName());
        StringBuilder builder = new StringBuilder();
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so March reads 2 and becomes 3 here.
        int month = instance.get(Calendar.MONTH) + 1;
        int day = instance.get(Calendar.DAY_OF_MONTH);
        // Pads to two digits so the key path has a fixed shape: month 3 gives "03", month 11 stays
        // "11".
        String formatMonth = month < 10 ? "0" + month : String.valueOf(month);
        String formatDay = day < 10 ? "0" + day : String.valueOf(day);

        // the suffix is taken from the file name so that dots in directory names are ignored
        String localName = localFile.getName();
        // Everything after the last dot: "photo.jpg" gives "jpg", "a.tar.gz" gives "gz"; with no
        // dot lastIndexOf is -1, so substring(0) makes the whole name, e.g. "README", the suffix.
        String suffix = localName.substring(localName.lastIndexOf(".") + 1);
        builder.append("/").append(year).append("/").append(formatMonth)
                .append("/").append(formatDay).append("/");

        // With hyphens removed the UUID is 32 hex characters, so the key reads "/YYYY/MM/DD/<32
        // hex>.<suffix>" and two uploads on one day do not share a name.
        String str = UUID.randomUUID().toString().replace("-", "");
        builder.append(str).append(".").append(suffix);
        params.put("save-key", builder.toString());
        // 开始上传
        Uploader.getInstance().upload(localFile,
                params, new SignatureProvider() {

                    @Override
                    public String getSignature(String oid) {
                        // The signature is the hash of the oid given by Uploader followed directly
                        // by the bucket secret.
                        String form_api_secret = bucket.getSecret();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(oid).append(form_api_secret);
                        return CodecUtil.hash(stringBuilder
                                .toString());
                    }
                }, new CompleteCallback() {

                    @Override
                    public void onComplete(boolean isSuccess, String result) {
                        if (isSuccess) {// 成功的结果
                            try {
                                // The result is read as a plain map and only its "path" entry is
                                // used, both for the URL and for the check.
                                Map<String, String> obj = new Gson().fromJson(
                                        result,
                                        Map.class);
                                // The public URL is the bucket domain with the returned path
                                // appended.
                                String fileUri = "http://" + bucket.getDomain()
                                        + obj.get("path");
                                String fileName = localFile.getName();
                                // Fills the BmobFile with the local name, an empty second value
                                // and the built URL before the check runs.
                                file.obtain(fileName, "", fileUri);
                                // The check reports asynchronously. A missing file, a length
                                // mismatch or a check error is posted as failure 9015, and only a
                                // passing check reports success.
                                checkUpload(obj.get("path"),
                                        fileName,
                                        new InternalListener<Boolean>() {
                                            @Override
                                            public void done(Boolean passed,
                                                    BmobException e) {
                                                if (e == null) {
                                                    if (!passed) {
                                                        if (listener != null)
                                                            listener.postOnFailure(
                                                                    9015,
                                                                    "The file uploaded to "
                                                                            + obj.get("path")
                                                                            + " did not exist, or the file length was not consistent with the local file");
                                                    } else if (listener != null) {
                                                        listener.onSuccess();
                                                    }
                                                } else {
                                                    if (listener != null)
                                                        listener.postOnFailure(
                                                                9015,
                                                                e.getMessage());
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                // A parse error or a failure in obtain or checkUpload is reported
                                // at once with onFailure and 9015, not posted like the check
                                // results.
                                e.printStackTrace();
                                if (listener != null)
                                    listener.onFailure(
                                            9015,
                                            e.getMessage());
                            }
                        } else {
                            // When the upload itself fails, the uploader's raw result string
                            // becomes the message.
                            if (listener != null)
                                listener.onFailure(
                                        9015, result);
                        }
                        // Reached after every branch above, so the lock is released whether the
                        // upload succeeded, failed or threw.
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                        if (listener != null)
                            listener.onFinish();
                    }
                },
                new ProgressCallback() {
                    @Override
                    public void onProgress(long transferredBytes,
                            long totalSize) {
                        // The multiplication comes first so integer division keeps precision: 512
                        // of 2048 bytes gives 51200 / 2048 = 25. It is done in long, so large
                        // files do not overflow before the cast.
                        int progress = (int) ((transferredBytes * 100) / totalSize);
                        if (listener != null)
                            listener.onProgress(progress);
                    }
                });
    }

}
