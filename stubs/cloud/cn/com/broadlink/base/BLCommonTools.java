package cn.com.broadlink.base;

import android.util.Log;

/**
 * Stand-in for the cloud SDK's cn.com.broadlink.base.BLCommonTools: its debug log.
 */
public class BLCommonTools {
    private static final String TAG = "BLCommonTools";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
