/*
 * Builds a Song list from the device's MediaStore audio table and formats playback times.
 * getMusicData reads every row under external audio, keeps files above 800,000 bytes that have a
 * non-empty display name, and splits "singer-title" names into the two fields; formatTime turns a
 * millisecond count into minutes and seconds.
 */
package com.vellenia.aromadiffuser.untils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.vellenia.aromadiffuser.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：音乐数据扫描类
 */

public class MusicUtils {

    public static List<Song> getMusicData(Context context) {
        List<Song> lists = new ArrayList<>();
        try {
            // The last query argument is the sort order, so rows come ordered by the IS_MUSIC
            // column; no selection is passed, so non-music audio rows are read too.
            Cursor cursor = context.getApplicationContext().getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null,
                            null,
                            null, MediaStore.Audio.Media.IS_MUSIC);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Song song = new Song();
                    song.song = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));// 音乐标题
                    song.singer = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));// 艺术家
                    song.path = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));// 文件路径
                    song.duration = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));// 时长
                    song.size = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));// 文件大小

                    // The threshold is 800 * 1000 = 800,000 bytes, so files at or below it are
                    // skipped.
                    if (song.size > 800 * 1000) // 默认显示大于800kb
                    {
                        if (song.song != null && !song.song.equals("")) {
                            int index = 0;
                            if ((index = song.song.contains("-") ? 1 : 0) == 1) // 去掉歌手，默认名称加歌手
                            {
                                // Only the first two dash-separated parts are used, and arr[0] is
                                // not trimmed: "Singer - Title.mp3" gives singer "Singer " and
                                // song "Title", while "A-B-C.mp3" gives singer "A" and song "B",
                                // since "B" has no dot. Names without a dash keep the ARTIST
                                // column as singer.
                                String arr[] = song.song.split("-");
                                song.singer = arr[0];
                                int last_str = arr[1].lastIndexOf('.'); // 去掉后缀名
                                if (last_str == -1)
                                    song.song = arr[1].trim();
                                else
                                    song.song = arr[1].substring(
                                            0, last_str).trim();
                            }
                            lists.add(song);
                        }
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            // Any exception ends the scan, and the songs added so far are returned.
            e.printStackTrace();
        }
        return lists;
    }

    public static String formatTime(long currentTime) {
        String second;
        // 125,000 ms gives 2 minutes and 5 seconds, "2:05"; minutes are not wrapped into hours, so
        // 3,725,000 ms gives "62:05".
        int seconds = (int) (currentTime / 1000 % 60);
        int minutes = (int) (currentTime / 1000 / 60);
        if (seconds < 10) {
            second = "0" + seconds;
        } else {
            second = "" + seconds;
        }
        return minutes + ":" + second;
    }
}
