// Stand-in for BluetoothKit's BleConnectResponse: the answer to BluetoothClient.connect.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    /** code 0 = connected (profile discovered), -1 = failed, -2 = cancelled by disconnect/clearRequest. */
    void onResponse(int code, BleGattProfile data);
}
