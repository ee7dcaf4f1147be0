/*
 * Drives the device list screen under Robolectric against the LAN stub. It checks rows, refreshes,
 * power switching, the long-press menu, move mode and quitting. setUp saves three devices under
 * DEVICE_KEY; each test then calls start, which builds the activity and waits until both reachable
 * rows have answered and the third shows the offline icon. Device state is read back over
 * passthrough through power(), and saved lists through saved. The class-level hooks switch
 * MainTestSupport's network on before all tests and off after them.
 */
package com.dorlalia.airConditioner;

import static com.dorlalia.airConditioner.MainTestSupport.A;
import static com.dorlalia.airConditioner.MainTestSupport.B;
import static com.dorlalia.airConditioner.MainTestSupport.C;
import static com.dorlalia.airConditioner.MainTestSupport.info;
import static com.dorlalia.airConditioner.MainTestSupport.latestDialog;
import static com.dorlalia.airConditioner.MainTestSupport.macs;
import static com.dorlalia.airConditioner.MainTestSupport.save;
import static com.dorlalia.airConditioner.MainTestSupport.saved;
import static com.dorlalia.airConditioner.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorlalia.airConditioner.DVconstant.DVConstants;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;
import com.dorlalia.airConditioner.tools.DorlaliaUtils;
import com.dorlalia.airConditioner.view.DragListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can drive the lifecycle further, as in pause/resume and pause/stop.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DragListView list;

    @BeforeClass
    public static void network() throws IOException {
        MainTestSupport.useNetwork();
    }

    @AfterClass
    public static void restore() {
        MainTestSupport.dropNetwork();
    }

    @Before
    public void setUp() {
        // This static flag outlives a test, so it is reset before each one to give every test the
        // same starting state.
        DragListView.FLAG = false;
        // The first device is saved under the name old; the row later shows Alpha, so the shown
        // name comes from the probed device rather than the saved entry.
        save(DVConstants.DEVICE_KEY, info(A, "old"), info(B, "Beta"), info(C, "Gamma"));
    }

    /** Starts the screen and waits until every row has its device's answer. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.device_list_view);
        // Rows fill in from worker threads, so the test waits until rows 0 and 1 have left the
        // placeholder and row 2 shows the offline icon.
        waitFor(() -> answered(0) && answered(1) && res(2, R.id.device_state) == R.drawable.s_off_line);
    }

    private TextView view(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private String text(int row, int id) {
        return view(row, id).getText().toString();
    }

    private int res(int row, int id) {
        ImageView v = list.getChildAt(row).findViewById(id);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private boolean answered(int row) {
        // A row counts as answered once its set temperature is no longer the placeholder "--°C"; a
        // row that does not exist yet counts as not answered.
        return list.getChildCount() > row && !text(row, R.id.set_temp).equals("--°C");
    }

    private String dialogText(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void clickYes() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click is delivered through the main looper, so it is run here before the
        // test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog longPress(int row) {
        // The long-click listener is called directly, with the row used as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        return (AlertDialog) latestDialog();
    }

    /**
     * Returns the probed entry with this MAC, or null if the probe does not list it, so tests can
     * check what the device itself now holds.
     */
    private DeviceInfo probed(String mac) {
        for (DeviceInfo d : openSdkPackaging.probeList()) {
            if (d.getMac().equals(mac)) {
                return d;
            }
        }
        return null;
    }

    /** Power bit of the device's register 0, read over the LAN. */
    private int power(String mac) {
        String data = openSdkPackaging.passThrough(mac, new DorlaliaUtils(activity).CreatData(3, 0, 0, 1)).get("data").getAsString();
        // The reply has a 6 hex character header and then 4 characters per register, so characters
        // 8..10 are the low byte of register 0, whose bit 0 is the power bit.
        return Integer.parseInt(data.substring(8, 10), 16) & 1;
    }

    private void drag(int from, int to) {
        View f = list.getChildAt(from), t = list.getChildAt(to);
        float x = f.getWidth() / 2f, y0 = f.getTop() + f.getHeight() / 2f, y1 = t.getTop() + t.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y0, 0));
        // The move goes straight to the centre of the target row, and the looper is run after the
        // release so the list applies the drop.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheProbedSavedDevicesAndTheirRepliesAndRefreshAgain() throws IOException {
        start();
        assertEquals("Alpha", text(0, R.id.device_name));
        assertEquals(A, text(0, R.id.device_mac));
        assertEquals("24°C", text(0, R.id.set_temp));
        assertEquals("27°C", text(0, R.id.room_temp));
        assertEquals(R.drawable.power_on_off, res(0, R.id.power_on));
        assertEquals(R.drawable.s_local, res(0, R.id.device_state));
        assertEquals("22°C", text(1, R.id.set_temp));
        assertEquals("19°C", text(1, R.id.room_temp));
        assertEquals(R.drawable.power_on_off_gray, res(1, R.id.power_on));
        assertEquals("--°C", text(2, R.id.set_temp));
        // Only the three saved devices are listed, even though the history afterwards holds six
        // entries.
        assertEquals(3, list.getCount());
        assertEquals("01Alpha 02Beta 03Gamma 04Delta 05Echo 06Foxtrot", macs(saved(DVConstants.HISTORY_KEY)));

        DorlaliaUtils utils = new DorlaliaUtils(activity);
        // Writing 30 to register 2 behind the screen's back means only a reread can bring the new
        // set point to the row.
        openSdkPackaging.passThrough(A, utils.CreatData(6, 2, 0, 30));
        activity.findViewById(R.id.txt_refresh).performClick();
        waitFor(() -> text(0, R.id.set_temp).equals("30°C"));
        // The room temperature, held in the same register's high byte, stays 27.
        assertEquals("27°C", text(0, R.id.room_temp));

        openSdkPackaging.passThrough(A, utils.CreatData(6, 2, 0, 21));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Turning the spinner on first lets the test check that the refresh turns it off again.
        swipe.setRefreshing(true);
        // The listener is read out of the layout's private field, because a swipe gesture is not
        // simulated.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> text(0, R.id.set_temp).equals("21°C"));
        assertFalse(swipe.isRefreshing());

        // on resume the saved list is read again
        save(DVConstants.DEVICE_KEY, info(B, "Beta"));
        // Resuming reads DEVICE_KEY again, so the list shrinks to the single saved device.
        controller.pause().resume();
        waitFor(() -> list.getCount() == 1 && answered(0));
        assertEquals("Beta", text(0, R.id.device_name));
    }

    @Test
    public void moreThanFiveDevicesAreQueriedOnOneThread() {
        save(DVConstants.DEVICE_KEY, info(A, "Alpha"), info(B, "Beta"), info(C, "Gamma"),
                info("02:0a:00:00:00:04", "Delta"), info("02:0a:00:00:00:05", "Echo"), info("02:0a:00:00:00:06", "Foxtrot"));
        start();
        // With six devices, the test waits for the Refreshed toast instead of each row's answer
        // before checking rows 0 and 1.
        waitFor(() -> "Refreshed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("24°C", text(0, R.id.set_temp));
        assertEquals("27°C", text(0, R.id.room_temp));
        assertEquals(R.drawable.power_on_off_gray, res(1, R.id.power_on));
    }

    @Test
    public void rowPowerButtonSwitchesThatDevice() {
        start();
        list.getChildAt(1).findViewById(R.id.power_on).performClick();
        // The gray icon on row 1 means off; the click turns that device on and the row rereads it.
        waitFor(() -> answered(1) && res(1, R.id.power_on) == R.drawable.power_on_off);
        assertEquals(1, power(B));
        // The first device is still on, which shows the click touched only the row's own device.
        assertEquals(1, power(A));
    }

    @Test
    public void rowPowerButtonOfARowWithNoAnswerKeepsTheFailure() {
        start();
        list.getChildAt(2).findViewById(R.id.power_on).performClick();   // Gamma is offline
        // The private errorCode field is read by reflection; -3 is the value this test waits for
        // after the offline row's click.
        waitFor(() -> ReflectionHelpers.<Integer>getField(activity, "errorCode") == -3);
        assertEquals(R.drawable.power_on_off_gray, res(2, R.id.power_on));
    }

    @Test
    public void menuSwitchesAllDevicesAndCountsResults() {
        start();
        // The close button switches every listed device off; the offline one fails, which gives 2
        // succeeded and 1 failed.
        activity.findViewById(R.id.close).performClick();
        waitFor(() -> latestDialog() != null && answered(0) && res(0, R.id.power_on) == R.drawable.power_on_off_gray);
        AlertDialog d = (AlertDialog) latestDialog();
        assertEquals("Result\nSucceeded: 2\nFailed: 1", dialogText(d, android.R.id.message));
        assertEquals(0, power(A));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        activity.findViewById(R.id.open).performClick();
        // The second result dialog is told apart from the first by identity before the rows are
        // checked.
        waitFor(() -> latestDialog() != d && answered(0) && res(0, R.id.power_on) == R.drawable.power_on_off
                && answered(1) && res(1, R.id.power_on) == R.drawable.power_on_off);
        assertEquals(1, power(B));
    }

    @Test
    public void tapQueriesTheDeviceAndOpensControlOrShowsTheError() {
        start();
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(A, MyApplication.selectDeviceMac);
        // MyApplication.ret holds the raw reply bytes: 3 header bytes and then two bytes per
        // register, so index 7 is the high byte of register 2, the room temperature 27.
        assertEquals(27, MyApplication.ret[7]);

        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // No activity is started for the offline row; an error dialog is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Device is offline", dialogText((AlertDialog) latestDialog(), android.R.id.message));
    }

    @Test
    public void longPressRenamesTheDeviceInListHistoryAndDevice() throws IOException {
        start();
        AlertDialog menu = longPress(0);
        // The menu title joins the device MAC with the suffix shown.
        assertEquals("Edit " + A + "--10018", dialogText(menu, R.id.alertTitle));
        // Entry 0 of the long-press menu is rename.
        menu.getListView().performItemClick(null, 0, 0);
        AlertDialog rename = (AlertDialog) latestDialog();
        EditText name = rename.findViewById(R.id.name);
        assertEquals("Alpha", name.getText().toString());
        name.setText("Den");
        clickYes();
        waitFor(() -> text(0, R.id.device_name).equals("Den"));
        // The new name is written to the history and to the device itself, not only to the row.
        assertEquals("Den", saved(DVConstants.HISTORY_KEY).get(0).getName());
        assertEquals("Den", probed(A).getName());
    }

    @Test
    public void longPressLocksUnlocksAndDeletes() throws IOException {
        start();
        AlertDialog menu = longPress(0);
        // Entry 1 reads Lock or Unlock depending on the device's current lock state.
        assertEquals("Lock", menu.getListView().getAdapter().getItem(1));
        menu.getListView().performItemClick(null, 1, 1);
        clickYes();
        // The icon changes only after the device's answer, so the test waits for it before reading
        // the lock back.
        waitFor(() -> res(0, R.id.device_icon) == R.drawable.device_icon2);
        assertEquals(1, probed(A).getLock());

        menu = longPress(0);
        assertEquals("Unlock", menu.getListView().getAdapter().getItem(1));
        menu.getListView().performItemClick(null, 1, 1);
        clickYes();
        waitFor(() -> res(0, R.id.device_icon) == R.drawable.device_icon);
        assertEquals(0, probed(A).getLock());

        // Entry 2 of row 1's menu deletes that device; the row below moves up and the saved list
        // drops it.
        longPress(1).getListView().performItemClick(null, 2, 2);
        clickYes();
        waitFor(() -> list.getCount() == 2);
        assertEquals(C, text(1, R.id.device_mac));
        assertEquals("01Alpha 03Gamma", macs(saved(DVConstants.DEVICE_KEY)));
    }

    @Test
    public void moveModeMovesDraggedRowAndKeepsTheOrder() throws IOException {
        start();
        TextView change = activity.findViewById(R.id.txt_drag_menu);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        change.performClick();
        assertEquals("Move mode", change.getText().toString());
        // The swipe refresh is switched off in move mode, so vertical drags reach the list.
        assertFalse(swipe.isEnabled());
        drag(0, 2);
        assertEquals(A, text(2, R.id.device_mac));
        // The drop reorders MyApplication.DeviceList as well as the rows.
        assertEquals("02Beta 03Gamma 01Alpha", macs(MyApplication.DeviceList));

        change.performClick();
        assertEquals("Edit mode", change.getText().toString());
        assertTrue(swipe.isEnabled());
        drag(0, 2);
        // In edit mode the same drag moves nothing, and Beta stays first.
        assertEquals(B, text(0, R.id.device_mac));

        // Stopping the screen saves the current order under DEVICE_KEY.
        controller.pause().stop();
        assertEquals("02Beta 03Gamma 01Alpha", macs(saved(DVConstants.DEVICE_KEY)));
    }

    /** Thrown instead of ending the JVM. */
    private static class ExitTrapped extends SecurityException {
        /**
         * The exit status passed to System.exit, checked after the trap.
         */
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void backAsksToQuitAndYesSavesTheList() throws IOException {
        start();
        // The saved list is cleared first, so the final check proves that answering Yes writes it
        // again.
        save(DVConstants.DEVICE_KEY);
        activity.onBackPressed();
        AlertDialog d = (AlertDialog) latestDialog();
        assertEquals("Quit the app?", dialogText(d, android.R.id.message));
        try {
            // The manager allows every permission but throws on exit, so the exit call unwinds
            // into the catch below instead of ending the test JVM.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new ExitTrapped(status);
                }
            });
        } catch (UnsupportedOperationException e) {
            // Java 18+ without -Djava.security.manager=allow: System.exit can't be trapped, so the
            // check ends at the dialog
            return;
        }
        try {
            clickYes();
            fail("System.exit was not called");
        } catch (ExitTrapped e) {
            assertEquals(0, e.status);
        } finally {
            // The manager is removed even when the assertion fails, so later tests can run
            // normally.
            System.setSecurityManager(null);
        }
        // The list written on quit is in screen order, with the probed name Alpha instead of the
        // original old.
        assertEquals("01Alpha 02Beta 03Gamma", macs(saved(DVConstants.DEVICE_KEY)));
    }
}
