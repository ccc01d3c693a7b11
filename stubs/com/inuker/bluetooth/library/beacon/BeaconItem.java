// Stand-in for BluetoothKit's BeaconItem: one AD structure (length, type, data) of an advertisement.
package com.inuker.bluetooth.library.beacon;

public class BeaconItem {
    /** The AD structure's length byte (type + data). */
    public int len;
    /** The AD type, 0..255. */
    public int type;
    /** The data after the type byte; null when there is none. */
    public byte[] bytes;

    /** The local name (types 0x08 and 0x09) shows as characters, any other data as hex bytes. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.format("@Len = %02X, @Type = 0x%02X", len, type));
        sb.append(" -> ");
        if (bytes != null) {
            boolean name = type == 0x08 || type == 0x09;
            for (byte b : bytes) {
                sb.append(name ? String.format("%c", (char) (b & 0xff)) : String.format("%02X ", b & 0xff));
            }
        }
        return sb.toString();
    }
}
