/*
 * Callback that receives a family's full info and reports changes to its id, name or main-family
 * flag.
 */
package com.dorlalia.airConditioner.Voice.intferfacer;

import cn.com.broadlink.family.params.BLFamilyAllInfo;

public interface FamilyInterface {
    void familyAllInfo(BLFamilyAllInfo familyAllInfo);

    void familyInfoChanged(Boolean isMainFamily, String familyId, String familyName);
}
