// Stand-in for MPAndroidChart 2.x BarChart (served only by JitPack, which is not reachable): draws the bars of its BarData, tap selects one.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

public class BarChart extends View {
    private static final int GRID_STEPS = 5;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private OnChartValueSelectedListener selectedListener;
    private String description = "Description";
    private boolean touchEnabled = true, pinchZoom, drawBarShadow, drawValueAboveBar = true, drawGridBackground = true;
    private int highlighted = -1;
    private float phaseX = 1f, phaseY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String text) {
        description = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * pinchZoom is stored but never read, so this stub never zooms, unlike MPAndroidChart, whose
     * charts zoom by pinch and, by default, by double tap.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setData(BarData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /** Bars grow in from the left (x) and from the axis (y) over the given milliseconds. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int duration, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) phaseX = (Float) animation.getAnimatedValue();
                else phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private static String format(float v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
    }

    private int slots() {
        int n = data.getXVals().size();
        for (BarEntry e : data.getDataSet().getEntries()) n = Math.max(n, e.getXIndex() + 1);
        return Math.max(n, 1);
    }

    private float[] range() {
        float min = 0, max = 0;
        for (BarEntry e : data.getDataSet().getEntries()) {
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
        }
        return new float[]{min, max > min ? max : min + 1};
    }

    /** The plotting area left after the axis labels, legend and description. */
    private RectF content() {
        float ts = paint.getTextSize();
        float[] r = range();
        float labelWidth = Math.max(paint.measureText(format(r[0])), paint.measureText(format(r[1]))) + ts / 2;
        RectF c = new RectF(getPaddingLeft() + ts / 2, getPaddingTop() + ts, getWidth() - getPaddingRight() - ts / 2, getHeight() - getPaddingBottom() - ts / 2);
        if (axisLeft.isEnabled()) c.left += labelWidth;
        if (axisRight.isEnabled()) c.right -= labelWidth;
        if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) c.bottom -= ts * 1.5f;
        else c.top += ts * 1.5f;
        if (legend.isEnabled() || (description != null && !description.isEmpty())) c.bottom -= ts * 1.5f;
        return c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        float ts = paint.getTextSize();
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        RectF c = content();
        BarDataSet set = data.getDataSet();
        float[] r = range();
        float slot = c.width() / slots();
        float zero = c.bottom - (0 - r[0]) / (r[1] - r[0]) * c.height();
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }
        drawAxis(canvas, axisLeft, c, r, c.left, Paint.Align.RIGHT, c.left - ts / 4);
        drawAxis(canvas, axisRight, c, r, c.right, Paint.Align.LEFT, c.right + ts / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        List<String> labels = data.getXVals();
        float widest = 0;
        for (String l : labels) widest = Math.max(widest, paint.measureText(l));
        int every = Math.max(1, (int) Math.ceil((widest + ts) / slot));
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? c.bottom + ts * 1.2f : c.top - ts * 0.4f;
        for (int i = 0; i < labels.size(); i += every) {
            float cx = c.left + slot * (i + 0.5f);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(cx, c.top, cx, c.bottom, paint);
            }
            paint.setColor(Color.BLACK);
            canvas.drawText(labels.get(i), cx, labelY, paint);
        }
        float space = slot * set.getBarSpace();
        for (BarEntry e : set.getEntries()) {
            int i = e.getXIndex();
            if (i >= slots() * phaseX) continue;
            float x0 = c.left + slot * i + space / 2, x1 = x0 + slot - space;
            float y = c.bottom - (e.getVal() * phaseY - r[0]) / (r[1] - r[0]) * c.height();
            if (drawBarShadow) {
                paint.setColor(Color.rgb(215, 215, 215));
                canvas.drawRect(x0, c.top, x1, c.bottom, paint);
            }
            paint.setColor(set.getColor());
            canvas.drawRect(x0, Math.min(y, zero), x1, Math.max(y, zero), paint);
            if (i == highlighted) {
                paint.setColor(set.getHighLightColor());
                paint.setAlpha(120);
                canvas.drawRect(x0, Math.min(y, zero), x1, Math.max(y, zero), paint);
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(Color.BLACK);
                boolean above = drawValueAboveBar == e.getVal() >= 0;
                canvas.drawText(format(e.getVal()), (x0 + x1) / 2, above ? Math.min(y, zero) - ts / 3 : Math.min(y, zero) + ts * 1.2f, paint);
            }
        }
        float footY = getHeight() - getPaddingBottom() - ts / 2;
        if (legend.isEnabled()) {
            paint.setColor(set.getColor());
            canvas.drawRect(c.left, footY - ts * 0.8f, c.left + ts * 0.8f, footY, paint);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), c.left + ts * 1.2f, footY, paint);
        }
        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, c.right, footY, paint);
        }
    }

    private void drawAxis(Canvas canvas, YAxis axis, RectF c, float[] r, float lineX, Paint.Align align, float textX) {
        if (!axis.isEnabled()) return;
        paint.setTextAlign(align);
        for (int i = 0; i <= GRID_STEPS; i++) {
            float v = r[0] + (r[1] - r[0]) * i / GRID_STEPS;
            float y = c.bottom - c.height() * i / GRID_STEPS;
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
            paint.setColor(Color.BLACK);
            canvas.drawText(format(v), textX, y + paint.getTextSize() / 3, paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(lineX, c.top, lineX, c.bottom, paint);
        }
    }

    /** A tap selects the bar under the finger; tapping it again, or beside the bars, clears the selection. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return false;
        // Only ACTION_UP is acted on, so drags and two-finger gestures do nothing in this stub,
        // unlike MPAndroidChart, which also drags and scales the chart by touch.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        RectF c = content();
        int index = event.getX() < c.left || event.getX() >= c.right ? -1 : (int) ((event.getX() - c.left) / (c.width() / slots()));
        BarEntry hit = null;
        for (BarEntry e : data.getDataSet().getEntries()) if (e.getXIndex() == index) hit = e;
        if (hit == null || index == highlighted) {
            highlighted = -1;
            invalidate();
            if (selectedListener != null) selectedListener.onNothingSelected();
        } else {
            highlighted = index;
            invalidate();
            if (selectedListener != null) selectedListener.onValueSelected(hit, 0, new Highlight(index, 0));
        }
        return true;
    }
}
