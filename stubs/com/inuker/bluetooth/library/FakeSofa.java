// Stand-in for one sofa's (or bed's) BLE controller: the state it keeps and the notify frame it
// answers to each frame written to it. Used by SofaRadio, which reads the sofas from a file.
//
// Frames both ways: 55 55 LEN CMD PAYLOAD... 00 00, where LEN is the whole frame's length.
// Every answer's payload is [connections, ...body..., error]: the first byte is the connection
// count and the last one the error/status byte (0 = fine, 1 locked, 5 bad instruction, 7 full...).
//   0x01 handshake      -> [conn, version x5, lock region 1, lock region 2, 0, status]
//   0x06 read layout    -> [conn, room name x8 (GB18030, zero padded), cell1, dir1, cell2, dir2, status]
//   0x05 store layout   payload [name x8, cell1, dir1, cell2, dir2] is stored, answered like 0x06
//   0x03 scan time      payload [sub, minutes]: advertised scan time becomes minutes*60-1 seconds
//                       (0 = off), counting down -> [conn, sub, seconds hi, seconds lo, status]
//   0x10 control, payload empty: lock/unlock (toggles this phone's lock on both regions; refused
//                       with error 1 if another phone locked it) -> [conn, 0x23, lock1, lock2, 0, 0, status]
//   0x10 control, payload [sub, a, b, c, d] -> [conn, sub, a, b/colour, hi/bright, lo/time, status]:
//     0x11 up / 0x12 down / 0x13 stop  [sub, region, part(1 foot, 2 head, 3 waist, 0 all), FF, FF]
//          -> [conn, sub, region, part, position hi, lo, status]; a motor moves while running
//     0x21 memory save [sub, region, part, 0, 0] -> the part's position, also kept as its memory
//     0x22 memory go-to [sub, region, part, hi, lo] -> moves there (FF FF: to the kept memory)
//     0x25 strip / 0x26 cup / 0x27 reading light set [sub, seat, colour, brightness, minutes]
//     0x2A bed light set [sub, 1, part(3 waist, 1 foot), brightness, minutes]
//     0x40 / 0x41 / 0x42 state of strip / cup / reading light  -> [conn, sub, a, colour, bright, minutes, status]
//     0x43 bed light state [sub, 1, part, 0, 0]                 -> [conn, sub, a, part, bright, minutes, status]
//   Motion and memory commands for a locked region are answered with error 1. A light is off at
//   brightness 0, and goes off by itself when its minutes have run out.
package com.inuker.bluetooth.library;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class FakeSofa {
    static final int MOTOR_MAX = 1000;
    /** Motor travel per second while up/down runs: a full stroke takes 10 s. */
    static final int MOTOR_PER_SECOND = 100;

    final String mac;
    /** The advertisement as listed (bytes 23-24 of item 3 are replaced by the scan time). */
    private final byte[] advert;
    /** Offset in advert of item 3's data byte 23, or -1 when item 3 is too short. */
    private final int scanTimeOffset;

    boolean present = true;
    byte[] roomName = new byte[8];
    int cell1 = 0xFF, dir1 = 0xFF, cell2 = 0xFF, dir2 = 0xFF;
    /** Locked by another phone, per region; this phone cannot unlock these. */
    final boolean[] otherLock = new boolean[2];
    /** Locked by this phone (the lock/unlock command). */
    boolean ownLock;
    int error;
    int connections = 1;
    byte[] version = {1, 0, 0, 0, 0};

    private int scanSeconds;
    private long scanSetAt;

    /** motors[region][part], part 1..3. */
    private final Motor[][] motors = new Motor[2][4];
    private final int[][] memory = new int[2][4];
    private final Map<Integer, Light> lights = new HashMap<>();

    FakeSofa(String mac, byte[] advert, long now) {
        this.mac = mac;
        this.advert = advert;
        this.scanTimeOffset = findScanTimeOffset(advert);
        if (scanTimeOffset >= 0) {
            scanSeconds = ((advert[scanTimeOffset] & 0xff) << 8) | (advert[scanTimeOffset + 1] & 0xff);
        }
        scanSetAt = now;
        for (int r = 0; r < 2; r++) {
            for (int p = 0; p < 4; p++) {
                motors[r][p] = new Motor();
                memory[r][p] = -1;
            }
        }
    }

    private static int findScanTimeOffset(byte[] adv) {
        int i = 0;
        for (int item = 0; i + 1 < adv.length; item++) {
            int len = adv[i] & 0xff;
            if (len == 0) {
                return -1;
            }
            if (item == 3) {
                int at = i + 2 + 23;
                return (at + 1 < adv.length && at + 1 <= i + len) ? at : -1;
            }
            i += len + 1;
        }
        return -1;
    }

    int scanTime(long now) {
        long elapsed = Math.max(0, now - scanSetAt) / 1000;
        return (int) Math.max(0, scanSeconds - elapsed);
    }

    /** The scan record this sofa advertises now. */
    byte[] advertisement(long now) {
        byte[] a = advert.clone();
        if (scanTimeOffset >= 0) {
            int s = scanTime(now);
            a[scanTimeOffset] = (byte) (s >> 8);
            a[scanTimeOffset + 1] = (byte) s;
        }
        return a;
    }

    private boolean locked(int region) {
        return ownLock || otherLock[region];
    }

    /** Region byte 1 or 2 to index 0 or 1 (anything else counts as region 1). */
    private static int region(int b) {
        return b == 2 ? 1 : 0;
    }

    /** The notify frame this sofa sends back for the frame written to it. */
    byte[] answer(byte[] f, long now) {
        boolean valid = f != null && f.length >= 6 && (f[0] & 0xff) == 0x55 && (f[1] & 0xff) == 0x55
                && (f[2] & 0xff) == (f.length & 0xff) && f[f.length - 2] == 0 && f[f.length - 1] == 0;
        int cmd = f != null && f.length > 3 ? f[3] & 0xff : 0;
        if (!valid) {
            return frame(cmd, new byte[0], 5);
        }
        if (error != 0) {
            return frame(cmd, new byte[0], error);
        }
        byte[] p = Arrays.copyOfRange(f, 4, f.length - 2);
        switch (cmd) {
            case 0x01:
                return frame(cmd, concat(version, new byte[]{
                        (byte) (locked(0) ? 1 : 0), (byte) (locked(1) ? 1 : 0), 0}), 0);
            case 0x06:
                return frame(cmd, layout(), 0);
            case 0x05:
                if (p.length < 12) {
                    return frame(cmd, new byte[0], 5);
                }
                roomName = Arrays.copyOf(p, 8);
                cell1 = p[8] & 0xff;
                dir1 = p[9] & 0xff;
                cell2 = p[10] & 0xff;
                dir2 = p[11] & 0xff;
                return frame(cmd, layout(), 0);
            case 0x03: {
                if (p.length < 2) {
                    return frame(cmd, new byte[0], 5);
                }
                int minutes = p[1] & 0xff;
                scanSeconds = minutes > 0 ? minutes * 60 - 1 : 0;
                scanSetAt = now;
                int s = scanTime(now);
                return frame(cmd, new byte[]{p[0], (byte) (s >> 8), (byte) s}, 0);
            }
            case 0x10:
                return control(p, now);
            default:
                return frame(cmd, new byte[0], 5);
        }
    }

    private byte[] layout() {
        return concat(roomName, new byte[]{(byte) cell1, (byte) dir1, (byte) cell2, (byte) dir2});
    }

    private byte[] control(byte[] p, long now) {
        final int cmd = 0x10;
        if (p.length == 0) {
            if (otherLock[0] || otherLock[1]) {
                return frame(cmd, lockBody(), 1);
            }
            ownLock = !ownLock;
            return frame(cmd, lockBody(), 0);
        }
        if (p.length != 5) {
            return frame(cmd, new byte[0], 5);
        }
        int sub = p[0] & 0xff, a = p[1] & 0xff, b = p[2] & 0xff, c = p[3] & 0xff, d = p[4] & 0xff;
        int r = region(a);
        switch (sub) {
            case 0x11:
            case 0x12:
            case 0x13: {
                if (locked(r)) {
                    return frame(cmd, new byte[]{p[0], p[1], p[2], 0, 0}, 1);
                }
                int dir = sub == 0x11 ? 1 : sub == 0x12 ? -1 : 0;
                for (int part = 1; part <= 3; part++) {
                    if (b == 0 || b == part) {
                        motors[r][part].run(dir, now);
                    }
                }
                return motorAnswer(p, r, b, now);
            }
            case 0x21: {
                if (locked(r)) {
                    return frame(cmd, new byte[]{p[0], p[1], p[2], 0, 0}, 1);
                }
                for (int part = 1; part <= 3; part++) {
                    if (b == 0 || b == part) {
                        memory[r][part] = motors[r][part].position(now);
                    }
                }
                return motorAnswer(p, r, b, now);
            }
            case 0x22: {
                if (locked(r)) {
                    return frame(cmd, new byte[]{p[0], p[1], p[2], 0, 0}, 1);
                }
                int target = c * 256 + d;
                for (int part = 1; part <= 3; part++) {
                    if (b == 0 || b == part) {
                        int to = target == 0xFFFF ? memory[r][part] : target;
                        if (to >= 0) {
                            motors[r][part].moveTo(to, now);
                        }
                    }
                }
                return motorAnswer(p, r, b, now);
            }
            case 0x25:
            case 0x26:
            case 0x27: {
                Light l = light(sub, now);
                l.set(b, c, d, now);
                return frame(cmd, new byte[]{p[0], p[1], (byte) l.colour, (byte) l.bright, (byte) l.minutes}, 0);
            }
            case 0x2A: {
                Light l = light(0x2A00 | b, now);
                l.set(l.colour, c, d, now);
                return frame(cmd, new byte[]{p[0], p[1], p[2], (byte) l.bright, (byte) l.minutes}, 0);
            }
            case 0x40:
            case 0x41:
            case 0x42: {
                Light l = light(sub - 0x40 + 0x25, now);
                return frame(cmd, new byte[]{p[0], p[1], (byte) l.colour, (byte) l.bright, (byte) l.minutes}, 0);
            }
            case 0x43: {
                Light l = light(0x2A00 | b, now);
                return frame(cmd, new byte[]{p[0], p[1], p[2], (byte) l.bright, (byte) l.minutes}, 0);
            }
            default:
                return frame(cmd, new byte[0], 5);
        }
    }

    private byte[] lockBody() {
        return new byte[]{0x23, (byte) (locked(0) ? 1 : 0), (byte) (locked(1) ? 1 : 0), 0, 0};
    }

    /** [sub, region, part, position hi, lo]; for part 0 (all) the foot's position. */
    private byte[] motorAnswer(byte[] p, int r, int part, long now) {
        int pos = motors[r][part >= 1 && part <= 3 ? part : 1].position(now);
        return frame(0x10, new byte[]{p[0], p[1], p[2], (byte) (pos >> 8), (byte) pos}, 0);
    }

    private Light light(int key, long now) {
        Light l = lights.get(key);
        if (l == null) {
            l = new Light();
            lights.put(key, l);
        }
        l.expire(now);
        return l;
    }

    private byte[] frame(int cmd, byte[] body, int status) {
        byte[] payload = new byte[body.length + 2];
        payload[0] = (byte) connections;
        System.arraycopy(body, 0, payload, 1, body.length);
        payload[payload.length - 1] = (byte) status;
        byte[] out = new byte[payload.length + 6];
        out[0] = 0x55;
        out[1] = 0x55;
        out[2] = (byte) out.length;
        out[3] = (byte) cmd;
        System.arraycopy(payload, 0, out, 4, payload.length);
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(a, 0, a.length);
        o.write(b, 0, b.length);
        return o.toByteArray();
    }

    /** One actuator: a position 0..MOTOR_MAX that changes while it runs up or down. */
    private static final class Motor {
        int pos;
        int dir;
        long since;

        int position(long now) {
            long p = pos + (long) dir * MOTOR_PER_SECOND * Math.max(0, now - since) / 1000;
            return (int) Math.max(0, Math.min(MOTOR_MAX, p));
        }

        void run(int newDir, long now) {
            pos = position(now);
            since = now;
            dir = newDir;
        }

        void moveTo(int to, long now) {
            pos = Math.max(0, Math.min(MOTOR_MAX, to));
            since = now;
            dir = 0;
        }
    }

    /** One light: colour, brightness (0 = off) and its timer in minutes. */
    private static final class Light {
        int colour = 1;
        int bright;
        int minutes;
        long setAt;

        void set(int colour, int bright, int minutes, long now) {
            this.colour = colour;
            this.bright = bright;
            this.minutes = bright > 0 ? minutes : 0;
            this.setAt = now;
        }

        void expire(long now) {
            if (bright > 0 && minutes > 0 && now - setAt >= minutes * 60000L) {
                bright = 0;
                minutes = 0;
            }
        }
    }
}
