/*
 * Binds FeedbackActivity's toolbar and three text fields, and wires two handlers. An editor action
 * on the contact field goes to allFilled, and a click on the submit button goes to submitFeedback.
 * The contact view is looked up once and serves both as etContactInfo and as the listener's host.
 * unbind nulls the four fields, removes both listeners and throws if run twice.
 */
package com.jaltafen.ble.activity;

import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltafen.ble.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View contactInfoView;
  private View submitButton;

  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.edittext_content, "field 'etContent'", EditText.class);
    target.etSerialNumber = Utils.findRequiredViewAsType(source, R.id.edittext_serialNumber, "field 'etSerialNumber'", EditText.class);

    // The message names both the field and the method because a missing view breaks both bindings.
    View contactInfo = Utils.findRequiredView(source, R.id.edittext_contactInfo, "field 'etContactInfo' and method 'allFilled'");
    target.etContactInfo = Utils.castView(contactInfo, R.id.edittext_contactInfo, "field 'etContactInfo'", EditText.class);
    contactInfoView = contactInfo;
    ((TextView) contactInfoView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The activity's boolean is returned unchanged, so the editor treats Done as consumed and
        // other actions as not.
        return target.allFilled(actionId);
      }
    });
    submitButton = Utils.findRequiredView(source, R.id.btn_submit, "method 'submitFeedback'");
    submitButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // The clicked view is passed through, which lets submitFeedback disable it during the
        // request.
        target.submitFeedback(view);
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.etContent = null;
    target.etSerialNumber = null;
    target.etContactInfo = null;

    ((TextView) contactInfoView).setOnEditorActionListener(null);
    contactInfoView = null;
    submitButton.setOnClickListener(null);
    submitButton = null;
  }
}
