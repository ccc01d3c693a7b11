// Stand-in for BluetoothKit's Beacon: parses a scan record into its AD structures.
package com.inuker.bluetooth.library.beacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Beacon {
    /** The scan record without its trailing zero bytes; null for a null or empty record. */
    public byte[] mBytes;
    public List<BeaconItem> mItems = new ArrayList<>();

    public Beacon(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length == 0) {
            return;
        }
        int n = scanRecord.length;
        while (n > 0 && scanRecord[n - 1] == 0) {
            n--;
        }
        mBytes = Arrays.copyOf(scanRecord, n);
        // Each structure: a length byte (counting type + data), a type byte, then len-1 data bytes.
        // Parsing stops at the first structure that is empty or starts past the end; a last
        // structure cut short by the trimming keeps what is left of its data.
        int i = 0;
        while (mBytes.length - i >= 2) {
            int len = mBytes[i];
            if (len <= 0) {
                break;
            }
            int first = i + 2;
            if (first >= mBytes.length) {
                break;
            }
            BeaconItem item = new BeaconItem();
            item.len = len;
            item.type = mBytes[i + 1] & 0xff;
            if (len > 1) {
                int end = Math.min(first + len - 1, mBytes.length);
                item.bytes = Arrays.copyOfRange(mBytes, first, end);
            }
            mItems.add(item);
            i += len + 1;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("preParse: ");
        if (mBytes != null) {
            for (byte b : mBytes) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        sb.append("\npostParse:\n");
        for (int i = 0; i < mItems.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(mItems.get(i));
        }
        return sb.toString();
    }
}
