// Plain stand-in for Meizu's OAuth token (sdk.meizu.auth, a third-party sign-in service that
// can't be had).
package sdk.meizu.auth;

public class OAuthToken {
	private final String accessToken;

	public OAuthToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** The access token. */
	public String b() {
		return accessToken;
	}
}
