/*
 * Draws a grey full ring and a red arc over it sweeping progress/max of 360 degrees from the top;
 * both setters clamp and request a redraw through postInvalidate, which may be called off the main
 * thread.
 */
package com.draradex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.draradex.android.R;

/**
 * A ring that fills clockwise with the progress, out of max.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public synchronized void setMax(int max) {
        // A floor of 1 keeps the division in onDraw from ever being by zero.
        this.max = Math.max(1, max);
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the stroke, which is centered on the oval, inside
        // the view.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(getResources().getColor(R.color.tvbox_hint_text_color_ccc));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(getResources().getColor(R.color.tvbox_red));
        // Example: progress 25 of 100 sweeps 90 degrees, clockwise from the top to the right.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
