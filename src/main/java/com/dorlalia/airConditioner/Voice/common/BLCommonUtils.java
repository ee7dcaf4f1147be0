package com.dorlalia.airConditioner.Voice.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers shared by the account screens.
 */
public class BLCommonUtils {

    /**
     * Shows a short toast with the message.
     */
    public static void toastShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
