package com.jaltafen.ble.loader;

import android.content.Context;

import rx.Observable;

import cn.bmob.v3.BmobUser;

/**
 * The signed-in user's info that goes with feedback.
 */
public class UserInfoLoader {

    /**
     * Emits the signed-in user's name; fails when nobody is signed in.
     */
    public static Observable<String> load(Context context) {
        BmobUser user = BmobUser.getCurrentUser(context);
        if (user == null) {
            return Observable.error(new IllegalStateException("Nobody is signed in."));
        }
        return Observable.just(user.getUsername());
    }
}
