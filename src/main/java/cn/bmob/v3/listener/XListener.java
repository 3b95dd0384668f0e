package cn.bmob.v3.listener;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

/**
 * The raw listener of one request sent by RequestManager: the result's data, or its code and
 * message.
 */
public abstract class XListener extends AbsBaseListener {
    public abstract void onSuccess(JsonElement data);

    public abstract void onFailure(int code, String msg);

    public final void internalStart() {
        onStart();
    }

    /**
     * Fails the request on the main thread, for callers that are not on it.
     */
    public final void postOnFailure(final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, msg);
                onFinish();
            }
        });
    }
}
