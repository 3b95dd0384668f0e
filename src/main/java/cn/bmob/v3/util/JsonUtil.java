/*
 * Builds a new Gson on each call to turn JSON text into an instance of cls.
 */
package cn.bmob.v3.util;

import com.google.gson.Gson;

public class JsonUtil {
    public static <T> T fromJson(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
