package com.dorlalia.airConditioner;

import java.io.Serializable;

/**
 * 局域网设备信息：字段名与 probe_list 返回的 JSON 字段同名（gson 按字段名填充），
 * 设备列表和历史列表整体序列化保存。
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mac;
    public String type;
    public String name;
    public int lock;
    public int password;
    public int id;
    public int subdevice;
    public String key;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getPassword() {
        return password;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubdevice() {
        return subdevice;
    }

    public void setSubdevice(int subdevice) {
        this.subdevice = subdevice;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
