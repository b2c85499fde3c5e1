// Stand-in for the MPAndroidChart library (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class RadarData {

    final List<String> xVals;
    final List<RadarDataSet> dataSets;

    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    /** Draws each set as a polygon around (cx, cy), radius meaning the axis maximum, and the labels. */
    public void draw(Canvas canvas, float cx, float cy, float radius, YAxis axis, Paint paint) {
        // In MPAndroidChart, RadarData only holds the data and the chart's renderer draws it; this
        // stub draws the polygons and labels itself and ignores each set's label.
        int n = xVals.size();
        for (RadarDataSet set : dataSets) {
            Path path = new Path();
            for (Entry e : set.entries) {
                double angle = 2 * Math.PI * e.xIndex / n - Math.PI / 2;
                float r = radius * axis.fraction(e.val);
                float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
                if (path.isEmpty()) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            paint.setColor(set.color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            if (set.drawFilled) {
                paint.setAlpha(80);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
            }
        }
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            double angle = 2 * Math.PI * i / n - Math.PI / 2;
            canvas.drawText(xVals.get(i), cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), paint);
        }
    }
}
