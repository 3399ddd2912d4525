// Small stand-in for the MPAndroidChart chart library (no registry here serves it): only what the app calls, under the library's names.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The entries of one line (in x order) and how it is drawn. */
public class LineDataSet implements ILineDataSet {
    /**
     * Only two modes exist in this stub, where MPAndroidChart also offers STEPPED and
     * HORIZONTAL_BEZIER.
     */
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private List<Entry> mEntries;
    private final String mLabel;
    private float mYMin, mYMax;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f, mCubicIntensity = 0.2f, mValueTextSize = 17f;
    private boolean mDrawIcons = true, mDrawCircles = true, mDrawValues = true, mDrawHorizontalHighlight = true, mDrawFilled;
    private Mode mMode = Mode.LINEAR;
    /**
     * Stays null until setFillFormatter is called, where the library starts each line data set
     * with its default fill formatter.
     */
    private IFillFormatter mFillFormatter;
    private int mFillAlpha = 85;
    private Drawable mFillDrawable;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<>() : yVals;
        mLabel = label;
        calcMinMax();
    }

    public String getLabel() { return mLabel; }

    public void setValues(List<Entry> values) {
        mEntries = values;
        notifyDataSetChanged();
    }

    public List<Entry> getValues() { return mEntries; }

    /** Recomputes the y range after the entries changed. */
    public void notifyDataSetChanged() { calcMinMax(); }

    @Override
    public void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (Entry e : mEntries) {
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }

    @Override
    public int getEntryCount() { return mEntries.size(); }

    @Override
    public Entry getEntryForIndex(int index) { return mEntries.get(index); }

    @Override
    public float getYMin() { return mYMin; }

    @Override
    public float getYMax() { return mYMax; }

    /** The colour with the given alpha (0..255). */
    public void setColor(int color, int alpha) { mColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)); }

    @Override
    public int getColor() { return mColor; }

    /** Width in dp, kept within 0.2..10 as in the library. */
    public void setLineWidth(float width) { mLineWidth = Math.max(0.2f, Math.min(10f, width)); }

    @Override
    public float getLineWidth() { return mLineWidth; }

    public void setDrawIcons(boolean enabled) { mDrawIcons = enabled; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    /** Kept within 0.05..1 as in the library. */
    public void setCubicIntensity(float intensity) { mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity)); }

    public void setMode(Mode mode) { mMode = mode; }

    public Mode getMode() { return mMode; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    /**
     * Keeps the size as given, where the library converts it from dp to pixels.
     */
    public void setValueTextSize(float size) { mValueTextSize = size; }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { mDrawHorizontalHighlight = enabled; }

    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }

    public void setFillFormatter(IFillFormatter formatter) { mFillFormatter = formatter; }

    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }

    public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }
}
