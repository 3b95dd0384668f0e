package com.jaltafen.ble;

import android.app.Application;

import cn.bmob.v3.BmobUser;

import com.jaltafen.ble.rxblemanager.RxBleManager;
import com.jaltafen.ble.voice.VoiceRecognizer;

/**
 * The application: builds the process-wide RxBleManager and sets up speech when the app starts.
 */
public class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new RxBleManager.RxBleManagerBuilder(this).build();
        VoiceRecognizer.initUtility(this, getString(R.string.speech_app_id));
    }

    public boolean isLoggedIn() {
        return BmobUser.getCurrentUser(this) != null;
    }
}
