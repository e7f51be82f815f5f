/*
 * Handles the first-run form closing: drops the shown form, reports the result, then re-checks
 * readiness and may complete consent and preload the options form.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

import androidx.annotation.Nullable;

import w0.b_2;
import w0.e_2;

public class ConsentFormDismissListener implements b_2.a_2 {
	public final ConsentFormShowTask showTask;
	
	public ConsentFormDismissListener(final ConsentFormShowTask showTask) {
		this.showTask = showTask;
	}
	
	@Override
	public void onConsentFormDismissed(@Nullable e_2 formError) {
		// Dropped first so isConsentRequiredAndReady turns false while any reload is in flight.
		synchronized (showTask.consent.m_consentInfoLock) {
			showTask.consent.m_consentForm = null;
		}
		if (formError != null) {
			showTask.consent.onCallbackConsentAlertShowFailed(showTask.alertListener);
			showTask.consent.loadForm();
		} else {
			showTask.consent.clearConsentString();
			showTask.consent.onCallbackConsentAlertDidDismiss(showTask.alertListener);
		}
		
		// Completion is marked and reported whenever isReadyForAds holds, even if it had already
		// been reported before.
		if (showTask.consent.isReadyForAds()) {
			synchronized (showTask.consent.m_consentInfoLock) {
				showTask.consent.m_isCompleted = true;
			}
			showTask.consent.onCallbackConsentCompleted();
			if (showTask.consent.m_consentInformation.a() == 3 && showTask.consent.m_consentInformation.b() && showTask.consent.isConsentRejected()) {
				showTask.consent.loadOptionsForm(false, null);
			}
		}
		
		showTask.consent.logAllConsentStatus();
	}
}
