// Stand-in for BluetoothKit's BleConnectOptions: the connect timeout (the radio has no service
// discovery, so its timeout is taken and not used).
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    private final int connectTimeout;

    private BleConnectOptions(Builder b) {
        connectTimeout = b.connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {
        private int connectTimeout = 30000;

        public Builder setConnectTimeout(int ms) {
            connectTimeout = ms;
            return this;
        }

        /**
         * Ignores ms, unlike BluetoothKit, which keeps it.
         */
        public Builder setServiceDiscoverTimeout(int ms) {
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
