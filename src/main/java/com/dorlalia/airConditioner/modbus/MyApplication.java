package com.dorlalia.airConditioner.modbus;

import android.app.Application;
import android.content.Context;

import com.dorlalia.airConditioner.DeviceInfo;
import com.dorlalia.airConditioner.Voice.common.BLUserInfoUnits;
import com.dorlalia.airConditioner.openSdkPackaging.openSdkPackaging;

import java.util.ArrayList;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.family.params.BLFamilyAllInfo;

/**
 * 程序入口：创建局域网SDK，保存各界面共用的设备、读数和账号信息。
 */
public class MyApplication extends Application {
    /* FileManager 存文件用的 Context */
    public static Context context;
    public static BLNetwork mBlNetwork;
    /* sdkInit 与 AP 配网走同一个SDK对象 */
    public static BLNetwork ConfigNetwork;
    public static ArrayList<DeviceInfo> DeviceList = new ArrayList<>();
    public static DeviceInfo selectedDevice;
    public static String selectDeviceMac;
    public static String selectDeviceName;
    /* 最近一次读 0..21 号寄存器的回复：地址、功能码、字节数、44 个数据字节、CRC */
    public static byte[] ret = new byte[49];
    /* 蓝牙提示只显示一次 */
    public static boolean isFirstIn = true;
    public static BLUserInfoUnits mBLUserInfoUnits;
    public static BLFamilyAllInfo allInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        mBlNetwork = new BLNetwork(this);
        ConfigNetwork = mBlNetwork;
        openSdkPackaging.InitBLSmartHomeAPI();
        openSdkPackaging.NetworkInit(this);
    }

    /**
     * 选择地区后初始化账号部分，并读出保存的用户。
     */
    public static void sdkInit(int area, Context context) {
        mBLUserInfoUnits = new BLUserInfoUnits(context);
    }

    public static BLUserInfoUnits getmBLUserInfoUnits() {
        return mBLUserInfoUnits;
    }

    /**
     * Modbus CRC-16（初值 0xFFFF，多项式 0xA001），计算 buf 的前 len 个字节。
     */
    public static int Modbus_CRC16(byte[] buf, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= buf[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
