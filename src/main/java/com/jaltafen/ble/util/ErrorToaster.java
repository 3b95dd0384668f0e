/*
 * Turns an error code into a centered long toast. The three codes in the switch get localized
 * strings; any other code is shown as text, for example 404 becomes "Code - 404".
 */
package com.jaltafen.ble.util;

import android.content.Context;
import android.view.View;

import com.jaltafen.ble.R;

public class ErrorToaster {

    public static void showErrorToast(Context context, View rootView, int errorCode){
        String msg = "Code - " + errorCode;
        switch (errorCode) {
            case 9010:
                msg = context.getString(R.string.toast_network_timeout);
                break;
            case 101:
                msg = context.getString(R.string.toast_username_or_password_incorrect);
                break;
            case 9016:
                msg = context.getString(R.string.toast_no_network);
                break;
        }

        ToastUtils.showToast(rootView, msg);
    }

}
