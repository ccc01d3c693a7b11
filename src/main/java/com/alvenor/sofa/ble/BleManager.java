/*
 * A single shared instance runs Bluetooth LE discovery, connection and a framed request/reply
 * exchange with nearby sofa devices through one BluetoothClient. Scanning repeats short search
 * passes, keeps devices whose advertisement passes isAlvenorBLE, and reports once to the current
 * ScanCallBack. Connecting tracks one current peer in topMac, keeps at most one entry in the link
 * list, and subscribes to notifications on a characteristic of the service at serviceIndex.
 * Outgoing frames queue in writeEnities: the head is sent, and each reply pops it, sends the next
 * and is routed to the ConnectCallBack stored for that MAC. Registration and save walk a device
 * list one index at a time, each step moved on by a connect or reply callback. init must run
 * before anything that touches mClient or mContext.
 */
package com.alvenor.sofa.ble;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.alvenor.sofa.R;
import com.alvenor.sofa.activity.base.App;
import com.alvenor.sofa.entry.event.LockEvent;
import com.alvenor.sofa.util.Tools;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BleManager {
    private static final String TAG = "BleManager";

    public static final int ScanCancel = 16;//扫描过程中被取消扫描
    public static final int NotFindDevice = 256;//没有找到设备
    /**
     * Same value as NotFindDevice, so a fail code alone does not tell a failed connect from an
     * empty scan.
     */
    public static final int connectFail = NotFindDevice;//连接失败或者断开连接

    /**
     * These three texts are loaded from string resources by init and stay null until then.
     */
    public static String connectFailStr;
    public static String writeFailStr;
    public static String readFailStr;

    public static final int BluetoothNotOpen = 257;//蓝牙未开启

    public static final int writeFail = 1;//写数据失败
    /**
     * Same value as ScanCancel.
     */
    public static final int readFail = 16;//读数据失败

    private static BleManager instance;

    /**
     * Builds the instance on first call with no locking; the constructor also stores itself into
     * instance.
     */
    public static BleManager getInstance() {
        if (instance == null)
            instance = new BleManager();
        return instance;
    }

    private BleManager() {
        instance = this;
    }

    private Context mContext;
    //蓝牙客户端
    private BluetoothClient mClient;
    /**
     * Moved by mBleConnectStatusListener, one step per status event, not per distinct device.
     */
    private int connectCount;//连接沙发的数量
    /**
     * Retry passes run so far in the current scan; reset to 0 when a scan finishes.
     */
    private int scan_count;//扫描次数
    /**
     * Advertisements seen in the current search pass, sofa or not; reset at each pass start.
     */
    private int scan_find_count;//扫描发现的设备总数

    private BluetoothStateCallBack bluetoothStateCallBack;

    private List<Sofa> sofas = new ArrayList<>();//某次搜索到所有沙发的数组
    private List<String> deviceAddress = new ArrayList<>();//某次搜索到所有设备地址的数组

    /**
     * Insertion-ordered map that clearDevice empties at the start of every scan.
     */
    public LinkedHashMap<String, List<Sofa>> roomMap = new LinkedHashMap<>(5);

    private final BleConnectStatusListener mBleConnectStatusListener = new BleConnectStatusListener() {

        @Override
        public void onConnectStatusChanged(String mac, int status) {
            // Status values other than the two tested leave connectCount unchanged.
            if (status == 16) {//已连接
                connectCount++;
            } else if (status == 32) {//已断开
                connectCount--;
            }
        }
    };

    /**
     * True only when startScan was asked to use local data and T_Room reports a value above 0; its
     * negation is passed to Sofa.parseSofa.
     */
    private boolean isLocalData = false;

    /**
     * Registered by startScan, so it only acts after a scan has been requested at least once.
     */
    public final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean openOrClosed) {
            if (bluetoothStateCallBack != null)
                bluetoothStateCallBack.stateChanged(openOrClosed);
            if (openOrClosed) {
                // Pending frames are dropped because performWrite sends only when the queue holds
                // exactly one entry; a leftover entry would hold back every later write.
                writeEnities.clear();
                performScan();//搜索附近沙发
            } else {
                // Radio off: every link is dropped and a waiting scan caller gets
                // BluetoothNotOpen, but scanCallBack is not cleared here.
                disconnectAll();
                if (scanCallBack != null) {
                    scanCallBack.fail(BluetoothNotOpen);
                }
            }
        }
    };

    private ScanCallBack scanCallBack;

    public void init(Context context) {
        // The application context is kept so the singleton holds no activity.
        this.mContext = context.getApplicationContext();
        this.mClient = new BluetoothClient(mContext);
        connectFailStr = mContext.getString(R.string.connection_failed);
        writeFailStr = mContext.getString(R.string.write_failure);
        readFailStr = mContext.getString(R.string.read_failure);
    }

    /**
     * For each MAC in the link list, clears its queued requests, disconnects and refreshes its
     * cache; then empties the link list and write queue and runs T_Sofa.update on a database it
     * opens and closes on the calling thread.
     */
    public void disconnectAll() {
        for (int i = 0; i < linkedLists.size(); i++) {
            mClient.clearRequest(linkedLists.get(i), 0); //清除连接中的所有请求
            Log.e("aris", "升级错误，终止升级");
            mClient.disconnect(linkedLists.get(i));//断开连接
            mClient.refreshCache(linkedLists.get(i));//请求刷新服务
        }
        linkedLists.clear();
        writeEnities.clear();
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();
        T_Sofa.update(db);
        db.close();
    }

    /**
     * After this, scan completion and Bluetooth-off reports go nowhere; a running scan still
     * finishes normally.
     */
    public void scanCallBackNull() {
        scanCallBack = null;
    }

    public ScanCallBack getScanCallBack() {
        return scanCallBack;
    }

    private boolean isScanning = false;

    public boolean isScanning() {
        return isScanning;
    }

    /**
     * Same as the three-argument form with useLocal false.
     */
    public void startScan(BleBaseActivity context, ScanCallBack scanCallBack) {
        startScan(context, scanCallBack, false);
    }

    public void startScan(BleBaseActivity context, ScanCallBack scanCallBack, boolean useLocal) {
        // A second call while a scan is running starts no scan of its own; its callback takes
        // over and gets the running scan's result.
        this.scanCallBack = scanCallBack;
        //正在扫描就不走下面逻辑
        if (isScanning)
            return;
        //清空上次搜索列表
        clearDevice();
        // Set after clearDevice, which itself resets isScanning to false.
        isScanning = true;
        //注册一下状态改变监听
        mClient.registerBluetoothStateListener(mBluetoothStateListener);

        isLocalData = false;
        SQLiteDatabase db = App.getInstance().getDataBaseHelper().getWritableDatabase();

        if (useLocal) {
            if (T_Room.getLongerTime(db) > 0) {
                isLocalData = true;
            }
        }

        // With the radio off the activity is asked to turn it on; the scan then starts from
        // mBluetoothStateListener when the radio reports open.
        if (mClient.isBluetoothOpened()) {
            //蓝牙开启后开始扫描
            performScan();
        } else {
            context.tryBluetoothOpen();
        }
    }

    public static boolean isAlvenorBLE(Beacon beacon) {
        // A Alvenor device advertises more than 3 items, and the second item's text contains
        // "AlvenorDev".
        return beacon.mItems.size() > 3 && beacon.mItems.get(1).toString().contains("AlvenorDev");
    }

    /**
     * Also calls disconnectAll, so starting a scan drops every open link and ends any registration
     * in progress by resetting isRegister.
     */
    public void clearDevice() {
        isScanning = false;
        isRegister = false;
        disconnectAll();
        sofas.clear();
        deviceAddress.clear();
        alveNorAddress.clear();
        roomMap.clear();
        writeEnities.clear();
    }

    /**
     * Length of each LE search pass in milliseconds.
     */
    private int scan_time = 2000;

    public void setBluetoothStateCallBack(BluetoothStateCallBack callBack) {
        // get() is called on the new WeakReference right away, so the field holds the callback
        // itself.
        this.bluetoothStateCallBack = new WeakReference<>(callBack).get();
    }


    /**
     * Each pass waits 750 * 2 = 1500 ms, then searches for scan_time ms. With up to three retries
     * a scan can take four passes, about 4 × 3.5 s = 14 s. A LockEvent with 0 and null is posted
     * to EventBus at once on every pass.
     */
    private void performScan() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(scan_time)
                .build();
        BluetoothContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                mClient.search(request, searchResponse);
            }
        }, 750 * 2);

        EventBus.getDefault().post(new LockEvent(0, null));
    }

    /**
     * 所有的蓝牙搜索结果都会返回到这里
     */

    public SearchResponse searchResponse = new SearchResponse() {
        /**
         * 开始扫描
         */
        @Override
        public void onSearchStarted() {
            // Reset per pass so the retry test in onSearchStopped sees only this pass's count.
            scan_find_count = 0;
        }

        /**
         * 搜索到设别
         *
         * @param device
         */
        @Override
        public void onDeviceFounded(SearchResult device) {
            // Counts every advertisement, including repeats from the same device and non-sofa
            // devices.
            scan_find_count++;
            Beacon beacon = new Beacon(device.scanRecord);
            if (isAlvenorBLE(beacon)) {
                boolean isNext = true;
                // A device already in sofas is skipped, so each address appears once per scan.
                for (Sofa s : sofas) {
                    if (s.getAddress().equals(device.getAddress())) {
                        isNext = false;
                    }
                }
                if (isNext) {
                    Log.i(TAG, beacon.toString());
                    try {
                        // sofas and alveNorAddress grow together, so registration can index both.
                        sofas.add(Sofa.parseSofa(device, !isLocalData));
                        alveNorAddress.add(device.getAddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 停止扫描
         */
        @Override
        public void onSearchStopped() {
            // Another pass runs while fewer than three retries have run and this pass saw fewer
            // than 10 advertisements. Example: 4 seen with scan_count 1 starts pass three; 12 seen
            // ends the scan at once. At the end the caller gets success if any sofa was kept, else
            // NotFindDevice, and scanCallBack is cleared so each scan reports once.
            if (scan_count < 3 && scan_find_count < 10) {
                scan_count++;
                performScan();
            } else {
                scan_count = 0;
                isScanning = false;
                if (sofas.size() == 0) {
                    if (scanCallBack != null)
                        scanCallBack.fail(NotFindDevice);
                } else {
                    if (scanCallBack != null)
                        scanCallBack.success();
                }
                scanCallBack = null;
            }
        }

        /**
         * 取消扫描
         */
        @Override
        public void onSearchCanceled() {
            // A cancelled scan reports ScanCancel and clears the callback; scan_count is left as
            // it was.
            isScanning = false;
            if (scanCallBack != null)
                scanCallBack.fail(ScanCancel);
            scanCallBack = null;
        }

    };
    /**
     * Connect timeout 3000 ms and service discovery timeout 3500 ms, used by both connect paths.
     */
    private BleConnectOptions bleConnectOptions = new BleConnectOptions.Builder()
            .setConnectTimeout(3000)
            .setServiceDiscoverTimeout(3500)
            .build();
    //连接列表
    private List<String> linkedLists = new LinkedList<>();
    //多连接回调
    public HashMap<String, ConnectCallBack> connectCallBackHashMap = new HashMap<>(16);
    /**
     * 蓝牙连接结果回调
     */
    public BleConnectResponse bleConnectResponse = new BleConnectResponse() {
        // Answers connects started by connect(). On success the profile is stored, the queue
        // cleared and notifications registered. Outside registration, command 0x01 is sent to
        // topMac and its reply, through bleNotifyResponse, decides success or fail. During
        // registration success is called straight away, because registerAllSofa's success sends
        // 0x01 itself.
        @Override
        public void onResponse(int code, BleGattProfile data) {
            if (code == 0) {//请求成功
                nowBleGattProfile = data;
                writeEnities.clear();
                registerNotify();
                if (!isRegister()) {
                    performWrite(topMac, (byte) 0x01, null);
                } else {
                    ConnectCallBack connectCallBack = connectCallBackHashMap.get(topMac);
                    connectCallBack.success();
                }
            } else {
                // Failure removes topMac from the link list, so the next connect to it starts
                // fresh.
                mClient.disconnect(topMac);
                linkedLists.remove(topMac);
                // Every failure calls the callback, except -2: a connect cancelled by this app's
                // own disconnect, which nobody waits for.
                if (code != -2) {//请求失败
                    connectCallBackHashMap.get(topMac).fail(topMac, connectFail, connectFailStr);
                }
            }
        }
    };

    /**
     * Both notification subscription and writes use the service at this position in the discovered
     * profile.
     */
    private int serviceIndex = 0;

    /**
     * 注册数据监听通知
     */
    private boolean registerNotify() {
        // Looks in that service for a characteristic with the first fixed UUID and falls back to a
        // second fixed UUID if none matches, then subscribes with bleNotifyResponse. Any
        // exception, such as an empty service list or a null profile, reports fail to the topMac
        // callback. The inner catch covers a MAC with no stored callback. Returns true only when
        // the subscribe call was made.
        try {
            UUID characters = null;
            UUID character = UUID.fromString("00001524-1212-efde-1523-785feabcd123");
            List<BleGattCharacter> gattCharacters = nowBleGattProfile.getServices().get(serviceIndex).getCharacters();
            for (BleGattCharacter gattCharacter : gattCharacters) {
                if (gattCharacter.getUuid().equals(character)) {
                    characters = gattCharacter.getUuid();
                }
            }

            if (null == characters) {
                characters = UUID.fromString("00001524-0102-0100-0000-000000000000");
            }
            mClient.notify(topMac,
                    nowBleGattProfile.getServices().get(serviceIndex).getUUID(),
                    characters,
                    bleNotifyResponse);
            return true;
        } catch (Exception e) {
            try {
                connectCallBackHashMap.get(topMac).fail(topMac, connectFail, connectFailStr);
            } catch (Exception e1) {
            }
            return false;
        }
    }

    /**
     * Reply frames share the layout write() builds: command id at index 3, payload from index 4
     * with length minus 6 bytes, and the byte three from the end read as an error code. Example:
     * an 8-byte frame gives a 2-byte payload from indices 4–5, and the error check reads index 5,
     * the last payload byte.
     */
    private BleNotifyResponse bleNotifyResponse = new BleNotifyResponse() {
        @Override
        public void onNotify(UUID service, UUID character, byte[] data) {
            // Frames shorter than offset (6) are dropped before any index is read, which also
            // guarantees index 4 exists.
            if (data == null || data.length < offset) {
                Log.i(TAG, topMac + " read: invalid frame");
                return;
            }

            // The queue head is taken as the request this reply answers. The next frame is sent
            // only when data[4] is below 5, because 5 or more is handled below as a
            // full-connections failure. If that send fails, the queue is emptied.
            WriteEnity mWriteEnity = null;
            if (writeEnities.size() > 0) {
                mWriteEnity = writeEnities.remove(0);
                if (writeEnities.size() > 0)
                    if (data[4] < 5) {
                        if (!write(writeEnities.get(0).mac, writeEnities.get(0).commandId, writeEnities.get(0).bytes)) {
                            writeEnities.clear();
                        }
                    }
            }

            if (mWriteEnity == null) {
                Log.i(TAG, topMac + " read:" + Tools.bytesToHexString(data));
            } else {
                Log.i(TAG, mWriteEnity.mac + " read:" + Tools.bytesToHexString(data));
            }

            //存在错误码
            if (data[data.length - 3] != 0) {
                // A nonzero error byte fails the callback with that byte as code and its text from
                // getMsgByByte; the queue is cleared only when the reply matched a queued entry.
                if (mWriteEnity == null) {
                    connectCallBackHashMap.get(topMac).fail(topMac, data[data.length - 3], getMsgByByte(data[data.length - 3]));
                } else {
                    connectCallBackHashMap.get(mWriteEnity.mac).fail(mWriteEnity.mac, data[data.length - 3], getMsgByByte(data[data.length - 3]));
                    writeEnities.clear();
                }
                return;
            }
            // data[4] is the first payload byte, which parseRegisterData and parseLoactionData
            // store as the connect count. This branch handles a 0x01 reply outside registration,
            // meaning the handshake sent by bleConnectResponse or a reply meant for
            // registerCallBack.
            if (data[3] == 1 && !isRegister) {
                if (data[4] >= 5) {
                    // A registerCallBack set through setRegisterCallBack gets the payload once,
                    // even at a count of 5 or more, and is then cleared.
                    if (registerCallBack != null) {
                        byte[] bytes = new byte[data.length - 6];
                        if (bytes.length > 0)
                            System.arraycopy(data, 4, bytes, 0, bytes.length);
                        registerCallBack.dataCallBack(topMac, data[3], bytes);
                        registerCallBack = null;
                    } else {
                        // With no one-shot receiver, a count of 5 or more closes the link and
                        // reports SofaConfig.device_connect_max.
                        if (mWriteEnity == null) {
                            mClient.disconnect(topMac);
                            connectCallBackHashMap.get(topMac).fail(topMac, SofaConfig.device_connect_max, getMsgByByte(SofaConfig.device_connect_max));
                        } else {
                            mClient.disconnect(mWriteEnity.mac);
                            connectCallBackHashMap.get(mWriteEnity.mac).fail(mWriteEnity.mac, SofaConfig.device_connect_max, getMsgByByte(SofaConfig.device_connect_max));
                            writeEnities.clear();
                        }
                    }
                } else {
                    if (registerCallBack != null) {
                        byte[] bytes = new byte[data.length - 6];
                        if (bytes.length > 0)
                            System.arraycopy(data, 4, bytes, 0, bytes.length);
                        registerCallBack.dataCallBack(topMac, data[3], bytes);
                        registerCallBack = null;
                    } else {
                        // Count below 5: the handshake succeeds, which is how a connect() outside
                        // registration completes.
                        if (mWriteEnity == null)
                            connectCallBackHashMap.get(topMac).success();
                        else
                            connectCallBackHashMap.get(mWriteEnity.mac).success();
                    }
                }
            } else {
                // Any other reply, and 0x01 during registration, fails with device_connect_max
                // when the count byte is above 4.
                if (data[4] > 4) {
                    if (mWriteEnity == null) {
                        mClient.disconnect(topMac);
                        connectCallBackHashMap.get(topMac).fail(topMac, SofaConfig.device_connect_max, getMsgByByte(SofaConfig.device_connect_max));
                        writeEnities.clear();
                    } else {
                        mClient.disconnect(mWriteEnity.mac);
                        connectCallBackHashMap.get(mWriteEnity.mac).fail(mWriteEnity.mac, SofaConfig.device_connect_max, getMsgByByte(SofaConfig.device_connect_max));
                        writeEnities.clear();
                    }
                } else {
                    // Example: a 10-byte frame copies 4 payload bytes from indices 4–7; a 6-byte
                    // frame gives an empty payload and skips the copy.
                    byte[] bytes = new byte[data.length - 6];
                    if (bytes.length > 0)
                        System.arraycopy(data, 4, bytes, 0, bytes.length);
                    // The payload goes to dataCallBack of the MAC's callback; this is what moves
                    // registerAllSofa and saveAllSofa to their next step.
                    if (mWriteEnity == null)
                        connectCallBackHashMap.get(topMac).dataCallBack(topMac, data[3], bytes);
                    else
                        connectCallBackHashMap.get(mWriteEnity.mac).dataCallBack(mWriteEnity.mac, data[3], bytes);
                }
            }
        }

        @Override
        public void onResponse(int code) {
            // A failed subscription clears the queue and fails the topMac callback.
            if (code != 0) {
                writeEnities.clear();
                connectCallBackHashMap.get(topMac).fail(topMac, connectFail, connectFailStr);
            }
        }
    };

    public void connect(String mac, final ConnectCallBack connectCallBack) {
        // With the radio off the caller fails at once with SofaConfig.bluetooth_not_opened and
        // nothing is stored.
        if (!mClient.isBluetoothOpened()) {
            connectCallBack.fail(mac, SofaConfig.bluetooth_not_opened, getMsgByByte(SofaConfig.bluetooth_not_opened));
            return;
        }
        topMac = mac;
        // Callbacks are keyed by MAC, and a later connect to the same MAC replaces the earlier
        // one. Replies with no queued entry are routed through topMac, set just above.
        connectCallBackHashMap.put(mac, connectCallBack);
        // The link list holds the MACs this class is linked to. Adding a second entry removes and
        // disconnects the oldest. Example: [A] plus B becomes [A, B], then A is disconnected,
        // leaving [B].
        if (!linkedLists.contains(mac)) {
            linkedLists.add(mac);
        }
        if (linkedLists.size() > 1) {
            String oldestMac = linkedLists.remove(0);
            mClient.disconnect(oldestMac);
        }
        // Status 2 means connected. A profile is needed to write, so a link with no profile is
        // dropped and connected again below.
        if (mClient.getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTED) {//已连接
            if (nowBleGattProfile != null) {
                connectCallBack.success();
                return;
            } else {
                mClient.disconnect(mac);
            }
        }
        // A connect already in flight answers through bleConnectResponse, using the callback just
        // stored.
        if (mClient.getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTING) {//正在连接
            return;
        }
        realConnect(mac);
    }

    /**
     * Synchronized on this instance, the same lock tryConnect holds.
     */
    private synchronized void realConnect(String mac) {
        mClient.connect(mac, bleConnectOptions, bleConnectResponse);
    }

    /**
     * One profile for the latest successful connect; registerNotify and write look up the service
     * and characteristics in it.
     */
    private BleGattProfile nowBleGattProfile;

    /**
     * 连接前先判断该mac的连接状态，已连接则直接回调成功，正在连接则不做处理
     *
     * @param mac
     * @param connectCallBack 保存连接的回调
     */
    public synchronized void tryConnect(final String mac, final ConnectCallBack connectCallBack) {
        // Differs from connect: Bluetooth off reports BluetoothNotOpen (257); topMac is set only
        // after the link list is trimmed; the callback is stored only when a real connect starts,
        // so an already-connected or connecting MAC keeps its earlier callback. Its own response
        // reports success once notifications are registered, with no 0x01 handshake.
        if (!mClient.isBluetoothOpened()) {
            connectCallBack.fail(mac, BluetoothNotOpen, getMsgByByte(SofaConfig.bluetooth_not_opened));
            return;
        }
        if (!linkedLists.contains(mac)) {
            linkedLists.add(mac);
        }
        if (linkedLists.size() > 1) {
            String oldestMac = linkedLists.remove(0);
            mClient.disconnect(oldestMac);
        }
        topMac = mac;
        if (mClient.getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTED) {//已连接
            if (nowBleGattProfile != null) {
                connectCallBack.success();
                return;
            } else {
                mClient.disconnect(mac);
            }
        }
        if (mClient.getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTING) {//正在连接
            return;
        }
        connectCallBackHashMap.put(mac, connectCallBack);
        mClient.connect(mac, bleConnectOptions, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // Code -2 is ignored here, as in bleConnectResponse.
                if (code != 0 && code != -2) {//请求失败
                    writeEnities.clear();
                    connectCallBack.fail(topMac, connectFail, connectFailStr);
                } else if (code == 0) {//请求成功
                    nowBleGattProfile = data;
                    // A failed notify registration has already reported fail.
                    if (registerNotify()) {
                        connectCallBack.success();
                    }
                }
            }
        });
    }

    /**
     * One-shot receiver for a 0x01 reply outside registration; bleNotifyResponse clears it after
     * the first delivery.
     */
    private DataCallBack registerCallBack;

    public void setRegisterCallBack(DataCallBack registerCallBack) {
        this.registerCallBack = registerCallBack;
    }

    /**
     * FIFO of requests; the head is the frame awaiting a reply, and the rest wait for that reply
     * to arrive.
     */
    private LinkedList<WriteEnity> writeEnities = new LinkedList<>();

    public LinkedList<WriteEnity> getWriteEnities() {
        return writeEnities;
    }

    public void performWrite(String mac, byte commandId, byte[] data) {
        // With more than 15 entries everything pending is dropped before adding, so the queue
        // never exceeds 16. Example: the 17th call clears 16 entries and its frame becomes the
        // only entry, sent at once.
        if (writeEnities.size() > 15) {//待发送队列超过15条就清空
            writeEnities.clear();
        }
        writeEnities.add(new WriteEnity(mac, commandId, data));
        // Sent only when it is the only entry; otherwise it waits for a reply to pop the head. The
        // frame goes to topMac, while the entry's mac decides which callback gets the reply.
        if (writeEnities.size() == 1)
            if (!write(topMac, commandId, data)) {
                // write returns false only when the link is not connected; the head's callback
                // then fails and the queue is emptied.
                connectCallBackHashMap.get(writeEnities.get(0).mac).fail(writeEnities.get(0).mac, connectFail, connectFailStr);
                writeEnities.clear();
            }
    }

    /**
     * Write results: 0 and -2 are ignored, and any other code fails the callback of the queue
     * head's MAC and empties the queue. Either link state leads to the same fail call.
     */
    public BleWriteResponse defaultBleWriteResponse = new BleWriteResponse() {
        @Override
        public void onResponse(int code) {
            //0为成功，-2为请求被取消
            if (code != 0 && code != -2 && writeEnities.size() > 0) {
                //0为已断开，3为正在断开
                if (mClient.getConnectStatus(writeEnities.get(0).mac) != BluetoothProfile.STATE_DISCONNECTED && mClient.getConnectStatus(writeEnities.get(0).mac) != BluetoothProfile.STATE_DISCONNECTING) {
                    connectCallBackHashMap.get(writeEnities.get(0).mac).fail(writeEnities.get(0).mac, connectFail, connectFailStr);
                } else {
                    connectCallBackHashMap.get(writeEnities.get(0).mac).fail(writeEnities.get(0).mac, connectFail, connectFailStr);
                }
                writeEnities.clear();
            }
        }
    };

    /**
     * Handles read replies like bleNotifyResponse, with four differences: it pops the head and
     * sends the next frame regardless of data[4]; it disconnects on a nonzero error byte; it has
     * no registerCallBack branch; and it clears the queue on a nonzero code.
     */
    public BleReadResponse defaultBleReadResponse = new BleReadResponse() {
        @Override
        public void onResponse(int code, byte[] data) {
            WriteEnity mWriteEnity = null;
            if (writeEnities.size() > 0) {
                mWriteEnity = writeEnities.remove(0);
                if (writeEnities.size() > 0) {
                    if (!write(writeEnities.get(0).mac, writeEnities.get(0).commandId, writeEnities.get(0).bytes)) {
                        writeEnities.clear();
                    }
                }
            }

            if (code == 0) {
                if (data == null || data.length < offset) {
                    Log.i(TAG, topMac + " read: invalid frame");
                    return;
                }
                if (mWriteEnity == null) {
                    Log.i(TAG, topMac + " read:" + Tools.bytesToHexString(data));
                } else {
                    Log.i(TAG, mWriteEnity.mac + " read:" + Tools.bytesToHexString(data));
                }

                //存在错误码
                if (data[data.length - 3] != 0) {
                    if (mWriteEnity == null) {
                        mClient.disconnect(topMac);
                        connectCallBackHashMap.get(topMac).fail(topMac, data[data.length - 3], getMsgByByte(data[data.length - 3]));
                    } else {
                        mClient.disconnect(mWriteEnity.mac);
                        connectCallBackHashMap.get(mWriteEnity.mac).fail(mWriteEnity.mac, data[data.length - 3], getMsgByByte(data[data.length - 3]));
                        writeEnities.clear();
                    }
                    return;
                }
                if (data[3] == 1 && !isRegister) {
                    if (data[4] > 4) {
                        if (mWriteEnity == null) {
                            mClient.disconnect(topMac);
                            connectCallBackHashMap.get(topMac).fail(topMac, SofaConfig.device_connect_max, getMsgByByte(SofaConfig.device_connect_max));
                        } else {
                            mClient.disconnect(mWriteEnity.mac);
                            connectCallBackHashMap.get(mWriteEnity.mac).fail(mWriteEnity.mac, SofaConfig.device_connect_max, getMsgByByte(SofaConfig.device_connect_max));
                            writeEnities.clear();
                        }
                    } else {
                        if (mWriteEnity == null)
                            connectCallBackHashMap.get(topMac).success();
                        else
                            connectCallBackHashMap.get(mWriteEnity.mac).success();
                    }
                } else {
                    if (data[4] > 4) {
                        if (mWriteEnity == null) {
                            mClient.disconnect(topMac);
                            connectCallBackHashMap.get(topMac).fail(topMac, SofaConfig.device_connect_max, getMsgByByte(SofaConfig.device_connect_max));
                        } else {
                            mClient.disconnect(mWriteEnity.mac);
                            connectCallBackHashMap.get(mWriteEnity.mac).fail(mWriteEnity.mac, SofaConfig.device_connect_max, getMsgByByte(SofaConfig.device_connect_max));
                            writeEnities.clear();
                        }
                    } else {
                        byte[] bytes = new byte[data.length - 6];
                        if (bytes.length > 0)
                            System.arraycopy(data, 4, bytes, 0, bytes.length);
                        if (mWriteEnity == null)
                            connectCallBackHashMap.get(topMac).dataCallBack(topMac, data[3], bytes);
                        else
                            connectCallBackHashMap.get(mWriteEnity.mac).dataCallBack(mWriteEnity.mac, data[3], bytes);
                    }
                }
            } else {
                writeEnities.clear();
            }
        }
    };
    /**
     * Frame overhead in bytes: two header bytes, length, command id, and two trailing bytes. It is
     * also the minimum accepted reply length.
     */
    private int offset = 6;

    /**
     * Builds a frame and hands it to the client, returning true once the write is issued; the
     * outcome arrives in defaultBleWriteResponse. Example: command 0x01 with no data gives 55 55
     * 06 01 00 00. A 12-byte save payload gives length 18, written as 0x12. Requires
     * nowBleGattProfile to be set.
     */
    public boolean write(String mac, byte commandId, byte[] data) {
        if (mClient.getConnectStatus(mac) != BluetoothProfile.STATE_CONNECTED) {//未连接
            return false;
        }
        int length = data != null ? data.length : 0;
        length = length + offset;
        byte[] bytes = new byte[length];
        bytes[0] = (byte) 0x55;
        bytes[1] = (byte) 0x55;
        // Only the low 8 bits of the length are kept.
        bytes[2] = (byte) (length & 0xFF);
        bytes[3] = commandId;
        if (length - offset > 0) System.arraycopy(data, 0, bytes, 4, data.length);
        bytes[bytes.length - 2] = (byte) 0x00;
        bytes[bytes.length - 1] = (byte) 0x00;
        UUID characters = null;
        // Characteristic choice mirrors registerNotify, using a different pair of fixed UUIDs.
        UUID character = UUID.fromString("00001525-1212-efde-1523-785feabcd123");
        List<BleGattCharacter> gattCharacters = nowBleGattProfile.getServices().get(serviceIndex).getCharacters();
        for (BleGattCharacter gattCharacter : gattCharacters) {
            if (gattCharacter.getUuid().equals(character)) {
                characters = gattCharacter.getUuid();
            }
        }
        if (null == characters) {
            characters = UUID.fromString("00001525-0102-0100-0000-000000000000");
        }
        mClient.write(mac,
                nowBleGattProfile.getServices().get(serviceIndex).getUUID(),
                characters,
                bytes,
                defaultBleWriteResponse);
        Log.i(TAG, mac + " write:" + Tools.bytesToHexString(bytes));//写入
        return true;
    }

    /**
     * True from startRegister until the walk finishes. It sends 0x01 replies to the per-device
     * callback rather than the handshake branch, and it makes bleConnectResponse report success
     * straight away.
     */
    private boolean isRegister = false;

    public boolean isRegister() {
        return isRegister;
    }

    private CommCallBack mRegisterCallBack;
    /**
     * Failed devices in the current registration walk; when it equals the sofa count, the whole
     * walk fails.
     */
    private int errCount = 0;
    /**
     * Devices that failed to connect, removed from sofas when a walk ends with some successes.
     */
    private List<Sofa> removeSofas = new ArrayList<>();

    /**
     * Starts at index 0 of alveNorAddress; with no scanned devices, get(0) throws
     * IndexOutOfBoundsException.
     */
    public void startRegister(CommCallBack commCallBack) {
        this.errCount = 0;
        isRegister = true;
        this.mRegisterCallBack = commCallBack;
        removeSofas.clear();
        registerAllSofa(0);
    }

    /**
     * Per device: connect, send 0x01, parse its reply, send 0x06, parse the location reply, then
     * move to the next index. The last index reports success after removing failed devices.
     * Example: three sofas with index 1 failing leaves [s0, s2] and reports success.
     */
    private void registerAllSofa(final int index) {
        connect(alveNorAddress.get(index), new ConnectCallBack() {
            @Override
            public void success() {
                performWrite(alveNorAddress.get(index), (byte) 0x01, null);
            }

            @Override
            public void fail(String mac, int code, String error) {
                errCount++;
                // The failed index is looked up in sofas, while the connect used alveNorAddress, so
                // this assumes the two lists line up.
                removeSofas.add(sofas.get(index));
                // Checked first, so when every device fails the caller gets the last error's code
                // and text.
                if (errCount == sofas.size()) {
                    isRegister = false;
                    if (mRegisterCallBack != null)
                        mRegisterCallBack.fail(code, error);
                } else {
                    if (index < sofas.size() - 1)
                        registerAllSofa(index + 1);
                    else {
                        sofas.removeAll(removeSofas);
                        if (mRegisterCallBack != null) {
                            //若mRegisterCallBack不为null则直接告知成功，但是要把失败的去掉
                            isRegister = false;
                            mRegisterCallBack.success();
                        }
                    }
                }
            }

            @Override
            public void dataCallBack(String mac, byte commandId, byte[] data) {
                if (commandId == 0x01) {
                    parseRegisterData(sofas.get(index), data);
                    performWrite(alveNorAddress.get(index), (byte) 0x06, null);
                } else if (commandId == 0x06) {
                    parseLoactionData(sofas.get(index), data);
                    if (index < sofas.size() - 1)
                        registerAllSofa(index + 1);
                    else if (mRegisterCallBack != null) {
                        sofas.removeAll(removeSofas);
                        isRegister = false;
                        mRegisterCallBack.success();
                    }
                } else {
                    // A reply with any other command id sends 0x06 again for the same device.
                    performWrite(alveNorAddress.get(index), (byte) 0x06, null);
                }
            }
        });
    }

    /**
     * MAC of the latest connect or tryConnect; replies that match no queued entry are attributed
     * to it.
     */
    public String topMac;

    /**
     * Payload layout: [0] connect count; a hex string built by Tools.byteToHexString from index 1
     * with argument 5; [6] and [7] lock flags, true only for exactly 0x01; [9] for both status
     * codes. Payloads under 10 bytes leave the sofa unchanged.
     */
    public void parseRegisterData(Sofa p_sofa, byte[] data) {
        if (data == null || data.length < 10) {
            return;
        }
        p_sofa.setConnectCount(data[0] & 0x0FF);
        p_sofa.setVersionInfo(Tools.byteToHexString(data, 1, 5));
        p_sofa.setLock1((data[6] & 0x0FF) == 0x01);
        p_sofa.setLock2((data[7] & 0x0FF) == 0x01);
        p_sofa.setStatusCode1((data[9] & 0x0FF));
        p_sofa.setStatusCode2((data[9] & 0x0FF));
    }

    /**
     * Needs at least 14 bytes: [0] count; a GB18030 name from index 1 with argument 8; [9]/[10]
     * slot 1 cell and direction; [11]/[12] slot 2; [13] status. A byte of 0xFF becomes -1.
     */
    private void parseLoactionData(Sofa p_sofa, byte[] data) {
        if (data == null || data.length < 14) {
            return;
        }
        p_sofa.setConnectCount(data[0] & 0x0FF);
        p_sofa.setRoomName(Tools.byteToGB18030String(data, 1, 8));
        int location1 = (data[10] & 0x0FF);
        if (location1 != 0x0FF) p_sofa.setDirection1(location1);
        else p_sofa.setDirection1(-1);
        location1 = (data[9] & 0x0FF);
        if (location1 != 0x0FF) {
            // Cells are numbered from 1 in rows of six. X gets the quotient and Y the remainder.
            // Example: cell 8 becomes 7, giving X = 1 and Y = 1, the inverse of getLoactionPoint.
            // Cell 0 gives X = 0 and Y = -1 under Java's truncating division.
            location1--;
            int locationX = location1 % 6;
            int locationY = location1 / 6;
            p_sofa.setLoaction1X(locationY);
            p_sofa.setLoaction1Y(locationX);
        } else {
            p_sofa.setLoaction1X(-1);
            p_sofa.setLoaction1Y(-1);
        }

        location1 = (data[12] & 0x0FF);
        if (location1 != 0x0FF) p_sofa.setDirection2(location1);
        else p_sofa.setDirection2(-1);
        location1 = (data[11] & 0x0FF);
        if (location1 != 0x0FF) {
            location1--;
            int locationX = location1 % 6;
            int locationY = location1 / 6;
            p_sofa.setLoaction2X(locationY);
            p_sofa.setLoaction2Y(locationX);
        } else {
            p_sofa.setLoaction2X(-1);
            p_sofa.setLoaction2Y(-1);
        }
        p_sofa.setStatusCode(data[13]);
    }

    /**
     * Maps codes 1–8 to resource texts; any other value returns an empty message. Used both for
     * reply error bytes and for SofaConfig codes.
     */
    public String getMsgByByte(byte b) {
        String msg = "";
        switch (b) {
            case 0x01:
                msg = mContext.getString(R.string.exception_lock);
                break;
            case 0x02:
                msg = mContext.getString(R.string.exception_communication_failure);
                break;
            case 0x03:
                msg = mContext.getString(R.string.exception_controller_fault);
                break;
            case 0x04:
                msg = mContext.getString(R.string.exception_busy_equipment);
                break;
            case 0x05:
                msg = mContext.getString(R.string.exception_instruction_error);
                break;
            case 0x06:
                msg = mContext.getString(R.string.exception_layout_failure);
                break;
            case 0x07:
                msg = mContext.getString(R.string.exception_connections_full);
                break;
            case 0x08:
                msg = mContext.getString(R.string.exception_bluetooth_closed);
                break;
        }
        return msg;
    }

    private CommCallBack saveCallBack;

    public void saveCallBackNull() {
        saveCallBack = null;
    }

    public void startSave(final List<Sofa> p_sofas, final String roomName, CommCallBack commCallBack) {
        // A null or empty list returns without calling the callback.
        if (p_sofas == null || p_sofas.size() == 0)
            return;
        saveCallBack = commCallBack;
        saveAllSofa(0, p_sofas, roomName);
    }

    /**
     * Connects each device in turn and writes the save frame on success. A connect failure or any
     * reply, of any command, moves to the next index. The last step reports success, so the caller
     * only learns that the walk ended; failures are never reported.
     */
    private void saveAllSofa(final int index, final List<Sofa> sofas, final String roomName) {
        connect(sofas.get(index).getAddress(), new ConnectCallBack() {
            @Override
            public void success() {
                saveSofa(sofas.get(index), roomName);
            }

            @Override
            public void fail(String mac, int code, String error) {
                if (index < sofas.size() - 1)
                    saveAllSofa(index + 1, sofas, roomName);
                else if (saveCallBack != null) {
                    saveCallBack.success();
                }
            }

            @Override
            public void dataCallBack(String mac, byte commandId, byte[] data) {
                if (commandId == SofaConfig.commandId_save) {
                    if (index < sofas.size() - 1)
                        saveAllSofa(index + 1, sofas, roomName);
                    else if (saveCallBack != null) {
                        saveCallBack.success();
                    }
                } else {
                    if (index < sofas.size() - 1)
                        saveAllSofa(index + 1, sofas, roomName);
                    else if (saveCallBack != null) {
                        saveCallBack.success();
                    }
                }
            }
        });
    }

    private void saveSofa(Sofa sofa, String roomName) {
        // The save payload is 12 bytes: the name in 0–7, then location/direction for slot 1 and
        // for slot 2. A name longer than 8 bytes is cut to whole characters that fit.
        byte[] data = new byte[12];
        try {
            // Name bytes past the encoded length stay 0. If GB18030 is unsupported, no frame is
            // queued, so this device gets no reply and the walk does not advance.
            byte[] bytes = Tools.cutGB18030(roomName, 8).getBytes("GB18030");
            for (int i = 0; i < bytes.length; i++) {
                data[i] = bytes[i];
            }
            data[8] = getLoactionPoint(sofa.getLoaction1X(), sofa.getLoaction1Y());
            // The byte cast turns a -1 direction into 0xFF, the value parseLoactionData reads back
            // as -1.
            data[9] = (byte) sofa.getDirection1();
            data[10] = getLoactionPoint(sofa.getLoaction2X(), sofa.getLoaction2Y());
            data[11] = (byte) sofa.getDirection2();
            performWrite(sofa.getAddress(), SofaConfig.commandId_save, data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Either coordinate at -1 gives 0xFF. Otherwise p = 6x + y + 1: x = 1, y = 1 gives 8, and x =
     * 0, y = 0 gives 1. The cast keeps the low 8 bits, so p = 256 becomes 0.
     */
    public static byte getLoactionPoint(int x, int y) {
        if (x == -1 || y == -1)
            return (byte) 0xFF;
        int p = 6 * x + y + 1;
        return (byte) p;
    }

    public interface BluetoothStateCallBack {
        void stateChanged(boolean openOrClosed);
    }

    public interface ScanCallBack {

        void success();

        void fail(int errCode);
    }

    /**
     * One object receives the connect result and every reply routed to its MAC.
     */
    public interface ConnectCallBack extends DataCallBack {

        void success();

        void fail(String mac, int errCode, String errDesc);

    }

    public interface CommCallBack {

        void success();

        void fail(int errCode, String errDesc);

    }

    public interface DataCallBack {
        void dataCallBack(String mac, byte commandId, byte[] data);
    }

    /**
     * A queued request: the target MAC used for callback routing, the command id, and the unframed
     * payload, which may be null.
     */
    class WriteEnity {
        public byte[] bytes;
        public byte commandId;
        public String mac;

        public WriteEnity(String mac, byte commandId, byte[] data) {
            this.mac = mac;
            this.commandId = commandId;
            this.bytes = data;
        }
    }

    /**
     * Returns the live list, which grows in step with sofas during a scan.
     */
    public List<String> getAlveNorAddress() {
        return alveNorAddress;
    }

    private List<String> alveNorAddress = new ArrayList<>();

    public BluetoothClient getmClient() {
        return mClient;
    }

    /**
     * Returns the live list, filled by scanning and trimmed when registration ends with some
     * failures.
     */
    public List<Sofa> getSofas() {
        return sofas;
    }
}
