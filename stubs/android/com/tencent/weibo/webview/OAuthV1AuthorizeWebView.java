package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;

/**
 * Stand-in for the Tencent weibo SDK's authorisation screen (no web page): started with the
 * request token in the extra "oauth", it answers RESULT_CODE with the authorised OAuthV1 in
 * "oauth" when the user allows the app; going back cancels.
 */
public class OAuthV1AuthorizeWebView extends Activity {
	public static final int RESULT_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button allow = new Button(this);
		allow.setText("允许品客使用你的腾讯微博帐号");
		allow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OAuthV1 oAuth = (OAuthV1) getIntent().getSerializableExtra("oauth");
				OAuthV1Client.authorize(oAuth);
				setResult(RESULT_CODE, new Intent().putExtra("oauth", oAuth));
				finish();
			}
		});
		setContentView(allow);
	}
}
