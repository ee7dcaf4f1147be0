package com.dorlalia.airConditioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.airConditioner.modbus.MyApplication;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import cn.com.broadlink.blnetwork.BLNetwork;

/**
 * Shared steps of the control screens' tests, against stubs/lan.json as shipped: device 0 "Living room"
 * (on, cool, medium fan, valve open, set 24 room 27, limits 16..30 / 10..30, 10:15 Wed, timers on 7:30 and
 * off 22:00 enabled), 1 "Bedroom" (off, heat, auto fan), 2 "Office", 3 "Garage" (offline).
 */
public class ControlTestSupport {
    public static final String LIVING = "02:1a:2b:00:00:01", BEDROOM = "02:1a:2b:00:00:02", GARAGE = "02:1a:2b:00:00:04";

    /** Picks device `index` of the probed list and opens the control screen, as MainActivity's row tap does. */
    public static ControlDeviceActivity open(int index) {
        MyApplication.DeviceList = openSdkPackaging.probeList();
        DeviceInfo d = MyApplication.DeviceList.get(index);
        MyApplication.selectedDevice = d;
        MyApplication.selectDeviceMac = d.getMac();
        MyApplication.selectDeviceName = d.getName();
        String data = openSdkPackaging.passThrough(d.getMac(), "010300000016c404").get("data").getAsString();
        for (int t = 0; t < data.length() / 2; t++) {
            MyApplication.ret[t] = (byte) Integer.parseInt(data.substring(t * 2, t * 2 + 2), 16);
        }
        ControlDeviceActivity a = Robolectric.buildActivity(ControlDeviceActivity.class).setup().get();
        settle();
        return a;
    }

    /** Runs the main looper until no thread of the app is alive and nothing is left to run. */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t.getClass().getName().startsWith("com.dorlalia.airConditioner.");
            }
            // Only done when no thread is left and the looper, run after the last one ended, has nothing due.
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the app's threads did not finish");
    }

    /** Register n of a device, read through a passthrough 0x03 frame as the app reads it. */
    public static int reg(String mac, int n) {
        JsonObject out = openSdkPackaging.passThrough(mac, "010300000016c404");
        assertEquals(0, out.get("code").getAsInt());
        String data = out.get("data").getAsString();
        return Integer.parseInt(data.substring(6 + 4 * n, 10 + 4 * n), 16);
    }

    /** Writes register n of a device with a 0x06 frame, as the thermostat's own keys would change it. */
    public static void setReg(String mac, int n, int value) {
        byte[] f = {1, 6, 0, (byte) n, (byte) (value >> 8), (byte) value, 0, 0};
        int crc = MyApplication.Modbus_CRC16(f, 6);
        f[6] = (byte) crc;
        f[7] = (byte) (crc >> 8);
        StringBuilder s = new StringBuilder();
        for (byte b : f) {
            s.append(String.format("%02x", b & 0xff));
        }
        assertEquals(0, openSdkPackaging.passThrough(mac, s.toString()).get("code").getAsInt());
    }

    /** Puts a device off or back on the network. */
    public static void setState(String mac, String state) {
        for (BLNetwork.Device d : MyApplication.mBlNetwork.waitingFor("network")) {
            if (d.mac.equals(mac)) {
                d.state = state;
            }
        }
    }

    public static int drawable(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Presses a button of an alert dialog (its click is delivered through the main looper). */
    public static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry of a shown dialog (an action sheet) that shows this text. */
    public static void pick(Dialog dialog, String text) {
        withText(dialog.getWindow().getDecorView(), text).performClick();
        settle();
    }
}
