package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import java.util.List;

/** Stand-in for the chart library (not served by any registry here): the entries of a pie and their colours. */
public class PieDataSet {
    private final List<Entry> yVals;
    private final String label;
    private int[] colors = {Color.GRAY};

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    /** Sets the slice colours from colour resource ids, resolved with the context. */
    public void setColors(int[] colourResIds, Context context) {
        colors = new int[colourResIds.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(context, colourResIds[i]);
        }
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    /** The colour of entry index, cycling when there are fewer colours than entries. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
