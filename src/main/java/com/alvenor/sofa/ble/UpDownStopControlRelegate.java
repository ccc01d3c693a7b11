package com.alvenor.sofa.ble;

import android.content.Context;

/**
 * Base of the up, down and stop commands: a part (all, foot, head or waist) and a region index
 * pick the frame, control() connects and start() sends it with command 0x10. Index 0 is region
 * 1, index 1 region 2; any other index (the test screens pass 2) drives both regions of a sofa
 * with more than one seat, and region 1 of a single seat.
 */
public abstract class UpDownStopControlRelegate implements IControlRelegate {
    private static final int PART_ALL = 0;
    private static final int PART_FOOT = 1;
    private static final int PART_HEAD = 2;
    private static final int PART_WAIST = 3;

    /**
     * The part persists across commands. Once a setOnlyControl* call is made, nothing here sets it
     * back to PART_ALL, and setIndex keeps it.
     */
    private int part = PART_ALL;
    private int index = 0;
    private Sofa mSofa;

    abstract byte[] getControlFootBytes(int region);

    abstract byte[] getControlHeadBytes(int region);

    abstract byte[] getControlWaistBytes(int region);

    abstract byte[] getControlAllBytes(int region);

    public void setOnlyControlFoot(int index) {
        this.part = PART_FOOT;
        this.index = index;
    }

    public void setOnlyControlHead(int index) {
        this.part = PART_HEAD;
        this.index = index;
    }

    public void setOnlyControlWaist(int index) {
        this.part = PART_WAIST;
        this.index = index;
    }

    /**
     * Sets only the region index; the part stays as it was (all parts by default).
     */
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void control(Context context, Sofa sofa, BleManager.ConnectCallBack callBack) {
        // Null input is ignored, as in the other relegates.
        if (sofa == null || context == null)
            return;
        mSofa = sofa;
        // The sofa is kept so start() writes to the same address that was connected.
        BleManager.getInstance().connect(sofa.getAddress(), callBack);
    }

    /**
     * Needs control() first; called from the connect callback's success().
     */
    public void start() {
        if (mSofa == null)
            return;
        // A single-seat sofa with index 2 sends getBytes(2), which the subclasses' fallback turns
        // into the region 1 frame.
        if (index == 0 || index == 1 || mSofa.getChildCount() < 2) {
            write(getBytes(index));
        } else {
            // Both frames go out back to back, region 1 first.
            write(getBytes(0));
            write(getBytes(1));
        }
    }

    private byte[] getBytes(int region) {
        switch (part) {
            case PART_FOOT:
                return getControlFootBytes(region);
            case PART_HEAD:
                return getControlHeadBytes(region);
            case PART_WAIST:
                return getControlWaistBytes(region);
            default:
                return getControlAllBytes(region);
        }
    }

    private void write(byte[] frame) {
        // Every frame is sent with the control command id.
        BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, frame);
    }
}
