/*
 * Tests of AdConsent with the app started under Robolectric. A registered test device places the
 * run in the EEA, where the consent form is accepted or refused through the dialog's buttons.
 * After a refusal the options form is tested, including a request made while it is still loading.
 * Other tests cover the flow outside the EEA, where no form shows, and per-platform status read
 * from the IAB keys in the default shared preferences. Consent events and alert events go to
 * separate lists, so each wait sees only its own kind.
 */
package com.zaldalin.puzzle.bigcoolad.consent;

import static com.zaldalin.puzzle.TestSupport.awaitEvent;
import static com.zaldalin.puzzle.TestSupport.events;
import static com.zaldalin.puzzle.TestSupport.find;
import static com.zaldalin.puzzle.TestSupport.recorder;
import static com.zaldalin.puzzle.TestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {
    private final List<String> events = events();
    private final List<String> alertEvents = events();
    private AdConsent consent;

    @Before
    public void start() throws Exception {
        consent = new AdConsent(startApp().get(), recorder(AdConsentListener.class, events));
    }

    private void idle() {
        // Runs the dialog's click handlers and any answers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prepares in the EEA (through the test device) until the consent form is cached. */
    private void prepareInEea() throws Exception {
        // Must come before prepare, so the info request is made as a test device; until consent is
        // given, ads stay blocked.
        consent.enableTestAndAddTestDevice("TEST-DEVICE");
        consent.prepare();
        awaitEvent(events, "onConsentFormDidCache");
        assertFalse(consent.isReadyForAds());
    }

    private void choose(boolean agree) {
        // Takes the most recent dialog Robolectric has shown, so it must follow the show call. The
        // positive button agrees and the negative one refuses.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private void assertAllStatuses(int expected) {
        // Walks every platform id from Google to Inmobi, which relies on the ids being consecutive
        // ints.
        for (int purposeId = AdConsentConstants.UMPPlatformID.Google; purposeId <= AdConsentConstants.UMPPlatformID.Inmobi; purposeId++) {
            assertEquals("purpose " + purposeId, expected, consent.getConsentStatus(purposeId));
        }
    }

    @Test
    public void consentGivenOnTheFormCompletesAndReadsAsAccepted() throws Exception {
        prepareInEea();
        // True: the cached form was shown.
        assertTrue(consent.showConsentAlert(recorder(AdConsentAlertListener.class, alertEvents)));
        choose(true);
        awaitEvent(alertEvents, "onConsentAlertDidDismiss");
        awaitEvent(events, "onConsentCompleted");
        assertTrue(consent.IsUMPConsentCompleted());
        assertTrue(consent.isReadyForAds());
        assertAllStatuses(AdConsentConstants.ConsentStatus.Consent);
        assertEquals("w0-tc:consent", consent.getConsentString());
        assertTrue(consent.isConsentObtainedAndAccepted());
        assertFalse(consent.isConsentObtainedAndRejected());
        // Agreeing does not preload the options form.
        assertFalse(consent.isConsentUpdateFormCached());
    }

    @Test
    public void refusedConsentCanBeChangedThroughTheOptionsForm() throws Exception {
        prepareInEea();
        // A null alert listener is accepted; only the consent listener is checked here.
        consent.showConsentAlert(null);
        choose(false);
        awaitEvent(events, "onConsentCompleted");
        assertAllStatuses(AdConsentConstants.ConsentStatus.NotConsent);
        assertTrue(consent.isConsentObtainedAndRejected());
        // A refusal preloads the options form.
        awaitEvent(events, "onConsentUpdateFormDidCache");
        assertTrue(consent.isConsentUpdateFormCached());
        assertTrue(consent.isOptionsRequired());
        assertTrue(consent.isConsentRejectedAndReadyAgain());
        // The options form can change the answer: after agreeing here, the rejected-and-ready
        // check reads false.
        consent.showOptionsUpdateConsentAlert(recorder(AdConsentAlertListener.class, alertEvents));
        choose(true);
        awaitEvent(alertEvents, "onConsentAlertDidDismiss");
        assertTrue(consent.isConsentObtainedAndAccepted());
        assertFalse(consent.isConsentRejectedAndReadyAgain());
    }

    @Test
    public void optionsAskedForWhileTheFormPreloadsAnswerTheAsker() throws Exception {
        prepareInEea();
        consent.showConsentAlert(null);
        choose(false);
        awaitEvent(events, "onConsentUpdateFormDidCache");
        // The game's next start: its info update preloads the options form, which is still loading
        // when the player asks for the options.
        consent = new AdConsent(consent.m_activity, recorder(AdConsentListener.class, events));
        consent.enableTestAndAddTestDevice("TEST-DEVICE");
        consent.prepare();
        // Runs only one main-looper task, so the preload has started but not finished, as the next
        // check proves.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(consent.isConsentUpdateFormCached());
        consent.showOptionsUpdateConsentAlert(recorder(AdConsentAlertListener.class, alertEvents));
        // The full drain lets the preload finish and the waiting request show its form, which
        // choose then clicks.
        idle();
        choose(true);
        awaitEvent(alertEvents, "onConsentAlertDidDismiss");
    }

    @Test
    public void outsideTheEeaConsentIsNotRequiredAndNoFormShows() throws Exception {
        // No test device here, so the run counts as outside the EEA.
        consent.prepare();
        awaitEvent(events, "onConsentCompleted");
        assertTrue(consent.isReadyForAds());
        // False: no consent form was needed, so none was cached or shown.
        assertFalse(consent.showConsentAlert(null));
        assertFalse(consent.isOptionsRequired());
        consent.showOptionsUpdateConsentAlert(recorder(AdConsentAlertListener.class, alertEvents));
        // The options request is answered with a failure rather than left without a reply.
        awaitEvent(alertEvents, "onConsentAlertShowFailed");
        // Nothing was obtained, so nothing reads as given or refused.
        assertNull(consent.getConsentString());
        assertAllStatuses(AdConsentConstants.ConsentStatus.Unknow);
        assertNull(find(events, "onConsentFormDidCache"));
    }

    @Test
    public void statusReadsVendorsFirstThenProvidersAndIsCachedUntilCleared() throws Exception {
        prepareInEea();
        consent.showConsentAlert(null);
        choose(true);
        awaitEvent(events, "onConsentCompleted");
        Context context = consent.m_activity.getApplicationContext();
        // 800 vendor flags, all set to given except positions 755 and 262; the positions are
        // one-based, hence the -1.
        StringBuilder vendors = new StringBuilder("1".repeat(800));
        vendors.setCharAt(755 - 1, '0');
        vendors.setCharAt(262 - 1, '0');
        // commit, not apply, so the write is finished before the reads below.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("IABTCF_VendorConsents", vendors.toString())
                .putString("IABTCF_AddtlConsent", "2~89.1423~dv.")
                .commit();
        // Read before the clear: the cached answers stand.
        assertEquals(1, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.Google));
        // Clearing drops the cached answers, so from here each status is parsed from the strings
        // just written, vendors first and then the providers list.
        consent.clearConsentString();
        // 1 is the Consent status read before the clear; 2 is the refused answer these strings
        // give for some platforms.
        assertEquals(2, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.Google));
        assertEquals(2, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.IronSource));
        assertEquals(2, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.UnityAds));
        assertEquals(1, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.Meta));
        // Mintegral's vendor id 867 lies past the end of the vendor string.
        assertEquals(2, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.Mintegral));
        assertEquals(1, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.Liftoff));
        assertEquals(2, consent.getConsentStatus(AdConsentConstants.UMPPlatformID.FyberDT));
        // With several platforms now at 2, the whole reads as rejected, even though the form was
        // agreed to.
        assertTrue(consent.isConsentObtainedAndRejected());
    }
}
