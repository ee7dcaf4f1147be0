/*
 * Holds a module's fields and its list of member devices, each linked by did; in this stub only
 * moduleId, roomId, name and that list can be read back, and moduleDevs stays null until
 * setModuleDevs is called.
 */
package cn.com.broadlink.family.params;

import java.util.List;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.params.BLFamilyModuleInfo: a module (what a
 * room shows) placed in a room of a family, with the devices it is made of.
 */
public class BLFamilyModuleInfo {
    private String moduleId;
    private String familyId;
    private String roomId;
    private String name;
    private String iconPath;
    private int order;
    private int flag;
    private int followDev;
    private int moduleType;
    private List<ModuleDeviceInfo> moduleDevs;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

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

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFollowDev(int followDev) {
        this.followDev = followDev;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public List<ModuleDeviceInfo> getModuleDevs() {
        return moduleDevs;
    }

    public void setModuleDevs(List<ModuleDeviceInfo> moduleDevs) {
        this.moduleDevs = moduleDevs;
    }

    /**
     * One device of a module, linked by its did.
     */
    public static class ModuleDeviceInfo {
        private String did;
        private int order;
        private String content;

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
