/*
 * Formats chart axis values with digit grouping and one decimal, followed by " $".
 */
package com.renrinex.croplense.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MyAxisValueFormatter implements IAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyAxisValueFormatter() {
        // For example, 1234.56 gives "1,234.6 $", and 0.04 gives "0.0 $" because the pattern keeps
        // at least one integer digit and exactly one fraction digit.
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value) + " $";
    }

    @Override
    public int getDecimalDigits() { return 1; }
}
