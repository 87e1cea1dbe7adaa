/*
 * Shows a paged list of posts fetched over the network, and lets the user open, comment on or
 * forward a post. mHandler runs the whole flow. Message 1 sends a list request, and the reply
 * comes back as message 100, which merges the posts into mListItems and hands them to the adapter.
 * The fields mIsRefresh, mNextPageNo and mIsShowNotice are set before each message 1 is requested,
 * and together they choose whether page 1 is merged on top or the next page is appended. Child
 * screens opened with REQUEST_CODE_MAIN_CLOSE can close this screen too, or make it refresh.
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

import java.util.ArrayList;

public class PinkeBlogActivity extends Activity{
	
	/**
	 * Handles two kinds of message: 100 carries a network reply from InterfaceWeiboList, and 1
	 * starts a request.
	 */
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 100)
			{
				// Runs on every reply, whether it succeeded or failed, so the progress popup and
				// the adapter's loading image are always cleared.
				PopupMenuMan.closePopupProgMenu();
				mListAdapter.ShowMoreLoadingImage(false);
				
				// Stays 0 when the download itself failed, so the notice at the else branch gets
				// no server result code.
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
					result = retData.result;
					if (msg.what == 100)
					{
						// Only a result of 1 with a non-null payload is merged; anything else
						// becomes a notice built from the server's message.
						if (result != 1 || retData.obj == null)
						{
							NetworkMan.RetDefaultNotice(PinkeBlogActivity.this, msg.arg1, result, retData.msg);
						}else{
							ArrayList<MainDataMan.ParsedWeiboInfo> retInfo = (ArrayList<MainDataMan.ParsedWeiboInfo>) retData.obj;
							
							int counts = retInfo.size();
							
							// The first normal load starts from an empty list, so duplicate
							// checking is skipped and every item is appended in order.
							boolean bNeedCheckRepeat = true;
							if (mIsRefresh == false && mNextPageNo == 1)	
								bNeedCheckRepeat = false;
							
							for (int i = 0; i < counts; i++) {
								MainDataMan.ParsedWeiboInfo dataItem = null;
								
								// A refresh walks the reply backwards so that inserting each new
								// item at 0 keeps the server order. For a reply [A, B, C] of new
								// posts, C goes in at 0, then B, then A, which leaves A, B, C on
								// top.
								if (mIsRefresh)
									dataItem = retInfo.get(counts-1-i);
								else
									dataItem = retInfo.get(i);
								
								// A mid that cannot be parsed gives id 0, which then matches any
								// existing item whose id is also 0.
								int id = MainDataMan.ParseInt(dataItem.mid, 0);
								
								int index = 0;
								if (bNeedCheckRepeat)
								{
									// Returns the existing row's position and clears
									// mIsNewListItem, or returns the insert point (0 for refresh,
									// end for load) and sets it.
									index = FindListItemPosition(id, mIsRefresh);
									// Once one item is not found, the rest of this batch skips the
									// lookup and is treated as new: a refresh puts it on top, a
									// load at the current end of the list.
									if(mIsNewListItem)
										bNeedCheckRepeat = false;
								}
								else
								{
									index = mIsRefresh ? 0 : mListItems.size();
									// Set by hand here because FindListItemPosition, which would
									// normally set it, is not called on this path.
									mIsNewListItem = true;
								}
								
								LVBlogListAdapter.ListItem item = null;
								if (mIsNewListItem)
								{
									item = mListAdapter.new ListItem();
									item.id = id;
									item.wbid = dataItem.mid;
									item.brandid = dataItem.cid;	
									item.wbtype = dataItem.u_type;
									item.brandtype = dataItem.codeid;
									
									item.uid = dataItem.uid;
									
									item.photoImageUrl = dataItem.headpic;
									item.contentImageUrl = dataItem.pic_small;
									item.name = dataItem.nickname;
									item.content = dataItem.mcontent;
									item.insertTime = dataItem.inserttime;
									item.sourcefrom = dataItem.sourcefrom;
									if (dataItem.sourcefrom == MainDataMan.CONSTANT_SOURCEFROM_PHONE)
										item.comefrom = getString(R.string.blog_comefrome1_1);
									else
										item.comefrom = getString(R.string.blog_comefrome1_0);
									
								}	
								else 	item = mListItems.get(index);
								// Comment and forward counts are refreshed for both new and
								// already-listed posts, so a refresh updates counts without
								// duplicating rows.
								item.commentNum = dataItem.commentnum;
								item.forwardNum = dataItem.transmidnum;
								
								if (mIsNewListItem)
								{
									if (index < mListItems.size())	mListItems.add(index, item);
									else mListItems.add(item);
								}
							
							}
							
							// A refresh keeps the adapter's current has-more flag. A normal load
							// reports no more pages once it gets fewer than PAGE_ITEM_COUNT items;
							// for example, 7 items on a page of 10 hides "more".
							boolean isMore = true;
							if( mIsRefresh )
								isMore = mListAdapter.GetHasMore();
							else {
								if (counts < MainDataMan.PAGE_ITEM_COUNT)	isMore = false;
							}
							
							// An empty reply leaves the list and page number unchanged; on a
							// normal load it turns the has-more flag off.
							if (counts > 0)
							{
								// Only normal loads advance the page, because a refresh always
								// re-reads page 1.
								if (mIsRefresh == false)	mNextPageNo++;
							}
							mListAdapter.SetListItems(mListItems, isMore);
						}
					}
				}
				else
				{
					NetworkMan.RetDefaultNotice(PinkeBlogActivity.this, msg.arg1, result, null);
				}		
			}else if (msg.what == 1)
			{
				// The progress popup is one-shot: it is shown for the first load and for a refresh
				// after a child returns, but not for "more" clicks, which rely on the adapter's
				// loading image.
				if (mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(PinkeBlogActivity.this, R.id.pinkeBlogRoot, getString(R.string.connect_loading));
				}
				
				String p = ""+mNextPageNo;
				if (mIsRefresh) 	p = "1";		//每次刷新都去读第一页
				InterfaceWeiboList(MainDataMan.g_mainDataMan.m_loginInfo.uid, p);
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * True only until the next message 1 shows the progress popup.
     */
    private boolean mIsShowNotice = false;
    /**
     * Chooses between merging page 1 on top (true) and appending page mNextPageNo (false); it is
     * read both when sending and when handling the reply.
     */
    private boolean mIsRefresh = false;
    /**
     * The next page to request on a normal load. It starts at 1 and grows only when a load returns
     * items.
     */
    private int mNextPageNo = 1;
    ArrayList<LVBlogListAdapter.ListItem> mListItems = null;
	LVBlogListAdapter mListAdapter = null;
	/**
	 * Result flag written by FindListItemPosition and by the no-check branch, then read by the
	 * handler for the current item.
	 */
	private boolean mIsNewListItem = false;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinkeblog);
        
        MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.pinkeBlogTopRBtnGroup);
        topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.pinkeBlogTopLBtnGroup);
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
        
        // The left button simply closes this screen without setting a result.
        topLBtnGroupView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // The right button opens the logged-in user's own post list. Because it uses
        // REQUEST_CODE_MAIN_CLOSE, its result can close or refresh this screen.
        topRBtnGroupView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.putExtra("userid", MainDataMan.g_mainDataMan.m_loginInfo.uid);
		        intent.putExtra("isBrandBlog", 0);
				intent.setClass(PinkeBlogActivity.this, UserBlogListActivity.class);		
				PinkeBlogActivity.this.startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
        
        
        InitListView();
        
        // First load: a normal load of page 1 with the progress popup.
        mIsShowNotice = true;
		mIsRefresh = false;
    	NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}
	
	@Override
	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("PinkeBlog");
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE){
			// RESULT_OK is passed up to this screen's caller, so a close started deeper down
			// closes the whole chain.
			if( resultCode == RESULT_OK ){
				setResult(RESULT_OK);
				finish();
			}else if( resultCode == RESULT_FIRST_USER ){
				mIsShowNotice = true;
				mIsRefresh = true;	//handleMessage中需要判断该标志位
		    	NetworkMan.WaitToStartTask(mHandler, 1, 500);
			}
		}
	}
	
	private void InterfaceWeiboList(String uid, String p)
	{
		// keys and values are parallel arrays, and the request's reply arrives on mHandler as
		// message 100.
		String keys[] = {"uid", "p", };
		int isImages[] = new int[2];
		String values[] = {uid, p, };
		new NetworkMan(mHandler, 100).StartConnect("weibo_list", keys, values, isImages, 0);
	}
	
	private void InitListView()
    {
		ListView listView = (ListView) findViewById(R.id.pinkeBlogList);
    	
		mListAdapter = new LVBlogListAdapter(this, true, new LVBlogListAdapter.ClickAtCallback() {
		@Override
			public void OnClick(int what, int index) {
				// index is the row's position in mListItems.
				if (what == LVBlogListAdapter.CLICK_WHAT_COMMENT || what == LVBlogListAdapter.CLICK_WHAT_FORWARD){
					Intent intent = new Intent();
					
					LVBlogListAdapter.ListItem item = mListItems.get(index);
					if(what == LVBlogListAdapter.CLICK_WHAT_COMMENT)
						intent.putExtra("sendtype", SendBlogActivity.SEND_TYPE_COMMENT);
					else{
						intent.putExtra("sendtype", SendBlogActivity.SEND_TYPE_FORWARD);
					}
					intent.putExtra("wbid", item.wbid);
					intent.putExtra("postuid", item.uid);
					intent.setClass(PinkeBlogActivity.this, SendBlogActivity.class);		
					PinkeBlogActivity.this.startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
					
			        
				}else if( what == LVBlogListAdapter.CLICK_WHAT_MORE ){
					mIsRefresh = false;
			    	NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}
		});
    	listView.setAdapter(mListAdapter);
    	
    	// The list is created empty here and handed to the adapter only through SetListItems once
    	// data arrives.
    	mListItems = new ArrayList<LVBlogListAdapter.ListItem>();

    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the number of loaded items are ignored.
				if (position < mListItems.size())
				{
					LVBlogListAdapter.ListItem item = mListItems.get(position);
					Intent intent = new Intent();
					intent.putExtra("wbid", item.wbid);
					intent.putExtra("uid", item.uid);
					intent.putExtra("brandid", item.brandid);
					intent.putExtra("nickname", item.name);
					intent.putExtra("photourl", item.photoImageUrl);
					intent.putExtra("wbtype", item.wbtype);			//先将商家类型设为0
					intent.putExtra("brandtype", 0);
					intent.putExtra("wbimage", item.contentImageUrl);
					intent.putExtra("wbcontent", item.content);	
					intent.putExtra("wbinsertTime", item.insertTime);
					intent.putExtra("wbsourcefrom", item.sourcefrom);
					intent.setClass(PinkeBlogActivity.this, BlogDetailActivity.class);
					PinkeBlogActivity.this.startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
				}
			}
		});
	}
	
    /**
     * Linear search for the first item with this id; mIsNewListItem reports whether one was found.
     * For ids [5, 7, 9], id 7 gives 1 (found); id 3 gives 0 when finOnZeroFirst is true, or 3 when
     * it is false.
     */
    private int FindListItemPosition(int id, boolean finOnZeroFirst) 
	{
		mIsNewListItem = true;
		
		int counts = mListItems.size();
		int index = 0;
		for (int i = 0; i < counts; i++) {
			if (id == mListItems.get(i).id) {
				mIsNewListItem = false;
				index = i;
				break;
			}
		}
		
		if (mIsNewListItem)
		{
			if (finOnZeroFirst) 	
				index = 0;
			else 	
				index = counts;
		}
		return index;
	}
}
