/*
 * Screen that takes an email address, checks it locally and sends it to the server's
 * forgetpassword interface to request a new password. The submit listener shows a progress popup
 * and starts a NetworkMan request tagged 100 with mHandler. The reply arrives in handleMessage,
 * which closes the popup and, on a server result of 1, shows a confirmation toast, sets RESULT_OK
 * and finishes; otherwise it hands the notice to NetworkMan.RetDefaultNotice.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

public class ForgetPswActivity extends Activity {
	private EditText mInputView = null;
	private String mInputText = null;
	
	final Handler mHandler = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	    	  // Only messages tagged 100, the tag passed to NetworkMan in InterfaceForgetPassword,
	    	  // are handled; others go straight to the superclass.
	    	  if(msg.what == 100) {
	    		  PopupMenuMan.closePopupProgMenu();
	    		  int result = 0;
	    		  // msg.obj is cast to ParsedData only when arg1 equals RET_OK; on any other
	    		  // status result stays 0 and a null message goes to RetDefaultNotice.
	    		  if(msg.arg1 == HttpDownloader.RET_OK) {
	    			  MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
	    			  result = retData.result;
	  	    		  if(msg.what == 100) {
	  	    			  if(result == 1) {
	  	  	    			  PopupMenuMan.ShowToastText(ForgetPswActivity.this, "新密码已发送到邮箱，请查收");
	  	  	    			  // Set before finish so the launching activity receives RESULT_OK.
	  	  	    			  setResult(Activity.RESULT_OK);
	  	  	    			  ForgetPswActivity.this.finish();
	  	    			  } else {
								NetworkMan.RetDefaultNotice(ForgetPswActivity.this, msg.arg1, 
											result, retData.msg);
	  	    			  }
	  	    		  }
	    		  } else {
					NetworkMan.RetDefaultNotice(ForgetPswActivity.this, msg.arg1, 
								result, null);
						
	    		  }
	    	  }
	          super.handleMessage(msg);
	      }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpsw);
		
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.forgetPswTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ForgetPswActivity.this.finish();
            }
        });
		
		mInputView = (EditText) findViewById(R.id.forgetPswInput);
		
		MyComboThreeLayoutView submitView = (MyComboThreeLayoutView) findViewById(R.id.forgetPswSubmitGroup);
		submitView.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);
		submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mInputText = mInputView.getText().toString();
            	// Checks run in order, empty input first and then MainDataMan.isEmail; only input
            	// passing both is sent, and each failure shows its own toast.
            	if(mInputText.length() < 1) {
            		PopupMenuMan.ShowToastText(ForgetPswActivity.this, "邮箱不能为空");
            	} else if(MainDataMan.isEmail(mInputText) == false) { //email format check
            		PopupMenuMan.ShowToastText(ForgetPswActivity.this, "邮箱格式错误");
            	} else {
            		// The popup is anchored on the root view and stays up until handleMessage
            		// closes it when the reply arrives.
            		PopupMenuMan.showPopupProgMenu(ForgetPswActivity.this,
    						R.id.forgetPswRoot, 
    						ForgetPswActivity.this.getString(R.string.connect_uploading));
            		ForgetPswActivity.this.InterfaceForgetPassword(mInputText);
            	}
            }
        });
	}

	@Override
	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("ForgetPassword");
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a screen started with REQUEST_CODE_LOGIN_CLOSE returns RESULT_OK, this screen
		// passes RESULT_OK on and closes too, so the chain of screens unwinds.
		if(requestCode == MainDataMan.REQUEST_CODE_LOGIN_CLOSE) {
			if(resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				ForgetPswActivity.this.finish();
			}
		}
	}
	
	private void InterfaceForgetPassword(String email) {
		// The parallel arrays describe one request field named e with the email as value and
		// datatype 0; tag 100 routes the reply to the handleMessage branch above.
		String[] names = {"e"};
    	int[] datatype = {0};
    	String[] datas = {email};
		new NetworkMan(mHandler, 100).
    		 			StartConnect("forgetpassword", names, datas, datatype, 0); 
	}
}
