/*
 * Sets the offline user layout before the base initLayout runs, and passes its own name to b_2 on
 * pause and resume.
 */
package com.jaltafen.ble.activity;

import com.jaltafen.ble.R;

public class OfflineUserActivity extends BaseUserActivity {
    @Override
    protected void initLayout() {
        // The content view is set before super.initLayout, so it is in place when the base method
        // runs.
        setContentView(R.layout.activity_user_offline);
        super.initLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.j.a.b_2.b("OfflineUserActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.j.a.b_2.a("OfflineUserActivity");
    }
}
