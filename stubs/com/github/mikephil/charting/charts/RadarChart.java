// Stand-in for the MPAndroidChart library (not served by any registry here): only what this app calls.
// It keeps the data and draws each set as a plain polygon scaled to the axis maximum; no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;

public class RadarChart extends View {

    private final YAxis yAxis = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4f);
        paint.setTextSize(28f);
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setSkipWebLineCount(int count) {
    }

    public void setDescription(String description) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    /**
     * This stub only redraws at once, whereas the library animates the chart over the given
     * durations.
     */
    public void animateXY(int durationX, int durationY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null) {
            data.draw(canvas, getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) * 0.35f, yAxis, paint);
        }
    }
}
