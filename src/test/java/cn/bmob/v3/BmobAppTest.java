package cn.bmob.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.jaltafen.ble.Cloud;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.auth.LoginVerifier;
import com.jaltafen.ble.loader.UserInfoLoader;
import com.jaltafen.ble.object.Feedback;
import com.jaltafen.ble.object.Welcome;
import com.jaltafen.ble.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK as the app uses it, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BmobAppTest {
    private Context context;
    private String server;

    @Before
    public void setUp() throws Exception {
        server = Cloud.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Signs in and returns the error code, or 0 on success. */
    private int login(String username, String password) throws Exception {
        final List<Integer> result = new ArrayList<>();
        BmobUser user = new BmobUser();
        user.setUsername(username);
        user.setPassword(password);
        user.login(context, new SaveListener() {
            @Override
            public void onSuccess() {
                result.add(0);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.add(code);
            }
        });
        Rx.idleUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    private <T> List<T> find(BmobQuery<T> query, FindListener<T> listener, List<Object> heard) throws Exception {
        query.findObjects(context, listener);
        Rx.idleUntil(() -> !heard.isEmpty());
        @SuppressWarnings("unchecked")
        List<T> rows = (List<T>) heard.remove(0);
        return rows;
    }

    @Test
    public void loginKeepsCurrentUserUntilLogOut() throws Throwable {
        assertEquals(101, login("purifier", "wrong"));
        assertNull(BmobUser.getCurrentUser(context));
        assertEquals(0, login("purifier", "water2016"));
        assertEquals("purifier", BmobUser.getCurrentUser(context).getUsername());
        assertEquals("purifier", Rx.first(UserInfoLoader.load(context)));
        BmobUser.logOut(context);
        assertNull(BmobUser.getCurrentUser(context));
        try {
            Rx.first(UserInfoLoader.load(context));
            fail("loaded the info of nobody");
        } catch (IllegalStateException expected) {
            // nobody is signed in
        }
    }

    @Test
    public void checkLoginSignsInAgainWithStoredCredentials() throws Throwable {
        AppPreferences.setUsername(context, "purifier");
        AppPreferences.setPassword(context, "water2016");
        assertTrue(Rx.first(LoginVerifier.getInstance(context).checkLogin()));
        AppPreferences.setPassword(context, "changed");
        try {
            Rx.first(LoginVerifier.getInstance(context).checkLogin());
            fail("stale password accepted");
        } catch (BmobException e) {
            assertEquals(101, e.getErrorCode());
        }
    }

    @Test
    public void savesFeedbackAndFindsRowsWithCachePolicy() throws Exception {
        final List<Object> heard = new ArrayList<>();
        Feedback feedback = new Feedback();
        feedback.setContent("tastes odd");
        feedback.setRealTDS(88);
        feedback.save(context, new SaveListener() {
            @Override
            public void onSuccess() {
                heard.add("saved");
            }

            @Override
            public void onFailure(int code, String msg) {
                heard.add(code);
            }
        });
        Rx.idleUntil(() -> !heard.isEmpty());
        assertEquals("saved", heard.remove(0));

        FindListener<Feedback> feedbackListener = new FindListener<Feedback>() {
            @Override
            public void onSuccess(List<Feedback> list) {
                heard.add(list);
            }

            @Override
            public void onError(int code, String msg) {
                heard.add(code);
            }
        };
        List<Feedback> rows = find(new BmobQuery<Feedback>(), feedbackListener, heard);
        Feedback stored = rows.get(rows.size() - 1);
        assertEquals("tastes odd", stored.getContent());
        assertEquals(88, stored.getRealTDS());

        FindListener<Welcome> welcomeListener = new FindListener<Welcome>() {
            @Override
            public void onSuccess(List<Welcome> list) {
                heard.add(list);
            }

            @Override
            public void onError(int code, String msg) {
                heard.add(code);
            }
        };
        BmobQuery<Welcome> query = new BmobQuery<>();
        query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(60000);
        Welcome welcome = find(query, welcomeListener, heard).get(0);
        assertTrue(welcome.getImage(context).startsWith(server + "/files/"));

        System.setProperty("cloud.server", "http://127.0.0.1:9");
        try {
            assertNotNull(find(query, welcomeListener, heard).get(0).getLinkUrl());
        } finally {
            System.setProperty("cloud.server", server);
        }
    }
}
