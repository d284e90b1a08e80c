// Stand-in for BluetoothKit's connect listener (com.inuker.bluetooth.library.connect.response).
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile data);
}
