// Stand-in for the sofas' BLE controllers, which we do not have: the "air" that BluetoothClient
// talks to. It advertises the sofas listed in a plain text file, holds the links to them, and
// delivers each sofa's answer (FakeSofa.answer) to the notify response after a write.
//
// The file's path is the system property "sofa.radio" (no property or no file: no sofas).
// One sofa a line, fields separated by blanks; '#' starts a comment; blank lines are skipped:
//
//   MAC  ADVERTISEMENT-HEX  [room=NAME] [slot1=CELL,DIR] [slot2=CELL,DIR]
//                           [locked | locked=1 | locked=2] [error=N] [conn=N] [ver=HEX10] [absent]
//
//   MAC               AA:BB:CC:DD:EE:FF (any case; reported in upper case)
//   ADVERTISEMENT-HEX the scan record as hex digits, e.g. 020106 0B09416C76656E6F72446576 ... written
//                     as one token. The app wants item 1 to be the local name "AlvenorDev" and item 3
//                     (usually type FF) to hold: byte 8 connections, 9 type (1 sofa, 2 bed, 4),
//                     10 seats, 11 motor bits, 12 feature bits, 13 lamp bits, 14-16 unused,
//                     17-22 device id, 23-24 scan time in seconds (big-endian; 0 = not in pairing time).
//                     Bytes 23-24 are then kept by the sofa: 0x03 sets them and they count down by
//                     the second.
//   room=NAME         the room name the sofa holds (one token, at most 8 bytes in GB18030); none: empty
//   slot1=CELL,DIR    layout slot 1 (slot2 likewise): CELL is the 1-based grid cell (6 a row,
//                     cell = 6*row + column + 1), DIR the direction byte, both decimal; none: unset (255)
//   locked            locked by another phone (both regions, or region 1 / 2 only): motion and
//                     memory commands get error 1, the lock/unlock command too
//   error=N           every answer carries error byte N (1 lock, 2 communication, 3 controller fault,
//                     4 busy, 5 instruction, 6 layout, 7 connections full, 8 bluetooth closed)
//   conn=N            the connection count in the answers (default 1; 5 or more: "connections full")
//   ver=HEX10         the 5 version bytes of the handshake answer (default 0100000000)
//   absent            listed but out of range: not advertised, connect fails (setPresent changes it)
//
// Example: a two-seat sofa (type 1; foot, head and waist motors; home; every lamp) in room
// "Living" with slot 1 at cell 8 (row 1, column 1), direction 1; and a bed (type 2, one place,
// foot and head motors, home + waist/foot lights, light strip) in no room. Both advertise a
// scan time of 0x0257 = 599 s:
//   C0:11:22:33:44:01 0201060B09416C76656E6F72446576030323151AFF5900C0112233440101010207011F000000A1B2C3D4E5010257 room=Living slot1=8,1
//   C0:11:22:33:44:02 0201060B09416C76656E6F72446576030323151AFF5900C01122334402010201030503000000A1B2C3D4E5020257
// (items: 02 01 06 flags | 0B 09 "AlvenorDev" | 03 03 2315 | 1A FF and 25 bytes: 5900, six bytes,
//  connections 01, device info 8 bytes, device id 6 bytes, scan time 0257)
//
// The file is read when the first BluetoothClient of an application is made (so each new
// application, e.g. each host test, starts from the file again), and again when the property or
// the file changes; a re-read drops every link. Time is SystemClock.uptimeMillis(), and all
// callbacks are posted to a main-looper Handler.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class SofaRadio {
    private static final String TAG = "SofaRadio";
    public static final String PROPERTY = "sofa.radio";

    public static final UUID SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd123");
    public static final UUID NOTIFY_CHARACTER = UUID.fromString("00001524-1212-efde-1523-785feabcd123");
    public static final UUID WRITE_CHARACTER = UUID.fromString("00001525-1212-efde-1523-785feabcd123");

    /** Time to connect and discover services for a sofa in range. */
    private static final long CONNECT_MS = 150;
    private static final long RESPONSE_MS = 10;
    private static final long ANSWER_MS = 40;

    private static SofaRadio instance;

    public static synchronized SofaRadio get() {
        if (instance == null) {
            instance = new SofaRadio();
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, FakeSofa> sofas = new LinkedHashMap<>();
    private final Map<String, Link> links = new HashMap<>();
    private Object application;
    private String loadedPath;
    private long loadedStamp;

    private static final class Link {
        final Object token = new Object();
        int state = BluetoothProfile.STATE_CONNECTING;
        final List<BleConnectResponse> waiting = new ArrayList<>();
        BleNotifyResponse notify;
    }

    private SofaRadio() {
    }

    // ---- the file ----

    /** Called by each new BluetoothClient: a new application starts the sofas from the file again. */
    synchronized void attach(Context context) {
        Object app = context != null ? context.getApplicationContext() : null;
        if (app != application) {
            application = app;
            reload();
        } else {
            refresh();
        }
    }

    /** Reads the file again if the property or the file changed. */
    synchronized void refresh() {
        String path = System.getProperty(PROPERTY);
        if (!same(path, loadedPath) || stamp(path) != loadedStamp) {
            reload();
        }
    }

    /** Reads the sofa file again: every sofa starts from its line, every link is dropped. */
    public synchronized void reload() {
        for (Link l : links.values()) {
            handler.removeCallbacksAndMessages(l.token);
            cancelWaiting(l);
        }
        links.clear();
        sofas.clear();
        loadedPath = System.getProperty(PROPERTY);
        loadedStamp = stamp(loadedPath);
        if (loadedPath == null || !new File(loadedPath).isFile()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(loadedPath), "UTF-8"))) {
            String line;
            int n = 0;
            while ((line = in.readLine()) != null) {
                n++;
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                try {
                    FakeSofa s = parse(line.split("\\s+"), now);
                    sofas.put(s.mac, s);
                } catch (RuntimeException e) {
                    Log.w(TAG, loadedPath + ":" + n + ": skipped: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + loadedPath + ": " + e);
        }
    }

    private static FakeSofa parse(String[] t, long now) {
        if (t.length < 2) {
            throw new IllegalArgumentException("needs a MAC and the advertisement hex");
        }
        String mac = t[0].toUpperCase(Locale.ROOT);
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new IllegalArgumentException("bad MAC " + t[0]);
        }
        FakeSofa s = new FakeSofa(mac, hex(t[1]), now);
        for (int i = 2; i < t.length; i++) {
            String k = t[i], v = "";
            int eq = k.indexOf('=');
            if (eq >= 0) {
                v = k.substring(eq + 1);
                k = k.substring(0, eq);
            }
            switch (k.toLowerCase(Locale.ROOT)) {
                case "room":
                    s.roomName = Arrays.copyOf(gb18030(v), 8);
                    break;
                case "slot1":
                case "slot2": {
                    String[] cd = v.split(",");
                    int cell = Integer.parseInt(cd[0].trim()) & 0xff;
                    int dir = cd.length > 1 ? Integer.parseInt(cd[1].trim()) & 0xff : 0;
                    if (k.endsWith("1")) {
                        s.cell1 = cell;
                        s.dir1 = dir;
                    } else {
                        s.cell2 = cell;
                        s.dir2 = dir;
                    }
                    break;
                }
                case "locked":
                    s.otherLock[0] = !v.equals("2");
                    s.otherLock[1] = !v.equals("1");
                    break;
                case "error":
                    s.error = Integer.parseInt(v) & 0xff;
                    break;
                case "conn":
                    s.connections = Integer.parseInt(v) & 0xff;
                    break;
                case "ver":
                    s.version = Arrays.copyOf(hex(v), 5);
                    break;
                case "absent":
                    s.present = false;
                    break;
                default:
                    throw new IllegalArgumentException("unknown field " + t[i]);
            }
        }
        return s;
    }

    private static byte[] hex(String h) {
        if (h.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits");
        }
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] gb18030(String s) {
        try {
            return s.getBytes(Charset.forName("GB18030"));
        } catch (RuntimeException e) {
            return s.getBytes(Charset.forName("UTF-8"));
        }
    }

    private static long stamp(String path) {
        if (path == null) {
            return 0;
        }
        File f = new File(path);
        return f.isFile() ? f.lastModified() * 31 + f.length() : -1;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    // ---- the radio ----

    static boolean bluetoothOn() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Takes a sofa out of range (false) or brings it back (true); its link drops when it goes. */
    public synchronized void setPresent(String mac, boolean present) {
        FakeSofa s = sofas.get(mac.toUpperCase(Locale.ROOT));
        if (s != null) {
            s.present = present;
            if (!present) {
                disconnect(s.mac);
            }
        }
    }

    /** The sofas in range and their advertisements now (none while Bluetooth is off). */
    synchronized List<Object[]> advertising() {
        List<Object[]> out = new ArrayList<>();
        if (!bluetoothOn()) {
            return out;
        }
        long now = SystemClock.uptimeMillis();
        for (FakeSofa s : sofas.values()) {
            if (s.present) {
                out.add(new Object[]{s.mac, s.advertisement(now)});
            }
        }
        return out;
    }

    /** Bluetooth went off: every link is gone. */
    synchronized void bluetoothOff() {
        for (String mac : new ArrayList<>(links.keySet())) {
            Link l = links.get(mac);
            if (l.state == BluetoothProfile.STATE_CONNECTED) {
                handler.removeCallbacksAndMessages(l.token);
                links.remove(mac);
            }
        }
    }

    private void checkBluetooth() {
        if (!bluetoothOn()) {
            bluetoothOff();
        }
    }

    private void post(Object token, long delay, Runnable r) {
        handler.postAtTime(r, token, SystemClock.uptimeMillis() + delay);
    }

    synchronized int status(String mac) {
        checkBluetooth();
        Link l = mac == null ? null : links.get(mac);
        return l == null ? BluetoothProfile.STATE_DISCONNECTED : l.state;
    }

    private static BleGattProfile profile() {
        List<BleGattCharacter> chars = new ArrayList<>();
        chars.add(new BleGattCharacter(NOTIFY_CHARACTER));
        chars.add(new BleGattCharacter(WRITE_CHARACTER));
        List<BleGattService> services = new ArrayList<>();
        services.add(new BleGattService(SERVICE, chars));
        return new BleGattProfile(services);
    }

    synchronized void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        refresh();
        checkBluetooth();
        if (!bluetoothOn() || mac == null) {
            post(null, RESPONSE_MS, connectAnswer(response, -1));
            return;
        }
        Link l = links.get(mac);
        if (l != null) {
            if (l.state == BluetoothProfile.STATE_CONNECTED) {
                post(l.token, RESPONSE_MS, connectAnswer(response, 0));
            } else if (response != null) {
                l.waiting.add(response);
            }
            return;
        }
        final Link link = new Link();
        if (response != null) {
            link.waiting.add(response);
        }
        links.put(mac, link);
        FakeSofa s = sofas.get(mac);
        // A sofa out of range fails only when the connect timeout has run out.
        long delay = s != null && s.present ? CONNECT_MS
                : Math.max(RESPONSE_MS, options != null ? options.getConnectTimeout() : 30000);
        post(link.token, delay, new Runnable() {
            @Override
            public void run() {
                finishConnect(mac, link);
            }
        });
    }

    private void finishConnect(String mac, Link link) {
        List<BleConnectResponse> told;
        int code;
        synchronized (this) {
            if (links.get(mac) != link) {
                return;
            }
            FakeSofa s = sofas.get(mac);
            if (bluetoothOn() && s != null && s.present) {
                link.state = BluetoothProfile.STATE_CONNECTED;
                code = 0;
            } else {
                links.remove(mac);
                code = -1;
            }
            told = new ArrayList<>(link.waiting);
            link.waiting.clear();
        }
        for (BleConnectResponse r : told) {
            r.onResponse(code, code == 0 ? profile() : null);
        }
    }

    private static Runnable connectAnswer(final BleConnectResponse response, final int code) {
        return new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    response.onResponse(code, code == 0 ? profile() : null);
                }
            }
        };
    }

    /** Drops the link; a connect still running is answered -2 (cancelled). */
    public synchronized void disconnect(String mac) {
        Link l = mac == null ? null : links.remove(mac);
        if (l == null) {
            return;
        }
        handler.removeCallbacksAndMessages(l.token);
        cancelWaiting(l);
    }

    /** Cancels what is still queued for the mac: a connect in progress is answered -2. */
    synchronized void clearRequests(String mac) {
        Link l = mac == null ? null : links.get(mac);
        if (l != null && l.state == BluetoothProfile.STATE_CONNECTING) {
            links.remove(mac);
            handler.removeCallbacksAndMessages(l.token);
            cancelWaiting(l);
        }
    }

    private void cancelWaiting(Link l) {
        for (BleConnectResponse r : l.waiting) {
            post(null, 0, connectAnswer(r, -2));
        }
        l.waiting.clear();
    }

    synchronized void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        checkBluetooth();
        Link l = mac == null ? null : links.get(mac);
        final boolean ok = l != null && l.state == BluetoothProfile.STATE_CONNECTED
                && SERVICE.equals(service) && NOTIFY_CHARACTER.equals(character);
        if (ok) {
            l.notify = response;
        }
        post(ok ? l.token : null, RESPONSE_MS, new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    response.onResponse(ok ? 0 : -1);
                }
            }
        });
    }

    synchronized void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        checkBluetooth();
        final Link l = mac == null ? null : links.get(mac);
        final boolean ok = l != null && l.state == BluetoothProfile.STATE_CONNECTED
                && SERVICE.equals(service) && WRITE_CHARACTER.equals(character) && value != null;
        post(ok ? l.token : null, RESPONSE_MS, new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    response.onResponse(ok ? 0 : -1);
                }
            }
        });
        if (!ok) {
            return;
        }
        final byte[] answer = sofas.get(mac).answer(value.clone(), SystemClock.uptimeMillis());
        Log.i(TAG, mac + " answers " + hexString(answer));
        post(l.token, ANSWER_MS, new Runnable() {
            @Override
            public void run() {
                BleNotifyResponse n;
                synchronized (SofaRadio.this) {
                    n = l.notify;
                }
                if (n != null) {
                    n.onNotify(SERVICE, NOTIFY_CHARACTER, answer);
                }
            }
        });
    }

    private static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
