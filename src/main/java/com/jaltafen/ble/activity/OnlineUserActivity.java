/*
 * Sets the online user layout before the base initLayout runs, sets the inherited online flag
 * before creation, and passes its own name to b_2 on pause and resume.
 */
package com.jaltafen.ble.activity;

import android.os.Bundle;

import com.jaltafen.ble.R;

public class OnlineUserActivity extends BaseUserActivity {
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_user_online);
        super.initLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true for everything the base onCreate
        // does.
        online = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.j.a.b_2.b("OnlineUserActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.j.a.b_2.a("OnlineUserActivity");
    }
}
