package cn.com.broadlink.family.params;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.params.BLFamilyAllInfo: a family with its
 * rooms, modules and devices (devices in the order of the modules they belong to).
 */
public class BLFamilyAllInfo {
    private BLFamilyInfo familyInfo;
    private List<BLFamilyRoomInfo> roomInfos = new ArrayList<>();
    private List<BLFamilyModuleInfo> moduleInfos = new ArrayList<>();
    private List<BLFamilyDeviceInfo> deviceInfos = new ArrayList<>();

    public BLFamilyAllInfo(BLFamilyInfo familyInfo) {
        this.familyInfo = familyInfo;
    }

    public BLFamilyInfo getFamilyInfo() {
        return familyInfo;
    }

    public List<BLFamilyRoomInfo> getRoomInfos() {
        return roomInfos;
    }

    public List<BLFamilyModuleInfo> getModuleInfos() {
        return moduleInfos;
    }

    public List<BLFamilyDeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }
}
