package com.alvenor.sofa.ble.task;

import android.os.Handler;
import android.os.Looper;

import com.alvenor.sofa.ble.BleManager;
import com.alvenor.sofa.ble.Sofa;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

/**
 * Repeating BLE scanner: runs search rounds one after another from start() until
 * destroyThread(), hands every advertisement to the device callback (only those of the set
 * sofa's address, or all for a sofa without one) and reports the count of finished rounds to the
 * stop callback after each round. stopThread() pauses the rounds and startThread() resumes them.
 * Everything runs on the main looper; the searches are BleManager's client's.
 */
public class DeviceThread {
    /** Length of one search round, ms. */
    static final int SCAN_TIME = 3000;
    /** Pause between two rounds, ms. */
    static final int ROUND_GAP = 500;

    private static DeviceThread instance;

    /**
     * The shared scanner. After destroyThread() the next call gives a new one, so a screen never
     * gets the callbacks of the screen before it; the old one can still be started again.
     */
    public static synchronized DeviceThread getInstance() {
        if (instance == null) {
            instance = new DeviceThread();
        }
        return instance;
    }

    public interface DeviceCallBack {
        void deviceCallBack(SearchResult result);
    }

    public interface ScanStopCallBack {
        /**
         * @param n the number of rounds finished since start()
         */
        void scanStopCallBack(int n);
    }

    /**
     * nextRound and the posted final report run on the main thread. The fields are unguarded, so
     * the public methods belong there too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Sofa sofa;
    private DeviceCallBack deviceCallBack;
    private ScanStopCallBack scanStopCallBack;
    private boolean running;
    private boolean paused;
    private int rounds;
    /** The response of the round under way, null between rounds. */
    private SearchResponse current;

    private final Runnable nextRound = new Runnable() {
        @Override
        public void run() {
            search();
        }
    };

    DeviceThread() {
    }

    public void setSofa(Sofa sofa) {
        this.sofa = sofa;
    }

    public void setDeviceCallBack(DeviceCallBack deviceCallBack) {
        this.deviceCallBack = deviceCallBack;
    }

    public void setScanStopCallBack(ScanStopCallBack scanStopCallBack) {
        this.scanStopCallBack = scanStopCallBack;
    }

    /**
     * Starts the rounds afresh (the round count from 0); callable again after destroyThread().
     */
    public void start() {
        // Ends any round under way first, so two searches never overlap.
        cancelRound();
        running = true;
        paused = false;
        rounds = 0;
        search();
    }

    /**
     * Pauses the rounds; the round under way is dropped without a report.
     */
    public void stopThread() {
        if (!running) {
            return;
        }
        paused = true;
        // The dropped round never reaches roundEnded's count, so rounds resume from the same
        // number.
        cancelRound();
    }

    /**
     * Resumes the rounds after stopThread(); does nothing after destroyThread().
     */
    public void startThread() {
        if (!running || !paused) {
            return;
        }
        paused = false;
        search();
    }

    /**
     * Ends the rounds. A round that was under way counts as finished: the stop callback gets it,
     * posted, so the code after this call runs first.
     */
    public void destroyThread() {
        // Read before cancelRound clears current.
        boolean inRound = current != null;
        running = false;
        paused = false;
        cancelRound();
        synchronized (DeviceThread.class) {
            // A separate instance, such as DeviceOnlineThread's own, must not clear the shared
            // one.
            if (instance == this) {
                instance = null;
            }
        }
        if (inRound) {
            // For example, after 3 finished rounds, destroying mid-round reports 4.
            final int n = ++rounds;
            // Captured now, so a later setScanStopCallBack does not redirect this report.
            final ScanStopCallBack callBack = scanStopCallBack;
            if (callBack != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.scanStopCallBack(n);
                    }
                });
            }
        }
    }

    private void search() {
        // At most one round at a time; a stale nextRound or a second start finds current set and
        // returns.
        if (!running || paused || current != null) {
            return;
        }
        BluetoothClient client = BleManager.getInstance().getmClient();
        // Without a client, nothing is posted, and the rounds stay stopped until start() runs
        // again.
        if (client == null) {
            return;
        }
        SearchResponse response = new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult result) {
                // Results are dropped once this round is no longer current.
                if (current == this && matches(result) && deviceCallBack != null) {
                    deviceCallBack.deviceCallBack(result);
                }
            }

            @Override
            public void onSearchStopped() {
                roundEnded(this);
            }

            @Override
            public void onSearchCanceled() {
                // Another search took the radio, or Bluetooth went off: the round is over too.
                roundEnded(this);
            }
        };
        // Set before search() so callbacks delivered during that call already match.
        current = response;
        client.search(new SearchRequest.Builder().searchBluetoothLeDevice(SCAN_TIME).build(), response);
    }

    private boolean matches(SearchResult result) {
        String address = sofa == null ? null : sofa.getAddress();
        // A null address matches every advertisement, and case is ignored for a set one.
        return address == null || address.equalsIgnoreCase(result.getAddress());
    }

    private void roundEnded(SearchResponse response) {
        // Ends of cancelled rounds are ignored, so they neither count nor schedule another round.
        if (current != response) {
            return;
        }
        current = null;
        rounds++;
        if (running && !paused) {
            // Posted before the callback, so a callback that calls stopThread or destroyThread can
            // still remove it.
            handler.postDelayed(nextRound, ROUND_GAP);
        }
        if (scanStopCallBack != null) {
            scanStopCallBack.scanStopCallBack(rounds);
        }
    }

    /**
     * Stops the round under way, if any, and the next one, without reports.
     */
    private void cancelRound() {
        handler.removeCallbacks(nextRound);
        if (current != null) {
            // Cleared before stopSearch, so the canceled callback that follows finds another
            // current and reports nothing.
            current = null;
            BluetoothClient client = BleManager.getInstance().getmClient();
            if (client != null) {
                client.stopSearch();
            }
        }
    }
}
