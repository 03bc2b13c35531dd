package com.github.mikephil.charting.highlight;

/** Stand-in for the chart library (not served by any registry here): the x index of a selected value. */
public class Highlight {
    private final int xIndex;

    public Highlight(int xIndex) {
        this.xIndex = xIndex;
    }
}
