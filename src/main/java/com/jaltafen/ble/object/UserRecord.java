/*
 * A Bmob cloud object exposing one read-only enabled flag.
 */
package com.jaltafen.ble.object;

import cn.bmob.v3.BmobObject;

public class UserRecord extends BmobObject {
    private boolean isEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }
}
