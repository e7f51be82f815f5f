// Stand-in for the ironSource LevelPlay SDK (not served here): the app key and legacy ad formats
// that LevelPlay.init reads.
package com.unity3d.mediation;

import java.util.ArrayList;
import java.util.List;

public class LevelPlayInitRequest {
    final String appKey;
    final List<LevelPlay.AdFormat> legacyAdFormats;

    private LevelPlayInitRequest(String appKey, List<LevelPlay.AdFormat> legacyAdFormats) {
        this.appKey = appKey;
        this.legacyAdFormats = legacyAdFormats;
    }

    public static class Builder {
        private final String appKey;
        private List<LevelPlay.AdFormat> legacyAdFormats = new ArrayList<>();

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> adFormats) {
            this.legacyAdFormats = new ArrayList<>(adFormats);
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, legacyAdFormats);
        }
    }
}
