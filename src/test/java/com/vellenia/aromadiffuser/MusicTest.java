/*
 * Tests of the music tab against a media store that PhoneWithSongs fills before the app starts.
 * The app lists songs from it, plays them with the MediaPlayer from APPContext.getPlager, and
 * keeps the seek bar, labels and play mode in step. musicTab runs before each test: it registers
 * each song path with ShadowMediaPlayer, connects a diffuser and opens the tab; pause runs after
 * each test. Looper time drives playback and song completion. The progress timer also needs real
 * time, hence the Thread.sleep calls alongside Host.idle.
 */
package com.vellenia.aromadiffuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.untils.MusicUtils;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.Diffuser;

@RunWith(RobolectricTestRunner.class)
@Config(application = MusicTest.PhoneWithSongs.class)
public class MusicTest {
    /**
     * Rows in the column order of the cursor below: id, display name, artist, file path, duration
     * in ms and size in bytes. The 500000-byte clip is the one row the list is expected to drop.
     */
    static final Object[][] SONGS = {
            {1L, "Artist A - Song One.mp3", "<unknown>", "/music/a.mp3", 180000, 3000000L},
            {2L, "Clip.mp3", "Nobody", "/music/clip.mp3", 20000, 500000L},
            {3L, "Artist B - Song Two.mp3", "<unknown>", "/music/b.mp3", 200000, 4000000L},
            {4L, "Song Three.mp3", "Artist C", "/music/c.mp3", 150000, 2000000L}};

    /** The phone's media store, there before the app starts. */
    public static class PhoneWithSongs extends APPContext {
        @Override
        public void onCreate() {
            // Registered under the "media" authority before super.onCreate, so the provider is in
            // place before the application's own onCreate runs.
            ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
                @Override
                public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                    MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.DISPLAY_NAME, Media.ARTIST,
                            Media.DATA, Media.DURATION, Media.SIZE});
                    for (Object[] song : SONGS) {
                        cursor.addRow(song);
                    }
                    return cursor;
                }

                // The remaining operations change nothing and return true, null or 0.
                public boolean onCreate() { return true; }
                public String getType(Uri uri) { return null; }
                public Uri insert(Uri uri, ContentValues values) { return null; }
                public int delete(Uri uri, String selection, String[] args) { return 0; }
                public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
            });
            super.onCreate();
        }
    }

    private ActivityController<MainActivity> home;
    private MainActivity main;
    private MediaPlayer player;
    private CheckBox playButton;

    @Before
    public void musicTab() {
        for (Object[] song : SONGS) {
            // MediaInfo takes the duration from the row and a preparation delay of 0, so a song is
            // ready at once when the app sets that path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) song[3]),
                    new ShadowMediaPlayer.MediaInfo((Integer) song[4], 0));
        }
        home = Host.startConnected(new Diffuser("Aroma", "C0:FF:EE:00:00:07"));
        main = home.get();
        BleTest.click(main, R.id.home_music);
        // Read after the tab opens; the tests assert on this player object.
        player = APPContext.getPlager();
        playButton = main.findViewById(R.id.activity_main_state_iv);
    }

    /** Pausing stops the fragment's progress timer, whose thread would outlive the test. */
    @After
    public void pause() {
        playButton.setChecked(false);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ListView songs() {
        return main.findViewById(R.id.musicListView);
    }

    private void tapSong(int row) {
        songs().performItemClick(null, row, row);
        Host.idle(100);
    }

    @Test
    public void listShowsTheSongsOver800kBSplitIntoSingerAndTitle() {
        // Three of the four rows are listed: the 500000-byte clip falls under the size limit.
        assertEquals(3, songs().getAdapter().getCount());
        // Row 1 is "Artist B - Song Two.mp3". Split at the dash, the singer keeps its trailing
        // space and the title loses the extension. The duration of 200000 ms formats as 3:20, and
        // the position label is the row plus one.
        View row = songs().getAdapter().getView(1, null, songs());
        assertEquals("Song Two", ((TextView) row.findViewById(R.id.item_mymusic_song)).getText().toString());
        assertEquals("Artist B ", ((TextView) row.findViewById(R.id.item_mymusic_singer)).getText().toString());
        assertEquals("3:20", ((TextView) row.findViewById(R.id.item_mymusic_duration)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.item_mymusic_postion)).getText().toString());
    }

    @Test
    public void tappingASongPlaysItAndTheRoundButtonPausesAndPlays() throws Exception {
        // Tapping row 1 plays it. The name label joins title and singer with a dash, and the
        // playing row's title turns yellow.
        tapSong(1);
        assertTrue(player.isPlaying());
        assertEquals(200000, player.getDuration());
        assertEquals("Song Two-Artist B ", text(R.id.activity_main_music_name));
        assertEquals("Artist B ", text(R.id.activity_main_music_author));
        assertEquals("3:20", text(R.id.activity_main_music_time));
        View row = songs().getAdapter().getView(1, null, songs());
        assertEquals(Color.parseColor("#FFF100"), ((TextView) row.findViewById(R.id.item_mymusic_song)).getCurrentTextColor());
        // idle(3000) advances the player clock three seconds. The sleep lets the real-time
        // progress timer fire, and idle(0) runs what it posted, so the bar must reach at least
        // 3000 and the play-time label must match formatTime of that value.
        Host.idle(3000);
        Thread.sleep(1100);
        Host.idle(0);
        SeekBar bar = main.findViewById(R.id.activity_main_music_seek);
        int progress = bar.getProgress();
        assertTrue(progress >= 3000);
        assertEquals(MusicUtils.formatTime(progress), text(R.id.activity_main_music_playtime));

        // The round button toggles: the first click pauses and the second resumes.
        playButton.performClick();
        assertFalse(player.isPlaying());
        playButton.performClick();
        assertTrue(player.isPlaying());

        // Once the app is closed, its progress timer no longer updates the seek bar.
        home.pause().stop().destroy();
        Host.idle(0);
        progress = bar.getProgress();
        Host.idle(3000);
        Thread.sleep(1100);
        Host.idle(0);
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void nextAndPreviousWrapAtTheEndsOfTheList() {
        // Index 2 is the last of the three listed songs. Next wraps to 0 (Song One, 180000 ms),
        // and previous wraps back to 2 (Song Three, 150000 ms), which keeps playing.
        tapSong(2);
        BleTest.click(main, R.id.activity_main_next_iv);
        assertEquals(0, APPContext.getInstance().getIndex());
        assertEquals("Song One-Artist A ", text(R.id.activity_main_music_name));
        assertEquals(180000, player.getDuration());
        BleTest.click(main, R.id.activity_main_last_iv);
        assertEquals(2, APPContext.getInstance().getIndex());
        assertEquals(150000, player.getDuration());
        assertTrue(player.isPlaying());
    }

    private void tapSeekBarMiddle() {
        SeekBar bar = main.findViewById(R.id.activity_main_music_seek);
        // The middle of the padded track, which maps to half the bar's maximum.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        Host.idle(0);
    }

    @Test
    public void draggingTheSeekBarSeeksThePlayer() {
        // With no song chosen, touching the bar must not start playback. After song 0 (180000 ms)
        // is chosen, the middle seeks to about 90000, shown as 1:30.
        tapSeekBarMiddle();
        assertFalse(player.isPlaying());
        tapSong(0);
        tapSeekBarMiddle();
        assertEquals(90000, player.getCurrentPosition(), 1000);
        assertEquals("1:30", text(R.id.activity_main_music_playtime));
    }

    @Test
    public void playModeCyclesIsRememberedAndPicksTheSongAfterTheEnd() {
        // The expected icon after each click. Four clicks cycle the modes 1, 2, 3 and back to 1,
        // matching (mode - 1) % 3 + 1; the fourth click gives 3 % 3 + 1 = 1.
        int[] icons = {R.drawable.singe_loop_play, R.drawable.loop_play, R.drawable.random_play, R.drawable.singe_loop_play};
        for (int mode = 1; mode <= 4; mode++) {
            BleTest.click(main, R.id.playModeBt);
            assertEquals(icons[mode - 1], shadowOf(main.findViewById(R.id.playModeBt).getBackground()).getCreatedFromResId());
            assertEquals((mode - 1) % 3 + 1, SharedPreferencesHelper.getCurrMusicMode(main));
        }
        tapSong(0);
        // 181000 ms passes the 180000 ms end of song 0, and in mode 1 the same song starts again.
        Host.idle(181000);
        assertEquals(0, APPContext.getInstance().getIndex());
        assertTrue(player.isPlaying());
        // One more click sets mode 2. The end of song 0 then moves on to index 1, whose 200000 ms
        // becomes the bar's maximum.
        BleTest.click(main, R.id.playModeBt);
        Host.idle(181000);
        assertEquals(1, APPContext.getInstance().getIndex());
        assertEquals("Song Two-Artist B ", text(R.id.activity_main_music_name));
        assertEquals(200000, ((SeekBar) main.findViewById(R.id.activity_main_music_seek)).getMax());
        assertTrue(player.isPlaying());
    }
}
