/*
 * Shows one group message passed in by intent extras, with the sender name, photo and text, and
 * buttons to act on it. The photo opens the brand page for the group id, and the join button opens
 * that group's blog list. The delete button sends a deletion request, and a result of 1 finishes
 * with RESULT_FIRST_USER so the inbox drops the row. The top-right button, like any child
 * returning RESULT_OK, finishes with RESULT_OK so the screens below close too.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InboxGroupActivity extends Activity
{
	/**
	 * Handles only the delete reply, which InterfaceSystemDelete tags with what 100.
	 */
	final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 100)
			{
				PopupMenuMan.closePopupProgMenu();

				int result = 0;
				if(msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					
					if(msg.what == 100)
					{
						// The notice is shown for every server reply, success included, before the
						// result is checked.
						NetworkMan.RetDefaultNotice(InboxGroupActivity.this,msg.arg1,result,retData.msg);
						if(result == 1)
						{
							// RESULT_FIRST_USER tells the inbox list that this message was deleted
							InboxGroupActivity.this.setResult(RESULT_FIRST_USER);
							InboxGroupActivity.this.finish();
						}
					}
				}
				else
				{
					NetworkMan.RetDefaultNotice(InboxGroupActivity.this,msg.arg1,result,null);
				}
			}

			super.handleMessage(msg);
		}
	};
	
	// 数据
	private String mId = null;
	/**
	 * All five values come from the opening intent and stay fixed for the screen's life.
	 */
	private String mGroupId = null;
	private String mNickName = null;
	private String mPhotoUrl = null;
	private String mContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inboxdetail);
		
		Intent intent = getIntent();
		mId = intent.getStringExtra("sysid");
		mGroupId =  intent.getStringExtra("groupid");
		mNickName =  intent.getStringExtra("sysname");
		mPhotoUrl =  intent.getStringExtra("sysphoto");
		mContent =  intent.getStringExtra("syscontent");

		MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.inboxDetailTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds,MyComboThreeLayoutView.TopBtn01FocusResIds);

		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.inboxDetailTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,MyComboThreeLayoutView.TopBtn02FocusResIds);
		
		TextView topTitle = (TextView)this.findViewById(R.id.inboxDetailTopTitle);
		topTitle.setText(mNickName);

		MyComboThreeLayoutView delView = (MyComboThreeLayoutView) findViewById(R.id.inboxDetailDelGroup);
		delView.SetComboRes(MyComboThreeLayoutView.SmallGreenBtnResIds,MyComboThreeLayoutView.SmallGreenBtnFocusResIds);

		MyComboThreeLayoutView joinView = (MyComboThreeLayoutView) findViewById(R.id.inboxDetailJoinGroup);
		joinView.SetComboRes(MyComboThreeLayoutView.SmallBlueBtnResIds,MyComboThreeLayoutView.SmallBlueBtnFocusResIds);

		MyComboNineLayoutView textGroupView = (MyComboNineLayoutView) findViewById(R.id.inboxDetailTextGroup);
		textGroupView.SetComboRes(new int[]{R.drawable.temp_nine01_01,R.drawable.temp_nine01_02,R.drawable.temp_nine01_03,
				R.drawable.temp_nine01_04,R.drawable.temp_nine01_05,R.drawable.temp_nine01_06,
				R.drawable.temp_nine01_07,R.drawable.temp_nine01_08,R.drawable.temp_nine01_09});

		topLBtnGroupView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				InboxGroupActivity.this.finish();
			}
		});

		// RESULT_OK asks each screen below to finish as well, closing the chain.
		topRBtnGroupView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				InboxGroupActivity.this.setResult(Activity.RESULT_OK);
				InboxGroupActivity.this.finish();
			}
		});
		
		RelativeLayout photoGroup = (RelativeLayout) findViewById(R.id.inboxDetailPhotoGroup);
		photoGroup.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				// The group id (the row's tuid) is sent as the brand id "bid".
				intent.putExtra("bid", mGroupId);
				intent.setClass(InboxGroupActivity.this,BrandDetailActivity.class);
				startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		
		RelativeLayout joinGroup = (RelativeLayout) findViewById(R.id.inboxDetailJoinGroup);
		joinGroup.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent();
				intent.putExtra("isBrandBlog",1);
				intent.putExtra("userid",mGroupId);
				intent.putExtra("isBrandBlog", 1);
				intent.putExtra("groupname",mNickName);
				intent.putExtra("grouplogourl",mPhotoUrl);
				intent.setClass(InboxGroupActivity.this,UserBlogListActivity.class);
				startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});

		delView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Sends the message id with the logged-in uid. The screen stays open until the
				// reply arrives.
				InterfaceSystemDelete(MainDataMan.g_mainDataMan.m_loginInfo.uid,mId);
			}
		});
		
		TextView nameView = (TextView)this.findViewById(R.id.inboxDetailPhotoName);
		nameView.setText(mNickName);
		
		TextView contentView = (TextView)this.findViewById(R.id.inboxDetailText);
		contentView.setText(mContent);
		
		ImageView imageView = (ImageView)this.findViewById(R.id.inboxDetailPhotoImage);
		// The photo is loaded asynchronously into the view from its URL.
		AsyncImageLoader.g_asyncImageLoader.loadBitmap(imageView,mPhotoUrl);
	}
	
	@Override
	protected void onResume()
	{
		MyGoogleAnalytics.TrackPageView("GroupMessageDetail");
		super.onResume();
	}
	
	/**
	 * Children are started with REQUEST_CODE_MAIN_CLOSE. Their RESULT_OK is passed on so the close
	 * continues down to the inbox.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		
		if(requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				InboxGroupActivity.this.setResult(Activity.RESULT_OK);
				InboxGroupActivity.this.finish();
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//接口
	//删除系统消息
	private void InterfaceSystemDelete(String uid,String id)
	{
		// The parallel arrays pair uid and id with their values. The code 100 returns as the
		// reply's what.
		String[] keys = new String[] { "uid", "id" };
		int[] isImages = new int[] {0, 0};
		String[] values = new String[] { uid, id };
		new NetworkMan(mHandler,100).StartConnect("message_system_delete", keys, values, isImages, 0);
	}
}
