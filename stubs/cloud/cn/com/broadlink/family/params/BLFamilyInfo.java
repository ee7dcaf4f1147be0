package cn.com.broadlink.family.params;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.params.BLFamilyInfo: a family's id, name
 * and version (the version rises with each change the cloud makes to the family).
 */
public class BLFamilyInfo {
    private String familyId;
    private String familyName;
    private String familyVersion;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyVersion() {
        return familyVersion;
    }

    public void setFamilyVersion(String familyVersion) {
        this.familyVersion = familyVersion;
    }
}
