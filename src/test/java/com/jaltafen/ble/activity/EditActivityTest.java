/*
 * Checks EditActivity's number entry. The intent's extras fill in the text and hint, the OK button
 * is enabled only while the field has text, and typed values are kept between 1 and 65535. OK
 * returns the number as an int extra under key_data with RESULT_OK and finishes the activity.
 */
package com.jaltafen.ble.activity;

import static com.jaltafen.ble.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaltafen.ble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Test
    public void numberIsPrefilledClampedAndReturned() {
        Intent intent = new Intent().putExtra("key_func", "func_TDS").putExtra("key_hint", "TDS threshold")
                .putExtra("key_default", "100");
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.edittext_input);
        assertEquals("100", input.getText().toString());
        assertEquals("TDS threshold", input.getHint().toString());
        assertTrue(activity.findViewById(R.id.btn_ok).isEnabled());

        input.setText("");
        assertFalse(activity.findViewById(R.id.btn_ok).isEnabled());
        input.setText("0");
        // Zero is cleared to an empty field rather than raised to 1, which also disables OK.
        assertEquals("", input.getText().toString());
        input.setText("70000");
        // 65535 is the largest unsigned 16-bit value; larger input is replaced by it, and a toast
        // explains why.
        assertEquals("65535", input.getText().toString());
        assertEquals("Max value should be 65535", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.btn_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned value is the clamped 65535 as an int, not the text that was typed.
        assertEquals(65535, shadowOf(activity).getResultIntent().getIntExtra("key_data", -1));
        assertTrue(activity.isFinishing());
    }
}
