/*
 * Overrides the three light-command getters of OnOffLightControlRelegate with fixed five-byte
 * arrays, one pair per light (cup, read, LED), chosen by byte2.
 */
package com.alvenor.sofa.ble;

public class LightStateControlRelegate extends OnOffLightControlRelegate {
    private static byte[] getStateBytes1 = new byte[]{0x40, 0x00, 0x01, 0x00, 0x00};
    private static byte[] getStateBytes2 = new byte[]{0x41, 0x00, 0x01, 0x00, 0x00};
    private static byte[] getStateBytes3 = new byte[]{0x42, 0x00, 0x01, 0x00, 0x00};
    /**
     * The static arrays are returned by reference, so changing a returned array affects every
     * later call.
     */
    private static byte[] getStateBytes12 = new byte[]{0x40, 0x00, 0x01, 0x00, 0x00};
    private static byte[] getStateBytes22 = new byte[]{0x41, 0x00, 0x01, 0x00, 0x00};
    private static byte[] getStateBytes32 = new byte[]{0x42, 0x00, 0x01, 0x00, 0x00};

    @Override
    byte[] getControlLightCupBytes(int byte2) {
        // Only a byte2 of 0 selects the first array; any other value, not just 1, selects the
        // second.
        if (byte2 == 0)
            return getStateBytes2;
        else
            return getStateBytes22;
    }

    @Override
    byte[] getControlLightReadBytes(int byte2) {
        if (byte2 == 0)
            return getStateBytes3;
        else
            return getStateBytes32;
    }

    @Override
    byte[] getControlLightLedBytes(int byte2) {
        if (byte2 == 0)
            return getStateBytes1;
        else
            return getStateBytes12;
    }
}
