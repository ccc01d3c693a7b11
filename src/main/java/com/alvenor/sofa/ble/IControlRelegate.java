package com.alvenor.sofa.ble;

import android.content.Context;

/**
 * Connects to a sofa; commands are sent once callBack reports the connection.
 */
public interface IControlRelegate {
    /**
     * 实现控制代码，这里跟具体业务有耦合，所以应该针对不同业务实现不同代码
     *
     * @param context
     * @param sofa
     * @param callBack
     */
    void control(Context context, Sofa sofa, BleManager.ConnectCallBack callBack);
}
