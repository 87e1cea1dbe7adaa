/*
 * Shows a paged list of posts for one of three sources, chosen by the isBrandBlog extra: a user's
 * own posts (0), a brand's posts (1) or a brand's activity topics (2). onCreate sets up the header
 * and list, then schedules a load. mHandler's code 1 branch requests the next page, or page 1 on a
 * refresh, and its code 100 branch merges the reply into mListItems. The list is kept ordered by
 * numeric post id, highest first, so refreshes insert new posts near the top and later pages
 * append at the end, while rows already shown only get their comment and forward counts updated.
 * Row clicks open the post detail, and comment or forward buttons open the send screen; a
 * RESULT_OK from either closes this screen too.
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

public class UserBlogListActivity extends Activity
{
	/**
	 * Source mode from the isBrandBlog extra: 0 requests single_user_weibo_list, 1
	 * brand_weibo_list and 2 brand_activity_list, and most branches below switch on it.
	 */
	private int mIsBrandBlog = 0;
	private String mUserId = null;
	/**
	 * In mode 0 the nickname and photo come from each successful reply; in modes 1 and 2 they are
	 * read from the groupname and grouplogourl extras. The nickname is also the row name outside
	 * mode 2 and is passed on to the detail screen.
	 */
	private String mNickName = null;
	private String mPhotoUrl = null;
	private TextView mPhotoNameView = null;
	private ImageView mPhotoImageView = null;
	
	/**
	 * Carries two codes: 1 starts a request, and 100 is the reply to any request, because each
	 * Interface method builds its NetworkMan with this handler and 100.
	 */
	final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int result = 0;
			
			if (msg.what == 100)
			{
				// The progress popup and the adapter's loading image are both cleared before the
				// reply is checked, so a failed load does not leave them showing.
				PopupMenuMan.closePopupProgMenu();
				mListAdapter.ShowMoreLoadingImage(false);
				
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
					result = retData.result;
					
					if (msg.what == 100)
					{
						// A result of 1 with a payload is the only success case; anything else,
						// and a failed transfer below, goes to NetworkMan's default notice.
						if ( (result == 1) && (retData.obj != null) )
						{
							ArrayList<MainDataMan.ParsedWeiboInfo> weiboList = null;
							// The payload type depends on the mode: mode 0 gets a user object
							// wrapping the post list, modes 1 and 2 get the post list itself.
							if (mIsBrandBlog == 0)
							{
								MainDataMan.ParsedSingleUserWeiboList retInfo = (MainDataMan.ParsedSingleUserWeiboList) retData.obj;
								
								// 设置用户信息
								mNickName = retInfo.mnickname;
								mPhotoUrl = retInfo.mheadpic;
								mPhotoNameView.setText(mNickName);
								// Mode 0 fills the header here because onCreate fills it only for
								// modes 1 and 2.
								AsyncImageLoader.g_asyncImageLoader.loadBitmap(mPhotoImageView, mPhotoUrl);
								
								weiboList = retInfo.weibo_list;
							}
							else if ( (mIsBrandBlog == 1) || (mIsBrandBlog == 2) )
							{
								weiboList = (ArrayList<MainDataMan.ParsedWeiboInfo>) retData.obj;
							}
							
							if (weiboList != null)
							{
								int counts = weiboList.size();
								for (int i = 0; i < counts; ++i)
								{
									MainDataMan.ParsedWeiboInfo dataItem = weiboList.get(i);
									
									// A mid that does not parse becomes id 0. FindListItemPosition
									// both returns the slot and sets mIsNewListItem, so it must
									// run before that flag is read below.
									int id = MainDataMan.ParseInt(dataItem.mid, 0);
									int index = FindListItemPosition(id, mIsRefresh);
									
									LVBlogListAdapter.ListItem item = null;
									// A new post gets every field; an existing row keeps its
									// fields and only the counts below change.
									if (mIsNewListItem)
									{
										item = mListAdapter.new ListItem();
										item.id = id;
										item.wbid = dataItem.mid;
										item.brandid = dataItem.cid;
										item.wbtype = dataItem.u_type;
										item.brandtype = dataItem.codeid;
										item.uid = dataItem.uid;
										item.contentImageUrl = dataItem.pic_small;
										
										// Topic rows in mode 2 carry their own name, photo and
										// time span; other modes show the page owner's name on
										// every row.
										if (mIsBrandBlog == 2)
										{
											item.name = dataItem.nickname;
											item.photoImageUrl = dataItem.headpic;
											item.contentTime = dataItem.endtime;
											
											item.starttime = dataItem.starttime;
											item.endtime = dataItem.endtime;
										}
										else
										{
											item.name = mNickName;
										}
										item.content = dataItem.mcontent;
										item.insertTime = dataItem.inserttime;
										
										item.sourcefrom = dataItem.sourcefrom;
										// The source label depends only on whether sourcefrom
										// marks the post as sent from a phone.
										if (dataItem.sourcefrom == MainDataMan.CONSTANT_SOURCEFROM_PHONE)
										{
											item.comefrom = getString(R.string.blog_comefrome1_1);
										}
										else
										{
											item.comefrom = getString(R.string.blog_comefrome1_0);
										}
									}
									else
									{
										item = mListItems.get(index);
									}
									// Set on new and existing rows alike, so a refresh updates the
									// counts of posts already shown.
									item.commentNum = dataItem.commentnum;
									item.forwardNum = dataItem.transmidnum;
									
									if (mIsNewListItem)
									{
										// index equals the size when the post belongs at the end,
										// so it is appended rather than inserted.
										if (index < mListItems.size())
										{
											mListItems.add(index, item);
										}
										else
										{
											mListItems.add(item);
										}
									}
								}

								boolean isMore = true;
								// A refresh reads page 1 only, so it keeps the adapter's current
								// more flag; a page load turns it off when fewer than
								// PAGE_ITEM_COUNT posts come back.
								if (mIsRefresh)
								{
									isMore = mListAdapter.GetHasMore();
								}
								else
								{
									if (counts < MainDataMan.PAGE_ITEM_COUNT)
									{
										isMore = false;
									}
								}

								// An empty reply leaves the page number, so the next load asks for
								// the same page again, and a page load's empty reply turns isMore
								// off. A refresh never advances the page number because it always
								// reads page 1.
								if (counts > 0)
								{
									if (!mIsRefresh)
									{
										mNextPageNo = mNextPageNo + 1;
									}
								}
								// The same list object is handed to the adapter after every merge.
								mListAdapter.SetListItems(mListItems, isMore);
							}
						}
						else
						{
							NetworkMan.RetDefaultNotice(UserBlogListActivity.this, msg.arg1, result, retData.msg);
						}
					}
				}
				else
				{
					NetworkMan.RetDefaultNotice(UserBlogListActivity.this, msg.arg1, result, null);
				}
			}
			else if (msg.what == 1)
			{
				// The popup is shown only for loads that set mIsShowNotice, the first load and a
				// refresh after a post, and the flag is cleared so it shows once per such load.
				if (mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(UserBlogListActivity.this,
							R.id.userBlogRoot, getString(R.string.connect_loading));
				}
				
				// Page loads send mNextPageNo as text; a refresh always sends page 1.
				String p = "" + mNextPageNo;
				if (mIsRefresh)
				{
					p = "1";
				}
				
				if (mIsBrandBlog == 1)
				{
					InterfaceBrandWeiboList(mIsBrandBlog, mUserId, p);
				}
				else if (mIsBrandBlog == 2)
				{
					InterfaceBrandActivityList(mUserId, p);
				}
				else
				{
					InterfaceWeiboList(mUserId, p);
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Set before each scheduled load to decide whether that load shows the progress popup.
	 */
	private boolean mIsShowNotice = false;
	/**
	 * True when a load should reread page 1 and merge at the top, false when it should fetch the
	 * next page.
	 */
	private boolean mIsRefresh = false;
	/**
	 * Page to request on the next non-refresh load; it advances only after a page load returns at
	 * least one post.
	 */
	private int mNextPageNo = 1;
	/**
	 * Kept in display order, highest post id first; the adapter, both click handlers and
	 * FindListItemPosition all index into it.
	 */
	ArrayList<LVBlogListAdapter.ListItem> mListItems = null;
	LVBlogListAdapter mListAdapter = null;
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userblog);
        
        Intent intent = getIntent();
        // A missing extra falls back to mode 0, the user's own post list.
        mIsBrandBlog = intent.getIntExtra("isBrandBlog", 0);
        mUserId = intent.getStringExtra("userid");
        if ( (mIsBrandBlog == 1) || (mIsBrandBlog == 2) )
        {
        	mNickName = intent.getStringExtra("groupname");
        	mPhotoUrl = intent.getStringExtra("grouplogourl");
        }
        
    	MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.userBlogTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds,
				MyComboThreeLayoutView.TopBtn01FocusResIds);
		
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.userBlogTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,
				MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
        
        TextView topTitleView = (TextView) findViewById(R.id.userBlogTopTitle); 
        // The new-post button shows only on the logged-in user's own list; a friend's list hides
        // it and gets the friend title, while the own list keeps the layout's title.
        if (mIsBrandBlog == 0)
        {
        	if (MainDataMan.g_mainDataMan.m_loginInfo.uid.equals(mUserId))
            {
            	topRBtnGroupView.setOnClickListener(new View.OnClickListener()
            	{
       				public void onClick(View v)
            		{
            			Intent intent = new Intent();
            			intent.putExtra("sendtype", SendBlogActivity.SEND_TYPE_NEW);
            			intent.setClass(UserBlogListActivity.this, SendBlogActivity.class);
            			// Started with REQUEST_CODE_MAIN_CLOSE so onActivityResult can react to
            			// how the send screen ended.
            			startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
            		}
            	});
            }
        	else
        	{
        		topRBtnGroupView.setVisibility(View.GONE);
        		
        		topTitleView.setText(R.string.userblog_title_friend);
        	}
        }
        else if ( (mIsBrandBlog == 1) || (mIsBrandBlog == 2) )
        {
        	topRBtnGroupView.setVisibility(View.GONE);
        	
    		if (mIsBrandBlog == 1)
    		{
    			topTitleView.setText(R.string.userblog_title_brand);
    		}
    		else
    		{
    			topTitleView.setText(R.string.userblog_title_topic);
    		}
        }
        
        mPhotoNameView = (TextView) findViewById(R.id.userBlogPhotoName);
        mPhotoImageView = (ImageView) findViewById(R.id.userBlogPhoto);
        if ( (mIsBrandBlog == 1) || (mIsBrandBlog == 2) )
        {
        	// 设置用户信息
			mPhotoNameView.setText(mNickName);
			AsyncImageLoader.g_asyncImageLoader.loadBitmap(mPhotoImageView, mPhotoUrl);
        }
        
        InitListView();
        
        // The first load shows the popup and reads page mNextPageNo, which is still 1.
        mIsShowNotice = true;
        mIsRefresh = false;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
     	// RESULT_OK is passed on to this screen's caller and closes this screen; RESULT_FIRST_USER
     	// instead rereads page 1 and merges any new posts at the top.
     	if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE)
     	{
     		if (resultCode == Activity.RESULT_OK)
     		{
     			setResult(Activity.RESULT_OK);
     			finish();
     		}
     		else if (resultCode == Activity.RESULT_FIRST_USER)
     		{
     			mIsShowNotice = true;
     			mIsRefresh = true;
     			NetworkMan.WaitToStartTask(mHandler, 1, 500);
     		}
     	}
    }
    
    @Override
    protected void onResume()
    {
    	// Page views are tracked as MyBlog, FriendBlog or GroupBlog from the mode and whether
    	// mUserId is the logged-in user.
    	if (mIsBrandBlog == 0)
    	{
    		if (MainDataMan.g_mainDataMan.m_loginInfo.uid.equals(mUserId))
    		{
    			MyGoogleAnalytics.TrackPageView("MyBlog");
    		}
    		else
    		{
    			MyGoogleAnalytics.TrackPageView("FriendBlog");
    		}
    	}
    	else
    	{
    		MyGoogleAnalytics.TrackPageView("GroupBlog");
    	}
    	
    	super.onResume();
    }
    
    private void InterfaceWeiboList(String uid, String p)
    {
    	String[] keys = new String[] {"uid", "p"};
        int[] isImages = new int[] {0, 0};
        String[] values = new String[] {uid, p};
        
        // The reply comes back to mHandler as code 100.
        new NetworkMan(mHandler,100).StartConnect("single_user_weibo_list", keys, values, isImages, 0);
    }
    
    private void InterfaceBrandWeiboList(int isBrandBlog,
    		String uid, String p)
    {
    	String[] keys = new String[] {"uid", "t", "p", "mt"};
    	int[] isImages = new int[] {0, 0, 0, 0};
    	String[] values = new String[4];
    	values[0] = uid;
    	values[1] = "2";
    	values[2] = p;
    	// Only mode 1 calls this in this class, so mt is sent as 2 here, and t is always 2.
    	if (isBrandBlog == 1)
    	{
    		values[3] = "2";
    	}
    	else
    	{
    		values[3] = "1";
    	}
    	new NetworkMan(mHandler,100).StartConnect("brand_weibo_list", keys, values, isImages, 0);
    }
    
    private void InterfaceBrandActivityList(String uid, String p)
    {
    	String[] keys = new String[] {"uid", "p"};
    	int[] isImages = new int[] {0, 0};
    	String[] values = new String[2];
    	values[0] = uid;
    	values[1] = p;
    	new NetworkMan(mHandler,100).StartConnect("brand_activity_list", keys, values, isImages, 0);
    }
    
    private void InitListView()
    {
        ListView blogListView = (ListView) findViewById(R.id.userBlogList);
        
        boolean isShowPhoto = false;
        // Only topic lists show a photo per row, since those rows carry their own headpic.
        if (mIsBrandBlog == 2)
        {
        	isShowPhoto = true;
        }
        mListAdapter = new LVBlogListAdapter(this, isShowPhoto, new LVBlogListAdapter.ClickAtCallback()
        {
			public void OnClick(int what, int index)
			{
				// A comment or a forward opens for the row at index in mListItems.
				if ( (what == LVBlogListAdapter.CLICK_WHAT_COMMENT) || (what == LVBlogListAdapter.CLICK_WHAT_FORWARD) )
				{
					Intent intent = new Intent();
					// index is a position in mListItems.
					LVBlogListAdapter.ListItem item = mListItems.get(index);
        			if (what == LVBlogListAdapter.CLICK_WHAT_COMMENT)
        			{
        				intent.putExtra("sendtype", SendBlogActivity.SEND_TYPE_COMMENT);
        			}
        			else
        			{
        				intent.putExtra("sendtype", SendBlogActivity.SEND_TYPE_FORWARD);
        			}
            		intent.putExtra("wbid", item.wbid);
            		intent.putExtra("postuid", item.uid);
            		intent.setClass(UserBlogListActivity.this, SendBlogActivity.class);
            		startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
				}
				else if (what == LVBlogListAdapter.CLICK_WHAT_MORE)
				{
					// The more row loads the next page without the popup, because mIsShowNotice
					// was cleared by an earlier load.
					mIsRefresh = false;
		    		NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}
        });
        blogListView.setAdapter(mListAdapter);
        mListItems = new ArrayList<LVBlogListAdapter.ListItem>();
        
        blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view,
            		int position, long id)
    		{
            	// Clicks at positions beyond the stored posts do nothing.
            	if (position < mListItems.size())
            	{
            		LVBlogListAdapter.ListItem item = mListItems.get(position);
            		
            		Intent intent = new Intent();
            		intent.putExtra("wbid", item.wbid);
            		intent.putExtra("uid", item.uid);
            		intent.putExtra("brandid", item.brandid);
            		intent.putExtra("nickname", mNickName);
            		intent.putExtra("wbtype", item.wbtype);
            		// Topic rows pass brandtype 1 with their own photo, name and time span; other
            		// rows pass brandtype 0 and the page owner's photo.
            		if (mIsBrandBlog == 2)
            		{
            			intent.putExtra("brandtype", 1);
            			intent.putExtra("photourl", item.photoImageUrl);
            			intent.putExtra("topicname", item.name);
            			intent.putExtra("starttime", item.starttime);
            			intent.putExtra("endtime", item.endtime);
            		}
            		else
            		{
            			intent.putExtra("brandtype", 0);
            			intent.putExtra("photourl", mPhotoUrl);
            		}
            		intent.putExtra("wbimage", item.contentImageUrl);
            		intent.putExtra("wbcontent", item.content);
            		intent.putExtra("wbinsertTime", item.insertTime);
            		intent.putExtra("wbsourcefrom", item.sourcefrom);
            		intent.setClass(UserBlogListActivity.this, BlogDetailActivity.class);
            		startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
            	}
    		}
        });
    }
    
    /**
     * Second output of FindListItemPosition: true unless a row with the same id already exists.
     */
    private boolean mIsNewListItem = false;
    /**
     * Finds where a post id goes in the list kept in descending id order. A refresh scans from the
     * head for the first smaller id and inserts before it, or returns the size to append. A page
     * load scans from the tail for the first larger id and inserts after it, returning 0 if none
     * is larger, which puts the post first. An equal id returns its position and clears
     * mIsNewListItem. With ids 50, 40, 30: refresh id 45 stops at 40 and returns 1; page-load id
     * 20 stops at 30 and returns 3, the size, so it is appended; id 40 returns 1 as an existing
     * row.
     */
    private int FindListItemPosition(int id, boolean searchFromHead)
    {
    	// 数据需要插入到哪个位置
        mIsNewListItem = true;
        
        int index = 0;
        int counts = mListItems.size();
        
        if (searchFromHead)
        {
        	index = counts;
        	for (int i = 0; i < counts; ++i)
            {
            	if (id > mListItems.get(i).id)
            	{
            		index = i;
            		break;
            	}
            	else if (id == mListItems.get(i).id)
            	{
            		mIsNewListItem = false;
            		index = i;
            		break;
            	}
            }
        }
        else
        {
        	for (int i = counts - 1; i >= 0; --i)
            {
            	if (id < mListItems.get(i).id)
            	{
            		index = i + 1;
            		break;
            	}
            	else if (id == mListItems.get(i).id)
            	{
            		mIsNewListItem = false;
            		index = i;
            		break;
            	}
            }
        }
        
        return index;
    }
}
