// Stand-in for the MPAndroidChart library (not served by any registry here): only what this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet {

    final List<Entry> entries;
    final String label;
    int color = 0xFF000000;
    boolean drawFilled;

    public RadarDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    /** The stand-in never draws values. */
    public void setDrawValues(boolean drawValues) {
    }
}
