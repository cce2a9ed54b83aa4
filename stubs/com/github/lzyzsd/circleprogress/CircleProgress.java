// Stand-in for the CircleProgress library's CircleProgress (com.github.lzyzsd.circleprogress, not
// served by any registry here): a round view showing that work is in progress, drawn as a ring with
// a turning arc while it is visible.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgress extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int angle;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        canvas.drawOval(oval, ringPaint);
        canvas.drawArc(oval, angle, 90, false, arcPaint);
        if (getVisibility() == VISIBLE) {
            angle = (angle + 10) % 360;
            postInvalidateDelayed(40);
        }
    }
}
