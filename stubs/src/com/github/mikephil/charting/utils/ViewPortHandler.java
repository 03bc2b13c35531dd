package com.github.mikephil.charting.utils;

/** Stand-in for the chart library (not served by any registry here): the chart's drawing area, passed to formatters. */
public class ViewPortHandler {
}
