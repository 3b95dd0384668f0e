/*
 * Builds dialogs with the AppCompat light alert theme: either a non-cancelable progress dialog, or
 * an alert with a message and up to three optional buttons. The resource variant only resolves the
 * message string and delegates to createAlertDialog. Dialogs are returned unshown, so the caller
 * decides when to show them.
 */
package com.jaltafen.ble.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jaltafen.ble.R;

public class DialogFactory {

    public static Dialog createDialogFromResource(Context context, int msgResId, boolean cancelable,
                                                  DialogInterface.OnDismissListener dismissListener,
                                                  int buttonOneId,
                                                  DialogInterface.OnClickListener buttonOne,
                                                  int buttonTwoId,
                                                  DialogInterface.OnClickListener buttonTwo,
                                                  int buttonThreeId,
                                                  DialogInterface.OnClickListener buttonThree) {
        return createAlertDialog(context, context.getString(msgResId), cancelable, dismissListener,
                buttonOneId, buttonOne, buttonTwoId, buttonTwo, buttonThreeId, buttonThree);
    }

    public static Dialog createProgressDialog(Context context, String msg) {
        // With setCancelable(false), back presses and outside taps do not close it; the caller
        // must dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    public static Dialog createAlertDialog(Context context, String msg, boolean cancelable,
                                           DialogInterface.OnDismissListener dismissListener,
                                           int buttonOneId,
                                           DialogInterface.OnClickListener buttonOne,
                                           int buttonTwoId,
                                           DialogInterface.OnClickListener buttonTwo,
                                           int buttonThreeId,
                                           DialogInterface.OnClickListener buttonThree) {
        // The dismiss listener fires however the dialog closes: on button presses and, when
        // cancelable is true, on back presses.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context,
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setOnDismissListener(dismissListener);
        // A button is added only when its string resource id is positive, and 0 omits it. One maps
        // to positive, two to negative and three to neutral, so a string id followed by 0, 0 gives
        // a single positive button.
        if (buttonOneId > 0) {
            builder.setPositiveButton(buttonOneId, buttonOne);
        }
        if (buttonTwoId > 0) {
            builder.setNegativeButton(buttonTwoId, buttonTwo);
        }
        if (buttonThreeId > 0) {
            builder.setNeutralButton(buttonThreeId, buttonThree);
        }
        return builder.create();
    }
}
