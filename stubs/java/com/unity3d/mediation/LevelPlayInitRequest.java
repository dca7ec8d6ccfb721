// Stands in here for the LevelPlay ad SDK's init request.
package com.unity3d.mediation;

import java.util.List;

public class LevelPlayInitRequest {
    private final String appKey;
    /**
     * This stub stores the list but never reads it, so init ignores it, while the SDK uses these
     * formats to set up the listed ad types during init.
     */
    private final List<LevelPlay.AdFormat> legacyAdFormats;

    private LevelPlayInitRequest(String appKey, List<LevelPlay.AdFormat> legacyAdFormats) {
        this.appKey = appKey;
        this.legacyAdFormats = legacyAdFormats;
    }

    String getAppKey() {
        return appKey;
    }

    public static class Builder {
        private final String appKey;
        private List<LevelPlay.AdFormat> legacyAdFormats;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> legacyAdFormats) {
            this.legacyAdFormats = legacyAdFormats;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, legacyAdFormats);
        }
    }
}
