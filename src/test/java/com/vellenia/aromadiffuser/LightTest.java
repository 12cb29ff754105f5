/*
 * Tests of the light tab of MainActivity. Each test opens the tab, then uses the colour wheel,
 * preset buttons, switch, brightness bar or mode list, and checks both the Diffuser's fields and
 * the drawables the buttons were given. background reads the resource id a view's background was
 * created from, so a preset's lit and unlit images can be told apart. The available presets depend
 * on the device name. With "Aroma", bt7 sets a light mode and bt8 toggles rhythm; with
 * "youngdo-Aroma", bt7 is a colour sequence and bt8 is hidden.
 */
package com.vellenia.aromadiffuser;

import static com.vellenia.aromadiffuser.BleTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.vellenia.aromadiffuser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Diffuser;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

    /**
     * Goes through BleTest.click, so the tab switch and anything it sends settle for a second
     * before the test continues.
     */
    private static MainActivity lightTab(Diffuser diffuser) {
        MainActivity main = Host.startConnected(diffuser).get();
        click(main, R.id.home_light);
        return main;
    }

    /**
     * Reads, through the Robolectric shadow, the drawable resource id the view's background was
     * created from.
     */
    private static int background(MainActivity main, int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Sends one event of the given action at x, vertically centred, with down time and event time
     * both set to now; callers chain down, move and up themselves.
     */
    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void colourWheelSendsThePickedColourThenSwitchesTheLightOnAtFullBrightness() {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:05");
        MainActivity main = lightTab(diffuser);
        View wheel = main.findViewById(R.id.colorPickView);
        // A touch at the wheel's right edge picks pure red (255, 0, 0). Picking a colour also
        // turns the light on and moves the bar to 255.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth());
        Host.idle(1000);
        assertEquals(255, diffuser.red);
        assertEquals(0, diffuser.green);
        assertEquals(0, diffuser.blue);
        assertTrue(diffuser.lightOn);
        SeekBar bar = main.findViewById(R.id.lightseek);
        assertEquals(255, bar.getProgress());
        assertTrue(((Switch) main.findViewById(R.id.switchBt)).isChecked());
    }

    @Test
    public void presetsSendTheirSequenceGradientOrRhythmAndLightTheirButton() {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:05");
        MainActivity main = lightTab(diffuser);
        // bt3 sends sequence 3 and shows its lit cyan image, while bt0 keeps its unlit one.
        click(main, R.id.bt3);
        assertEquals(3, diffuser.sequence);
        assertEquals(R.mipmap.cyan, background(main, R.id.bt3));
        assertEquals(R.mipmap.rednormal, background(main, R.id.bt0));
        // For "Aroma", bt7 sets light mode 1 instead of a sequence. bt8 toggles rhythm on and off,
        // and its image follows the state.
        click(main, R.id.bt7);
        assertEquals(1, diffuser.lightMode);
        assertEquals(R.mipmap.change, background(main, R.id.bt7));
        click(main, R.id.bt8);
        assertTrue(diffuser.rhythm);
        assertEquals(R.mipmap.rhythm, background(main, R.id.bt8));
        click(main, R.id.bt8);
        assertFalse(diffuser.rhythm);
        assertEquals(R.mipmap.rhythmnormal, background(main, R.id.bt8));
    }

    @Test
    public void switchTurnsTheLightOnAtTheBarsMaximumAndOffClearingIt() {
        // A device named "Youngdo_Ble" hides the alarm button.
        Diffuser diffuser = new Diffuser("Youngdo_Ble", "C0:FF:EE:00:00:05");
        MainActivity main = lightTab(diffuser);
        assertEquals(View.GONE, main.findViewById(R.id.alarmBt).getVisibility());
        // With preset bt2 lit, switching off must disable the bar and show bt2 unlit. Switching on
        // again enables the bar at progress 100.
        click(main, R.id.bt2);
        click(main, R.id.switchBt);
        assertFalse(diffuser.lightOn);
        SeekBar bar = main.findViewById(R.id.lightseek);
        assertFalse(bar.isEnabled());
        assertEquals(R.mipmap.purplenormal, background(main, R.id.bt2));
        click(main, R.id.switchBt);
        assertTrue(diffuser.lightOn);
        assertTrue(bar.isEnabled());
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void brightnessIsSentAtTheEndOfADragAndByPlusAndMinus() {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:05");
        diffuser.lightOn = true;
        MainActivity main = lightTab(diffuser);
        SeekBar bar = main.findViewById(R.id.lightseek);
        // The x position maps to progress 100 on a 0 to 255 bar: left padding plus the padded
        // track width times 100/255. Only the drag as a whole is expected to send, so the diffuser
        // holds 100 afterwards.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 100 / 255f);
        touch(bar, MotionEvent.ACTION_UP, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 100 / 255f);
        Host.idle(100);
        assertEquals(100, bar.getProgress());
        assertEquals(100, diffuser.brightness);
        // Plus and minus each step brightness by one: 100, then 101, then 99 after two minuses.
        click(main, R.id.addBt);
        assertEquals(101, diffuser.brightness);
        click(main, R.id.reduceBt);
        click(main, R.id.reduceBt);
        assertEquals(99, diffuser.brightness);
    }

    @Test
    public void modeListSwitchesTheLightOnAndSendsThePickedMode() {
        Diffuser diffuser = new Diffuser("youngdo-Aroma", "C0:FF:EE:00:00:05");
        ActivityController<MainActivity> home = Host.startConnected(diffuser);
        MainActivity main = home.get();
        click(main, R.id.home_light);
        // For "youngdo-Aroma", bt8 is hidden and bt7 sends sequence 7 with the white image.
        assertEquals(View.GONE, main.findViewById(R.id.bt8).getVisibility());
        click(main, R.id.bt7);
        assertEquals(7, diffuser.sequence);
        assertEquals(R.mipmap.white, background(main, R.id.bt7));

        click(main, R.id.modeView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView modes = dialog.findViewById(R.id.lightModeListView);
        // The mode list has seven entries. Tapping index 4 turns the light on, sends mode 4,
        // labels it "Flash", ticks that row and closes the dialog.
        assertEquals(7, modes.getAdapter().getCount());
        modes.performItemClick(null, 4, 4);
        Host.idle(1000);
        assertTrue(diffuser.lightOn);
        assertEquals(4, diffuser.lightMode);
        assertEquals("Flash", ((TextView) main.findViewById(R.id.modeText)).getText().toString());
        assertEquals(View.VISIBLE, modes.getAdapter().getView(4, null, modes).findViewById(R.id.gouIcon).getVisibility());
        assertFalse(dialog.isShowing());

        // Coming back re-reads the light state and shows it as it is, sending nothing.
        diffuser.sequence = 3;
        diffuser.brightness = 77;
        // A pause, stop, restart and resume cycle triggers the re-read. bt3 shown green and the
        // bar at 77 prove the values came from the device.
        home.pause().stop().restart().resume();
        Host.idle(1000);
        assertEquals("Flash", ((TextView) main.findViewById(R.id.modeText)).getText().toString());
        assertEquals(R.mipmap.green, background(main, R.id.bt3));
        assertEquals(77, diffuser.brightness);
        assertEquals(77, ((SeekBar) main.findViewById(R.id.lightseek)).getProgress());
    }

    @Test
    public void theTabShowsTheDiffusersLightState() {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:05");
        diffuser.lightOn = true;
        diffuser.sequence = 2;
        diffuser.brightness = 77;
        MainActivity main = Host.startConnected(diffuser).get();
        main.findViewById(R.id.home_light).performClick();
        // Only idle(0) runs after the tap, so the state shown must already be held from what the
        // app learned on connect.
        Host.idle(0);
        assertTrue(((Switch) main.findViewById(R.id.switchBt)).isChecked());
        // Sequence 2 shows as bt2's lit purple image.
        assertEquals(R.mipmap.purple, background(main, R.id.bt2));
        assertEquals(77, main.getXiangXunDevice().brightness);
    }
}
