/*
 * Shows another user's profile and lets the signed-in user follow or unfollow them, message them,
 * or open their groups, friends and posts. onCreate wires the views and posts message 1 through
 * NetworkMan.WaitToStartTask; mHandler then sends the user_info request, whose reply arrives as
 * code 100 and fills the views. A follow click sends a follow request whose reply arrives as code
 * 101 and updates the button. Child screens started with REQUEST_CODE_MAIN_CLOSE can close this
 * page too by returning RESULT_OK.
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

/** 
 * 好友信息
 */
public class FriendDataActivity extends Activity {
	/**
	 * UID of the profile being shown, read from the "fuid" extra; it is sent in both requests and
	 * passed to every child screen.
	 */
	private String mFuid = null;
	/**
	 * Nickname from the last successful user_info reply; it stays null until then, so the message
	 * button passes null if tapped earlier.
	 */
	private String mNickname = null;
	private TextView mFollowBtnText = null;
	private ImageView mPhotoImageView = null;
	private TextView mPhotoNameView = null;
	private ImageView mPhotoSexView = null;
	private TextView mSignatureText = null;
	private TextView mAddrText = null;
	private TextView mBirthText = null;
	private TextView mStarsignText = null;
	private TextView mHobbyText = null;
	private TextView mInfoGroupView = null;
	private TextView mInfoFriendsView = null;
	private TextView mInfoDynamicView = null;
	/**
	 * Follow state mirrored by the button text; it changes only through SetFollowState and decides
	 * whether a click sends t "1" or "0".
	 */
	private boolean mIsFollow = false;
	
	/**
	 * Dispatches on msg.what: 100 is the user_info reply, 101 the follow reply, 1 the delayed
	 * start of the first request.
	 */
	final Handler mHandler = new Handler(){  
	    public void handleMessage(Message msg) {
	    	if(msg.what==100 
	    			|| msg.what==101){
	    		PopupMenuMan.closePopupProgMenu();
	    		// Stays 0 when the transport failed, so the notice then gets result 0 and no
	    		// server message.
	    		int result = 0;
	    		if(msg.arg1==HttpDownloader.RET_OK){
	    			MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
	    			result = retData.result;
	    			if(msg.what==100){
	    				// Only result 1 with a parsed user object fills the views; anything else
	    				// shows the notice.
	    				if(result==1 && retData.obj!=null){
	    					MainDataMan.ParsedUserInfo retInfo = (MainDataMan.ParsedUserInfo)retData.obj;
	    					mNickname = retInfo.nickname;
	    					// An isatt of 1 shows the user as already followed; any other value
	    					// shows the follow text.
	    					SetFollowState(retInfo.isatt==1);
	    					AsyncImageLoader.g_asyncImageLoader.loadBitmap(mPhotoImageView, retInfo.headpic_small);
	    					mPhotoNameView.setText(retInfo.nickname);
	    					// Any gender other than CONSTANT_GENDER_BOY gets the girl icon.
	    					if(retInfo.gender==MainDataMan.CONSTANT_GENDER_BOY){
	    		        		mPhotoSexView.setImageResource(R.drawable.icon_boy);
	    		        	}else{
	    		        		mPhotoSexView.setImageResource(R.drawable.icon_girl);
	    		        	}
	    					mSignatureText.setText(retInfo.sign);
	    					// The parts are joined with no separator, e.g. province "A", city "B"
	    					// and addr "C" show as "ABC".
	    					mAddrText.setText(retInfo.province1_name+retInfo.city1_name+retInfo.addr1);
	    					mBirthText.setText(retInfo.birth);
	    					// The star sign is worked out from the birth string rather than sent
	    					// by the server.
	    					mStarsignText.setText(MainDataMan.GetConstellationByDate(retInfo.birth));
	    					mHobbyText.setText(retInfo.interest);
	    					// Joining with "" turns the count into text; an int passed straight to
	    					// setText would be taken as a string resource id.
	    					mInfoGroupView.setText(""+retInfo.groupnums);
	    					mInfoFriendsView.setText(""+retInfo.att_nums);
	    					mInfoDynamicView.setText(""+retInfo.mic_nums);
	    				}else{
	    					NetworkMan.RetDefaultNotice(FriendDataActivity.this,msg.arg1,result,retData.msg);
	    				}
	    			}else if(msg.what==101){
	    				// The notice is shown for every follow reply, success or not, before the
	    				// state changes.
	    				NetworkMan.RetDefaultNotice(FriendDataActivity.this,msg.arg1,result,retData.msg);
	    				if(result==1){
	    					// Success flips the flag, which matches what was sent because t was
	    					// chosen from the same flag: not followed, t "1", result 1, now
	    					// followed.
	    					SetFollowState(!mIsFollow);
	    				}else if(result==-2){
	    					// Result -2 forces the followed state whatever the current flag is.
	    					SetFollowState(true);
	    				}
	    			}
	    		}else{
	    			NetworkMan.RetDefaultNotice(FriendDataActivity.this,msg.arg1,result,null);
	    		}
	    	}else if(msg.what==1){
	    		//Loading显示
	    		if(mIsShowNotice==true){
	    			mIsShowNotice = false;
	    			PopupMenuMan.showPopupProgMenu(FriendDataActivity.this, R.id.friendDataRoot,
	    					getString(R.string.connect_loading));
	    		}
	    		//发起数据请求
	    		InterfaceUserInfo(MainDataMan.g_mainDataMan.m_loginInfo.uid,mFuid);
	    		
	    	}
	    	super.handleMessage(msg);
	    }  
	};  
	
	/**
	 * Set to true in onCreate just before the start message is posted.
	 */
	private boolean mIsShowNotice = false;//首次请求时是否显示Loading
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frienddata);
        
        // Null when the extra is absent.
        mFuid = getIntent().getStringExtra("fuid");
        
        MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.friendDataTopRBtnGroup);
        topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds,
        		MyComboThreeLayoutView.TopBtn01FocusResIds);
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.friendDataTopLBtnGroup);
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,
        		MyComboThreeLayoutView.TopBtn02FocusResIds);
        topLBtnGroupView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        topRBtnGroupView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("tuid", mFuid);
				intent.putExtra("tnickname", mNickname);
				intent.setClass(FriendDataActivity.this, SendMsgActivity.class);
				// Started with REQUEST_CODE_MAIN_CLOSE so that a RESULT_OK from the message screen
				// also closes this page (see onActivityResult).
				startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
        

        // Nine pieces of the white box background, shared by the four info groups below.
        int[] whiteBoxResIds = {R.drawable.temp_nine01_01, R.drawable.temp_nine01_02, R.drawable.temp_nine01_03,
        		R.drawable.temp_nine01_04, R.drawable.temp_nine01_05, R.drawable.temp_nine01_06,
        		R.drawable.temp_nine01_07, R.drawable.temp_nine01_08, R.drawable.temp_nine01_09};
        MyComboNineLayoutView signatureGroupView = (MyComboNineLayoutView) findViewById(R.id.friendDataSignatureGroup);
        signatureGroupView.SetComboRes(whiteBoxResIds);
        MyComboNineLayoutView addrGroupView = (MyComboNineLayoutView) findViewById(R.id.friendDataAddrGroup);
        addrGroupView.SetComboRes(whiteBoxResIds);
        MyComboNineLayoutView birthGroupView = (MyComboNineLayoutView) findViewById(R.id.friendDataBirthGroup);
        birthGroupView.SetComboRes(whiteBoxResIds);
        MyComboNineLayoutView hobbyGroupView = (MyComboNineLayoutView) findViewById(R.id.friendDataHobbyGroup);
        hobbyGroupView.SetComboRes(whiteBoxResIds);
        
		MyComboThreeLayoutView followBtnView = (MyComboThreeLayoutView) findViewById(R.id.friendDataJoinGroup);
		followBtnView.SetComboRes(MyComboThreeLayoutView.SmallGreenBtnResIds,
        		MyComboThreeLayoutView.SmallGreenBtnFocusResIds);
        followBtnView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// t comes from the current flag; the flag itself changes only when the reply
				// arrives.
				String t = "0";//取消关注
				if(mIsFollow==false){
		        	t = "1";//关注
		        }
				InterfaceFollow(MainDataMan.g_mainDataMan.m_loginInfo.uid,mFuid,t);
			}
		});
        mFollowBtnText = (TextView)findViewById(R.id.friendDataJoinText);
        // Viewing one's own profile hides messaging and following; a null mFuid makes equals
        // return false.
        if(MainDataMan.g_mainDataMan.m_loginInfo.uid.equals(mFuid)){//自己已无此功能(隐藏)
        	topRBtnGroupView.setVisibility(View.GONE);
        	followBtnView.setVisibility(View.GONE);
        }else{
        	// Must run after mFollowBtnText is looked up above, since SetFollowState writes to it.
        	SetFollowState(mIsFollow);
        }
        
        mPhotoImageView = (ImageView) findViewById(R.id.friendDataPhotoImg);
        mPhotoNameView = (TextView) findViewById(R.id.friendDataPhotoName);
        mPhotoSexView = (ImageView) findViewById(R.id.friendDataPhotoSex);
        mSignatureText = (TextView) findViewById(R.id.friendDataSignatureText);
        mAddrText = (TextView) findViewById(R.id.friendDataAddrText);
        mBirthText = (TextView) findViewById(R.id.friendDataBirthText);
        mStarsignText = (TextView) findViewById(R.id.friendDataStarsignText);
        mHobbyText = (TextView) findViewById(R.id.friendDataHobbyText);
        
        mInfoGroupView = (TextView) findViewById(R.id.friendDataBlogInfoLeftText);
        mInfoFriendsView = (TextView) findViewById(R.id.friendDataBlogInfoMidText);
        mInfoDynamicView = (TextView) findViewById(R.id.friendDataBlogInfoRightText);
        RelativeLayout groupView = (RelativeLayout) findViewById(R.id.friendDataBlogInfoLeftGroup);
        groupView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userid", mFuid);
				intent.setClass(FriendDataActivity.this, UserGroupListActivity.class);
				startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
        RelativeLayout friendsView = (RelativeLayout) findViewById(R.id.friendDataBlogInfoMidGroup);
        friendsView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The friends screen reads the UID under "useruid", while the groups and posts
				// screens read "userid".
				intent.putExtra("useruid", mFuid);
				intent.setClass(FriendDataActivity.this, UserFriendsActivity.class);
				startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
        RelativeLayout blogView = (RelativeLayout) findViewById(R.id.friendDataBlogInfoRightGroup);
        blogView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userid", mFuid);
				intent.putExtra("isBrandBlog", 0);
				intent.setClass(FriendDataActivity.this, UserBlogListActivity.class);
				startActivityForResult(intent,MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		
        //推迟请求任务
        mIsShowNotice = true;
        // Posts message 1 to mHandler with 500 passed along, so the first request starts from the
        // handler rather than inside onCreate.
        NetworkMan.WaitToStartTask(mHandler,1,
        		500);
    }
    
    @Override
	protected void onResume() 
    {
    	// Recorded on every resume, so coming back from a child screen counts again.
    	MyGoogleAnalytics.TrackPageView("FriendProfile");
		super.onResume();
	}
    
    /**
     * 响应Activity的结果函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
      super.onActivityResult(requestCode, resultCode, data);
      // A child that ends with RESULT_OK makes this page end with RESULT_OK as well, so the close
      // passes on to whatever started this page.
      if(requestCode==MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode==RESULT_OK){
    	  setResult(RESULT_OK);
    	  finish();
      }
    }
    
    /**
     * 函数：关注/取消关注显示函数
     * @param isFollow，是否关注
     */
    private void SetFollowState(boolean isFollow){
    	// The text names the action a click would now do: unfollow when followed, follow
    	// otherwise.
    	mIsFollow = isFollow;
    	if(mIsFollow==true){
    		mFollowBtnText.setText(R.string.all_unfollow);
    	}else{
        	mFollowBtnText.setText(R.string.all_follow);
        }
    }
    
    //Interface----------------------------------------------
    
    /**
  	 * 函数: 查看用户信息接口
  	 * @param uid，本人UID
  	 * @param fuid，用户UID
  	 */
  	private void InterfaceUserInfo(String uid,String fuid){
  		// keys, values and isImages are matched by index, so they must keep the same length and
  		// order.
  		String keys[] = {
  			"uid",
  			"fuid",
  		};
  		int isImages[] = {
  				0,0,
  	    };
  		String values[] = {
  			uid,//uid
  			fuid,//fuid
  		};
    	// 100 is the what code the handler matches for this reply.
    	NetworkMan networkMan = new NetworkMan(mHandler,100);
    	networkMan.StartConnect("user_info",keys,values,isImages,0);
  	}
  	
  	/**
  	 * 函数: 关注/取消关注好友接口
  	 * @param uid，本人UID
  	 * @param fuid，用户UID
  	 * @param t，0取消关注/1关注
  	 */
  	private void InterfaceFollow(String uid,String fuid,String t){
  		String keys[] = {
  			"uid",
  			"fuid",
  			"t",
  		};
  		int isImages[] = {
  				0,0,0,
  	    };
  		String values[] = {
  			uid,//uid
  			fuid,//fuid
  			t,//t
  		};
    	// Replies arrive as code 101 and are handled in the follow branch of mHandler.
    	NetworkMan networkMan = new NetworkMan(mHandler,101);
    	networkMan.StartConnect("follow",keys,values,isImages,0);
  	}
}
