/*
 * Lets a logged-in user set a new password: both entries must be non-empty and match, then a
 * "reset_passwd" request is sent for the uid in MainDataMan's login info. The shared progress
 * popup stays up until mHandler gets message 100. The server's notice is shown for every reply
 * through NetworkMan.RetDefaultNotice. On result 1 the screen finishes, returning RESULT_OK only
 * when it was started with isFromLogin = 1.
 */
package wj.pinke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

public class ResetPswActivity extends Activity {

	/**
	 * 1 when the launching intent carried isFromLogin = 1, and 0 by default; only then does a
	 * successful reset return RESULT_OK.
	 */
	private int mIsFromLogin = 0;
	private EditText mInputPSWView = null;
	private EditText mInputRePSWView = null;
	private String mInputPSWText = null;
	private String mInputRePSWText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpsw);
		mIsFromLogin = getIntent().getIntExtra("isFromLogin", 0);

		// Top bar back hot area
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.resetPswTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Init text views
		mInputPSWView = (EditText) findViewById(R.id.resetPswInputPSW);
		mInputRePSWView = (EditText) findViewById(R.id.resetPswInputRePSW);

		// button for Submit
		MyComboThreeLayoutView submitView = (MyComboThreeLayoutView) findViewById(R.id.resetPswSubmitGroup);
		submitView.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);
		submitView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputPSWText = mInputPSWView.getText().toString();
				mInputRePSWText = mInputRePSWView.getText().toString();

				if (mInputPSWText.length() < 1) {
					PopupMenuMan.ShowToastText(ResetPswActivity.this, "新密码不能为空");
				} else if (mInputPSWText.equals(mInputRePSWText) == false) {
					PopupMenuMan.ShowToastText(ResetPswActivity.this, "确认密码和新密码不一致");
				} else {
					PopupMenuMan.showPopupProgMenu(ResetPswActivity.this, R.id.resetPswRoot, getString(R.string.connect_uploading));
					// Reads the uid from the current login info, so m_loginInfo must be set before
					// submitting.
					InterfaceResetPassword(MainDataMan.g_mainDataMan.m_loginInfo.uid, mInputPSWText);
				}
			}
		});
	}

	// track page view
	@Override
	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("ResetPassword");
		super.onResume();
	}

	// handle of command "reset_passwd"
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
					result = retData.result;
					if (msg.what == 100) {
						// Unlike registration, the notice is shown on success too, before the
						// screen finishes.
						NetworkMan.RetDefaultNotice(ResetPswActivity.this, msg.arg1, result, retData.msg);
						if (result == 1) {
							if (mIsFromLogin == 1) {
								setResult(RESULT_OK);
							}
							// On any other result the screen stays open so the user can try again.
							finish();
						}
					}
				} else {
					NetworkMan.RetDefaultNotice(ResetPswActivity.this, msg.arg1, result, null);
				}
			}
			super.handleMessage(msg);
		}
	};

	// Interface, reset_passwd
	private void InterfaceResetPassword(String uid, String p) {
		String requestName = "reset_passwd";
		String[] parName = { "uid", "p" };
		int[] parIsImage = { 0, 0 };
		String[] parData = { uid, p };
		// The reply arrives at mHandler with what = 100, and both values are sent as plain text.
		NetworkMan netMan = new NetworkMan(mHandler, 100);
		netMan.StartConnect(requestName, parName, parData, parIsImage, 0);
	}
}
