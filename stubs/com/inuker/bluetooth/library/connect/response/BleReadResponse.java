// Stand-in for BluetoothKit's BleReadResponse (the app only implements it; nothing reads in this stand-in).
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
