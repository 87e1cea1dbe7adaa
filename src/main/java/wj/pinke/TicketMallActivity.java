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

/**
 * My tickets in three tabs: valid, expired and used. Each tab loads page by page into its own
 * list, so switching back to a tab shows what it already holds without fetching again.
 */
public class TicketMallActivity extends Activity
{
	private ImageView[] mTabImages = new ImageView[3];
	
	// 0 可使用 1 已过期 2 已使用
	private int mCurrentTabIndex = 0;
	
	/**
	 * What 1 asks for the next page of the current tab; 100, 101 and 102 carry the replies for
	 * tabs 0, 1 and 2.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what >= 100 && msg.what <= 102)
			{
				PopupMenuMan.closePopupProgMenu();
				mListAdapter.ShowMoreLoadingImage(false);

				int result = 0;
				if(msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					
					if(result == 1 && retData.obj != null)
					{
						int tab = msg.what - 100;
						ArrayList<MainDataMan.ParsedTicketInfo> retInfo = (ArrayList<MainDataMan.ParsedTicketInfo>)retData.obj;
						
						int counts = retInfo.size();
						for (int i=0; i<counts; i++) 
						{
							LVMallListAdapter.ListItem item = mListAdapter.new ListItem();
							MainDataMan.ParsedTicketInfo dataItem = retInfo.get(i);
							item.logoUrl = dataItem.logo;
							item.name = dataItem.group_name;
							item.text1 = dataItem.actname;
							item.text2 = getString(R.string.point_validity) + dataItem.endtime;
							// the ticket's code is its id in the list
							item.goodid = dataItem.code;
							item.gooddesc = dataItem.desc;
							item.imageUrl = dataItem.actpic;
							item.startTime = dataItem.starttime;
							item.endTime = dataItem.endtime;
							mListItems[tab].add(item);
						}

						// A page shorter than 15 rows is the last one.
						mIsMore[tab] = counts >= MainDataMan.PAGE_ITEM_COUNT;
						
						if(mCurrentTabIndex == tab)
						{
							mListAdapter.SetListItems(mListItems[tab],mIsMore[tab]);
						}
						
						if(counts > 0)
						{
							mNextPageNo[tab]++;
						}
					}
					else
					{
						NetworkMan.RetDefaultNotice(TicketMallActivity.this,msg.arg1,result,retData.msg);
					}
				}
				else
				{
					NetworkMan.RetDefaultNotice(TicketMallActivity.this,msg.arg1,result,null);
				}
			}
			else if(msg.what == 1)
			{
				if(mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(TicketMallActivity.this,R.id.ticketMallRoot,getString(R.string.connect_loading));
				}
				
				// The tab that queued the load comes in arg1.
				InterfaceTicket(MainDataMan.g_mainDataMan.m_loginInfo.uid,msg.arg1,"" + mNextPageNo[msg.arg1]);
			}

			super.handleMessage(msg);
		}
	};

	private boolean mIsShowNotice = false;
	
	private int[] mNextPageNo = {1, 1, 1};
	private boolean[] mIsMore = {false, false, false};
	
	// 三个券列表
	@SuppressWarnings("unchecked")
	ArrayList<LVMallListAdapter.ListItem>[] mListItems = new ArrayList[3];

	LVMallListAdapter mListAdapter = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticketmall);
		
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.ticketMallTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				TicketMallActivity.this.finish();
			}
		});

		int[] tabIds = {R.id.ticketMallTab1Bg, R.id.ticketMallTab2Bg, R.id.ticketMallTab3Bg};
		for (int i=0; i<3; i++)
		{
			final int index = i;
			mTabImages[i] = (ImageView) findViewById(tabIds[i]);
			mTabImages[i].setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					SelectTab(index);
				}
			});
		}
		
		InitListView();
		SelectTab(0);
	}

	private void SelectTab(int index)
	{
		mCurrentTabIndex = index;
		for (int i=0; i<3; i++)
		{
			mTabImages[i].setSelected(i == index);
		}

		// A null list means the tab was never loaded; its first page is fetched 500 ms later.
		if(mListItems[index] == null)
		{
			mListItems[index] = new ArrayList<LVMallListAdapter.ListItem>();
			mListAdapter.SetListItems(mListItems[index],false);
			
			mIsShowNotice = true;
			NetworkMan.WaitToStartTask(mHandler,1,index,500);
		}
		else
		{
			mListAdapter.SetListItems(mListItems[index],mIsMore[index]);
		}
	}

	@Override
	protected void onResume()
	{
		MyGoogleAnalytics.TrackPageView("TicketMall");
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);

		// RESULT_OK from the detail closes this screen as well and passes RESULT_OK on.
		if(requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	//券列表 t: 0 可使用 1 已过期 2 已使用
	private void InterfaceTicket(String uid,int t,String p)
	{
		String[] keys = new String[] { "uid", "t", "p" };
		int[] isImages = new int[] {0, 0, 0};
		String[] values = new String[] { uid, "" + t, p };
		// The tab is carried in the reply's what, so a reply lands in its own tab's list.
		new NetworkMan(mHandler,100 + t).StartConnect("ticket", keys, values, isImages, 0);
	}
	
	private void InitListView()    
	{
		ListView listView = (ListView) findViewById(R.id.ticketMallList);
		
		// The adapter calls back with what 1 to load more.
		mListAdapter = new LVMallListAdapter(TicketMallActivity.this,new LVMallListAdapter.ClickAtCallback()
		{
			public void OnClick(int what,int index)
			{
				if(what == LVMallListAdapter.CLICK_WHAT_MORE)
				{
					NetworkMan.WaitToStartTask(mHandler,1,mCurrentTabIndex,500);
				}
			}
		});

		listView.setAdapter(mListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(position < mListItems[mCurrentTabIndex].size())
				{
					LVMallListAdapter.ListItem item = mListItems[mCurrentTabIndex].get(position);
					Intent intent = new Intent();
					intent.putExtra("code", item.goodid);
					intent.putExtra("desc", item.gooddesc);
					intent.putExtra("imageurl", item.imageUrl);
					intent.putExtra("groupname", item.name);
					intent.putExtra("actname", item.text1);
					intent.putExtra("startime", item.startTime);
					intent.putExtra("endtime", item.endTime);
					intent.setClass(TicketMallActivity.this,TicketDetailActivity.class);
					startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
				}
			}
		});
	}
}
