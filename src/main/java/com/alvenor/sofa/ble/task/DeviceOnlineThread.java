package com.alvenor.sofa.ble.task;

import android.bluetooth.BluetoothProfile;

import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.Sofa;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchResult;

/**
 * Watches whether the set sofa is present: online as soon as its advertisement is seen (or while
 * it is connected), offline after OFFLINE_ROUNDS search rounds without it. The callback is called
 * on the main thread, once for the first finding on a sofa and then on each change. Same life
 * cycle as DeviceThread: start(), stopThread() / startThread() to pause and resume,
 * destroyThread().
 */
public class DeviceOnlineThread {
    /** Rounds in a row without the sofa before it counts as offline. */
    static final int OFFLINE_ROUNDS = 2;

    public interface OnlineCallBack {
        void onlineChangedCallBack(boolean isOnline);
    }

    /**
     * A private scanner, not DeviceThread.getInstance(). A screen's scanner then keeps its own
     * callbacks, and destroying this one leaves the shared instance in place.
     */
    private final DeviceThread scanner = new DeviceThread();
    private OnlineCallBack onlineCallBack;
    private Sofa sofa;
    /** Null until the first finding on the current sofa. */
    private Boolean online;
    private boolean seen;
    private int missed;
    private boolean destroyed;

    public DeviceOnlineThread() {
        scanner.setDeviceCallBack(new DeviceThread.DeviceCallBack() {
            @Override
            public void deviceCallBack(SearchResult result) {
                // The scanner passes every advertisement for a sofa without an address, so this
                // check ignores those.
                if (sofa != null && sofa.getAddress() != null && !destroyed) {
                    seen = true;
                    missed = 0;
                    report(true);
                }
            }
        });
        scanner.setScanStopCallBack(new DeviceThread.ScanStopCallBack() {
            @Override
            public void scanStopCallBack(int n) {
                if (sofa == null || destroyed) {
                    return;
                }
                // A connected sofa counts as present even when no advertisement came in this
                // round.
                if (seen || isConnected(sofa)) {
                    missed = 0;
                    report(true);
                } else if (++missed >= OFFLINE_ROUNDS) {
                    report(false);
                }
                // Cleared so that each round must see the sofa again.
                seen = false;
            }
        });
    }

    public void setOnlineCallBack(OnlineCallBack onlineCallBack) {
        this.onlineCallBack = onlineCallBack;
    }

    /**
     * Watches this sofa from now on; its state is found afresh.
     */
    public void setSofa(Sofa sofa) {
        this.sofa = sofa;
        scanner.setSofa(sofa);
        // Null makes the next finding be reported even if it matches the previous sofa's state.
        online = null;
        seen = false;
        missed = 0;
    }

    public void start() {
        destroyed = false;
        scanner.start();
    }

    public void startThread() {
        scanner.startThread();
    }

    public void stopThread() {
        scanner.stopThread();
    }

    public void destroyThread() {
        // Set before destroying the scanner, so the stop callback it posts for an unfinished round
        // is ignored.
        destroyed = true;
        scanner.destroyThread();
    }

    private void report(boolean isOnline) {
        // Only changes reach the callback; repeated equal findings are dropped.
        if (online != null && online == isOnline) {
            return;
        }
        online = isOnline;
        if (onlineCallBack != null) {
            onlineCallBack.onlineChangedCallBack(isOnline);
        }
    }

    private static boolean isConnected(Sofa sofa) {
        BluetoothClient client = BleManager.getInstance().getmClient();
        return client != null && sofa.getAddress() != null
                && client.getConnectStatus(sofa.getAddress()) == BluetoothProfile.STATE_CONNECTED;
    }
}
