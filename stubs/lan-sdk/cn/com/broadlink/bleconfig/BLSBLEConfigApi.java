/*
 * Stand-in for the vendor's Bluetooth config SDK: configures the simulated devices that wait for
 * Bluetooth config on the network of the last created BLNetwork.
 */
package cn.com.broadlink.bleconfig;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;
import cn.com.broadlink.bleconfig.bean.BLEConfigInfo;
import cn.com.broadlink.bleconfig.helper.BLEFastconHelper;
import cn.com.broadlink.bleconfig.interfaces.OnBLEConfigCallback;

import java.util.List;

/**
 * 蓝牙配网入口
 */
public class BLSBLEConfigApi {
    private static boolean receiving;

    /**
     * 开启接收服务：有设备等待蓝牙配网时向 BLEFastconHelper 的回调报告 state 1。
     */
    public static void startBleReceiveService() {
        receiving = true;
        reportWaiting();
    }

    /**
     * 关闭接收服务。
     */
    public static void stopBleReceiveService() {
        receiving = false;
    }

    /**
     * 服务开启且回调已设置时，若有设备等待蓝牙配网则报告 state 1。
     */
    public static void reportWaiting() {
        OnBLEConfigCallback callback = BLEFastconHelper.getInstance().getOnBLEConfigCallback();
        BLNetwork network = BLNetwork.getLast();
        if (receiving && callback != null && network != null && !network.waitingFor("bluetooth").isEmpty()) {
            callback.onConfigResult(new BLEConfigCallbackInfo(0, 1, null, null, 0));
        }
    }

    /**
     * 把Wi-Fi信息发给等待蓝牙配网的设备：每台设备加入网络并报告 state 4，最后 onTimeout。
     *
     * @param info      Wi-Fi信息
     * @param timeoutMs 超时，毫秒
     * @param callback  结果回调
     */
    public static void startDeviceConfigWithInfo(BLEConfigInfo info, int timeoutMs, OnBLEConfigCallback callback) {
        BLNetwork network = BLNetwork.getLast();
        List<BLNetwork.Device> waiting = network.waitingFor("bluetooth");
        for (BLNetwork.Device d : waiting) {
            network.join(d);
            callback.onConfigResult(new BLEConfigCallbackInfo(0, 4, d.mac.replace(":", "").toLowerCase(), d.key, d.type));
        }
        callback.onTimeout();
    }

    /**
     * 停止配网。
     *
     * @return 0
     */
    public static int stopDeviceConfig() {
        return 0;
    }
}
