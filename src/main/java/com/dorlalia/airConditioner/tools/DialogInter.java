/*
 * Callback for CustomDialog.createDialog, invoked with true when confirmed.
 */
package com.dorlalia.airConditioner.tools;

public interface DialogInter {
    public void callback(boolean bln);
}
