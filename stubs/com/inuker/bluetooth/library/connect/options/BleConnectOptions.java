// Stand-in for BluetoothKit's BleConnectOptions: the connect and service-discovery timeouts.
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    private final int connectTimeout;
    private final int serviceDiscoverTimeout;

    private BleConnectOptions(Builder b) {
        connectTimeout = b.connectTimeout;
        serviceDiscoverTimeout = b.serviceDiscoverTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServiceDiscoverTimeout() {
        return serviceDiscoverTimeout;
    }

    public static class Builder {
        private int connectTimeout = 30000;
        private int serviceDiscoverTimeout = 30000;

        public Builder setConnectTimeout(int ms) {
            connectTimeout = ms;
            return this;
        }

        public Builder setServiceDiscoverTimeout(int ms) {
            serviceDiscoverTimeout = ms;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
