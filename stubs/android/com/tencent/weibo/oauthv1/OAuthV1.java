package com.tencent.weibo.oauthv1;

/**
 * Stand-in for the Tencent weibo SDK's OAuth 1.0 state (no such SDK is served): the request or
 * access token with its secret, and the verifier the authorisation screen adds.
 */
public class OAuthV1 implements java.io.Serializable {
	private String oauthToken = null;
	private String oauthTokenSecret = null;
	private String oauthVerifier = null;

	public String getOauthToken() { return oauthToken; }
	public void setOauthToken(String token) { oauthToken = token; }
	public String getOauthTokenSecret() { return oauthTokenSecret; }
	public void setOauthTokenSecret(String secret) { oauthTokenSecret = secret; }
	public String getOauthVerifier() { return oauthVerifier; }
	public void setOauthVerifier(String verifier) { oauthVerifier = verifier; }
}
