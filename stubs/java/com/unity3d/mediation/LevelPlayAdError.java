// Stands in here for the LevelPlay ad SDK's ad error.
package com.unity3d.mediation;

/**
 * Code, message and ad unit can be read only through toString here, while the SDK's error class
 * has getters for them.
 */
public class LevelPlayAdError {
    public static final int NOT_INITIALIZED = 509;
    public static final int NOT_READY = 510;

    private final String adUnitId;
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayAdError(adUnitId=" + adUnitId + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage + ")";
    }
}
