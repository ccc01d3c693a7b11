// Stand-in for BluetoothKit's BleWriteResponse: the answer to BluetoothClient.write.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    /** code 0 = written, -1 = failed (not connected, unknown characteristic). */
    void onResponse(int code);
}
