/*
 * Login screen that checks the account and password are non-empty, shows a progress popup and
 * sends a "login" request through NetworkMan. The reply reaches mHandler as message what 100. A
 * result of 1 with a uid records the logged-in account, loads that user's info and replaces this
 * screen with PinKeActivity. A result of -1 shows a failure toast, and other outcomes go to
 * NetworkMan's default notice. The top button opens password recovery, and the register button
 * starts RegisterActivity for a result. Analytics tracking starts in onResume and stops in
 * onDestroy.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

public class LoginActivity extends Activity {
	
	private EditText	mInputAccountView	=null;
	private EditText	mInputPSWView		=null;
	/**
	 * Account and password text captured when the login button is clicked. The handler later reads
	 * the account from here to store it as the logged-in name.
	 */
	private String		mInputAccountText	=null;
	private String		mInputPSWText		=null;
	final Handler mHandler = new Handler() {
		// Runs on the main thread, so it can close the popup and start activities directly.
		public void handleMessage(Message msg) {
			if (msg.what==100) {
    			// The progress popup opened by the login click is closed first, whatever the
    			// outcome.
    			PopupMenuMan.closePopupProgMenu();
    			// Stays 0 when the transport itself failed, so the default notice then gets no
    			// server result.
    			int result	=0;
    			if (msg.arg1==HttpDownloader.RET_OK) {
        			MainDataMan.ParsedData retData =(MainDataMan.ParsedData)msg.obj;
        			result	=retData.result;
        			// check respons datas.
    				if (msg.what==100) {
    					if (result==1 && retData.obj!=null) {
    						MainDataMan.ParsedLogin retInfo =(MainDataMan.ParsedLogin)retData.obj;
    						// A result of 1 without a uid leaves the screen open and shows no
    						// message.
    						if (retInfo.uid!=null) {
        						MainDataMan.g_mainDataMan.SetUserLogined(mInputAccountText, retInfo.uid);
        						// get user info
        						TokenMan.GetUserInfoFromDB(LoginActivity.this, retInfo.uid);
        						Intent intent	=new Intent();
        						intent.setClass(LoginActivity.this, PinKeActivity.class);
        						LoginActivity.this.startActivity(intent);
        						// Finishing removes the login screen, so pressing back from the
        						// main screen does not return here.
        						LoginActivity.this.finish();
    						}
    					} else if (result==-1) {
    						PopupMenuMan.ShowToastText(LoginActivity.this, getString(R.string.login_fail_text));
    					} else {
    						NetworkMan.RetDefaultNotice(LoginActivity.this, msg.arg1, result, retData.msg);
    					}
    				}
    			} else {
    				NetworkMan.RetDefaultNotice(LoginActivity.this, msg.arg1, result, null);
    			}
			}
			super.handleMessage(msg);
		}
	};
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.login);
	        
	        // top button 
	        MyComboThreeLayoutView	topRBtnGroupView	=(MyComboThreeLayoutView)findViewById(R.id.loginTopRBtnGroup);
	        topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
	        topRBtnGroupView.setOnClickListener(new View.OnClickListener() { 
	        	public void onClick(View v) { 
	        		Intent intent	=new Intent();
					intent.setClass(LoginActivity.this, ForgetPswActivity.class);
					LoginActivity.this.startActivity(intent);
	        	} 
	        });
	        topRBtnGroupView.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
	        	public void onFocusChange(View v, boolean hasFocus) {
	        	} 
	        });
	        
	        // center text input
	        mInputAccountView	=(EditText)findViewById(R.id.loginInputAccount);
	        mInputPSWView		=(EditText)findViewById(R.id.loginInputPSW);
	        
	        // login button
	        MyComboThreeLayoutView loginButtonView	=(MyComboThreeLayoutView)findViewById(R.id.loginBtLoginGroup);
	        loginButtonView.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);

	        // register button
	        MyComboThreeLayoutView registerButtonView =(MyComboThreeLayoutView)findViewById(R.id.loginBtRegisterGroup);
	        registerButtonView.SetComboRes(MyComboThreeLayoutView.LargeBlueBtnResIds, MyComboThreeLayoutView.LargeBlueBtnFocusResIds);
	        
	        // read setting
	        if (MainDataMan.g_mainDataMan.m_loginInfo.loginName!=null)
	        	mInputAccountView.setText(MainDataMan.g_mainDataMan.m_loginInfo.loginName);
	        
	        loginButtonView.setOnClickListener(new View.OnClickListener() { 
                public void onClick(View v) { 
                	mInputAccountText	=mInputAccountView.getText().toString();
                	mInputPSWText		=mInputPSWView.getText().toString();
                	// The account is checked before the password, so each tap shows at most one
                	// toast.
                	if (mInputAccountText.length()<1)
                		PopupMenuMan.ShowToastText(LoginActivity.this, "帐号不能为空");
                	else if (mInputPSWText.length()<1)
                		PopupMenuMan.ShowToastText(LoginActivity.this, "密码不能为空");
                	else {
                		// send login command
                		PopupMenuMan.showPopupProgMenu(LoginActivity.this, R.id.loginRoot, getString(R.string.connect_loginning));
                		InterfaceLogin(mInputAccountText, mInputPSWText);
                	}
                } 
             });

	        registerButtonView.setOnClickListener(new View.OnClickListener() { 
                public void onClick(View v) { 
                	Intent intent	=new Intent();
    				intent.setClass(LoginActivity.this, RegisterActivity.class);
    				// The request code lets onActivityResult close this screen too when the
    				// register screen returns RESULT_OK.
    				LoginActivity.this.startActivityForResult(intent, MainDataMan.REQUEST_CODE_LOGIN_CLOSE);
                } 
             });
	 }
	 
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch(requestCode) {
			case MainDataMan.REQUEST_CODE_LOGIN_CLOSE:
				if (resultCode==RESULT_OK) {
					LoginActivity.this.finish();
				}
				break;
			default: break;
			}
		}
	    
	     @Override
		protected void onResume() {
			MyGoogleAnalytics.Start(this);
			MyGoogleAnalytics.TrackPageView("Login");
			super.onResume();
		}
	     
	     @Override
		protected void onDestroy() {
			MyGoogleAnalytics.Stop();
			super.onDestroy();
		}

		private void InterfaceLogin(String accountName, String password) {
			 // Keys pair with values by index: "m" is the account, "p" the password. The reply
			 // comes back to mHandler as what 100.
			 String	keys[]	={"m", "p"};
			 // All entries are zero, so neither field is sent as an image.
			 int	isImages[]	=new int[2];
			 String	values[]	={accountName, password};
			 new NetworkMan(mHandler, 100).StartConnect("login", keys, values, isImages, 0);
		 }
}
