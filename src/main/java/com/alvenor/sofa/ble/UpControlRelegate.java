/*
 * Returns fixed five-byte up frames, one picked per part and region index. The first byte is 0x11
 * in all eight frames, and the second is 0x01 for index 0 and 0x02 for index 1. The third differs
 * by part, with 0x00 in the all-parts frames.
 */
package com.alvenor.sofa.ble;

/**
 * Supplies the "up" command frames (0x11); byte2 0 selects the first group of frames, 1 the
 * second, and any other value falls back to the first.
 */
public class UpControlRelegate extends UpDownStopControlRelegate {
    /*
    上升
     */
    private static byte[] upBytes1 = new byte[]{0x11, 0x01, 0x01, (byte) 0xFF, (byte) 0xFF};
    /**
     * The same array object is returned on every call, so a caller must not change its bytes.
     */
    private static byte[] upBytes2 = new byte[]{0x11, 0x01, 0x02, (byte) 0xFF, (byte) 0xFF};
    private static byte[] upBytes3 = new byte[]{0x11, 0x01, 0x03, (byte) 0xFF, (byte) 0xFF};
    private static byte[] upBytes21 = new byte[]{0x11, 0x02, 0x01, (byte) 0xFF, (byte) 0xFF};
    private static byte[] upBytes22 = new byte[]{0x11, 0x02, 0x02, (byte) 0xFF, (byte) 0xFF};
    private static byte[] upBytes23 = new byte[]{0x11, 0x02, 0x03, (byte) 0xFF, (byte) 0xFF};
    private static byte[] allBytes1 = new byte[]{0x11, 0x01, 0x00, (byte) 0xFF, (byte) 0xFF};
    private static byte[] allBytes2 = new byte[]{0x11, 0x02, 0x00, (byte) 0xFF, (byte) 0xFF};

    @Override
    byte[] getControlFootBytes(int byte2) {
        if (byte2 == 0)
            return upBytes1;
        else if (byte2 == 1)
            return upBytes21;
        // Any index other than 0 or 1 lands here; the base class passes 2 for a single-seat sofa,
        // which therefore drives region 1.
        return upBytes1;
    }

    @Override
    byte[] getControlHeadBytes(int byte2) {
        if (byte2 == 0)
            return upBytes2;
        else if (byte2 == 1)
            return upBytes22;
        return upBytes2;
    }

    @Override
    byte[] getControlWaistBytes(int byte2) {
        if (byte2 == 0)
            return upBytes3;
        else if (byte2 == 1)
            return upBytes23;
        return upBytes3;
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
