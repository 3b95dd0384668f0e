package cn.bmob.v3.requestmanager;

import android.content.Context;

import cn.bmob.v3.core.util.CodecUtil;
import cn.bmob.v3.util.SdkHelper;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a RequestSpec's JSON body to the cloud server, which takes the place of the host in the
 * spec's URL, with the app key and the secret key in its headers.
 */
public class ApiRequest extends JsonObjectRequest {
    private final Context context;

    public ApiRequest(Context context, RequestSpec spec, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(spec.method, SdkHelper.getServer() + CodecUtil.getPath(spec.url), spec.params, listener, errorListener);
        this.context = context;
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Key", SdkHelper.getAppKey(context));
        if (SdkHelper.secretKey != null) {
            headers.put("X-Secret-Key", SdkHelper.secretKey);
        }
        return headers;
    }
}
