/*
 * Drives a ProgressBar and a TextView together from the animation clock. Each frame scales the
 * target by the interpolated fraction, rounds it for the bar and formats it for the label. The
 * constructor shows the zero state at once, and the last frame is forced to the full target.
 */
package com.mellelor.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellelor.utils.UtilsConverter;

/** Runs a progress bar from 0 to a value, the label counting along with `decimals` digits. */
public class ProgressBarValueAnimation extends Animation {
    private final ProgressBar bar;
    private final TextView label;
    private final int decimals;
    private final double to;

    public ProgressBarValueAnimation(ProgressBar bar, TextView label, int decimals, double to, long durationMs) {
        this.bar = bar;
        this.label = label;
        this.decimals = decimals;
        this.to = to;
        setDuration(durationMs);
        // Sets the bar to 0 and the label to a formatted 0 before any frame runs, so neither shows
        // an old value while the animation waits to start.
        apply(0);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        apply(interpolatedTime);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        boolean more = super.getTransformation(currentTime, outTransformation);
        // Once super reports the end, the full value is applied whatever the interpolator returned
        // last, so the bar and label finish exactly at the target.
        if (!more) apply(1f);
        return more;
    }

    private void apply(float t) {
        // For example, to = 250 and t = 0.5 give 125.0. The bar gets Math.round of the value, so
        // 7.5 shows as 8, while the label keeps `decimals` digits.
        double value = to * t;
        bar.setProgress((int) Math.round(value));
        label.setText(UtilsConverter.formatDecimal(value, decimals));
    }
}
