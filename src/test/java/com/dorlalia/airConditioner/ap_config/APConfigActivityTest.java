/*
 * Walks AP-mode setup through its three screens. The first needs a ticked box before start opens
 * the second. The second waits until the phone has joined the device's network through the system
 * Wi-Fi picker, then lists the networks the device sees. Tapping a network opens the third screen,
 * which sends the password and shows an alert; after a success, OK closes every screen. waitFor
 * covers the work done off the main thread.
 */
package com.dorlalia.airConditioner.ap_config;

import static com.dorlalia.airConditioner.ConfigTestSupport.joinWifi;
import static com.dorlalia.airConditioner.ConfigTestSupport.tap;
import static com.dorlalia.airConditioner.ConfigTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlalia.airConditioner.R;
import com.dorlalia.airConditioner.modbus.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.com.broadlink.blnetwork.BLNetwork;

/**
 * AP-mode config against stubs/lan.json: Hall waits in AP mode and sees HomeNet, HomeNet-5G and Guest.
 */
@RunWith(RobolectricTestRunner.class)
public class APConfigActivityTest {

    /**
     * Runs the tasks queued on the main looper, so posted callbacks and dialog clicks take effect
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Screen 2 after the user went to the Wi-Fi picker and joined ssid there. */
    private static ActivityController<APConfigActivity2> joinedFromPicker(Intent intent, String ssid) {
        // Start must open the system Wi-Fi picker. Stopping the screen, joining ssid and
        // restarting it mimics the user coming back from that picker, and idling lets the screen
        // react to the network it now finds.
        ActivityController<APConfigActivity2> c = Robolectric.buildActivity(APConfigActivity2.class, intent).setup();
        c.get().findViewById(R.id.ap_cofig).performClick();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(c.get()).getNextStartedActivity().getAction());
        c.pause().stop();
        joinWifi(ssid, 2437);
        c.restart().resume();
        idle();
        return c;
    }

    /**
     * Opens the password screen directly on HomeNet with type 3, as a row click would, and sends
     * the password. The dialog it leads to may still be pending when this returns.
     */
    private static APConfigActivity3 passwordScreen(String password) {
        APConfigActivity3 a = Robolectric.buildActivity(APConfigActivity3.class,
                new Intent().putExtra("ssid", "HomeNet").putExtra("type", 3)).setup().get();
        ((EditText) a.findViewById(R.id.wifi_pas)).setText(password);
        a.findViewById(R.id.ap_cofig).performClick();
        idle();
        return a;
    }

    @Test
    public void deviceJoinsTheChosenNetworkAndAllScreensClose() {
        // Wraps the configuration network so each deviceAPConfig call records whether it ran on
        // the main looper. The |= keeps a single true, and the flag is checked to be false once
        // the alert shows.
        boolean[] onUiThread = {false};
        MyApplication.ConfigNetwork = new BLNetwork(RuntimeEnvironment.getApplication()) {
            @Override
            public synchronized String deviceAPConfig(String command, String json) {
                onUiThread[0] |= Looper.myLooper() == Looper.getMainLooper();
                return super.deviceAPConfig(command, json);
            }
        };
        APConfigActivity a1 = Robolectric.buildActivity(APConfigActivity.class).setup().get();
        a1.findViewById(R.id.show_button).performClick();
        tap(a1.findViewById(R.id.ap_cofig));
        Intent next = shadowOf(a1).getNextStartedActivity();
        assertEquals(APConfigActivity2.class.getName(), next.getComponent().getClassName());

        // Joining the device's own network swaps the hint (lin1) for the network list (lin2).
        APConfigActivity2 a2 = joinedFromPicker(next, "BroadlinkProv_0007").get();
        assertEquals(View.GONE, a2.findViewById(R.id.lin1).getVisibility());
        assertEquals(View.VISIBLE, a2.findViewById(R.id.lin2).getVisibility());
        ListView list = a2.findViewById(R.id.listview);
        // The three networks arrive asynchronously; refresh reloads them and confirms with a
        // toast.
        waitFor(() -> list.getCount() == 3);
        a2.findViewById(R.id.refresh).performClick();
        waitFor(() -> a2.getString(R.string.refresh_successed).equals(ShadowToast.getTextOfLatestToast()));
        // populateItems makes the ListView build its row views so getChildAt can read them.
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        assertEquals("HomeNet", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        shadowOf(list).performItemClick(0);
        next = shadowOf(a2).getNextStartedActivity();
        assertEquals("HomeNet", next.getStringExtra("ssid"));
        // The chosen network's type travels as an int extra, 3 for HomeNet.
        assertEquals(3, next.getIntExtra("type", 0));

        APConfigActivity3 a3 = Robolectric.buildActivity(APConfigActivity3.class, next).setup().get();
        assertEquals("HomeNet", ((TextView) a3.findViewById(R.id.wifi_name)).getText().toString());
        ((EditText) a3.findViewById(R.id.wifi_pas)).setText("secret");
        a3.findViewById(R.id.ap_cofig).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The device call ran off the main thread, and the password never reached the log.
        assertFalse(onUiThread[0]);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret")));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a3.getString(R.string.message1) + "HomeNet" + a3.getString(R.string.message2),
                shadowOf(done).getMessage().toString());
        // After success, no device is left waiting in AP mode on the in-memory network.
        assertTrue(BLNetwork.getLast().waitingFor("ap").isEmpty());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a1.isFinishing() && a2.isFinishing() && a3.isFinishing());
    }

    @Test
    public void startNeedsTheBoxTicked() {
        APConfigActivity a = Robolectric.buildActivity(APConfigActivity.class).setup().get();
        View start = a.findViewById(R.id.ap_cofig);
        // Without the box ticked, start opens nothing.
        tap(start);
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.show_button).performClick();
        // A second click unticks the box again, so start still opens nothing.
        a.findViewById(R.id.show_button).performClick();
        tap(start);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anotherWifiShowsTheHint() {
        // Both a different network and one whose name merely begins with HomeNet get the hint
        // toast and keep the list hidden.
        for (String ssid : new String[]{"HomeNet", "HomeNetwork-Upstairs"}) {
            APConfigActivity2 a = joinedFromPicker(new Intent(), ssid).get();
            assertEquals(a.getString(R.string.broad_link_prov), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, a.findViewById(R.id.lin1).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.lin2).getVisibility());
        }
    }

    @Test
    public void emptyPasswordIsRefused() {
        APConfigActivity3 a = passwordScreen("");
        assertEquals(a.getString(R.string.enter_your_password), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The device is still waiting in AP mode, so nothing was sent.
        assertEquals(1, BLNetwork.getLast().waitingFor("ap").size());
    }

    @Test
    public void failureSaysSo() {
        BLNetwork.getLast().join(BLNetwork.getLast().waitingFor("ap").get(0)); // no device in AP mode any more
        APConfigActivity3 a = passwordScreen("secret");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.message_failed), shadowOf(failed).getMessage().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Dismissing the failure alert leaves the password screen open.
        assertFalse(a.isFinishing());
    }
}
