/*
 * Holds four process-wide boolean flags in two open/close pairs as public static fields with
 * static setters. Instances carry no state, and any class can read or assign the flags directly.
 */
package com.dorlalia.airConditioner.modbus;

public class TimeSchedule {
    public static boolean isOn_open1;
    public static boolean isOn_close1;
    public static boolean isOn_open2;
    public static boolean isOn_close2;
    public TimeSchedule() {
    }

    public static void setOpen1(boolean _isOn_open1) {
        isOn_open1 = _isOn_open1;
    }

    public static void setClose1(boolean _isOn_close1) {
        isOn_close1 =  _isOn_close1;
    }

    public static void setOpen2(boolean _isOn_open2) {
        isOn_open2 =  _isOn_open2;
    }

    public static void setClose2(boolean _isOn_close2) {
        isOn_close2 =  _isOn_close2;
    }
}
