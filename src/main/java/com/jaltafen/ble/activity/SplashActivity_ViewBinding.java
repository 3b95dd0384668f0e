/*
 * Binds the splash layout to SplashActivity by looking up each of the three views by id. Each view
 * is stored in its field and given a click listener that calls the matching activity method.
 * unbind reverses this once, clearing both the fields and the listeners.
 */
package com.jaltafen.ble.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltafen.ble.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View ivWelcomeView;
  private View btnOfflineView;
  private View btnOnlineView;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the quoted text names the
    // field and method for that error.
    view = Utils.findRequiredView(source, R.id.ivWelcome, "field 'ivWelcome' and method 'gotoAdDetails'");
    target.ivWelcome = Utils.castView(view, R.id.ivWelcome, "field 'ivWelcome'", ImageView.class);
    ivWelcomeView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the first,
    // so a quick double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAdDetails();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_offline, "field 'btnOffline' and method 'offlineClicked'");
    target.btnOffline = Utils.castView(view, R.id.btn_offline, "field 'btnOffline'", Button.class);
    btnOfflineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.offlineClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_online, "field 'btnOnline' and method 'onlineClicked'");
    target.btnOnline = Utils.castView(view, R.id.btn_online, "field 'btnOnline'", Button.class);
    btnOnlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onlineClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivWelcome = null;
    target.btnOffline = null;
    target.btnOnline = null;

    ivWelcomeView.setOnClickListener(null);
    ivWelcomeView = null;
    btnOfflineView.setOnClickListener(null);
    btnOfflineView = null;
    btnOnlineView.setOnClickListener(null);
    btnOnlineView = null;
  }
}
