/*
 * Process-wide singleton that posts a path and file name to the checkfile endpoint. It reduces the
 * answer to one boolean for an InternalListener: true only when the server says the file exists
 * and its length equals the given length. A failed request reaches the listener as a BmobException
 * with the server's code and message, and a null value.
 */
package cn.bmob.v3.service;

import android.content.Context;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.InternalListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;
import cn.bmob.v3.requestmanager.RequestSpec;
import cn.bmob.v3.util.SdkHelper;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server whether an uploaded file is there with the local file's length.
 */
public class FileChecker {
    private static FileChecker instance;
    private final Context context;

    private FileChecker(Context context) {
        // Keeping the application context means no Activity is held; the first caller's context
        // serves all later calls.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two concurrent first calls can't build two instances.
     */
    public static synchronized FileChecker getInstance(Context context) {
        if (instance == null) {
            instance = new FileChecker(context);
        }
        return instance;
    }

    public void checkFile(String path, String fileName, final long length, final InternalListener<Boolean> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("path", path);
        // The length isn't sent; the device compares it with the server's answer.
        params.put("filename", fileName);
        RequestManager.getInstance(context).submit(new RequestSpec(context, Request.Method.POST, "checkfile",
                SdkHelper.getServer() + "/8/checkfile", params), new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                JsonObject file = data.getAsJsonObject();
                // With length 1024 and a server answer of exists true, length 1000, this gives
                // false; when exists is false, length isn't read.
                listener.internalDone(file.get("exists").getAsBoolean() && file.get("length").getAsLong() == length, null);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.internalDone(new BmobException(code, msg));
            }
        });
    }
}
