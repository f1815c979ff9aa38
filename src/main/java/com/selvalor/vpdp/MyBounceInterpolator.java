/*
 * Interpolator giving a damped oscillation 1 − e^(−t/A)·cos(Bt), where amplitude A sets the decay
 * time and frequency B the bounce rate; at t = 0 it returns 0.
 */
package com.selvalor.vpdp;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements android.view.animation.Interpolator {
	private double mAmplitude;
	private double mFrequency;

	MyBounceInterpolator(double amplitude, double frequency) {
		mAmplitude = amplitude;
		mFrequency = frequency;
	}

	public float getInterpolation(float time) {
		double A = mAmplitude;
		double B = mFrequency;

		double t = time;

		return (float)(-1 * Math.pow(Math.E, -t / A) * Math.cos(B * t) + 1);
	}
}
