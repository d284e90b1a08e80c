// Stand-in for BluetoothKit's logger (com.inuker.bluetooth.library.utils.BluetoothLog).
package com.inuker.bluetooth.library.utils;

import android.util.Log;

public class BluetoothLog {
    public static void v(String msg) {
        Log.v("BluetoothKit", msg);
    }
}
