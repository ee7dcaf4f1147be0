package cn.com.broadlink.family.result;

import cn.com.broadlink.base.BLBaseResult;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.family.result.BLManageRoomResult:
 * the answer to adding, renaming or deleting rooms (status 0 on success).
 */
public class BLManageRoomResult extends BLBaseResult {
}
