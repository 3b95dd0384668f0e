package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.requestmanager.RequestManager;
import cn.bmob.v3.requestmanager.RequestSpec;
import cn.bmob.v3.util.SdkHelper;

import com.android.volley.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Finds the rows of the table named after the row class that the listener's type argument gives.
 */
public class BmobQuery<T> {

    public enum CachePolicy {
        NETWORK_ONLY, CACHE_ELSE_NETWORK
    }

    private CachePolicy cachePolicy = CachePolicy.NETWORK_ONLY;
    private long maxCacheAge;

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void setMaxCacheAge(long maxCacheAge) {
        this.maxCacheAge = maxCacheAge;
    }

    /**
     * With CACHE_ELSE_NETWORK a cached result younger than the max cache age answers, and a
     * network result is cached; NETWORK_ONLY always asks the server.
     */
    public void findObjects(Context context, FindListener<T> listener) {
        Type cls = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("c", ((Class<?>) cls).getSimpleName());
        params.put("data", new JSONObject());
        RequestManager manager = RequestManager.getInstance(context);
        manager.setCurrentTask(new RequestSpec(context, Request.Method.POST, "find", SdkHelper.getServer() + "/8/find", params));
        boolean cache = cachePolicy == CachePolicy.CACHE_ELSE_NETWORK;
        if (cache && manager.queryCache(cls, null, maxCacheAge)) {
            manager.queryCache(cls, listener, maxCacheAge);
        } else {
            manager.query(cls, listener, cache);
        }
    }
}
