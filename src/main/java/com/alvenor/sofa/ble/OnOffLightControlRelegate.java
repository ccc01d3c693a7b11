/*
 * Connects to a sofa and then writes light commands and status requests to it. The four-argument
 * control() stores the sofa and a LightRequest before connecting, while the three-argument
 * override does nothing. After the connection is made, start() builds a five-byte light command
 * from the stored request and the given index. getLedStart, getCupStart and getReadStart write
 * bytes from the subclass methods, and only when the sofa reports having that light. The waist and
 * foot methods send fixed status requests. Every write goes to SofaConfig.commandId_control on the
 * stored sofa's address.
 */
package com.alvenor.sofa.ble;

import android.content.Context;

//1、连接设备
//2、控制
public abstract class OnOffLightControlRelegate implements IControlRelegate {


    /**
     * One buffer is reused by every getControlLightBytes call. Each returned array is therefore
     * the same object, and the next call overwrites it.
     */
    private byte[] ledBytes = new byte[5];

    private Sofa mSofa;
    private LightRequest mLight;
    private int currentIndex;

    @Override
    public void control(Context context, Sofa sofa, BleManager.ConnectCallBack callBack) {

    }

    /**
     * mLight is stored before the null check, so a null sofa still replaces the light request but
     * starts no connection.
     */
    public void control(Context context, Sofa sofa, LightRequest light, BleManager.ConnectCallBack callBack) {
        mSofa = sofa;
        mLight = light;
        if (mSofa == null) return;
        BleManager.getInstance().connect(sofa.getAddress(), callBack);
    }


    public void getLedStart(int type) {
        if (mSofa.isHave_light_belt()) {
            BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, getControlLightLedBytes(type));
        }

    }
    /**
     * The type argument is ignored, and no feature check is made. The request goes to the stored
     * sofa whatever parts it reports.
     */
    public void getYaobuStart(int type) {
        
            BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control,getYaobuStateBytes );


    }
    public void getJiaodiStart(int type) {
        
            BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control,getJiaobuStateBytes );


    }
    private static byte[] getYaobuStateBytes = {0x43,0x01,0x03, 0x00, 0x00};//获得腰部状态
    private static byte[] getJiaobuStateBytes = {0x43,0x01,0x01, 0x00, 0x00};//获得脚部状态





    /**
     * currentIndex must be set before getControlLightBytes runs, because types 1 to 3 copy it into
     * byte 1.
     */
    public void start(int index, int type) {
        this.currentIndex = index;
        BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, getControlLightBytes(type));
    }

    public void getCupStart(int type) {
        if (mSofa.isHave_barrel_lamp()) {

            BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, getControlLightCupBytes(type));
        }


    }

    public void getReadStart(int type) {
        if (mSofa.isHave_read_lamp()) {
            BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, getControlLightReadBytes(type));
        }

    }

    abstract byte[] getControlLightReadBytes(int type);

    abstract byte[] getControlLightLedBytes(int type);


    abstract byte[] getControlLightCupBytes(int type);

    /**
     * Byte 0 is the command code for the type. Types 1 and 2 carry the index, colour, brightness
     * and time, while type 3 sends 0xff in place of colour. Each (byte) cast keeps only the low 8
     * bits, so a brightness of 300 becomes 44.
     */
    private byte[] getControlLightBytes(int type) {

        switch (type) {
            case 1:
                ledBytes[0] = 0x25;
                ledBytes[1] = (byte) currentIndex;
                ledBytes[2] = (byte) mLight.getColorful();
                ledBytes[3] = (byte) mLight.getBright();
                ledBytes[4] = (byte) mLight.getTime();
                break;
            case 2:
                ledBytes[0] = 0x26;
                ledBytes[1] = (byte) currentIndex;
                ledBytes[2] = (byte) mLight.getColorful();
                ledBytes[3] = (byte) mLight.getBright();
                ledBytes[4] = (byte) mLight.getTime();
                break;
            case 3:
                ledBytes[0] = 0x27;
                ledBytes[1] = (byte) currentIndex;
                ledBytes[2] = (byte) 0xff;
                ledBytes[3] = (byte) mLight.getBright();
                ledBytes[4] = (byte) mLight.getTime();
                break;
            // Types 4 and 5 share code 0x2a with a fixed byte 1 and a byte 2 of 3 or 1. Neither
            // uses currentIndex.
            case 4:
                ledBytes[0] = 0x2a;
                ledBytes[1] = (byte) 01;
                ledBytes[2] = (byte) 03;
                ledBytes[3] = (byte) mLight.getBright();
                ledBytes[4] = (byte) mLight.getTime();

               
                break;
            case 5:
                ledBytes[0] = 0x2a;
                ledBytes[1] = (byte) 01;
                ledBytes[2] = (byte) 01;
                ledBytes[3] = (byte) mLight.getBright();
                ledBytes[4] = (byte) mLight.getTime();


                break;
            // Any other type leaves the buffer unchanged. The previous command's bytes are sent
            // again, or five zeros if nothing has been built yet.
            default:
                break;
        }
        return ledBytes;
    }

}
