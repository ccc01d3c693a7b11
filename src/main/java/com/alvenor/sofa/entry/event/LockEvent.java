package com.alvenor.sofa.entry.event;

/**
 * EventBus event: another BLE operation takes over. A null obj releases every lock of the current
 * sofa; a MAC address String names the sofa that is now in use.
 */
public class LockEvent {
    private int type;
    /**
     * Null or a MAC address String; check it before casting.
     */
    private Object obj;

    public LockEvent(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public Object getObj() {
        return obj;
    }
}
