// Stands in here for the LevelPlay ad SDK's init error.
package com.unity3d.mediation;

public class LevelPlayInitError {
    static final int INVALID_APP_KEY = 2000;

    private final int errorCode;
    private final String errorMessage;

    LevelPlayInitError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "LevelPlayInitError(errorCode=" + errorCode + ", errorMessage=" + errorMessage + ")";
    }
}
