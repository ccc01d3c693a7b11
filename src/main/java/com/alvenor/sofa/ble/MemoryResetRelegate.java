/*
 * Stores a Sofa and requests a BLE connection through control(), then start() writes one or two
 * fixed command arrays to SofaConfig.commandId_control, depending on index. control() has to run
 * first, because start() reads the stored Sofa's address.
 */
package com.alvenor.sofa.ble;

import android.content.Context;

public class MemoryResetRelegate implements IControlRelegate {
    private static byte[] resetBytes2 =
            new byte[]{0x12, 0x01, 0x00, (byte) 0xFF, (byte) 0xFF};
    private static byte[] resetBytes22 =
            new byte[]{0x12, 0x02, 0x00, (byte) 0xFF, (byte) 0xFF};
    /**
     * Compared against flag1 (0), flag2 (1) and flag3 (3); any other value, such as 2, makes
     * start() write nothing.
     */
    private int index = 0;
    public static final int flag1 = 0x00;
    public static final int flag2 = 0x01;
    public static final int flag3 = 0x03;
    private Sofa mSofa;
    private Context mContext;

    /**
     * A byte2 of 0 returns resetBytes2 and 1 returns resetBytes22; anything else falls back to
     * resetBytes2.
     */
    byte[] getControlHeadBytes(int byte2) {
        if (byte2 == 0)
            return resetBytes2;
        else if (byte2 == 1)
            return resetBytes22;
        return resetBytes2;
    }

    @Override
    public void control(final Context context, final Sofa sofa, BleManager.ConnectCallBack callBack) {
        // On a null argument nothing is stored and no connection is requested.
        if (sofa == null || context == null)
            return;
        mSofa = sofa;
        mContext = context.getApplicationContext();

        BleManager.getInstance().connect(sofa.getAddress(), callBack);
    }

    public void start() {
        // flag3 sends both arrays, the 0 form first, as two separate writes.
        if (index == flag3) {
            BleManager.getInstance()
                    .performWrite(
                            mSofa.getAddress(),
                            SofaConfig.commandId_control,
                            getControlHeadBytes(0));
            BleManager.getInstance()
                    .performWrite(
                            mSofa.getAddress(),
                            SofaConfig.commandId_control,
                            getControlHeadBytes(1));
        } else if (index == flag2) {
            BleManager.getInstance()
                    .performWrite(
                            mSofa.getAddress(),
                            SofaConfig.commandId_control,
                            getControlHeadBytes(1));
        } else if (index == flag1) {
            BleManager.getInstance()
                    .performWrite(
                            mSofa.getAddress(),
                            SofaConfig.commandId_control,
                            getControlHeadBytes(0));
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
