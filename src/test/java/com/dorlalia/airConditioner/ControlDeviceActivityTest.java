/*
 * Drives the device control screen under Robolectric against the LAN stub and checks what it shows
 * and which registers it writes. Each test calls open(0), which selects a device, preloads its
 * register reply and starts the screen. The test then clicks views or picks action sheet entries.
 * settle() runs the main looper until the app's worker threads end, and reg and setReg read or
 * change the stub device's registers. Two tests swap MyApplication.mBlNetwork for a subclass,
 * either to log passthrough frames or to fake a reply. The fields the screen reads are static, so
 * each test must set them itself through open rather than rely on an earlier one.
 */
package com.dorlalia.airConditioner;

import static com.dorlalia.airConditioner.ControlTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.view.SeekArc;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import cn.com.broadlink.blnetwork.BLNetwork;

/**
 * Robolectric gives each test a fresh application, but MyApplication's static fields outlive it,
 * which is why every test starts with open.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlDeviceActivityTest {

    /**
     * Resolves a string resource so expected texts follow the app's resources rather than a
     * hard-coded language.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable ids.
     */
    private static int img(ControlDeviceActivity a, int id) {
        return drawable((ImageView) a.findViewById(id));
    }

    /** The texts the arc draws. */
    private static String arcText(SeekArc arc) {
        // The arc is drawn onto a throwaway bitmap the size of its laid-out view, because only the
        // draw calls it makes are of interest.
        Canvas c = new Canvas(Bitmap.createBitmap(arc.getWidth(), arc.getHeight(), Bitmap.Config.ARGB_8888));
        arc.draw(c);
        // ShadowCanvas records every drawText call in order, and these are joined with no
        // separator, so an arc drawing "2" and "7" separately would also read as "27".
        ShadowCanvas sc = shadowOf(c);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sc.getTextHistoryCount(); i++) {
            sb.append(sc.getDrawnTextEvent(i).text);
        }
        return sb.toString();
    }

    /** Wraps the LAN SDK to note each passthrough frame sent, marked "main" when sent on the main thread. */
    private static List<String> frames() {
        // Synchronized because the screen sends frames from its own worker threads while the test
        // thread reads the list.
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        // Replaces the shared SDK instance; only screens and helpers that run after this call go
        // through the wrapper.
        MyApplication.mBlNetwork = new BLNetwork(RuntimeEnvironment.getApplication()) {
            @Override
            public synchronized String requestDispatch(String json) {
                // Only passthrough requests carry a Modbus frame; other dispatches are passed on
                // without being logged.
                if (json.contains("passthrough")) {
                    String data = JsonParser.parseString(json).getAsJsonObject().get("data").getAsString();
                    // The "main " prefix lets a test prove that no frame was sent from the UI
                    // thread.
                    sent.add((Looper.getMainLooper().isCurrentThread() ? "main " : "") + data);
                }
                // The call is still forwarded, so the stub answers and the device state changes
                // exactly as without the wrapper.
                return super.requestDispatch(json);
            }
        };
        return sent;
    }

    @Test
    public void showsTheDeviceState() {
        ControlDeviceActivity a = open(0);
        assertEquals("24", text(a, R.id.txt_set_temp));
        assertEquals(R.drawable.btn_power, img(a, R.id.img_power));
        assertEquals(R.drawable.cool, img(a, R.id.img_mode));
        assertEquals(R.drawable.middle_wind, img(a, R.id.img_speed));
        assertEquals(R.drawable.off, img(a, R.id.img_lock));
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_valve).getVisibility());
        SeekArc arc = a.findViewById(R.id.myArcView);
        // The arc's progress is the set temperature minus 16, so a set point of 24 gives progress
        // 8.
        assertEquals(24 - 16, arc.getProgress());
        // The only text the arc draws here is 27, the room temperature held in the high byte of
        // register 2, not the set point of 24.
        assertEquals("27", arcText(arc));
        assertEquals("10:15", text(a, R.id.txt_time));
        assertEquals(s(R.string.week_wed), text(a, R.id.txt_week));
        assertEquals("7:30 22:00 0:00 0:00", text(a, R.id.txt_period_time1) + " " + text(a, R.id.txt_period_time2)
                + " " + text(a, R.id.txt_period_time3) + " " + text(a, R.id.txt_period_time4));
        // The second period label, the 22:00 off timer, is enabled and fully opaque, while the
        // disabled third timer is drawn faded.
        assertEquals(1f, a.findViewById(R.id.txt_period_time2).getAlpha(), 0.01);
        assertTrue(a.findViewById(R.id.txt_period_time3).getAlpha() < 0.5f);
    }

    @Test
    public void powerOffAndOn() {
        ControlDeviceActivity a = open(0);
        a.findViewById(R.id.ll_power).performClick();
        settle();
        // Bit 0 of register 0 is the power bit; after the first click it reads 0.
        assertEquals(0, reg(LIVING, 0) & 1);
        assertEquals(s(R.string.close), text(a, R.id.txt_set_temp));
        assertEquals(R.drawable.power2_off, img(a, R.id.img_power));
        // While the device is off, the mode row is disabled as well as the set point label showing
        // the close text.
        assertFalse(a.findViewById(R.id.ll_mode).isEnabled());

        a.findViewById(R.id.ll_power).performClick();
        settle();
        assertEquals(1, reg(LIVING, 0) & 1);
        assertEquals("24", text(a, R.id.txt_set_temp));
        assertEquals(R.drawable.btn_power, img(a, R.id.img_power));
        assertTrue(a.findViewById(R.id.ll_mode).isEnabled());
    }

    @Test
    public void setTemperatureWithButtonsAndArc() {
        // The frames are logged before open, so the list also holds open's own reads; that is why
        // the test checks with contains rather than by position or count.
        List<String> sent = frames();
        ControlDeviceActivity a = open(0);
        a.findViewById(R.id.img_temp_add).performClick();
        settle();
        // The write of 25 must go out as this exact frame, so an extra byte after the CRC or a
        // different register would fail the check.
        assertTrue(sent.toString(), sent.contains("010600020019e9c0"));     // 8 bytes, nothing after the CRC
        assertEquals(25, reg(LIVING, 2) & 0xff);
        // Only the low byte holds the set point; the high byte still reads the room temperature
        // 27, so the write left it untouched.
        assertEquals(27, reg(LIVING, 2) >> 8);
        assertEquals("25", text(a, R.id.txt_set_temp));

        a.findViewById(R.id.img_temp_sub).performClick();
        settle();
        a.findViewById(R.id.img_temp_sub).performClick();
        settle();
        assertEquals(23, reg(LIVING, 2) & 0xff);
        assertEquals("23", text(a, R.id.txt_set_temp));

        // Drag the thumb to the top of the arc: half of 16..30 is 23, then to its right end: 30.
        SeekArc arc = a.findViewById(R.id.myArcView);
        // The arc is laid out by setup, so its width and height give the centre the touch points
        // are measured from.
        float cx = arc.getWidth() / 2f, cy = arc.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, 20, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cx + 60, cy + 60, 0));
        // The label already shows 30 while the finger is still down, before the release and
        // settle.
        assertEquals("30", text(a, R.id.txt_set_temp));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx + 60, cy + 60, 0));
        settle();
        // After the release and settle the register holds 30, the arc's right end.
        assertEquals(30, reg(LIVING, 2) & 0xff);
        assertEquals("30", text(a, R.id.txt_set_temp));
    }

    @Test
    public void setTemperatureStaysWithinTheModesLimits() {
        // The register is written before open, so the screen's first read already sees the set
        // point at the cool limit.
        setReg(LIVING, 2, 30);                      // cool: set at the upper limit sh1 = 30
        ControlDeviceActivity a = open(0);
        a.findViewById(R.id.img_temp_add).performClick();
        settle();
        assertEquals(30, reg(LIVING, 2) & 0xff);
        assertEquals("30", text(a, R.id.txt_set_temp));

        // In these tests the high byte of register 1 is the mode and the low byte is the fan
        // speed: 0x0302 is heat with medium fan.
        setReg(LIVING, 1, 0x0302);                  // heat: set at the lower limit sl2 = 10
        setReg(LIVING, 2, 10);
        // The refresh button rereads the device, so the screen picks up registers changed behind
        // its back.
        a.findViewById(R.id.btn_refresh).performClick();
        settle();
        a.findViewById(R.id.img_temp_sub).performClick();
        settle();
        assertEquals(10, reg(LIVING, 2) & 0xff);
        assertEquals("10", text(a, R.id.txt_set_temp));
        // Raising from the lower limit works normally: 10 becomes 11.
        a.findViewById(R.id.img_temp_add).performClick();
        settle();
        assertEquals(11, reg(LIVING, 2) & 0xff);
    }

    @Test
    public void setTemperatureAboveTheModesUpperLimitStepsDownFromIt() {
        // The high byte of 0x1310 is the upper limit 19 and the low byte the lower limit 16.
        setReg(LIVING, 4, 0x1310);                  // cool: limits 16..19, below the set 21
        setReg(LIVING, 2, 21);
        ControlDeviceActivity a = open(0);
        a.findViewById(R.id.img_temp_sub).performClick();
        settle();
        // Lowering from 21, above the upper limit 19, moves one step to 20 instead of jumping to
        // the limit.
        assertEquals(20, reg(LIVING, 2) & 0xff);
        a.findViewById(R.id.img_temp_add).performClick();
        settle();
        // Raising from 20, still above the limit 19, leaves the register unchanged.
        assertEquals(20, reg(LIVING, 2) & 0xff);

        setReg(LIVING, 1, 0x0302);                  // heat: limits 15..27, below the set 29
        // Register 5 holds the heat limits in the same layout: 0x1b0f gives 15..27.
        setReg(LIVING, 5, 0x1b0f);
        setReg(LIVING, 2, 29);
        a.findViewById(R.id.btn_refresh).performClick();
        settle();
        a.findViewById(R.id.img_temp_sub).performClick();
        settle();
        assertEquals(28, reg(LIVING, 2) & 0xff);
    }

    @Test
    public void modeAndFanSpeedFromActionSheets() {
        ControlDeviceActivity a = open(0);
        a.findViewById(R.id.ll_mode).performClick();
        pick(ShadowDialog.getLatestDialog(), s(R.string.control_device_mode_heat));
        // Choosing heat changes only the mode byte, from cool to 3, and keeps the medium fan byte
        // 2.
        assertEquals(0x0302, reg(LIVING, 1));
        assertEquals(R.drawable.heat, img(a, R.id.img_mode));

        a.findViewById(R.id.ll_speed).performClick();
        pick(ShadowDialog.getLatestDialog(), s(R.string.control_device_wind_high));
        // Choosing high fan sets the low byte to 3 and keeps heat.
        assertEquals(0x0303, reg(LIVING, 1));
        assertEquals(R.drawable.big_wind, img(a, R.id.img_speed));

        // Cancel closes the sheet and writes nothing.
        a.findViewById(R.id.ll_speed).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        pick(sheet, s(android.R.string.cancel));
        // Cancel dismisses the sheet and leaves register 1 as it was.
        assertFalse(sheet.isShowing());
        assertEquals(0x0303, reg(LIVING, 1));
    }

    @Test
    public void resumeAndModeChangeReadTheDeviceOffTheMainThread() {
        open(0);
        // The logging starts after open, so only the frames of the second screen are counted.
        List<String> sent = frames();
        ControlDeviceActivity a = Robolectric.buildActivity(ControlDeviceActivity.class).setup().get();
        settle();
        a.findViewById(R.id.ll_mode).performClick();
        pick(ShadowDialog.getLatestDialog(), s(R.string.control_device_mode_heat));
        assertEquals(R.drawable.heat, img(a, R.id.img_mode));
        // Exactly three frames prove the mode change writes once and reads back once, on top of
        // the one read on resume.
        assertEquals(3, sent.size());               // read on resume, mode write, read after it
        // Checked on the whole joined list, so any single frame sent from the main thread fails
        // the test.
        assertFalse(sent.toString(), sent.toString().contains("main"));
    }

    @Test
    public void autoFanAllowsOnlyCoolAndHeat_fanOnlyModeHasNoAutoFan() {
        ControlDeviceActivity a = open(0);
        a.findViewById(R.id.ll_speed).performClick();
        pick(ShadowDialog.getLatestDialog(), s(R.string.control_device_wind_auto));
        // Picking auto fan under cool sets the fan byte to 4: 0x0204.
        assertEquals(0x0204, reg(LIVING, 1));
        assertEquals(R.drawable.auto_wind, img(a, R.id.img_speed));
        a.findViewById(R.id.ll_mode).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // While the fan is on auto, the mode sheet leaves out ventilation.
        assertNull(withText(sheet.getWindow().getDecorView(), s(R.string.control_device_mode_ventilation)));
        pick(sheet, s(R.string.control_device_mode_cool));
        // Picking cool again writes the same value, so the register stays 0x0204.
        assertEquals(0x0204, reg(LIVING, 1));

        setReg(LIVING, 1, 0x0201);
        a.findViewById(R.id.btn_refresh).performClick();
        settle();
        a.findViewById(R.id.ll_mode).performClick();
        pick(ShadowDialog.getLatestDialog(), s(R.string.control_device_mode_ventilation));
        // Ventilation from cool with low fan 0x0201 keeps the fan byte and sets mode 1: 0x0101.
        assertEquals(0x0101, reg(LIVING, 1));
        assertEquals(R.drawable.wind, img(a, R.id.img_mode));
        a.findViewById(R.id.ll_speed).performClick();
        sheet = ShadowDialog.getLatestDialog();
        assertNotNull(withText(sheet.getWindow().getDecorView(), s(R.string.control_device_wind_high)));
        // In ventilation the fan sheet offers fixed speeds but no auto entry.
        assertNull(withText(sheet.getWindow().getDecorView(), s(R.string.control_device_wind_auto)));
    }

    @Test
    public void keyLockOnAndOff() {
        ControlDeviceActivity a = open(0);
        a.findViewById(R.id.ll_lock).performClick();
        settle();
        // The lock is a flag in the high byte of register 0 (0x10), and the power bit in the low
        // byte is kept.
        assertEquals(0x10, reg(LIVING, 0) >> 8);
        assertEquals(1, reg(LIVING, 0) & 1);
        assertEquals(R.drawable.on, img(a, R.id.img_lock));

        a.findViewById(R.id.ll_lock).performClick();
        settle();
        assertEquals(0, reg(LIVING, 0) >> 8);
        assertEquals(R.drawable.off, img(a, R.id.img_lock));
    }

    @Test
    public void clockSyncWritesThePhonesTimeAndWeekday() {
        ControlDeviceActivity a = open(0);
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 13);
        now.set(Calendar.MINUTE, 7);
        // The Robolectric clock is moved to 13:07 today, and the sync click reads the time from
        // this clock.
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
        a.findViewById(R.id.ll_time).performClick();
        settle();
        // Register 7 packs the hour in the high byte and the minute in the low byte: 13 and 7 give
        // 0x0d07.
        assertEquals(0x0d07, reg(LIVING, 7));
        int day = now.get(Calendar.DAY_OF_WEEK);
        // The device counts Monday as 1 up to Sunday as 7, while Calendar counts Sunday as 1, so
        // Sunday maps to 7 and every other day to one less.
        assertEquals(day == Calendar.SUNDAY ? 7 : day - 1, reg(LIVING, 8) & 0xff);
        assertEquals("13:07", text(a, R.id.txt_time));
        assertEquals(s(R.string.control_device_time_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshRereadsTheDevice() {
        ControlDeviceActivity a = open(0);
        setReg(LIVING, 1, 0x0301);
        setReg(LIVING, 2, 20);
        // 0x0001 keeps only the power bit and clears the other bits, which the screen shows by
        // hiding the valve icon.
        setReg(LIVING, 0, 0x0001);                  // valve closed
        a.findViewById(R.id.btn_refresh).performClick();
        settle();
        assertEquals("20", text(a, R.id.txt_set_temp));
        assertEquals(R.drawable.heat, img(a, R.id.img_mode));
        // 0x0301 decodes as heat mode with the lowest fan step, so a refresh replaces both icons.
        assertEquals(R.drawable.mini_wind, img(a, R.id.img_speed));
        assertEquals(View.GONE, a.findViewById(R.id.img_valve).getVisibility());
    }

    @Test
    public void tappingAnotherDevicesTabShowsThatDevice() {
        ControlDeviceActivity a = open(0);
        View bar = a.findViewById(R.id.syncHorizontalScrollView);
        // Tabs are found by their device names; the tab for the device opened first starts out
        // selected.
        assertTrue(withText(bar, "Living room").isSelected());
        View tab = withText(bar, "Bedroom");
        tab.performClick();
        settle();
        assertTrue(tab.isSelected());
        assertFalse(withText(bar, "Living room").isSelected());
        // Tapping a tab changes the shared selected MAC, which the screen's later reads and writes
        // use.
        assertEquals(BEDROOM, MyApplication.selectDeviceMac);
        assertEquals(s(R.string.close), text(a, R.id.txt_set_temp));
        assertEquals(R.drawable.heat, img(a, R.id.img_mode));
        assertEquals(R.drawable.auto_wind, img(a, R.id.img_speed));
        assertEquals("6:45", text(a, R.id.txt_period_time1));
    }

    @Test
    public void offlineAndResetDevicesShowTheirTexts() {
        ControlDeviceActivity a = open(0);
        // The Garage device is offline in the stub, so its tab shows the offline text and disables
        // the controls.
        withText(a.findViewById(R.id.syncHorizontalScrollView), "Garage").performClick();
        settle();
        assertEquals(s(R.string.new_off_line), text(a, R.id.txt_set_temp));
        assertFalse(a.findViewById(R.id.ll_mode).isEnabled());

        // A device that was reset answers -7 (the stand-in has no such device, so the SDK is wrapped).
        MyApplication.mBlNetwork = new BLNetwork(a) {
            @Override
            public synchronized String requestDispatch(String json) {
                // Only passthrough requests for the Bedroom device get code -7; open(0) reads the
                // Living room device and still gets the real reply.
                return json.contains(BEDROOM) && json.contains("passthrough")
                        ? "{\"code\":-7,\"msg\":\"reset\"}" : super.requestDispatch(json);
            }
        };
        // A new screen is opened so that its reads go through the wrapped SDK from the start.
        ControlDeviceActivity b = open(0);
        withText(b.findViewById(R.id.syncHorizontalScrollView), "Bedroom").performClick();
        settle();
        assertEquals(s(R.string.reset), text(b, R.id.txt_set_temp));
        assertFalse(b.findViewById(R.id.ll_speed).isEnabled());
    }
}
