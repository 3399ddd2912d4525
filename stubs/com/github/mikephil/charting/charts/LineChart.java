// Small stand-in for the MPAndroidChart chart library (no registry here serves it): only what the app calls, under the library's names.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws the first data set as a plain polyline scaled to the view (x over the entries' x range, y over the
 * left axis range), the left axis' limit lines and the x labels; a tap highlights the nearest entry and
 * shows the marker there.
 */
public class LineChart extends View implements LineDataProvider {
    private LineData mData;
    private final Description mDescription = new Description();
    /**
     * The legend and description are kept but never drawn here, whereas the library draws both by
     * default.
     */
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    /**
     * These flags are only stored: no grid background is drawn and no pinch zoom exists here,
     * unlike the library, which uses them for both.
     */
    private boolean mDrawGridBackground, mDrawMarkers = true, mScaleXEnabled = true, mScaleYEnabled = true;
    private IMarker mMarker;
    private Highlight mHighlight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public LineData getData() { return mData; }

    @Override
    public LineData getLineData() { return mData; }

    /** Recomputes the axis ranges from the data; call invalidate() to redraw. */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** The stand-in does not animate: it draws the final state at once. */
    public void animateX(int durationMillis) { invalidate(); }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }

    public void setMarker(IMarker marker) { mMarker = marker; }

    public void setScaleXEnabled(boolean enabled) { mScaleXEnabled = enabled; }

    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }

    /** Highlights the entry of data set `dataSetIndex` at x (none: clears) and refreshes the marker. */
    public void highlightValue(float x, int dataSetIndex) {
        ILineDataSet set = mData == null ? null : mData.getDataSetByIndex(dataSetIndex);
        Entry e = null;
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == x) e = set.getEntryForIndex(i);
        }
        mHighlight = e == null ? null : new Highlight(e.getX(), e.getY(), dataSetIndex);
        if (e != null && mMarker != null) mMarker.refreshContent(e, mHighlight);
        invalidate();
    }

    private ILineDataSet firstSet() {
        return mData == null || mData.getDataSetCount() == 0 ? null : mData.getDataSetByIndex(0);
    }

    private float left() { return 8 * mDensity; }

    private float width() { return getWidth() - 16 * mDensity; }

    private float top() { return (mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? 24 : 8) * mDensity; }

    private float height() { return getHeight() - 32 * mDensity; }

    private float px(ILineDataSet set, float x) {
        float min = set.getEntryForIndex(0).getX(), max = set.getEntryForIndex(set.getEntryCount() - 1).getX();
        return left() + (max == min ? width() / 2 : (x - min) / (max - min) * width());
    }

    private float py(float y) {
        float min = mAxisLeft.getAxisMinimum(), max = mAxisLeft.getAxisMaximum();
        return top() + height() - (max == min ? height() / 2 : (y - min) / (max - min) * height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ILineDataSet set = firstSet();
        if (set == null || set.getEntryCount() == 0) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Entry nearest = set.getEntryForIndex(0);
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (Math.abs(px(set, e.getX()) - event.getX()) < Math.abs(px(set, nearest.getX()) - event.getX())) nearest = e;
            }
            highlightValue(nearest.getX(), 0);
            performClick();
        }
        return true;
    }

    /**
     * Unlike the library, this draws no grid lines, no y-axis labels, no right axis and no data
     * sets after the first.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ILineDataSet set = firstSet();
        if (set == null || set.getEntryCount() == 0) return;
        mPaint.setStyle(Paint.Style.STROKE);
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            if (l.getLimit() < mAxisLeft.getAxisMinimum() || l.getLimit() > mAxisLeft.getAxisMaximum()) continue;
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth() * mDensity);
            canvas.drawLine(left(), py(l.getLimit()), left() + width(), py(l.getLimit()), mPaint);
        }
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) path.moveTo(px(set, e.getX()), py(e.getY()));
            else path.lineTo(px(set, e.getX()), py(e.getY()));
        }
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
        if (set.getEntryCount() == 1) canvas.drawPoint(px(set, set.getEntryForIndex(0).getX()), py(set.getEntryForIndex(0).getY()), mPaint);
        canvas.drawPath(path, mPaint);
        if (mXAxis.isEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xff666666);
            mPaint.setTextSize(10 * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? 16 * mDensity : getHeight() - 8 * mDensity;
            int step = (int) Math.ceil(set.getEntryCount() / (double) mXAxis.getLabelCount());
            for (int i = 0; i < set.getEntryCount(); i += step) {
                float x = set.getEntryForIndex(i).getX();
                canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(x, mXAxis), px(set, x), y, mPaint);
            }
        }
        if (mDrawMarkers && mMarker != null && mHighlight != null) {
            mMarker.draw(canvas, px(set, mHighlight.getX()), py(mHighlight.getY()));
        }
    }
}
