/*
 * Shows a list of light mode names with a check icon on the single selected row. selectIndex
 * starts at -1, so no row is marked at first. setSelectIndex stores a new index and redraws the
 * list. Any index outside the array likewise marks nothing.
 */
package com.vellenia.aromadiffuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.aromadiffuser.R;

public class LightModeListViewAdapter extends BaseAdapter {

    private Context context;
    public String[] modes;
    /**
     * Position of the checked row, or -1 for none.
     */
    private int selectIndex = -1;

    public LightModeListViewAdapter(Context context, String[] modes) {
        this.context = context;
        this.modes = modes;
    }

    @Override
    public int getCount() {
        return modes.length;
    }

    @Override
    public Object getItem(int position) {
        return modes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HolderView holderView = new HolderView();

        // Views are looked up only for a newly inflated row; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lgihtmode_listview_item, null);
            holderView.modeNameView = (TextView) convertView.findViewById(R.id.modeNameView);
            holderView.gouIcon = (ImageView) convertView.findViewById(R.id.gouIcon);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        holderView.modeNameView.setText(modes[position]);

        // Set on every bind so a recycled row does not keep another row's check icon.
        if (selectIndex == position) {
            holderView.gouIcon.setVisibility(View.VISIBLE);
        } else {
            holderView.gouIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public class HolderView {
        public TextView modeNameView;
        public ImageView gouIcon;
    }
}
