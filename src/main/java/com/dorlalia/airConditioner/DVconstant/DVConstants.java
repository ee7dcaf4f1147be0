/*
 * Holds the string constants used as parameter names and fixed parameter values for the interface
 * calls. Every member is a public static String with no behaviour, so callers read them by name.
 * Most entries are key names whose text matches the constant name in lower case. Some are values
 * sent with those keys instead, such as the license values and the two sets of server host names.
 */
package com.dorlalia.airConditioner.DVconstant;

/**
 * 接口参数常量
 */
public class DVConstants {
    public static String DEVICE_FIRMWARE = "device_firmware";
    public static String STRING = "string";
    public static String ID = "id";

    public static String DEVICE_STATE = "device_state";

    public static String PASSTHROUGH = "passthrough";
    public static String DATA = "data";
    public static String MAC = "mac";

    public static String FORMAT = "format";

    public static String CODE = "code";
    public static String MSG = "msg";

    public static String LICENSE = "license";
    /**
     * A value rather than a key name, meant to be paired with the LICENSE key.
     */
    public static String LICENSEVALUE = "YOUR_LICENSE";
    public static String LOCK = "lock";
    public static String BROADLINKV2 = "broadlinkv2";

    /**
     * The constant name and its text differ: DEVICE_KEY holds "device_list".
     */
    public static String DEVICE_KEY = "device_list";

    public static String EASYCONFIG = "easyconfig";
    public static String SSID = "ssid";
    public static String PASSWORD = "password";
    public static String TIMEOUT = "timeout";

    public static String CANCELEASYCONFIG = "cancel_easyconfig";
    public static String DEVICE_ADD = "device_add";
    public static String DEVICE_UPDATE = "device_update";

    public static String NETWORK_INIT = "network_init";
    public static String MAIN_UDP_SER = "main_udp_ser";
    public static String MAIN_UDP_PORT = "main_udp_port";
    public static String MAIN_TCP_SER = "main_tcp_ser";
    public static String MAIN_TCP_PORT = "main_tcp_port";
    public static String BACKUP_UDP_SER = "backup_udp_ser";
    public static String BACKUP_UDP_PORT = "backup_udp_port";

    /**
     * Host name values for the MAIN_UDP_SER, MAIN_TCP_SER and BACKUP_UDP_SER keys. The CN set here
     * and the EN set below differ only in their leading number prefix.
     */
    public static String MAIN_UDP_SER_VALUE_CN = "966main.norvidor.com.cn";
    public static String MAIN_TCP_SER_VALUE_CN = "966tcp.norvidor.com.cn";
    public static String BACKUP_UDP_SER_VALUE_CN = "966backup.norvidor.com.cn";

    public static String MAIN_UDP_SER_VALUE_EN = "141main.norvidor.com.cn";
    public static String MAIN_TCP_SER_VALUE_EN = "141tcp.norvidor.com.cn";
    public static String BACKUP_UDP_SER_VALUE_EN = "141backup.norvidor.com.cn";


    public static String API_ID = "api_id";


    public static String DST = "dst";

    public static String PROBE_LIST = "probe_list";
    public static String SUBDEVICE = "subdevice";
    public static String NAME = "name";
    public static String TYPE_LICENSE = "type_license";
    /**
     * A value to pair with the TYPE_LICENSE key, in the same way LICENSEVALUE pairs with LICENSE.
     */
    public static String TYPE_LICENSE_VALUE = "YOUR_TYPE_LICENSE";
    /**
     * Its text "find_device_list" is a different string from DEVICE_KEY's "device_list", so the
     * two never collide.
     */
    public static String HISTORY_KEY = "find_device_list";
    public static String TYPE = "type";
    public static String LOGLEVEL = "loglevel";
    public static String KEY = "key";
    public static String COMMAND = "command";

}
