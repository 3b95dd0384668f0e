/*
 * Signs a user in with a username and password against the Bmob user service and reports success
 * as RESULT_OK. onCreate fills the fields from stored preferences. btnClicked, reached from either
 * button or from the done key of the keyboard, checks the fields and runs the login as an RxJava
 * Observable. On success the password is remembered or removed according to the checkbox, the
 * online user mode is stored and the screen closes; on failure the button is restored and an error
 * toast is shown.
 */
package com.jaltafen.ble.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.jaltafen.ble.R;
import com.jaltafen.ble.util.AppPreferences;
import com.jaltafen.ble.util.ErrorToaster;
import com.jaltafen.ble.util.ShakeAnimator;
import com.jaltafen.ble.util.ViewUtils;

public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edittext_username)
    EditText etUsername;
    @BindView(R.id.edittext_password)
    EditText etPassword;
    @BindView(R.id.checkbox_rememberpassword)
    CheckBox cbRememberPassword;

    @OnClick({R.id.btn_login, R.id.btn_cancel})
    void btnClicked(View view) {
        // The keyboard is hidden first in every case, for both buttons.
        ViewUtils.hideKeyboard(this);

        final String username = etUsername.getText().toString();
        final String password = etPassword.getText().toString();

        if (view.getId() == R.id.btn_login) {
            // The message id starts as the empty-username text and changes only when the password
            // is the missing field, so one toast call serves both cases; with both fields empty,
            // only the username field shakes.
            int id = R.string.toast_empty_username;
            if (TextUtils.isEmpty(username)) {
                ShakeAnimator.shakeView(this, etUsername);
            } else if (TextUtils.isEmpty(password)) {
                id = R.string.toast_empty_password;
                ShakeAnimator.shakeView(this, etPassword);
            } else {
                // Wraps the callback-based login in an Observable: success emits one null user and
                // completes, and failure emits a BmobException.
                Observable.create(new Observable.OnSubscribe<BmobUser>() {
                    @Override
                    public void call(final Subscriber<? super BmobUser> subscriber) {
                        subscriber.onStart();
                        BmobUser user = new BmobUser();
                        user.setUsername(username);
                        user.setPassword(password);
                        user.login(LoginActivity.this, new SaveListener() {
                            @Override
                            public void onSuccess() {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // 发送异常至订阅者
                                subscriber.onError(new BmobException(code, msg));
                                subscriber.onCompleted();
                            }
                        });
                    }
                }).doOnSubscribe(new Action0() {
                    // Runs at subscribe time, before the login call: the button shows the
                    // in-progress text and is disabled against a second press, and the entered
                    // username and password are stored.
                    @Override
                    public void call() {
                        ((Button) view).setText(R.string.logining);
                        ((Button) view).setEnabled(false);

                        AppPreferences.setUsername(LoginActivity.this, username);
                        AppPreferences.setPassword(LoginActivity.this, password);
                    }
                }).subscribe(new Action1<BmobUser>() {
                    @Override
                    public void call(BmobUser user) {
                        // If the screen is already closing when the login succeeds, the session is
                        // logged out instead of being reported.
                        if (isFinishing()) {
                            BmobUser.logOut(LoginActivity.this);
                        } else {
                            // The remembered password is stored with the username as key, which is
                            // how onCreate finds it again; with the box unchecked that entry is
                            // removed.
                            if (cbRememberPassword.isChecked()) {
                                AppPreferences.setString(getApplicationContext(), username, password);
                            } else {
                                AppPreferences.removeKey(getApplicationContext(), username);
                            }

                            // The online mode and RESULT_OK are set before finish, so the caller
                            // sees both.
                            AppPreferences.setUserMode(LoginActivity.this, "usermode_online");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 显示异常提示
                        ((Button) view).setText(R.string.login);
                        ((Button) view).setEnabled(true);

                        // The failure's error code selects the toast, which is shown against the
                        // toolbar.
                        ErrorToaster.showErrorToast(LoginActivity.this, toolbar, ((BmobException) throwable).getErrorCode());
                    }
                });

                // Returning here skips the validation toast below.
                return;
            }

            // Toast error messages.
            Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.btn_cancel) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default result is cancel, so leaving by the toolbar, the cancel button or back
        // reports no login.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The done key acts like the login button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnClicked(findViewById(R.id.btn_login));
                    return true;
                }
                return false;
            }
        });

        // The last username is filled in, and the password only when one was remembered under that
        // username; the cursor goes to the end of each.
        final String username = AppPreferences.getUsername(this);
        if (!TextUtils.isEmpty(username)) {
            etUsername.setText(username);
            etUsername.setSelection(username.length());

            final String password = AppPreferences.getStringValue(this, username);
            if (!TextUtils.isEmpty(password)) {
                etPassword.setText(password);
                etPassword.setSelection(password.length());
            }
        }
    }
}
