// Stand-in for BluetoothKit's client (com.inuker.bluetooth.library.BluetoothClient). The chairs are
// devices that are not here: the ones in range are the MACs listed (comma-separated) by the system
// property stubs.bluetooth.devices. Connection state and the written payloads are kept for the
// whole process, like the real library's service; callbacks run on the main thread.
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothClient {
    private static final int REQUEST_FAILED = -1;
    private static final int STATUS_DEVICE_CONNECTED = 2;
    private static final int STATUS_DEVICE_DISCONNECTED = 0;

    /** Whether the phone's Bluetooth is on; on by default. */
    public static volatile boolean bluetoothOpened = true;

    private static final Set<String> connected = Collections.synchronizedSet(new HashSet<>());
    private static final Map<String, List<String>> written = new HashMap<>();
    private static SearchResponse searching;

    public BluetoothClient(Context context) {
    }

    /** Every payload written to the chair at this address, in order (the live list). */
    public static synchronized List<String> written(String mac) {
        return written.computeIfAbsent(mac, m -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static List<String> devicesInRange() {
        List<String> macs = new ArrayList<>();
        for (String mac : System.getProperty("stubs.bluetooth.devices", "").split(",")) {
            if (!mac.trim().isEmpty()) macs.add(mac.trim());
        }
        return macs;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isBluetoothOpened() {
        return bluetoothOpened;
    }

    public boolean openBluetooth() {
        bluetoothOpened = true;
        return true;
    }

    /** Reports onSearchStarted, each chair in range, then onSearchStopped, unless stopSearch comes first. */
    public void search(SearchRequest request, SearchResponse response) {
        searching = response;
        post(() -> {
            if (searching == response) response.onSearchStarted();
        });
        for (String mac : devicesInRange()) {
            post(() -> {
                if (searching == response) response.onDeviceFounded(new SearchResult(mac));
            });
        }
        post(() -> {
            if (searching == response) {
                searching = null;
                response.onSearchStopped();
            }
        });
    }

    public void stopSearch() {
        SearchResponse response = searching;
        searching = null;
        if (response != null) post(response::onSearchCanceled);
    }

    public void connect(String mac, BleConnectResponse response) {
        boolean inRange = bluetoothOpened && devicesInRange().contains(mac);
        if (inRange) connected.add(mac);
        post(() -> response.onResponse(inRange ? Constants.REQUEST_SUCCESS : REQUEST_FAILED,
                inRange ? new BleGattProfile() : null));
    }

    public void disconnect(String mac) {
        connected.remove(mac);
    }

    public int getConnectStatus(String mac) {
        return connected.contains(mac) ? STATUS_DEVICE_CONNECTED : STATUS_DEVICE_DISCONNECTED;
    }

    /** Keeps the payload as written to the chair at this address and reports success; may be called from any thread. */
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        written(mac).add(new String(value, StandardCharsets.UTF_8));
        post(() -> response.onResponse(Constants.REQUEST_SUCCESS));
    }
}
