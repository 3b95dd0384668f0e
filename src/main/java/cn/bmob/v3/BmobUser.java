/*
 * Signs a user in and keeps the session. login posts only the username and password to the login
 * endpoint and, on success, stores the server's data as JSON text under "user" in PreferenceStore.
 * getCurrentUser rebuilds a BmobUser from that text, and logOut deletes it. getCurrentUser returns
 * null until a login succeeds and again after logOut.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;
import cn.bmob.v3.requestmanager.RequestSpec;
import cn.bmob.v3.util.JsonUtil;
import cn.bmob.v3.util.PreferenceStore;
import cn.bmob.v3.util.SdkHelper;

import com.android.volley.Request;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A user of the app. After login the server's user row (without the password) is kept on the
 * device as the current user until logOut.
 */
public class BmobUser extends BmobObject {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void login(final Context context, final SaveListener listener) {
        Map<String, String> user = new HashMap<String, String>();
        user.put("username", username);
        user.put("password", password);
        Map<String, Object> params = new HashMap<String, Object>();
        // Unlike save, no "c" table name is sent; the body holds only the credentials.
        params.put("data", new JSONObject(user));
        RequestManager.getInstance(context).submit(new RequestSpec(context, Request.Method.POST, "login",
                SdkHelper.getServer() + "/8/login", params), new XListener() {
            @Override
            public void onSuccess(JsonElement data) {
                // The whole data element is stored, and each later successful login overwrites it.
                new PreferenceStore(context).put("user", data.toString());
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    public static BmobUser getCurrentUser(Context context) {
        String user = new PreferenceStore(context).get("user");
        // Gson fills only the fields found in the stored JSON, so the password stays null unless
        // the server's data holds one.
        return user == null ? null : JsonUtil.fromJson(user, BmobUser.class);
    }

    public static void logOut(Context context) {
        // Only the "user" key is removed; other keys in the store stay.
        new PreferenceStore(context).remove("user");
    }
}
