/*
 * Callback that receives the base info of each family a query returns.
 */
package com.dorlalia.airConditioner.Voice.intferfacer;

import cn.com.broadlink.family.params.BLFamilyBaseInfo;

import java.util.List;

public interface FamilyListInterface {
    void queryFamilyBaseInfoList(List<BLFamilyBaseInfo> familyList);
}
