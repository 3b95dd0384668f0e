package com.jaltafen.ble.auth;

import android.content.Context;

import c.e_2;
import c.k;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.jaltafen.ble.util.AppPreferences;

/**
 * Checks, before a setting is sent to the purifier, that the stored user still signs in.
 */
public class LoginVerifier {
    private final Context context;

    private LoginVerifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LoginVerifier getInstance(Context context) {
        return new LoginVerifier(context);
    }

    /**
     * Signs in again with the username and password LoginActivity stored: emits true, or fails
     * with the server's BmobException.
     */
    public e_2<Boolean> checkLogin() {
        return e_2.a(new e_2.a_2<Boolean>() {
            @Override
            public void a(final k<? super Boolean> subscriber) {
                subscriber.c();
                BmobUser user = new BmobUser();
                user.setUsername(AppPreferences.getUsername(context));
                user.setPassword(AppPreferences.getPassword(context));
                user.login(context, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        subscriber.a_(true);
                        subscriber.d_();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        subscriber.a(new BmobException(code, msg));
                    }
                });
            }
        });
    }
}
