/*
 * Plays songs on the one MediaPlayer that APPContext holds, in response to broadcasts. A
 * song-change broadcast plays the Song it carries at once, and a list-change broadcast reloads the
 * local song list from APPContext. When a song ends, onCompletion picks the next index from the
 * saved music mode and stores the song and index back in APPContext. It then plays that song and
 * sends two broadcasts so screens can refresh. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.vellenia.aromadiffuser.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.vellenia.aromadiffuser.APPContext;
import com.vellenia.aromadiffuser.bean.Song;
import com.vellenia.aromadiffuser.untils.Constants;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the songs MusicFragment picks on APPContext's player and, when one ends, moves on by the
 * saved play mode: 1 repeats the song, 2 plays the next one, 3 (or none chosen yet) a random one.
 */
public class MusicServer extends Service implements MediaPlayer.OnCompletionListener {
    private final MyBinder binder = new MyBinder();
    private List<Song> songs = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.CHANGE_MUSIC_SONG.equals(intent.getAction())) {
                play((Song) intent.getSerializableExtra("song"));
            } else if (Constants.CHANGE_ALL_LIST.equals(intent.getAction())) {
                songs = APPContext.getInstance().getSongs();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Constants.CHANGE_MUSIC_SONG);
        filter.addAction(Constants.CHANGE_ALL_LIST);
        registerReceiver(receiver, filter);
        // Auto-advance depends on this service being the completion listener of the shared player.
        // Until a list-change broadcast arrives, songs stays empty and onCompletion returns at
        // once.
        APPContext.getPlager().setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void play(Song song) {
        MediaPlayer player = APPContext.getPlager();
        try {
            // reset comes first so that setDataSource is allowed whatever state the player is in.
            // prepare is synchronous, and any failure is only printed, which leaves the player
            // unstarted.
            player.reset();
            player.setDataSource(song.path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (songs.isEmpty()) {
            return;
        }
        int mode = SharedPreferencesHelper.getCurrMusicMode(this);
        int index = APPContext.getInstance().getIndex();
        // Mode 2 steps forward and wraps: with 4 songs and index 3, (3 + 1) % 4 gives 0.
        if (mode == 2) {
            index = (index + 1) % songs.size();
        } else if (mode != 1 || index < 0 || index >= songs.size()) {
            index = new Random().nextInt(songs.size());
        }
        Song song = songs.get(index);
        APPContext.getInstance().setSong(song);
        APPContext.getInstance().setIndex(index);
        play(song);
        // The song and index are saved in APPContext before these broadcasts go out, so receivers
        // that read APPContext see the new song.
        sendBroadcast(new Intent(Constants.CHANGE_MUSIC_UP_MUSIC_DATA));
        sendBroadcast(new Intent(Constants.REFRESH_LIST));
    }

    public class MyBinder extends Binder {
        public MusicServer getService() {
            return MusicServer.this;
        }
    }
}
