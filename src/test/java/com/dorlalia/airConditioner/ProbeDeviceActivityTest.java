/*
 * Checks that the probe screen merges the devices found on the simulated network into the saved
 * history, shows the history when the probe fails, returns a tapped device and deletes a
 * long-pressed one. Every test starts from a history holding A under an old name plus an entry
 * that is not on the network. DeviceList holds A, and each test waits until more than two rows are
 * laid out.
 */
package com.dorlalia.airConditioner;

import static com.dorlalia.airConditioner.MainTestSupport.A;
import static com.dorlalia.airConditioner.MainTestSupport.B;
import static com.dorlalia.airConditioner.MainTestSupport.info;
import static com.dorlalia.airConditioner.MainTestSupport.macs;
import static com.dorlalia.airConditioner.MainTestSupport.save;
import static com.dorlalia.airConditioner.MainTestSupport.saved;
import static com.dorlalia.airConditioner.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalia.airConditioner.DVconstant.DVConstants;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;

import cn.com.broadlink.blnetwork.BLNetwork;

/** The older probe screen, started directly. */
@RunWith(RobolectricTestRunner.class)
public class ProbeDeviceActivityTest {
    /**
     * MAC of a saved entry that is absent from the simulated network.
     */
    private static final String GONE = "02:0a:00:00:00:09";
    private ProbeDeviceActivity activity;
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
        MyApplication.DeviceList = new ArrayList<>();
        MyApplication.DeviceList.add(info(A, "old"));
        save(DVConstants.HISTORY_KEY, info(A, "old"), info(GONE, "Gone"));
        activity = Robolectric.buildActivity(ProbeDeviceActivity.class).setup().get();
        list = activity.findViewById(R.id.device_list_view);
        // More than two rows means probe results have arrived beyond the two saved entries.
        waitFor(() -> list.getChildCount() > 2);
    }

    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void probeIsMergedIntoTheHistory() throws IOException {
        assertEquals("Alpha", text(0, R.id.device_name));
        assertEquals(GONE, text(1, R.id.qr_message));
        // There are seven rows: the six network devices plus the absent saved entry, with A
        // counted once. The saved history keeps its existing entries first, with A renamed, and
        // appends the new devices in network order.
        assertEquals(7, list.getCount());
        assertEquals("01Alpha 09Gone 02Beta 03Gamma 04Delta 05Echo 06Foxtrot", macs(saved(DVConstants.HISTORY_KEY)));
        assertEquals("Alpha", MyApplication.DeviceList.get(0).getName());
    }

    @Test
    public void failedProbeShowsTheHistory() {
        MyApplication.mBlNetwork = new BLNetwork(activity) {
            @Override
            public synchronized String requestDispatch(String json) {
                return "{\"code\":-4,\"msg\":\"no answer\"}";
            }
        };
        // The replaced network only answers with error -4. Seven rows still appear because the
        // first activity in setUp already saved the merged history, which this second activity
        // shows.
        activity = Robolectric.buildActivity(ProbeDeviceActivity.class).setup().get();
        list = activity.findViewById(R.id.device_list_view);
        waitFor(() -> list.getChildCount() > 2);
        assertEquals(7, list.getCount());
    }

    @Test
    public void tapReturnsTheChoice() {
        // Row 2 is Beta, following Alpha and the absent entry at rows 0 and 1.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(456789, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(B, MyApplication.selectDeviceMac);
        assertEquals("Beta", MyApplication.selectedDevice.getName());
    }

    @Test
    public void longPressDeletesFromHistory() throws IOException {
        // Row 1 is the absent entry. Confirming the dialog removes it from both the list and the
        // saved history, after which Beta moves up to row 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getCount() == 6 && text(1, R.id.device_name).equals("Beta"));
        assertEquals("01Alpha 02Beta 03Gamma 04Delta 05Echo 06Foxtrot", macs(saved(DVConstants.HISTORY_KEY)));
    }
}
