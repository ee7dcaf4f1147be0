/*
 * Wraps calls into a device network SDK. Each method builds a JsonObject carrying an API id from
 * DVRequestID, a command name from DVConstants and its own arguments. It serializes the object and
 * hands the string to MyApplication.mBlNetwork.requestDispatch, then parses the reply string back
 * into a JsonObject with Gson's JsonParser. InitBLSmartHomeAPI differs: it passes its request to
 * MyApplication.ConfigNetwork.sdkInit and reads no reply. The methods are static, keep no state of
 * their own and dereference those MyApplication fields, so the fields must be set before any call.
 * Only getDeviceFirmware, getDeviceState and probeList interpret the reply; the other methods
 * return the parsed JSON or drop it.
 */
package com.dorlalia.airConditioner.openSdkPackaging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorlalia.airConditioner.DVconstant.DVConstants;
import com.dorlalia.airConditioner.DVconstant.DVRequestID;
import com.dorlalia.airConditioner.DeviceInfo;
import com.dorlalia.airConditioner.modbus.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/*OpenSDK相关功能*/
public class openSdkPackaging {

    /**
     * 初始化网络模块，根据地区选择服务器地址。
     *
     * @param context 上下文
     */
    public static void NetworkInit(Context context) {
        JsonObject reqParam = new JsonObject();

        reqParam.addProperty(DVConstants.API_ID, DVRequestID.NETWORK_INIT);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.NETWORK_INIT);
        reqParam.addProperty(DVConstants.LICENSE, DVConstants.LICENSEVALUE);
        reqParam.addProperty(DVConstants.TYPE_LICENSE, DVConstants.TYPE_LICENSE_VALUE);

        // Only a country code of exactly "CN" selects the CN server set; any other value,
        // including an empty country, falls to the EN set.
        String locale = context.getResources().getConfiguration().locale.getCountry();
        Log.e("locale", "locale=" + locale);
        if (locale.equals("CN")) {
            //各种服务器地址
            reqParam.addProperty(DVConstants.MAIN_UDP_SER, DVConstants.MAIN_UDP_SER_VALUE_CN);
            reqParam.addProperty(DVConstants.BACKUP_UDP_SER, DVConstants.BACKUP_UDP_SER_VALUE_CN);
            reqParam.addProperty(DVConstants.MAIN_TCP_SER, DVConstants.MAIN_TCP_SER_VALUE_CN);

        } else {
            //各种服务器地址
            reqParam.addProperty(DVConstants.MAIN_UDP_SER, DVConstants.MAIN_UDP_SER_VALUE_EN);
            reqParam.addProperty(DVConstants.BACKUP_UDP_SER, DVConstants.BACKUP_UDP_SER_VALUE_EN);
            reqParam.addProperty(DVConstants.MAIN_TCP_SER, DVConstants.MAIN_TCP_SER_VALUE_EN);
        }

        // Ports come from DVRequestID and are the same for both regions; only the server addresses
        // vary.
        reqParam.addProperty(DVConstants.MAIN_UDP_PORT, DVRequestID.MAIN_UDP_PORT);
        reqParam.addProperty(DVConstants.BACKUP_UDP_PORT, DVRequestID.BACKUP_UDP_PORT);
        reqParam.addProperty(DVConstants.MAIN_TCP_PORT, DVRequestID.MAIN_TCP_PORT);

        String req = reqParam.toString();

        // requestDispatch takes and returns JSON text, so the reply must parse as a JSON object or
        // getAsJsonObject throws.
        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令

        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();
    }

    /**
     * 初始化Broadlink Smart Home SDK。
     */
    public static void InitBLSmartHomeAPI() {
        JsonObject reqParam = new JsonObject();
        reqParam.addProperty(DVConstants.LOGLEVEL, DVRequestID.LOGLEVEL);
        reqParam.addProperty(DVConstants.LICENSE, DVConstants.LICENSEVALUE);
        // The package name is sent as a literal rather than read from a Context.
        reqParam.addProperty("packageName", "com.dorlalia.airConditioner");

        String req = reqParam.toString();
        // SDK initialisation goes through ConfigNetwork rather than mBlNetwork, and its return
        // value is not read.
        MyApplication.ConfigNetwork.sdkInit(req);

    }

    /**
     * 添加设备
     * @param mDeviceInfo 设备
     */
    public static void addDevice(DeviceInfo mDeviceInfo) {
        JsonObject reqParam = new JsonObject();
        reqParam.addProperty(DVConstants.API_ID, DVRequestID.DEVICE_ADD);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.DEVICE_ADD);

        // Every DeviceInfo field is copied into the request; Gson's addProperty stores a null
        // String value as JsonNull rather than omitting the key.
        reqParam.addProperty(DVConstants.MAC, mDeviceInfo.getMac());
        reqParam.addProperty(DVConstants.TYPE, mDeviceInfo.getType());
        reqParam.addProperty(DVConstants.NAME, mDeviceInfo.getName());
        reqParam.addProperty(DVConstants.LOCK, mDeviceInfo.getLock());
        reqParam.addProperty(DVConstants.PASSWORD, mDeviceInfo.getPassword());
        reqParam.addProperty(DVConstants.ID, mDeviceInfo.getId());
        reqParam.addProperty(DVConstants.SUBDEVICE, mDeviceInfo.getSubdevice());
        reqParam.addProperty(DVConstants.KEY, mDeviceInfo.getKey());
        String req = reqParam.toString();
        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令
        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();
        // The reply is only logged and printed; callers get no result back.
        Log.e("addDevice","addDevice="+jo_result);
        System.out.println(jo_result);
    }

    /**
     * 更改设备名称或者设备锁定状态
     * @param macData 设备mac地址
     * @param name 设备名称
     * @param Lock 锁定状态
     * @return 返回结果
     */
    public static JsonObject ChangeNameOrLock(String macData, String name,int Lock) {
        // Name and lock are always sent together, so a caller changing only one must pass the
        // device's current value for the other.
        JsonObject reqParam = new JsonObject();

        reqParam.addProperty(DVConstants.API_ID, DVRequestID.DEVICE_UPDATE);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.DEVICE_UPDATE);
        reqParam.addProperty(DVConstants.MAC, macData);
        reqParam.addProperty(DVConstants.NAME, name);
        reqParam.addProperty(DVConstants.LOCK, Lock);

        String req = reqParam.toString();
        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令
        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();

        return jo_result;

    }

    /**
     * 查询设备固件版本
     * @param mac 设备mac地址
     * @return 版本号，失败时为"error"
     */

    public static String getDeviceFirmware(String mac) {
        // "error" is the sentinel for a null or empty MAC and for any reply whose code is not 0;
        // no request is sent in the first case.
        String version = "error";
        if (mac == null || TextUtils.isEmpty(mac)) {
            return version;
        }
        JsonObject reqParam = new JsonObject();
        reqParam.addProperty(DVConstants.API_ID, DVRequestID.DEVICEFIRMWARE);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.DEVICE_FIRMWARE);
        reqParam.addProperty(DVConstants.MAC, mac);

        String req = reqParam.toString();
        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令
        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();
        // The reply must carry an integer code field; only code 0 leads to reading the version.
        int code = jo_result.get("code").getAsInt();
        if (code == 0) {
            // The version is read as an int and turned into its decimal string, e.g. 10047 becomes
            // "10047".
            version = "" + jo_result.get("version").getAsInt();
        }
        return version;
    }

    /**
     * 查询设备状态
     *
     * @param mac mac地址
     */
    public static String getDeviceState(String mac) {
        // "NOT_INIT" is returned without a request for a null or empty MAC, and also when the
        // reply has no status field.
        String state = "NOT_INIT";
        if (mac == null || TextUtils.isEmpty(mac)) {
            return state;
        }
        JsonObject reqParam = new JsonObject();

        reqParam.addProperty(DVConstants.API_ID, DVRequestID.STATEDEVICE);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.DEVICE_STATE);
        reqParam.addProperty(DVConstants.MAC, mac);

        String req = reqParam.toString();
        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令
        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();
        // The status string is returned as is, whatever the reply's code is.
        if (jo_result.get("status") != null) {
            return jo_result.get("status").getAsString();
        }
        return state;
    }

    /**
     * 局域网查询设备列表
     */
    public static ArrayList<DeviceInfo> probeList() {
        JsonObject reqParam = new JsonObject();
        JsonArray mJsonArray = new JsonArray();
        reqParam.addProperty(DVConstants.API_ID, DVRequestID.PROBE_LIST);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.PROBE_LIST);

        String req = reqParam.toString();
        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令
        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();
        int code = jo_result.get(DVConstants.CODE).getAsInt();
        String msg = jo_result.get(DVConstants.MSG).getAsString();
        // The reply must hold a "list" array; its code and msg are read but do not gate the parse.
        mJsonArray = jo_result.get("list").getAsJsonArray();
        ArrayList<DeviceInfo> list = new ArrayList<>();
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures ArrayList<DeviceInfo> so Gson builds
        // DeviceInfo elements by field name; an empty array gives an empty list.
        list = gson.fromJson(mJsonArray, new TypeToken<ArrayList<DeviceInfo>>() {}.getType());
        return list;
    }

    /*表示局域网命令透传*/
    public static JsonObject passThrough(String mac,String data) {

        JsonObject reqParam = new JsonObject();

        reqParam.addProperty(DVConstants.API_ID, DVRequestID.PASSTHROUGH);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.PASSTHROUGH);
        reqParam.addProperty(DVConstants.MAC, mac);
        // FORMAT is set to STRING, so data is sent in its string form; the raw reply is returned
        // for the caller to check.
        reqParam.addProperty(DVConstants.FORMAT, DVConstants.STRING);
        reqParam.addProperty(DVConstants.DATA, data);

        String req = reqParam.toString();

        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令

        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();

        return jo_result;

    }

    /**
     * easyConfig 表示在局域网中开始一键配网操作.
     *
     * @param ssid     SSID
     * @param password 密码
     * @param dst      网关地址
     * @param broadlinkv2 配网版本
     */
    public static JsonObject easyConfig(String ssid, String password, String dst, int broadlinkv2) {
        JsonObject reqParam = new JsonObject();
        reqParam.addProperty(DVConstants.API_ID, DVRequestID.EASYCONFIG);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.EASYCONFIG);
        reqParam.addProperty(DVConstants.SSID, ssid);
        reqParam.addProperty(DVConstants.PASSWORD, password);
        reqParam.addProperty(DVConstants.BROADLINKV2, broadlinkv2);
        // The timeout is fixed at 45 for every call; broadlinkv2 is passed through unchanged.
        reqParam.addProperty(DVConstants.TIMEOUT, 45);
        reqParam.addProperty(DVConstants.DST, dst);

        String req = reqParam.toString();

        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令

        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();
        return jo_result;
    }

    /**
     * CancelEasyConfig 表示在局域网中取消一键配网
     *
     */
    public static JsonObject CancelEasyConfig() {
        // The cancel request carries only the API id and command, with no device or network
        // fields.
        JsonObject reqParam = new JsonObject();

        reqParam.addProperty(DVConstants.API_ID, DVRequestID.CANCELEASYCONFIG);
        reqParam.addProperty(DVConstants.COMMAND, DVConstants.CANCELEASYCONFIG);

        String req = reqParam.toString();

        String result = MyApplication.mBlNetwork.requestDispatch(req);//发送局域网命令

        JsonParser pars = new JsonParser();
        JsonObject jo_result = pars.parse(result).getAsJsonObject();

        return jo_result;
    }
}
