/*
 * Shows a chat thread with one other user, whose id and nickname arrive as intent extras, and
 * sends that user new messages. All network work goes through mHandler: message 1 starts a page
 * fetch, a fetch replies as 101 and a send replies as 100. Page 1 is fetched when the screen opens
 * and again on the top-right refresh. The list footer fetches the page numbered by mNextPageNo.
 * FindListItemPosition merges fetched items into mListItems in ascending id order, while a
 * successful send appends a local item with id -1 that a later refresh returning messages strips
 * from the tail.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SendMsgActivity extends Activity {
	
	/**
	 * Sent as ruid when sending and as stuid when fetching; mTPhotourl is filled from each fetch
	 * reply and set on the peer's items.
	 */
	private String mTUid = null;
	private String mTNickname = null;
	private String mTPhotourl = null;
	
	private TextView mTopTitleView = null;
	private EditText mSendTextView = null;
	
	/**
	 * Holds the text as it was when sent. Sent texts wait in mInputSendTexts, oldest first, and each
	 * send reply takes its own back here, so it appends that exact text even if the input box or a
	 * later send has changed since.
	 */
	private String mInputSendText = null;
	private ArrayList<String> mInputSendTexts = new ArrayList<String>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmsg);
        
		Intent intent = this.getIntent();
		mTUid = intent.getStringExtra("tuid");
		mTNickname = intent.getStringExtra("tnickname");
        
        { // top left
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.sendMsgTopLBtnGroup);
			// Back button: closes the screen without setting a result.
			myView.SetComboRes(
					MyComboThreeLayoutView.TopBtn02ResIds, 
					MyComboThreeLayoutView.TopBtn02FocusResIds);
			// Three images for the send box group, with no focus images.
			int[] searchBoxResIds = {
					R.drawable.temp_search02_01,
					R.drawable.temp_search02_03,
					R.drawable.temp_search02_02 };
			((MyComboThreeLayoutView)findViewById(R.id.sendMsgSendGroup)).SetComboRes(searchBoxResIds, null);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			};
			myView.setOnClickListener(listener);
        }
        { // top right
			ImageView myView = 
				(ImageView)findViewById(R.id.sendMsgTopRBtn);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					// Refresh mode makes the handler ask for page 1 and merge from the end, and it
					// does not move mNextPageNo.
					mIsShowNotice = true;
					mIsRefresh = true;
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			};
			myView.setOnClickListener(listener);
        }
        {
			mTopTitleView = (TextView)findViewById(R.id.sendMsgTopTitle);
        	mTopTitleView.setText(mTNickname);
        }
        {
			mSendTextView = (EditText)findViewById(R.id.sendMsgSendInput);
        }
        { // send button
			MyComboThreeLayoutView myView = 
				(MyComboThreeLayoutView)findViewById(R.id.sendMsgSendBtnGroup);
			myView.SetComboRes(
					MyComboThreeLayoutView.TopBtn01ResIds, 
					MyComboThreeLayoutView.TopBtn01FocusResIds);
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					// An empty input sends nothing, and each non-empty text is queued before the
					// request so the 100 reply can claim it in order.
					mInputSendText = mSendTextView.getText().toString();
					if (mInputSendText.length() > 0) {
						mInputSendTexts.add(mInputSendText);
						InterfaceMessageSend(MainDataMan.g_mainDataMan.m_loginInfo.uid, mTUid, mInputSendText);
					}
				}
			};
			myView.setOnClickListener(listener);
        }
        {
        	InitListView();
        	
        	// The initial load shows the progress popup and runs in paging mode, so mNextPageNo
        	// advances to 2 and the list scrolls to the bottom.
        	mIsShowNotice = true;
			mIsRefresh = false;
			NetworkMan.WaitToStartTask(mHandler, 1, 500);
        }
    }
    
    @Override   
    protected void onResume()   
    {   
        MyGoogleAnalytics.TrackPageView("SendMessage");   
        super.onResume();   
    }   
    
    private void InterfaceMessageSend(String uid, String ruid, String c)
	{
    	String[] params = {
    			"uid",
                "ruid",
                "c"};
    	// Zero-filled flags, one per parameter, passed through to StartConnect.
    	int[] isImages = new int[3];
    	String[] paramvalues = {
    			uid,
                ruid,
                c};
    	// The reply arrives on mHandler as what 100.
    	new NetworkMan(mHandler, 100).StartConnect("message_recive", params, paramvalues, isImages, 0);
    	
	}
    
    private void InterfaceMessageReceive(String uid, String ruid, String p)
	{
    	String[] params = {
    			"sfuid",
                "stuid",
                "p"};
    	int[] isImages = new int[3];
    	String[] paramvalues = {
    			uid,
                ruid,
                p};
    	// The reply arrives as what 101, and p is the page number as text.
    	new NetworkMan(mHandler, 101).StartConnect("single_user_message", params, paramvalues, isImages, 0);
    	
	}
    
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both replies close the popup. A 101 also hides the footer's loading image, and a 100
			// dequeues its text before the result check so the queue stays in step even when the
			// send failed.
			if (msg.what == 100 || msg.what == 101) {
				PopupMenuMan.closePopupProgMenu();
				if (msg.what == 101)
					mListAdapter.ShowMoreLoadingImage(false);
				else
					mInputSendText = mInputSendTexts.remove(0);
				
				int resultCode = 0;
				// Only a RET_OK transfer is read as ParsedData from msg.obj. Result 1 means
				// success, and any other value goes to the default notice.
				if (msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					resultCode = retData.result;
					if (msg.what == 100) {
						if (resultCode == 1) {
							PopupMenuMan.ShowToastText(SendMsgActivity.this, "发送成功");
							mSendTextView.setText("");
							// add new one
							LVMSGListAdapter.ListItem newItem =
								mListAdapter.new ListItem();
							// A negative id marks a locally added item, and the refresh branch
							// strips such items from the tail before merging server items.
							newItem.id = -1;
							newItem.text = mInputSendText;
							newItem.time = GetCurrentTime();
							newItem.isLeft = false;
							mListItems.add(newItem);
							mListAdapter.SetListItems(
									mListItems,
									mListAdapter.GetHasMore());
							// Keeps the current hasMore flag and scrolls to the new last row.
							mListView.setSelection(mListItems.size() - 1);
						}
						else
							NetworkMan.RetDefaultNotice(SendMsgActivity.this, msg.arg1, resultCode, retData.msg);
					}
					else if (msg.what == 101) {
						if (resultCode == 1 && retData.obj != null) {
							MainDataMan.ParsedUserMessage retInfo = 
								(MainDataMan.ParsedUserMessage)retData.obj;
							final String sfuid = MainDataMan.g_mainDataMan.m_loginInfo.uid;
							
							mTPhotourl = retInfo.theadpic;
							
							// An empty page skips the merge and leaves the list unchanged.
							int counts = retInfo.messagelist.size();
							if (counts > 0) {
								// handle refresh, delete tmp
								if (mIsRefresh) {
									// Walks back from the end and stops at the first server item,
									// so only the trailing run of local items is dropped.
									for (int i=mListItems.size()-1; i>=0; i--) {
										if (mListItems.get(i).id < 0)
											mListItems.remove(i);
										else
											break;
									}
								}
								// insert new one
								for (int i=0; i<counts; i++) {
									MainDataMan.ParsedUMsgItem dataItem = retInfo.messagelist.get(i);
									// A refresh searches from the end and paging searches from the
									// start. A duplicate id leaves mIsNewListItem false, so that
									// item is skipped.
									int iPos = FindListItemPosition(dataItem.id, mIsRefresh);
									if (mIsNewListItem) {
										LVMSGListAdapter.ListItem newItem =
											mListAdapter.new ListItem();
										newItem.id = dataItem.id;
										newItem.text = dataItem.mcontent;
										newItem.time = dataItem.ctime;
										// The user's own messages go on the right; the peer's go
										// on the left with the peer's photo.
										if (sfuid.equals(dataItem.fuid)) {
											newItem.isLeft = false;
										} else {
											newItem.isLeft = true;
											newItem.photoUrl = mTPhotourl;
										}
										if (iPos < mListItems.size())
											mListItems.add(iPos, newItem);
										else
											mListItems.add(newItem);
									}
								}
							}
							// A refresh keeps the adapter's current hasMore, while a paged load
							// turns it off when fewer than PAGE_ITEM_COUNT items came back.
							boolean isMore = true;
							if (mIsRefresh)
								isMore = mListAdapter.GetHasMore();
							else {
								if (counts < MainDataMan.PAGE_ITEM_COUNT)
									isMore = false;
							}
							// An empty page turns isMore off and leaves the page counter.
							mListAdapter.SetListItems(
									mListItems,
									isMore);
							if (counts > 0) {
								if (!mIsRefresh) 
									++mNextPageNo;
								// The counter reads 2 only after the first page. For example, the
								// initial load moves it from 1 to 2 and scrolls to the last row,
								// while loading page 2 moves it to 3 and leaves the scroll alone.
								if (mNextPageNo == 2)
									mListView.setSelection(mListItems.size() - 1);
							}
						}
						else
							NetworkMan.RetDefaultNotice(SendMsgActivity.this, msg.arg1, resultCode, retData.msg);
					}
				}
				else
					NetworkMan.RetDefaultNotice(SendMsgActivity.this, msg.arg1, resultCode, null);
			}
			else if (msg.what == 1) {
				// Only the initial load and refresh set this flag, so a footer fetch runs without
				// the popup.
				if (mIsShowNotice) {
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(
							SendMsgActivity.this, R.id.sendMsgRoot, 
							getString(R.string.connect_loading));
				}
				
				// For example, "3" once two pages have loaded; a refresh always asks for "1".
				String p = ""+mNextPageNo;
				if (mIsRefresh)
					p = "1";
				InterfaceMessageReceive(MainDataMan.g_mainDataMan.m_loginInfo.uid, mTUid, p);
			}
			super.handleMessage(msg);
		}
	};
	
	private boolean mIsShowNotice = false;
	private boolean mIsRefresh = false;
	
	/**
	 * The next page to request; it advances only after a non-refresh fetch that returned items.
	 */
	private int mNextPageNo = 1;
	
	ArrayList<LVMSGListAdapter.ListItem> mListItems = null;
	LVMSGListAdapter mListAdapter = null;
	ListView mListView = null;
	private void InitListView()
	{
		mListView = (ListView)findViewById(R.id.sendMsgList);
		
		LVMSGListAdapter.ClickAtCallback callback = new LVMSGListAdapter.ClickAtCallback() {
			public void OnClick(int what, int index) {
				// A footer tap fetches mNextPageNo in paging mode, without the progress popup.
				if (what == LVMSGListAdapter.CLICK_WHAT_MORE) {
					mIsRefresh = false;
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}
		};
		mListAdapter = new LVMSGListAdapter(this, callback);
		mListView.setAdapter(mListAdapter);
		
		// The list must exist before the first reply arrives, and onCreate calls this before
		// scheduling the initial fetch.
		mListItems = new ArrayList<LVMSGListAdapter.ListItem>();
	}
	
	/**
	 * The second result of FindListItemPosition, read by the caller right after each call.
	 */
	private boolean mIsNewListItem = false;
	// Returns the insert position for id in the id-ordered list; clears mIsNewListItem if id is already present.
	private int FindListItemPosition(int id, boolean isFindBackward) 
	{
		mIsNewListItem = true;
		int counts = mListItems.size();
		// Example with ids [5, 8, 12]: searching backward, id 10 passes 12 and returns 2 at 8.
		// Searching forward, id 3 returns 0, and id 8 returns 1 with the flag cleared.
		if (isFindBackward) {
			for (int i=counts-1; i>=0; i--) {
				if (id > mListItems.get(i).id)
					return i+1;
				else if (id == mListItems.get(i).id) {
					mIsNewListItem = false;
					return i;
				}
			}
			// An id smaller than every id, or an empty list, gives the front.
			return 0;
		}
		else {
			for (int i=0; i<counts; i++) {
				if (id < mListItems.get(i).id)
					return i;
				else if (id == mListItems.get(i).id) {
					mIsNewListItem = false;
					return i;
				}
			}
			// An id larger than every id, or an empty list, gives the end.
			return counts;
		}
	}
	
	private String GetCurrentTime() {
		// Uses the device's default time zone, and only locally sent items get this time.
		SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return yyyyMMdd.format(new Date());
	}
}
