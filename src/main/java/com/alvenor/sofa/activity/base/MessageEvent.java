package com.alvenor.sofa.activity.base;

/**
 * EventBus message between screens. Flag 4 is posted after a room was saved; flag 2 closes
 * SofaControlActivity.
 */
public class MessageEvent {
    private int flag;

    public MessageEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
