/*
 * Shows short toasts through one shared static Toast, created from the first caller's context, so
 * a new message replaces the current text instead of queuing another toast.
 */
package com.dorlalia.airConditioner.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context, String content) {
        if (toast == null) {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }
}
