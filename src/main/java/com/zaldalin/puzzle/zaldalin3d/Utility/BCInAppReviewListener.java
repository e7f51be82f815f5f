/*
 * Tells the game's scripts that an in-app review request has finished.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

/**
 * Handed in by the game's scripts through BCInAppReview.InitListener.
 */
public interface BCInAppReviewListener {
    void onInAppReviewCompleted();
}
