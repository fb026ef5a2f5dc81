/*
 * Image view that clips its picture to the largest centred circle and can draw a white ring over
 * the edge. setBorder toggles the ring and redraws.
 */
package com.zenmeren.commons.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture cut to a circle, with a border that can be switched off.
 */
public class CircularImageView extends AppCompatImageView {
    private final Path circle = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean borderShown = true;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        // The ring is 4 dp wide, converted to pixels: 8 px at density 2.
        border.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setBorder(boolean border) {
        borderShown = border;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side: a 100x80 view gives a circle of radius 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        // Restoring before the border means the ring is drawn without the clip.
        canvas.restore();
        if (borderShown) {
            // The ring is inset by half its stroke width so that its outer edge meets the clip:
            // radius 40 with an 8 px stroke is drawn at 36.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border.getStrokeWidth() / 2, border);
        }
    }
}
