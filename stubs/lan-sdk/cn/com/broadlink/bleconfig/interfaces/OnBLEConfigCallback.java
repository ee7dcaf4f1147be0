/*
 * Stand-in for the vendor's Bluetooth config SDK: the callback that receives config results.
 */
package cn.com.broadlink.bleconfig.interfaces;

import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;

/**
 * 蓝牙配网回调
 */
public interface OnBLEConfigCallback {

    /** 配网或接收服务的状态：1 发现等待配网的设备，4 设备配网成功 */
    void onConfigResult(BLEConfigCallbackInfo info);

    /** 配网结束 */
    void onTimeout();

    /** 配网被停止 */
    void onStopped();
}
