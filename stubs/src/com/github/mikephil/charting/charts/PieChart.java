/*
 * Draws one data set as a pie with an optional hole and value text, and reports taps on slices to
 * a listener; unlike the library's chart, it draws no legend and does not highlight a tapped
 * slice.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for the chart library (not served by any registry here): a pie of one data set, slices
 * clockwise from 3 o'clock, with an optional hole; a tap on a slice reports its entry.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private PieData data;
    private String description = "";
    private boolean usePercentValues;
    private boolean drawHoleEnabled;
    private float holeRadius = 50f; // percent of the pie radius, like transparentCircleRadius
    private float transparentCircleRadius = 55f;
    private OnChartValueSelectedListener listener;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawHoleEnabled(boolean drawHoleEnabled) {
        this.drawHoleEnabled = drawHoleEnabled;
    }

    public void setTransparentCircleRadius(float transparentCircleRadius) {
        this.transparentCircleRadius = transparentCircleRadius;
    }

    public void setHoleRadius(float holeRadius) {
        this.holeRadius = holeRadius;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Animation is not played; the chart is just redrawn. */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float sum(List<Entry> entries) {
        float sum = 0;
        for (Entry e : entries) {
            sum += e.getVal();
        }
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        float density = getResources().getDisplayMetrics().density;
        // With no data, only the description is drawn, where the library shows its no-data text
        // instead.
        if (data != null) {
            PieDataSet set = data.getDataSet();
            List<Entry> entries = set.getYVals();
            float sum = sum(entries), hole = r * holeRadius / 100f;
            float textRadius = drawHoleEnabled ? (r + hole) / 2f : r * 0.6f;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            float angle = 0;
            for (int i = 0; sum > 0 && i < entries.size(); i++) {
                float sweep = entries.get(i).getVal() / sum * 360f;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
            if (drawHoleEnabled) {
                paint.setColor(Color.WHITE);
                paint.setAlpha(105);
                canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
                paint.setAlpha(255);
                canvas.drawCircle(cx, cy, hole, paint);
            }
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(data.getValueTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            ValueFormatter formatter = data.getValueFormatter();
            angle = 0;
            for (int i = 0; sum > 0 && i < entries.size(); i++) {
                Entry e = entries.get(i);
                float sweep = e.getVal() / sum * 360f;
                double mid = Math.toRadians(angle + sweep / 2f);
                float value = usePercentValues ? e.getVal() / sum * 100f : e.getVal();
                String text = formatter == null ? String.valueOf(value)
                        : formatter.getFormattedValue(value, e, 0, viewPortHandler);
                canvas.drawText(text, cx + textRadius * (float) Math.cos(mid),
                        cy + textRadius * (float) Math.sin(mid) + paint.getTextSize() / 3f, paint);
                angle += sweep;
            }
        }
        if (description != null && description.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12f * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 5f * density, getHeight() - 5f * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A selection is decided on ACTION_UP alone, so a drag that ends on a slice also selects
        // it; the library rotates the pie when it is dragged.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
        }
        Entry hit = entryAt(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
        if (listener != null) {
            if (hit != null) {
                listener.onValueSelected(hit, 0, new Highlight(hit.getXIndex()));
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }

    /** The entry whose slice holds the point (dx, dy) from the centre, or null outside the ring. */
    private Entry entryAt(float dx, float dy) {
        double dist = Math.sqrt(dx * dx + dy * dy), r = radius();
        if (data == null || dist > r || (drawHoleEnabled && dist < r * holeRadius / 100f)) {
            return null;
        }
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        List<Entry> entries = data.getDataSet().getYVals();
        float sum = sum(entries), end = 0;
        for (Entry e : entries) {
            end += e.getVal() / sum * 360f;
            if (angle < end) {
                return e;
            }
        }
        return null;
    }
}
