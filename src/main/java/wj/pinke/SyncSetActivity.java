/*
 * Lets the user bind or unbind Sina and Tencent weibo accounts; each row's label reads unbind
 * while that service's token is held and bind otherwise. Sina binding reports back through
 * mHandler as message 100. Tencent binding finishes in onActivityResult with an OAuthV1 object.
 * Unbinding goes through a confirm dialog into UnbindBlog. The top-right button closes with
 * RESULT_OK, and the top-left one closes without setting a result.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tencent.weibo.oauthv1.OAuthV1;

public class SyncSetActivity extends Activity {
	
	private TextView mBindSinaTextView = null;
	private TextView mBindQQTextView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncset);
        
        // Kept outside its block so its click listener can be attached in a later block.
        MyComboThreeLayoutView topRBtnView;
        { // top right
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.syncSetTopRBtnGroup);
			myView.SetComboRes(
					MyComboThreeLayoutView.TopBtn01ResIds, 
					MyComboThreeLayoutView.TopBtn01FocusResIds);
			topRBtnView = myView;
        }
        { // top left
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.syncSetTopLBtnGroup);
			myView.SetComboRes(
					MyComboThreeLayoutView.TopBtn02ResIds, 
					MyComboThreeLayoutView.TopBtn02FocusResIds);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			};
			myView.setOnClickListener(listener);
        }
        { // top right
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			};
			topRBtnView.setOnClickListener(listener);
        }
        { // bind group
			// Nine images for the white box behind each bind row; both rows use the same set.
			final int[] whiteBoxResIds = {
					R.drawable.temp_nine01_01,
					R.drawable.temp_nine01_02,
					R.drawable.temp_nine01_03,
					R.drawable.temp_nine01_04,
					R.drawable.temp_nine01_05,
					R.drawable.temp_nine01_06,
					R.drawable.temp_nine01_07,
					R.drawable.temp_nine01_08,
					R.drawable.temp_nine01_09 };
			MyComboNineLayoutView myView = 
				(MyComboNineLayoutView)findViewById(R.id.syncSetBind1Group);
			myView.SetComboRes(whiteBoxResIds);
        }
        { // bind group
			final int[] whiteBoxResIds = {
					R.drawable.temp_nine01_01,
					R.drawable.temp_nine01_02,
					R.drawable.temp_nine01_03,
					R.drawable.temp_nine01_04,
					R.drawable.temp_nine01_05,
					R.drawable.temp_nine01_06,
					R.drawable.temp_nine01_07,
					R.drawable.temp_nine01_08,
					R.drawable.temp_nine01_09 };
			MyComboNineLayoutView myView = 
				(MyComboNineLayoutView)findViewById(R.id.syncSetBind2Group);
			myView.SetComboRes(whiteBoxResIds);
        }
        { // bind group
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.syncSetBind1BtnGroup);
			myView.SetComboRes(
					MyComboThreeLayoutView.SmallGreenBtnResIds, 
					MyComboThreeLayoutView.SmallBlueBtnFocusResIds);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					// With no usable Sina token this starts binding, and the reply comes to
					// mHandler as message 100. Otherwise it asks the user to confirm the unbind.
					if (!TokenMan.GetUserInfo().isSinaTokenUseful())
						WeiboSina.getInstance().BindSinaWeibo(SyncSetActivity.this, mHandler);
					else {
						PopupMenuMan.showPopupDialogMenu(
								SyncSetActivity.this, R.id.syncSetRoot,
								"您确定要解除新浪微博绑定吗",
								getString(R.string.all_ok),
								new PopupMenuMan.ClickItemCallback() {
							public void OnItemClick(int what, Object obj) {
								// Index 0 is the confirm choice, and any other choice keeps the
								// binding.
								if (what == 0) { // ok
									UnbindBlog(true);
								}
							}
						});
					}
				}
			};
			myView.setOnClickListener(listener);
        }
        { // bind group
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.syncSetBind2BtnGroup);
			myView.SetComboRes(
					MyComboThreeLayoutView.SmallBlueBtnResIds,
					MyComboThreeLayoutView.SmallBlueBtnFocusResIds);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					// Tencent is tested with isTencentTokenValid rather than the Sina check, and
					// its bind result is handled in onActivityResult.
					if (!TokenMan.GetUserInfo().isTencentTokenValid())
						WeiboTencent.getInstance().BindWeiboRequestToken(SyncSetActivity.this);
					else {
						PopupMenuMan.showPopupDialogMenu(
								SyncSetActivity.this, R.id.syncSetRoot,
								"您确定要解除腾讯微博绑定吗",
								getString(R.string.all_ok),
								new PopupMenuMan.ClickItemCallback() {
							public void OnItemClick(int what, Object obj) {
								if (what == 0) { // ok
									UnbindBlog(false);
								}
							}
						});
					}
				}
			};
			myView.setOnClickListener(listener);
        }
        {
        	mBindSinaTextView = (TextView)findViewById(R.id.syncSetBind1BtnText);
        	mBindQQTextView = (TextView)findViewById(R.id.syncSetBind2BtnText);
			
			// The labels reflect token state at creation; later changes come from mHandler,
			// onActivityResult and UnbindBlog.
			if (TokenMan.GetUserInfo().isSinaTokenUseful())
				mBindSinaTextView.setText(R.string.all_unbind);
			else
				mBindSinaTextView.setText(R.string.all_bind);
			if (TokenMan.GetUserInfo().isTencentTokenValid())
				mBindQQTextView.setText(R.string.all_unbind);
			else
				mBindQQTextView.setText(R.string.all_bind);
        }
    }
    
    @Override   
    protected void onResume()   
    {   
        MyGoogleAnalytics.TrackPageView("BindBlog");   
        super.onResume();   
    }   

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				// An arg1 of 0 is success and a negative arg1 is failure; a positive arg1 changes
				// nothing.
				if (msg.arg1 == 0) {
					PopupMenuMan.ShowToastText(SyncSetActivity.this, "绑定成功");
					mBindSinaTextView.setText(R.string.all_unbind);
        		}
        		else if (msg.arg1 < 0)
        			PopupMenuMan.ShowToastText(SyncSetActivity.this, "绑定失败");
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request 1 with RESULT_FIRST_USER is handled. Its extras must hold the serialized
    	// OAuthV1 under "oauth", which is stored on the WeiboTencent instance before the access
    	// token step.
    	if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
    		WeiboTencent.getInstance().oAuth = (OAuthV1)data.getExtras().getSerializable("oauth");
    		if(WeiboTencent.getInstance().BindWeiboAccessToken()) {
    			PopupMenuMan.ShowToastText(this, "绑定成功");
    			mBindQQTextView.setText(R.string.all_unbind);
    		}
            else
            	PopupMenuMan.ShowToastText(this, "绑定失败");
    	}
	}
	
	/**
	 * True removes the Sina token and false the Tencent one, for the current user id. No
	 * confirmation happens here, since both callers ask first.
	 */
	private void UnbindBlog(boolean IsSina) {
		if (IsSina) {
			TokenMan.RemoveWeiboToken(this, true, TokenMan.GetUserInfo().getUserId());
			mBindSinaTextView.setText(R.string.all_bind);
		}
		else {
			TokenMan.RemoveWeiboToken(this, false, TokenMan.GetUserInfo().getUserId());
			mBindQQTextView.setText(R.string.all_bind);
		}
	}
}
