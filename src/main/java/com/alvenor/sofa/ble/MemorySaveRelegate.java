/*
 * Connects to a sofa and then sends memory-save commands for its foot, head and waist parts.
 * control() stores the sofa and starts a BLE connection with the caller's callback, and start()
 * must come after it because start() reads the stored sofa. start() sends one five-byte write for
 * each part the sofa reports having. The index set through setIndex picks the group of commands:
 * flag1 (0) selects the 0x01 group, and any other value selects the 0x02 group.
 */
package com.alvenor.sofa.ble;

import android.content.Context;

//点击记忆保存按钮后，要先连接，连接成功后再发送保存指令
public class MemorySaveRelegate implements IControlRelegate {

    /**
     * Set only by control(), and start() reads it, so control() must run before start().
     */
    private Sofa mSofa;


    //记忆位置的保存字节
    public   static byte[] p1SaveBytes1={0x21, 0x01, 0x01, 00, 00};//脚
    public   static byte[]p1SaveBytes12={0x21, 0x01, 0x02,00, 00};//头
    public   static byte[]p1SaveBytes13={0x21, 0x01, 0x03,00, 00};//腰

    public  static byte[]p1SaveBytes2={0x21, 0x02, 0x01,00, 00};//脚
    public  static byte[]p1SaveBytes22={0x21, 0x02, 0x02,00, 00};//头
    public  static byte[] p1SaveBytes23={0x21, 0x02, 0x03,00, 00};//腰

    private int index=0;

    public int getIndex() {
        return index;
    }

    @Override
    public void control(Context context, Sofa sofa, BleManager.ConnectCallBack callBack) {
        if (sofa == null || context == null) return;
        mSofa = sofa;
        BleManager.getInstance().connect(sofa.getAddress(), callBack);
    }

    public  static  final int flag1=0x00;
    public  static  final  int flag2=0x01;


    /**
     * 保存记忆按钮
     */
    public   void start() {
        // Only an index exactly equal to flag1 takes this branch. Any other value, not just flag2,
        // sends the second group. The part checks are independent, so a sofa with all three parts
        // gets three writes.
        if(index==flag1){
            if(mSofa.isHave_foot()){
                BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, p1SaveBytes1);

            }if(mSofa.isHave_head()){
                BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, p1SaveBytes12);

            }if(mSofa.isHave_waist()){
                BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, p1SaveBytes13);

            }
        }else{
            if(mSofa.isHave_foot()){
                BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, p1SaveBytes2);

            }if(mSofa.isHave_head()){
                BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, p1SaveBytes22);

            }if(mSofa.isHave_waist()){
                BleManager.getInstance().performWrite(mSofa.getAddress(), SofaConfig.commandId_control, p1SaveBytes23);

            }
        }

    }



    public void setIndex(int index) {
        this.index = index;
    }
    /**
     * Joins two bytes big-endian into an unsigned value from 0 to 65535. For example, 0x01 and
     * 0x2C give 1*256+44 = 300.
     */
    public static int bytesToInt(byte b1,byte b2) {
        return (b1 & 0xff)*256+ (b2 & 0xff);
    }

}
