package com.vellenia.aromadiffuser.weidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The alarm screen's minute wheel; it works as CycleWheelView.
 */
public class MintesCycleWheelView extends CycleWheelView {

    public MintesCycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
