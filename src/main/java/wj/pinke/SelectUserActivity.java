/*
 * Shows the logged-in user's contacts as a grouped list, fetched page by page from the
 * "user_friends_at" call, and returns the chosen name to the calling activity. onCreate posts
 * message 1 after 500 ms, and the handler answers message 1 by requesting page mNextPageNo. The
 * reply comes back as message 100, and its groups and users are appended to mListItems, which is
 * handed to the adapter. Tapping a user row copies its nickname into the search box and remembers
 * its uid; the adapter's "more" click posts message 1 again to fetch the next page.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class SelectUserActivity extends Activity {
	private EditText mInputSearchView = null;	
	private String mATUid = null;
	private String mATName = null;
	/**
	 * Handles two codes on the main thread: what 1 starts a page request, and what 100 carries the
	 * network reply, with arg1 holding the HttpDownloader status and obj the parsed data.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int result = 0;
			if (msg.what == 100) {						
				PopupMenuMan.closePopupProgMenu();
				// The "more" loading image is hidden before the status is checked, so it also
				// disappears after a failed request.
				mListAdapter.ShowMoreLoadingImage(false);
				
				if(msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if(msg.what == 100)
					{
						if(result == 1&&retData.obj!=null)
						{
							// Each group adds one title row, whose nickname holds the group name,
							// followed by one row per user, and rows are appended so pages
							// accumulate; a reply with 2 groups of 3 users adds 8 rows.
							ArrayList<MainDataMan.ParsedUserFriendsATList> retInfo = (ArrayList<MainDataMan.ParsedUserFriendsATList>)retData.obj;
							int counts = retInfo.size();
							for(int i = 0;i < counts;i++)
							{
								MainDataMan.ParsedUserFriendsATList dataItem = retInfo.get(i);
								LVUserListAdapter.ListItem item = mListAdapter.new ListItem();
								item.isTitle = true;
								item.nickname = dataItem.group;
								mListItems.add(item);
								for(int j = 0;j < dataItem.user_list.size();j++)
								{
									MainDataMan.ParsedUserFriendsATInfo userItem = dataItem.user_list.get(j);
									item = mListAdapter.new ListItem();
									item.isTitle = false;
									item.nickname = userItem.nickname;
									item.photoUrl = userItem.headpic_small;
									item.uid = userItem.att_uid;
									mListItems.add(item);
								}
							}
							// a full page of 15 entries means more may follow
							boolean isMore = true;
							// counts is the number of groups, not users, so 3 groups of 10 users
							// each still count as 3 here.
							if(counts<MainDataMan.PAGE_ITEM_COUNT)
								isMore = false;
							// The page number advances only when the reply had groups; an empty
							// reply turns isMore off.
							if(counts>0)
							{
								mNextPageNo++;
							}
							// The whole accumulated list is passed on each call, not just the new
							// page.
							mListAdapter.SetListItems(mListItems, isMore);
						}
						else
							NetworkMan.RetDefaultNotice(SelectUserActivity.this, msg.arg1, result, retData.msg);
					}			
			}			
			else
				NetworkMan.RetDefaultNotice(SelectUserActivity.this, msg.arg1, result, null);
			}
			else if (msg.what == 1)
			{
				// mIsShowNotice is set only in onCreate, so the progress popup appears for the
				// first load alone; later "more" loads rely on the adapter's loading image.
				if(mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(SelectUserActivity.this, R.id.selectUserRoot, SelectUserActivity.this.getString(R.string.connect_loading));
				}
				// Sent as a decimal string; mNextPageNo starts at 1 and rises only after a reply
				// that contained groups.
				String pageNo = "" + mNextPageNo;
				InterfaceUserFriends(MainDataMan.g_mainDataMan.m_loginInfo.uid, pageNo);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * True from onCreate until the first request shows its progress popup.
	 */
	private boolean mIsShowNotice = false;
	private int mNextPageNo = 1;
	/**
	 * The list index equals the ListView position used in onItemClick, which bounds-checks against
	 * its size so positions outside the list are ignored.
	 */
	ArrayList<LVUserListAdapter.ListItem> mListItems = null;
	LVUserListAdapter mListAdapter = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectuser);
		MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.selectUserTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);  
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.selectUserTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		MyComboThreeLayoutView searchGroupView = (MyComboThreeLayoutView)findViewById(R.id.selectUserSearchGroup);
		searchGroupView.SetComboRes(MyComboThreeLayoutView.SearchBg01ResIds, null);
		
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectUserActivity.this.finish();
			}
		});
		topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A result is set only for non-empty text, otherwise the caller gets a cancel.
				// userid is null unless the text is still the name of the row tapped last.
				String selectUser = mInputSearchView.getText().toString();
				if(selectUser.length()>0)
				{
					Intent intent = new Intent();
					intent.putExtra("username", "@" + selectUser);
					// For example, after tapping "Tom" the uid is returned, but if the text is
					// edited to "Tom2" the extra "userid" is null and only "@Tom2" is sent back.
					intent.putExtra("userid", selectUser.equals(mATName) ? mATUid : null);
					
					SelectUserActivity.this.setResult(RESULT_OK, intent);
				}
				SelectUserActivity.this.finish();
			}
		});
		mInputSearchView = (EditText) findViewById(R.id.selectUserSearchEdit);
		
		InitListView();
		
		// The flag is set before the delayed start so that the first request shows the loading
		// popup.
		mIsShowNotice = true;
		NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}

	/**
	 * 联系人
	 */
	private void InterfaceUserFriends(String uid, String pageNo) {
		// keys, values and isImages are parallel arrays; a 0 in isImages marks each field as plain
		// text.
		String[] keys = new String[]{"uid", "p"};
		int[] isImages = new int[]{0, 0};

		String[] values = new String[] { uid, pageNo};
		// The reply is delivered to mHandler with what 100.
		new NetworkMan(mHandler, 100).StartConnect("user_friends_at", keys, values, isImages, 0);
	}
	
	private void InitListView()
	{
		ListView listView = (ListView)findViewById(R.id.selectUserList);		
		// Only CLICK_WHAT_MORE is acted on, and it uses the same 500 ms delayed start as the first
		// load.
		mListAdapter = new LVUserListAdapter(SelectUserActivity.this, new LVUserListAdapter.ClickAtCallback(){
			public void OnClick(int what, int index)
			{
				if(what==LVUserListAdapter.CLICK_WHAT_MORE)
				{
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}
		});
		listView.setAdapter(mListAdapter);
		mListItems = new ArrayList<LVUserListAdapter.ListItem>();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		     long id) {
		    	if(position>=0&&position<mListItems.size())
		    	{
			    	LVUserListAdapter.ListItem item = mListItems.get(position);
			    	// Group title rows carry no uid and are ignored, so tapping them leaves the
			    	// text and remembered user unchanged.
			    	if(!item.isTitle)
			    	{
				        mInputSearchView.setText(mListItems.get(position).nickname);
				        mATUid = mListItems.get(position).uid;
				        mATName = mListItems.get(position).nickname;
			    	} 
		    	}
		    }
		   });		
	}
	
}
