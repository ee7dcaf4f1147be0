package cn.com.broadlink.family.result;

import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.family.params.BLFamilyBaseInfo;

/**
 * Stand-in for the cloud SDK's family list answer: the signed-in user's families.
 */
public class BLFamilyBaseInfoListResult extends BLBaseResult {
    private List<BLFamilyBaseInfo> infoList = new ArrayList<>();

    public List<BLFamilyBaseInfo> getInfoList() {
        return infoList;
    }
}
