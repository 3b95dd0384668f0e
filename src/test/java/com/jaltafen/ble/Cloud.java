package com.jaltafen.ble;

import cn.bmob.v3.requestmanager.RequestManager;
import cn.bmob.v3.util.SdkHelper;

import java.lang.reflect.Field;

/**
 * Test helper: starts the cloud server stand-in and gives each test a fresh SDK, as a new process
 * would have.
 */
public final class Cloud {
    private Cloud() {
    }

    public static String start() throws Exception {
        String base = cloud.CloudServer.start();
        Field instance = RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field state = RequestManager.class.getDeclaredField("state");
        state.setAccessible(true);
        state.setInt(null, 0);
        SdkHelper.secretKey = null;
        return base;
    }
}
