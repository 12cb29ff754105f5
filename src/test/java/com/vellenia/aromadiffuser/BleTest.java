/*
 * Robolectric tests that follow the app's Bluetooth side from the home screen. Each test starts
 * MainActivity through Host.startConnected against a Diffuser, then drives views and compares two
 * things with what the screen shows: the frames the Diffuser received and its fields.
 * Diffuser.received holds each frame the app wrote as a hex string, and tags reduces that list to
 * command bytes so a whole query sequence can be compared at once. The click and drag helpers here
 * are shared with the other test classes; click idles the main looper for a second after the tap
 * so writes and replies settle before assertions.
 */
package com.vellenia.aromadiffuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.aromadiffuser.activity.BleListActivity;
import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;
import com.vellenia.aromadiffuser.weidget.CycleWheelView;
import com.vellenia.aromadiffuser.weidget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Diffuser;

@RunWith(RobolectricTestRunner.class)
public class BleTest {

    /**
     * Takes characters 2 to 4 of each hex frame, the byte after the leading header byte;
     * "AAF50000000000000000FFBE" gives "F5". The order follows Diffuser.received, so repeats are
     * kept.
     */
    static List<String> tags(Diffuser diffuser) {
        List<String> tags = new ArrayList<>();
        for (String frame : diffuser.received) {
            tags.add(frame.substring(2, 4));
        }
        return tags;
    }

    @Test
    public void homeConnectsTheDiffuserQueriesItFollowsItAndReconnectsAfterADrop() {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:01");
        diffuser.fogOn = true;
        diffuser.fogLevel = 3;
        diffuser.timerMinutes = 60;
        diffuser.lightOn = true;
        diffuser.brightness = 99;
        // The diffuser's state is set before launch so that the queries made right after
        // connecting report it back to the app.
        MainActivity main = Host.startConnected(diffuser).get();

        assertEquals("C0:FF:EE:00:00:01", SharedPreferencesHelper.getDeviceMac(main));
        assertEquals("Aroma", SharedPreferencesHelper.getDeviceName(main));
        // A fresh connection is expected to send exactly these four commands, in this order, and
        // nothing else.
        assertEquals(List.of("E1", "F5", "F9", "FF"), tags(diffuser));
        XiangXunDevice device = main.getXiangXunDevice();
        assertTrue(device.FogonoffStatus && device.LightswithcStatus);
        assertEquals(99, device.brightness);
        // Fog level 3 shows as the big button in this colour, and the 60 minutes set on the
        // diffuser come back as the remaining-time label.
        assertEquals(Color.parseColor("#6cb6e4"), ((TextView) main.findViewById(R.id.big)).getCurrentTextColor());
        assertEquals("Remaining: 60 min", ((TextView) main.findViewById(R.id.settime)).getText().toString());
        assertTrue(main.findViewById(R.id.bleBt).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.alarmBt).getVisibility());

        // drop ends the link from the device side; within one second of looper time the app must
        // have reconnected and sent the same four queries again, giving eight tags.
        diffuser.drop();
        Host.idle(1000);
        assertTrue(diffuser.connected());
        assertEquals(List.of("E1", "F5", "F9", "FF", "E1", "F5", "F9", "FF"), tags(diffuser));
    }

    @Test
    public void aGattFailureMakesHomeScanAndConnectAgain() {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:01");
        Host.startConnected(diffuser);
        // Reports a disconnect with status 133 on the remote device; the app must scan and
        // reconnect rather than stay disconnected, repeating the four queries.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(diffuser.mac))
                .simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        Host.idle(1000);
        assertTrue(diffuser.connected());
        assertEquals(List.of("E1", "F5", "F9", "FF", "E1", "F5", "F9", "FF"), tags(diffuser));
    }

    @Test
    public void deviceListShowsEachDiffuserOnceAndConnectsTheTappedOne() {
        Diffuser connected = new Diffuser("Aroma", "C0:FF:EE:00:00:01");
        ActivityController<MainActivity> main = Host.startConnected(connected);
        Diffuser other = new Diffuser("youngdo-Aroma", "C0:FF:EE:00:00:02");
        // Advertising both before and after the list opens makes the same device seen twice, yet
        // the list must hold only two rows: the connected diffuser and this one.
        other.advertise();
        main.get().findViewById(R.id.bleBt).performClick();
        BleListActivity list = Host.open(main, BleListActivity.class).get();
        Host.idle(0);
        other.advertise();
        Host.idle(0);

        ListView listView = list.findViewById(R.id.deviceListView);
        assertEquals(2, listView.getAdapter().getCount());
        // Row 0 is the connected diffuser and is marked by connectFlag; row 1 stays unmarked until
        // it is tapped.
        assertEquals(View.VISIBLE, checkMark(listView, 0));
        assertEquals(View.GONE, checkMark(listView, 1));

        // Tapping row 1 shows a LoadingDialog while the connection switches. After a second the
        // dialog is dismissed, the first diffuser is disconnected, the second is connected, and
        // its name is the one saved.
        listView.performItemClick(null, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(connected.connected());
        assertTrue(other.connected());
        assertEquals(View.VISIBLE, checkMark(listView, 1));
        assertEquals("youngdo-Aroma", SharedPreferencesHelper.getDeviceName(list));
    }

    /**
     * Builds a fresh row view from the adapter at that position and returns the visibility of its
     * connectFlag view.
     */
    private static int checkMark(ListView listView, int row) {
        return listView.getAdapter().getView(row, null, listView).findViewById(R.id.connectFlag).getVisibility();
    }

    @Test
    public void fogTabDrivesTheDiffuserAndFollowsItsStatus() {
        Diffuser diffuser = new Diffuser("youngdo-Aroma", "C0:FF:EE:00:00:03");
        MainActivity main = Host.startConnected(diffuser).get();
        // Each tap goes through click, so the command reaches the diffuser before the next
        // assertion reads its field.
        click(main, R.id.onoff);
        assertTrue(diffuser.fogOn);
        click(main, R.id.middle);
        assertEquals(2, diffuser.fogLevel);
        click(main, R.id.continuity);
        assertTrue(diffuser.continuous);

        click(main, R.id.settime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CycleWheelView wheel = dialog.findViewById(R.id.cycleWheel);
        // The test counts one wheel row as a third of the wheel's height. Dragging up two thirds
        // moves the selection two rows, to 2, which confirms as 180 minutes (index 2 as 3 hours).
        drag(wheel, -2.0f * wheel.getHeight() / 3);
        assertEquals(2, wheel.getSelection());
        ((Button) dialog.findViewById(R.id.sureBt)).performClick();
        Host.idle(100);
        assertEquals(180, diffuser.timerMinutes);
        assertEquals("Remaining: 180 min", ((TextView) main.findViewById(R.id.settime)).getText().toString());

        // Setting fogLevel directly sends nothing to the app. Switching to the light tab and back
        // must make the fog tab re-read it, so big is highlighted and middle returns to white.
        diffuser.fogLevel = 3;
        click(main, R.id.home_light);
        click(main, R.id.home_fog);
        assertEquals(Color.parseColor("#6cb6e4"), ((TextView) main.findViewById(R.id.big)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.middle)).getCurrentTextColor());

        // Turning the fog off also clears the diffuser's timer to 0.
        click(main, R.id.onoff);
        assertFalse(diffuser.fogOn);
        assertEquals(0, diffuser.timerMinutes);
    }

    @Test
    public void timerWheelWrapsAroundAndRefusesAnEvenSize() throws Exception {
        Diffuser diffuser = new Diffuser("youngdo-Aroma", "C0:FF:EE:00:00:03");
        MainActivity main = Host.startConnected(diffuser).get();
        click(main, R.id.onoff);
        click(main, R.id.settime);
        CycleWheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.cycleWheel);
        List<String> picked = new ArrayList<>();
        wheel.setOnWheelItemSelectedListener((position, label) -> picked.add(label));
        // Dragging down one row from the starting item wraps to index 8, and the listener receives
        // its label "9 h" exactly once.
        drag(wheel, wheel.getHeight() / 3f);
        assertEquals(8, wheel.getSelection());
        assertEquals(List.of("9 h"), picked);
        try {
            // An even wheel size must throw CycleWheelViewException; if it does not, the next line
            // fails the test.
            wheel.setWheelSize(4);
            throw new AssertionError("an even wheel size has no middle row");
        } catch (CycleWheelView.CycleWheelViewException expected) {
        }
    }

    /**
     * The one-second idle lets the write, the diffuser's reply and any UI update run before the
     * caller asserts.
     */
    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Host.idle(1000);
    }

    /**
     * Sends a down at the view's centre, a move halfway and an up at the full offset dy, 50 ms
     * apart; a negative dy drags upwards.
     */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
