package cn.com.broadlink.family.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.result.BLModuleControlResult:
 * the answer to adding, changing, moving or deleting a module (status 0 on success).
 */
public class BLModuleControlResult extends BLBaseResult {
}
