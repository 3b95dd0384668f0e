/*
 * Hosts the preference screen and handles logout. The activity starts with RESULT_CANCELED and
 * places SettingsFragment in its container; the fragment loads the preferences, shows the app
 * version and opens a bottom dialog when logout is tapped. Confirming logs out the Bmob user,
 * clears the stored user mode and finishes the activity with RESULT_OK and an extra_behavior of
 * behavior_logout, so the caller can tell a logout from a plain exit.
 */
package com.jaltafen.ble.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import cn.bmob.v3.BmobUser;

import com.jaltafen.ble.R;
import com.jaltafen.ble.util.AppPreferences;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaving by the toolbar or back keeps this cancel result; only a confirmed logout
        // replaces it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_simple_fragment_container);
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // Only the logout preference gets this fragment as its click listener.
            findPreference("logout").setOnPreferenceClickListener(this);

            final Preference preference = findPreference("version_name");
            final String pkgName = getActivity().getPackageName();
            try {
                // The summary shows the installed version name with a v prefix, or Unknown if the
                // package info cannot be read.
                final String vName = getActivity().getPackageManager().getPackageInfo(pkgName, 0).versionName;
                preference.setSummary("v" + vName);
            } catch (PackageManager.NameNotFoundException e) {
                preference.setSummary("Unknown");
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (TextUtils.equals("logout", preference.getKey())) {
                final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_logout, null);
                final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.Water_Dark_Dialog_Bottom)
                        .setView(view)
                        .create();
                ButterKnife.findById(view, R.id.btn_logout)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog is dismissed first, then the session and user mode
                                // are cleared and the result is set before the activity finishes.
                                dialog.dismiss();
                                BmobUser.logOut(getActivity());
                                AppPreferences.setUserMode(getActivity(), "");
                                getActivity().setResult(RESULT_OK, new Intent().putExtra("extra_behavior", "behavior_logout"));
                                getActivity().finish();
                            }
                        });
                ButterKnife.findById(view, R.id.btn_cancel)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                // Gravity is applied to the dialog window after show, which places the dialog at
                // the bottom of the screen.
                dialog.show();

                final Window window = dialog.getWindow();
                final WindowManager.LayoutParams params = window.getAttributes();
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(params);

                return true;
            } else {
                return false;
            }
        }
    }
}
