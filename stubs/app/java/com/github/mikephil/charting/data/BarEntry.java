/*
 * Stand-in for com.github.mikephil.charting.data.BarEntry of MPAndroidChart (3.0.x), which no
 * registry here serves. Only what the app uses: one bar, its x position and its y value.
 */
package com.github.mikephil.charting.data;

public class BarEntry {

	private final float x;
	private final float y;

	public BarEntry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
