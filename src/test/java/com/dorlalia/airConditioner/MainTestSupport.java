/*
 * Sets up the simulated network for the main and probe screen tests, and helps those tests wait
 * and inspect results. useNetwork writes six devices as JSON to a temporary file and publishes its
 * path in the system property lan.json. dropNetwork clears that property, so a test class calls
 * the two as a pair around its tests. save and saved write and read a device list under a
 * FileManager key, macs turns such a list into a short string for assertions, and waitFor drives
 * the main looper while app threads finish.
 */
package com.dorlalia.airConditioner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dorlalia.airConditioner.data.FileManager;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The simulated LAN of the main and probe screens' tests, and waiting for the app's threads.
 */
public class MainTestSupport {
    /**
     * The three devices that tests refer to by MAC; the other three devices in useNetwork are only
     * listed there.
     */
    public static final String A = "02:0a:00:00:00:01", B = "02:0a:00:00:00:02", C = "02:0a:00:00:00:03";

    /** Alpha on (set 24, room 27), Beta off (set 22, room 19), Gamma offline, Delta..Foxtrot on. */
    public static void useNetwork() throws IOException {
        // The temporary file is removed when the JVM exits, not by dropNetwork.
        File f = File.createTempFile("main-lan", ".json");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            // Tests expect device rows and appended history entries in this order, so reordering
            // these devices changes their expected strings.
            w.write("{\"wifi\":[],\"devices\":[" + dev(A, "Alpha", "LOCAL", "0001", "1b18") + ","
                    + dev(B, "Beta", "LOCAL", "0000", "1316") + "," + dev(C, "Gamma", "OFFLINE", "0001", "1a19") + ","
                    + dev("02:0a:00:00:00:04", "Delta", "LOCAL", "0001", "1a19") + ","
                    + dev("02:0a:00:00:00:05", "Echo", "LOCAL", "0001", "1a19") + ","
                    + dev("02:0a:00:00:00:06", "Foxtrot", "LOCAL", "0001", "1a19") + "]}");
        }
        System.setProperty("lan.json", f.getPath());
    }

    public static void dropNetwork() {
        System.clearProperty("lan.json");
    }

    private static String dev(String mac, String name, String state, String reg0, String reg2) {
        // Each device gets 22 registers: the given first and third values, a fixed second one, and
        // 19 zero words for indexes 3 to 21. Its key is k followed by the name.
        StringBuilder regs = new StringBuilder("\"" + reg0 + "\",\"0201\",\"" + reg2 + "\"");
        for (int i = 3; i < 22; i++) {
            regs.append(",\"0000\"");
        }
        return "{\"mac\":\"" + mac + "\",\"name\":\"" + name + "\",\"type\":20045,\"key\":\"k" + name
                + "\",\"password\":1,\"id\":1,\"lock\":0,\"subdevice\":0,\"firmware\":10018,\"state\":\"" + state
                + "\",\"config\":\"network\",\"registers\":[" + regs + "]}";
    }

    /** A saved entry as the probe would give it, with an old name. */
    public static DeviceInfo info(String mac, String name) {
        DeviceInfo d = new DeviceInfo();
        d.setMac(mac);
        d.setName(name);
        d.setType("20045");
        return d;
    }

    public static void save(String key, DeviceInfo... list) {
        ArrayList<DeviceInfo> l = new ArrayList<>();
        for (DeviceInfo d : list) {
            l.add(d);
        }
        FileManager.writeObjectToFile(key, l);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<DeviceInfo> saved(String key) throws IOException {
        return (ArrayList<DeviceInfo>) FileManager.readObjectFromFile(key);
    }

    public static String macs(ArrayList<DeviceInfo> list) {
        StringBuilder s = new StringBuilder();
        for (DeviceInfo d : list) {
            // substring(15) keeps the last two characters of a 17-character MAC, so
            // 02:0a:00:00:00:09 named Gone becomes 09Gone. Entries are joined by spaces, and trim
            // drops the trailing one.
            s.append(d.getMac().substring(15)).append(d.getName()).append(' ');
        }
        return s.toString().trim();
    }

    /** Runs the main looper (and lays out) until cond holds; background threads get their time. */
    public static void waitFor(BooleanSupplier cond) {
        // The 10-second limit is wall-clock time, while idleFor advances the looper's simulated
        // clock by 20 ms each round.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The real sleep lets background threads make progress between rounds; fail
                // throws, which ends the loop on timeout.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
