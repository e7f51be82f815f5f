// Stand-in of the consent SDK's debug settings, under the obfuscated name w0.a_2 that AdConsent imports.
package w0;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
	final int geography;
	final List<String> testDeviceIds;
	
	a_2(int geography, List<String> testDeviceIds) {
		this.geography = geography;
		this.testDeviceIds = testDeviceIds;
	}
	
	public static class a_3 {
		private int geography = 0;
		private final List<String> testDeviceIds = new ArrayList<String>();
		
		public a_3(Context context) {
		}
		
		// Debug geography: 1 is the EEA.
		public a_3 c(int geography) {
			this.geography = geography;
			return this;
		}
		
		public a_3 a(String testDeviceId) {
			testDeviceIds.add(testDeviceId);
			return this;
		}
		
		public a_2 b() {
			return new a_2(geography, List.copyOf(testDeviceIds));
		}
	}
}
