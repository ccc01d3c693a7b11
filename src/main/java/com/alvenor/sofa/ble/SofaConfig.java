/*
 * Holds constants for the BLE code: command and child ids, count limits and timeouts, database
 * table names, and byte codes for a sofa's status.
 */
package com.alvenor.sofa.ble;

public class SofaConfig {

	public static final byte commandId_control = 0x10,//单个控制
			commandId_save = 0x05,// 保存区域位置信息
			childId_lock = 0x23;

	/**
	 * onTime works out to 10 * 60 * 1000 - 1000 = 599000.
	 */
	public static final int region_count = 6, room_maxcount = 5, connect_maxcount = 5,
			over_time = 6500, onTime = 10 * 60 * 1000 - 1000 ;

	public static final String TABLE_NAME = "T_Room";
	public static final String TABLE_NAME_SOFA = "T_Sofa";

	//sofa临时状态
	/**
	 * 沙发正常状态
	 */
	public static final byte control_success = 0x00;
	/**
	 * 沙发连接失败
	 */
	public static final byte connect_err = 0x02;
	/**
	 * 沙发被锁定
	 */
	public static final byte device_lock = 0x01;

	/**
	 * 控制失败
	 */
	public static final byte control_err = 0x05;

	/**
	 * 沙发不用控制 达到最大连接数
	 */
	public static final byte device_connect_max = 0x07;

	public static final byte bluetooth_not_opened = 0x08;
}
