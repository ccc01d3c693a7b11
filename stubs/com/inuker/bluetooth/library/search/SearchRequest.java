// Stand-in for BluetoothKit's SearchRequest: a list of LE search rounds, each with its duration.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {
    private final List<Integer> durations;

    private SearchRequest(List<Integer> durations) {
        this.durations = durations;
    }

    /** The durations (ms) of the LE rounds, in order. */
    public List<Integer> getDurations() {
        return durations;
    }

    public static class Builder {
        private final List<Integer> durations = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int durationMs) {
            durations.add(durationMs);
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(durations));
        }
    }
}
