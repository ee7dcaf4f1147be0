/*
 * Checks Modbus_CRC16 on a fixed read frame; the length 6 keeps the trailing seventh byte out of
 * the sum.
 */
package com.dorlalia.airConditioner.modbus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyApplicationTest {

    /** 读 0..21 号寄存器的帧 010300000016，CRC 低字节在前为 c4 04 */
    @Test
    public void modbusCrc16OfReadFrame() {
        byte[] frame = {0x01, 0x03, 0x00, 0x00, 0x00, 0x16, 0x55};
        int crc = MyApplication.Modbus_CRC16(frame, 6);
        assertEquals(0xc4, crc & 0xff);
        assertEquals(0x04, crc >> 8);
    }
}
