package cn.com.broadlink.family.params;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.params.BLFamilyRoomInfo: a room of a family.
 * action ("add", "modify" or "del") tells manageFamilyRooms what to do with it.
 */
public class BLFamilyRoomInfo {
    private String roomId;
    private String name;
    private String action;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
