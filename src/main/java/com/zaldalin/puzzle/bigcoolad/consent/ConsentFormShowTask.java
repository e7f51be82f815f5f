/*
 * Shows the cached first-run form on the UI thread, posted by showConsentAlert.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

public class ConsentFormShowTask implements Runnable {
	public final AdConsent consent;
	public final AdConsentAlertListener alertListener;
	
	public ConsentFormShowTask(final AdConsent consent, AdConsentAlertListener alertListener) {
		this.consent = consent;
		this.alertListener = alertListener;
	}
	
	@Override
	public void run() {
		// The form may have been dropped between posting and running; the caller is then told it
		// failed.
		if (consent.m_consentForm == null) {
			consent.onCallbackConsentAlertShowFailed(alertListener);
			return;
		}
		consent.m_consentForm.a(consent.m_activity, new ConsentFormDismissListener(this));
	}
}
