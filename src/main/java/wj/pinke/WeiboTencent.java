package wj.pinke;

import android.app.Activity;
import android.content.Context;

import com.tencent.weibo.oauthv1.OAuthV1;

// SKELETON: to be written (issue 4)
public class WeiboTencent {
	public OAuthV1 oAuth = null;
	public static WeiboTencent getInstance() { return null; }
	public void BindWeiboRequestToken(Activity activity) { }
	public boolean BindWeiboAccessToken() { return false; }
	public int SendToTencent(Context context, String text, String imagePath) { return -1; }
}
