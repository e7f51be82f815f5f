// Stand-in for the ironSource LevelPlay SDK (not served here): handed over on init success; it
// carries nothing.
package com.unity3d.mediation;

public class LevelPlayConfiguration {
}
