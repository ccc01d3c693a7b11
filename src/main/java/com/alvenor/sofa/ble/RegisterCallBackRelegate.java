/*
 * Sorts the sofas held by BleManager into its shared roomMap by room name. It returns a status
 * code telling how the scanned sofas relate to the rooms stored in the database. In both branches,
 * sofas without a room name go under the empty key. With no stored rooms, every named room gets
 * its own list. With stored rooms, only names matching a stored Room are added, and other named
 * sofas stay out of the map. The map is only appended to here, so a second call adds each sofa
 * again.
 */
package com.alvenor.sofa.ble;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alvenor.sofa.activity.base.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册返回数据后的处理策略
 */
public class RegisterCallBackRelegate implements IRegisterCallBackRelegate {
    //返回状态码1，表示数据库中无房间数据
    public static final int stauts1 = 0x00;
    //返回状态码2，表示数据库中无房间数据,且新扫描到的椅子列表中有设置了房间的
    public static final int stauts2 = 0x01;
    //返回状态码3，表示数据库中有房间数据，且在新扫描到的椅子中能找到
    public static final int stauts3 = 0x02;
    //返回状态码4，表示数据库中有房间数据，但是不能在新扫描到的椅子中找到
    public static final int stauts4 = 0x03;
    /**
     * Map key for sofas with no room name. A real room called "empty" would share this list.
     */
    public static final String empty = "empty";

    @Override
    public int handleRegisterData() {

        // Opened only to read the stored rooms, and closed just before the status is returned.
        SQLiteDatabase sqLiteDatabase = App.getInstance().getDataBaseHelper().getWritableDatabase();

        List<Room> hasRooms = T_Room.getAll(sqLiteDatabase);


        int stauts = stauts1;
        // stauts stays stauts1 when no sofa has a room name and becomes stauts2 as soon as one
        // does.
        if (hasRooms.size() == 0) {//如果数据库中无房间，则遍历椅子，并按房间分组
            for (int i = 0; i < BleManager.getInstance().getSofas().size(); i++) {
                Sofa sofa = BleManager.getInstance().getSofas().get(i);
                if (!TextUtils.isEmpty(sofa.getRoomName())) {
                    stauts = stauts2;
                    if (BleManager.getInstance().roomMap.get(sofa.getRoomName()) == null) {
                        BleManager.getInstance().roomMap.put(sofa.getRoomName(), new ArrayList<>());
                    }
                    BleManager.getInstance().roomMap.get(sofa.getRoomName()).add(sofa);
                } else {//为空的区域
                    if (BleManager.getInstance().roomMap.get(empty) == null) {
                        BleManager.getInstance().roomMap.put(empty, new ArrayList<>());
                    }

                    BleManager.getInstance().roomMap.get(empty).add(sofa);
                }

            }

        } else {//如果数据库中有房间，则遍历椅子，并按已有房间分组
            for (int i = 0; i < BleManager.getInstance().getSofas().size(); i++) {
                Sofa sofa = BleManager.getInstance().getSofas().get(i);
                if (!TextUtils.isEmpty(sofa.getRoomName())) {
                    for (int j = 0; j < hasRooms.size(); j++) {

                        // The break stops at the first matching stored room, so a sofa is added at
                        // most once even if several Room entries share its name.
                        if (hasRooms.get(j).haveRoom(sofa.getRoomName())) {
                            String room = sofa.getRoomName();
                            if (BleManager.getInstance().roomMap.get(room) == null) {
                                BleManager.getInstance().roomMap.put(room, new ArrayList<>());
                            }
                            BleManager.getInstance().roomMap.get(room).add(sofa);
                            stauts = stauts3;
                            break;
                        }
                    }
                } else {
                    if (BleManager.getInstance().roomMap.get(empty) == null) {
                        BleManager.getInstance().roomMap.put(empty, new ArrayList<>());
                    }

                    BleManager.getInstance().roomMap.get(empty).add(sofa);
                }
            }
            // stauts3 means at least one sofa matched. Otherwise stored rooms exist but none was
            // found in the scan, which includes an empty sofa list.
            if (stauts != stauts3) {//说明本地数据中有房间，但是扫描到的椅子中没有这些房间的数据
                stauts = stauts4;
            }
        }
        sqLiteDatabase.close();
        return stauts;
    }

}
