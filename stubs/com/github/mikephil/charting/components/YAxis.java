// Stand-in for the MPAndroidChart library (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.components;

public class YAxis {

    /**
     * The library computes these from the data.
     */
    float min = 0f, max = 100f;

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    /** Where value lies between the axis minimum (0) and maximum (1). */
    public float fraction(float value) {
        return (value - min) / (max - min);
    }
}
