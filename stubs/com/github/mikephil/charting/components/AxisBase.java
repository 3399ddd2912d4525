// Small stand-in for the MPAndroidChart chart library (no registry here serves it): only what the app calls, under the library's names.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter mAxisValueFormatter = new ValueFormatter() { };
    protected boolean mDrawGridLines = true;
    protected int mLabelCount = 6;
    protected List<LimitLine> mLimitLines = new ArrayList<>();
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    public void setValueFormatter(ValueFormatter f) { mAxisValueFormatter = f; }

    public ValueFormatter getValueFormatter() { return mAxisValueFormatter; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    /** Labels to show along the axis (the library keeps it within 2..25). */
    public void setLabelCount(int count) { mLabelCount = Math.max(2, Math.min(25, count)); }

    public int getLabelCount() { return mLabelCount; }

    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }

    public List<LimitLine> getLimitLines() { return mLimitLines; }

    public float getAxisMinimum() { return mAxisMinimum; }

    public float getAxisMaximum() { return mAxisMaximum; }

    /** Axis range from the data's range, with 10% space above and below as in the library. */
    public void calculate(float dataMin, float dataMax) {
        if (dataMin > dataMax) { dataMin = 0f; dataMax = 0f; }
        if (dataMin == dataMax) { dataMin -= 1f; dataMax += 1f; }
        float range = dataMax - dataMin;
        mAxisMinimum = dataMin - range * 0.1f;
        mAxisMaximum = dataMax + range * 0.1f;
    }
}
