/*
 * Supplies an Android animation curve that rises past 1 and then settles back, logging every input
 * it receives.
 */
package com.hs.ttmail.ui.anim;

import android.util.Log;
import android.view.animation.Interpolator;

/**
 * 目标值=1.2-（1.55x-1.1）^2
 * 
 */
public class CustomInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		Log.d("ANDROID_LAB", "input=" + input);
		float result;
		// Traced: input 0 gives 1.2 - 1.21 = -0.01, input 1 gives 1.2 - 0.2025 = 0.9975, and the
		// peak of 1.2 comes near input 0.71, where the inner term is zero.
		float inner = 1.55F * (input) - 1.10F;

		result = 1.2F - inner * inner;
		return result;
	}
}
