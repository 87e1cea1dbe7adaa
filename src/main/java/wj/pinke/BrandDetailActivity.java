/*
 * Shows one brand group's details and lets the user follow or unfollow it. onCreate reads "bid"
 * from the intent, wires the buttons, and calls NetworkMan.WaitToStartTask(mHandler, 1, 500);
 * mHandler answers message 1 by requesting "brand_store_detail". Replies come back to mHandler as
 * message 100 (detail) or 101 (follow). The detail reply fills the views and caches mBUid,
 * mGroupName and related fields, which the click handlers then copy into intents, so taps made
 * before that reply pass nulls. Every sub-screen is started with REQUEST_CODE_MAIN_CLOSE, and a
 * RESULT_OK coming back closes this screen too.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BrandDetailActivity extends Activity
{
	/**
	 * Brand id, first taken from the "bid" extra and replaced when a sub-screen returns
	 * RESULT_FIRST_USER; it is sent as the "bid" request parameter.
	 */
	private String mBid = null;
	/**
	 * Owner uid from the detail reply, used as "fuid" when following and as "userid" for the
	 * sub-screens; null until the first reply arrives.
	 */
	private String mBUid = null;
	private String mGroupName = null;
	private String mGroupAddr = null;
	private String mGroupTelephone = null;
	private String mGroupLogoUrl = null;
	
	private TextView mFollowBtnText = null;
	private ImageView mPhotoImageView = null;
	private TextView mAddrTextView = null;
	private TextView mPhoneTextView = null;
	private TextView mIntroTextView = null;
	
	private TextView mInfoDynamicView = null;
	private TextView mInfoFansView = null;
	private TextView mInfoTopicView = null;
	
	/**
	 * Whether the user follows this brand, always changed through SetFollowState so the button
	 * label matches; it decides the "t" value sent on the next follow tap.
	 */
	private boolean mIsFollow = false;
	
	/**
	 * Runs on the UI thread: what 1 starts the detail request, 100 carries the detail reply and
	 * 101 carries the follow reply.
	 */
	final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 100 || msg.what == 101)
			{
				// Both reply codes close the progress popup first, whether or not the request
				// succeeded.
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				// On a network failure msg.obj is not read; the notice is shown with result 0 and
				// no server message.
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;

					if (msg.what == 100)
					{
						if (result == 1 && retData.obj != null)
						{
							MainDataMan.ParsedBrandStoreDetail retInfo = (MainDataMan.ParsedBrandStoreDetail)retData.obj;
							
							// An isatt value of 1 marks the brand as followed and sets the button
							// label to match.
							SetFollowState(retInfo.isatt == 1);
							
							mGroupName = retInfo.group_name;
							mGroupAddr = retInfo.group_address;
							mGroupTelephone = retInfo.group_telephone;
							mGroupLogoUrl = retInfo.logo;
							mBUid = retInfo.uid;
							
							mAddrTextView.setText(retInfo.group_address);
							mPhoneTextView.setText(retInfo.group_telephone);
							mIntroTextView.setText(retInfo.description);
							
							// The logo loads asynchronously into the photo view.
							AsyncImageLoader.g_asyncImageLoader.loadBitmap(mPhotoImageView, retInfo.logo);
							
							// Prefixing with "" turns the numeric counts into text for setText.
							mInfoDynamicView.setText("" + retInfo.micronums);
							mInfoFansView.setText("" + retInfo.fensis);
							mInfoTopicView.setText("" + retInfo.top);
						}
						else
							NetworkMan.RetDefaultNotice(BrandDetailActivity.this, msg.arg1, result, retData.msg);
					}
					else if (msg.what == 101)
					{
						NetworkMan.RetDefaultNotice(BrandDetailActivity.this, msg.arg1, result, retData.msg);
						
						// On result 1 the local state is flipped because the request asked for the
						// opposite of mIsFollow; for example, not followed sends t "1", and
						// success makes mIsFollow true. A result of -2 sets the followed state
						// outright.
						if (result == 1)
							SetFollowState(!mIsFollow);
						else if (result == -2)
							SetFollowState(true);
					}
				}
				else
					NetworkMan.RetDefaultNotice(BrandDetailActivity.this, msg.arg1, result, null);
			}
			else if (msg.what == 1)
			{
				// The flag allows one progress popup per load it was set for; later message-1
				// posts, such as retries, run without a popup.
				if (mIsShowNotice)
				{
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(BrandDetailActivity.this, R.id.brandDetailRoot, getString(R.string.connect_loading));
				}
				// Sends the current brand id together with the logged-in user's uid.
				InterfaceBrandStoreDetail(mBid, MainDataMan.g_mainDataMan.m_loginInfo.uid);
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * Set to true just before a load is scheduled, so the next message 1 shows the loading popup.
	 */
	private boolean mIsShowNotice = false;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branddetail);

        Intent intent = this.getIntent();
		mBid = intent.getStringExtra("bid");

        MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.brandDetailTopRBtnGroup);
        topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.brandDetailTopLBtnGroup);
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
    				// Returning RESULT_OK makes each parent that started this screen with
    				// REQUEST_CODE_MAIN_CLOSE finish as well, closing the whole chain.
    				setResult(RESULT_OK);
    				finish();
    			}
    		}
    	);
        
        MyComboThreeLayoutView joinGroupGroupView = (MyComboThreeLayoutView)findViewById(R.id.brandDetailPhotoGroupBtnGroup);
        joinGroupGroupView.SetComboRes(MyComboThreeLayoutView.SmallBlueBtnResIds, MyComboThreeLayoutView.SmallBlueBtnFocusResIds);
        joinGroupGroupView.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
    				// t is "1" to follow when not yet following, and "0" to unfollow otherwise.
    				String t = "0";
					if (!mIsFollow)
						t = "1";
					
    				InterfaceFollow(MainDataMan.g_mainDataMan.m_loginInfo.uid, mBUid, t);
    			}
    		}
    	);
        mFollowBtnText = (TextView)findViewById(R.id.brandDetailPhotoGroupBtnText);
        // Needs mFollowBtnText from the line above; shows the not-followed label until the detail
        // reply says otherwise.
        SetFollowState(mIsFollow);

        MyComboNineLayoutView introGroupView = (MyComboNineLayoutView)findViewById(R.id.brandDetailIntroGroup);
        // Nine drawables for the nine-part background behind the introduction.
        introGroupView.SetComboRes
		(
			new int[] {
								R.drawable.temp_nine01_01,
								R.drawable.temp_nine01_02,
								R.drawable.temp_nine01_03,
								R.drawable.temp_nine01_04,
								R.drawable.temp_nine01_05,
								R.drawable.temp_nine01_06,
								R.drawable.temp_nine01_07,
								R.drawable.temp_nine01_08,
								R.drawable.temp_nine01_09
						}
		);
        
        ImageView photoBg = (ImageView)findViewById(R.id.brandDetailPhotoBG);
        photoBg.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
    				GotoBrandStoreList();
    			}
    		}
    	);

        RelativeLayout dynamicGroup = (RelativeLayout)findViewById(R.id.brandDetailBlogInfoDynamicGroup);
        dynamicGroup.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
        			Intent intent = new Intent();
        			// isBrandBlog 1 here and 2 for the topic group open UserBlogListActivity in
        			// two different list modes.
        			intent.putExtra("isBrandBlog", 1);
        			intent.putExtra("userid", mBUid);
        			intent.putExtra("groupname", mGroupName);
        			intent.putExtra("grouplogourl", mGroupLogoUrl);
        			intent.setClass(BrandDetailActivity.this, UserBlogListActivity.class);
        			startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
    			}
    		}
    	);

        RelativeLayout fansGroup = (RelativeLayout)findViewById(R.id.brandDetailBlogInfoFansGroup);
        fansGroup.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
    				Intent intent = new Intent();
        			intent.putExtra("userid", mBUid);
        			intent.putExtra("groupname", mGroupName);
        			intent.putExtra("grouplogourl", mGroupLogoUrl);
        			intent.setClass(BrandDetailActivity.this, BrandFansActivity.class);
        			startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
    			}
    		}
    	);

        RelativeLayout topicGroup = (RelativeLayout)findViewById(R.id.brandDetailBlogInfoTopicGroup);
        topicGroup.setOnClickListener
    	(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
        			Intent intent = new Intent();
        			intent.putExtra("isBrandBlog", 2);
        			intent.putExtra("userid", mBUid);
        			intent.putExtra("groupname", mGroupName);
        			intent.putExtra("grouplogourl", mGroupLogoUrl);
        			intent.setClass(BrandDetailActivity.this, UserBlogListActivity.class);
        			startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
    			}
    		}
    	);
        
        mPhotoImageView = (ImageView)findViewById(R.id.brandDetailPhoto);
        mAddrTextView = (TextView)findViewById(R.id.brandDetailPhotoAddr);
        mPhoneTextView = (TextView)findViewById(R.id.brandDetailPhotoPhone);
        mIntroTextView = (TextView)findViewById(R.id.brandDetailIntro);
        
        mInfoDynamicView = (TextView)findViewById(R.id.brandDetailBlogInfoDynamicNum);
        mInfoFansView = (TextView)findViewById(R.id.brandDetailBlogInfoFansNum);
        mInfoTopicView = (TextView)findViewById(R.id.brandDetailBlogInfoTopicNum);

        mIsShowNotice = true;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);	// start
    }


    @Override
    protected void onResume()
    {
        // Google Analytics
    	MyGoogleAnalytics.TrackPageView("GroupDetail");
    	
    	super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// All sub-screens are started with REQUEST_CODE_MAIN_CLOSE.
    	if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE)
    	{
    		if (resultCode == RESULT_OK)
    		{
    			setResult(RESULT_OK);
        		finish();
    		}
    		else if (resultCode == RESULT_FIRST_USER)
    		{
    			// The sub-screen returns a new "bid" in data, and this screen reloads for that
    			// brand with the progress popup; data must carry that extra.
    			mIsShowNotice = true;
    			mBid = data.getStringExtra("bid");
    			NetworkMan.WaitToStartTask(mHandler, 1, 500);	// start
    		}
    	}

    	// sub activity back to parent activity
    	if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == RESULT_OK)
    	{
    		setResult(RESULT_OK);
    		finish();
    	}
    }
    
    /**
     * Keeps mIsFollow and the button label in step; it may only be called once mFollowBtnText has
     * been found.
     */
    private void SetFollowState(boolean isFollow)
    {
    	mIsFollow = isFollow;
    	if (mIsFollow)
    		mFollowBtnText.setText(R.string.all_exitgroup);
    	else
    		mFollowBtnText.setText(R.string.all_joingroup);
    }
    
    /**
     * Forwards the cached group fields, which are null if the detail reply has not arrived yet.
     */
    private void GotoBrandStoreList()
    {
    	Intent intent = new Intent();
    	intent.putExtra("bid", mBid);
		intent.putExtra("groupname", mGroupName);
		intent.putExtra("groupaddress", mGroupAddr);
		intent.putExtra("grouptelephone", mGroupTelephone);
		intent.putExtra("grouplogourl", mGroupLogoUrl);
    	intent.setClass(BrandDetailActivity.this, BrandStoreListActivity.class);
		startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
    }
    
    /**
     * The reply is delivered to mHandler as message 100.
     */
    private void InterfaceBrandStoreDetail(String bid, String uid)
    {
    	String[] paramKey = {"bid",
						 		"uid"};
			
		int[] paramStringImage = {0,
									0};
			
		String[] paramValue = {bid,
								uid};

		new NetworkMan(mHandler, 100).StartConnect("brand_store_detail", paramKey, paramValue, paramStringImage, 0);
    }
    
    /**
     * The reply is delivered to mHandler as message 101; fuid is the brand owner's uid.
     */
    private void InterfaceFollow(String uid, String fuid, String t)
    {
    	String[] paramKey = {"uid",
						 		"fuid",
						 		"t"};
			
		int[] paramStringImage = {0,
									0,
									0};
			
		String[] paramValue = {uid,
								fuid,
								t};

		new NetworkMan(mHandler, 101).StartConnect("follow", paramKey, paramValue, paramStringImage, 0);
    }
}
