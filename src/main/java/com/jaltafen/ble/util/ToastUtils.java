package com.jaltafen.ble.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Show toast with string resource id.
     *
     * @param rootView The root view to retrieve the Context to show Toast
     * @param resId    The string resource id
     */
    public static void showToastById(View rootView, int resId) {
        Context context = rootView.getContext();
        String msg = context.getString(resId);
        showToast(rootView, msg);
    }

    /**
     * Show toast with string msg.
     *
     * @param rootView The root view to retrieve the Context to show Toast
     * @param msg      The string msg we want to show
     */
    public static void showToast(View rootView, String msg) {
        Context context = rootView.getContext();
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
