/*
 * Shows a brand's fan list one page at a time, with the group name and logo, received from the
 * caller, in the header. onCreate builds the list adapter before scheduling message 1, and
 * mHandler answers that message by requesting page mNextPageNo of "user_friends". Each reply,
 * message 100, is appended to mListItems, and the whole list goes back to the adapter with a flag
 * that keeps or removes the "more" row. Tapping "more" schedules the next page; tapping a fan
 * opens FriendDataActivity. A RESULT_OK returned from a sub-screen closes this screen as well.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class BrandFansActivity extends Activity
{
	/**
	 * Brand owner's uid from the "userid" extra, sent as the "uid" parameter of every page
	 * request.
	 */
	private String mUserId = null;
	private String mGroupName = null;
	private String mGroupLogoUrl = null;

	final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 100 || msg.what == 101)
			{
				PopupMenuMan.closePopupProgMenu();
				// The loading-more indicator is hidden for every reply, failed ones included, so
				// the user can tap "more" again.
				mListAdapter.ShowMoreLoadingImage(false);
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;

					if (msg.what == 100)
					{
						if (result == 1 && retData.obj != null)
						{
							@SuppressWarnings("unchecked")
							ArrayList<MainDataMan.ParsedUserFriendsInfo> retInfo = (ArrayList<MainDataMan.ParsedUserFriendsInfo>)retData.obj;
							
							// New rows are appended to the list, never replacing earlier pages.
							int counts = retInfo.size();
							for (int i = 0; i < counts; i++)
							{
								LVFriendListAdapter.ListItem item = mListAdapter.new ListItem();
								MainDataMan.ParsedUserFriendsInfo dataItem = retInfo.get(i);
								
								item.userId = dataItem.uid;
								item.nickname = dataItem.nickname;
								item.photoUrl = dataItem.headpic_small;
								item.signature = dataItem.sign;
								
								mListItems.add(item);
							}
							
							// A short page ends paging: for example, fewer rows than
							// MainDataMan.PAGE_ITEM_COUNT removes the "more" row, while a full
							// page keeps it.
							boolean isMore = true;
							if (counts < MainDataMan.PAGE_ITEM_COUNT)
								isMore = false;
								
							// An empty page leaves mNextPageNo untouched and turns isMore off.
							if (counts > 0)
							{
								// The page number only advances after rows arrive, so a failed or
								// empty reply makes the next request ask for the same page again.
								mNextPageNo++;
							}
							mListAdapter.SetListItems(mListItems, isMore);
						}
						else
							NetworkMan.RetDefaultNotice(BrandFansActivity.this, msg.arg1, result, retData.msg);
					}
					else if (msg.what == 101)
					{
						NetworkMan.RetDefaultNotice(BrandFansActivity.this, msg.arg1, result, retData.msg);
					}
				}
				else
					NetworkMan.RetDefaultNotice(BrandFansActivity.this, msg.arg1, result, null);
			}
			else if (msg.what == 1)
			{
				if (mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(BrandFansActivity.this, R.id.brandFansRoot, getString(R.string.connect_loading));
				}
				
				// The page number is sent as a decimal string.
				String p = "" + mNextPageNo;
				InterfaceUserFriends(mUserId, p);
			}

			super.handleMessage(msg);
		}
	};
	
	private boolean mIsShowNotice = false;
	/**
	 * Page to request next, counted from 1.
	 */
	private int mNextPageNo = 1;
	
	/**
	 * Every row loaded so far, in display order; it is created in InitListView, which must run
	 * before any reply is handled.
	 */
	ArrayList<LVFriendListAdapter.ListItem> mListItems = null;
	LVFriendListAdapter mListAdapter = null;
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brandfans);
        
        Intent intent = this.getIntent();
        mUserId = intent.getStringExtra("userid");
        mGroupName = intent.getStringExtra("groupname");
        mGroupLogoUrl = intent.getStringExtra("grouplogourl");
        
        MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.brandFansTopRBtnGroup);
        topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.brandFansTopLBtnGroup);
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
        topLBtnGroupView.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
    				finish();	// back to parent activity
    			}
    		}
    	);
        topRBtnGroupView.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
    				setResult(RESULT_OK);
    				finish();
    			}
    		}
    	);

        TextView nameView = (TextView)findViewById(R.id.brandFansPhotoName);
        nameView.setText(mGroupName);
        ImageView photoImageView = (ImageView)findViewById(R.id.brandFansPhoto);
        AsyncImageLoader.g_asyncImageLoader.loadBitmap(photoImageView, mGroupLogoUrl);

        // Must run before the load is scheduled, because mHandler uses mListAdapter and
        // mListItems.
        InitListView();

        mIsShowNotice = true;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);	// start
    }
    
    @Override
    protected void onResume()
    {
        // Google Analytics
    	MyGoogleAnalytics.TrackPageView("GroupFansList");
    	
    	super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);

    	// sub activity back to parent activity
    	if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == RESULT_OK)
    	{
    		setResult(RESULT_OK);
    		finish();
    	}
    }
    
    private void InterfaceUserFriends(String uid, String p)
    {
    	// The "mt" parameter is fixed at "2" for this list.
    	String[] paramKey = {"uid", "mt", "p"};
		int[] paramStringImage = {0, 0, 0};
		String[] paramValue = {uid, "2", p};
		
		new NetworkMan(mHandler, 100).StartConnect("user_friends", paramKey, paramValue, paramStringImage, 0);
    }

    private void InitListView()
    {
        ListView listView = (ListView)findViewById(R.id.brandFansList);
        
        mListAdapter = new LVFriendListAdapter(this, 
        							  new LVFriendListAdapter.ClickAtCallback()
        								{
											public void OnClick(int what, int index)
											{
												// Only the "more" row starts a load; other click
												// kinds are ignored here.
												if (what == LVFriendListAdapter.CLICK_WHAT_MORE)
													NetworkMan.WaitToStartTask(mHandler, 1, 500);
											}
        								}
        					  );

        listView.setAdapter(mListAdapter);
        mListItems = new ArrayList<LVFriendListAdapter.ListItem>();
        
        listView.setOnItemClickListener
        (
			new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					
					// position indexes mListItems directly, which relies on the list rows matching its
					// order.
					LVFriendListAdapter.ListItem item= mListItems.get(position);
		
					Intent intent = new Intent();
					// The fan's uid goes to FriendDataActivity as "fuid".
					intent.putExtra("fuid", item.userId);
					intent.setClass(BrandFansActivity.this, FriendDataActivity.class);
					startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
				}
			}
		);
    }
}
