/*
 * Robolectric tests of the device config screen on the simulated network. setUp grants location
 * and joins a 2.4 GHz network. Each test builds the screen with start, and tearDown destroys it.
 * The usual order has three steps. baseline waits until the probes taken before config have filled
 * AmassList. pressStart types the password and presses start. afterProbes waits for AfterList,
 * then advances the main clock 15 s so the delayed check fires. saved looks a MAC up in the stored
 * device list and returns null when it is absent, which several tests assert. The broadcast cases
 * cover a device that joins, none joining, cancelling during the broadcast or during the check,
 * and a 5 GHz refusal. The Bluetooth cases run once Bluetooth permissions are granted and the
 * adapter is enabled. Further tests cover remembering the password, showing it, and the help
 * dialog.
 */
package com.dorlalia.airConditioner;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_ADVERTISE;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static com.dorlalia.airConditioner.ConfigTestSupport.dialog;
import static com.dorlalia.airConditioner.ConfigTestSupport.dialogMessage;
import static com.dorlalia.airConditioner.ConfigTestSupport.grant;
import static com.dorlalia.airConditioner.ConfigTestSupport.joinWifi;
import static com.dorlalia.airConditioner.ConfigTestSupport.pressOk;
import static com.dorlalia.airConditioner.ConfigTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;
import com.dorlalia.airConditioner.probe_device.ProbeDeviceActivity;
import com.dorlalia.airConditioner.tools.DorlaliaUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.broadlink.blnetwork.BLNetwork;

/**
 * Broadcast and Bluetooth config against stubs/lan.json: Kitchen waits for broadcast config,
 * Study for Bluetooth config, four units are on the network.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDeviceActivityTest {
    /**
     * MACs of the two units the class comment names.
     */
    private static final String KITCHEN = "02:1a:2b:00:00:05", STUDY = "02:1a:2b:00:00:06";
    private ActivityController<ConfigDeviceActivity> controller;
    private ConfigDeviceActivity activity;

    @Before
    public void setUp() {
        // Bluetooth permissions stay denied unless a test grants them, so config goes by broadcast
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // 2437 MHz is in the 2.4 GHz band, which the screen accepts; the 5 GHz test rejoins at
        // 5180.
        joinWifi("HomeNet", 2437);
    }

    private void start() {
        controller = Robolectric.buildActivity(ConfigDeviceActivity.class).setup();
        activity = controller.get();
    }

    /** Ends the screen's probe thread. */
    @After
    public void tearDown() {
        // Destroying the activity ends its probe thread. Tests that restart the screen reassign
        // controller, so this always acts on the latest instance.
        controller.pause().stop().destroy();
    }

    /** Waits for the probes before config. */
    private void baseline() {
        // waitFor polls in real time for up to 10 s without moving the looper clock, because the
        // list is filled by a background thread.
        waitFor(() -> !activity.AmassList.isEmpty());
    }

    /** Types the password and presses start. */
    private void pressStart(String password) {
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btn_start).performClick();
        // Runs the main-thread work the click posted, such as showing the progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the probes after config run, then the 15 s check. */
    private void afterProbes() {
        waitFor(() -> !activity.AfterList.isEmpty());
        // Moves the looper clock instead of waiting 15 real seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    private DeviceInfo saved(String mac) {
        for (DeviceInfo d : new DorlaliaUtils(activity).getDeviceList()) {
            if (d.getMac().equals(mac)) {
                return d;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void broadcastAddsTheDeviceThatJoins() {
        start();
        assertEquals("HomeNet", text(R.id.ssid));
        baseline();
        pressStart("secret");
        // The latest dialog right after start is the progress dialog.
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(R.string.loading_dialog_with_cancle), ((TextView) progress.findViewById(R.id.tipTextView)).getText().toString());
        afterProbes();
        // After the check, the progress dialog is gone and a message dialog reports the success.
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.successfully_added), dialogMessage());
        assertEquals("Kitchen", saved(KITCHEN).getName());
        pressOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNewDeviceOffersManualAdding() {
        // Kitchen joins before the screen opens, so it is already in the baseline probes and
        // nothing new appears afterwards.
        openSdkPackaging.easyConfig("HomeNet", "secret", null, 1); // Kitchen joined before this visit
        start();
        baseline();
        pressStart("secret");
        afterProbes();
        assertEquals(activity.getString(R.string.add_error_add_manually), dialogMessage());
        assertNull(saved(KITCHEN));
        pressOk();
        assertTrue(activity.isFinishing());
        // OK on the manual-add message finishes this screen and starts the probe screen, which is
        // then built to show that it launches.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProbeDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(ProbeDeviceActivity.class, next).setup().get());
    }

    @Test
    public void cancelStopsTheConfig() {
        start();
        baseline();
        Dialog progress;
        // holding the network keeps the broadcast in progress while the user cancels
        synchronized (MyApplication.mBlNetwork) {
            // The click and the idle run inside the block, so the dialog closes while the config
            // thread cannot finish its broadcast.
            pressStart("secret");
            progress = dialog();
            progress.findViewById(R.id.cancle).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(progress.isShowing());
        }
        // The cancel toast appears only after the lock is released.
        waitFor(() -> activity.getString(R.string.userCancels).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The latest dialog is still the progress one, so no result dialog was shown even after
        // the 15 s check.
        assertSame(progress, dialog());
        assertNull(saved(KITCHEN));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelDuringTheCheckShowsAndSavesNothing() {
        start();
        baseline();
        pressStart("secret");
        Dialog progress = dialog();
        waitFor(() -> !activity.AfterList.isEmpty()); // the 15 s check is pending
        progress.findViewById(R.id.cancle).performClick();
        // The pending check still fires but shows and saves nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertSame(progress, dialog());
        assertNull(saved(KITCHEN));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fiveGigahertzWifiIsRefused() {
        joinWifi("HomeNet-5G", 5180);
        start();
        baseline();
        pressStart("secret");
        // Start is refused on 5 GHz before any config begins.
        assertEquals(activity.getString(R.string.wifi_err_tip), dialogMessage());
        pressOk();
        // OK opens the system Wi-Fi picker.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());
        // Kitchen is still waiting for broadcast config, so nothing was broadcast.
        assertEquals(1, BLNetwork.getLast().waitingFor("broadcast").size());
    }

    @Test
    public void rememberPasswordKeepsItForTheNextVisit() {
        start();
        ((CheckBox) activity.findViewById(R.id.pass_remember)).performClick();
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        // Destroying and rebuilding the screen simulates leaving and returning, which is when the
        // ticked password is kept.
        controller.pause().stop().destroy();
        start();
        assertEquals("secret", text(R.id.password));
        assertTrue(((CheckBox) activity.findViewById(R.id.pass_remember)).isChecked());
        // unticked, the next visit starts empty
        ((CheckBox) activity.findViewById(R.id.pass_remember)).performClick();
        controller.pause().stop().destroy();
        start();
        assertEquals("", text(R.id.password));
        // Unticking removes the stored key rather than leaving it empty.
        assertFalse(activity.getSharedPreferences("keepkey", 0).contains("password"));
    }

    @Test
    public void showPasswordAndHelp() {
        start();
        EditText password = activity.findViewById(R.id.password);
        // The password is masked by default, and each tick of show toggles the masking.
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        ((CheckBox) activity.findViewById(R.id.pass_show)).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) activity.findViewById(R.id.pass_show)).performClick();
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());

        activity.findViewById(R.id.tv_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.config_device_help_info), dialogMessage());
    }

    private void bluetoothOn() {
        // Granting these and enabling the adapter makes start take the Bluetooth path instead of
        // broadcast.
        grant(BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void bluetoothSavesEachReportedDevice() {
        bluetoothOn();
        start();
        baseline();
        pressStart("secret");
        waitFor(() -> dialogMessage() != null);
        // The message is the success text followed by the number of devices added, 1 here.
        assertEquals(activity.getString(R.string.successfully_added) + 1, dialogMessage());
        DeviceInfo study = saved(STUDY);
        // The stored record must carry these exact key and type strings for Study.
        assertEquals("5f60718293a4b5c6d7e8f90a1b2c3d4e", study.getKey());
        assertEquals("20045", study.getType());
        // The Bluetooth queue is emptied while Kitchen still waits for broadcast, so only
        // Bluetooth config ran.
        assertTrue(BLNetwork.getLast().waitingFor("bluetooth").isEmpty());
        assertEquals(1, BLNetwork.getLast().waitingFor("broadcast").size());
    }

    @Test
    public void bluetoothSaysWhenNoneWasAdded() {
        bluetoothOn();
        start();
        baseline();
        // the unit waiting at start is configured elsewhere before the user presses start
        BLNetwork.getLast().join(BLNetwork.getLast().waitingFor("bluetooth").get(0));
        pressStart("secret");
        // With no unit left waiting for Bluetooth, config reports failure.
        waitFor(() -> activity.getString(R.string.config_fail).equals(dialogMessage()));
        // Nothing at all is stored, not just Study.
        assertTrue(new DorlaliaUtils(activity).getDeviceList().isEmpty());
    }
}
