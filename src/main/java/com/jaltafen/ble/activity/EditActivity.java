/*
 * Collects one whole number from the user and returns it to the caller. onCreate takes an optional
 * hint and starting text from the intent. A text watcher keeps the input from 1 to 65535 and
 * enables OK only while text is present. btnClicked then returns the number under "key_data" with
 * RESULT_OK, or finishes without a result for any other button.
 */
package com.jaltafen.ble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltafen.ble.R;
import com.jaltafen.ble.util.ViewUtils;

public class EditActivity extends AppCompatActivity {
    @BindView(R.id.edittext_input) EditText editInput;

    /**
     * Any button other than btn_ok finishes without setting a result, so the caller sees
     * RESULT_CANCELED. OK is enabled only with non-empty text, and the watcher clears anything
     * that does not parse as an int, so the parse below gets valid input.
     */
    @OnClick void btnClicked(View btn) {
        if (btn.getId() == R.id.btn_ok) {
            Intent intent = new Intent();
            // Stored as an Integer extra, so the caller reads it with getIntExtra("key_data",
            // ...).
            intent.putExtra("key_data", Integer.valueOf(editInput.getText().toString()));
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ButterKnife.bind(this);

        // Both extras are optional; a missing or empty value leaves the hint or text as the layout
        // defines it.
        String hint = getIntent().getStringExtra("key_hint");
        String defaultValue = getIntent().getStringExtra("key_default");

        final Button okButton = ButterKnife.findById(this, R.id.btn_ok);
        // Starts disabled. onTextChanged enables it as soon as the field holds any text and
        // disables it again when the field is emptied.
        okButton.setEnabled(false);

        if (!TextUtils.isEmpty(hint)) {
            editInput.setHint(hint);
        }
        editInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                okButton.setEnabled(!TextUtils.isEmpty(charSequence));
            }

            @Override public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    return;
                }
                // A value of 0 is cleared, and anything above 65535 is replaced by 65535 with a
                // toast; typing 70000 leaves "65535". These edits re-fire the watcher. Empty text
                // returns early and 65535 passes unchanged, so it does not loop. More digits than
                // an int holds count as above 65535, and text that is no number as 0.
                int number;
                try {
                    number = Integer.valueOf(editable.toString());
                } catch (NumberFormatException e) {
                    number = TextUtils.isDigitsOnly(editable) ? Integer.MAX_VALUE : 0;
                }
                if (number == 0) {
                    editable.clear();
                } else if (number > 65535) {
                    editable.clear();
                    editable.insert(0, String.valueOf(65535));
                    Toast.makeText(EditActivity.this, "Max value should be " + 0xffff, Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (!TextUtils.isEmpty(defaultValue)) {
            ViewUtils.setTextWithCursor(editInput, defaultValue);
        }
    }
}
