/*
 * Saves an object as a row of a table on the server. Gson turns the runtime subclass's fields into
 * JSON, which is posted with the class's simple name to the create endpoint through
 * RequestManager. The raw XListener answer is then passed on to the caller's SaveListener.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.requestmanager.RequestManager;
import cn.bmob.v3.requestmanager.RequestSpec;
import cn.bmob.v3.util.SdkHelper;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the table named after the subclass. Its fields are its columns.
 */
public class BmobObject implements Serializable {
    /**
     * Stores this row on the server.
     */
    public void save(Context context, final SaveListener listener) {
        JSONObject data;
        try {
            // Gson reads the runtime class's fields, so a subclass's columns are sent; if the JSON
            // can't be parsed, the listener gets code 9015 and no request is made.
            data = new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            listener.onFailure(9015, e.getMessage());
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The simple class name, e.g. "GameScore" for a subclass of that name, is the table.
        params.put("c", getClass().getSimpleName());
        params.put("data", data);
        RequestManager.getInstance(context).submit(new RequestSpec(context, Request.Method.POST, "create",
                SdkHelper.getServer() + "/8/create", params), new XListener() {
            @Override
            public void onSuccess(JsonElement result) {
                // The server's data is dropped; SaveListener only learns that the row was stored.
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }
}
