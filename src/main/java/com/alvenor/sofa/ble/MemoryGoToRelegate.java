/*
 * Sends the saved seat positions of a Sofa back to it over BLE. control() stores the Sofa and asks
 * BleManager to connect with the caller's callback; start() then builds one command per part the
 * Sofa reports (foot, head, waist) and writes each to SofaConfig.commandId_control. setPnumber and
 * setIndex choose which of four saved position sets is sent and are read when start() runs, and
 * control() must have stored a Sofa first or start() has nothing to read.
 */
package com.alvenor.sofa.ble;

import android.content.Context;

public class MemoryGoToRelegate implements IControlRelegate {
    private static byte[] p1toBytes =
            new byte[]{(byte) 0xF2, 0x00, 0x00, 0x01, (byte) 0xFF};
    private static byte[] p2toBytes =
            new byte[]{(byte) 0xF2, 0x00, 0x00, 0x02, (byte) 0xFF};
    /**
     * A value of 0 selects the first position set and a second command byte of 0x01; any other
     * value selects the second set and 0x02.
     */
    private int index = 0;
    public static final int flag1 = 0x00;
    public static final int flag2 = 0x01;
    /**
     * A value of 0 reads the getLocatioin_foot1/foot2-style getters; any nonzero value reads the
     * foot21/foot22-style getters instead.
     */
    private int pnumber = 0;
    /**
     * Set only by control(); start() dereferences it without a null check, so calling start()
     * before a successful control() throws NullPointerException.
     */
    private Sofa mSofa;

    public MemoryGoToRelegate() {
    }

    /**
     * Any int is stored; start() only tells 0 apart from nonzero.
     */
    public void setPnumber(int number) {
        pnumber = number;
    }

    @Override
    public void control(Context context, Sofa sofa, BleManager.ConnectCallBack callBack) {
        // A null argument returns before mSofa is replaced or a connection is asked for, so a Sofa
        // from an earlier call stays in use by start().
        if (sofa == null || context == null)
            return;
        mSofa = sofa;

        // The connection outcome goes to the caller's callback; this method does not call start()
        // itself.
        BleManager.getInstance().connect(sofa.getAddress(), callBack);
    }

    public void start() {
        // The four branches below differ only in the second byte and in which saved value is read:
        // pnumber 0 with index 0 uses foot1, head1, waist1 and 0x01; a nonzero index uses the ...2
        // values and 0x02; a nonzero pnumber swaps in the ...21 and ...22 values.
        if (pnumber == 0) {
            if (index == 0) {
                // Parts the Sofa does not report get no write; writes go out in foot, head, waist
                // order, one performWrite each.
                if (mSofa.isHave_foot()) {
                    // The position is split into a high and a low byte: 300 gives 300/256 = 1 and
                    // 300%256 = 44. Values above 65535 lose bits, because the cast keeps only the
                    // low 8 bits of the quotient.
                    byte[] bytes = new byte[]{
                            0x22,
                            0x01,
                            0x01,
                            (byte) (mSofa.getLocatioin_foot1() / 256),
                            (byte) (mSofa.getLocatioin_foot1() % 256)};
                    // start() writes at once and does not check here whether the connection from
                    // control() is up.
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
                if (mSofa.isHave_head()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x01,
                            0x02,
                            (byte) (mSofa.getLocatioin_head1() / 256),
                            (byte) (mSofa.getLocatioin_head1() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
                // Waist is written last; a Sofa that reports no parts sends nothing.
                if (mSofa.isHave_waist()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x01,
                            0x03,
                            (byte) (mSofa.getLocatioin_waist1() / 256),
                            (byte) (mSofa.getLocatioin_waist1() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
            } else {
                // Same three writes as above, with second byte 0x02 and the foot2, head2 and
                // waist2 positions.
                if (mSofa.isHave_foot()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x02,
                            0x01,
                            (byte) (mSofa.getLocatioin_foot2() / 256),
                            (byte) (mSofa.getLocatioin_foot2() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
                if (mSofa.isHave_head()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x02,
                            0x02,
                            (byte) (mSofa.getLocatioin_head2() / 256),
                            (byte) (mSofa.getLocatioin_head2() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
                if (mSofa.isHave_waist()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x02,
                            0x03,
                            (byte) (mSofa.getLocatioin_waist2() / 256),
                            (byte) (mSofa.getLocatioin_waist2() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
            }
        } else {
            // With a nonzero pnumber the layout is the same, reading foot21, head21 and waist21
            // for index 0.
            if (index == 0) {
                if (mSofa.isHave_foot()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x01,
                            0x01,
                            (byte) (mSofa.getLocatioin_foot21() / 256),
                            (byte) (mSofa.getLocatioin_foot21() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
                if (mSofa.isHave_head()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x01,
                            0x02,
                            (byte) (mSofa.getLocatioin_head21() / 256),
                            (byte) (mSofa.getLocatioin_head21() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
                if (mSofa.isHave_waist()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x01,
                            0x03,
                            (byte) (mSofa.getLocatioin_waist21() / 256),
                            (byte) (mSofa.getLocatioin_waist21() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
            } else {
                // A nonzero index with a nonzero pnumber reads foot22, head22 and waist22, with
                // second byte 0x02.
                if (mSofa.isHave_foot()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x02,
                            0x01,
                            (byte) (mSofa.getLocatioin_foot22() / 256),
                            (byte) (mSofa.getLocatioin_foot22() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
                if (mSofa.isHave_head()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x02,
                            0x02,
                            (byte) (mSofa.getLocatioin_head22() / 256),
                            (byte) (mSofa.getLocatioin_head22() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
                if (mSofa.isHave_waist()) {
                    byte[] bytes = new byte[]{
                            0x22,
                            0x02,
                            0x03,
                            (byte) (mSofa.getLocatioin_waist22() / 256),
                            (byte) (mSofa.getLocatioin_waist22() % 256)};
                    BleManager.getInstance()
                            .performWrite(
                                    mSofa.getAddress(),
                                    SofaConfig.commandId_control,
                                    bytes);
                }
            }
        }
    }

    /**
     * Not range-checked: 0 picks the first set, and every other value, including negatives, picks
     * the second.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
