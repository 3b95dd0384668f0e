package cn.bmob.v3.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * SDK-wide settings: the app key (the manifest's meta-data cloud_app_key), the server, the secret
 * key and the offset between the local and the server clock.
 */
public class SdkHelper {
    private static final String DEFAULT_SERVER = "https://open.api.example";

    public static String secretKey;
    public static int timeOffset;
    private static final long[] times = new long[4];

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString("cloud_app_key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The cloud server's base URL: the system property cloud.server, else the SDK's own host.
     */
    public static String getServer() {
        return System.getProperty("cloud.server", DEFAULT_SERVER);
    }

    public static void log(String msg) {
        Log.d("CloudSDK", msg);
    }

    /**
     * Slot 0 keeps the server's time, 1 the local time of the last init, 3 the offset.
     */
    public static void saveTime(int slot, long seconds) {
        times[slot] = seconds;
    }
}
