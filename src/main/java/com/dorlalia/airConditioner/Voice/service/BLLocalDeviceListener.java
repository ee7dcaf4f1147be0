/*
 * Callback with no arguments, called to signal that local devices changed.
 */
package com.dorlalia.airConditioner.Voice.service;

public interface BLLocalDeviceListener {

    void deviceChange();
}
