/*
 * Shows a user's brand groups, for the id in the userid extra: joined brands in a gallery extended
 * page by page through a more button, and brands of possible interest laid out three to a row. All
 * loading goes through mHandler. What 1, queued 500 ms after onCreate, shows a progress popup once
 * and requests page mNextPageNo of joined brands plus the interest list; what 2 requests only the
 * next joined page. Replies come back as what 100 (joined) and 101 (interest). mNextPageNo
 * advances only after a non-empty page, so a failed or empty reply asks for the same page next
 * time.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 用户的品牌圈子：已加入的品牌（每页六个，可翻页、加载更多）和可能感兴趣的品牌（每行三个）
 */
public class UserGroupListActivity extends Activity
{
	private String mUserId = null;
	
	/**
	 * Created with the activity, so it is bound to the main looper and every case may touch views
	 * directly.
	 */
	final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 100 is the user_brand_store reply, 101 the user_brand_interest reply.
			if (msg.what == 100 || msg.what == 101)
			{
				// Any reply closes the progress popup, whether or not it was the one that opened
				// it.
				PopupMenuMan.closePopupProgMenu();
				// result stays 0 when the connection failed, so RetDefaultNotice picks its text
				// from arg1 alone.
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if (msg.what == 100)
					{
						// Hides the spinner that the more button showed, also when the reply
						// failed.
						mJoinedMoreImage.setVisibility(View.GONE);
						if (result == 1 && retData.obj != null)
						{
							ArrayList<MainDataMan.ParsedUserBrandStroeInfo> retInfo = (ArrayList<MainDataMan.ParsedUserBrandStroeInfo>)retData.obj;
							int counts = retInfo.size();
							for (int i = 0; i < counts; i++)
							{
								LVGroupJoinListAdapter.ListItem item = mJoinedAdapter.new ListItem();
								item.id = retInfo.get(i).id;
								item.name = retInfo.get(i).group_name;
								item.logoUrl = retInfo.get(i).logo;
								mJoinedItems.add(item);
							}
							// A full page of 15 means there may be more.
							if (counts > 0)
							{
								// Only a non-empty page advances the page number; replies of 15
								// and then 4 items move it from 1 to 3, and an empty reply leaves
								// it unchanged.
								mNextPageNo = mNextPageNo + 1;
								mJoinedAdapter.SetListItems(mJoinedItems);
							}
							// Hidden as soon as a page comes back short, which ends paging since
							// only this group's click queues what 2.
							mJoinedMoreGroup.setVisibility(counts < MainDataMan.PAGE_ITEM_COUNT ? View.GONE : View.VISIBLE);
						}
						else
							NetworkMan.RetDefaultNotice(UserGroupListActivity.this, msg.arg1, result, retData.msg);
					}
					else if (msg.what == 101)
					{
						if (result == 1 && retData.obj != null)
						{
							// Replaces the interest list as a whole; each reply rebuilds its rows
							// from scratch.
							mInterestItems = (ArrayList<MainDataMan.ParsedBrandGroupInfo>)retData.obj;
							ResetInterestListView();
						}
						else
							NetworkMan.RetDefaultNotice(UserGroupListActivity.this, msg.arg1, result, retData.msg);
					}
				}
				else
					NetworkMan.RetDefaultNotice(UserGroupListActivity.this, msg.arg1, result, null);
			}
			else if (msg.what == 1)
			{
				if (mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(UserGroupListActivity.this, R.id.userGroupRoot, getString(R.string.connect_loading));
				}
				// Both requests run on their own threads, so the 100 and 101 replies may arrive in
				// either order.
				InterfaceUserBrandStore(mUserId, "" + mNextPageNo);
				InterfaceUserBrandInterest(mUserId);
			}
			else if (msg.what == 2)
			{
				// "more": only the next page of joined groups
				InterfaceUserBrandStore(mUserId, "" + mNextPageNo);
			}
			super.handleMessage(msg);
		}
	};
	
	private boolean mIsShowNotice = false;
	private int mNextPageNo = 1;
	private ArrayList<LVGroupJoinListAdapter.ListItem> mJoinedItems = new ArrayList<LVGroupJoinListAdapter.ListItem>();
	private LVGroupJoinListAdapter mJoinedAdapter = null;
	private MyGallery mJoinedGallery = null;
	private RelativeLayout mJoinedMoreGroup = null;
	private ImageView mJoinedMoreImage = null;
	private ArrayList<MainDataMan.ParsedBrandGroupInfo> mInterestItems = null;
	private LinearLayout mInterestListGroupView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usergroup);
		
		// May be the signed-in user or a friend; the title below compares it with the login uid.
		mUserId = getIntent().getStringExtra("userid");
		
		MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.userGroupTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.userGroupTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		topRBtnGroupView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// back to home
				setResult(RESULT_OK);
				finish();
			}
		});
		
		TextView topTitleView = (TextView)findViewById(R.id.userGroupTopTitle);
		if (MainDataMan.g_mainDataMan.m_loginInfo.uid.equals(mUserId))
			topTitleView.setText(R.string.usergroup_title_myself);
		else
			topTitleView.setText(R.string.usergroup_title_friend);
		
		// 已加入的品牌：画廊每页一行（六个）
		mJoinedGallery = (MyGallery)findViewById(R.id.userGroupJoinedGallery);
		mJoinedAdapter = new LVGroupJoinListAdapter(this, new LVGroupJoinListAdapter.ClickAtCallback()
		{
			public void OnClick(int which, int index)
			{
				if (which == LVGroupJoinListAdapter.CLICK_WHAT_IMAGE)
					GotoBrandDetail(mJoinedItems.get(index).id);
			}
		});
		mJoinedGallery.setAdapter(mJoinedAdapter);
		
		ImageView leftArrow = (ImageView)findViewById(R.id.userGroupJoinedListLArrow);
		leftArrow.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The arrows step the gallery selection by one and stop at the first and last
				// item.
				int pos = mJoinedGallery.getSelectedItemPosition();
				if (pos > 0)
					mJoinedGallery.setSelection(pos - 1);
			}
		});
		ImageView rightArrow = (ImageView)findViewById(R.id.userGroupJoinedListRArrow);
		rightArrow.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				int pos = mJoinedGallery.getSelectedItemPosition();
				if (pos < mJoinedAdapter.getCount() - 1)
					mJoinedGallery.setSelection(pos + 1);
			}
		});
		
		mJoinedMoreGroup = (RelativeLayout)findViewById(R.id.userGroupJoinedMoreGroup);
		mJoinedMoreImage = (ImageView)findViewById(R.id.userGroupJoinedMoreImage);
		mJoinedMoreGroup.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The spinner shows at once, the request leaves 500 ms later as what 2, and the
				// 100 reply hides the spinner again.
				mJoinedMoreImage.setVisibility(View.VISIBLE);
				NetworkMan.WaitToStartTask(mHandler, 2, 500);
			}
		});
		
		// 可能感兴趣的品牌
		mInterestListGroupView = (LinearLayout)findViewById(R.id.userGroupInterestedListGroup);
		
		// The flag makes what 1 show the progress popup only once; it is cleared on first use.
		mIsShowNotice = true;
		NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}
	
	@Override
	protected void onResume()
	{
		MyGoogleAnalytics.TrackPageView("GroupList");
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from a brand's screen goes back to home.
		if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
	
	private void GotoBrandDetail(String bid)
	{
		Intent intent = new Intent();
		intent.putExtra("bid", bid);
		intent.setClass(UserGroupListActivity.this, BrandDetailActivity.class);
		// Brand screens are opened for a result so that their RESULT_OK reaches onActivityResult
		// above.
		startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
	}
	
	// 每行三个
	final int[] mInterestBgResIds = {R.id.listGroupInterestImage1, R.id.listGroupInterestImage2, R.id.listGroupInterestImage3};
	final int[] mInterestPicResIds = {R.id.listGroupInterestPhoto1, R.id.listGroupInterestPhoto2, R.id.listGroupInterestPhoto3};
	final int[] mInterestNameResIds = {R.id.listGroupInterestName1, R.id.listGroupInterestName2, R.id.listGroupInterestName3};
	private void ResetInterestListView()
	{
		LayoutInflater inflater = getLayoutInflater();
		mInterestListGroupView.removeAllViews();
		int count = mInterestItems.size();
		// One inflated row per three items, rounding up: 7 items give rows 0, 1 and 2, the last
		// holding only index 6.
		for (int row = 0; row * 3 < count; row++)
		{
			View layerView = inflater.inflate(R.layout.list_groupinterest, null);
			mInterestListGroupView.addView(layerView);
			for (int i = 0; i < 3; i++)
			{
				ImageView bgImage = (ImageView)layerView.findViewById(mInterestBgResIds[i]);
				ImageView picImage = (ImageView)layerView.findViewById(mInterestPicResIds[i]);
				TextView nameText = (TextView)layerView.findViewById(mInterestNameResIds[i]);
				// Final so the click listener captures this slot's index; the listener reads
				// mInterestItems when clicked, not when built.
				final int index = row * 3 + i;
				if (index < count)
				{
					nameText.setText(mInterestItems.get(index).group_name);
					AsyncImageLoader.g_asyncImageLoader.loadBitmap(picImage, mInterestItems.get(index).logo);
					bgImage.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							GotoBrandDetail(mInterestItems.get(index).id);
						}
					});
				}
				else
				{
					// Unused slots of the last row are made invisible but keep their space, so the
					// filled slots keep their columns; with 7 items the last row hides slots 1 and
					// 2.
					bgImage.setVisibility(View.INVISIBLE);
					picImage.setVisibility(View.INVISIBLE);
					nameText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	private void InterfaceUserBrandStore(String uid, String p)
	{
		String[] keys = {"uid", "p"};
		int[] isImages = {0, 0};
		String[] values = {uid, p};
		// The reply comes back as what 100, parsed under the user_brand_store name.
		new NetworkMan(mHandler, 100).StartConnect("user_brand_store", keys, values, isImages, 0);
	}
	
	private void InterfaceUserBrandInterest(String uid)
	{
		String[] keys = {"uid"};
		int[] isImages = {0};
		String[] values = {uid};
		// The reply comes back as what 101.
		new NetworkMan(mHandler, 101).StartConnect("user_brand_interest", keys, values, isImages, 0);
	}
}
