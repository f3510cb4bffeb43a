// Plain stand-in for Meizu's implicit-grant OAuth callback under its obfuscated name
// (sdk.meizu.auth.callback.g, a third-party sign-in service that can't be had): told the result
// of a sign-in, on the main thread.
package sdk.meizu.auth.callback;

import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.OAuthToken;

public abstract class g {

	/** The sign-in failed. */
	public abstract void a(OAuthError error);

	/** The user signed in and granted this token. */
	public abstract void a(OAuthToken token);
}
