// Stand-in for BluetoothKit's BleConnectDispatcher: a handle on one device's link; disconnect() drops it.
package com.inuker.bluetooth.library.connect;

import com.inuker.bluetooth.library.SofaRadio;

public class BleConnectDispatcher {
    private final String mac;

    private BleConnectDispatcher(String mac) {
        this.mac = mac;
    }

    public static BleConnectDispatcher newInstance(String mac) {
        return new BleConnectDispatcher(mac);
    }

    public void disconnect() {
        SofaRadio.get().disconnect(mac);
    }
}
