package com.jaltafen.ble.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.jaltafen.ble.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View viewCancel;

    private View viewLogin;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = b_2.b(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.etUsername = b_2.b(source, R.id.edittext_username, "field 'etUsername'", EditText.class);
        target.etPassword = b_2.b(source, R.id.edittext_password, "field 'etPassword'", EditText.class);
        target.cbRememberPassword = b_2.b(source, R.id.checkbox_rememberpassword, "field 'cbRememberPassword'", CheckBox.class);
        view = b_2.a(source, R.id.btn_login, "method 'btnClicked'");
        viewLogin = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View clicked) {
                target.btnClicked(clicked);
            }
        });
        view = b_2.a(source, R.id.btn_cancel, "method 'btnClicked'");
        viewCancel = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View clicked) {
                target.btnClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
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
