/*
 * Connects a RefreshSwipeMenuListView to an AlarmListViewAdapter over a caller-supplied list of
 * AlarmBean and gives the list a swipe menu holding one delete item. The constructor runs
 * initRefresh, which sets the adapter, the menu creator and both click listeners. Tapping delete
 * plays an animation on that row; when it ends, the listener hears of it, the entry is removed
 * from the shared list and the adapter redraws. Plain row taps go to the same listener.
 */
package com.vellenia.aromadiffuser.weidget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.adapter.AlarmListViewAdapter;
import com.vellenia.aromadiffuser.bean.AlarmBean;

import java.util.List;

public class SwipeView {
    private RefreshSwipeMenuListView refreshMenu;
    /**
     * The caller's list object itself, shared with the adapter, so removals in del also shrink the
     * caller's list.
     */
    private List<AlarmBean> setLists;
    private Context context;
    private AlarmListViewAdapter adapter;

    public SwipeView(Context context, RefreshSwipeMenuListView refreshMenu, List<AlarmBean> setLists) {
        this.context = context;
        this.refreshMenu = refreshMenu;
        this.setLists = setLists;
        initRefresh();
    }

    /**
     * 初始化左右滑动
     */
    public void initRefresh() {

        // Calling initRefresh again builds a fresh adapter and replaces the one getAdapter
        // returns.
        adapter = new AlarmListViewAdapter(context, setLists);
        refreshMenu.setAdapter(adapter);
        // 设置滑动时侧边的菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // “置顶”项只创建，不加入菜单
                SwipeMenuItem openItem = new SwipeMenuItem(
                        context);
                openItem.setWidth(80);
                openItem.setTitle("置顶");
                openItem.setTitleSize(16);
                openItem.setTitleColor(0xffffffff);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // 设置“删除”的背景
                deleteItem.setBackground(new ColorDrawable(context.getResources().getColor(R.color.del)));
                // 设置子项宽
                deleteItem.setWidth(200);
                // 设置字体
                deleteItem.setTitle(context.getString(R.string.set_delete));
                // 设置字体大小
                deleteItem.setTitleSize(16);
                // 设置字体颜色
                deleteItem.setTitleColor(0xffffffff);
                // 将子项添加到menu
                menu.addMenuItem(deleteItem);

            }
        };
        refreshMenu.setMenuCreator(creator);
        refreshMenu.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Delete is the only item create adds to the menu, so it is always index 0.
                    case 0:// 删除

                        // getChildAt counts only visible children, so the first visible position
                        // is subtracted and one added, e.g. position 5 with first visible 3 picks
                        // child 3.
                        View view = refreshMenu.getChildAt(position + 1 - refreshMenu.getFirstVisiblePosition());
                        del(position,view);

                        break;
                }

            }
        });
        refreshMenu.setmItemClickListener(new RefreshSwipeMenuListView.OnmItemClickListener() {
            @Override
            public void onmItemClick(int position) {
                // Taps before a listener is set are dropped.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public AlarmListViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * 删除列表中的某个值
     */
    private void del(final int index, View view) {

        // 启动动画
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.list_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is told before removal, so the index still points at the deleted
                // entry.
                if (listener != null) {
                   listener.onTimeDelete(index);
                }
                // Removal waits until the animation ends so the row stays on screen while it
                // plays.
                setLists.remove(index);
                adapter.notifyDataSetChanged();
                animation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);


    }


    /**
     * One listener serves both the delete and the row-tap paths, set after construction.
     */
    private OnTimeDeleteListener listener;

    public void setOnTimeDeleteListener(OnTimeDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnTimeDeleteListener {
        void onTimeDelete(int position);

        void onItemClick(int position);
    }
}
