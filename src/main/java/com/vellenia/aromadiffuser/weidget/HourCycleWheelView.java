package com.vellenia.aromadiffuser.weidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The alarm screen's hour wheel; it works as CycleWheelView.
 */
public class HourCycleWheelView extends CycleWheelView {

    public HourCycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
