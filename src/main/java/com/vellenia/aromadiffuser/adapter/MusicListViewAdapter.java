/*
 * Lists songs with title, singer, formatted duration and a 1-based number, highlighting the row at
 * currIndex. setCurrIndex changes the highlighted row and redraws the list. currIndex starts at
 * -1, so no row is highlighted until setCurrIndex is called. The list is kept by reference, and
 * the OnMusicItemListener passed in is stored in mListener.
 */
package com.vellenia.aromadiffuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.bean.Song;
import com.vellenia.aromadiffuser.untils.MusicUtils;

import java.util.List;

public class MusicListViewAdapter extends BaseAdapter {

    private List<Song> list;
    private Context context;
    /**
     * -1 means no row is highlighted.
     */
    private int currIndex = -1;
    private OnMusicItemListener mListener;

    public MusicListViewAdapter(Context context, List<Song> list, OnMusicItemListener listener) {
        this.context = context;
        this.list = list;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // Views are looked up only for a new row; recycled rows take their holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_music_listview, null);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
            holder.song = (TextView) convertView.findViewById(R.id.item_mymusic_song);
            holder.singer = (TextView) convertView.findViewById(R.id.item_mymusic_singer);
            holder.duration = (TextView) convertView.findViewById(R.id.item_mymusic_duration);
            holder.position = (TextView) convertView.findViewById(R.id.item_mymusic_postion);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set all three colours, so a recycled row never keeps the highlight of the
        // row it showed before.
        if (currIndex == position) {
            holder.singer.setTextColor(context.getResources().getColor(R.color.item_font_color));
            holder.song.setTextColor(context.getResources().getColor(R.color.item_font_color));
            holder.duration.setTextColor(context.getResources().getColor(R.color.item_font_color));
        } else {
            holder.singer.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.song.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.duration.setTextColor(context.getResources().getColor(R.color.color_white));
        }

        // toString is called on the song and singer fields directly, so each Song needs both to be
        // non-null.
        holder.song.setText(list.get(position).song.toString());
        holder.singer.setText(list.get(position).singer.toString());

        // The duration is turned into display text by MusicUtils.formatTime.
        String durationTime = MusicUtils.formatTime(list.get(position).duration);
        holder.duration.setText(durationTime);
        // Numbers are shown from 1, so position 0 reads "1".
        holder.position.setText((position + 1) + "");

        return convertView;
    }

    public void setCurrIndex(int currIndex) {
        this.currIndex = currIndex;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView song;
        TextView singer;
        TextView position;
        TextView duration;
        LinearLayout rootView;
    }

    /**
     * Callbacks for a song tap and for a like toggle, with the new state passed in isLike.
     */
    public interface OnMusicItemListener {
        void onMusicClick(int position, Song bean);

        void onCollectClick(int position, Song song, boolean isLike);
    }
}
