package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent weibo platform's post interface (no network): a post sent with an
 * access token the platform granted is kept as a share.
 */
public class TAPI {
	private static final List<String[]> shares = new ArrayList<String[]>();	// token, text, picture path

	/** Posts text (and the picture at picPath, if any); returns the new post's id, or -1. */
	public static synchronized int add(OAuthV1 oAuth, String text, String picPath) {
		if (!OAuthV1Client.isAccessToken(oAuth))
			return -1;
		shares.add(new String[] { oAuth.getOauthToken(), text, picPath });
		System.out.println("tencent weibo: shared \"" + text + "\"" + (picPath == null ? "" : " with " + picPath));
		return shares.size();
	}

	/** The posts shared so far, oldest first: token, text, picture path. */
	public static synchronized List<String[]> getShares() {
		return new ArrayList<String[]>(shares);
	}
}
