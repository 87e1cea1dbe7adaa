/*
 * Sends the text the signed-in user types as feedback and closes once the server accepts it. The
 * submit button rejects empty input, InterfaceFeedBack posts a feedback request, and mHandler
 * receives the reply as code 100, shows the notice and finishes on result 1.
 */
package wj.pinke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

/** 
 * 意见反馈页面
 */
public class FunOptionActivity extends Activity {
	//UI----------------------------------------------
	
	private EditText mInputTextView = null;
	
	final Handler mHandler = new Handler(){  
	    public void handleMessage(Message msg) {
	    	if(msg.what==100){
	    		// Every reply first closes the progress popup; other message codes are ignored.
	    		PopupMenuMan.closePopupProgMenu();
	    		// Stays 0 if the transport failed, so the notice then gets no server result or
	    		// message.
	    		int result = 0;
	    		if(msg.arg1==HttpDownloader.RET_OK){
	    			MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
	    			result = retData.result;
	    			if(msg.what==100){
	    				NetworkMan.RetDefaultNotice(FunOptionActivity.this,msg.arg1,result,retData.msg);
	    				// Only result 1 closes the page; otherwise the typed text stays so the
	    				// user can send it again.
	    				if(result==1){
	    					finish();
	    				}
	    			}
	    		}else{
	    			NetworkMan.RetDefaultNotice(FunOptionActivity.this,msg.arg1,result,null);
	    		}
	    	}
	    	super.handleMessage(msg);
	    }  
	};  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funoption);
		
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.funOptionTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,
				MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mInputTextView = (EditText) findViewById(R.id.funOptionSendInput);
		
		MyComboThreeLayoutView SubmitView = (MyComboThreeLayoutView) findViewById(R.id.funOptionSubmitBtnGroup);
		SubmitView.SetComboRes(MyComboThreeLayoutView.SmallGreenBtnResIds,
        		MyComboThreeLayoutView.SmallGreenBtnFocusResIds);
		SubmitView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String inputText = mInputTextView.getText().toString();
				// Empty input only shows a toast and sends nothing; text of only spaces still
				// passes this check.
				if(inputText.length()<1){
					PopupMenuMan.ShowToastText(FunOptionActivity.this, "内容不能为空");
				}else{
					InterfaceFeedBack(MainDataMan.g_mainDataMan.m_loginInfo.uid,inputText);
				}
			}
		});
	}

	@Override
	protected void onResume() 
	{
		MyGoogleAnalytics.TrackPageView("Feedback");
		super.onResume();
	}

	//Interface----------------------------------------------
	
	/**
	 * 函数: 意见反馈接口
	 * @param uid，本人UID
	 * @param c，内容原文
	 *  */
	private void InterfaceFeedBack(String uid,String c){
		// keys, values and isImages are matched by index, so they must keep the same length and
		// order.
		String keys[] = {
			"uid",
			"c",
			"t",
		};
		int isImages[] = {
				0,0,0,
	    };
		String values[] = {
			uid,//uid
			c,//c
			"2",//t
		};
  		// 100 ties the reply to the code checked in mHandler.
  		NetworkMan networkMan = new NetworkMan(mHandler,100);
  		networkMan.StartConnect("feedback",keys,values,isImages,0);
	}
	
}
