/*
 * Small view helpers: the minimum of several ints, hiding the soft keyboard, and setting text with
 * the cursor at its end.
 */
package com.jaltafen.ble.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtils {

    public static int minOf(int ... values) {
        // No arguments gives -1; minOf(4, -2, 7) gives -2.
        if (values.length == 0) {
            // illegal parameter
            return -1;
        } else if (values.length == 1) {
            return values[0];
        } else {
            int min = values[0];
            for (int i = 1; i < values.length; i++) {
                min = Math.min(min, values[i]);
            }
            return min;
        }
    }

    public static void hideKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void setTextWithCursor(EditText textView, String text) {
        textView.setText(text);
        // The selection is set after setText, so the cursor lands after the new text's last
        // character.
        textView.setSelection(textView.getText().length());
    }
}
