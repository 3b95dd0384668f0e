/*
 * Binds EditActivity's input field and routes clicks on both the OK and cancel buttons to the same
 * btnClicked method, which tells them apart by view id. Both buttons are required and kept in
 * fields so unbind can detach their listeners. unbind throws if it is called a second time.
 */
package com.jaltafen.ble.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltafen.ble.R;

public class EditActivity_ViewBinding implements Unbinder {
  private EditActivity target;

  private View okButton;
  private View cancelButton;

  public EditActivity_ViewBinding(final EditActivity target, View source) {
    this.target = target;

    target.editInput = Utils.findRequiredViewAsType(source, R.id.edittext_input, "field 'editInput'", EditText.class);
    okButton = Utils.findRequiredView(source, R.id.btn_ok, "method 'btnClicked'");
    // Passing the clicked view through lets btnClicked compare its id against btn_ok, so one
    // handler serves both buttons.
    okButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.btnClicked(view);
      }
    });
    cancelButton = Utils.findRequiredView(source, R.id.btn_cancel, "method 'btnClicked'");
    cancelButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.btnClicked(view);
      }
    });
  }

  @Override
  public void unbind() {
    EditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editInput = null;

    okButton.setOnClickListener(null);
    okButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
  }
}
