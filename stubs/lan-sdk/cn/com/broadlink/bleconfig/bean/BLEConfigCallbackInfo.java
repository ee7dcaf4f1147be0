/*
 * Stand-in for the vendor's Bluetooth config SDK: one report of the receive service or of a config run.
 */
package cn.com.broadlink.bleconfig.bean;

/**
 * 蓝牙配网状态报告：state 1 发现等待配网的设备；state 4 一台设备配网成功（mac 为 12 位小写十六进制，token 为设备 key）。
 */
public class BLEConfigCallbackInfo {
    private final int errCode;
    private final int state;
    private final String mac;
    private final String token;
    private final int type;

    public BLEConfigCallbackInfo(int errCode, int state, String mac, String token, int type) {
        this.errCode = errCode;
        this.state = state;
        this.mac = mac;
        this.token = token;
        this.type = type;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getState() {
        return state;
    }

    public String getMac() {
        return mac;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }
}
