/*
 * Gives animations a spring overshoot: a sine with period factor decays by 2^(-10·input) around 1,
 * so input 0 gives sin(-π/2)+1 = 0 and input 1 lands near 1.
 */
package com.syvavel.taskGuide.utils;

import android.view.animation.Interpolator;

public class SpringScaleInterpolator implements Interpolator {
    private float factor;
    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2,-10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI)
                / factor) + 1);
    }
}
