package cn.com.broadlink.family.result;

import java.util.ArrayList;
import java.util.List;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.family.params.BLFamilyAllInfo;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.result.BLAllFamilyInfoResult: the whole
 * data of the families asked for, in the order of the ids.
 */
public class BLAllFamilyInfoResult extends BLBaseResult {
    private List<BLFamilyAllInfo> allInfos = new ArrayList<>();

    public List<BLFamilyAllInfo> getAllInfos() {
        return allInfos;
    }
}
