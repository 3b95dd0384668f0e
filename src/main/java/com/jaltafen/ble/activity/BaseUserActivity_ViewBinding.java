/*
 * Connects a BaseUserActivity's view fields and click handlers to an inflated layout, and undoes
 * that in unbind. The constructor looks up each view in source. Required lookups go through Utils
 * helpers whose message names the field or method. The alarm-lock button, function-lock text and
 * TDS alarm button use plain findViewById and are wired only when present. Views with a click
 * listener are also kept in this object's fields so unbind can detach them. unbind works once per
 * instance.
 */
package com.jaltafen.ble.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltafen.ble.R;
import com.jaltafen.ble.view.GifView;

public class BaseUserActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null marks the bindings as already cleared.
   */
  private BaseUserActivity target;

  /**
   * These listener-holding views are kept so unbind can clear them. The function-lock, alarm-lock
   * and TDS alarm views may stay null because the layout need not contain them; feedback, more and
   * voice are always assigned.
   */
  private View functionLockStateView;
  private View alarmLockButton;
  private View alarmTdsButton;
  private View feedbackButton;
  private View moreButton;
  private View voiceButton;

  public BaseUserActivity_ViewBinding(final BaseUserActivity target, View source) {
    this.target = target;

    // Required lookups fail when the id is absent from source or the view has a different type;
    // the quoted text identifies the field in that error.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.container1 = Utils.findRequiredView(source, R.id.container1, "field 'container1'");
    target.container2 = Utils.findRequiredView(source, R.id.container2, "field 'container2'");
    // The optional lookup lets tvTDS be null on layouts without textview_TDS instead of failing.
    target.tvTDS = Utils.findOptionalViewAsType(source, R.id.textview_TDS, "field 'tvTDS'", TextView.class);
    target.tvWaterquanlityDescription = Utils.findRequiredViewAsType(source, R.id.textview_waterquanlity_description,
        "field 'tvWaterquanlityDescription'", TextView.class);
    target.tvBadWaterquanlityPrompt = Utils.findRequiredViewAsType(source, R.id.textview_bad_waterquanlity_prompt,
        "field 'tvBadWaterquanlityPrompt'", TextView.class);
    target.tvLeftFilterLife = Utils.findRequiredViewAsType(source, R.id.textview_left_filter_life, "field 'tvLeftFilterLife'", TextView.class);
    target.tvLeftFilterLifeUnitLabel = Utils.findRequiredViewAsType(source, R.id.textview_left_filter_life_unit_label,
        "field 'tvLeftFilterLifeUnitLabel'", TextView.class);
    target.gvAlarmTDS = Utils.findRequiredViewAsType(source, R.id.gifview_alarm_TDS, "field 'gvAlarmTDS'", GifView.class);
    target.gvAlarmUV = Utils.findRequiredViewAsType(source, R.id.gifview_alarm_UV, "field 'gvAlarmUV'", GifView.class);
    target.gvAlarmNoWater = Utils.findRequiredViewAsType(source, R.id.gifview_alarm_nowater, "field 'gvAlarmNoWater'", GifView.class);
    target.gvAlarmLeak = Utils.findRequiredViewAsType(source, R.id.gifview_alarm_leak, "field 'gvAlarmLeak'", GifView.class);

    // Fetched without the required check, so on layouts lacking this button ibAlarmLock is left
    // null and no click handler is attached.
    View alarmLock = source.findViewById(R.id.btn_alarm_lock);
    target.ibAlarmLock = Utils.castView(alarmLock, R.id.btn_alarm_lock, "field 'ibAlarmLock'", ImageButton.class);
    if (alarmLock != null) {
      alarmLockButton = alarmLock;
      // The debouncing listener ignores a second click that arrives right after the first, so a
      // quick double tap calls setLock once.
      alarmLockButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.setLock();
        }
      });
    }

    // Same optional pattern as the lock button: the field and the toggle handler exist only if the
    // layout has this view.
    View functionLock = source.findViewById(R.id.textview_function_lock_state);
    target.tvFunctionLockState = Utils.castView(functionLock, R.id.textview_function_lock_state, "field 'tvFunctionLockState'",
        TextView.class);
    if (functionLock != null) {
      functionLockStateView = functionLock;
      functionLockStateView.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.toggleFunctionLock();
        }
      });
    }
    // The message names the handler method rather than a field because no target field receives
    // this view.
    voiceButton = Utils.findRequiredView(source, R.id.iv_voice, "method 'startVoiceRecognize'");
    voiceButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.startVoiceRecognize();
      }
    });
    feedbackButton = Utils.findRequiredView(source, R.id.btn_feedback, "method 'getFeedback'");
    feedbackButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.getFeedback();
      }
    });
    moreButton = Utils.findRequiredView(source, R.id.btn_more, "method 'showMoreInfo'");
    moreButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.showMoreInfo();
      }
    });
    // No target field is set for this button; only the setTDS click is wired, and only when the
    // view exists.
    View alarmTds = source.findViewById(R.id.btn_alarm_TDS);
    if (alarmTds != null) {
      alarmTdsButton = alarmTds;
      alarmTdsButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.setTDS();
        }
      });
    }
  }

  @Override
  public void unbind() {
    BaseUserActivity target = this.target;
    // A second unbind throws here, before anything is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.toolbar = null;
    target.container1 = null;
    target.container2 = null;
    target.tvTDS = null;
    target.tvWaterquanlityDescription = null;
    target.tvBadWaterquanlityPrompt = null;
    target.tvLeftFilterLife = null;
    target.tvLeftFilterLifeUnitLabel = null;
    target.gvAlarmTDS = null;
    target.gvAlarmUV = null;
    target.gvAlarmNoWater = null;
    target.gvAlarmLeak = null;
    target.ibAlarmLock = null;
    target.tvFunctionLockState = null;

    // The optional views need these null checks; the three below were always assigned in the
    // constructor.
    if (alarmLockButton != null) {
      alarmLockButton.setOnClickListener(null);
      alarmLockButton = null;
    }
    if (functionLockStateView != null) {
      functionLockStateView.setOnClickListener(null);
      functionLockStateView = null;
    }
    if (alarmTdsButton != null) {
      alarmTdsButton.setOnClickListener(null);
      alarmTdsButton = null;
    }
    feedbackButton.setOnClickListener(null);
    feedbackButton = null;
    moreButton.setOnClickListener(null);
    moreButton = null;
    voiceButton.setOnClickListener(null);
    voiceButton = null;
  }
}
