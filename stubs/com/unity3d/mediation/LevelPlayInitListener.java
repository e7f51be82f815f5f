// Stand-in for the ironSource LevelPlay SDK (not served here): LevelPlay.init's answer, on the main
// thread.
package com.unity3d.mediation;

import androidx.annotation.NonNull;

public interface LevelPlayInitListener {
    void onInitFailed(@NonNull LevelPlayInitError levelPlayInitError);

    void onInitSuccess(@NonNull LevelPlayConfiguration levelPlayConfiguration);
}
