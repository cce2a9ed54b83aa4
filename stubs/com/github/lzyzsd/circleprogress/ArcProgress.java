// Stand-in for the CircleProgress library's ArcProgress (com.github.lzyzsd.circleprogress, not
// served by any registry here): a progress view drawn as an open arc filled to progress/max, with
// the percentage written in its middle.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270;

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    /**
     * The layout's attributes go only to View, so colours, arc angle and text settings given in
     * XML are ignored in this stub, unlike the library's ArcProgress, which reads its own arc_
     * attributes.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeCap(Paint.Cap.ROUND);
        backPaint.setColor(Color.LTGRAY);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeCap(Paint.Cap.ROUND);
        frontPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        textPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 15;
        backPaint.setStrokeWidth(stroke);
        frontPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        float start = 270 - ARC_ANGLE / 2;
        float fraction = max > 0 ? Math.max(0, Math.min(1f, (float) progress / max)) : 0;
        canvas.drawArc(oval, start, ARC_ANGLE, false, backPaint);
        canvas.drawArc(oval, start, ARC_ANGLE * fraction, false, frontPaint);
        textPaint.setTextSize(size / 5);
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(Math.round(fraction * 100) + "%", oval.centerX(), y, textPaint);
    }
}
