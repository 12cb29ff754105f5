/*
 * Draws a hue wheel that is white at the centre and full colour at the rim. On each touch-down and
 * move it reports the colour under the finger to a listener. The touch point becomes an HSV colour
 * from its angle and distance to the view centre, with value fixed at 1.
 */
package com.vellenia.aromadiffuser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: hue goes around the circle and saturation out to the edge. A touch or drag picks
 * the colour under the finger.
 */
public class ColorPickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60 … 300 and 360 % 360 = 0 degrees. Repeating red as the last stop
            // closes the sweep with no seam.
            hues[i] = Color.HSVToColor(new float[]{i * 60 % 360, 1, 1});
        }
        paint.setShader(new SweepGradient(cx, cy, hues, null));
        canvas.drawCircle(cx, cy, radius, paint);
        // The second pass lays white over the hues, fading to transparent at the rim, which gives
        // saturation rising outward.
        paint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            // atan2 gives -180 to 180 degrees, turning clockwise on screen from the right-hand
            // side, where the sweep gradient also starts. Adding 360 and taking the remainder maps
            // this to 0 to 360: a touch straight above the centre gives -90, which becomes 270.
            float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            // Saturation is the distance divided by the radius, capped at 1, so touches outside
            // the circle or in the corners still give full colour.
            float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
            if (listener != null) {
                listener.onColorChange(Color.HSVToColor(new float[]{hue, saturation, 1}));
            }
        }
        return true;
    }

    public interface OnColorChangedListener {
        void onColorChange(int color);
    }
}
