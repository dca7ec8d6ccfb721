// Stands in here for the LevelPlay ad SDK's configuration given on a successful init.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
    private final String appKey;

    LevelPlayConfiguration(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        return "LevelPlayConfiguration(appKey=" + appKey + ")";
    }
}
