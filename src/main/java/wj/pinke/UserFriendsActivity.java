/*
 * Shows a user's friend list, loaded one page at a time from user_friends for the useruid extra.
 * onCreate builds the list and schedules the first load. mHandler's code 1 branch requests page
 * mNextPageNo, and its code 100 branch appends each returned friend to mListItems in reply order
 * and hands the list back to the adapter. The adapter's more action schedules the next page, a row
 * click opens that friend's data screen, and a RESULT_OK from it closes this screen as well.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class UserFriendsActivity extends Activity
{
	private String mUserUid = null;
	
	/**
	 * Carries two codes: 1 sends the request for the current page, and 100 is its reply, because
	 * InterfaceUserFriends builds its NetworkMan with this handler and 100.
	 */
	final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int result = 0;
			
			if (msg.what == 100)
			{
				// The popup and the loading image are cleared before the reply is checked, so a
				// failure does not leave them showing.
				PopupMenuMan.closePopupProgMenu();
				mListAdapter.ShowMoreLoadingImage(false);
				
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
					result = retData.result;
					
					if (msg.what == 100)
					{
						if ( (result == 1) && (retData.obj != null) )
						{
							ArrayList<MainDataMan.ParsedUserFriendsInfo> retInfo = 
								(ArrayList<MainDataMan.ParsedUserFriendsInfo>) retData.obj;
							int counts = retInfo.size();
							// Friends are appended in the order they arrive, with no check against
							// rows already listed.
							for (int i = 0; i < counts; ++i)
							{
								LVFriendListAdapter.ListItem item = mListAdapter.new ListItem();
								
								MainDataMan.ParsedUserFriendsInfo dataItem = retInfo.get(i);
								item.userId = dataItem.att_uid;
								item.nickname = dataItem.nickname;
								item.photoUrl = dataItem.headpic_small;
								item.signature = dataItem.sign;
								
								mListItems.add(item);
							}
							
							boolean isMore = true;
							// A page with fewer than PAGE_ITEM_COUNT friends is treated as the
							// last one, so the adapter stops offering more.
							if (counts < MainDataMan.PAGE_ITEM_COUNT)
							{
								isMore = false;
							}
							
							// An empty reply leaves the page number as it is and turns isMore off.
							if (counts > 0)
							{
								mNextPageNo = mNextPageNo + 1;
							}
							mListAdapter.SetListItems(mListItems, isMore);
						}
						else
						{
							NetworkMan.RetDefaultNotice(UserFriendsActivity.this, msg.arg1, result, retData.msg);
						}
					}
				}
				else
				{
					NetworkMan.RetDefaultNotice(UserFriendsActivity.this, msg.arg1, result, null);
				}
			}
			else if (msg.what == 1)
			{
				// Only the first load sets mIsShowNotice, so later page loads run without the
				// popup.
				if (mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(UserFriendsActivity.this,
							R.id.userFriendsRoot, getString(R.string.connect_loading));
				}
				
				InterfaceUserFriends(mUserUid, "" + mNextPageNo);
			}
			
			super.handleMessage(msg);
		}
	};
	
	private boolean mIsShowNotice = false;
	/**
	 * Page for the next request; it advances after each non-empty reply.
	 */
	private int mNextPageNo = 1;
	ArrayList<LVFriendListAdapter.ListItem> mListItems = null;
	LVFriendListAdapter mListAdapter = null;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userfriends);
        
        mUserUid = getIntent().getStringExtra("useruid");
        
    	MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.userFriendsTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,
				MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView topTitleView = (TextView) findViewById(R.id.userFriendsTopTitle);
        // Only a list that is not the logged-in user's own gets the friend title; the own list
        // keeps the layout's title.
        if (!MainDataMan.g_mainDataMan.m_loginInfo.uid.equals(mUserUid))
        {
        	topTitleView.setText(R.string.friends_title_friend);
		}
        
        InitListView();
        
        mIsShowNotice = true;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);
    }
    
    @Override
    protected void onResume()
    {
    	MyGoogleAnalytics.TrackPageView("FriendList");
    	super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
     	if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE)
     	{
     		// RESULT_OK is passed on to this screen's caller and closes this screen.
     		if (resultCode == Activity.RESULT_OK)
     		{
     			setResult(Activity.RESULT_OK);
     			finish();
     		}
     	}
    }
    
    private void InterfaceUserFriends(String uid, String p)
    {
    	// mt is always sent as 1 and p is the page number as text; the reply reaches mHandler as
    	// code 100.
    	String[] keys = new String[] {"uid", "mt", "p"};
    	int[] isImages = new int[] {0, 0, 0};
    	String[] values = new String[3];
    	values[0] = uid;
    	values[1] = "1";
    	values[2] = p;
    	new NetworkMan(mHandler,100).StartConnect("user_friends", keys, values, isImages, 0);
    }
    
    private void InitListView()
    {
        ListView listView = (ListView) findViewById(R.id.userFriendsList);
        mListAdapter = new LVFriendListAdapter(this, new LVFriendListAdapter.ClickAtCallback()
        {
			public void OnClick(int what, int index)
			{
				// CLICK_WHAT_MORE is the adapter's request for the next page.
				if (what == LVFriendListAdapter.CLICK_WHAT_MORE)
				{
					// CLICK_WHAT_MORE is the only action handled; it schedules the next page
					// through the code 1 branch.
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}
        });
        listView.setAdapter(mListAdapter);
        mListItems = new ArrayList<LVFriendListAdapter.ListItem>();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view,
            		int position, long id)
    		{
	        	LVFriendListAdapter.ListItem item = mListItems.get(position);
	        	
        		Intent intent = new Intent();
        		// The row's userId is passed to FriendDataActivity as fuid, and the launch uses
        		// REQUEST_CODE_MAIN_CLOSE so a RESULT_OK from it closes this screen.
        		intent.putExtra("fuid", item.userId);
        		intent.setClass(UserFriendsActivity.this, FriendDataActivity.class);
        		startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
    		}
        });
    }
}
