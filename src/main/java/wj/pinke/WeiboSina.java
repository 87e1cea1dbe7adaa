package wj.pinke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

/**
 * Binds the current user's Sina weibo account and shares posts there. The token is kept by
 * TokenMan for the current user.
 */
public class WeiboSina {
	
	private static WeiboSina mInstance = null;
	
	public static WeiboSina getInstance() {
		if (mInstance == null)
			mInstance = new WeiboSina();
		return mInstance;
	}
	
	/**
	 * Asks Sina for a token in its sign-in dialog. The outcome goes to handler as what 100: arg1 0
	 * when the token is saved, 1 when the user cancelled.
	 */
	public void BindSinaWeibo(final Activity activity, final Handler handler) {
		Weibo.getInstance().authorize(activity, new WeiboDialogListener() {
			public void onComplete(Bundle values) {
				long expiresTime = System.currentTimeMillis() 
					+ MainDataMan.ParseInt(values.getString("expires_in"), 0) * 1000L;
				TokenMan.SaveSinaToken(activity, TokenMan.GetUserInfo().getUserId(), 
						values.getString("access_token"), expiresTime);
				handler.obtainMessage(100, 0, 0).sendToTarget();
			}
			
			public void onCancel() {
				handler.obtainMessage(100, 1, 0).sendToTarget();
			}
		});
	}
	
	/**
	 * Shares text and the picture at imagePath (null for none) with the stored token. Returns the
	 * new post's id, -2 when the token has expired, -1 on another failure.
	 */
	public int SendToSina(String text, String imagePath) {
		try {
			return (int)Weibo.getInstance().update(TokenMan.GetUserInfo().getSinaToken(), text, imagePath);
		} catch (WeiboException e) {
			if (e.getStatusCode() == Weibo.EXPIRED_TOKEN)
				return -2;
			return -1;
		}
	}
}
