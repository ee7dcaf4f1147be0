/*
 * Robolectric tests of the advanced settings screen, using the device register helpers imported
 * from ControlTestSupport. openSettings reaches the screen the way a user does, by a long press on
 * the settings of device 0's control screen, and then builds it from the started intent. The tests
 * check four things: preset registers appear in the spinners and limit texts; edits made through
 * the limit dialog are written back when the screen is left; a lower limit that is not below the
 * upper one is refused; and a failed write offers retry or cancel. A fifth test checks that
 * refresh rereads the registers. The hex expectations follow from the texts: register 4 holds the
 * first upper and lower limits in its high and low bytes, and register 5 holds the second pair.
 */
package com.dorlalia.airConditioner;

import static com.dorlalia.airConditioner.ControlTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdvanceSettingActivityTest {

    /** Long-presses the settings of the control screen of device 0 and opens the screen it starts. */
    private static AdvanceSettingActivity openSettings() {
        // A long press, not a click, opens the screen; the class name is asserted before the same
        // intent is used to build it.
        ControlDeviceActivity control = open(0);
        assertTrue(control.findViewById(R.id.ll_setting).performLongClick());
        Intent started = shadowOf(control).getNextStartedActivity();
        assertEquals(AdvanceSettingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AdvanceSettingActivity.class, started).setup().get();
    }

    private static int selected(AdvanceSettingActivity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItemPosition();
    }

    /** Taps a limit, moves the dialog's bar with its minus (steps < 0) or plus button, and confirms. */
    private static void edit(AdvanceSettingActivity a, int id, int steps) {
        // Relies on the latest alert dialog being the one this click just opened.
        a.findViewById(id).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < Math.abs(steps); i++) {
            d.findViewById(steps < 0 ? R.id.img_temp_sub : R.id.img_temp_add).performClick();
        }
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static String limits(AdvanceSettingActivity a) {
        return text(a, R.id.txt_sh1) + " " + text(a, R.id.txt_sl1) + " " + text(a, R.id.txt_sh2) + " "
                + text(a, R.id.txt_sl2) + " " + text(a, R.id.txt_adj);
    }

    @Test
    public void showsTheSettings() {
        setReg(LIVING, 0, 0x0211);                  // lock state 2
        setReg(LIVING, 3, 0x01e2);                  // dif 1, adjustment -3.0
        setReg(LIVING, 6, 0x0101);                  // fan mode 1, defrost 1
        AdvanceSettingActivity a = openSettings();
        // Each spinner position matches the field given in the preset comments above.
        assertEquals(1, selected(a, R.id.spinner_dif));
        assertEquals(1, selected(a, R.id.spinner_fan));
        assertEquals(1, selected(a, R.id.spinner_fre));
        assertEquals(2, selected(a, R.id.spinner_loc));
        assertEquals("30°C 16°C 30°C 10°C -3°C", limits(a));
    }

    @Test
    public void editedSettingsAreWrittenOnReturn() {
        AdvanceSettingActivity a = openSettings();
        // From the defaults 30, 16, 30, 10 and 0: the first upper limit goes down one step, the
        // second lower limit up two, and the adjustment up one.
        edit(a, R.id.txt_sh1, -1);
        edit(a, R.id.txt_sl2, 2);
        edit(a, R.id.txt_adj, 1);
        assertEquals("29°C 16°C 30°C 12°C 1.0°C", limits(a));
        ((Spinner) a.findViewById(R.id.spinner_dif)).setSelection(0);
        ((Spinner) a.findViewById(R.id.spinner_fan)).setSelection(1);
        ((Spinner) a.findViewById(R.id.spinner_loc)).setSelection(1);
        a.findViewById(R.id.btn_return).performClick();
        assertTrue(a.isFinishing());
        assertEquals(0x000a, reg(LIVING, 3));
        // 0x1d = 29 and 0x10 = 16 are the first upper and lower limits; in register 5, 0x1e = 30
        // and 0x0c = 12 are the second pair.
        assertEquals(0x1d10, reg(LIVING, 4));
        assertEquals(0x1e0c, reg(LIVING, 5));
        // The high byte follows the fan spinner, set to 1 here, and the low byte follows the
        // defrost spinner, left at 0; the refresh test reads 0x0001 back as fan 0 and defrost 1.
        assertEquals(0x0100, reg(LIVING, 6));
        // The high byte carries the lock choice, 1 here.
        assertEquals(0x0101, reg(LIVING, 0));
    }

    @Test
    public void upperLimitNotAboveLowerIsRefused() {
        AdvanceSettingActivity a = openSettings();
        a.findViewById(R.id.txt_sl1).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) d.findViewById(R.id.seekBar1)).setProgress(30 - 10);
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The back key runs the same check and write as the return button.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.advance_setting_parameter_error), shadowOf(refused).getTitle().toString());
        assertEquals(a.getString(R.string.advance_setting_message), shadowOf(refused).getMessage().toString());
        assertFalse(a.isFinishing());
        // Nothing was written, so register 4 keeps its defaults, 30 and 16.
        assertEquals(0x1e10, reg(LIVING, 4));

        edit(a, R.id.txt_sl1, -1);                  // 29 < 30: now accepted, and back writes it
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // The low byte is now 0x1d = 29, below the upper limit of 0x1e = 30.
        assertEquals(0x1e1d, reg(LIVING, 4));
    }

    @Test
    public void failedWriteOffersRetryOrCancel() {
        AdvanceSettingActivity a = openSettings();
        edit(a, R.id.txt_sh2, -2);
        // An offline device makes the write on leaving fail.
        setState(LIVING, "OFFLINE");
        a.findViewById(R.id.btn_return).performClick();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.advance_setting_retry_title), shadowOf(failed).getTitle().toString());
        // Positive is retry; with the device still offline the screen stays open.
        press(failed, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.isFinishing());
        setState(LIVING, "LOCAL");
        a.findViewById(R.id.btn_return).performClick();
        assertTrue(a.isFinishing());
        // 0x1c = 28 is the second upper limit after two steps down from 30.
        assertEquals(0x1c0a, reg(LIVING, 5));

        AdvanceSettingActivity b = openSettings();
        // The new screen reads 28 from the register, so one step up would give 0x1d0a if it were
        // written.
        edit(b, R.id.txt_sh2, 1);
        setState(LIVING, "OFFLINE");
        b.findViewById(R.id.btn_return).performClick();
        // Negative is cancel, which closes the screen without writing.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b.isFinishing());
        setState(LIVING, "LOCAL");
        assertEquals(0x1c0a, reg(LIVING, 5));
    }

    @Test
    public void refreshRereadsTheSettings() {
        AdvanceSettingActivity a = openSettings();
        // Registers are changed behind the open screen; refresh must show 0x1c = 28 and 0x12 = 18,
        // and read 0x0001 as fan 0 and defrost 1.
        setReg(LIVING, 4, 0x1c12);
        setReg(LIVING, 6, 0x0001);
        a.findViewById(R.id.btn_refresh).performClick();
        assertEquals("28°C 18°C 30°C 10°C 0°C", limits(a));
        assertEquals(0, selected(a, R.id.spinner_fan));
        assertEquals(1, selected(a, R.id.spinner_fre));
    }
}
