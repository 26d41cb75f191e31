/*
 * Stand-in for com.github.mikephil.charting.components.AxisBase of MPAndroidChart (3.0.x), which
 * no registry here serves. The app uses it only as a parameter type of IAxisValueFormatter.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase {
}
