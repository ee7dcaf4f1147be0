/*
 * Stand-in for the vendor's Bluetooth config SDK: holds the receive service's callback.
 */
package cn.com.broadlink.bleconfig.helper;

import cn.com.broadlink.bleconfig.BLSBLEConfigApi;
import cn.com.broadlink.bleconfig.interfaces.OnBLEConfigCallback;

/**
 * 蓝牙接收服务的回调持有者
 */
public class BLEFastconHelper {
    private static final BLEFastconHelper INSTANCE = new BLEFastconHelper();

    private OnBLEConfigCallback callback;

    public static BLEFastconHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 设置接收服务的回调；服务已开启时立即报告等待配网的设备。
     */
    public void setOnBLEConfigCallback(OnBLEConfigCallback callback) {
        this.callback = callback;
        BLSBLEConfigApi.reportWaiting();
    }

    public OnBLEConfigCallback getOnBLEConfigCallback() {
        return callback;
    }
}
