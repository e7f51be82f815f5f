// Stand-in of the consent SDK's consent information, under the obfuscated name w0.c_2 that AdConsent imports.
// Status: 0 unknown, 1 not required, 2 required, 3 obtained. State lives in the "w0_consent" preferences.
package w0;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class c_2 {
	private static final String PREFS = "w0_consent";
	private static final int VENDOR_COUNT = 1500;
	private static final int PROVIDER_COUNT = 20000;
	
	final Context context;
	
	c_2(Context context) {
		this.context = context;
	}
	
	public int a() {
		return prefs().getInt("status", 0);
	}
	
	public boolean b() {
		SharedPreferences prefs = prefs();
		int status = prefs.getInt("status", 0);
		return prefs.getBoolean("eea", false) && (status == 2 || status == 3);
	}
	
	// The new status is stored on the main thread just before onSuccess runs, so a() called right
	// after c() still gives the earlier status.
	public void c(Activity activity, d_2 params, b_2 onSuccess, a_2 onFailure) {
		Handler main = new Handler(Looper.getMainLooper());
		if (params == null) {
			main.post(() -> onFailure.onConsentInfoUpdateFailure(new e_2("No request parameters")));
			return;
		}
		boolean eea = params.debugSettings != null && params.debugSettings.geography == 1;
		main.post(() -> {
			SharedPreferences prefs = prefs();
			int status = !eea ? 1 : prefs.contains("choice") ? 3 : 2;
			prefs.edit().putBoolean("eea", eea).putInt("status", status).apply();
			onSuccess.onConsentInfoUpdateSuccess();
		});
	}
	
	// Stores the choice made on a form and writes the IAB TCF keys into the default preferences.
	void storeChoice(boolean consent) {
		prefs().edit().putBoolean("choice", consent).putInt("status", 3).apply();
		
		StringBuilder providers = new StringBuilder();
		if (consent) {
			for (int id = 1; id <= PROVIDER_COUNT; id++) {
				if (id > 1) {
					providers.append('.');
				}
				providers.append(id);
			}
		}
		SharedPreferences defaults = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		defaults.edit()
			.putString("IABTCF_TCString", consent ? "w0-tc:consent" : "w0-tc:no-consent")
			.putString("IABTCF_VendorConsents", (consent ? "1" : "0").repeat(VENDOR_COUNT))
			.putString("IABTCF_AddtlConsent", "2~" + providers + "~dv.")
			.apply();
	}
	
	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
	
	public interface b_2 {
		void onConsentInfoUpdateSuccess();
	}
	
	public interface a_2 {
		void onConsentInfoUpdateFailure(@NonNull e_2 error);
	}
}
