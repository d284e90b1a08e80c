// Stand-in for BluetoothKit's GATT profile (com.inuker.bluetooth.library.model); the app never reads it.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
