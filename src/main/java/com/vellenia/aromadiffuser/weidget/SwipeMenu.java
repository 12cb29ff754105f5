package com.vellenia.aromadiffuser.weidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row shows when it is swiped left, built by a SwipeMenuCreator.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
