package com.alvenor.sofa.activity.base;

/**
 * EventBus message between screens. FLAG_ROOM_SAVED is posted after a room was saved; flag 2 closes
 * SofaControlActivity.
 */
public class MessageEvent {
    /**
     * Both RoomListActivity and SettingActivity finish when they receive this flag.
     */
    public static final int FLAG_ROOM_SAVED = 4;

    private int flag;

    public MessageEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
