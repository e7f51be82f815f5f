/*
 * Wraps the IronSource/LevelPlay mediation SDK to start it, load and show interstitial and
 * rewarded video ads, and pass every outcome to one AdIronSourceListener. The static entry points
 * can be called from any thread. They either read state directly or post work to the BCAppActivity
 * UI thread, which then calls the instance methods on the singleton. Init must come first, because
 * every prepare call returns false until the SDK reports success. Separate lock objects guard the
 * state shared between SDK callback threads and callers: init flags, cache flags with timestamps,
 * and the reward/close pairing. Each listener notification runs on a fresh thread, and its
 * exceptions are swallowed.
 */
package com.zaldalin.puzzle.bigcoolad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCLifecycleListener;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCLifecycleManager;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton reached through getInstance. It implements BCLifecycleListener so that, once Init
 * registers it, it receives activity pause and resume and forwards them to IronSource.
 */
public class AdIronSource implements BCLifecycleListener {
    /**
     * Milliseconds the LevelPlay.init call in doInit may block before OnBlockTimeDetected is
     * reported. For example, a call taking 7200 ms exceeds 6000 and reports 7.2 seconds.
     */
    public static final long kANRTimeCheck = 6000;

    public static AdIronSource _instance = null;
    public static Object _instanceLock = new Object();

    public BCAppActivity _appActivity = null;

    /**
     * Only the LevelPlay init callbacks set this, and every prepare call returns false while it is
     * false. Together with _isIniting it makes Init run once; a failed init clears both so Init
     * can run again.
     */
    public boolean _isInited = false;
    public boolean _isIniting = false;
    public final Object _initingLock = new Object();

    /**
     * doInit sets this after the init call returns, and onCallbackInitCompleted clears it once it
     * reports, so OnInitCompleted fires at most once per measurement. _blockTimeDetected holds
     * that duration in seconds.
     */
    public boolean _isBlockTimeDetected = false;
    public float _blockTimeDetected = 0f;

    public String _appKey = null;
    /**
     * Set in Init. True means rewarded video is loaded by hand through prepareVideo, with load and
     * expiry timestamps; false means the SDK caches on its own and only the cached flag matters.
     */
    public boolean _isAutoCacheDisabled = false;
    /**
     * Receives every notification; while it is null, notifications are dropped.
     */
    public AdIronSourceListener _listener = null;

    public boolean _isActivityLifecycleRegistered = false;

    //广告事件
    public boolean _isInterstitialListenerRegistered = false;
    public boolean _isVideoListenerRegistered = false;
    public boolean _isImpressionListenerRegistered = false;

    //插页广告
    public boolean _isInterstitialCached = false;
    /**
     * Epoch milliseconds when the interstitial became cached; isCachedInterstitialOutdated treats
     * it as expired 50 minutes later. Zero when nothing is cached.
     */
    public long _interstitialCachedDate = 0;
    /**
     * Epoch milliseconds when a load was requested; zero means no load is in flight. Load success,
     * load failure or the 120-second timeout clears it.
     */
    public long _interstitialLoadDate = 0;
    public String _interstitialID = null;
    /**
     * createAdInterstitial creates this on the first prepareInterstitial after init, and it is
     * kept for reuse. It stays null when no interstitial ID was given.
     */
    public LevelPlayInterstitialAd _adInterstitial = null;
    public final Object _interstitialCacheLock = new Object();

    //视频广告
    public boolean _isVideoCached = false;
    /**
     * Same roles as the interstitial timestamps, but the video expiry and timeout checks apply
     * only in manual-cache mode.
     */
    public long _videoCachedDate = 0;
    public long _videoLoadDate = 0;
    public final Object _videoCacheLock = new Object();

    /**
     * Pair used to emit OnVideoCompleted only after both the reward and the close callback have
     * arrived, in either order. showVideo resets both before each show.
     */
    public boolean _isVideoPlayFinished = false;
    public boolean _isVideoDidClose = false;
    public final Object _videoPlayStatusLock = new Object();

    //同意广告统计API
    public static void adConsent(boolean consent) {
        // Passes the consent value straight to IronSource and touches no instance state.
        IronSource.setConsent(consent);
    }

    //单键模式
    public static AdIronSource getInstance() {
        // Creates the single instance under _instanceLock, so concurrent first calls from the
        // static helpers get the same object.
        synchronized (_instanceLock) {
            if (_instance == null) {
                _instance = new AdIronSource();
            }
            return _instance;
        }
    }

    //显示 IronSource Test Suite
    public static void showIronSourceTestSuite() {
        BCAppActivity bcAppActivity = BCAppActivity.getInstance();
        bcAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Metadata is set before launching, and both steps run in order on the UI thread.
                IronSource.setMetaData("is_test_suite", "enable");
                IronSource.launchTestSuite(BCAppActivity.getInstance());
            }
        });
    }

    /**
     * Entry point for init from any thread. Without a BCAppActivity it reports OnInitFailed on a
     * new thread and returns. Otherwise Init runs on the UI thread, which serialises concurrent
     * calls. Exceptions thrown here are swallowed and produce no callback.
     */
    public static void staticInit(final String appKey, final String interstitialId, final boolean enableImpressionListener,
                               final boolean disableAutoCache, final AdIronSourceListener listener) {
        try {
            final BCAppActivity bcAppActivity = BCAppActivity.getInstance();
            if (bcAppActivity == null) {
                Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.OnInitFailed();
                            }
                        } catch (Exception ep) {}
                    }
                });
                mThread.start();
                return;
            }

            bcAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getInstance().Init(bcAppActivity, appKey, interstitialId, enableImpressionListener, disableAutoCache, listener);
                }
            });
        } catch (Exception ep) {}
    }

    /**
     * The static queries wrap the instance checks and turn any exception into false. Callers on
     * any thread get an answer from current state without going through the UI thread.
     */
    public static boolean staticIsInterstitialLoading() {
        try {
            return getInstance().isInterstitialLoading();
        } catch (Exception ep) {}
        return false;
    }

    public static boolean staticIsInterstitialReady() {
        try {
            return getInstance().isInterstitialReady();
        } catch (Exception ep) {}
        return false;
    }

    public static boolean staticIsVideoLoading() {
        try {
            if (getInstance().isVideoLoading()) {
                return true;
            }
        } catch (Exception ep) {}
        return false;
    }

    public static boolean staticIsVideoReady() {
        try {
            return getInstance().isVideoReady();
        } catch (Exception ep) {}
        return false;
    }

    /**
     * Posts prepareInterstitial to the UI thread. A true result only means the work was posted,
     * not that a load started or will succeed; false means there was no activity.
     */
    public static boolean staticPrepareInterstitial() {
        try {
            Activity activity = BCAppActivity.getInstance();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getInstance().prepareInterstitial();
                    }
                });
                return true;
            }
        } catch (Exception ep) {}
        return false;
    }

    /**
     * Like staticPrepareInterstitial, but a false from prepareVideo becomes OnVideoFailedToLoad.
     * prepareVideo returns false in auto-cache mode, before init and on an exception, so all of
     * those reach the listener as load failures.
     */
    public static boolean staticPrepareVideo() {
        try {
            Activity activity = BCAppActivity.getInstance();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdIronSource mSdk = AdIronSource.getInstance();
                        if (!mSdk.prepareVideo()) {
                            mSdk.onCallbackVideoFailedToLoad();
                        }
                    }
                });
                return true;
            }
        } catch (Exception ep) {}
        return false;
    }

    /**
     * Returns the readiness seen on the caller's thread, while the show itself runs later on the
     * UI thread. The ad can change state in between, and a false return does not cancel the posted
     * show attempt.
     */
    public static boolean staticShowInterstitial() {
        try {
            final AdIronSource mSdk = AdIronSource.getInstance();
            final boolean can_show = mSdk.isInterstitialReady();

            Activity mActivity = BCAppActivity.getInstance();
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSdk.showInterstitial();
                    }
                });

                return can_show;
            }
        } catch (Exception ep) {}

        return false;
    }

    /**
     * Returns readiness taken before posting. If the video was ready but showVideo then fails,
     * OnVideoFailedToOpen is reported. If it was not ready, the false return is the only signal.
     * With no activity, the failure is reported directly.
     */
    public static boolean staticShowVideo() {
        try {
            final AdIronSource mSdk = AdIronSource.getInstance();
            final boolean can_show = mSdk.isVideoReady();

            Activity mActivity = BCAppActivity.getInstance();
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean is_success = mSdk.showVideo();
                        if (can_show && !is_success) {
                            mSdk.onCallbackVideoFailedToShow();
                        }
                    }
                });
                return can_show;
            } else {
                mSdk.onCallbackVideoFailedToShow();
            }
        } catch (Exception ep) {}
        return false;
    }

    /**
     * Runs once. The guard makes later calls return until a failed init clears both flags. Fields
     * are stored first, listeners are registered before the SDK starts, and the blocking doInit
     * runs on its own thread. The interstitial object is not created here; prepareInterstitial
     * creates it.
     */
    public void Init(final BCAppActivity appActivity, final String appKey, final String interstitialId, boolean enableImpressionListener,
                                final boolean disableAutoCache, final AdIronSourceListener listener) {
        if (_isInited || _isIniting) return;

        _appKey = appKey;
        _interstitialID = interstitialId;
        _appActivity = appActivity;
        _isAutoCacheDisabled = disableAutoCache;
        _listener = listener;

        // Block-time state is reset together with _isIniting, so onCallbackInitCompleted cannot
        // report a measurement from an earlier attempt.
        synchronized (_initingLock) {
            _isIniting = true;
            _isBlockTimeDetected = false;
            _blockTimeDetected = 0f;
        }

        //主Activity声明周期接管
        registerActivityLifecycle();

        //视频事件
        if (_isAutoCacheDisabled) {
            // The mode decides which SDK callbacks drive load results: onAdReady and
            // onAdLoadFailed for manual caching, onAdAvailable and onAdUnavailable for automatic
            // caching.
            registerManualCacheVideoListener();
        } else {
            registerAutoCacheVideoListener();
        }

        //广告价值统计
        if (enableImpressionListener) {
            registerImpressionListener();
        }

        // LevelPlay.init may block. Running it off the UI thread keeps the activity responsive
        // while doInit measures how long the call took.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doInit();
            }
        });
        mThread.start();
    }

    /**
     * Does nothing if the ad object exists or no ID was set. The listener forwards each SDK event
     * to the matching onInterstitialAd handler, which updates cache state and notifies the app.
     */
    public void createAdInterstitial() {
        if (_adInterstitial != null) {
            return;
        }
        if (_interstitialID == null) {
            return;
        }

        _adInterstitial = new LevelPlayInterstitialAd(_interstitialID);
        _adInterstitial.setListener(new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                onInterstitialAdLoaded();
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
                onInterstitialAdFailedToLoad();
            }

            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                onInterstitialAdShowed();
            }

            @Override
            public void onAdDisplayFailed(LevelPlayAdError levelPlayAdError, LevelPlayAdInfo levelPlayAdInfo) {
                onInterstitialAdFailedToShow();
            }

            @Override
            public void onAdClosed(LevelPlayAdInfo levelPlayAdInfo) {
                onInterstitialAdDidClose();
            }
        });
    }

    /**
     * Calls LevelPlay.init and measures how long that call blocks. Completion has two sides: the
     * success callback sets _isInited, and the measurement below sets _isBlockTimeDetected. Both
     * sides call onCallbackInitCompleted, and only the call that finds both flags true reports
     * OnInitCompleted. Init failure clears both init flags and reports OnInitFailed.
     */
    public void doInit() {
        //异步操作，防止ANR
        long block_ms = 0;
        long blockTime = System.currentTimeMillis();

        // Rewarded and banner are passed as legacy formats; interstitials go through the
        // LevelPlayInterstitialAd object instead.
        List<LevelPlay.AdFormat> adFormats = new ArrayList<LevelPlay.AdFormat>();
        adFormats.add(LevelPlay.AdFormat.REWARDED);
        adFormats.add(LevelPlay.AdFormat.BANNER);
        LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(_appKey)
                .withLegacyAdFormats(adFormats)
                .build();
        LevelPlay.init(_appActivity, initRequest, new LevelPlayInitListener() {
            @Override
            public void onInitFailed(@NonNull LevelPlayInitError levelPlayInitError) {
                synchronized (_initingLock) {
                    _isInited = false;
                    _isIniting = false;
                }
                onCallbackInitFailed();
            }

            @Override
            public void onInitSuccess(@NonNull LevelPlayConfiguration levelPlayConfiguration) {
                synchronized (_initingLock) {
                    _isInited = true;
                    _isIniting = false;
                }
                onCallbackInitCompleted();
            }
        });

        block_ms = System.currentTimeMillis() - blockTime;
        synchronized (_initingLock) {
            // Stored in seconds. For example, a block_ms of 2500 gives 2.5f, which is later passed
            // to OnInitCompleted.
            _blockTimeDetected = (float) (block_ms / 1000.0);
            _isBlockTimeDetected = true;
        }
        // Reported apart from completion, and only when the call blocked longer than
        // kANRTimeCheck.
        if (block_ms > kANRTimeCheck) {
            onCallbackBlockTimeDetected(_blockTimeDetected);
        }
        // Returns without reporting if the success callback has not arrived yet; that callback
        // then performs the report.
        onCallbackInitCompleted();
    }

    /**
     * True once a cached interstitial is older than 50 minutes (3,000,000 ms). For example, an ad
     * cached at t and checked at t+51 min gives true. The result is false when nothing is cached.
     */
    public boolean isCachedInterstitialOutdated() {
        try {
            if (_isInterstitialCached) {
                long timegap = System.currentTimeMillis() - _interstitialCachedDate;
                if (timegap > 50 * 60 * 1000) {
                    return true;
                }
            }
            return false;
        } catch (Exception ep) {}
        return false;
    }

    /**
     * Applies only in manual-cache mode; in auto-cache mode it always returns false and freshness
     * is left to the SDK.
     */
    public boolean isCachedVideoOutdated() {
        try {
            if (_isAutoCacheDisabled && _isVideoCached) {
                long timegap = System.currentTimeMillis() - _videoCachedDate;
                if (timegap > 50 * 60 * 1000) {
                    return true;
                }
            }
            return false;
        } catch (Exception ep) {}
        return false;
    }

    /**
     * True while a load request is pending and under 120 seconds old. The timeout check also
     * clears _interstitialLoadDate, so a stale load is forgotten the first time it is queried
     * after 120 s.
     */
    public boolean isInterstitialLoading() {
        synchronized (_interstitialCacheLock) {
            if (_interstitialLoadDate <= 0) {
                return false;
            }
            if (isLoadInterstitialTimeout()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ready needs the cached flag, an ad object and a cache under 50 minutes old. It does not ask
     * the SDK's isAdReady, unlike showInterstitial.
     */
    public boolean isInterstitialReady() {
        synchronized (_interstitialCacheLock) {
            if (!_isInterstitialCached) {
                return false;
            }
            if (_adInterstitial == null) {
                return false;
            }
            if (isCachedInterstitialOutdated()) {
                return false;
            }
        }
        return true;
    }

    /**
     * On timeout this zeroes _interstitialLoadDate, so the next call returns false and
     * prepareInterstitial may start a new load. For example, a load at t checked at t+121 s
     * returns true, and every later call returns false.
     */
    public boolean isLoadInterstitialTimeout() {
        try {
            if (_interstitialLoadDate > 0) {
                long timegap = System.currentTimeMillis() - _interstitialLoadDate;
                if (timegap > 120 * 1000) {
                    _interstitialLoadDate = 0;
                    return true;
                }
            }
            return false;
        } catch (Exception ep) {}
        return false;
    }

    /**
     * Same 120-second rule for video, applied only in manual-cache mode; on timeout it zeroes
     * _videoLoadDate.
     */
    public boolean isPreparingVideoTimeout() {
        try {
            if (_isAutoCacheDisabled && _videoLoadDate > 0) {
                long timegap = System.currentTimeMillis() - _videoLoadDate;
                if (timegap > 120 * 1000) {
                    _videoLoadDate = 0;
                    return true;
                }
            }
            return false;
        } catch (Exception ep) {}
        return false;
    }

    /**
     * In manual mode, loading means a request is pending and has not timed out. In auto mode the
     * SDK loads on its own after init, so loading is assumed whenever no video is cached; before
     * init the result is false.
     */
    public boolean isVideoLoading() {
        synchronized (_videoCacheLock) {
            if (_isAutoCacheDisabled) {
                if (_videoLoadDate <= 0) {
                    return false;
                }
                if (isPreparingVideoTimeout()) {
                    return false;
                }
            } else {
                if (!_isInited) {         //等待初始化
                    return false;
                }
                if (_isVideoCached) {     //已经缓存
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Manual mode also requires the cache to be under 50 minutes old. Auto mode trusts the cached
     * flag that the availability callbacks maintain.
     */
    public boolean isVideoReady() {
        boolean result = false;
        synchronized (_videoCacheLock) {
            if (_isAutoCacheDisabled) {
                if (!_isVideoCached) {
                    result = false;
                } else if (isCachedVideoOutdated()) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = _isVideoCached;
            }
        }
        return result;
    }

    /**
     * Called directly on the init thread, unlike the other notifications, which start their own
     * thread.
     */
    public void onCallbackBlockTimeDetected(float mBlockTime) {
        try {
            if (_listener != null) {
                _listener.OnBlockTimeDetected(mBlockTime);
            }
        } catch (Exception ep) {}
    }

    /**
     * The flag check and reset happen in one synchronized block. Whichever of doInit or the
     * success callback first sees both flags clears _isBlockTimeDetected, and the other call then
     * returns.
     */
    public void onCallbackInitCompleted() {
        synchronized (_initingLock) {
            if (!_isBlockTimeDetected || !_isInited) {
                return;
            }
            _isBlockTimeDetected = false; // init thread or init callback: only the first one reports
        }

        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                float blockTime = 0.0f;
                synchronized (_initingLock) {
                    // Read under the lock because doInit writes it on another thread.
                    blockTime = _blockTimeDetected;
                }
                try {
                    if (_listener != null) {
                        _listener.OnInitCompleted(blockTime);
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    /**
     * Each notification here and below runs on a newly started thread and swallows listener
     * exceptions, so listener code runs off the thread that raised the event. Notifications
     * started back to back have no guaranteed delivery order.
     */
    public void onCallbackInitFailed() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInitFailed();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackInterstitialDidClose() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInterstitialClosed();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackInterstitialDidLoad() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInterstitialLoaded();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackInterstitialDidShow() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInterstitialOpened();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackInterstitialFailedToLoad() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnInterstitialFailedToLoad();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    /**
     * Null names from the impression data become empty strings, so the listener always receives
     * non-null values.
     */
    public void onCallbackPaidEvent(final double revenue, final String adNetworkName, final String adUnitName, final String instanceName) {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        String ad_network = adNetworkName != null ? adNetworkName : "";
                        String ad_unit = adUnitName != null ? adUnitName : "";
                        String instance_name = instanceName != null ? instanceName : "";
                        _listener.OnPaidEvent(revenue, ad_network, ad_unit, instance_name);
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackVideoCompleted() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoCompleted();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackVideoDidClose() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoClosed();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackVideoDidLoad() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoLoaded();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackVideoDidShow() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoOpened();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackVideoFailedToLoad() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoFailedToLoad();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onCallbackVideoFailedToShow() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (_listener != null) {
                        _listener.OnVideoFailedToOpen();
                    }
                } catch (Exception ep) {}
            }
        });
        mThread.start();
    }

    public void onInterstitialAdDidClose() {
        onCallbackInterstitialDidClose();
    }

    /**
     * Clears all interstitial cache state, including the pending load time, so
     * isInterstitialLoading turns false and the next prepare starts fresh.
     */
    public void onInterstitialAdFailedToLoad() {
        synchronized (_interstitialCacheLock) {
            _isInterstitialCached = false;
            _interstitialCachedDate = 0;
            _interstitialLoadDate = 0;
        }
        onCallbackInterstitialFailedToLoad();
    }

    public void onInterstitialAdFailedToShow() {
        //等待关闭
    }

    /**
     * Starts a fresh 50-minute expiry window and ends the pending load.
     */
    public void onInterstitialAdLoaded() {
        synchronized (_interstitialCacheLock) {
            _isInterstitialCached = true;
            _interstitialCachedDate = System.currentTimeMillis();
            _interstitialLoadDate = 0;
        }
        onCallbackInterstitialDidLoad();
    }

    public void onInterstitialAdShowed() {
        onCallbackInterstitialDidShow();
    }

    /**
     * Forwarded from BCLifecycleManager after registerActivityLifecycle; SDK exceptions are
     * ignored.
     */
    @Override
    public void onPause(Activity activity) {
        try {
            IronSource.onPause(activity);
        } catch (Exception ep) {}
    }

    @Override
    public void onResume(Activity activity) {
        try {
            IronSource.onResume(activity);
        } catch (Exception ep) {}
    }

    /**
     * Always reports close. If the reward already arrived, it resets both flags and starts
     * OnVideoCompleted before OnVideoClosed. Otherwise _isVideoDidClose stays set so a later
     * reward can report completion. For example, with close before reward, close reports only
     * OnVideoClosed and the reward then reports OnVideoCompleted.
     */
    public void onVideoAdClosed() {
        boolean isVideoPlayFinished = false;
        synchronized (_videoPlayStatusLock) {
            _isVideoDidClose = true;
            if (_isVideoPlayFinished) {
                _isVideoPlayFinished = false;
                _isVideoDidClose = false;
                isVideoPlayFinished = true;
            }
        }

        if (isVideoPlayFinished) {
            onCallbackVideoCompleted();
        }
        onCallbackVideoDidClose();
    }

    /**
     * Mirror of onVideoAdClosed: it reports completion only if the close already arrived, and
     * otherwise leaves _isVideoPlayFinished set for the close handler. A reward without a close
     * reports nothing until showVideo resets the pair.
     */
    public void onVideoAdEarnedReward() {
        boolean isVideoPlayFinished = false;

        synchronized (_videoPlayStatusLock) {
            _isVideoPlayFinished = true;
            if (_isVideoDidClose) {
                _isVideoPlayFinished = false;
                _isVideoDidClose = false;
                isVideoPlayFinished = true;
            }
        }

        if (isVideoPlayFinished) {
            onCallbackVideoCompleted();
        }
    }

    /**
     * Clears all video cache state, including the pending load time, before reporting the failure.
     */
    public void onVideoAdFailedToLoad() {
        synchronized (_videoCacheLock) {
            _isVideoCached = false;
            _videoCachedDate = 0;
            _videoLoadDate = 0;
        }
        onCallbackVideoFailedToLoad();
    }

    public void onVideoAdFailedToShow() {
        onCallbackVideoFailedToShow();
    }

    /**
     * Starts a fresh 50-minute expiry window and ends the pending load.
     */
    public void onVideoAdLoaded() {
        synchronized (_videoCacheLock) {
            _isVideoCached = true;
            _videoCachedDate = System.currentTimeMillis();
            _videoLoadDate = 0;
        }
        onCallbackVideoDidLoad();
    }

    public void onVideoAdShowed() {
        onCallbackVideoDidShow();
    }

    //准备广告数据：如果缓存的广告已经过期，则重新加载
    public boolean prepareInterstitial() {
        // Returns true when a load is pending or was just started. It returns false before init,
        // without an ad object, and when an ad is already ready; the ready case still reports
        // OnInterstitialLoaded. The order of steps is: expire an old cache, adopt an ad the SDK
        // already holds, create the ad object if missing, keep a pending load under 120 s, and
        // otherwise stamp a new load time and call loadAd.
        try {
            synchronized (_initingLock) {
                if (!_isInited) {         //等待初始化
                    return false;
                }
            }
            if (isCachedInterstitialOutdated()) {
                synchronized (_interstitialCacheLock) {
                    _isInterstitialCached = false;
                    _interstitialCachedDate = 0;
                    _interstitialLoadDate = 0;
                }
            }
            if (_adInterstitial != null) {
                if (_adInterstitial.isAdReady()) {
                    synchronized (_interstitialCacheLock) {
                        _isInterstitialCached = true;
                        // Keeps the original cache time when the ad was already known, so repeated
                        // prepares do not extend its 50-minute life.
                        if (_interstitialCachedDate == 0) {
                            _interstitialCachedDate = System.currentTimeMillis();
                        }
                        _interstitialLoadDate = 0;
                    }
                    onCallbackInterstitialDidLoad();
                    return false;
                }
            }
            if (_adInterstitial == null) {
                createAdInterstitial();
            }
            // Skips a duplicate loadAd while a request is under 120 s old; a timed-out request
            // falls through and is replaced.
            if (_interstitialLoadDate > 0) {
                if (!isLoadInterstitialTimeout()) {
                    return true;
                }
            }
            synchronized (_interstitialCacheLock) {
                _interstitialLoadDate = System.currentTimeMillis();
                _isInterstitialCached = false;
                _interstitialCachedDate = 0;
            }
            if (_adInterstitial == null) {
                return false;
            }
            _adInterstitial.loadAd();
            return true;
        } catch (Exception ep) {
            // Any exception drops the pending-load mark so the next prepare can retry.
            _interstitialLoadDate = 0;
        }
        return false;
    }

    /**
     * Manual-cache counterpart of prepareInterstitial. It returns false in auto-cache mode, before
     * init and on an exception. Unlike the interstitial path, an already available video returns
     * true after reporting OnVideoLoaded. Availability comes from
     * IronSource.isRewardedVideoAvailable instead of an ad object.
     */
    public boolean prepareVideo() {
        try {
            if (!_isAutoCacheDisabled) {
                return false;
            }
            synchronized (_initingLock) {
                if (!_isInited) { //等待初始化
                    return false;
                }
            }
            if (isCachedVideoOutdated()) {
                synchronized (_videoCacheLock) {
                    _isVideoCached = false;
                    _videoCachedDate = 0;
                    _videoLoadDate = 0;
                }
            }
            //预加载
            if (IronSource.isRewardedVideoAvailable()) {
                synchronized (_videoCacheLock) {
                    _isVideoCached = true;
                    if (_videoCachedDate == 0) {
                        _videoCachedDate = System.currentTimeMillis();
                    }
                    _videoLoadDate = 0;
                }
                onCallbackVideoDidLoad();
                return true;
            }
            if (_videoLoadDate > 0) {
                if (!isPreparingVideoTimeout()) {
                    return true;
                }
            }
            synchronized (_videoCacheLock) {
                _videoLoadDate = System.currentTimeMillis();
                _isVideoCached = false;
                _videoCachedDate = 0;
            }
            // The result arrives through the manual listener's onAdReady or onAdLoadFailed.
            IronSource.loadRewardedVideo();
            return true;
        } catch (Exception ep) {
            _videoLoadDate = 0;
        }
        return false;
    }

    /**
     * Shares its registered flag with registerAutoCacheVideoListener, so only the first of the two
     * ever installs a listener. Clicks are ignored.
     */
    public void registerManualCacheVideoListener() {
        if (_isVideoListenerRegistered) {
            return;
        }
        _isVideoListenerRegistered = true;

        IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                onVideoAdLoaded();
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                onVideoAdShowed();
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                onVideoAdFailedToShow();
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                onVideoAdEarnedReward();
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                onVideoAdClosed();
            }

            @Override
            public void onAdLoadFailed(IronSourceError ironSourceError) {
                onVideoAdFailedToLoad();
            }
        });
    }

    /**
     * The flag keeps the instance from being added to BCLifecycleManager twice when Init runs
     * again after a failed init.
     */
    public void registerActivityLifecycle() {
        if (_isActivityLifecycleRegistered) {
            return;
        }
        _isActivityLifecycleRegistered = true;
        BCLifecycleManager.addListener(this);
    }

    /**
     * In auto-cache mode, availability changes drive the cached flag: available marks it cached,
     * and unavailable clears it and reports a load failure.
     */
    public void registerAutoCacheVideoListener() {
        if (_isVideoListenerRegistered) {
            return;
        }
        _isVideoListenerRegistered = true;

        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                onVideoAdLoaded();
            }

            @Override
            public void onAdUnavailable() {
                onVideoAdFailedToLoad();
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                onVideoAdShowed();
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                onVideoAdFailedToShow();
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                onVideoAdEarnedReward();
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                onVideoAdClosed();
            }
        });
    }

    /**
     * Forwards only impressions with non-zero revenue as OnPaidEvent; errors while reading the
     * data are swallowed.
     */
    public void registerImpressionListener() {
        if (_isImpressionListenerRegistered) {
            return;
        }
        _isImpressionListenerRegistered = true;

        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                if (impressionData != null) {
                    try {
                        double revenue = impressionData.getRevenue();
                        if (revenue != 0) {
                            String adNetwork = impressionData.getAdNetwork();
                            String adUnit = impressionData.getAdUnit();
                            String instanceName = impressionData.getInstanceName();
                            onCallbackPaidEvent(revenue, adNetwork, adUnit, instanceName);
                        }
                    } catch (Exception e) {}
                }
            }
        });
    }

    /**
     * Checks the SDK's isAdReady, not the cached flag. Cache state is cleared before showAd, so
     * readiness checks return false while the ad is on screen and a later prepare loads a new one.
     * The pending-load time is left unchanged.
     */
    public boolean showInterstitial() {
        try {
            if (_adInterstitial == null || !_adInterstitial.isAdReady()) {
                return false;
            }

            BCAppActivity activity = BCAppActivity.getInstance();
            if (activity == null) {
                return false;
            }

            //再显示广告的一瞬间，就要立刻清除缓存状态
            synchronized (_interstitialCacheLock) {
                _isInterstitialCached = false;
                _interstitialCachedDate = 0;
            }
            _adInterstitial.showAd(activity);
            return true;
        } catch (Exception ep) {}
        return false;
    }

    /**
     * Clears the cached flag before checking availability, so even a call that shows nothing
     * leaves isVideoReady false until a new load is seen. The reward/close pair is reset just
     * before showing, so flags left by an earlier show cannot trigger OnVideoCompleted.
     */
    public boolean showVideo() {
        try {
            //再显示广告的一瞬间，就要立刻清除缓存状态
            synchronized (_videoCacheLock) {
                _videoCachedDate = 0;
                _isVideoCached = false;
            }
            if (IronSource.isRewardedVideoAvailable()) {
                synchronized (_videoPlayStatusLock) {
                    _isVideoPlayFinished = false;
                    _isVideoDidClose = false;
                }
                IronSource.showRewardedVideo();
                return true;
            }
        } catch (Exception ep) {}
        return false;
    }
}
