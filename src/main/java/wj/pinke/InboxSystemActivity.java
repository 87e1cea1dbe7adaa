/*
 * Displays one system inbox message and lets the user delete it on the server. onCreate copies the
 * id, sender name, photo URL and text from the intent extras into fields, styles the top keys, the
 * delete key and the text frame, then fills the name, text and photo. A delete tap sends a request
 * through NetworkMan tagged 100, and mHandler receives the reply and finishes only when the server
 * result is 1. The back key finishes without setting a result, so the caller gets RESULT_CANCELED
 * and keeps both the row and the inbox.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one system message passed in through the "sys*" extras. Deleting it finishes with 1 so the
 * inbox drops its row; the top-right key finishes with RESULT_OK, which closes the inbox too.
 */
public class InboxSystemActivity extends Activity {

	/**
	 * Set once in onCreate from the extras; getStringExtra gives null for a missing extra, so any
	 * of these can be null.
	 */
	private String mId = null;
	private String mNickName = null;
	private String mPhotoUrl = null;
	private String mContent = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inboxdetail);
        
    	Intent intent = getIntent();
    	// A null mId reaches the delete request as the id value, and a null name or text shows as
    	// empty text in the views below.
    	mId = intent.getStringExtra("sysid");
    	mNickName = intent.getStringExtra("sysname");
    	mPhotoUrl = intent.getStringExtra("sysphoto");
    	mContent = intent.getStringExtra("syscontent");
        
    	// 显示上方左右键
        MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.inboxDetailTopRBtnGroup);
        topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.inboxDetailTopLBtnGroup);
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);

        // 显示删除键
        MyComboThreeLayoutView delView = (MyComboThreeLayoutView)findViewById(R.id.inboxDetailDelGroup);
        delView.SetComboRes(MyComboThreeLayoutView.SmallGreenBtnResIds, MyComboThreeLayoutView.SmallGreenBtnFocusResIds);
        
        // 加入团隐藏按键
        MyComboThreeLayoutView joinView = (MyComboThreeLayoutView)findViewById(R.id.inboxDetailJoinGroup);
        // The inboxdetail layout also carries a join key; GONE removes it from layout as well as
        // from view, so it takes no space on this screen.
        joinView.setVisibility(View.GONE);

        // 填文字框
    	MyComboNineLayoutView textGroupView = (MyComboNineLayoutView)findViewById(R.id.inboxDetailTextGroup);
    	textGroupView.SetComboRes(new int[]{
    			R.drawable.temp_nine01_01,
    			R.drawable.temp_nine01_02,
    			R.drawable.temp_nine01_03,
    			R.drawable.temp_nine01_04,
    			R.drawable.temp_nine01_05,
    			R.drawable.temp_nine01_06,
    			R.drawable.temp_nine01_07,
    			R.drawable.temp_nine01_08,
    			R.drawable.temp_nine01_09,
    			});
        	
        // 返回键
        topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// No setResult here, so the caller receives RESULT_CANCELED and treats this as a
            	// plain back.
            	finish();
            }
        });
        // 右上键
        topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		setResult(Activity.RESULT_OK);
            	finish();
            }
        });
        
        // 删除
        delView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The uid is read from the global login info at tap time, not in onCreate; the
                // reply comes back to mHandler as what 100.
                InterfaceSystemDelete(MainDataMan.g_mainDataMan.m_loginInfo.uid, mId);
            }
        });
        
        TextView nameView = (TextView)findViewById(R.id.inboxDetailPhotoName);
        nameView.setText(mNickName);
        
        TextView contentView = (TextView)findViewById(R.id.inboxDetailText);
        contentView.setText(mContent);
        
        ImageView imageView = (ImageView)findViewById(R.id.inboxDetailPhotoImage);
        AsyncImageLoader.g_asyncImageLoader.loadBitmap(imageView, mPhotoUrl);
    }
    
    @Override
	protected void onResume() {
    	// Runs on every resume, so coming back to this screen from another one counts as a new
    	// page view.
    	MyGoogleAnalytics.TrackPageView("SystemMessageDetail");
		super.onResume();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only REQUEST_CODE_MAIN_CLOSE is handled; when a screen opened with it returns RESULT_OK,
    	// this screen passes RESULT_OK on and finishes, so the close cascades up through each
    	// screen in the chain.
    	switch (requestCode) {
        case MainDataMan.REQUEST_CODE_MAIN_CLOSE:
        	if (resultCode == Activity.RESULT_OK) {
        		// 子界面返回成功，自身也返回上级
            	setResult(Activity.RESULT_OK);
            	finish();
        	}
            break;
    	}
    }
    
    // 界面逻辑响应
    private void InterfaceSystemDelete(String uid, String id){
    	// 删除某个系统消息
    	String[] keys = {"uid", "id"};
    	// One flag per key, in the same order as keys and values; both entries here are 0.
    	int[] isImages = {0, 0};
    	String[] values = {uid, id};
    	// The 100 passed here is the code mHandler tests in msg.what to pick out this reply.
    	new NetworkMan(mHandler, 100).StartConnect("message_system_delete", keys, values, isImages, 0);
    }
    
    /**
     * Created as a field while the activity is built on the main thread, so it binds to the main
     * looper and handleMessage may touch views.
     */
    final Handler mHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 100) {
        		// Closed before any branch, so the progress popup goes away on success, on a
        		// server error and on a network error alike.
        		PopupMenuMan.closePopupProgMenu();
        		int result = 0;
            	// Only RET_OK replies carry a ParsedData in obj; other arg1 values are network
            	// failures and leave result at 0 for the notice.
            	if (msg.arg1 == HttpDownloader.RET_OK) {
                	MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
                	result = retData.result;
        			if (msg.what == 100) {
        				// 删除
        				NetworkMan.RetDefaultNotice(InboxSystemActivity.this, msg.arg1, result, retData.msg);
        				// Only result 1 closes the screen, with RESULT_FIRST_USER (value 1); any
        				// other server result, such as 0, shows the notice and keeps the screen
        				// open so the user can try again.
        				if (result == 1) {
                    		setResult(RESULT_FIRST_USER);
                        	finish();
        				}
        			}
            	} else {
            		// 网络错误提示
    				NetworkMan.RetDefaultNotice(InboxSystemActivity.this, msg.arg1, result, null);
            	}
        	}
        	super.handleMessage(msg);
        }
    };
}
