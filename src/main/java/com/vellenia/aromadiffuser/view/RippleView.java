/*
 * Draws three stroked rings that grow from the centre to the edge and fade as they grow. The ring
 * positions come from the uptime clock, and the view asks to be redrawn about every 16 ms.
 */
package com.vellenia.aromadiffuser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button that keeps drawing rings expanding from its centre.
 */
public class RippleView extends View {
    private static final int RINGS = 3;
    private static final long PERIOD = 2000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, max = Math.min(cx, cy);
        float phase = SystemClock.uptimeMillis() % PERIOD / (float) PERIOD;
        for (int i = 0; i < RINGS; i++) {
            // The rings are spread a third of a period apart. At phase 0.5 they sit at radius
            // fractions 0.5, 0.83 and 0.17, and each is drawn with alpha 255 times one minus its
            // fraction.
            float grown = (phase + i / (float) RINGS) % 1f;
            paint.setColor(Color.argb((int) (255 * (1 - grown)), 0x4E, 0xA4, 0xF6));
            canvas.drawCircle(cx, cy, max * grown, paint);
        }
        postInvalidateDelayed(16);
    }
}
