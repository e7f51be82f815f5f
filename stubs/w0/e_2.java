// Stand-in of the consent SDK's form/request error, under the obfuscated name w0.e_2 that AdConsent imports.
package w0;

public class e_2 {
	private final String message;
	
	e_2(String message) {
		this.message = message;
	}
	
	@Override
	public String toString() {
		return message;
	}
}
