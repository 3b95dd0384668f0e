/*
 * Shared manager that holds API requests until an init handshake has finished, then sends them
 * through a Volley queue. submit checks the app key and adds a PendingRequest, then acts on the
 * static state. State 0 starts fetchSecretKey, 2 waits, and 1 flushes at once. fetchSecretKey sets
 * state 2, requests a secret key and then init data, stores endpoints and the clock offset, sets
 * state 1 and flushes. Any failure on the way reaches handleError, which resets the state and
 * fails every pending request. query and queryCache read currentTask, so setCurrentTask must come
 * first.
 */
package cn.bmob.v3.requestmanager;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.core.util.CodecUtil;
import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.AbsBaseListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.InternalListener;
import cn.bmob.v3.listener.SQLQueryListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.util.CacheHelper;
import cn.bmob.v3.util.JsonUtil;
import cn.bmob.v3.util.PreferenceStore;
import cn.bmob.v3.util.SdkHelper;

import com.google.gson.JsonParser;
import com.android.volley.toolbox.Volley;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.okhttp.OkHttpClient;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class RequestManager {
	Context mContext;
	private RequestQueue requestQueue;
	/**
	 * Set by setCurrentTask and read by query and queryCache; it must be set before those are
	 * called.
	 */
	private RequestSpec currentTask;
	/**
	 * 0 means no handshake yet, 2 means the handshake is running and 1 means requests can be sent.
	 */
	static int state = 0;
	public static int upyunVer = 0;
	private static Object lock = new Object();
	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile RequestManager instance;

	final void sendRequest(RequestSpec task, final XListener listener) {
		// The listener is started before the request is queued, so onStart comes before any
		// result.
		listener.internalStart();
		ApiRequest newRequest = new ApiRequest(mContext, task,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jr) {
						// Only the path of the URL is compared; this endpoint's response is handed
						// on as raw JSON without the result envelope.
						String url = CodecUtil.getPath(task.url);
						if (url.equals("/8/delcdnbatch")) {
							JsonParser parser = new JsonParser();
							com.google.gson.JsonElement jsonobject = parser.parse(new StringReader(jr.toString()));
							listener.onSuccess(jsonobject);
						} else {
							// Other endpoints return an envelope: code 200 sends the data to
							// onSuccess, any other code goes to onFailure with the server's code
							// and message, and a missing result gives 9002 with the raw JSON.
							ApiResult r = JsonUtil.fromJson(jr.toString(),
									ApiResult.class);
							Result result = r.getResult();
							if (result != null) {
								if (200 != (result.getCode())) {
									listener.onFailure(result.getCode(),
											result.getMessage());
								} else {
									listener.onSuccess(r.getData());
								}
							} else {
								listener.onFailure(9002, jr.toString());
							}
						}
						// Called after both success and failure, so each response ends with
						// onFinish.
						listener.onFinish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// When error.networkResponse is null, the error class picks the code: TimeoutError
						// gives 9010, NoConnectionError gives 9016 and anything else gives 9015. Otherwise
						// its statusCode is passed on as the code.
						if (error.networkResponse == null) {
							error.printStackTrace();
							if (TimeoutError.class.isAssignableFrom(error.getClass())) {
								listener.onFailure(9010, "The network is not normal.(Time out)");
							} else if (NoConnectionError.class.isAssignableFrom(error.getClass())) {
								listener.onFailure(9016, "The network is not available,please check your network!");
							} else {
								listener.onFailure(9015, error.toString());
							}
						} else {
							// When the server did answer, the HTTP status such as 404 becomes the
							// error code.
							listener.onFailure(error.networkResponse.statusCode, error.getMessage());
						}
						listener.onFinish();
					}
				});
		newRequest.setTag("ExampleVolley");
		requestQueue.add(newRequest);// 这句代码执行时预示请求开始。

	}
	
	/**
	 * Only the context from the first call is used; later contexts are ignored once the instance
	 * exists.
	 */
	public static RequestManager getInstance(Context context){
		if(instance==null){
			synchronized (lock) {
				if(instance==null){
					instance=new RequestManager(context);
				}
			}
		}
		return instance;
	}
	
	/**检测是否能够使用okhttp**/
	private static boolean isTransportAvailable() {
		try {
			// Loading the class by name tells whether OkHttp is on the classpath without
			// referencing it directly.
			Class.forName("com.squareup.okhttp.OkHttpClient");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
	private RequestManager(Context context) {
		// The application context is kept so the singleton does not hold a shorter-lived context.
		mContext = context.getApplicationContext();
		if (requestQueue == null) {
			if (isTransportAvailable()) {// 使用okhttp
				OkHttpClient okhttp = new OkHttpClient();
				OkHttpStack oks = new OkHttpStack(okhttp);
				requestQueue = Volley.newRequestQueue(mContext, oks);
			} else {// 使用原生
				requestQueue = Volley.newRequestQueue(mContext);
			}
		}
		// Field initializers run before the constructor body, so pendingTasks, though declared
		// below, already exists here.
		pendingTasks.clear();
	}

	/**
	 * Guarded by its own monitor in submit, flushPendingTasks and handleError.
	 */
	private final List<PendingRequest> pendingTasks = new ArrayList<PendingRequest>();

	/**
	 * Each pending spec is rebuilt and sent. The list is cleared only after all of them have gone
	 * out, under the lock that submit adds with.
	 */
	final void flushPendingTasks() {
		synchronized (pendingTasks) {
			if (pendingTasks.size() > 0) {
				int size = pendingTasks.size();
				for (int i = 0; i < size; i++) {
					PendingRequest pending = pendingTasks.get(i);
					int method = pending.getSpec().method;
					String api = pending.getSpec().prefix;
					String url = pending.getSpec().url;
					Map<String, Object> params = pending.getSpec().paramMap;
					XListener listener = pending.getListener();
					// Each request is rebuilt from the pending spec's method, prefix, URL and
					// parameter map, using this manager's context.
					RequestSpec task = new RequestSpec(mContext, method, api, url, params);
					sendRequest(task, listener);
				}
				pendingTasks.clear();
			}
		}
	}

	public final void handleError(BmobException e) {
		// Back to 0, so the next submit starts the handshake again.
		RequestManager.state = 0;// 重新初始化状态
		synchronized (pendingTasks) {
			if (pendingTasks.size() > 0) {
				int size = pendingTasks.size();
				for (int i = 0; i < size; i++) {
					// Every pending listener receives the same error code and message.
					pendingTasks.get(i).getListener()
							.postOnFailure(e.getErrorCode(), e.getMessage());
				}
				pendingTasks.clear();
			}
		}
	}

	public final void setCurrentTask(RequestSpec currentTask) {
		this.currentTask = currentTask;
	}

	public final void submit(RequestSpec task, XListener listener) {
		// A null or empty app key fails at once with 9001 and the request is never queued.
		if (TextUtils.isEmpty(SdkHelper.getAppKey(mContext))) {
			listener.postOnFailure(9001,
					"AppKey is Null, Please initialize ExampleSDK.");
			return;
		}
		PendingRequest pending = new PendingRequest(task,
				listener);
		synchronized (pendingTasks) {
			// Added before the state is read, so a handshake that is running or finishes later
			// still flushes this request.
			pendingTasks.add(pending);
		}
		switch (RequestManager.state) {
		case 2:// 正在初始化，不进行操作
			SdkHelper.log("正在初始化...");
			break;
		case 1:// 已初始化，可执行该请求
			flushPendingTasks();
			break;
		default:// 需要secretkey
			fetchSecretKey();
			break;
		}
	}

	/**
	 * 请求接口
	 * 
	 * @param isCache
	 *            是否缓存数据
	 */
	public final <T> void query(final Type cls, final AbsBaseListener listener,
			final boolean isCache) {
		// Success is dispatched by listener type: GetListener receives one object, FindListener a
		// list, and SQLQueryListener a BmobQueryResult with the count. The result is cached under
		// this query's own task, whatever task is current when it arrives.
		final RequestSpec task = currentTask;
		// The current task is copied into a final local, so later setCurrentTask calls do not
		// change what this query sends or where it caches.
		submit(task, new XListener() {
			@Override
			public void onFailure(int code, String msg) {
				// Only these three listener types receive failures; any other listener gets just
				// onStart and onFinish.
				if (listener instanceof GetListener) {
					((GetListener<?>) listener).onFailure(code, msg);
				} else if (listener instanceof FindListener) {
					((FindListener<?>) listener).onError(code, msg);
				} else if (listener instanceof SQLQueryListener) {
					((SQLQueryListener<?>) listener).done(null, new BmobException(code, msg));
				}
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(com.google.gson.JsonElement jsonObject) {
				if (listener instanceof GetListener) {
					com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
					// The object is saved encoded, under a key derived from this task's
					// parameters, before it is parsed.
					if (isCache) {
						// 存储请求回来的数据列表
						CacheHelper.saveCache(mContext,
								CacheHelper.getCacheKey(mContext,
										task.params),
								CodecUtil.encode(jsonObject.toString()));
					}
					T obj = gson.fromJson(jsonObject.toString(), cls);
					((GetListener<T>) listener).onSuccess(obj);
				} else {
					com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
					List<T> ts = new ArrayList<T>();
					// The list types expect the data to hold a "results" array.
					String results = jsonObject.getAsJsonObject().getAsJsonArray("results").toString();		
					List<Object> lists = gson.fromJson(
							results,List.class);
					if (isCache) {
						// An empty result list is not cached, so queryCache will report 9009 for
						// it instead of an empty list.
						if (lists.size() > 0) {
							// 存储请求回来的数据列表
							CacheHelper.saveCache(mContext,
									CacheHelper.getCacheKey(mContext,
											task.params),
									CodecUtil.encode(results));
						}
					}
					// Gson reads the list into generic maps first; each element is written back to
					// JSON and parsed as cls, so 3 results give 3 typed objects.
					for (int i = 0; i < lists.size(); i++) {
						String json = gson.toJson(lists.get(i));
						ts.add(gson.fromJson(json, cls));
					}
					if (listener instanceof FindListener) {
						((FindListener<T>) listener).onSuccess(ts);
					} else if(listener instanceof SQLQueryListener){
						// The count stays 0 when the response has no "count" field.
						int count= 0;
						if(jsonObject.getAsJsonObject().has("count"))
							count = jsonObject.getAsJsonObject().get("count").getAsInt();
						((SQLQueryListener<T>) listener).done(
								new BmobQueryResult<T>(ts, count),null);
					}
				}
			}
		});
	}

	/**
	 * 根据currentTask里的请求参数查询缓存
	 */
	@SuppressWarnings("rawtypes")
	public final <T> boolean queryCache(Type cls, AbsBaseListener bListener,
			long duration) {
		// The key comes from currentTask's parameters in the same way query saves it, so a hit
		// needs the same parameters.
		String key = CacheHelper.getCacheKey(mContext,
				currentTask.params);
		Object cacheResult = CacheHelper.getCache(mContext, key,
				duration);
		// A null result is reported as 9009 to any of the three listener types and false is
		// returned, so the caller can fall back to the network.
		if (cacheResult == null) {
			if (bListener != null) {
				if (bListener instanceof GetListener<?>) {
					((GetListener<?>) bListener).onFailure(
							9009, "No cache data.");
				} else if (bListener instanceof FindListener<?>) {
					((FindListener<?>) bListener).onError(
							9009, "No cache data.");
				} else if (bListener instanceof SQLQueryListener) {
					((SQLQueryListener<?>) bListener).done(null, new BmobException(9009, "No cache data."));
				}
			}
			return false;
		} else {
			if (bListener != null) {
				if (bListener instanceof GetListener<?>) {
					com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
					T obj = gson.fromJson(cacheResult.toString(), cls);
					((GetListener) bListener).onSuccess(obj);
				} else {
					// The cached string is the encoded "results" array, parsed back element by
					// element the same way query does it.
					List<T> ts = new ArrayList<T>();
					com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
					List<Object> lists = gson.fromJson(cacheResult.toString(),
							List.class);
					for (int i = 0; i < lists.size(); i++) {
						String json = gson.toJson(lists.get(i));
						ts.add(gson.fromJson(json, cls));
					}
					if (bListener instanceof FindListener) {
						((FindListener<T>) bListener).onSuccess(ts);
					} else if(bListener instanceof SQLQueryListener){
						((SQLQueryListener) bListener).done(new BmobQueryResult<T>(ts, 0),null);
					}
				}
			}
			return true;
		}
	}
	
	public final void fetchSecretKey() {
		// State 2 makes submits that arrive during the handshake queue their requests and wait.
		RequestManager.state = 2;
		final InternalListener secretListener=new InternalListener() {
			@Override
			public void done(Object o, BmobException e) {
				String secretKey= (String) o;
				if(e==null){
					// The key is stored before the init request is sent.
					SdkHelper.secretKey=secretKey;
					final InternalListener<Boolean>  initListener=new InternalListener() {
						@Override
						public void done(Object o, BmobException e) {
							if(e==null){
								RequestManager.state = 1;// 已获取到secretKey
								flushPendingTasks();
							}else{
								handleError(e);
							}
						}
					};
					JSONObject joe = new JSONObject();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("params", joe);
					sendRequest(new RequestSpec(mContext,
							Request.Method.POST, "init",
							"https://open.api.example/8/init", params), new XListener() {
						
						@Override
						public void onSuccess(com.google.gson.JsonElement jsonObject) {
							try {
								String r = jsonObject.toString();
								JSONObject objects = new JSONObject(r);
								// getString and getLong throw when a field is missing; the catch
								// below turns that into a handshake failure through handleError.
								String api = objects.getString("api");
								String file = objects.getString("file");
								String push = objects.getString("push");
								String io = objects.getString("io");
								String other = objects.getString("other");
								long timestamp = objects.getLong("timestamp");
								int upyunVer = 0;//又拍运版本
								// upyunVer is optional and stays 0 when absent.
								if(objects.has("upyunVer"))
									upyunVer = objects
										.getInt("upyunVer");
								boolean isUp = objects
										.getBoolean("isUp");
								InitInfo initInfo = new InitInfo(
										api, file, push, io, other, timestamp, isUp, upyunVer);
								SdkHelper.saveTime(
										0, initInfo.getTimestamp());
								PreferenceStore userSD = new PreferenceStore(mContext);
								// The old values are removed before the new endpoints are written.
								userSD.remove("api", "file", "io",
										"push", "upyunVer");
								userSD.put(
										"api",
										initInfo.getApi());
								userSD.put("file",
										initInfo.getFile());
								userSD.put("push",
										initInfo.getPush());
								userSD.put("io",
										initInfo.getIo());
								RequestManager.upyunVer = initInfo.getUpyunVer();
								// The local time is taken in seconds so it can be compared with
								// the server timestamp.
								long currentTimeStamp=System.currentTimeMillis() / 1000L;
								SdkHelper.saveTime(
										1,  currentTimeStamp);
								// The offset is local minus server seconds: local 1000 and server
								// 940 give 60.
								SdkHelper.timeOffset=(int) (currentTimeStamp-initInfo.getTimestamp());
								SdkHelper.saveTime(
										3,  SdkHelper.timeOffset);
								// initListener checks only the exception, so the isUp value passed
								// here does not affect the flow.
								initListener.internalDone(initInfo.isUp(), null);
							} catch (Exception e) {
								initListener.internalDone(null, new BmobException(e));
							}
						}
						
						@Override
						public void onFailure(int code, String msg) {
							// An init failure reaches handleError through initListener, so all
							// pending requests fail with this code.
							initListener.internalDone(new BmobException(code, msg));
						}
					});
				}else{
					handleError(e);
				}
			}
		};
		
		JSONObject params = new JSONObject();
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("params", params);
		sendRequest(
				new RequestSpec(mContext,
						Request.Method.POST, "init",
						"https://open.api.example/8/secret",
						paramsMap), new XListener() {
					
					@Override
					public void onSuccess(com.google.gson.JsonElement jsonObject) {
						try {
							// A missing or non-string secretKey throws and becomes a failure
							// through secretListener.
							String secretKey = jsonObject.getAsJsonObject()
									.get("secretKey")
									.getAsString();
							secretListener.internalDone(secretKey, null);
						} catch (Exception e) {
							secretListener.internalDone(null, new BmobException(e));
						}
					}
					
					@Override
					public void onFailure(int code, String msg) {
						// A failed secret request also ends in handleError, which resets the state
						// to 0.
						secretListener.internalDone(null, new BmobException(code, msg));
					}
				});
	}

}
