// Plain stand-in for Meizu's OAuth error (sdk.meizu.auth, a third-party sign-in service that
// can't be had).
package sdk.meizu.auth;

public class OAuthError {
	private final String error;

	public OAuthError(String error) {
		this.error = error;
	}

	/** The error code. */
	public String a() {
		return error;
	}
}
