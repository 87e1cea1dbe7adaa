/*
 * Shows a three-tab inbox of group, user-to-user and system messages, each loaded page by page
 * from the server and kept in its own list. SelectTab creates a tab's list on its first visit and
 * queues a load through mHandler. The handler turns a what-1 message into a request for that tab's
 * next page, and turns the what 100/101/102 replies into rows. Tapping a row opens a detail or
 * reply screen for a result. A RESULT_FIRST_USER reply removes the opened row, and a RESULT_OK
 * reply closes this screen as well.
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

import java.util.ArrayList;

public class InboxActivity extends Activity
{
	/**
	 * The three tab images; SelectTab clears all three and then marks only the chosen one as
	 * selected.
	 */
	private  ImageView mTab1Image = null;
	private  ImageView mTab2Image = null;
	private  ImageView mTab3Image = null;
	
	// 0 团购通知 1 人人通知 2 系统通知
	private int mCurrentTabIndex = 0;
	/**
	 * Id of the group or system row last opened. Opening one clears the other, so onActivityResult
	 * removes a row from at most the list that was last opened.
	 */
	private String mSelectGroupId = null; 
	private String mSelectSystemId = null;
	
	/**
	 * Runs on the UI thread and has two roles. A what-1 message starts a page request, and a what
	 * 100, 101 or 102 message carries that request's reply, because each Interface method passes
	 * its code to NetworkMan as the reply's what.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every reply closes the progress popup, even on loads that did not open it.
			if(msg.what == 100 || msg.what == 101 || msg.what == 102)
			{
				PopupMenuMan.closePopupProgMenu();

				int result = 0;
				// If arg1 is not RET_OK, no parsed data is read and the notice gets result 0 with
				// no server message.
				if(msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					
					if(msg.what == 100)//团购信息
					{
						// Only result 1 with a non-null payload counts as success. Anything else
						// falls through to the default notice with the server's own message.
						if(result == 1 && retData.obj != null)
						{
							ArrayList<MainDataMan.ParsedMsgSystemItem> retInfo = (ArrayList<MainDataMan.ParsedMsgSystemItem>)retData.obj;
							
							int counts = retInfo.size();
							for (int i=0; i<counts; i++) 
							{
								LVInboxListAdapter.ListItem item = mListAdapter.new ListItem();
								MainDataMan.ParsedMsgSystemItem dataItem = retInfo.get(i);
								item.id = dataItem.id; 
								item.tuid = dataItem.bid;
								item.name = "来自：" + dataItem.sfuid_nickname;
								item.picUrl = dataItem.sfuid_mheadpic;
								item.text = dataItem.mcontent;
								item.time = dataItem.ctime;
								item.nickname= dataItem.sfuid_nickname;
								mGroupListItems.add(item);
							}

							// A short page means the server has no more rows. For example, if
							// fewer than PAGE_ITEM_COUNT rows come back, the "more" row is hidden.
							mIsGroupMore = true;
							if(counts < MainDataMan.PAGE_ITEM_COUNT)
							{
								mIsGroupMore = false;
							}
							
							// Rows are always appended to the list, but the adapter is refreshed
							// only if this tab is still showing. Otherwise SelectTab shows the
							// list when the tab is chosen.
							if(mCurrentTabIndex == 0)
							{
								mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_GROUP,mGroupListItems,mIsGroupMore);
							}
							
							// The page counter moves on only when rows arrived, so an empty reply
							// asks for the same page again next time.
							if(counts > 0)
							{
								mGroupNextPageNo++;
							}
						}
						else
						{
							NetworkMan.RetDefaultNotice(InboxActivity.this,msg.arg1,result,retData.msg);
						}
					}
					else if(msg.what == 101)//人人信息
					{
						if(result == 1 && retData.obj != null)
						{
							MainDataMan.ParsedMessageUser retInfo = (MainDataMan.ParsedMessageUser)retData.obj;
							
							int counts = retInfo.messagelist.size();
							for (int i=0; i<counts; i++) 
							{
								LVInboxListAdapter.ListItem item = mListAdapter.new ListItem();
								MainDataMan.ParsedMsgUserItem dataItem = retInfo.messagelist.get(i);
								item.text = dataItem.mcontent;
								item.time = dataItem.ctime;
								// The list shows the other party of each exchange. If the
								// logged-in uid sent the message (fuid), the row takes the
								// recipient's tuid, photo and name; otherwise it takes the
								// sender's. Either way, tapping the row replies to the other user.
								if(MainDataMan.g_mainDataMan.m_loginInfo.uid.equals(dataItem.fuid))
								{
									item.tuid = dataItem.tuid;
									item.picUrl = dataItem.stuid_mheadpic;
									item.nickname= dataItem.stuid_nickname;
								}
								else
								{
									item.tuid = dataItem.fuid;
									item.picUrl = dataItem.sfuid_mheadpic;
									item.nickname= dataItem.sfuid_nickname;
								}
								item.name = "来自：" + item.nickname;
								mUserListItems.add(item);
							}

							mIsUserMore = true;
							if(counts < MainDataMan.PAGE_ITEM_COUNT)
							{
								mIsUserMore = false;
							}
							
							if(1 == mCurrentTabIndex)
							{
								mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_USER,mUserListItems,mIsUserMore);
							}
							
							if(counts > 0)
							{
								mUserNextPageNo++;
							}
						}
						else
						{
							NetworkMan.RetDefaultNotice(InboxActivity.this,msg.arg1,result,retData.msg);
						}
					}
					else if(msg.what == 102)//系统信息
					{
						if(result == 1 && retData.obj != null)
						{
							ArrayList<MainDataMan.ParsedMsgSystemItem> retInfo = (ArrayList<MainDataMan.ParsedMsgSystemItem>)retData.obj;
							
							int counts = retInfo.size();
							for (int i=0; i<counts; i++) 
							{
								LVInboxListAdapter.ListItem item = mListAdapter.new ListItem();
								MainDataMan.ParsedMsgSystemItem dataItem = retInfo.get(i);
								item.id = dataItem.id;
								item.name = "来自：" + dataItem.sfuid_nickname;
								item.picUrl = dataItem.sfuid_mheadpic;
								item.text = dataItem.mcontent;
								item.time = dataItem.ctime;
								item.nickname= dataItem.sfuid_nickname;
								mSystemListItems.add(item);
							}

							mIsSystemMore = true;
							if(counts < MainDataMan.PAGE_ITEM_COUNT)
							{
								mIsSystemMore = false;
							}
							
							if(2 == mCurrentTabIndex)
							{
								mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_SYSTEM,mSystemListItems,mIsSystemMore);
							}
							
							if(counts > 0)
							{
								mSystemNextPageNo++;
							}
						}
						else
						{
							NetworkMan.RetDefaultNotice(InboxActivity.this,msg.arg1,result,retData.msg);
						}
					}
					else
					{
						NetworkMan.RetDefaultNotice(InboxActivity.this,msg.arg1,result,retData.msg);
					}
				}
				else
				{
					NetworkMan.RetDefaultNotice(InboxActivity.this,msg.arg1,result,null);
				}
			}
			else if(msg.what == 1)
			{
				// Only the first load of a tab sets mIsShowNotice, so later "more" loads run
				// without the progress popup.
				if(mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(InboxActivity.this,R.id.inboxRoot,getString(R.string.connect_loading));
				}
				
				// The tab that queued the load comes in arg1.
				if(msg.arg1 == 0)
				{
					// The page is sent as text. A tab's first request sends "1", and after a reply
					// with rows the next sends "2".
					String p = "" + mGroupNextPageNo;
					InterfaceMessageBrand(MainDataMan.g_mainDataMan.m_loginInfo.uid,p);
				}
				else if(msg.arg1 == 1)
				{
					String p = "" + mUserNextPageNo;
					InterfaceMessageUser(MainDataMan.g_mainDataMan.m_loginInfo.uid,p);
				}
				else if(msg.arg1 == 2)
				{
					String p = "" + mSystemNextPageNo;
					InterfaceMessageSystem(MainDataMan.g_mainDataMan.m_loginInfo.uid,p);
				}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Set by SelectTab on a tab's first visit and cleared when the popup is shown.
	 */
	private boolean mIsShowNotice = false;
	
	// 消息页码 ///////////////////
	private int mGroupNextPageNo = 1;
	/**
	 * The next page to fetch for each tab. Each starts at 1 and grows only after a non-empty
	 * reply.
	 */
	private int mUserNextPageNo = 1;
	private int mSystemNextPageNo = 1;
	
	/**
	 * Whether each tab's list shows a "more" row. Each is false until a full page arrives.
	 */
	private boolean mIsGroupMore = false;
	private boolean mIsUserMore = false;
	private boolean mIsSystemMore = false;
	///////////////////
	
	// 三个消息列表
	ArrayList<LVInboxListAdapter.ListItem> mGroupListItems = null;
	/**
	 * Each list stays null until its tab is first chosen, and SelectTab uses null to decide
	 * whether to fetch. Rows are appended in server order, so a row's list index matches its
	 * ListView position.
	 */
	ArrayList<LVInboxListAdapter.ListItem> mUserListItems = null;
	ArrayList<LVInboxListAdapter.ListItem> mSystemListItems = null;

	// 列表显示数据
	LVInboxListAdapter mListAdapter = null; 
	
	/**
	 * Wires the back button and the three tabs, then must call InitListView before SelectTab(0),
	 * because SelectTab uses mListAdapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);
		
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.inboxTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				InboxActivity.this.finish();
			}
		});

		mTab1Image = (ImageView) findViewById(R.id.inboxTab1Bg);
		mTab1Image.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SelectTab(0);
			}
		});

		mTab2Image = (ImageView) findViewById(R.id.inboxTab2Bg);
		mTab2Image.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SelectTab(1);
			}
		});

		mTab3Image = (ImageView) findViewById(R.id.inboxTab3Bg);
		mTab3Image.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SelectTab(2);
			}
		});
		
		InitListView();
		SelectTab(0);
	}

	/**
	 * Switches the visible tab. An index outside 0..2 is ignored and leaves the state unchanged. A
	 * tab seen before reuses its cached rows and "more" flag with no new request.
	 */
	private void SelectTab(int index)
	{
		if(index < 0 || index > 2)
		{
			return;
		}

		mCurrentTabIndex = index;
		mTab1Image.setSelected(false);
		mTab2Image.setSelected(false);
		mTab3Image.setSelected(false);

		if(mCurrentTabIndex == 0)
		{
			mTab1Image.setSelected(true);

			// First visit: shows an empty list with no "more" row at once, then queues the load.
			if(mGroupListItems == null )
			{
				mGroupListItems = new ArrayList<LVInboxListAdapter.ListItem>();
				mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_GROUP,mGroupListItems,false);
				
				mIsShowNotice = true;

				// Queues a message with what 1 and the tab index as arg1, with 500 as the last
				// argument; the handler starts the request when it arrives.
				NetworkMan.WaitToStartTask(mHandler,1,index,500);
			}
			else
			{
				mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_GROUP,mGroupListItems,mIsGroupMore);
			}
		}
		else if(mCurrentTabIndex == 1)
		{
			mTab2Image.setSelected(true);

			if(mUserListItems == null )
			{
				mUserListItems = new ArrayList<LVInboxListAdapter.ListItem>();
				mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_USER,mUserListItems,false);
				
				mIsShowNotice = true;

				NetworkMan.WaitToStartTask(mHandler,1,index,500);
			}
			else
			{
				mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_USER,mUserListItems,mIsUserMore);
			}
		}
		else if(mCurrentTabIndex == 2)
		{
			mTab3Image.setSelected(true);

			if(mSystemListItems == null )
			{
				mSystemListItems = new ArrayList<LVInboxListAdapter.ListItem>();
				mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_SYSTEM,mSystemListItems,false);
				
				mIsShowNotice = true;

				NetworkMan.WaitToStartTask(mHandler,1,index,500);
			}
			else
			{
				mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_SYSTEM,mSystemListItems,mIsSystemMore);
			}
		}
	}

	@Override
	protected void onResume()
	{
		MyGoogleAnalytics.TrackPageView("Inbox");
		super.onResume();
	}
	
	/**
	 * Handles replies from the detail, reply and child screens, all started with
	 * REQUEST_CODE_MAIN_CLOSE.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);

		if(requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				// RESULT_OK passes up the chain, so a close asked for on a deeper screen also
				// closes this one.
				InboxActivity.this.setResult(Activity.RESULT_OK);
				InboxActivity.this.finish();
			}
			else if(resultCode == Activity.RESULT_FIRST_USER)//删除
			{
				// RESULT_FIRST_USER means the opened message was deleted, so its row is removed by
				// id from the system or group list.
				if(mSelectSystemId != null && mSystemListItems != null)
				{
					int counts = mSystemListItems.size();
					for (int i=0; i<counts; i++) 
					{
						if(mSelectSystemId.equals(mSystemListItems.get(i).id))
						{
							mSystemListItems.remove(i);
							// Only the first row with that id is removed. The break also stops the
							// loop before it reads past the now shorter list.
							break;
						}
					}
					
					if(2 == mCurrentTabIndex)
					{
						mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_SYSTEM,mSystemListItems,mIsSystemMore);
					}
				}
				
				if(mSelectGroupId != null && mGroupListItems != null)
				{
					int counts = mGroupListItems.size();
					for (int i=0; i<counts; i++) 
					{
						if(mSelectGroupId.equals(mGroupListItems.get(i).id))
						{
							mGroupListItems.remove(i);
							break;
						}
					}
					
					if(mCurrentTabIndex == 0)
					{
						mListAdapter.SetListItems(LVInboxListAdapter.INBOX_TYPE_GROUP,mGroupListItems,mIsGroupMore);
					}
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//接口
	//品牌店铺
	private void InterfaceMessageBrand(String uid,String p)
	{
		// keys, values and isImages are parallel arrays: entry i of each describes the same field,
		// here uid and the page number.
		String[] keys = new String[] { "uid", "p" };
		int[] isImages = new int[] {0, 0};
		String[] values = new String[] { uid, p };
		// The code 100 comes back as msg.what and selects the group branch of the handler.
		new NetworkMan(mHandler,100).StartConnect("message_brand_store", keys, values, isImages, 0);
	}
	
	//人人信息
	private void InterfaceMessageUser(String uid,String p)
	{
		String[] keys = new String[] { "uid", "p" };
		int[] isImages = new int[] {0, 0};
		String[] values = new String[] { uid, p };
		new NetworkMan(mHandler,101).StartConnect("message_user", keys, values, isImages, 0);
	}
	
	//系统信息
	private void InterfaceMessageSystem(String uid,String p)
	{
		String[] keys = new String[] { "uid", "p" };
		int[] isImages = new int[] {0, 0};
		String[] values = new String[] { uid, p };
		new NetworkMan(mHandler,102).StartConnect("message_system", keys, values, isImages, 0);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void InitListView()    
	{
		ListView listView = (ListView) findViewById(R.id.inboxList);
		
		// The adapter reports a tap on its "more" row. That queues the next page of whichever tab
		// is showing, and other click kinds are ignored.
		mListAdapter = new LVInboxListAdapter(InboxActivity.this,new LVInboxListAdapter.ClickAtCallback()
		{
			public void OnClick(int what,int index)
			{
				if(what == LVInboxListAdapter.CLICK_WHAT_MORE)
				{
					NetworkMan.WaitToStartTask(mHandler,1,mCurrentTabIndex,500);
				}
			}
		});

		listView.setAdapter(mListAdapter);

		AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, //The AdapterView where the click happened
					View view, //The view within the AdapterView that was clicked
					int position, //The position of the view in the adapter
					long id) //The row id of the item that was clicked
			{
		         // position is used directly as an index into the list of the current tab.
		         if(mCurrentTabIndex == 0)
				 {
		        	 Intent intent = new Intent();
		        
		        	 // Opens the group message detail. The row id is kept so a deletion reported
		        	 // back can remove the row. The group id (tuid) is passed for the brand and
		        	 // join buttons.
		        	 LVInboxListAdapter.ListItem item = mGroupListItems.get(position);
		        	 mSelectGroupId = item.id;
		        	 mSelectSystemId = null;
		        	 intent.putExtra("sysid", item.id);
		        	 intent.putExtra("groupid", item.tuid);
		        	 intent.putExtra("sysname",item.nickname);
		        	 intent.putExtra("sysphoto",item.picUrl);
		        	 intent.putExtra("syscontent",item.text);
		        	 
		        	 intent.setClass(InboxActivity.this,InboxGroupActivity.class);
		        	 startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
		         }
		         else if(mCurrentTabIndex == 1)
		         {
		        	 Intent intent = new Intent();
		        	 
		        	 // User rows open the reply screen with the other party's uid and name. The
		        	 // selected ids are left unchanged.
		        	 LVInboxListAdapter.ListItem item = mUserListItems.get(position);
		        	 intent.putExtra("tuid", item.tuid);
		        	 intent.putExtra("tnickname",item.nickname);
		        	 intent.setClass(InboxActivity.this,SendMsgActivity.class);
		        	 startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
		         }
		         else if(mCurrentTabIndex == 2)
		         {
		        	 Intent intent = new Intent();
			        
		        	 // Opens the system message detail and records its id for removal on a
		        	 // RESULT_FIRST_USER reply.
		        	 LVInboxListAdapter.ListItem item = mSystemListItems.get(position);
		        	 mSelectSystemId = item.id;
		        	 mSelectGroupId = null;
		        	 intent.putExtra("sysid", item.id);
		        	 intent.putExtra("sysname",item.nickname);
		        	 intent.putExtra("sysphoto",item.picUrl);
		        	 intent.putExtra("syscontent",item.text);
		        	 
		        	 intent.setClass(InboxActivity.this,InboxSystemActivity.class);
		        	 startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
		         }
			}
		};

		listView.setOnItemClickListener(itemListener);
	}
}
