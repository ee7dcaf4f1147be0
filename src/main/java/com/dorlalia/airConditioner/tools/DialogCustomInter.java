/*
 * Callback that receives the custom view when CustomDialog.createCustomUI is confirmed.
 */
package com.dorlalia.airConditioner.tools;

import android.view.View;

public interface DialogCustomInter {
    void callback(View view);
}
