// Stand-in for BluetoothKit's constants (com.inuker.bluetooth.library.Constants).
package com.inuker.bluetooth.library;

public class Constants {
    public static final int REQUEST_SUCCESS = 0;
}
