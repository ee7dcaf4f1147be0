/*
 * Checks the probe screen, which merges the saved history with the devices a network probe finds.
 * The test network from MainTestSupport runs once per class. A tap adds a device to the saved
 * device list once, a long press removes an entry from the history, and clean empties the history.
 * Each change is checked both in the list and in storage under DVConstants keys.
 */
package com.dorlalia.airConditioner.probe_device;

import static com.dorlalia.airConditioner.MainTestSupport.A;
import static com.dorlalia.airConditioner.MainTestSupport.B;
import static com.dorlalia.airConditioner.MainTestSupport.info;
import static com.dorlalia.airConditioner.MainTestSupport.latestDialog;
import static com.dorlalia.airConditioner.MainTestSupport.macs;
import static com.dorlalia.airConditioner.MainTestSupport.save;
import static com.dorlalia.airConditioner.MainTestSupport.saved;
import static com.dorlalia.airConditioner.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorlalia.airConditioner.DVconstant.DVConstants;
import com.dorlalia.airConditioner.MainTestSupport;
import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProbeDeviceActivityTest {
    /**
     * A history entry the probe never finds. It stays second in the list, with its MAC shown in
     * the row's qr_message.
     */
    private static final String GONE = "02:0a:00:00:00:09";
    private ListView list;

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
        // Each test starts with an empty DeviceList and a history of A named "old" followed by
        // GONE.
        MyApplication.DeviceList = new ArrayList<>();
        save(DVConstants.HISTORY_KEY, info(A, "old"), info(GONE, "Gone"));
    }

    private void start() {
        ProbeDeviceActivity activity = Robolectric.buildActivity(ProbeDeviceActivity.class).setup().get();
        list = activity.findViewById(R.id.device_list_view);
        // The probe answers asynchronously; more than two rows means results beyond the two
        // history entries have arrived.
        waitFor(() -> list.getChildCount() > 2);
    }

    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.device_name)).getText().toString();
    }

    /**
     * Confirms the latest dialog and idles, so its click handler has run before the caller
     * asserts.
     */
    private AlertDialog clickYes() {
        AlertDialog d = (AlertDialog) latestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void probeIsMergedIntoTheHistory() throws IOException {
        // B sits in DeviceList under a stale name, and the probe must rename it to Beta there too.
        MyApplication.DeviceList.add(info(B, "old"));
        start();
        assertEquals("Alpha", name(0));
        assertEquals(GONE, ((TextView) list.getChildAt(1).findViewById(R.id.qr_message)).getText().toString());
        // Seven rows: the two history entries first, with A now named Alpha, then the five probed
        // devices appended in order. The saved history matches this order.
        assertEquals(7, list.getCount());
        assertEquals("01Alpha 09Gone 02Beta 03Gamma 04Delta 05Echo 06Foxtrot", macs(saved(DVConstants.HISTORY_KEY)));
        assertEquals("Beta", MyApplication.DeviceList.get(0).getName());
        waitFor(() -> "Refreshed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tapAddsToTheSavedListOnce() throws IOException {
        start();
        list.performItemClick(list.getChildAt(2), 2, 2);
        AlertDialog d = clickYes();
        assertEquals("Beta: add to the device list?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Successfully added ", ShadowToast.getTextOfLatestToast());
        assertEquals("02Beta", macs(saved(DVConstants.DEVICE_KEY)));

        // A second tap on Beta only toasts and leaves the saved list unchanged.
        list.performItemClick(list.getChildAt(2), 2, 2);
        clickYes();
        assertEquals("Already added", ShadowToast.getTextOfLatestToast());
        assertEquals("02Beta", macs(saved(DVConstants.DEVICE_KEY)));
    }

    @Test
    public void longPressRemovesFromHistory() throws IOException {
        start();
        // Long-pressing row 1 removes GONE, so the list shrinks to six and Beta moves up.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        clickYes();
        waitFor(() -> list.getCount() == 6 && name(1).equals("Beta"));
        assertEquals("01Alpha 02Beta 03Gamma 04Delta 05Echo 06Foxtrot", macs(saved(DVConstants.HISTORY_KEY)));
    }

    @Test
    public void cleanEmptiesHistory() throws IOException {
        start();
        // The clean button lies outside the list, so it is found from the root view.
        list.getRootView().findViewById(R.id.btn_clean).performClick();
        clickYes();
        assertEquals(0, list.getCount());
        assertEquals(0, saved(DVConstants.HISTORY_KEY).size());
    }
}
