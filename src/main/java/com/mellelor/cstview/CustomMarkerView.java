/*
 * Chart marker for MPAndroidChart that, when a point is highlighted, shows the entry's attached
 * data object and its formatted y value in two text views from the given layout, and sits above
 * and to the left of the point.
 */
package com.mellelor.cstview;

import android.content.Context;
import android.widget.TextView;

import com.mellelor.utils.UtilsConverter;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import ua.com.eva_integrator.app.R;

public class CustomMarkerView extends MarkerView {

    private TextView dateView, valueView;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateView = findViewById(R.id.tv_date);
        valueView = findViewById(R.id.tv_value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The first line shows e.getData() as text unchanged; the second shows e.getY() formatted by
        // UtilsConverter.formatValue.
        dateView.setText(String.valueOf(e.getData()));
        valueView.setText(UtilsConverter.formatValue(e.getY()));

        // Called after the texts are set so the base class sizes the marker from the new content,
        // which getOffset then reads.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting by the full width and height puts the marker's bottom-right corner on the
        // highlighted point.
        return new MPPointF(-getWidth(), -getHeight());
    }
}
