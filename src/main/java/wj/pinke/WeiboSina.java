package wj.pinke;

import android.app.Activity;
import android.os.Handler;

// SKELETON: to be written (issue 4)
public class WeiboSina {
	public static WeiboSina getInstance() { return null; }
	public void BindSinaWeibo(Activity activity, Handler handler) { }
	public int SendToSina(String text, String imagePath) { return -1; }
}
