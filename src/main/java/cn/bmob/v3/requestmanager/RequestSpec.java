package cn.bmob.v3.requestmanager;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * One request: its method, its API name (prefix), its URL, the parameters as given (paramMap) and
 * the JSON body made of them (params), which also keys the query cache.
 */
public class RequestSpec {
    public final int method;
    public final String prefix;
    public final String url;
    public final Map<String, Object> paramMap;
    public final JSONObject params;

    public RequestSpec(Context context, int method, String prefix, String url, Map<String, Object> paramMap) {
        this.method = method;
        this.prefix = prefix;
        this.url = url;
        this.paramMap = paramMap;
        this.params = new JSONObject(paramMap);
    }
}
