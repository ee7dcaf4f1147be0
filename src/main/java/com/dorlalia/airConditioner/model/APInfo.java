package com.dorlalia.airConditioner.model;

/**
 * AP 配网时设备要连接的路由器：名称、密码、加密类型和超时（毫秒）。
 * Gson 按字段名写进 ApConfigModel 的 "APInfo"。
 */
public class APInfo {
    String ssid;
    String password;
    int type;
    int timeout;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
