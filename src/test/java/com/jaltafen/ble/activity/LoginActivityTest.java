/*
 * Drives the login screen under Robolectric against the cloud started before each test. It covers
 * rejecting empty fields and a wrong password, cancelling, and logging the seeded user "purifier"
 * in with and without remembering the password. The login request completes asynchronously, so
 * each path waits on the screen finishing or the button re-enabling before it checks results.
 * SplashActivityTest reuses logIn to leave a signed-in, remembered user before it launches the
 * splash screen.
 */
package com.jaltafen.ble.activity;

import static com.jaltafen.ble.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;

import com.jaltafen.ble.Cloud;
import com.jaltafen.ble.R;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.Screens;
import com.jaltafen.ble.auth.LoginVerifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each login call has a server to reach; the address it returns
        // is not needed here.
        Cloud.start();
    }

    /** Logs the seeded user in through the login screen, remembering the password. */
    static LoginActivity logIn(Context context) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Screens.type(login, R.id.edittext_username, "purifier");
        Screens.type(login, R.id.edittext_password, "water2016");
        ((CheckBox) login.findViewById(R.id.checkbox_rememberpassword)).setChecked(true);
        // The remember-password box is ticked before the click so the credentials are kept, which
        // is what makes a later LoginActivity prefill both fields.
        click(login.findViewById(R.id.btn_login));
        // Returns only once the screen is finishing, which in these tests follows a successful
        // asynchronous login.
        Rx.idleUntil(login::isFinishing);
        return login;
    }

    @Test
    public void emptyFieldsWrongPasswordAndCancel() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.btn_login);
        EditText username = login.findViewById(R.id.edittext_username);
        Screens.type(login, R.id.edittext_username, "");
        // The first click is checked only by the animation attached to the username field; the
        // second click below checks the toast instead.
        button.performClick();
        assertTrue(username.getAnimation() != null);
        click(button);
        assertEquals(login.getString(R.string.toast_empty_username), ShadowToast.getTextOfLatestToast());
        Screens.type(login, R.id.edittext_username, "purifier");
        click(button);
        assertEquals(login.getString(R.string.toast_empty_password), ShadowToast.getTextOfLatestToast());

        Screens.type(login, R.id.edittext_password, "wrong");
        click(button);
        // The button is disabled while the login request runs, so its re-enabling marks the failed
        // attempt as done; by then its label is back to the plain login text.
        Rx.idleUntil(button::isEnabled);
        assertEquals(login.getString(R.string.toast_username_or_password_incorrect), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.login), button.getText().toString());

        // Cancel finishes with RESULT_CANCELED, which callers can tell apart from a successful
        // login's RESULT_OK.
        click(login.findViewById(R.id.btn_cancel));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void passwordNotRememberedStaysOffTheDeviceAndStillVerifies() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edittext_username)).setText("purifier");
        ((EditText) login.findViewById(R.id.edittext_password)).setText("water2016");
        // Unlike logIn, the fields are set directly and the remember-password box is left
        // unticked.
        click(login.findViewById(R.id.btn_login));
        Rx.idleUntil(login::isFinishing);
        // Scans every value in the "sharedpreference" file, so the password must not be stored
        // there under any key.
        assertFalse(context.getSharedPreferences("sharedpreference", 0).getAll().containsValue("water2016"));
        // Even with no stored password, the first value that checkLogin emits must be true.
        assertTrue(Rx.first(LoginVerifier.getInstance(context).checkLogin()));
    }

    @Test
    public void seededUserLogsInAndIsRememberedNextTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginActivity login = logIn(context);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("purifier", BmobUser.getCurrentUser(context).getUsername());

        // A fresh screen must read back into both fields the credentials that logIn remembered.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("purifier", ((EditText) again.findViewById(R.id.edittext_username)).getText().toString());
        assertEquals("water2016", ((EditText) again.findViewById(R.id.edittext_password)).getText().toString());
    }
}
