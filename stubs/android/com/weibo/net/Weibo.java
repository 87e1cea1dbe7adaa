package com.weibo.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Sina weibo platform and its Android SDK (no such SDK is served): the sign-in
 * dialog grants an access token that lives expiresIn seconds, and a post sent with a live token
 * is kept as a share. Nothing goes over the network.
 */
public class Weibo {
	/** Error code of a send with a token past its expiry. */
	public static final int EXPIRED_TOKEN = 21327;
	/** Lifetime in seconds of the tokens granted from now on. */
	public static long expiresIn = 24 * 3600;

	private static final Weibo instance = new Weibo();
	private final Map<String, Long> tokens = new HashMap<String, Long>();	// token -> expiry, ms since 1970
	private final List<String[]> shares = new ArrayList<String[]>();	// token, text, picture path

	public static Weibo getInstance() {
		return instance;
	}

	/** Asks the user to let the app use their account; the answer goes to listener. */
	public void authorize(Activity activity, final WeiboDialogListener listener) {
		new AlertDialog.Builder(activity)
			.setTitle("新浪微博")
			.setMessage("允许品客使用你的新浪微博帐号？")
			.setPositiveButton("授权", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onComplete(grant());
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
				}
			})
			.setCancelable(false)
			.show();
	}

	private synchronized Bundle grant() {
		String token = "sina" + (tokens.size() + 1) + "." + System.currentTimeMillis();
		tokens.put(token, System.currentTimeMillis() + expiresIn * 1000);
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(expiresIn));
		return values;
	}

	/** Posts text (and the picture at picPath, if any) and returns the new post's id. */
	public synchronized long update(String token, String text, String picPath) throws WeiboException {
		Long expires = tokens.get(token);
		if (expires == null)
			throw new WeiboException(21332, "invalid_access_token");
		if (System.currentTimeMillis() >= expires)
			throw new WeiboException(EXPIRED_TOKEN, "expired_token");
		shares.add(new String[] { token, text, picPath });
		System.out.println("sina weibo: shared \"" + text + "\"" + (picPath == null ? "" : " with " + picPath));
		return shares.size();
	}

	/** The posts shared so far, oldest first: token, text, picture path. */
	public synchronized List<String[]> getShares() {
		return new ArrayList<String[]>(shares);
	}
}
