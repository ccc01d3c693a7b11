/*
 * One-method contract; handleRegisterData returns an int to its caller.
 */
package com.alvenor.sofa.ble;

public interface IRegisterCallBackRelegate {
    /**
     * 处理连接之后的回调数据
     */
    int handleRegisterData();
}
