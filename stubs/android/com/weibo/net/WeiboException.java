package com.weibo.net;

/** Stand-in for the Sina weibo SDK's error (see Weibo): the platform's error code and text. */
public class WeiboException extends Exception {
	private final int statusCode;

	public WeiboException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
