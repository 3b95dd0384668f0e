/*
 * Plays the shake animation resource on the given view, loading a new animation object on each
 * call.
 */
package com.jaltafen.ble.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jaltafen.ble.R;

public class ShakeAnimator {

    public static void shakeView(Context context, View view){
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake);
        view.startAnimation(anim);
    }
}
