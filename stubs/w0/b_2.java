// Stand-in of the consent SDK's consent form, under the obfuscated name w0.b_2 that AdConsent imports.
// A form shows once, as an AlertDialog with "Consent" (positive) and "Do not consent" (negative).
package w0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public class b_2 {
	private boolean shown = false;
	
	b_2() {
	}
	
	// Call on the main thread: the dialog is shown before this returns.
	public void a(Activity activity, a_2 onDismissed) {
		Handler main = new Handler(Looper.getMainLooper());
		if (shown) {
			main.post(() -> onDismissed.onConsentFormDismissed(new e_2("The form was already shown")));
			return;
		}
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			main.post(() -> onDismissed.onConsentFormDismissed(new e_2("The activity is finishing")));
			return;
		}
		shown = true;
		DialogInterface.OnClickListener choose = (dialog, which) -> {
			f_2.a(activity).storeChoice(which == DialogInterface.BUTTON_POSITIVE);
			main.post(() -> onDismissed.onConsentFormDismissed(null));
		};
		new AlertDialog.Builder(activity)
			.setTitle("Your privacy")
			.setMessage("May we and our partners use your data to personalise ads?")
			.setPositiveButton("Consent", choose)
			.setNegativeButton("Do not consent", choose)
			.setCancelable(false)
			.show();
	}
	
	public interface a_2 {
		void onConsentFormDismissed(@Nullable e_2 error);
	}
}
