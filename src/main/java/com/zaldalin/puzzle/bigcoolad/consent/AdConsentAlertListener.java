/*
 * Tells the caller of one consent form that the form was dismissed or could not be shown.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

/**
 * Handed in by the game's scripts with each request to show a consent form.
 */
public interface AdConsentAlertListener {
	void onConsentAlertDidDismiss();

	void onConsentAlertShowFailed();
}
