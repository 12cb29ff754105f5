/*
 * An Application subclass that holds process-wide state. onCreate installs the crash handler,
 * publishes itself through the static instance and initializes LitePal. It then loads the song
 * list with MusicUtils, creates one shared MediaPlayer and binds to MusicServer. The bound service
 * arrives later through mServiceConnection, so getMusicServer returns null until
 * onServiceConnected has run. Activities register in activityList so that exit can finish them all
 * before ending the process.
 */
package com.vellenia.aromadiffuser;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.vellenia.aromadiffuser.bean.Song;
import com.vellenia.aromadiffuser.server.MusicServer;
import com.vellenia.aromadiffuser.untils.CrashHandler;
import com.vellenia.aromadiffuser.untils.MusicUtils;

import java.util.LinkedList;
import java.util.List;

import org.litepal.LitePal;

public class APPContext extends Application
{
    public static APPContext instance;
    private MusicServer musicServer;
    public static String deviceName = "Youngdo_Ble"; // 设置扫描的蓝牙名称
    /**
     * Starts at UNCONNECT (0); CONNECTED is 1.
     */
    public static int bleStatus = APPContext.UNCONNECT;
    public static int deviceStatus;
    public static final int UNCONNECT = 0;
    public static final int CONNECTED = 1;
    private List<Song> mSongs;
    public static MediaPlayer mPlayer;
    public Song mSong;

    private List<Activity> activityList = new LinkedList<Activity>();
    /**
     * Stays -1 until setIndex is called.
     */
    public int index = -1;
    /**
     * Keeps the MusicServer handed back by the service's binder, and binds again as soon as the
     * service disconnects.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MusicServer.MyBinder myBinder = (MusicServer.MyBinder) iBinder;
            musicServer = myBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bindService();
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化崩溃处理
        CrashHandler.getInstance().init(getApplicationContext());
        // Must be set before bindService runs, since that method calls through instance.
        instance = this;
        LitePal.initialize(this);
        mSongs = MusicUtils.getMusicData(this);
        mPlayer = new MediaPlayer();
        bindService();
    }

    public List<Song> getSongs() {
        return mSongs;
    }

    public void setSong(Song song) {
        mSong = song;
    }

    public Song getSong(){
        return mSong;
    }

    public static MediaPlayer getPlager(){
        return mPlayer;
    }

    public MusicServer getMusicServer(){
        return musicServer;
    }

    private void bindService(){
        Intent service = new Intent(instance, MusicServer.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        instance.bindService(service, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Releases the binding made in bindService.
     */
    public void unbindService(){
        instance.unbindService(mServiceConnection);
    }

    public static APPContext getInstance() {
        return instance;
    }



    // 添加Activity到容器中
    public void addActivity(Activity activity) {
        // Duplicates are not checked, so an activity added twice gets finished twice by exit.
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }

    /**
     * Finishes every registered activity, then System.exit(0) ends the process, so nothing after
     * this call runs.
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
