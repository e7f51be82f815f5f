// Stand-in for the ironSource LevelPlay SDK (not served here): init succeeds for a non-empty app
// key; the answer is posted to the main looper. The init state lives in IronSource.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;

public class LevelPlay {
    private static final String TAG = "IronSourceStandIn";

    public enum AdFormat {
        REWARDED,
        BANNER
    }

    public static void init(@NonNull Context context, @NonNull final LevelPlayInitRequest request,
                            final LevelPlayInitListener listener) {
        final boolean hasKey = request.appKey != null && !request.appKey.isEmpty();
        Log.i(TAG, "init formats=" + request.legacyAdFormats + (hasKey ? "" : " without app key"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!hasKey) {
                    if (listener != null) {
                        listener.onInitFailed(new LevelPlayInitError(1, "Missing app key"));
                    }
                    return;
                }
                IronSource.markInitialized();
                if (listener != null) {
                    listener.onInitSuccess(new LevelPlayConfiguration());
                }
            }
        });
    }
}
