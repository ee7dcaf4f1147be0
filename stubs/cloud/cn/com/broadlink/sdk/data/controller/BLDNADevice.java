package cn.com.broadlink.sdk.data.controller;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.sdk.data.controller.BLDNADevice: a device found on
 * the LAN, as it is added to a family (did and pid identify it to the cloud).
 */
public class BLDNADevice {
    private String did;
    private String pid;
    private String name;
    private String mac;
    private int id;
    private String key;
    private long password;
    private String type;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getPassword() {
        return password;
    }

    public void setPassword(long password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
