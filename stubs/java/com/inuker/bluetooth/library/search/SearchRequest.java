// Stand-in for BluetoothKit's search request (com.inuker.bluetooth.library.search.SearchRequest):
// the stand-in client reports the chairs in range whatever the scan plan.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    public static class Builder {
        public Builder searchBluetoothLeDevice(int duration, int times) {
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration) {
            return this;
        }

        public Builder searchBluetoothClassicDevice(int duration) {
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest();
        }
    }
}
