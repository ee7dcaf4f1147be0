package com.dorlalia.airConditioner.Voice.service;

import com.dorlalia.airConditioner.DeviceInfo;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;

import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

/**
 * 局域网内的设备，转换成加入家庭用的 BLDNADevice。
 */
public class BLLocalDeviceManager {
    private static BLLocalDeviceManager mInstance;

    public static synchronized BLLocalDeviceManager getInstance() {
        if (mInstance == null) {
            mInstance = new BLLocalDeviceManager();
        }
        return mInstance;
    }

    /**
     * Probes the LAN and returns the devices found. The did is the mac's 12 hex digits padded
     * with zeros to 32, the pid is the device type.
     */
    public List<BLDNADevice> getLocalDevices() {
        List<BLDNADevice> devices = new ArrayList<>();
        for (DeviceInfo info : openSdkPackaging.probeList()) {
            BLDNADevice device = new BLDNADevice();
            device.setDid("00000000000000000000" + info.getMac().replace(":", "").toLowerCase());
            device.setPid(info.getType());
            device.setName(info.getName());
            device.setMac(info.getMac());
            device.setId(info.getId());
            device.setKey(info.getKey());
            device.setPassword(info.getPassword());
            device.setType(info.getType());
            devices.add(device);
        }
        return devices;
    }
}
