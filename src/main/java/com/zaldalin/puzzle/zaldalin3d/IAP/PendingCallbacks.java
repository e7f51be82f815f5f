/*
 * Mutable pair of runnables, both null until set: one for a connection that succeeds, one for a
 * connection that fails.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

/**
 * The runnables of a caller that arrived while a connection was in progress.
 */
public class PendingCallbacks {
    public Runnable onSuccess = null;
    public Runnable onFailure = null;
}
