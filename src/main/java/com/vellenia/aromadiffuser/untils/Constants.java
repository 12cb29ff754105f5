/*
 * Shared constants: string names and keys, integer codes for two size modes and for night-mode and
 * switch on/off states, and dotted action-style strings under the com.vellenia.aromadiffuser.music
 * prefix.
 */
package com.vellenia.aromadiffuser.untils;

/**
 * 描述：常量
 */

public class Constants {
    public static final String MAC = "mac";
    public static final String YOUNGDO_BLE = "Youngdo_Ble";
    public static final String YOUNGDO_BLE01 = "Aroma";
    public static final String YOUNGDO_AROMA = "youngdo-Aroma";


    /**
     * The mode codes 1 and 2, like the on/off pairs below, are compared by value, so the values
     * within each group must stay distinct.
     */
    public static final int SMALL_MODE = 1;
    public static final int BIG_MODE = 2;

    public static final int NIGHT_MODE_OFF = 0;
    public static final int NIGHT_MODE_ON = 1;

    public static final int SWTICH_OFF = 0;
    public static final int SWTICH_ON = 1;

    /**
     * The eight strings share one prefix and each one differs, so code that compares them by exact
     * text can tell them apart.
     */
    public static final String REFRESH_LIST = "com.vellenia.aromadiffuser.music.refresh_list";
    public static final String CHANGE_ALL_LIST = "com.vellenia.aromadiffuser.music.all.list";
    public static final String CHANGE_COLLECT_LIST = "com.vellenia.aromadiffuser.music.collect.list";
    public static final String CHANGE_PLAYED = "com.vellenia.aromadiffuser.music.played";
    public static final String CHANGE_MUSIC_SONG = "com.vellenia.aromadiffuser.music.song";
    public static final String CHANGE_MUSIC_START_PAUSE = "com.vellenia.aromadiffuser.music.start.pause";
    public static final String STOP_MUSIC_PLAY = "com.vellenia.aromadiffuser.music.stop_play";
    public static final String CHANGE_MUSIC_UP_MUSIC_DATA = "com.vellenia.aromadiffuser.music.up_music_data";

}
