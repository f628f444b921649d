/*
 * Eases animations in along a sine curve. getInterpolation returns 1 − cos(πv/2), which starts
 * slowly and reaches 1 at v = 1; for example, 0.5 gives about 0.29.
 */
package com.hs.ttmail.ui.util;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return in(input);
    }

    private float in(float v) {
        return (float) (-Math.cos(v * (Math.PI / 2)) + 1);
    }
    private float out(float v) {
        return (float) Math.sin(v * (Math.PI / 2));
    }
    private float inout(float v) {
        return (float) (-0.5 * (Math.cos(Math.PI * v / 1) - 1));
    }
}
