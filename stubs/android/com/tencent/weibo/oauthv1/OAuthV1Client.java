package com.tencent.weibo.oauthv1;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent weibo platform's OAuth 1.0 token grant (no network): a request token,
 * a verifier when the user allows it on the authorisation screen, then an access token and its
 * secret, which do not expire.
 */
public class OAuthV1Client {
	private static final Map<String, String> verifiers = new HashMap<String, String>();	// request token -> verifier
	private static final Map<String, String> accessTokens = new HashMap<String, String>();	// access token -> secret
	private static int count = 0;

	/** Gives oAuth a new request token. */
	public static synchronized void requestToken(OAuthV1 oAuth) {
		count++;
		oAuth.setOauthToken("qqreq" + count);
		oAuth.setOauthTokenSecret("qqreqsecret" + count);
		oAuth.setOauthVerifier(null);
		verifiers.put(oAuth.getOauthToken(), String.valueOf(100000 + count));
	}

	/** The user allowed the app on the authorisation screen: oAuth gets its verifier. */
	public static synchronized void authorize(OAuthV1 oAuth) {
		oAuth.setOauthVerifier(verifiers.get(oAuth.getOauthToken()));
	}

	/** Swaps an authorised request token for an access token and its secret. */
	public static synchronized boolean accessToken(OAuthV1 oAuth) {
		String verifier = verifiers.get(oAuth.getOauthToken());
		if (verifier == null || !verifier.equals(oAuth.getOauthVerifier()))
			return false;
		verifiers.remove(oAuth.getOauthToken());
		oAuth.setOauthToken(oAuth.getOauthToken().replace("qqreq", "qqtoken"));
		oAuth.setOauthTokenSecret(oAuth.getOauthTokenSecret().replace("qqreqsecret", "qqsecret"));
		accessTokens.put(oAuth.getOauthToken(), oAuth.getOauthTokenSecret());
		return true;
	}

	/** Whether the token and secret of oAuth are an access token this platform granted. */
	public static synchronized boolean isAccessToken(OAuthV1 oAuth) {
		String secret = accessTokens.get(oAuth.getOauthToken());
		return secret != null && secret.equals(oAuth.getOauthTokenSecret());
	}
}
