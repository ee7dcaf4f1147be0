/*
 * Callback for CustomDialog.createItems, receiving the zero-based index of the tapped item.
 */
package com.dorlalia.airConditioner.tools;

public interface DialogItemInter {
    public void callback(int position);
}
