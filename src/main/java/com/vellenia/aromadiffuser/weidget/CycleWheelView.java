/*
 * A vertical picker that draws wheelSize rows of labels centred on the current selection,
 * highlighting the middle row and fading rows further out. While a finger drags, every label
 * shifts by the drag distance. On release the distance is rounded to whole rows and applied to the
 * selection, and the listener gets the new position and label. cycleEnable decides, in both
 * setSelection and onDraw, whether the selection clamps at the ends or wraps around.
 */
package com.vellenia.aromadiffuser.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of labels: the selected one sits in the middle band, the neighbours fade above and
 * below. Dragging up or down moves the selection by whole rows; with cycling on, it wraps
 * around the ends.
 */
public class CycleWheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> labels = new ArrayList<>();
    /**
     * Index into labels. When the list is empty it is stored as given, and setLabels later clamps
     * or wraps it.
     */
    private int selection;
    private int wheelSize = 5;
    private boolean cycleEnable;
    /**
     * Alpha factor applied once per row away from the middle. With 0.7, row 1 is drawn at alpha
     * 178 and row 2 at 124.
     */
    private float alphaGradual = 0.7f;
    private int labelColor = Color.GRAY;
    private int labelSelectColor = Color.BLACK;
    private int dividerColor = Color.GRAY;
    private int dividerWidth = 1;
    private int solidColor = Color.TRANSPARENT;
    private int selectedSolidColor = Color.TRANSPARENT;
    private float downY;
    /**
     * Current drag distance in pixels. It is added to every row's y while the finger is down and
     * reset to 0 on release.
     */
    private float offset;
    private WheelItemSelectedListener listener;

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        // Re-applies the old selection so that it fits the new list.
        setSelection(selection);
    }

    public void setLabelSelectColor(int color) {
        labelSelectColor = color;
        invalidate();
    }

    public void setCycleEnable(boolean cycleEnable) {
        this.cycleEnable = cycleEnable;
    }

    public void setSelection(int selection) {
        int size = labels.size();
        if (size == 0) {
            this.selection = selection;
        } else if (cycleEnable) {
            // The double modulo keeps negative values in range: with 5 labels, -1 becomes (-1 % 5
            // + 5) % 5 = 4.
            this.selection = (selection % size + size) % size;
        } else {
            this.selection = Math.max(0, Math.min(size - 1, selection));
        }
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    /** The number of rows shown: an odd number, at least 3, so that one row is the middle. */
    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        if (wheelSize < 3 || wheelSize % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number of at least 3: " + wheelSize);
        }
        this.wheelSize = wheelSize;
        invalidate();
    }

    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
    }

    public void setDivider(int color, int width) {
        dividerColor = color;
        dividerWidth = width;
    }

    public void setSolid(int unselectedSolidColor, int selectedSolidColor) {
        solidColor = unselectedSolidColor;
        this.selectedSolidColor = selectedSolidColor;
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each row gets an equal share of the height, and the middle row is centred in the view.
        // The highlight band and its two divider lines are drawn from these values.
        float rowHeight = getHeight() / (float) wheelSize;
        float middle = getHeight() / 2f;
        canvas.drawColor(solidColor);
        paint.setColor(selectedSolidColor);
        canvas.drawRect(0, middle - rowHeight / 2, getWidth(), middle + rowHeight / 2, paint);
        paint.setColor(dividerColor);
        canvas.drawRect(0, middle - rowHeight / 2, getWidth(), middle - rowHeight / 2 + dividerWidth, paint);
        canvas.drawRect(0, middle + rowHeight / 2 - dividerWidth, getWidth(), middle + rowHeight / 2, paint);
        paint.setTextSize(rowHeight * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // One extra row is drawn beyond each edge, so labels slide into view during a drag. With
        // wheelSize 5, rows -3 to 3 are drawn.
        int half = wheelSize / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = selection + row;
            if (cycleEnable && !labels.isEmpty()) {
                index = (index % labels.size() + labels.size()) % labels.size();
            } else if (index < 0 || index >= labels.size()) {
                continue;
            }
            // The selected colour is used only for the middle row at rest; during a drag every
            // label uses the plain colour.
            paint.setColor(row == 0 && offset == 0 ? labelSelectColor : labelColor);
            paint.setAlpha((int) (255 * Math.pow(alphaGradual, Math.abs(row))));
            // The baseline is 18% of a row below the row centre, with the text sized at half the
            // row height.
            float y = middle + row * rowHeight + offset + rowHeight * 0.18f;
            canvas.drawText(labels.get(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging upward gives a negative distance, so the negation moves the selection
                // forward. With 100 px rows, a 160 px upward drag rounds to 2 rows.
                int rows = Math.round(-(event.getY() - downY) / (getHeight() / (float) wheelSize));
                offset = 0;
                setSelection(selection + rows);
                // The listener is called on every release, including a plain tap that leaves the
                // selection unchanged.
                if (listener != null && !labels.isEmpty()) {
                    listener.onItemSelected(selection, labels.get(selection));
                }
                break;
        }
        return true;
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }
}
