// Stand-in for BluetoothKit's BleGattProfile: the services found on a connected device, in discovery order.
package com.inuker.bluetooth.library.model;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {
    private final List<BleGattService> services = new ArrayList<>();

    public BleGattProfile(List<BleGattService> services) {
        this.services.addAll(services);
    }

    public List<BleGattService> getServices() {
        return services;
    }

    @Override
    public String toString() {
        return "Profile " + services;
    }
}
