package cn.bmob.v3.listener;

import android.os.Handler;
import android.os.Looper;

public abstract class UploadFileListener extends AbsBaseListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);

    /**
     * The percentage uploaded so far.
     */
    public void onProgress(Integer percent) {
    }

    /**
     * Fails the upload on the main thread, for callers that are not on it.
     */
    public final void postOnFailure(final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, msg);
            }
        });
    }
}
