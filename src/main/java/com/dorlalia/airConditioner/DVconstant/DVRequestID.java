/*
 * Integer identifiers for exchanges between local code and the cloud, port numbers, a permission
 * request code and message codes for the main screen. The values mix hex and decimal notation, so
 * equal-looking names can hide very different numbers. Only PROGRESS_MSG, the permission code and
 * the Main group are declared final.
 */
package com.dorlalia.airConditioner.DVconstant;

/**
 * 本地与云端交互RequestId
 */
public class DVRequestID {
    public static final int PROGRESS_MSG = 0x1111;
    /**
     * In decimal, NETWORK_INIT is 1, PROBE_LIST, DEVICE_ADD and DEVICE_UPDATE are 11, 12 and 13,
     * and STATEDEVICE is 16.
     */
    public static int NETWORK_INIT = 0x0000_0001;
    public static int DEVICEFIRMWARE = 4;
    public static int EASYCONFIG = 10000;
    public static int CANCELEASYCONFIG = 10001;
    public static int PROBE_LIST = 0x0b;
    public static int DEVICE_ADD = 0x0c;
    public static int DEVICE_UPDATE = 0x0d;
    public static int STATEDEVICE = 0x10;
    public static int PASSTHROUGH = 9000;

    public static int MESSAGE = 0x7b;
    public static int LOGLEVEL = 0;

    /**
     * In decimal these ports are 16384, 80 and 1812. Their names match the *_PORT keys in
     * DVConstants.
     */
    public static int MAIN_UDP_PORT = 0x4000;
    public static int MAIN_TCP_PORT = 0x50;
    public static int BACKUP_UDP_PORT = 0x714;

    public static final int REQUESTCODE_PERMISSION_LOCATION = 9528;

    ///////////////////////////////////////////////////////////////////////////
    // Main
    ///////////////////////////////////////////////////////////////////////////
    public static final int power_msg1 = 0x0101;
    /**
     * In the Main group the high byte picks a feature and the low byte numbers its message from 1
     * to 3. For example, power_msg2 is 0x0102, which is group 0x01, message 2.
     */
    public static final int power_msg2 = 0x0102;
    public static final int power_msg3 = 0x0103;

    public static final int sv_msg1 = 0x0301;
    public static final int sv_msg2 = 0x0302;
    public static final int sv_msg3 = 0x0303;

    public static final int loop_msg1 = 0x0201;
    public static final int loop_msg2 = 0x0202;
    public static final int loop_msg3 = 0x0203;

    public static final int remote_msg1 = 0x0501;
    public static final int remote_msg2 = 0x0502;
    public static final int remote_msg3 = 0x0503;

    public static final int fre_msg1 = 0x0601;
    public static final int fre_msg2 = 0x0602;
    public static final int fre_msg3 = 0x0603;

    public static final int time_msg1 = 0x0701;
    public static final int time_msg2 = 0x0702;
    public static final int time_msg3 = 0x0703;

    public static final int refresh_msg1 = 0x0401;
    public static final int refresh_msg2 = 0x0402;
    public static final int refresh_msg3 = 0x0403;

    /**
     * Group 0x08 breaks the 1 to 3 pattern. It holds four codes: speed and type, then a failure
     * code for each.
     */
    public static final int speed_msg = 0x0801;
    public static final int type_msg = 0x0802;
    public static final int speedfail_msg = 0x0803;
    public static final int typefail_msg = 0x0804;
}
