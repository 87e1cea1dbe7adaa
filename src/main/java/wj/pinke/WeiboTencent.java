package wj.pinke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;

/**
 * Binds the current user's Tencent weibo account (OAuth 1.0: request token, authorisation
 * screen, access token) and shares posts there. The token is kept by TokenMan.
 */
public class WeiboTencent {
	
	private static WeiboTencent mInstance = null;
	
	public OAuthV1 oAuth = null;
	private Context mContext = null;
	
	public static WeiboTencent getInstance() {
		if (mInstance == null)
			mInstance = new WeiboTencent();
		return mInstance;
	}
	
	/**
	 * Gets a request token and starts the authorisation screen with request code 1. It answers
	 * result code 1 with the authorised OAuthV1 in the extra "oauth".
	 */
	public void BindWeiboRequestToken(Activity activity) {
		mContext = activity.getApplicationContext();
		oAuth = new OAuthV1();
		OAuthV1Client.requestToken(oAuth);
		Intent intent = new Intent(activity, OAuthV1AuthorizeWebView.class);
		intent.putExtra("oauth", oAuth);
		activity.startActivityForResult(intent, 1);
	}
	
	/** Swaps the authorised oAuth for an access token and saves it for the current user. */
	public boolean BindWeiboAccessToken() {
		if (!OAuthV1Client.accessToken(oAuth))
			return false;
		TokenMan.SaveTencentToken(mContext, TokenMan.GetUserInfo().getUserId(), 
				oAuth.getOauthToken(), oAuth.getOauthTokenSecret());
		return true;
	}
	
	/** Shares text and the picture at imagePath (null for none); negative on failure. */
	public int SendToTencent(Context context, String text, String imagePath) {
		OAuthV1 auth = new OAuthV1();
		auth.setOauthToken(TokenMan.GetUserInfo().getTencentToken());
		auth.setOauthTokenSecret(TokenMan.GetUserInfo().getTencentTokenSecret());
		return TAPI.add(auth, text, imagePath);
	}
}
