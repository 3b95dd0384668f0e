/*
 * Binds the toolbar, two text fields and checkbox of LoginActivity, and sends clicks on the login
 * and cancel buttons to btnClicked. The button views are kept only so unbind can remove their
 * listeners; unbind clears the activity fields and throws if called a second time.
 */
package com.jaltafen.ble.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltafen.ble.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View viewCancel;

    private View viewLogin;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.etUsername = Utils.findRequiredViewAsType(source, R.id.edittext_username, "field 'etUsername'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.edittext_password, "field 'etPassword'", EditText.class);
        target.cbRememberPassword = Utils.findRequiredViewAsType(source, R.id.checkbox_rememberpassword, "field 'cbRememberPassword'", CheckBox.class);
        // The login and cancel buttons have no fields in the activity; both call btnClicked, which
        // tells them apart by id.
        view = Utils.findRequiredView(source, R.id.btn_login, "method 'btnClicked'");
        viewLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.btnClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'btnClicked'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.btnClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // Clearing target first makes a repeated unbind fail at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.etUsername = null;
        target.etPassword = null;
        target.cbRememberPassword = null;

        viewLogin.setOnClickListener(null);
        viewLogin = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
