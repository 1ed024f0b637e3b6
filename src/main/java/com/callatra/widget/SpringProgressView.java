package com.callatra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar: over a gray track it draws the wrong part in red from the left, then
 * the right part in green, each as wide as its share of the total.
 */
public class SpringProgressView extends View {
    private final Paint trackPaint = new Paint();
    private final Paint wrongPaint = new Paint();
    private final Paint rightPaint = new Paint();
    private float total;
    private float wrong;
    private float right;

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        wrongPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        rightPaint.setColor(Color.rgb(0x43, 0xA0, 0x47));
    }

    public void setProgressData(float total, float wrong, float right) {
        this.total = total;
        this.wrong = wrong;
        this.right = right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        if (total <= 0) {
            return;
        }
        float wrongEnd = width * wrong / total;
        float rightEnd = wrongEnd + width * right / total;
        canvas.drawRect(0, 0, wrongEnd, height, wrongPaint);
        canvas.drawRect(wrongEnd, 0, rightEnd, height, rightPaint);
    }
}
