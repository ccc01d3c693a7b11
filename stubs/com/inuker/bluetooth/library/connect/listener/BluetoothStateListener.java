// Stand-in for BluetoothKit's BluetoothStateListener: told when the adapter reaches STATE_ON (true) or STATE_OFF (false).
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
