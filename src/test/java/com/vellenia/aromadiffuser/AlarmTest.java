/*
 * Drives the alarm screens against a Diffuser that keeps alarms in slots of seven ints and records
 * each command it receives as hex text. Each test reaches AlarmActivity as a user would, through
 * MainActivity's alarm button. It then taps, drags and swipes real views and checks both what the
 * screens show and what the Diffuser stores. Host.open, result and back move between started
 * activities, and Host.idle lets posted work and replies run. Three slots are in use, and adding a
 * fourth alarm is refused.
 */
package com.vellenia.aromadiffuser;

import static com.vellenia.aromadiffuser.BleTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.vellenia.aromadiffuser.activity.AddAndUpdateAlarmActivity;
import com.vellenia.aromadiffuser.activity.AlarmActivity;
import com.vellenia.aromadiffuser.activity.AlarmRingActivity;
import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.activity.RemindActivity;
import com.vellenia.aromadiffuser.activity.RepeatActivity;
import com.vellenia.aromadiffuser.untils.CalendarUtil;
import com.vellenia.aromadiffuser.weidget.CycleWheelView;
import com.vellenia.aromadiffuser.weidget.RefreshSwipeMenuListView;
import com.vellenia.aromadiffuser.weidget.SwitchButton;
import com.vellenia.blelibrary.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import standin.Diffuser;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * JUnit builds a new test instance per method, so each test gets its own Diffuser. Slots a
     * test does not fill are expected to stay null, as tappingARowEditsThatAlarm checks for slot
     * 0.
     */
    private final Diffuser diffuser = new Diffuser("youngdo-Aroma", "C0:FF:EE:00:00:06");
    private ActivityController<MainActivity> main;

    /** The alarm list as the user reaches it: the fog tab's alarm button. */
    private ActivityController<AlarmActivity> alarms() {
        // This sets main as a side effect, and tests that leave AlarmActivity go back to it.
        main = Host.startConnected(diffuser);
        main.get().findViewById(R.id.alarmBt).performClick();
        ActivityController<AlarmActivity> alarms = Host.open(main, AlarmActivity.class);
        Host.idle(1000);
        return alarms;
    }

    private static RefreshSwipeMenuListView list(Activity alarms) {
        return alarms.findViewById(R.id.set_view1);
    }

    private static String row(Activity alarms, int index) {
        // Child 0 is not an alarm row, so alarm i sits at child i + 1. That is why the adapter
        // count is always one more than the number of alarms.
        View row = list(alarms).getChildAt(index + 1);
        // Builds text such as "07:05 AM Mon,Fri, on" from the hour, minute, AM/PM label, repeat
        // text and switch state.
        return text(row, R.id.hour_text) + ":" + text(row, R.id.minute_text) + " " + text(row, R.id.ap_text) + " "
                + text(row, R.id.set_mode) + (((SwitchButton) row.findViewById(R.id.time_switch1)).isChecked() ? " on" : " off");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle(1000);
    }

    @Test
    public void listShowsEachAlarmTheDiffuserHoldsAndLeavesNoListenerWhenClosed() throws Exception {
        // Slot fields as used in these tests: on flag, hour, minute, repeat day bits, ring number,
        // then two more. Here 2 | 32 = 34 shows as Mon,Fri. Slot 1 stays empty, so only two rows
        // appear.
        diffuser.alarms[0] = new int[]{1, 7, 5, 2 | 32, 1, 0, 0};
        diffuser.alarms[2] = new int[]{0, 19, 30, 0, 2, 0, 0};
        ActivityController<AlarmActivity> controller = alarms();
        AlarmActivity alarms = controller.get();
        assertEquals(2, Collections.frequency(BleTest.tags(diffuser), "FF"));
        assertEquals(3, list(alarms).getAdapter().getCount());
        assertEquals("07:05 AM Mon,Fri, on", row(alarms, 0));
        // Repeat 0 leaves set_mode empty, hence the double space. Hour 19 keeps its 24-hour digits
        // next to PM.
        assertEquals("19:30 PM  off", row(alarms, 1));

        Host.back(controller, main);
        // Reflection reads BleManager's private callbacks list. After closing, no entry may be
        // AlarmActivity or a nested or anonymous class of it, whose name starts with its name, for
        // example AlarmActivity$1.
        Field callbacks = BleManager.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        for (Object callback : (List<?>) callbacks.get(BleManager.getInstance(main.get()))) {
            assertFalse(callback.getClass().getName().startsWith(AlarmActivity.class.getName()));
        }
    }

    @Test
    public void addSetsTimeRepeatRingAndLightThenTheListShowsItAndAFourthIsRefused() {
        // Slots 0 and 2 are taken, so the add screen must get free slot 1, passed as timerId "2".
        diffuser.alarms[0] = new int[]{1, 7, 5, 0, 1, 0, 0};
        diffuser.alarms[2] = new int[]{1, 8, 0, 0, 1, 0, 0};
        ActivityController<AlarmActivity> alarms = alarms();
        click(alarms.get(), R.id.addBt);
        ActivityController<AddAndUpdateAlarmActivity> add = Host.open(alarms, AddAndUpdateAlarmActivity.class);
        assertEquals("2", add.get().getIntent().getStringExtra("timerId"));
        assertEquals(View.VISIBLE, add.get().findViewById(R.id.lightView).getVisibility());
        CycleWheelView hours = add.get().findViewById(R.id.hourCycleWheel);
        CycleWheelView minutes = add.get().findViewById(R.id.minitesCycleWheel);
        // Expected values are taken before dragging. One seventh of the wheel height is one item,
        // so the hour wheel dragged up two items moves forward two, wrapping at 24. The minute
        // wheel dragged down one moves back one, for example 0 to 59.
        int hour = (hours.getSelection() + 2) % 24, minute = (minutes.getSelection() + 59) % 60;
        drag(hours, -2f * hours.getHeight() / 7);
        drag(minutes, minutes.getHeight() / 7f);

        click(add.get(), R.id.repeatView);
        ActivityController<RepeatActivity> repeat = Host.open(add, RepeatActivity.class);
        click(repeat.get(), R.id.repeat_view1);
        click(repeat.get(), R.id.repeat_view3);
        View saturday = repeat.get().findViewById(R.id.repeat_view8);
        // Saturday is scrolled into view and must then be visible, proving the last day row can be
        // reached on screen.
        saturday.requestRectangleOnScreen(new Rect(0, 0, saturday.getWidth(), saturday.getHeight()), true);
        Host.idle(0);
        assertTrue(saturday.getGlobalVisibleRect(new Rect()));
        click(repeat.get(), R.id.backBt);
        Host.result(repeat, add);
        assertEquals("Mon,", text(add.get().getWindow().getDecorView(), R.id.repetModel));

        click(add.get(), R.id.alarmRingView);
        ActivityController<AlarmRingActivity> ring = Host.open(add, AlarmRingActivity.class);
        click(ring.get(), R.id.repeat_view2);
        // Picking the second ring plays ring 2 on the diffuser, and leaving the ring screen must
        // stop it, back to 0.
        assertEquals(2, diffuser.ringPlaying);
        click(ring.get(), R.id.backBt);
        Host.result(ring, add);
        Host.idle(100);
        assertEquals(0, diffuser.ringPlaying);
        assertEquals("Ocean", text(add.get().getWindow().getDecorView(), R.id.ringSelectView));

        click(add.get(), R.id.doneBt);
        // The new alarm lands in slot 1 with the dragged time, repeat bits 2 and ring 2, shown as
        // Ocean.
        assertEquals(hour, diffuser.alarms[1][1]);
        assertEquals(minute, diffuser.alarms[1][2]);
        assertEquals(2, diffuser.alarms[1][3]);
        assertEquals(2, diffuser.alarms[1][4]);
        assertTrue(add.get().isFinishing());
        Host.back(add, alarms);
        Host.idle(1000);
        // Three alarms plus the first child give 4. The next add is refused with a toast and
        // starts no activity.
        assertEquals(4, list(alarms.get()).getAdapter().getCount());

        click(alarms.get(), R.id.addBt);
        assertEquals(alarms.get().getString(R.string.support_max_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms.get()).getNextStartedActivity());
    }

    @Test
    public void tappingARowEditsThatAlarm() {
        // 0xFE sets bits 1 to 7, so every day repeats, and ring 3 shows as Sunrise.
        diffuser.alarms[1] = new int[]{1, 6, 30, 0xFE, 3, 0, 0};
        ActivityController<AlarmActivity> alarms = alarms();
        // Position 1 is the first alarm row, matching row().
        list(alarms.get()).performItemClick(list(alarms.get()).getChildAt(1), 1, 0);
        ActivityController<AddAndUpdateAlarmActivity> edit = Host.open(alarms, AddAndUpdateAlarmActivity.class);
        AddAndUpdateAlarmActivity screen = edit.get();
        assertEquals("Edit alarm", text(screen.getWindow().getDecorView(), R.id.titleName));
        CycleWheelView minutes = screen.findViewById(R.id.minitesCycleWheel);
        assertEquals(6, ((CycleWheelView) screen.findViewById(R.id.hourCycleWheel)).getSelection());
        assertEquals(30, minutes.getSelection());
        assertEquals("Sunrise", text(screen.getWindow().getDecorView(), R.id.ringSelectView));
        // Dragging up one item raises the minute from 30 to 31. The edit must rewrite slot 1 and
        // leave slot 0 empty.
        drag(minutes, -minutes.getHeight() / 7f);
        click(screen, R.id.doneBt);
        assertEquals(31, diffuser.alarms[1][2]);
        assertNull(diffuser.alarms[0]);
    }

    @Test
    public void aRowsSwitchSendsTheNewStateThenClosesTheRing() {
        diffuser.alarms[0] = new int[]{1, 7, 5, 0, 1, 0, 0};
        AlarmActivity alarms = alarms().get();
        list(alarms).getChildAt(1).findViewById(R.id.time_switch1).performClick();
        Host.idle(1000);
        assertEquals(0, diffuser.alarms[0][0]);
        // Order matters: the state update, prefix AAFD0100, must be second to last and the command
        // checked here must be last.
        String last = diffuser.received.get(diffuser.received.size() - 1);
        assertEquals("AAE00000000000000000FF", last);
        assertTrue(diffuser.received.get(diffuser.received.size() - 2).startsWith("AAFD0100"));
    }

    @Test
    public void swipingARowLeftAndDeletingRemovesTheAlarm() {
        diffuser.alarms[0] = new int[]{1, 7, 5, 0, 1, 0, 0};
        diffuser.alarms[1] = new int[]{1, 9, 0, 0, 1, 0, 0};
        AlarmActivity alarms = alarms().get();
        RefreshSwipeMenuListView list = list(alarms);
        View row = list.getChildAt(1);
        // The touch starts at 90% of the width and moves 400 px left in two steps. The row must
        // settle scrolled by 200, not 400, which reveals the menu.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
        assertEquals(200, row.getScrollX());
        // The row's second child holds the menu, and its first child is the Delete button.
        View delete = ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        assertEquals("Delete", ((TextView) delete).getText().toString());
        delete.performClick();
        // After the delete, the 09:00 alarm that was in slot 1 becomes the first row.
        Host.idle(2000);
        assertNull(diffuser.alarms[0]);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("09:00 AM  on", row(alarms, 0));
    }

    @Test
    public void wakeUpLightAlarmDueWithinHalfAnHourAsksFirst() {
        ActivityController<AlarmActivity> alarms = alarms();
        click(alarms.get(), R.id.addBt);
        AddAndUpdateAlarmActivity add = Host.open(alarms, AddAndUpdateAlarmActivity.class).get();
        ((Switch) add.findViewById(R.id.switchBt)).setChecked(true);
        int before = diffuser.received.size();
        click(add, R.id.doneBt);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(R.id.cancelBt).performClick();
        Host.idle(1000);
        assertFalse(tips.isShowing());
        // Cancelling must send nothing to the diffuser.
        assertEquals(before, diffuser.received.size());
        click(add, R.id.doneBt);
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBt).performClick();
        Host.idle(1000);
        // Confirming saves into slot 0, the first free slot, with field 6 set to 1.
        assertEquals(1, diffuser.alarms[0][6]);
        assertTrue(add.isFinishing());
    }

    @Test
    public void aRingingDiffuserOpensTheReminderAndTappingItClosesTheAlarm() {
        ActivityController<AlarmActivity> alarms = alarms();
        click(alarms.get(), R.id.addBt);
        Host.back(Host.open(alarms, AddAndUpdateAlarmActivity.class), alarms);
        Host.back(alarms, main);
        // The loop runs twice to check that a second ring also opens the reminder after the first
        // is dismissed.
        for (int ring = 0; ring < 2; ring++) {
            // Each round sets slot 0 due two minutes ahead on the diffuser's clock, then advances
            // that clock two minutes so the alarm rings.
            LocalDateTime due = diffuser.clock.plusMinutes(2);
            diffuser.alarms[0] = new int[]{1, due.getHour(), due.getMinute(), 0, 1, 0, 0};
            diffuser.advanceMinutes(2);
            Host.idle(100);
            assertTrue(diffuser.ringing);
            ActivityController<RemindActivity> remind = Host.open(main, RemindActivity.class);
            // Only one RemindActivity start is expected per ring.
            assertNull(shadowOf(main.get()).getNextStartedActivity());
            // The shown time is the phone's current hour and minute, zero-padded, for example
            // 07:05.
            assertEquals(String.format("%02d:%02d", CalendarUtil.getHours(), CalendarUtil.getMinites()),
                    text(remind.get().getWindow().getDecorView(), R.id.time_text));
            click(remind.get(), R.id.rippleView);
            assertFalse(diffuser.ringing);
            assertTrue(remind.get().isFinishing());
            Host.back(remind, main);
        }
    }
}
