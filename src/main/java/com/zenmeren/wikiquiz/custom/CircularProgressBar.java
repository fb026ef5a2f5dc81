/*
 * Draws a ring gauge that is sized from the view and redrawn by the setters. onDraw derives the
 * stroke and the ring's box from the shorter side, then paints three arcs from the top, clockwise,
 * in layers: the full background, the secondary progress and the progress. It then centres the
 * text in the ring. Changing a public field directly does not redraw the view; the setters call
 * invalidate.
 */
package com.zenmeren.wikiquiz.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress and secondary progress over a maximum, with a text in its middle.
 */
public class CircularProgressBar extends View {
    public int max = 100;
    public int progress;
    public int secondaryProgress;
    public String text = "";
    public int backgroundProgressColor = Color.LTGRAY;
    public int progressColor = Color.rgb(0x2e, 0x7d, 0x32);
    public int secondaryProgressColor = Color.rgb(0xf9, 0xa8, 0x25);

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        label.setTextAlign(Paint.Align.CENTER);
        label.setColor(Color.BLACK);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setBackgroundProgressColor(int color) {
        backgroundProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is one tenth of the shorter side: a 200x200 view gets a 20 px stroke, a ring
        // box from 20 to 180, and 50 px text.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ring.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The background arc uses max as its value, so it always forms a full circle.
        drawArc(canvas, backgroundProgressColor, max);
        drawArc(canvas, secondaryProgressColor, secondaryProgress);
        // Progress is drawn last, so it covers the secondary arc wherever the two overlap.
        drawArc(canvas, progressColor, progress);
        label.setTextSize(stroke * 2.5f);
        // Subtracting ascent and descent places the baseline so the glyphs sit vertically centred.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - label.ascent() - label.descent()) / 2f, label);
    }

    private void drawArc(Canvas canvas, int color, int value) {
        // A zero or negative max or value draws nothing, which also avoids dividing by zero.
        if (max > 0 && value > 0) {
            ring.setColor(color);
            // The sweep starts at -90 degrees, the top of the ring. The value is clamped to max,
            // so progress 25 of 100 sweeps 90 degrees and 150 of 100 sweeps a full 360.
            canvas.drawArc(bounds, -90, 360f * Math.min(value, max) / max, false, ring);
        }
    }
}
