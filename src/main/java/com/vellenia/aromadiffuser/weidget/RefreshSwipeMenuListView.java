/*
 * A ListView that wraps each row of the given adapter in a SwipeRow. A SwipeRow holds the row's
 * own view and a row of menu buttons placed just past its right edge. dispatchTouchEvent watches
 * each gesture: when a mostly horizontal drag on a row passes the touch slop, it cancels the
 * list's own handling and scrolls the row left to show the menu. On release the row snaps open or
 * shut. At most one row is open at a time, and a tap on a row or on a menu button closes it first.
 */
package com.vellenia.aromadiffuser.weidget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows show a menu when swiped left. One header row stands before the data rows:
 * item clicks report the list position (header included), menu clicks the data index.
 */
public class RefreshSwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnmItemClickListener mItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private SwipeRow touchedRow, openRow;
    private boolean swiping;

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header moves list positions up by one, so the position passed to mItemClickListener
        // is the data index plus one. Menu clicks report the adapter index instead.
        addHeaderView(new View(context), null, false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while a row is open only closes that row and is not reported as an item
                // click.
                if (closeOpenRow()) {
                    return;
                }
                if (mItemClickListener != null) {
                    mItemClickListener.onmItemClick(position);
                }
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setmItemClickListener(OnmItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new RowAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Only a SwipeRow counts as the touched row. The header, empty space or an invalid
                // position leave touchedRow null, so no swipe can start.
                int position = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(position - getFirstVisiblePosition());
                touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only when horizontal travel exceeds both the touch slop and the
                // vertical travel, so vertical scrolling still reaches the list.
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (openRow != touchedRow) {
                        closeOpenRow();
                    }
                    // A copy of the event, sent on as ACTION_CANCEL, makes the ListView drop its
                    // press, click and scroll tracking for this gesture, because the moves that
                    // follow are consumed here.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // An open row starts from its full menu width, so dragging right closes it,
                    // and the scroll is clamped to 0 through menuWidth. With a 200 px menu on an
                    // open row, a finger 50 px to the right gives scrollX 150.
                    int start = touchedRow == openRow ? touchedRow.menuWidth() : 0;
                    touchedRow.scrollTo((int) Math.max(0, Math.min(touchedRow.menuWidth(), start - dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // On release the row snaps open if more than half its menu shows, and shut
                    // otherwise. With a 200 px menu, scrollX 101 opens the row and 100 closes it.
                    if (touchedRow.getScrollX() > touchedRow.menuWidth() / 2) {
                        touchedRow.scrollTo(touchedRow.menuWidth(), 0);
                        openRow = touchedRow;
                    } else {
                        touchedRow.scrollTo(0, 0);
                        openRow = null;
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns whether a row was open, which lets the item-click handler swallow the tap that
     * closed it.
     */
    private boolean closeOpenRow() {
        if (openRow == null) {
            return false;
        }
        openRow.scrollTo(0, 0);
        openRow = null;
        return true;
    }

    /** Wraps each data row with its menu to the right, outside the row until swiped in. */
    private class RowAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        RowAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Any data change forgets the open row, since rows are rebound and bind
                    // scrolls each one back to 0.
                    openRow = null;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView. The wrapped adapter gets the row's inner
            // content view back as its own convertView.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(getContext());
            row.bind(position, adapter.getView(position, row.content, row));
            return row;
        }
    }

    private class SwipeRow extends FrameLayout {
        View content;
        final LinearLayout menuView;
        int position;

        SwipeRow(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            menuView = new LinearLayout(context);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            // The menu is built once, when the SwipeRow is created, using whatever creator is set
            // at that moment. Rows created while menuCreator is null get no buttons.
            final SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(context);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                button.setGravity(Gravity.CENTER);
                // The button index is captured here. position is read from the row at click time,
                // so a reused row reports the data it shows now.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOpenRow();
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        void bind(int position, View view) {
            this.position = position;
            // The content view is swapped only when the adapter returns a different one. It goes
            // in at index 0 so the menu is drawn after it.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            scrollTo(0, 0);
        }

        int menuWidth() {
            return menuView.getWidth();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int width = right - left;
            // The menu sits from the row's right edge to that edge plus its measured width. It
            // stays outside the row's bounds until the row scrolls left by up to menuWidth.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), bottom - top);
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnmItemClickListener {
        void onmItemClick(int position);
    }
}
