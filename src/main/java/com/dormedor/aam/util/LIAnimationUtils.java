package com.dormedor.aam.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Shared animations.
 */
public class LIAnimationUtils {

    /**
     * Endless 0-360 degree turn about the view's centre at constant speed, for loading spinners. A
     * new instance is returned on each call, since an Animation must not be shared between views.
     */
    public static Animation getRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        return animation;
    }
}
