/*
 * Manages ad consent for one activity. It calls c() on a c_2 object to refresh consent info, then
 * uses the status from a() and the flag from b() to decide whether to mark consent completed, load
 * the first-run form or preload an options form. It also reads IABTCF strings from default shared
 * preferences and turns them into per-platform statuses, caching both the strings and the results.
 * Groups of fields are guarded by separate lock objects. Work that touches forms or the c_2 object
 * is posted with runOnUiThread. Listener callbacks each run on a new thread. The usual order is
 * prepare() to request an update, prepare() again to load the form once status 2 is known, then
 * showConsentAlert once isConsentRequiredAndReady is true.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.zaldalin.puzzle.bigcoolad.consent.AdConsentConstants.ConsentStatus;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsentConstants.UMPPlatformAddtlID;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsentConstants.UMPPlatformID;
import com.zaldalin.puzzle.bigcoolad.consent.AdConsentConstants.UMPPlatformVendorID;

import w0.a_2;
import w0.b_2;
import w0.c_2;
import w0.d_2;
import w0.e_2;
import w0.f_2;

public class AdConsent {
	private final Object m_initLock = new Object();
	Activity m_activity = null;
	private AdConsentListener m_listener = null;
	
	/**
	 * Package-private so ConsentFormShowTask and ConsentFormDismissListener can take it. It guards
	 * m_isCompleted, both update flags, m_consentInformation, m_isLoadingForm and m_consentForm.
	 */
	final Object m_consentInfoLock = new Object();
	/**
	 * Only ever set to true in the code shown. That happens on status 1 or 3, on status 2 with b()
	 * false after an update without error, or when the dismiss listener finds isReadyForAds true.
	 */
	boolean m_isCompleted = false;
	/**
	 * Set by updateConsentInfoCompleted unless the update failed while b() was false. Until then,
	 * prepare and the options paths keep asking for a new update.
	 */
	private boolean m_isInfoUpdated = false;
	private boolean m_isInfoUpdating = false;
	c_2 m_consentInformation = null;
	private boolean m_isLoadingForm = false;
	b_2 m_consentForm = null;
	
	private final Object m_optionsFormLock = new Object();
	private boolean m_isLoadingOptionsForm = false;
	/**
	 * When the options form finishes loading, this decides whether it is shown at once or only
	 * announced through onConsentUpdateFormDidCache.
	 */
	private boolean m_isWaitingToShowOptionsForm = false;
	private AdConsentAlertListener m_optionsAlertListener = null;
	private b_2 m_optionsConsentForm = null;
	
	private final Object m_consentStringLock = new Object();
	private String m_consentString = null;
	private String m_vendorConsentString = null;
	private String m_addtlConsentString = null;
	/**
	 * Decimal IDs parsed from the second "~" segment of the additional-consent string, kept so
	 * later lookups skip re-splitting.
	 */
	private ArrayList<String> m_addtlConsentIDs = null;
	
	private final Object m_consentStatusLock = new Object();
	/**
	 * Keyed by platform ID, with ConsentStatus values. Emptied only by clearConsentString.
	 */
	private Map<Integer, Integer> m_venderStatusCache = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> m_addtlStatusCache = new HashMap<Integer, Integer>();
	
	private final Object m_debugLock = new Object();
	/**
	 * Created lazily by enableTestAndAddTestDevice. When non-null, its b() result goes into the
	 * parameters of every later update request.
	 */
	private a_2.a_3 m_debugConsentBuilder = null;
	
	public static boolean IsSupportAdmobMediation() {
		return true;
	}
	public static boolean isSupportUMPAdConsent() {
		return true;
	}
	
	/*
	 * Methods
	 */
	
	public AdConsent(Activity activity, AdConsentListener listener) {
		synchronized (m_initLock) {
			m_activity = activity;
			m_listener = listener;
		}
	}
	
	public boolean IsUMPConsentCompleted() {
		synchronized (m_consentInfoLock) {
			return m_isCompleted;
		}
	}
	
	public void enableTestAndAddTestDevice(String testDeviceId) {
		synchronized (m_debugLock) {
			if (m_debugConsentBuilder == null) {
				m_debugConsentBuilder = new a_2.a_3(m_activity);
			}
			
			m_debugConsentBuilder.c(1);
			// An empty ID is skipped, but the builder is still created and c(1) still applied.
			if (!TextUtils.isEmpty(testDeviceId)) {
				m_debugConsentBuilder.a(testDeviceId);
			}
		}
	}
	
	/**
	 * The vendor result wins only when it is Consent; otherwise any known additional result
	 * overrides it. Example: vendor NotConsent with additional Consent gives Consent, while vendor
	 * NotConsent with additional Unknow gives NotConsent.
	 */
	public int getConsentStatus(int purposeId) {// Result 0: unknown, 1: consented, 2: not consented
		int vendorStatus = getVendorStatus(purposeId);
		if (vendorStatus == ConsentStatus.Consent) {
			return vendorStatus;
		}
		int additionalStatus = getAddtlStatus(purposeId);
		if (additionalStatus != ConsentStatus.Unknow) {
			return additionalStatus;
		}
		return vendorStatus;
	}
	
	/**
	 * Any non-null value, including "" read when the key is missing, stays cached until
	 * clearConsentString. The prefs are read only when a() is 3.
	 */
	public String getConsentString() {// TCFv2
		synchronized (m_consentStringLock) {
			if (m_consentString != null) {
				return m_consentString;
			}
		}
		c_2 consentInformation = null;
		synchronized (m_consentInfoLock) {
			// Only the reference is copied under the lock, so the a() call and the prefs read
			// happen without holding it.
			consentInformation = m_consentInformation;
			if (consentInformation == null) {
				return null;
			}
		}
		
		if (consentInformation.a() == 3) {// StatusObtained
			try {
				Context context = m_activity.getApplicationContext();
				// Matches the name Android uses for an app's default shared preferences file.
				String sharePrefName = context.getPackageName() + "_preferences";
				SharedPreferences prefs = context.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
				synchronized (m_consentStringLock) {
					m_consentString = prefs.getString("IABTCF_TCString", "");
				}
			} catch (Exception e) {
				
			}
		}
		
		return m_consentString;
	}
	
	public boolean isConsentObtained() {
		synchronized (m_consentInfoLock) {
			c_2 consentInformation = m_consentInformation;
			return (consentInformation != null && consentInformation.a() == 3);
		}
	}
	
	public boolean isConsentObtainedAndAccepted() {
		return isConsentObtained() && isConsentAccepted();
	}
	
	public boolean isConsentObtainedAndRejected() {
		return isConsentObtained() && isConsentRejected();
	}
	
	/**
	 * Returns true only when an options form is already cached. Otherwise it starts an info update
	 * (if none is running and none has succeeded) or an options-form load, then returns false, so
	 * callers are expected to poll again.
	 */
	public boolean isConsentRejectedAndReadyAgain() {
		boolean isNeedUpdate = false;
		synchronized (m_consentInfoLock) {
			isNeedUpdate = !m_isInfoUpdated && (m_consentInformation == null || !m_consentInformation.b());
		}
		if (isNeedUpdate) {
			synchronized (m_consentInfoLock) {
				if (m_isInfoUpdating) {
					return false;
				}
			}
			
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doUpdateConsentInfo();
				}
			});
			return false;
		}
		
		// Showing again needs status 3, b() true and at least one of the two platforms checked by
		// isConsentRejected not at Consent.
		boolean canShow = false;
		synchronized (m_consentInfoLock) {
			canShow = m_consentInformation != null && m_consentInformation.a() == 3;
			canShow = canShow && m_consentInformation.b();
			canShow = canShow && isConsentRejected();
		}
		if (canShow) {
			boolean isLoadingConsentForm = false;
			synchronized (m_optionsFormLock) {
				if (m_optionsConsentForm != null) {
					return true;
				}
				isLoadingConsentForm = m_isLoadingOptionsForm;
			}
			if (!isLoadingConsentForm) {
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadOptionsForm(false, null);
					}
				});
			}
		}
		return false;
	}
	
	/**
	 * True only after a recorded update with status 2, b() true and a loaded first-run form, which
	 * is exactly what showConsentAlert requires.
	 */
	public boolean isConsentRequiredAndReady() {
		synchronized (m_consentInfoLock) {
			return m_isInfoUpdated && m_consentInformation != null && m_consentInformation.a() == 2 && m_consentInformation.b() && m_consentForm != null;
		}
	}
	
	public boolean isConsentUpdateFormCached() {
		synchronized (m_optionsFormLock) {
			return m_optionsConsentForm != null;
		}
	}
	
	/**
	 * Returns false before completion and for status 1. With status 3 the answer is b(); status 2
	 * or any other value gives false.
	 */
	public boolean isOptionsRequired() {
		synchronized (m_consentInfoLock) {
			if (!m_isCompleted || (m_consentInformation == null || m_consentInformation.a() == 1)) {
				return false;
			}
			if (m_consentInformation.a() == 3) {
				return m_consentInformation.b();
			}
		}
		return false;
	}
	
	/**
	 * Completion short-circuits everything. Otherwise, after an update, statuses 1 and 3 are
	 * ready, and status 2 is ready only when b() is false.
	 */
	public boolean isReadyForAds() {
		synchronized (m_consentInfoLock) {
			if (m_isCompleted) {
				return true;
			}
			if (!m_isInfoUpdated || m_consentInformation == null) {
				return false;
			}
			if (m_consentInformation.a() == 1) {
				return true;
			}
			if (m_consentInformation.a() == 3) {
				return true;
			}
			if (m_consentInformation.a() == 2) {
				return !m_consentInformation.b();
			}
			return false;
		}
	}
	
	public void prepare() {
		boolean isNeedUpdate = true;
		synchronized (m_consentInfoLock) {
			// Status 0 also forces a new update, even if one was recorded.
			isNeedUpdate = !m_isInfoUpdated || m_consentInformation == null || m_consentInformation.a() == 0;
		}
		if (isNeedUpdate) {
			synchronized (m_consentInfoLock) {
				// A quick exit only; doUpdateConsentInfo checks the flag again under the lock
				// before starting.
				if (m_isInfoUpdating) {
					return;
				}
			}
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					doUpdateConsentInfo();
				}
			});
			return;
		}
		synchronized (m_consentInfoLock) {
			if (m_isLoadingForm) {
				return;
			}
		}
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread; no form is loaded when one is cached or the status is not
				// 2.
				if (m_consentForm != null || m_consentInformation.a() != 2) {
					return;
				}
				loadForm();
			}
		});
	}
	
	/**
	 * Returning true only means the show task was posted. If the form is gone by then, the failure
	 * arrives through alertListener.
	 */
	public boolean showConsentAlert(AdConsentAlertListener alertListener) {
		if (!isConsentRequiredAndReady()) {
			return false;
		}
		m_activity.runOnUiThread(new ConsentFormShowTask(this, alertListener));
		return true;
	}
	
	/**
	 * A cached form is shown directly. Without a recorded update, an update is started (unless one
	 * is running) and failure is reported at once. Otherwise the form loads with isWaiting true so
	 * it shows as soon as it arrives.
	 */
	public void showOptionsUpdateConsentAlert(final AdConsentAlertListener alertListener) {
		if (!isOptionsRequired()) {
			onCallbackConsentAlertShowFailed(alertListener);
			return;
		}
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_optionsConsentForm != null) {
					showOptionsForm(alertListener);
					return;
				}
				boolean isUpdated = false;
				boolean isNeedUpdate = false;
				synchronized (m_consentInfoLock) {
					isUpdated = m_isInfoUpdated;
					isNeedUpdate = !m_isInfoUpdated && !m_isInfoUpdating;
				}
				if (!isUpdated) {
					if (isNeedUpdate) {
						doUpdateConsentInfo();
					}
					onCallbackConsentAlertShowFailed(alertListener);
					return;
				}
				loadOptionsForm(true, alertListener);
			}
		});
	}
	
	/*
	 * Inner Methods
	 */
	
	final void clearConsentString() {
		synchronized (m_consentStringLock) {
			m_consentString = null;
			m_vendorConsentString = null;
			m_addtlConsentString = null;
			m_addtlConsentIDs = null;
		}
		synchronized (m_consentStatusLock) {
			m_venderStatusCache.clear();
			m_addtlStatusCache.clear();
		}
	}
	
	/**
	 * The updating flag is set under the lock first, so posts queued by several callers start only
	 * one request. Both callbacks clear it before handing the error flag to
	 * updateConsentInfoCompleted.
	 */
	private void doUpdateConsentInfo() {// Call on UI thread.
		synchronized (m_consentInfoLock) {
			if (m_isInfoUpdating) {return;}
			m_isInfoUpdating = true;
		}
		
		d_2 params = null;
		synchronized (m_debugLock) {
			params = m_debugConsentBuilder != null ? new d_2.a_2().c(false).b(m_debugConsentBuilder.b()).a() : new d_2.a_2().c(false).a();
		}
		
		synchronized (m_consentInfoLock) {
			if (m_consentInformation == null) {
				// The c_2 object is created once and reused for all later updates.
				m_consentInformation = f_2.a(m_activity);
			}
		}
		m_consentInformation.c(m_activity, params, new c_2.b_2() {
			@Override
			public void onConsentInfoUpdateSuccess() {
				synchronized (m_consentInfoLock) {
					m_isInfoUpdating = false;
				}
				updateConsentInfoCompleted(false);
			}
		}, new c_2.a_2() {
			@Override
			public void onConsentInfoUpdateFailure(@NonNull e_2 requestConsentError) {
				synchronized (m_consentInfoLock) {
					m_isInfoUpdating = false;
				}
				updateConsentInfoCompleted(true);
			}
		});
		
		// The status already known before the request finishes lets completion be reported
		// immediately instead of waiting for a callback.
		if (m_consentInformation.a() == 1 || m_consentInformation.a() == 3) {// StatusNotRequired or StatusObtained
			synchronized (m_consentInfoLock) {
				m_isCompleted = true;
			}
			onCallbackConsentCompleted();
		}
	}
	
	private String getAddtlConsentString() {// AC
		synchronized (m_consentStringLock) {
			if (m_addtlConsentString != null) {
				return m_addtlConsentString;
			}
		}
		c_2 consentInformation = null;
		synchronized (m_consentInfoLock) {
			consentInformation = m_consentInformation;
			if (consentInformation == null) {
				return null;
			}
		}
		if (consentInformation.a() == 3) {// StatusObtained
			try {
				Context context = m_activity.getApplicationContext();
				String sharePrefName = context.getPackageName() + "_preferences";
				SharedPreferences prefs = context.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
				synchronized (m_consentStringLock) {
					m_addtlConsentString = prefs.getString("IABTCF_AddtlConsent", "");
				}
			} catch (Exception e) {
				
			}
		}
		
		return m_addtlConsentString;
	}
	
	/**
	 * Platforms mapped to None here never get an additional-consent status, so getAddtlStatus
	 * returns Unknow for them.
	 */
	private int getAddtlID(int purposeId) {
		switch (purposeId) {
			case UMPPlatformID.Google:
				return UMPPlatformAddtlID.None;
			case UMPPlatformID.IronSource:
				return UMPPlatformAddtlID.IronSource;
			case UMPPlatformID.UnityAds:
				return UMPPlatformAddtlID.UnityAds;
			case UMPPlatformID.Meta:
				return UMPPlatformAddtlID.Meta;
			case UMPPlatformID.Mintegral:
				return UMPPlatformAddtlID.None;
			case UMPPlatformID.Liftoff:
				return UMPPlatformAddtlID.Liftoff;
			case UMPPlatformID.FyberDT:
				return UMPPlatformAddtlID.None;
			case UMPPlatformID.Pangle:
				return UMPPlatformAddtlID.None;
			case UMPPlatformID.Inmobi:
				return UMPPlatformAddtlID.None;
			default:
				break;
		}
		return UMPPlatformAddtlID.None;
	}
	
	/**
	 * Lookup order is status cache, then the parsed ID list, then parsing the string. Example:
	 * "2~7.89~dv.33" yields IDs ["7","89"], so ID 89 is Consent and 33 is NotConsent, because only
	 * the second segment is read.
	 */
	private int getAddtlStatus(int purposeId) {
		try {
			synchronized (m_consentStatusLock) {
				if (!m_addtlStatusCache.isEmpty()) {
					Integer cacheAddtlStatus = m_addtlStatusCache.get(purposeId);
					if (cacheAddtlStatus != null) {
						return cacheAddtlStatus.intValue();
					}
				}
			}
			
			int addtlId = getAddtlID(purposeId);
			// Returned without caching, so such IDs are re-evaluated on each call.
			if (addtlId == UMPPlatformAddtlID.None) {
				return ConsentStatus.Unknow;
			}
			
			int addtlStatus = ConsentStatus.Unknow;
			synchronized (m_consentStringLock) {
				if (m_addtlConsentIDs != null) {
					addtlStatus = m_addtlConsentIDs.contains(Integer.toString(addtlId)) ? ConsentStatus.Consent : ConsentStatus.NotConsent;
				}
			}
			
			if (addtlStatus != ConsentStatus.Unknow) {
				synchronized (m_consentStatusLock) {
					m_addtlStatusCache.put(purposeId, addtlStatus);
				}
				return addtlStatus;
			}
			
			String addtlConsentString = getAddtlConsentString();
			if (!TextUtils.isEmpty(addtlConsentString)) {
				String[] addtlCategories = addtlConsentString.split("~");
				// A string with no "~" caches Unknow, which the cache check above then returns
				// until clearConsentString.
				if (addtlCategories == null || addtlCategories.length <= 1) {
					synchronized (m_consentStatusLock) {
						m_addtlStatusCache.put(purposeId, addtlStatus);
					}
					return addtlStatus;
				}
				
				String[] addtlIDs = addtlCategories[1].split("\\.");
				
				synchronized (m_consentStringLock) {
					m_addtlConsentIDs = new ArrayList<String>(Arrays.asList(addtlIDs));
					addtlStatus = m_addtlConsentIDs.contains(Integer.toString(addtlId)) ? ConsentStatus.Consent : ConsentStatus.NotConsent;
				}
				
				synchronized (m_consentStatusLock) {
					m_addtlStatusCache.put(purposeId, addtlStatus);
				}
				return addtlStatus;
			}
			
			// A null or empty string is not cached, so the next call retries, for example after
			// status 3 is reached.
			return ConsentStatus.Unknow;
		} catch (Exception e) {
			
		}
		return ConsentStatus.Unknow;
	}
	
	/**
	 * Platforms mapped to None here have no position in the vendor bit string and get Unknow from
	 * getVendorStatus.
	 */
	private int getVenderID(int purposeId) {
		switch (purposeId) {
			case UMPPlatformID.Google:
				return UMPPlatformVendorID.Google;
			case UMPPlatformID.IronSource:
				return UMPPlatformVendorID.None;
			case UMPPlatformID.UnityAds:
				return UMPPlatformVendorID.None;
			case UMPPlatformID.Meta:
				return UMPPlatformVendorID.None;
			case UMPPlatformID.Mintegral:
				return UMPPlatformVendorID.Mintegral;
			case UMPPlatformID.Liftoff:
				return UMPPlatformVendorID.Liftoff;
			case UMPPlatformID.FyberDT:
				return UMPPlatformVendorID.FyberDT;
			case UMPPlatformID.Pangle:
				return UMPPlatformVendorID.Bytedance;
			case UMPPlatformID.Inmobi:
				return UMPPlatformVendorID.Inmobi;
			default:
				break;
		}
		return UMPPlatformVendorID.None;
	}
	
	private String getVendorConsentString() {
		synchronized (m_consentStringLock) {
			if (m_vendorConsentString != null) {
				return m_vendorConsentString;
			}
		}
		c_2 consentInformation = null;
		synchronized (m_consentInfoLock) {
			consentInformation = m_consentInformation;
			if (consentInformation == null) {
				return null;
			}
		}
		if (consentInformation.a() == 3) {// StatusObtained
			try {
				Context context = m_activity.getApplicationContext();
				String sharePrefName = context.getPackageName() + "_preferences";
				SharedPreferences prefs = context.getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
				synchronized (m_consentStringLock) {
					m_vendorConsentString = prefs.getString("IABTCF_VendorConsents", "");
				}
			} catch (Exception e) {
				
			}
		}
		
		return m_vendorConsentString;
	}
	
	/**
	 * The vendor string is treated as one character per vendor, with ID n at index n-1. Example:
	 * "0010" gives ID 3 Consent and ID 1 NotConsent; ID 6 is past the end and also counts as
	 * NotConsent. Any character other than '0' counts as consent.
	 */
	private int getVendorStatus(int purposeId) {
		try {
			synchronized (m_consentStatusLock) {
				if (!m_venderStatusCache.isEmpty()) {
					Integer cacheVenderStatus = m_venderStatusCache.get(purposeId);
					if (cacheVenderStatus != null) {
						return cacheVenderStatus.intValue();
					}
				}
			}
			
			int venderId = getVenderID(purposeId);
			if (venderId == UMPPlatformVendorID.None) {
				return ConsentStatus.Unknow;
			}
			
			int venderStatus = ConsentStatus.Unknow;
			String venderConsentString = getVendorConsentString();
			if (!TextUtils.isEmpty(venderConsentString)) {
				int i = venderId - 1;
				boolean isRejected = i < 0 || i >= venderConsentString.length() || venderConsentString.charAt(i) == '0';
				
				venderStatus = isRejected ? ConsentStatus.NotConsent : ConsentStatus.Consent;
				
				synchronized (m_consentStatusLock) {
					m_venderStatusCache.put(purposeId, venderStatus);
				}
				return venderStatus;
			}
			
			// An empty or missing string returns Unknow without caching.
			return ConsentStatus.Unknow;
		} catch (Exception e) {
			
		}
		return ConsentStatus.Unknow;
	}
	
	/**
	 * Both platforms must be Consent. isConsentRejected is the exact negation, so Unknow counts as
	 * rejected.
	 */
	private boolean isConsentAccepted() {
		return getConsentStatus(UMPPlatformID.Google) == ConsentStatus.Consent && getConsentStatus(UMPPlatformID.IronSource) == ConsentStatus.Consent;
	}
	
	final boolean isConsentRejected() {
		return getConsentStatus(UMPPlatformID.Google) != ConsentStatus.Consent || getConsentStatus(UMPPlatformID.IronSource) != ConsentStatus.Consent;
	}
	
	/**
	 * Skips the load unless an update was recorded, b() is true and no load is running. The old
	 * form is dropped before loading. On failure only the flag is cleared, so a later prepare()
	 * can retry.
	 */
	final void loadForm() {// Call on UI thread.
		synchronized (m_consentInfoLock) {
			if (!(m_isInfoUpdated && m_consentInformation != null && !m_isLoadingForm && m_consentInformation.b())) {
				return;
			}
			m_isLoadingForm = true;
			m_consentForm = null;
		}
		f_2.c(m_activity, new f_2.b_2() {
			@Override
			public void onConsentFormLoadSuccess(@NonNull b_2 consentForm) {
				synchronized (m_consentInfoLock) {
					m_isLoadingForm = false;
					m_consentForm = consentForm;
				}
				onCallbackConsentFormDidCache();
			}
		}, new f_2.a_2() {
			@Override
			public void onConsentFormLoadFailure(@NonNull e_2 formError) {
				synchronized (m_consentInfoLock) {
					m_isLoadingForm = false;
				}
			}
		});
	}
	
	final void loadOptionsForm(boolean isWaiting, final AdConsentAlertListener alertListener) {// Call on UI thread.
		// m_isInfoUpdated is set only after m_consentInformation was created in
		// doUpdateConsentInfo, so the b() call below has an object to use.
		if (!m_isInfoUpdated) {
			if (isWaiting) {
				onCallbackConsentAlertShowFailed(alertListener);
			}
			return;
		}
		if (!m_consentInformation.b()) {
			if (isWaiting) {
				onCallbackConsentAlertShowFailed(alertListener);
			}
			return;
		}
		
		// A waiting caller is recorded even if a load is already running, so that load shows the
		// form when it arrives. A second waiting caller replaces the first listener.
		synchronized (m_optionsFormLock) {
			if (isWaiting) {
				m_isWaitingToShowOptionsForm = true;
				m_optionsAlertListener = alertListener;
			}
			if (m_isLoadingOptionsForm) {
				return;
			}
			m_isLoadingOptionsForm = true;
		}
		
		f_2.c(m_activity, new f_2.b_2() {
			@Override
			public void onConsentFormLoadSuccess(@NonNull b_2 consentForm) {
				synchronized (m_optionsFormLock) {
					m_isLoadingOptionsForm = false;
					m_optionsConsentForm = consentForm;
				}
				if (m_isWaitingToShowOptionsForm) {
					showOptionsForm(m_optionsAlertListener);
				} else {
					onCallbackConsentUpdateFormDidCache();
				}
			}
		}, new f_2.a_2() {
			@Override
			public void onConsentFormLoadFailure(@NonNull e_2 formError) {
				synchronized (m_optionsFormLock) {
					m_isLoadingOptionsForm = false;
				}
				if (m_isWaitingToShowOptionsForm) {
					onCallbackConsentAlertShowFailed(m_optionsAlertListener);
				}
				// Cleared after a failure so a later non-waiting load does not report to a stale
				// listener.
				m_isWaitingToShowOptionsForm = false;
			}
		});
	}
	
	final void logAllConsentStatus() {
		StringBuilder status = new StringBuilder("consent status:");
		// Walks every integer between the two constants, inclusive.
		for (int purposeId = UMPPlatformID.Google; purposeId <= UMPPlatformID.Inmobi; purposeId++) {
			status.append(' ').append(purposeId).append('=').append(getConsentStatus(purposeId));
		}
		Log.d("AdConsent", status + ", consent string: " + getConsentString());
	}
	
	final void onCallbackConsentAlertDidDismiss(final AdConsentAlertListener alertListener) {
		// Every listener callback in this class runs on its own new thread. Callbacks are
		// therefore off the UI thread and may arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (alertListener != null) {
					alertListener.onConsentAlertDidDismiss();
				}
			}
		}).start();
	}
	
	final void onCallbackConsentAlertShowFailed(final AdConsentAlertListener alertListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (alertListener != null) {
					alertListener.onConsentAlertShowFailed();
				}
			}
		}).start();
	}
	
	final void onCallbackConsentCompleted() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (m_listener != null) {
					m_listener.onConsentCompleted();
				}
			}
		}).start();
	}
	
	private void onCallbackConsentFormDidCache() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (m_listener != null) {
					m_listener.onConsentFormDidCache();
				}
			}
		}).start();
	}
	
	private void onCallbackConsentUpdateFormDidCache() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (m_listener != null) {
					m_listener.onConsentUpdateFormDidCache();
				}
			}
		}).start();
	}
	
	/**
	 * Clears the waiting flag before showing. On dismissal, success clears the cached consent data
	 * and an error reports failure. Either way the used form is dropped and a fresh one is
	 * preloaded.
	 */
	private void showOptionsForm(final AdConsentAlertListener alertListener) {// Call on UI thread.
		synchronized (m_optionsFormLock) {
			m_isWaitingToShowOptionsForm = false;
		}
		final b_2 optionsConsentForm = m_optionsConsentForm;
		if (optionsConsentForm != null) {
			optionsConsentForm.a(m_activity, new b_2.a_2() {
				@Override
				public void onConsentFormDismissed(@Nullable e_2 formError) {
					if (formError == null) {
						clearConsentString();
						onCallbackConsentAlertDidDismiss(alertListener);
					} else {
						onCallbackConsentAlertShowFailed(alertListener);
					}
					synchronized (m_optionsFormLock) {
						m_optionsConsentForm = null;
					}
					loadOptionsForm(false, null);
					logAllConsentStatus();
				}
			});
		}
	}
	
	/**
	 * For status 2 the update counts unless it failed with b() false; b() true loads the form,
	 * otherwise a successful update completes consent. Other statuses than 1, 2 and 3 change
	 * nothing, so m_isInfoUpdated stays false and prepare() will request again.
	 */
	private void updateConsentInfoCompleted(boolean isError) {
		if (m_consentInformation.a() == 2) {// StatusRequired
			synchronized (m_consentInfoLock) {
				if (!isError || m_consentInformation.b()) {
					m_isInfoUpdated = true;
				}
			}
			if (m_consentInformation.b()) {
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadForm();
					}
				});
			} else if (!isError) {
				synchronized (m_consentInfoLock) {
					m_isCompleted = true;
				}
				onCallbackConsentCompleted();
			}
		} else if (m_consentInformation.a() == 1 || m_consentInformation.a() == 3) {// StatusNotRequired: StatusObtained
			boolean wasCompleted = false;
			synchronized (m_consentInfoLock) {
				if (!isError || m_consentInformation.b()) {
					m_isInfoUpdated = true;
				}
				wasCompleted = m_isCompleted;
				m_isCompleted = true;
			}
			// doUpdateConsentInfo has already reported a status known before the request.
			if (!wasCompleted) {
				onCallbackConsentCompleted();
			}
			if (m_consentInformation.a() == 3) {// StatusObtained
				// A preloaded options form lets isConsentRejectedAndReadyAgain return true on a
				// later call.
				if (m_consentInformation.b() && isConsentRejected()) {// 非否即是
					loadOptionsForm(false, null);
				}
			}
		}
	}
	
}
