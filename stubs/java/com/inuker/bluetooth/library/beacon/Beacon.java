// Stand-in for BluetoothKit's advertisement parser (com.inuker.bluetooth.library.beacon.Beacon):
// only logged by the app, so it shows the raw bytes.
package com.inuker.bluetooth.library.beacon;

public class Beacon {
    private final byte[] bytes;

    public Beacon(byte[] scanRecord) {
        bytes = scanRecord;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
