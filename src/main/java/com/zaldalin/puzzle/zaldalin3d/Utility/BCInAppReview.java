/*
 * Runs the Play in-app review flow from static state: prepare fetches a ReviewInfo on the UI
 * thread and caches it with a timestamp, and showInMainThread launches the flow with it, then
 * drops the cache. A show requested with nothing cached sets g_isWaitingForShow and prepares, and
 * the prepare callback then shows. Finished or failed launches, and failed prepares a show waited
 * on, report through inAppReviewCompleted, which calls the listener on a new thread.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

import androidx.annotation.NonNull;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class BCInAppReview {
    /**
     * Only g_isPrepared and g_preparedTime are guarded by g_prepareLock; the other flags and the
     * cached info change without a lock, in main-thread code and Task callbacks.
     */
    private static boolean g_isPrepared = false;
    private static boolean g_isPreparing = false;
    private static boolean g_isWaitingForShow = false;
    private static boolean g_isShowing = false;
    private static ReviewInfo g_reviewInfo = null;
    private static ReviewManager g_reviewManager = null;
    private static long g_preparedTime = 0;
    private static Object g_prepareLock = new Object();
    /**
     * 1,800,000 ms is 30 minutes.
     */
    private static final long kPrepareOutdateMillis = 1800000;

    private static BCInAppReviewListener g_listener = null;
    private static final Object g_listenerLock = new Object();

    /**
     * Replaces any earlier listener, and null clears it.
     */
    public static void InitListener(BCInAppReviewListener listener) {
        synchronized (g_listenerLock) {
            g_listener = listener;
        }
    }

    public static void inAppReviewCompleted() {
        // Notify the listener off the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    BCInAppReviewListener listener = null;
                    // Copy the listener under the lock and call it outside, so a slow listener
                    // does not block InitListener.
                    synchronized (g_listenerLock) {
                        listener = g_listener;
                    }
                    if (listener != null) {
                        listener.onInAppReviewCompleted();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public static boolean isPrepareOutdated() {
        boolean outdated = false;
        synchronized (g_prepareLock) {
            // The bound is inclusive: info prepared at time t is fresh at t + 1,799,999 ms and
            // outdated at t + 1,800,000 ms.
            if (g_isPrepared && System.currentTimeMillis() - g_preparedTime >= kPrepareOutdateMillis) {
                outdated = true;
            }
        }
        return outdated;
    }

    public static boolean isPrepared() {
        // g_isPrepared and the cached info are set and cleared together, so true means usable info
        // younger than 30 minutes.
        return g_isPrepared && !isPrepareOutdated();
    }

    public static boolean isSupportInAppReview() {
        return true;
    }

    public static void onPrepareFailed() {
        // A plain prepare fails silently; callers clear g_isWaitingForShow only after this, since
        // it reads the flag.
        if (g_isWaitingForShow) {
            inAppReviewCompleted();
        }
    }

    public static void prepare() {
        BCAppActivity activity = BCAppActivity.getInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCInAppReview.prepareInMainThread();
                }
            });
        }
    }

    public static void prepareInMainThread() {
        BCAppActivity activity;
        // While a request is in flight, a new call returns at once; that request's callback still
        // honours g_isWaitingForShow.
        if (!isSupportInAppReview() || g_isPreparing || (activity = BCAppActivity.getInstance()) == null) {
            return;
        }
        // Drop earlier info so old info never stays marked as prepared.
        if (g_reviewInfo != null) {
            g_reviewInfo = null;
            synchronized (g_prepareLock) {
                g_isPrepared = false;
                g_preparedTime = 0L;
            }
        }
        // Set before the request; the callback and the exception path both clear it.
        g_isPreparing = true;
        try {
            if (g_reviewManager == null) {
                g_reviewManager = ReviewManagerFactory.create(activity);
            }
            g_reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    BCInAppReview.g_isPreparing = false;
                    if (task.isSuccessful()) {
                        BCInAppReview.g_reviewInfo = task.getResult();
                        synchronized (BCInAppReview.g_prepareLock) {
                            BCInAppReview.g_isPrepared = true;
                            BCInAppReview.g_preparedTime = System.currentTimeMillis();
                        }
                        // Clearing the flag and passing false keeps the show from looping back
                        // into prepare.
                        if (BCInAppReview.g_isWaitingForShow) {
                            BCInAppReview.g_isWaitingForShow = false;
                            BCInAppReview.showInMainThread(false);
                        }
                        return;
                    }
                    // onPrepareFailed must run before the flag is cleared, since it reads it.
                    BCInAppReview.onPrepareFailed();
                    BCInAppReview.g_isWaitingForShow = false;
                }
            });
        } catch (Exception unused) {
            onPrepareFailed();
            g_isPreparing = false;
            g_isWaitingForShow = false;
        }
    }

    /**
     * Launches the review flow; when no review info is ready yet and
     * {@code prepareIfMissing} is set, prepares first and shows afterwards.
     */
    public static void showInMainThread(boolean prepareIfMissing) {
        BCAppActivity activity;
        if (!isSupportInAppReview()) {
            inAppReviewCompleted();
        } else if ((activity = BCAppActivity.getInstance()) == null) {
            inAppReviewCompleted();
        } else if (g_reviewInfo == null) {
            if (prepareIfMissing) {
                // Set before prepare, which only posts to the UI thread, so the prepare callback
                // launches the flow later.
                g_isWaitingForShow = true;
                prepare();
            } else {
                inAppReviewCompleted();
            }
        } else {
            g_isWaitingForShow = false;
            // A second call during a launch returns without reporting; the running launch reports
            // instead.
            if (g_isShowing) {
                return;
            }
            g_isShowing = true;
            try {
                if (g_reviewManager == null) {
                    g_reviewManager = ReviewManagerFactory.create(activity);
                }
                g_reviewManager.launchReviewFlow(activity, g_reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs whether or not a review appeared; the cache is cleared, so the next
                        // show needs a new prepare.
                        BCInAppReview.g_isShowing = false;
                        BCInAppReview.g_reviewInfo = null;
                        synchronized (BCInAppReview.g_prepareLock) {
                            BCInAppReview.g_isPrepared = false;
                            BCInAppReview.g_preparedTime = 0L;
                        }
                        BCInAppReview.inAppReviewCompleted();
                    }
                });
            } catch (Exception unused) {
                g_isShowing = false;
                g_reviewInfo = null;
                synchronized (g_prepareLock) {
                    g_isPrepared = false;
                    g_preparedTime = 0L;
                }
                inAppReviewCompleted();
            }
        }
    }

    public static boolean tryToShow() {
        // true only means fresh info existed; the launch's end arrives later through
        // inAppReviewCompleted.
        if (isPrepared()) {
            BCAppActivity activity = BCAppActivity.getInstance();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BCInAppReview.showInMainThread(false);
                    }
                });
            }
            return true;
        }
        return false;
    }
}
