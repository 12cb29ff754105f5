/*
 * Drives a music screen that shows a song list, the current title, a seek bar and play/pause,
 * previous, next and play-mode controls over a MediaPlayer held by APPContext. onCreateView wires
 * the views, syncs the play state, registers a broadcast receiver, loads the songs into the
 * adapter and then attaches listeners. Picking a song goes through sendBroadcastSong, which
 * broadcasts the Song, stores it in APPContext and resets the seek bar. A Timer posts UP_TIME to
 * MainHandler each second so the seek bar and elapsed time refresh on the handler's thread.
 * MainReceiver reacts to app broadcasts by refreshing, pausing or re-marking the current row, and
 * onDestroy releases the receiver and timer.
 */
package com.vellenia.aromadiffuser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellenia.aromadiffuser.APPContext;
import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.adapter.MusicListViewAdapter;
import com.vellenia.aromadiffuser.bean.Song;
import com.vellenia.aromadiffuser.untils.LogUtils;
import com.vellenia.aromadiffuser.untils.MusicUtils;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐fragment
 */
public class MusicFragment extends Fragment
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener,
        MusicListViewAdapter.OnMusicItemListener {

    private Button backBt; //返回
    private Button playModeBt;//切换播放模式
    private boolean isRefresh = false;
    private ImageView mLastIv, mNextIv; //上一首，下一首
    private CheckBox mStateCb; //播放
    private SeekBar mSeekBar; //进度条
    private TextView mTimeTv; //总时间
    private TextView mMusicName, mMusicAuthor; //歌名，作者
    /**
     * Shared player from APPContext, so its state outlives this view; here it is only started,
     * paused, sought and read.
     */
    private MediaPlayer mPlayer; //多媒体播放
    /**
     * Recreated by recordProgress and stopped by cancelTimer together with mTimerTask.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ListView musicListView; //列表
    private MusicListViewAdapter mAdapter;
    private List<Song> mSongs;
    private MainReceiver mMainReceiver; //广播
    /**
     * Created in initData on the thread running onCreateView, so timer ticks from the Timer thread
     * are handled there.
     */
    private MainHandler mHandler;
    private ImageView mMainIconIv;
    private TextView playtime;
    private Animation animation; //动画

    private final int NEXT_SONG = 0x01, UP_TIME = 0x02;
    /**
     * Read from preferences in onCreateView: 1 shows the single-loop icon, 2 the loop icon, any
     * other value the random icon.
     */
    private int playMode = 0;

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_music, container, false);
        // Loaded before updatePlayModeUI at the end of this method, which draws the icon for it.
        playMode = SharedPreferencesHelper.getCurrMusicMode(getActivity().getApplicationContext());
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        // Order matters: every later step uses these views, initView sets mPlayer before initData
        // reads it, and listeners come last so setChecked in initView does not fire
        // onCheckedChanged and start or pause playback.
        findView(view);
        initView();
        initData();
        initListener();
        updatePlayModeUI();
        return view;
    }

    public void findView(View rootView) {
        mMainIconIv = (ImageView) rootView.findViewById(R.id.activity_main_iv);
        mMusicName = (TextView) rootView.findViewById(R.id.activity_main_music_name);
        mMusicAuthor = (TextView) rootView.findViewById(R.id.activity_main_music_author);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.activity_main_music_seek);
        mTimeTv = (TextView) rootView.findViewById(R.id.activity_main_music_time);
        mLastIv = (ImageView) rootView.findViewById(R.id.activity_main_last_iv);
        mNextIv = (ImageView) rootView.findViewById(R.id.activity_main_next_iv);
        mStateCb = (CheckBox) rootView.findViewById(R.id.activity_main_state_iv);
        musicListView = (ListView) rootView.findViewById(R.id.musicListView);
        playtime = (TextView) rootView.findViewById(R.id.activity_main_music_playtime);
        backBt = rootView.findViewById(R.id.backBt);
        backBt.setOnClickListener(this);
        playModeBt = rootView.findViewById(R.id.playModeBt);
        playModeBt.setOnClickListener(this);
    }

    public void initView() {

        // Restores the spinning icon and checkbox when the view is rebuilt while a song is already
        // playing or paused.
        mPlayer = APPContext.getPlager();
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mMainIconIv.startAnimation(animation);
            } else {
                animation.cancel();
            }
            mStateCb.setChecked(mPlayer.isPlaying());
        }
    }

    /**
     * 设置歌名，作者，总时间
     *
     * @param song
     */
    private void setSongView(Song song) {
        if (song != null) {
            // The title line joins song and singer with a dash, so song "A" by singer "B" shows
            // "A-B".
            mMusicName.setText(song.song + "-" + song.singer);
            mMusicAuthor.setText(song.singer);
            // duration is in the same unit as MediaPlayer positions, milliseconds, since it also
            // becomes the seek bar maximum.
            mTimeTv.setText(MusicUtils.formatTime(song.duration));
        }
    }

    public void initData() {
        //注册广播
        mMainReceiver = new MainReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vellenia.aromadiffuser.music.up_music_data");
        intentFilter.addAction("com.vellenia.aromadiffuser.music.played");
        intentFilter.addAction("com.vellenia.aromadiffuser.music.stop_play");
        intentFilter.addAction("com.vellenia.aromadiffuser.music.refresh_list");
        // One receiver handles four actions; it stays registered until onDestroy.
        getContext().registerReceiver(mMainReceiver, intentFilter);
        //初始化Handler
        mHandler = new MainHandler();
        //设置数据源
        mSongs = MusicUtils.getMusicData(getContext());
        //设置适配器
        mAdapter = new MusicListViewAdapter(getActivity().getApplicationContext(), mSongs, this);
        // -1 in APPContext means no row is marked yet.
        if (APPContext.getInstance().getIndex() != -1) {
            mAdapter.setCurrIndex(APPContext.getInstance().getIndex());
        }
        //设置适配器
        musicListView.setAdapter(mAdapter);
        //设置item点击监听
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index and highlight are updated even when the tapped song is already
                // current, though onMusicClick then sends nothing.
                onMusicClick(position, mSongs.get(position));
                APPContext.getInstance().setIndex(position);
                mAdapter.setCurrIndex(position);
            }
        });

        Song song = APPContext.getInstance().getSong();
        setSongView(song);
        // Resumes progress tracking when the view is recreated mid-song; the stored song gives the
        // bar length.
        if (mPlayer.isPlaying()) {
            mSeekBar.setMax(song.duration);
            mSeekBar.setProgress(mPlayer.getCurrentPosition());
            recordProgress();
        }
    }

    public void initListener() {
        mLastIv.setOnClickListener(this);
        mNextIv.setOnClickListener(this);
        mStateCb.setOnCheckedChangeListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        backBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_main_last_iv: //上一首
                lastSong();
                mAdapter.setCurrIndex(APPContext.getInstance().getIndex());
                break;
            case R.id.activity_main_next_iv: //下一首
                nextSong();
                mAdapter.setCurrIndex(APPContext.getInstance().getIndex());
                break;
            case R.id.playModeBt: //切换模式
                // Cycles 1, 2, 3, 1; the first tap from an unset 0 gives 1.
                if (playMode == 3) {
                    playMode = 1;
                } else {
                    playMode++;
                }
                SharedPreferencesHelper.saveCurrMusicMode(getContext().getApplicationContext(), playMode);
                updatePlayModeUI();
                break;
        }
    }

    public void updatePlayModeUI() {
        if (playMode == 1) {
            playModeBt.setBackgroundResource(R.drawable.singe_loop_play);
        } else if (playMode == 2) {
            playModeBt.setBackgroundResource(R.drawable.loop_play);
        } else {
            playModeBt.setBackgroundResource(R.drawable.random_play);
        }
    }

    //上一首
    private void lastSong() {
        // Finds the current song by path and steps back with wrap-around: with three songs,
        // current at 0 gives 2, at 2 gives 1. With no current song it picks 0; if the path is not
        // in the list the loop ends at size - 1.
        if (mSongs.size() > 0) {
            int index = 0;
            Song currentSong = APPContext.getInstance().getSong();
            if (currentSong != null) {
                index = -1;
                for (Song song : mSongs) {
                    ++index;
                    if (song.path.equals(currentSong.path)) {
                        if (index == 0) {
                            index = mSongs.size() - 1;
                        } else {
                            --index;
                        }
                        break;
                    }
                }
            }
            APPContext.getInstance().setIndex(index);
            Song song = mSongs.get(index);
            sendBroadcastSong(song);
        }
    }

    //下一首
    private void nextSong() {
        // Same search as lastSong but steps forward: with three songs, current at 2 wraps to 0, at
        // 0 gives 1.
        if (mSongs.size() > 0) {
            int index = 0;
            Song currentSong = APPContext.getInstance().getSong();
            if (currentSong != null) {
                index = -1;
                for (Song song : mSongs) {
                    ++index;
                    if (song.path.equals(currentSong.path)) {
                        if (index == mSongs.size() - 1) {
                            index = 0;
                        } else {
                            ++index;
                        }
                        break;
                    }
                }
            }
            APPContext.getInstance().setIndex(index);
            Song song = mSongs.get(index);
            sendBroadcastSong(song);
        }
    }

    /**
     * 发送广播
     *
     * @param song
     */
    private void sendBroadcastSong(Song song) {
        // The list action carries no extras; the song action carries the chosen Song under "song".
        getContext().sendBroadcast(new Intent("com.vellenia.aromadiffuser.music.all.list"));
        Intent intent = new Intent("com.vellenia.aromadiffuser.music.song");
        intent.putExtra("song", song);
        getContext().sendBroadcast(intent);
        // Stored before the checkbox update below, so onCheckedChanged sees a current song.
        APPContext.getInstance().setSong(song);
        setSongView(song);
        mSeekBar.setMax(song.duration);
        mSeekBar.setProgress(0);
        mAdapter.notifyDataSetChanged();
        // If the box was unchecked this fires onCheckedChanged, which starts the player; if
        // already checked no callback runs.
        mStateCb.setChecked(true);
        recordProgress();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking with a current song resumes it; with none it starts the first song, whose
        // nested setChecked(true) does not re-enter since the box is already checked.
        if (isChecked) {
            if (mSongs.size() > 0) {
                if (APPContext.getInstance().getSong() != null) {
                    mPlayer.start();
                    recordProgress();
                } else {
                    Song song = mSongs.get(0);
                    mAdapter.setCurrIndex(0);
                    sendBroadcastSong(song);
                }
            }
            // The icon spins even when the list is empty and nothing plays.
            mMainIconIv.startAnimation(animation);
        } else {
            // Unchecking stops the icon, the progress ticks and the player together.
            animation.cancel();
            cancelTimer();
            mPlayer.pause();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //停止拖拽时将进度发送给音乐播放器，更改播放进度
        if (mPlayer != null) {
            // Progress is in milliseconds because the max was set from the song duration.
            mPlayer.seekTo(seekBar.getProgress());
        }
        // Refreshes the labels at once instead of waiting up to a second for the next tick.
        mHandler.sendEmptyMessage(UP_TIME);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onMusicClick(int position, Song song) {
        Song s = APPContext.getInstance().getSong();
        // Tapping the current song again sends nothing, so playback is not restarted.
        if (s == null || !s.path.equals(song.path)) {//选择的歌曲和上一次播放的歌曲不为同一首
            sendBroadcastSong(song);
        }
    }

    @Override
    public void onCollectClick(int position, Song song, boolean isLike) {
        if (isLike) {
            // Liking persists the Song record; unliking deletes it.
            song.saveOrUpdate();
        } else {
            song.delete();
        }
    }

    /**
     * 记录时间
     */
    private void recordProgress() {
        // Cancelling first keeps a single timer running; a cancelled Timer cannot be rescheduled,
        // so a new one is built.
        cancelTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(UP_TIME);
            }
        };
        // No delay and a 1000 ms period, so the first refresh is immediate.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * 取消时间
     */
    private void cancelTimer() {
        // References are kept after cancel; cancelling again is harmless for Timer and TimerTask.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-syncs title, checkbox, bar and list after returning from another activity, using the
        // player's own duration here.
        setSongView(APPContext.getInstance().getSong());
        if (mPlayer.isPlaying()) {
            mStateCb.setChecked(true);
            mSeekBar.setMax(mPlayer.getDuration());
            mSeekBar.setProgress(mPlayer.getCurrentPosition());
            recordProgress();
        }
        mAdapter.notifyDataSetChanged();
    }


    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug("", "dlr MainReceiver----" + intent.getAction());
            // Sent when the current song changes elsewhere; the stored song is used without a null
            // check.
            if ("com.vellenia.aromadiffuser.music.up_music_data".equals(intent.getAction())) { //刷新
                Song song = APPContext.getInstance().getSong();
                setSongView(song);
                mSeekBar.setMax(song.duration);
                mStateCb.setChecked(true);
                mAdapter.notifyDataSetChanged();
                recordProgress();
            } else if ("com.vellenia.aromadiffuser.music.played".equals(intent.getAction())) {//播放
                // Unchecking the box runs the pause path of onCheckedChanged if it was checked.
                mStateCb.setChecked(false);
            } else if ("com.vellenia.aromadiffuser.music.stop_play".equals(intent.getAction())) {//暂停
                // Pauses directly, then mirrors the player's state on the box; if the box was
                // checked this fires onCheckedChanged, which pauses again.
                cancelTimer();
                mPlayer.pause();
                animation.cancel();
                mStateCb.setChecked(mPlayer.isPlaying());
            } else if ("com.vellenia.aromadiffuser.music.refresh_list".equals(intent.getAction())) {//刷新
                // Only moves the list highlight to the index stored in APPContext.
                mAdapter.setCurrIndex(APPContext.getInstance().getIndex());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the receiver that initData registered when the view was created, and the timer.
        getActivity().unregisterReceiver(mMainReceiver);
        cancelTimer();
    }

    /**
     * Runs on the looper of the thread that created it, so view updates here are off the Timer
     * thread.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UP_TIME) {
                Song song = APPContext.getInstance().getSong();
                // Progress comes from the player itself, so the bar follows seeks made elsewhere.
                mSeekBar.setProgress(mPlayer.getCurrentPosition());
                // No song is chosen until the first tap, so a drag before it shows no length.
                if (song != null) {
                    mTimeTv.setText(MusicUtils.formatTime(song.duration));
                }
                // Elapsed time uses the same millisecond formatting as the total.
                playtime.setText(MusicUtils.formatTime(mPlayer.getCurrentPosition()));
            }
        }
    }
}
