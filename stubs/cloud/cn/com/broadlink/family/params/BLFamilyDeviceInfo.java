/*
 * Holds one family device's fields through setters; in this stub only did and name can be read
 * back, and the other fields are only stored.
 */
package cn.com.broadlink.family.params;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.params.BLFamilyDeviceInfo: a device stored
 * in a family, in one of its rooms.
 */
public class BLFamilyDeviceInfo {
    private String familyId;
    private String roomId;
    private String pid;
    private String did;
    private String name;
    private String mac;
    private int terminalId;
    private String aeskey;
    private int password;
    private String type;

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public void setAeskey(String aeskey) {
        this.aeskey = aeskey;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    public void setType(String type) {
        this.type = type;
    }
}
