/*
 * Holds a room name with its scan switch, scan time and handling timestamp, and tests whether a
 * name refers to it. The one-argument constructor stamps the current time, and the scan
 * constructor sets the timestamp to zero.
 */
package com.alvenor.sofa.ble;

import android.text.TextUtils;

import java.io.Serializable;

public class Room implements Serializable {
    public String name;
    public long handle_time;//处理过后的时间
    public boolean scanEnable;//是否开启扫描
    public boolean isFrist;//是否首次
    public long scan_ontime;

    public Room(String name) {
        this.name = name;
        handle_time = System.currentTimeMillis();
    }

    public Room(String name, boolean isenable, long scan_ontime) {
        this.name = name;
        scanEnable = isenable;
        this.scan_ontime = scan_ontime;
        handle_time = 0;
    }

    public Room() {
    }

    /**
     * A null or empty name never matches, even when name is itself empty.
     */
    public boolean haveRoom(String roomname) {
        return !TextUtils.isEmpty(roomname) && roomname.equals(name);
    }
}
