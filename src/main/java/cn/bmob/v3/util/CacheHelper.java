package cn.bmob.v3.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.v3.core.util.CodecUtil;

import org.json.JSONObject;

/**
 * Query results kept on the device, each under the hash of its request body, with the time it was
 * stored.
 */
public class CacheHelper {

    public static String getCacheKey(Context context, JSONObject params) {
        return CodecUtil.hash(params.toString());
    }

    public static void saveCache(Context context, String key, String encoded) {
        preferences(context).edit().putString(key, encoded)
                .putLong(key + ".time", System.currentTimeMillis()).apply();
    }

    /**
     * The decoded result, or null when there is none or it is older than maxAge milliseconds.
     */
    public static Object getCache(Context context, String key, long maxAge) {
        SharedPreferences preferences = preferences(context);
        String encoded = preferences.getString(key, null);
        if (encoded == null || System.currentTimeMillis() - preferences.getLong(key + ".time", 0) > maxAge) {
            return null;
        }
        return CodecUtil.decode(encoded);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("cloud_sdk_cache", Context.MODE_PRIVATE);
    }
}
