/*
 * Reports to the game's scripts that consent gathering finished, or that the consent form or the
 * options form is now cached.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

/**
 * Handed in by the game's scripts with new AdConsent. Each call arrives on a background thread.
 */
public interface AdConsentListener {
	void onConsentCompleted();

	void onConsentFormDidCache();

	void onConsentUpdateFormDidCache();
}
