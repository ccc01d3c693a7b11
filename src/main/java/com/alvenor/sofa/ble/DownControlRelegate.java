/*
 * Supplies the fixed five-byte arrays that UpDownStopControlRelegate asks for, through four getter
 * overrides: one each for foot, head, waist and all.
 */
package com.alvenor.sofa.ble;

public class DownControlRelegate extends UpDownStopControlRelegate {
    /*
    下降
     */
    private static byte[] downBytes1 = new byte[]{0x12, 0x01, 0x01, (byte) 0xFF, (byte) 0xFF};
    /**
     * These static arrays are returned by reference, so a caller that changes one changes it for
     * every later call.
     */
    private static byte[] downBytes2 = new byte[]{0x12, 0x01, 0x02, (byte) 0xFF, (byte) 0xFF};
    private static byte[] downBytes3 = new byte[]{0x12, 0x01, 0x03, (byte) 0xFF, (byte) 0xFF};
    private static byte[] downBytes21 = new byte[]{0x12, 0x02, 0x01, (byte) 0xFF, (byte) 0xFF};
    private static byte[] downBytes22 = new byte[]{0x12, 0x02, 0x02, (byte) 0xFF, (byte) 0xFF};
    private static byte[] downBytes23 = new byte[]{0x12, 0x02, 0x03, (byte) 0xFF, (byte) 0xFF};
    private static byte[] allBytes1 = new byte[]{0x12, 0x01, 0x00, (byte) 0xFF, (byte) 0xFF};
    private static byte[] allBytes2 = new byte[]{0x12, 0x02, 0x00, (byte) 0xFF, (byte) 0xFF};

    @Override
    byte[] getControlFootBytes(int byte2) {
        // A byte2 of 0 returns downBytes1 and 1 returns downBytes21; the other getters follow the
        // same 0/1 pattern with their own pair.
        if (byte2 == 0)
            return downBytes1;
        else if (byte2 == 1)
            return downBytes21;
        // Any byte2 other than 0 or 1, such as 2 or -1, falls back to the same array as 0.
        return downBytes1;
    }

    @Override
    byte[] getControlHeadBytes(int byte2) {
        if (byte2 == 0)
            return downBytes2;
        else if (byte2 == 1)
            return downBytes22;
        return downBytes2;
    }

    @Override
    byte[] getControlWaistBytes(int byte2) {
        if (byte2 == 0)
            return downBytes3;
        else if (byte2 == 1)
            return downBytes23;
        return downBytes3;
    }

    @Override
    byte[] getControlAllBytes(int byte2) {
        if (byte2 == 0)
            return allBytes1;
        else if (byte2 == 1)
            return allBytes2;
        return allBytes1;
    }
}
