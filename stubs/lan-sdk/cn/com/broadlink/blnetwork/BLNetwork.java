/*
 * Stand-in for the vendor's LAN SDK (BLNetwork) and the thermostats behind it: a simulated network
 * read from a JSON file, answering every request from the request and the devices' state.
 */
package cn.com.broadlink.blnetwork;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 局域网SDK替身。模拟网络在构造时从系统属性 {@code lan.json} 指定的文件读入（默认 stubs/lan.json，
 * 相对工作目录），之后只在内存中变化，不写回文件。
 *
 * <p>File format (one JSON object):
 * <pre>
 * {
 *   "wifi": [ {"ssid": "HomeNet", "type": 3}, ... ],      Wi-Fi networks a device in AP mode sees (ScanAPList)
 *   "devices": [ {
 *     "mac": "02:1a:2b:00:00:01",   colon form, as the app stores it (Bluetooth reports it lowercase without colons)
 *     "name": "Living room", "type": 20045, "key": "32 hex digits", "password": 30651,
 *     "id": 1, "lock": 0, "subdevice": 0,        what probe_list reports (type as text)
 *     "firmware": 10018,                          device_firmware's "version"
 *     "state": "LOCAL",                           LOCAL, REMOTE or OFFLINE once on the network
 *     "config": "network",                        "network" = on the network; "broadcast", "bluetooth" or "ap" =
 *                                                 waits to be configured that way, then joins with its state
 *     "registers": ["0011", "0202", ...]          the 22 holding registers 0..21, 4 hex digits each (high, low byte)
 *   }, ... ]
 * }
 * </pre>
 *
 * <p>Reply codes: 0 success; -1 unknown command or unreadable request; -2 bad parameter (empty ssid);
 * -3 device offline, unknown or not yet configured; -4 the device did not answer (bad CRC, unknown
 * function code, other slave address, registers out of range).
 */
public class BLNetwork {

    /** 一台模拟设备，字段名即文件中的名字 */
    public static class Device {
        public String mac;
        public String name;
        public int type;
        public String key;
        public int password;
        public int id;
        public int lock;
        public int subdevice;
        public int firmware;
        public String state;
        public String config;
        public String[] registers;
        /* 寄存器值，由 registers 解析 */
        transient int[] regs;
    }

    /* 文件内容 */
    private static class Network {
        JsonArray wifi = new JsonArray();
        List<Device> devices = new ArrayList<>();
    }

    private static BLNetwork last;

    private final Network network;

    /**
     * 读入模拟网络。
     *
     * @param context 未使用
     */
    public BLNetwork(Context context) {
        String path = System.getProperty("lan.json", "stubs/lan.json");
        try (Reader reader = new FileReader(path)) {
            network = new Gson().fromJson(reader, Network.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the simulated network " + path, e);
        }
        for (Device d : network.devices) {
            d.regs = new int[22];
            for (int i = 0; i < 22; i++) {
                d.regs[i] = Integer.parseInt(d.registers[i], 16);
            }
        }
        last = this;
    }

    /**
     * 最近创建的实例：蓝牙配网替身通过它到达同一个模拟网络。
     */
    public static BLNetwork getLast() {
        return last;
    }

    /**
     * 局域网命令入口：请求和回复都是JSON文本。
     *
     * @param json 含 command 及其参数的请求
     * @return 含 code、msg 及结果字段的回复
     */
    public synchronized String requestDispatch(String json) {
        JsonObject req;
        String command;
        Device d;
        try {
            req = JsonParser.parseString(json).getAsJsonObject();
            command = req.get("command").getAsString();
            d = req.has("mac") && !req.get("mac").isJsonNull() ? find(req.get("mac").getAsString()) : null;
        } catch (RuntimeException e) {
            return reply(-1, "bad request").toString();
        }
        boolean joined = d != null && "network".equals(d.config);
        boolean reachable = joined && !"OFFLINE".equals(d.state);
        JsonObject out;
        switch (command) {
            case "network_init":
            case "cancel_easyconfig":
                return reply(0, "success").toString();
            case "probe_list": {
                JsonArray list = new JsonArray();
                for (Device dev : network.devices) {
                    if ("network".equals(dev.config)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("mac", dev.mac);
                        o.addProperty("type", String.valueOf(dev.type));
                        o.addProperty("name", dev.name);
                        o.addProperty("lock", dev.lock);
                        o.addProperty("password", dev.password);
                        o.addProperty("id", dev.id);
                        o.addProperty("subdevice", dev.subdevice);
                        o.addProperty("key", dev.key);
                        list.add(o);
                    }
                }
                out = reply(0, "success");
                out.add("list", list);
                return out.toString();
            }
            case "device_add":
                return (joined ? reply(0, "success") : reply(-3, "no such device")).toString();
            case "device_update":
                if (!joined) {
                    return reply(-3, "no such device").toString();
                }
                if (req.has("name")) {
                    d.name = req.get("name").getAsString();
                }
                if (req.has("lock")) {
                    d.lock = req.get("lock").getAsInt();
                }
                return reply(0, "success").toString();
            case "device_firmware":
                if (!reachable) {
                    return reply(-3, "device offline").toString();
                }
                out = reply(0, "success");
                out.addProperty("version", d.firmware);
                return out.toString();
            case "device_state":
                out = reply(0, "success");
                out.addProperty("status", joined ? d.state : "NOT_INIT");
                return out.toString();
            case "passthrough": {
                if (!reachable) {
                    return reply(-3, "device offline").toString();
                }
                String data = modbus(d.regs, req.has("data") ? req.get("data").getAsString() : "");
                if (data == null) {
                    return reply(-4, "no answer from device").toString();
                }
                out = reply(0, "success");
                out.addProperty("data", data);
                return out.toString();
            }
            case "easyconfig": {
                String ssid = req.has("ssid") && !req.get("ssid").isJsonNull() ? req.get("ssid").getAsString() : "";
                if (ssid.isEmpty()) {
                    return reply(-2, "empty ssid").toString();
                }
                for (Device dev : waitingFor("broadcast")) {
                    join(dev);
                }
                return reply(0, "success").toString();
            }
            default:
                return reply(-1, "unknown command").toString();
        }
    }

    /**
     * SDK初始化：接受任何参数。
     *
     * @param json 初始化参数
     * @return 回复，code 为 0
     */
    public String sdkInit(String json) {
        return reply(0, "success").toString();
    }

    /**
     * AP配网。ScanAPList：处于AP模式的设备扫描到的Wi-Fi列表；APConfig：设备连入列表中的 APInfo.ssid。
     *
     * @param command "ScanAPList" 或 "APConfig"
     * @param json    参数
     * @return 含 status（0 成功）的回复
     */
    public synchronized String deviceAPConfig(String command, String json) {
        List<Device> waiting = waitingFor("ap");
        JsonObject out = new JsonObject();
        if ("ScanAPList".equals(command)) {
            out.addProperty("status", waiting.isEmpty() ? -3 : 0);
            out.add("list", waiting.isEmpty() ? new JsonArray() : network.wifi.deepCopy());
            return out.toString();
        }
        String ssid = null;
        try {
            ssid = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("APInfo").get("ssid").getAsString();
        } catch (RuntimeException e) {
            // 参数不全，下面按失败处理
        }
        boolean known = false;
        for (int i = 0; i < network.wifi.size(); i++) {
            known |= network.wifi.get(i).getAsJsonObject().get("ssid").getAsString().equals(ssid);
        }
        if (waiting.isEmpty() || !"APConfig".equals(command) || !known) {
            out.addProperty("status", waiting.isEmpty() ? -3 : -2);
            return out.toString();
        }
        // 手机只连着一台设备的热点
        join(waiting.get(0));
        out.addProperty("status", 0);
        return out.toString();
    }

    /**
     * 等待以某种方式配网的设备。
     *
     * @param way "broadcast"、"bluetooth" 或 "ap"
     */
    public synchronized List<Device> waitingFor(String way) {
        List<Device> list = new ArrayList<>();
        for (Device d : network.devices) {
            if (way.equals(d.config)) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * 设备配网成功，加入网络。
     */
    public synchronized void join(Device d) {
        d.config = "network";
    }

    private Device find(String mac) {
        for (Device d : network.devices) {
            if (d.mac.equalsIgnoreCase(mac)) {
                return d;
            }
        }
        return null;
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /**
     * 按 Modbus RTU（从机 1）执行一帧：0x03 读、0x06 写单个、0x10 写多个寄存器。
     * 帧长由功能码决定，多余字节忽略。写操作保留室温（寄存器 2 高字节，传感器值）。
     *
     * @return 回复帧的十六进制文本，设备不应答时为 null
     */
    static String modbus(int[] regs, String hex) {
        if (hex.length() % 2 != 0 || hex.length() < 16) {
            return null;
        }
        byte[] b = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        int fn = b[1] & 0xff;
        int len = fn == 0x10 ? 9 + (b[6] & 0xff) : 8;
        if (b[0] != 1 || b.length < len || crc16(b, len - 2) != ((b[len - 1] & 0xff) << 8 | (b[len - 2] & 0xff))) {
            return null;
        }
        int start = (b[2] & 0xff) << 8 | (b[3] & 0xff);
        int value = (b[4] & 0xff) << 8 | (b[5] & 0xff);
        byte[] out;
        switch (fn) {
            case 0x03:
                if (value < 1 || start + value > regs.length) {
                    return null;
                }
                out = new byte[5 + 2 * value];
                out[2] = (byte) (2 * value);
                for (int i = 0; i < value; i++) {
                    out[3 + 2 * i] = (byte) (regs[start + i] >> 8);
                    out[4 + 2 * i] = (byte) regs[start + i];
                }
                break;
            case 0x06:
                if (start >= regs.length) {
                    return null;
                }
                write(regs, start, value);
                out = new byte[8];
                System.arraycopy(b, 2, out, 2, 4);
                break;
            case 0x10:
                if (value < 1 || start + value > regs.length || (b[6] & 0xff) != 2 * value) {
                    return null;
                }
                for (int i = 0; i < value; i++) {
                    write(regs, start + i, (b[7 + 2 * i] & 0xff) << 8 | (b[8 + 2 * i] & 0xff));
                }
                out = new byte[8];
                System.arraycopy(b, 2, out, 2, 4);
                break;
            default:
                return null;
        }
        out[0] = 1;
        out[1] = (byte) fn;
        int crc = crc16(out, out.length - 2);
        out[out.length - 2] = (byte) crc;
        out[out.length - 1] = (byte) (crc >> 8);
        StringBuilder sb = new StringBuilder();
        for (byte x : out) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static void write(int[] regs, int n, int value) {
        regs[n] = n == 2 ? (regs[2] & 0xff00) | (value & 0xff) : value;
    }

    /* Modbus CRC-16：初值 0xFFFF，多项式 0xA001 */
    private static int crc16(byte[] buf, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= buf[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
