/*
 * Registration screen: collects an email and a password entered twice, requires the agreement
 * checkbox, checks the input locally, then sends a "register" request through NetworkMan and
 * handles the reply in mHandler. The shared progress popup is shown before the request and closed
 * when message 100 arrives. On success the user is marked logged in, their info is loaded, and
 * RegisterSuccessActivity is started for a result. When that screen returns RESULT_OK under the
 * login-close request code, this screen also returns RESULT_OK and finishes. A result of -1 opens
 * RegisterFailActivity, and any other outcome goes to NetworkMan's default notice.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RegisterActivity extends Activity {

	private EditText mInputAccountView = null;
	private EditText mInputPSWView = null;
	private EditText mInputRePSWView = null;
	/**
	 * These copies are refreshed on each submit; mHandler reads mInputAccountText again as the
	 * account to mark logged in.
	 */
	private String mInputAccountText = null;
	private String mInputPSWText = null;
	private String mInputRePSWText = null;
	private ImageView mSubmitSelectView = null;
	/**
	 * Agreement state, starting false, so registration is blocked until the user taps the row; the
	 * image's selected flag mirrors it.
	 */
	private boolean mSubmitSelect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// Top bar back hot area
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.registerTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Init views
		mInputAccountView = (EditText) findViewById(R.id.registerInputAccount);
		mInputPSWView = (EditText) findViewById(R.id.registerInputPSW);
		mInputRePSWView = (EditText) findViewById(R.id.registerInputRePSW);
		mSubmitSelectView = (ImageView) findViewById(R.id.registerSelectBtn);
		mSubmitSelectView.setSelected(mSubmitSelect);

		// Text to Show Agreement
		TextView agreementText = (TextView) findViewById(R.id.registerSelectAgreement);
		agreementText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, AgreementActivity.class);
				startActivity(intent);
			}
		});

		// Button group of submit selection
		RelativeLayout submitSelectGroupView = (RelativeLayout) findViewById(R.id.registerSelectGroup);
		submitSelectGroupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSubmitSelect = !mSubmitSelect;
				mSubmitSelectView.setSelected(mSubmitSelect);
			}
		});

		// Button for register
		MyComboThreeLayoutView registerButton = (MyComboThreeLayoutView) findViewById(R.id.registerBtRegisterGroup);
		registerButton.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure with a toast: agreement
				// accepted, email not empty, email format per MainDataMan.isEmail, password not
				// empty, and confirmation equal to the password.
				if (mSubmitSelect != true) {
					PopupMenuMan.ShowToastText(RegisterActivity.this, "请先同意注册协议");
				} else {
					mInputAccountText = mInputAccountView.getText().toString();
					mInputPSWText = mInputPSWView.getText().toString();
					mInputRePSWText = mInputRePSWView.getText().toString();

					if (mInputAccountText.length() < 1) {
						PopupMenuMan.ShowToastText(RegisterActivity.this, "邮箱不能为空");
					} else if (MainDataMan.isEmail(mInputAccountText) == false) {
						PopupMenuMan.ShowToastText(RegisterActivity.this, "邮箱格式错误");
					} else if (mInputPSWText.length() < 1) {
						PopupMenuMan.ShowToastText(RegisterActivity.this, "密码不能为空");
					} else if (mInputPSWText.equals(mInputRePSWText) == false) {
						PopupMenuMan.ShowToastText(RegisterActivity.this, "确认密码和输入密码不一致");
					} else {
						// The progress popup anchors to registerRoot and stays up until mHandler
						// receives message 100.
						PopupMenuMan.showPopupProgMenu(RegisterActivity.this, R.id.registerRoot, getString(R.string.connect_registering));
						InterfaceRegister(mInputAccountText, mInputPSWText);
					}
				}
			}
		});
	}

	// after return from RegisterSuccessActivity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RegisterSuccessActivity sets RESULT_OK when its button is pressed, and passing it up
		// lets the screen that opened this one close as well.
		if ((requestCode == MainDataMan.REQUEST_CODE_LOGIN_CLOSE) && (resultCode == RESULT_OK)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("Register");
		super.onResume();
	}

	// handle of command "register"
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 100 is the code given to NetworkMan in InterfaceRegister; any other message goes
			// straight to the superclass.
			if (msg.what == 100) {
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				// When the request itself fails, result stays 0 and no server message is passed to
				// the default notice.
				if (msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
					result = retData.result;
					if (msg.what == 100) {
						// Success needs result 1 and a parsed login; if uid is null, nothing
						// happens beyond closing the progress popup.
						if ((result == 1) && (retData.obj != null)) {
							MainDataMan.ParsedLogin retInfo = (MainDataMan.ParsedLogin) retData.obj;
							if (retInfo.uid != null) {
								// The login is stored with the email typed at submit time, and the
								// user info for that uid is loaded through TokenMan before the
								// success screen starts.
								MainDataMan.g_mainDataMan.SetUserLogined(mInputAccountText, retInfo.uid);
								TokenMan.GetUserInfoFromDB(RegisterActivity.this, retInfo.uid);
								Intent intent = new Intent();
								intent.setClass(RegisterActivity.this, RegisterSuccessActivity.class);
								startActivityForResult(intent, MainDataMan.REQUEST_CODE_LOGIN_CLOSE);
							}
						} else if (result == -1) {
							Intent intent = new Intent();
							intent.setClass(RegisterActivity.this, RegisterFailActivity.class);
							startActivity(intent);
						} else {
							NetworkMan.RetDefaultNotice(RegisterActivity.this, msg.arg1, result, retData.msg);
						}
					}
				} else {
					NetworkMan.RetDefaultNotice(RegisterActivity.this, msg.arg1, result, null);
				}
			}
			super.handleMessage(msg);
		}
	};

	// Interface, Register
	private void InterfaceRegister(String m, String p) {
		String requestName = "register";
		// Names, values and image flags are parallel arrays matched by index, and 0 marks each
		// value as plain text: the email is sent as m and the password as p.
		String[] parName = { "m", "p" };
		int[] parIsImage = { 0, 0 };
		String[] parData = { m, p };
		// The reply comes back to mHandler with what = 100.
		NetworkMan netMan = new NetworkMan(mHandler, 100);
		netMan.StartConnect(requestName, parName, parData, parIsImage, 0);
	}
}
