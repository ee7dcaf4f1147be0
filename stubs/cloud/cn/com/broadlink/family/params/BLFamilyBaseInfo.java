package cn.com.broadlink.family.params;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.params.BLFamilyBaseInfo: one entry of the
 * signed-in user's family list.
 */
public class BLFamilyBaseInfo {
    private BLFamilyInfo familyInfo;

    public BLFamilyBaseInfo(BLFamilyInfo familyInfo) {
        this.familyInfo = familyInfo;
    }

    public BLFamilyInfo getFamilyInfo() {
        return familyInfo;
    }
}
