/*
 * Shows a paged list of goods that can be exchanged for points, plus the user's usable point
 * balance, all loaded from the mall_info service. Every load passes through mHandler twice. First
 * a delayed message with what 1 builds the request from the flags mIsReset and mIsChange and the
 * page counter. Then the reply arrives as what 100, where the same flags decide whether to flip
 * the list mode, drop the old rows and move the page on. Tapping a row opens PointDetailActivity,
 * whose result may close this screen or reload it.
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

public class PointMallActivity extends Activity {
	/**
	 * Balance, addresses and mobile from the last successful reply; they are handed to the detail
	 * screen when a row is tapped.
	 */
	private int mMyTotalPoint = 0;
	private String mMyAddr1 = null;
	private String mMyAddr2 = null;
	private String mMyMobile = null;
	/**
	 * List mode flag. It is changed only in the reply handler and only when mIsChange is set, so a
	 * switch whose request fails leaves the mode as it was.
	 */
	private boolean mIsValidMall = false;
    private TextView mMyTotalPointView = null;
    private TextView mCanExchangeView = null;

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reply from InterfaceMallInfo, which NetworkMan posts with what 100.
			if (msg.what == 100) {
				PopupMenuMan.closePopupProgMenu();
				mListAdapter.ShowMoreLoadingImage(false);
				int result = 0;

				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;

					if (msg.what == 100) {
						// Success needs both result 1 and a payload; anything else falls through
						// to the default notice.
						if (result == 1 && retData.obj != null) {
							MainDataMan.ParsedMallInfo retInfo = (MainDataMan.ParsedMallInfo)retData.obj;
							// remember my total point
							mMyTotalPoint = retInfo.useableintegral;
							mMyAddr1 = retInfo.addr1;
							mMyAddr2 = retInfo.addr2;
							mMyMobile = retInfo.mobile;
							mMyTotalPointView.setText(getString(R.string.point_mypoints) + retInfo.useableintegral);
							
							// The flags still hold the values set by the action that started this
							// request, so here they describe that request.
							if (mIsChange) { // change the show mode
								mIsValidMall = !mIsValidMall;
								
								if (mIsValidMall) {
									mCanExchangeView.setText(R.string.point_allgoods);
								} else {
									mCanExchangeView.setText(R.string.point_canexchange);
								}
							}
							
							if (mIsReset) {
								mListItems.clear();
							}
							
							int counts = retInfo.goodlist.size();
							for (int i=0; i<counts; i++) {
								LVMallListAdapter.ListItem item = mListAdapter.new ListItem();
								MainDataMan.ParsedMallGoodInfo dataItem = retInfo.goodlist.get(i);
								item.logoUrl = dataItem.firstpic;
								item.name = dataItem.goodname;
								item.text1 = getString(R.string.point_needpoints)+dataItem.integral+"可兑换";
								if (MainDataMan.IsValidDate(dataItem.endtime)) {
									item.text2 = getString(R.string.point_validity) + dataItem.endtime;
								} else {
									item.text2 = "";
								}
								item.goodid = dataItem.id;
								item.gooddesc = dataItem.gooddesc;
								item.needpoint = dataItem.integral;
								item.imageUrl = dataItem.pic_big;
								item.startTime = dataItem.starttime;
								item.endTime = dataItem.endtime;
								
								mListItems.add(item);
							}

							// add the items to list
							boolean isMore = true;
							// The more row stays only when a full page came back. The page counter
							// moves on only when at least one row came, so a retry after an empty
							// page asks for the same page again.
							if (counts < MainDataMan.PAGE_ITEM_COUNT) isMore = false;
							if (counts > 0) { 
								mNextPageNo ++;
							}
							// An empty page is pushed to the adapter too, so a cleared list shows
							// as empty and "more" goes once no further rows come.
							mListAdapter.SetListItems(mListItems, isMore);
						} else {
							NetworkMan.RetDefaultNotice(PointMallActivity.this, msg.arg1, result, retData.msg);
						}
					}
				} else {
					NetworkMan.RetDefaultNotice(PointMallActivity.this, msg.arg1, result, null);
				}
			} else if (msg.what == 1) {
				// Only the first request after a user action shows the progress popup; load-more
				// requests leave mIsShowNotice false.
				if (mIsShowNotice) {
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(PointMallActivity.this, R.id.pointMallRoot, getString(R.string.connect_loading));
				}
				
				String p;
				String t = "0";
				// A reset restarts at page 1; otherwise mNextPageNo is the page after the last one
				// that returned rows.
				if (mIsReset) {
					mNextPageNo = 1;
				}
				p = ""+mNextPageNo;
				
				// t asks for the mode that will hold once the reply lands: on a switch it is the
				// opposite of the current mode, otherwise the current one. Example: mIsValidMall
				// false and a switch sends t = 1, and the reply then flips mIsValidMall to true.
				if (mIsChange) {
					if (!mIsValidMall) t = "1";
				} else {
					if (mIsValidMall) t = "1";
				}
				InterfaceMallInfo(MainDataMan.g_mainDataMan.m_loginInfo.uid, t, p);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Request flags set by each trigger before it posts message 1. The switch button sets all
	 * three, load-more clears reset and change, and a RESULT_FIRST_USER from the detail screen
	 * sets reset and notice.
	 */
	private boolean mIsShowNotice = false;
	private boolean mIsReset = false;
	private boolean mIsChange = false;
	private int mNextPageNo = 1;
	ArrayList<LVMallListAdapter.ListItem> mListItems = null;
    LVMallListAdapter mListAdapter = null;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pointmall);

        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.pointMallTopLBtnGroup);
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
        topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});


        mMyTotalPointView = (TextView)findViewById(R.id.pointMallTitleMyPoint);
        mCanExchangeView = (TextView)findViewById(R.id.pointMallTitleText);
        MyComboThreeLayoutView exchangeView = (MyComboThreeLayoutView)findViewById(R.id.pointMallTitleExchange);
        exchangeView.SetComboRes(MyComboThreeLayoutView.SmallGreenBtnResIds, MyComboThreeLayoutView.SmallGreenBtnFocusResIds);
        exchangeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIsChange = true;
				mIsReset = true;
				mIsShowNotice = true;
				// The request is built only when message 1 reaches handleMessage, so the flags
				// above must be set before this call.
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
			}
		});
        
        InitListView();

        // First load: progress popup, default mode, page 1, since mNextPageNo starts at 1 and no
        // reset is needed.
        mIsShowNotice = true;
        mIsValidMall = false;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 11 matches the startActivityForResult call in InitListView. RESULT_OK
    	// closes this screen too and passes RESULT_OK up. RESULT_FIRST_USER reloads page 1 in the
    	// current mode.
    	if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE) {
    		if (resultCode == Activity.RESULT_OK) {
    			setResult(Activity.RESULT_OK);
    			finish();
    		} else if (resultCode == Activity.RESULT_FIRST_USER) {
    			// reload the list from the first page
    			mIsChange = false;
    			mIsReset = true;
    			mIsShowNotice = true;
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
    		}
    	}
    }

    @Override
	protected void onResume() {
    	MyGoogleAnalytics.TrackPageView("PointMall");
		super.onResume();
	}

	/**
	 * The reply comes back to mHandler as what 100.
	 */
	private void InterfaceMallInfo(String uid, String t, String p)
    {
	    String strArgNames[] = {"uid", "t", "p"};
	    int bIsImages[] = {0, 0, 0};
	    String strArgValue[] = {uid, t, p};

		new NetworkMan(mHandler, 100).StartConnect("mall_info", strArgNames, strArgValue, bIsImages, 0);
    }
	
	private void InitListView() {
        ListView listView = (ListView)findViewById(R.id.pointMallList);
        mListAdapter = new LVMallListAdapter(this, new LVMallListAdapter.ClickAtCallback() {
			public void OnClick(int what, int index) {
				// Only the load-more click is handled. It appends the next page without clearing
				// rows, switching mode or showing the progress popup.
				if (what == LVMallListAdapter.CLICK_WHAT_MORE) {
					mIsChange = false;
					mIsReset = false;
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}
		});
        listView.setAdapter(mListAdapter);
        
        // Created before any request is started, since the reply handler appends to it.
        mListItems = new ArrayList<LVMallListAdapter.ListItem>();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions past the loaded goods are ignored, so the item lookup never goes out
				// of range.
				if (position < mListItems.size()) {
					Intent intent = new Intent();
					LVMallListAdapter.ListItem item = mListItems.get(position);
					intent.putExtra("goodid", item.goodid);
					intent.putExtra("imageurl", item.imageUrl);
					intent.putExtra("goodname", item.name);
					intent.putExtra("gooddesc", item.gooddesc);
					intent.putExtra("starttime", item.startTime);
					intent.putExtra("endtime", item.endTime);
					intent.putExtra("totalpoint", mMyTotalPoint);
					intent.putExtra("needpoint", item.needpoint);
					intent.putExtra("myaddr1", mMyAddr1);
					intent.putExtra("myaddr2", mMyAddr2);
					intent.putExtra("mymobile", mMyMobile);
					intent.setClass(PointMallActivity.this, PointDetailActivity.class);
					startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
				}
			}
		});

	}
}
