package com.vellenia.aromadiffuser.weidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu; the width is in pixels and the title size in sp.
 */
public class SwipeMenuItem {
    int width;
    String title;
    int titleSize = 14;
    int titleColor = Color.WHITE;
    Drawable background;

    public SwipeMenuItem(Context context) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }
}
