package cn.com.broadlink.family.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.result.BLFamilyInfoResult:
 * the answer to creating a family or changing its info (status 0 on success).
 */
public class BLFamilyInfoResult extends BLBaseResult {
}
