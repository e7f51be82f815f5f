// Stand-in of the consent SDK's entry point (consent information and form loading), under the
// obfuscated name w0.f_2 that AdConsent imports.
package w0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class f_2 {
	private static c_2 information = null;
	
	// One consent information per application context.
	public static synchronized c_2 a(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (information == null || information.context != app) {
			information = new c_2(app);
		}
		return information;
	}
	
	public static void c(Context context, b_2 onLoaded, a_2 onFailed) {
		Handler main = new Handler(Looper.getMainLooper());
		if (a(context).b()) {
			w0.b_2 form = new w0.b_2();
			main.post(() -> onLoaded.onConsentFormLoadSuccess(form));
		} else {
			main.post(() -> onFailed.onConsentFormLoadFailure(new e_2("No consent form is available")));
		}
	}
	
	public interface b_2 {
		void onConsentFormLoadSuccess(@NonNull w0.b_2 form);
	}
	
	public interface a_2 {
		void onConsentFormLoadFailure(@NonNull e_2 error);
	}
}
