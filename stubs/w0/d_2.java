// Stand-in of the consent SDK's request parameters, under the obfuscated name w0.d_2 that AdConsent imports.
package w0;

public class d_2 {
	final boolean underAge;
	final w0.a_2 debugSettings;
	
	d_2(boolean underAge, w0.a_2 debugSettings) {
		this.underAge = underAge;
		this.debugSettings = debugSettings;
	}
	
	public static class a_2 {
		private boolean underAge = false;
		private w0.a_2 debugSettings = null;
		
		public a_2 c(boolean underAge) {
			this.underAge = underAge;
			return this;
		}
		
		public a_2 b(w0.a_2 debugSettings) {
			this.debugSettings = debugSettings;
			return this;
		}
		
		public d_2 a() {
			return new d_2(underAge, debugSettings);
		}
	}
}
