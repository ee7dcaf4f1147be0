/*
 * Stand-in for the vendor's Bluetooth config SDK: the Wi-Fi credentials sent to the devices.
 */
package cn.com.broadlink.bleconfig.bean;

/**
 * 蓝牙配网要发给设备的Wi-Fi信息
 */
public class BLEConfigInfo {
    public final String ssid;
    public final String password;
    public final String extra;

    public BLEConfigInfo(String ssid, String password, String extra) {
        this.ssid = ssid;
        this.password = password;
        this.extra = extra;
    }
}
