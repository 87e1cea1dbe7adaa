package com.weibo.net;

import android.os.Bundle;

/** Stand-in for the Sina weibo SDK's sign-in listener (see Weibo). */
public interface WeiboDialogListener {
	/** values holds "access_token" and "expires_in" (seconds). */
	void onComplete(Bundle values);

	void onCancel();
}
