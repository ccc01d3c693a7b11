// Stand-in for BluetoothKit's BluetoothClient: search, connect, notify, write and Bluetooth state,
// over SofaRadio (the stand-in for the sofas' controllers). Every callback is posted to the main looper.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothClient {
    /** First report of a round, then one report of every sofa in range each REPORT_EVERY ms. */
    private static final long FIRST_REPORT = 100;
    private static final long REPORT_EVERY = 150;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SofaRadio radio = SofaRadio.get();

    private Object searchToken;
    private SearchResponse searchResponse;

    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private BroadcastReceiver stateReceiver;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        radio.attach(this.context);
    }

    // ---- search ----

    /** Runs the request's rounds; a search already running is cancelled first. */
    public synchronized void search(SearchRequest request, final SearchResponse response) {
        radio.refresh();
        cancelSearch();
        final Object token = new Object();
        searchToken = token;
        searchResponse = response;
        post(token, 0, new Runnable() {
            @Override
            public void run() {
                if (isCurrent(token) && response != null) {
                    response.onSearchStarted();
                }
            }
        });
        long start = 0;
        for (int duration : request.getDurations()) {
            // Unlike BluetoothKit, whose rounds report devices as the radio finds them and differ
            // between BLE and classic, this stub uses only the round durations and replays the
            // SofaRadio list on a fixed clock. With durations 3000 and 5000, reports fall at 100,
            // 250 … 2950 ms, then at 3100 … 7900 ms, and onSearchStopped comes at 8000 ms.
            for (long at = start + FIRST_REPORT; at < start + duration; at += REPORT_EVERY) {
                post(token, at, new Runnable() {
                    @Override
                    public void run() {
                        report(token, response);
                    }
                });
            }
            start += duration;
        }
        post(token, start, new Runnable() {
            @Override
            public void run() {
                synchronized (BluetoothClient.this) {
                    if (!isCurrent(token)) {
                        return;
                    }
                    searchToken = null;
                    searchResponse = null;
                }
                if (response != null) {
                    response.onSearchStopped();
                }
            }
        });
    }

    private synchronized boolean isCurrent(Object token) {
        return searchToken == token;
    }

    private void report(Object token, SearchResponse response) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<Object[]> seen = radio.advertising();
        for (int i = 0; i < seen.size(); i++) {
            // A callback may stop this search (or start another): then the rest is not reported.
            if (!isCurrent(token) || response == null || adapter == null) {
                return;
            }
            BluetoothDevice device = adapter.getRemoteDevice((String) seen.get(i)[0]);
            // The RSSI is not measured as in BluetoothKit but made up from the list order: -50 for
            // the first sofa, then -54, -58 and so on.
            response.onDeviceFounded(new SearchResult(device, -50 - 4 * i, (byte[]) seen.get(i)[1]));
        }
    }

    public synchronized void stopSearch() {
        cancelSearch();
    }

    private void cancelSearch() {
        if (searchToken == null) {
            return;
        }
        handler.removeCallbacksAndMessages(searchToken);
        final SearchResponse old = searchResponse;
        searchToken = null;
        searchResponse = null;
        if (old != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    old.onSearchCanceled();
                }
            });
        }
    }

    private void post(Object token, long delay, Runnable r) {
        handler.postAtTime(r, token, SystemClock.uptimeMillis() + delay);
    }

    // ---- links ----

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        radio.connect(mac, options, response);
    }

    public void disconnect(String mac) {
        radio.disconnect(mac);
    }

    /** Cancels the requests still queued for the mac (any type); a connect in progress gets -2. */
    public void clearRequest(String mac, int type) {
        radio.clearRequests(mac);
    }

    /** The stand-in keeps no service cache, so there is nothing to refresh. */
    public void refreshCache(String mac) {
    }

    /** android.bluetooth.BluetoothProfile.STATE_*: 0 disconnected, 1 connecting, 2 connected. */
    public int getConnectStatus(String mac) {
        return radio.status(mac);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        radio.notify(mac, service, character, response);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        radio.write(mac, service, character, value, response);
    }

    // ---- Bluetooth state ----

    public boolean isBluetoothOpened() {
        return SofaRadio.bluetoothOn();
    }

    /** The listener hears true at STATE_ON and false at STATE_OFF; adding it twice has no effect. */
    public synchronized void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (listener == null || stateListeners.contains(listener)) {
            return;
        }
        stateListeners.add(listener);
        if (stateReceiver != null) {
            return;
        }
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
                    return;
                }
                final boolean on = state == BluetoothAdapter.STATE_ON;
                if (!on) {
                    radio.bluetoothOff();
                }
                final List<BluetoothStateListener> told;
                synchronized (BluetoothClient.this) {
                    told = new ArrayList<>(stateListeners);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BluetoothStateListener l : told) {
                            l.onBluetoothStateChanged(on);
                        }
                    }
                });
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
    }
}
