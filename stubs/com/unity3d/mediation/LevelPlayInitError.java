// Stand-in for the ironSource LevelPlay SDK (not served here): why init failed.
package com.unity3d.mediation;

public class LevelPlayInitError {
    private final int code;
    private final String message;

    public LevelPlayInitError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LevelPlayInitError{code=" + code + ", message=" + message + "}";
    }
}
