package com.jaltafen.ble.loader;

import android.content.Context;

import c.e_2;

import cn.bmob.v3.BmobUser;

/**
 * The signed-in user's info that goes with feedback.
 */
public class UserInfoLoader {

    /**
     * Emits the signed-in user's name; fails when nobody is signed in.
     */
    public static e_2<String> load(Context context) {
        BmobUser user = BmobUser.getCurrentUser(context);
        if (user == null) {
            return e_2.b(new IllegalStateException("Nobody is signed in."));
        }
        return e_2.b(user.getUsername());
    }
}
