package com.vellenia.aromadiffuser.weidget;

/**
 * 左右滑动
 */
public interface SwipeMenuCreator {

    /**
     * 创建SwipeMenu
     */
    void create(SwipeMenu menu);

}
