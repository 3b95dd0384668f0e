/*
 * Tests RequestManager's start-up and its find cache against the local cloud server. Cloud.start
 * clears the singleton, its static state and SdkHelper.secretKey before each test, so every test
 * makes the first submit of a fresh process. The state values the tests expect are 2 while the
 * secret fetch and init run, 1 once both succeeded, and 0 after start-up failed. Requests
 * submitted during start-up wait, and all of them get the same failure if start-up fails.
 */
package cn.bmob.v3.requestmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.XListener;
import cn.bmob.v3.util.SdkHelper;

import com.google.gson.JsonElement;
import com.jaltafen.ble.Cloud;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.object.Welcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private Context context;
    /**
     * Base URL from Cloud.start; tests that point cloud.server elsewhere set it back to this.
     */
    private String server;

    /** Records what a request's listener heard. */
    static class Recorder extends XListener {
        JsonElement data;
        Integer code;
        boolean finished;

        @Override
        public void onSuccess(JsonElement data) {
            this.data = data;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = Cloud.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The credentials go in as a JSON object under "data", with request type 1 and action "login".
     */
    private RequestSpec login(String username, String password) {
        Map<String, Object> user = new HashMap<>();
        user.put("username", username);
        user.put("password", password);
        Map<String, Object> params = new HashMap<>();
        params.put("data", new org.json.JSONObject(user));
        return new RequestSpec(context, 1, "login", "https://open.api.example/8/login", params);
    }

    /**
     * A find on class Welcome with an empty JSON object as its "data".
     */
    private RequestSpec findWelcome() {
        Map<String, Object> params = new HashMap<>();
        params.put("c", "Welcome");
        params.put("data", new org.json.JSONObject());
        return new RequestSpec(context, 1, "find", "https://open.api.example/8/find", params);
    }

    @Test
    public void firstSubmitFetchesSecretAndInitsThenSends() throws Exception {
        RequestManager manager = RequestManager.getInstance(context);
        Recorder right = new Recorder();
        Recorder wrong = new Recorder();
        manager.submit(login("purifier", "water2016"), right);
        // The state is already 2 before the looper has run, so submit starts the start-up and
        // returns without waiting for it.
        assertEquals(2, RequestManager.state);
        // This request arrives during start-up, so it waits and is sent after the first one.
        manager.submit(login("purifier", "nope"), wrong);
        Rx.idleUntil(() -> right.finished && wrong.finished);
        assertEquals(1, RequestManager.state);
        assertNotNull(SdkHelper.secretKey);
        assertEquals("purifier", right.data.getAsJsonObject().get("username").getAsString());
        // The wrong password is answered with code 101, while the right one returns the user's
        // row.
        assertEquals(Integer.valueOf(101), wrong.code);
    }

    @Test
    public void failedInitFailsEveryWaitingRequest() throws Exception {
        // Pointing the SDK at this address is expected to make the secret fetch fail, so start-up
        // fails.
        System.setProperty("cloud.server", "http://127.0.0.1:9");
        RequestManager manager = RequestManager.getInstance(context);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.submit(login("purifier", "water2016"), first);
        manager.submit(findWelcome(), second);
        Rx.idleUntil(() -> first.code != null && second.code != null);
        // Both requests were waiting on the same failed start-up, so they get the same code.
        assertEquals(first.code, second.code);
        assertEquals(0, RequestManager.state);
        System.setProperty("cloud.server", server);
    }

    @Test
    public void missingAppKeyFailsWith9001() throws Exception {
        // Removes cloud_app_key from the meta-data that Robolectric's package manager serves, so
        // the SDK finds no app key.
        org.robolectric.Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData.remove("cloud_app_key");
        Recorder recorder = new Recorder();
        RequestManager.getInstance(context).submit(login("purifier", "water2016"), recorder);
        Rx.idleUntil(() -> recorder.finished);
        assertEquals(Integer.valueOf(9001), recorder.code);
        assertEquals(0, RequestManager.state);
    }

    @Test
    public void findResultsAreCachedAndServedBack() throws Exception {
        RequestManager manager = RequestManager.getInstance(context);
        final List<Object> heard = new ArrayList<>();
        FindListener<Welcome> listener = new FindListener<Welcome>() {
            @Override
            public void onSuccess(List<Welcome> list) {
                heard.add(list);
            }

            @Override
            public void onError(int code, String msg) {
                heard.add(code);
            }
        };
        // No query has run yet, so queryCache reports a miss with 9009 for the current task.
        manager.setCurrentTask(findWelcome());
        manager.queryCache(Welcome.class, listener, 60000);
        assertEquals(9009, heard.remove(0));

        // The answer arrives only when the looper runs, after the current task below has already
        // changed.
        manager.query(Welcome.class, listener, true);
        RequestSpec next = findWelcome();
        next.params.put("c", "Feedback");
        // The later cache hit under the Welcome find shows that the result was stored under the
        // spec of the query that asked for it, not under the task that was current when the answer
        // came.
        manager.setCurrentTask(next);  // a second query starts before the first one is answered
        Rx.idleUntil(() -> !heard.isEmpty());
        List<?> network = (List<?>) heard.remove(0);
        assertEquals(1, network.size());

        // Setting the Welcome find as current again makes queryCache look up the key that the
        // query stored.
        manager.setCurrentTask(findWelcome());

        // A hit returns true and calls onSuccess at once, which is why the list is read without
        // running the looper.
        assertEquals(true, manager.queryCache(Welcome.class, listener, 60000));
        List<?> cached = (List<?>) heard.remove(0);
        // The cached objects are different instances, so the two results are compared by one
        // field's value.
        assertEquals(((Welcome) network.get(0)).getLinkUrl(), ((Welcome) cached.get(0)).getLinkUrl());
    }
}
