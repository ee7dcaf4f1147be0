/*
 * Tests the timer screen opened by long-pressing the schedule area of device 0's control screen.
 * That screen reads four timers and a repeat mode from the device registers and writes them back
 * on return or back. Registers 10 to 13 hold timers 1 to 4, and register 9 holds the repeat mode,
 * which matches the spinner position. As the refresh test shows, a timer word keeps the hour in
 * the high byte, with its top bit as the enabled flag, and the minutes in the low byte. So 0x9205
 * is 18:05 enabled and 0x071e is 7:30 disabled.
 */
package com.dorlalia.airConditioner;

import static com.dorlalia.airConditioner.ControlTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeScheduleSettingActivityTest {

    /** Long-presses the timers of the control screen of device 0 and opens the screen it starts. */
    private static TimeScheduleSettingActivity openTimers() {
        // open and the register helpers come from ControlTestSupport. The long press must report
        // that it was handled and must start the timer screen, which is then built from that
        // intent.
        ControlDeviceActivity control = open(0);
        assertTrue(control.findViewById(R.id.ll_time_schedule).performLongClick());
        Intent started = shadowOf(control).getNextStartedActivity();
        assertEquals(TimeScheduleSettingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TimeScheduleSettingActivity.class, started).setup().get();
    }

    private static String times(TimeScheduleSettingActivity a) {
        return text(a, R.id.txt_timer1) + " " + text(a, R.id.txt_timer2) + " " + text(a, R.id.txt_timer3) + " "
                + text(a, R.id.txt_timer4);
    }

    private static boolean on(TimeScheduleSettingActivity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void showsTheTimersAndRepeatMode() {
        TimeScheduleSettingActivity a = openTimers();
        // Register 10 starts at 0x871e and register 11 at 0x9600, so timers 1 and 2 read 7:30 and
        // 22:00 and are on. Zero words read 0:00 and off.
        assertEquals("7:30 22:00 0:00 0:00", times(a));
        assertTrue(on(a, R.id.mTogBtn1) && on(a, R.id.mTogBtn2));
        assertFalse(on(a, R.id.mTogBtn3) || on(a, R.id.mTogBtn4));
        Spinner repeat = a.findViewById(R.id.spinner1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.run_one_time), repeat.getSelectedItem());
    }

    @Test
    public void screenOffAndOnKeepsTheEnabledTimers() {
        ControlDeviceActivity control = open(0);
        control.findViewById(R.id.ll_time_schedule).performLongClick();
        // Going from pause back through resume must not lose the toggle states, and returning
        // unchanged writes the same two enabled timer words back.
        TimeScheduleSettingActivity a = Robolectric.buildActivity(TimeScheduleSettingActivity.class,
                shadowOf(control).getNextStartedActivity()).setup().pause().stop().restart().start().resume().get();
        assertTrue(on(a, R.id.mTogBtn1) && on(a, R.id.mTogBtn2));
        a.findViewById(R.id.btn_return).performClick();
        assertEquals(0x871e, reg(LIVING, 10));
        assertEquals(0x9600, reg(LIVING, 11));
    }

    @Test
    public void editedTimersAreWrittenOnReturnAndOnBack() {
        TimeScheduleSettingActivity a = openTimers();
        a.findViewById(R.id.txt_timer3).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 5);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("18:05", text(a, R.id.txt_timer3));
        a.findViewById(R.id.mTogBtn3).performClick();          // enable on 2
        a.findViewById(R.id.mTogBtn1).performClick();          // disable on 1
        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(2);
        a.findViewById(R.id.btn_return).performClick();
        assertTrue(a.isFinishing());
        assertEquals(2, reg(LIVING, 9));
        // 0x9205 is 0x80 ORed with hour 18 (0x12) in the high byte, with minute 5 in the low byte;
        // timer 1 keeps 7:30 with its enabled bit cleared.
        assertEquals(0x071e, reg(LIVING, 10));
        assertEquals(0x9600, reg(LIVING, 11));
        assertEquals(0x9205, reg(LIVING, 12));

        // The control screen shows what was written; back on the next visit writes as well.
        ControlDeviceActivity control = open(0);
        assertEquals("18:05", text(control, R.id.txt_period_time3));
        control.findViewById(R.id.ll_time_schedule).performLongClick();
        TimeScheduleSettingActivity b = Robolectric.buildActivity(TimeScheduleSettingActivity.class,
                shadowOf(control).getNextStartedActivity()).setup().get();
        assertTrue(on(b, R.id.mTogBtn3));
        b.findViewById(R.id.mTogBtn4).performClick();
        // Timer 4 was 0:00 and off, so enabling it and leaving by the back key writes 0x8000.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        assertEquals(0x8000, reg(LIVING, 13));
    }

    @Test
    public void failedWriteOffersRetryOrCancel() {
        TimeScheduleSettingActivity a = openTimers();
        a.findViewById(R.id.mTogBtn4).performClick();
        // Marking the device offline makes the write fail and brings up the retry dialog.
        setState(LIVING, "OFFLINE");
        a.findViewById(R.id.btn_return).performClick();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.advance_setting_retry_title), shadowOf(failed).getTitle().toString());
        press(failed, DialogInterface.BUTTON_POSITIVE);     // retry: stay and try again
        assertFalse(a.isFinishing());
        setState(LIVING, "LOCAL");
        a.findViewById(R.id.btn_return).performClick();
        assertTrue(a.isFinishing());
        assertEquals(0x8000, reg(LIVING, 13));

        TimeScheduleSettingActivity b = openTimers();
        // The first half left timer 4 enabled, so this toggle turns it off. Register 13 still
        // reading 0x8000 after cancel shows that no write took place.
        b.findViewById(R.id.mTogBtn4).performClick();
        setState(LIVING, "OFFLINE");
        b.findViewById(R.id.btn_return).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
        setState(LIVING, "LOCAL");
        assertEquals(0x8000, reg(LIVING, 13));                           // cancel wrote nothing
    }

    @Test
    public void refreshRereadsTheTimers() {
        TimeScheduleSettingActivity a = openTimers();
        // The registers are changed while the screen is open, and the refresh button must reread
        // them: mode 3, timer 3 at 12:15 enabled, and timer 1 at 7:30 but disabled.
        setReg(LIVING, 9, 3);
        setReg(LIVING, 12, 0x8c0f);
        setReg(LIVING, 10, 0x071e);
        a.findViewById(R.id.btn_refresh).performClick();
        assertEquals("7:30 22:00 12:15 0:00", times(a));
        assertFalse(on(a, R.id.mTogBtn1));
        assertTrue(on(a, R.id.mTogBtn3));
        assertEquals(3, ((Spinner) a.findViewById(R.id.spinner1)).getSelectedItemPosition());
    }
}
