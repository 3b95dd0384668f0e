package com.jaltafen.ble.auth;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;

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
    public Observable<Boolean> checkLogin() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                subscriber.onStart();
                BmobUser user = new BmobUser();
                user.setUsername(AppPreferences.getUsername(context));
                user.setPassword(AppPreferences.getPassword(context));
                user.login(context, new SaveListener() {
                    @Override
                    public void onSuccess() {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        subscriber.onError(new BmobException(code, msg));
                    }
                });
            }
        });
    }
}
