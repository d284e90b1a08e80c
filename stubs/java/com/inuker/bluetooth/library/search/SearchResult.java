// Stand-in for BluetoothKit's search result (com.inuker.bluetooth.library.search.SearchResult): a
// chair found in range, with an empty advertisement.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    public byte[] scanRecord = new byte[0];
    private final String address;

    public SearchResult(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
