package com.dorlalia.airConditioner;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前连接的 Wi-Fi 信息（名称、网关、频率），通过 WifiManager 读取。
 */
public class NetworkUtil {
    private WifiManager mWifiManager;

    public NetworkUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 当前连接的 Wi-Fi 名称，去掉引号；未连接时为 null。
     */
    public String getWIFISSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 开始扫描附近的 Wi-Fi。
     */
    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * 网关地址，如 "192.168.1.1"（DhcpInfo 里低字节在前）。
     */
    public String getGateWay() {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        int gateway = dhcpInfo == null ? 0 : dhcpInfo.gateway;
        return (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
    }

    /**
     * 当前连接的 Wi-Fi 频率（MHz），未连接时为 0。
     */
    public int getWiFiFrequency() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? 0 : info.getFrequency();
    }
}
