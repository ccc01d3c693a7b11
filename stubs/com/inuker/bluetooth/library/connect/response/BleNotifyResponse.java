// Stand-in for BluetoothKit's BleNotifyResponse: the answer to BluetoothClient.notify, then each notification.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    /** code 0 = notifications enabled, otherwise -1. */
    void onResponse(int code);
}
