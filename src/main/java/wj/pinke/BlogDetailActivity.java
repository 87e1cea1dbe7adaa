/*
 * Shows one post passed in through Intent extras, its author photo, and a paged list of comments
 * loaded from the network, with buttons to forward, comment or join. onCreate fills the fields
 * from the extras, builds the static views and asks mHandler to start the first comment request.
 * mHandler does two jobs: on message 1 it sends a comment request, and on the reply codes 100 to
 * 102 it reads the parsed result. New comments are merged into mListItems by id, newest first, and
 * ResetListGroupView then inflates a row only for items that have no view yet. Child screens
 * report back through onActivityResult, either to close this screen as well or to refresh the
 * comments from page 1.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BlogDetailActivity extends Activity {
	/**
	 * Every field down to mTopicEndTime is read from the starting Intent in onCreate; int extras
	 * default to 0 and string extras are null when absent.
	 */
	private String mWBid = null;
	private String mUid = null;
	private String mBrandId = null;

	private String mNickName = null;
	private String mPhotoUrl = null;
	
	private int mWbType = 0;
	private int mBrandType = 0;
	private String mWBImageUrl = null;
	private String mWBContent = null;
	private String mWBInsertTime = null;
	private int mWBSourcefrom = 0;

	private String mTopicName = null;
	private String mTopicStartTime = null;
	private String mTopicEndTime = null;
	
	/**
	 * Row that loads the next page of comments; it starts hidden and is shown only after a full
	 * page arrives.
	 */
	private RelativeLayout mMoreGroup = null;
	/**
	 * Loading indicator shown while a "more" request runs; a reply with code 100 hides it again.
	 */
	private ImageView mMoreImageView = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blogdetail);		
		
		Intent intent = getIntent();
		mWBid = intent.getStringExtra("wbid");
		mUid = intent.getStringExtra("uid");
		mBrandId = intent.getStringExtra("brandid");
		mNickName = intent.getStringExtra("nickname");
		mPhotoUrl = intent.getStringExtra("photourl");
		mWbType = intent.getIntExtra("wbtype", 0);
		mBrandType = intent.getIntExtra("brandtype", 0);
		mWBImageUrl = intent.getStringExtra("wbimage");
		mWBContent = intent.getStringExtra("wbcontent");
		mWBInsertTime = intent.getStringExtra("wbinsertTime");
		mWBSourcefrom = intent.getIntExtra("wbsourcefrom", 0);
		mTopicName = intent.getStringExtra("topicname");
		mTopicStartTime = intent.getStringExtra("starttime");
		mTopicEndTime = intent.getStringExtra("endtime");
		
		MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.blogDetailTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.blogDetailTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		
		// Three images for the title bar; null is passed because this bar has no focus images.
		int[] barBoxResIds = {R.drawable.temp_bar01_01, R.drawable.temp_bar01_03, R.drawable.temp_bar01_02};
		MyComboThreeLayoutView barGroupView = (MyComboThreeLayoutView)findViewById(R.id.blogDetailTitleGroup);
		barGroupView.SetComboRes(barBoxResIds, null);

		int[] whiteBoxResIds = {R.drawable.temp_nine01_05, R.drawable.temp_nine01_06, R.drawable.temp_nine01_03,
							    R.drawable.temp_nine01_04, R.drawable.temp_nine01_05, R.drawable.temp_nine01_06,
							    R.drawable.temp_nine01_09, R.drawable.temp_nine01_08, R.drawable.temp_nine01_09};
		MyComboNineLayoutView contentGroupView = (MyComboNineLayoutView)findViewById(R.id.blogDetailBlogGroup);
		contentGroupView.SetComboRes(whiteBoxResIds);
		
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
				
		// Tapping the author photo opens a profile for a user post or a brand page for a brand
		// post; other post types do nothing.
		RelativeLayout photoGroupView = (RelativeLayout)findViewById(R.id.blogDetailPhotoGroup);
		photoGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mWbType == MainDataMan.CONSTANT_WEIBOTYPE_USER) {
					Intent intent = new Intent();
					intent.putExtra("fuid", mUid);
					intent.setClass(BlogDetailActivity.this, FriendDataActivity.class);
					startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
				} else if (mWbType == MainDataMan.CONSTANT_WEIBOTYPE_BRAND) {
					// A brand id of null or "0" gets a toast instead of opening the brand page.
					if ((mBrandId != null) && (!mBrandId.equals("0"))) {
						Intent intent = new Intent();
						intent.putExtra("bid", mBrandId);
						intent.setClass(BlogDetailActivity.this, BrandDetailActivity.class);
						startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
					} else {
						PopupMenuMan.ShowToastText(BlogDetailActivity.this, "无效的商户");
					}
				}
			}
		});

		
		MyComboThreeLayoutView followBtnView = (MyComboThreeLayoutView)findViewById(R.id.blogDetailTitleJoinBtnGroup);
		// The follow button is always hidden on this screen.
		followBtnView.setVisibility(View.GONE);
		
		MyComboThreeLayoutView joinBtnView = (MyComboThreeLayoutView)findViewById(R.id.blogDetailSubmitJoinGroup);
		joinBtnView.SetComboRes(MyComboThreeLayoutView.SmallGreenBtnResIds, MyComboThreeLayoutView.SmallGreenBtnFocusResIds);
		// Only brand posts with a brand type above 0 get a working join button; the same test
		// picks the title and the photo layout below.
		if ((mWbType == MainDataMan.CONSTANT_WEIBOTYPE_BRAND) && (mBrandType > 0)) {
			joinBtnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Sends the logged-in user's uid and this post's id as "mid"; the reply comes
					// back to mHandler as message 102.
					InterfaceJoin(MainDataMan.g_mainDataMan.m_loginInfo.uid, mWBid);
				}
			});
		} else {
			joinBtnView.setVisibility(View.GONE);
		}

		MyComboThreeLayoutView forwardBtnView = (MyComboThreeLayoutView)findViewById(R.id.blogDetailSubmitForwardGroup);
		forwardBtnView.SetComboRes(MyComboThreeLayoutView.SmallGrayBtnResIds, MyComboThreeLayoutView.SmallGrayBtnFocusResIds);
		forwardBtnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sendtype", SendBlogActivity.SEND_TYPE_FORWARD);
				intent.putExtra("wbid", mWBid);
				intent.putExtra("postuid", mUid);
				intent.setClass(BlogDetailActivity.this, SendBlogActivity.class);
				startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		
		MyComboThreeLayoutView commentBtnView = (MyComboThreeLayoutView)findViewById(R.id.blogDetailSubmitCommentGroup);
		commentBtnView.SetComboRes(MyComboThreeLayoutView.SmallBlueBtnResIds, MyComboThreeLayoutView.SmallBlueBtnFocusResIds);
		commentBtnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sendtype", SendBlogActivity.SEND_TYPE_COMMENT);
				intent.putExtra("wbid", mWBid);
				intent.putExtra("postuid", mUid);
				intent.setClass(BlogDetailActivity.this, SendBlogActivity.class);
				startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});

		
		TextView titleView = (TextView)findViewById(R.id.blogDetailTopTitle);
		if (mWbType == MainDataMan.CONSTANT_WEIBOTYPE_USER) {
			titleView.setText("用户动态详情");
		} else if (mWbType == MainDataMan.CONSTANT_WEIBOTYPE_BRAND) {
			if (mBrandType > 0) {
				titleView.setText("品牌活动详情");
			} else {
				titleView.setText("品牌动态详情");
			}
		}
		
		// Post content, image, time and author are filled only when a post id was passed in.
		if (mWBid != null) {
			TextView contextView = (TextView)findViewById(R.id.blogDetailContentText);
			contextView.setText(Html.fromHtml(mWBContent, MainDataMan.GetImageGetterFromAssets(), null));
			
			ImageView imageView = (ImageView)findViewById(R.id.blogDetailContentImage);
			AsyncImageLoader.g_asyncImageLoader.loadBitmap(imageView, mWBImageUrl);
			
			TextView infoView = (TextView)findViewById(R.id.blogDetailInfoText);
			String comefrom = "";
			if (mWBSourcefrom == MainDataMan.CONSTANT_SOURCEFROM_PHONE) {
				comefrom = getString(R.string.blog_comefrome2_1);
			} else {
				comefrom = getString(R.string.blog_comefrome2_0);
			}
			// The source label depends only on whether the source code matches the phone constant;
			// any other value uses the other string.
			infoView.setText(mWBInsertTime + comefrom);

			// Brand activities use the second photo layout, which also shows the topic name and
			// its start and end times; all other posts use the first layout with only photo and
			// nickname.
			if ((mWbType == MainDataMan.CONSTANT_WEIBOTYPE_BRAND) && (mBrandType > 0)) {
				RelativeLayout photoGroup1View = (RelativeLayout)findViewById(R.id.blogDetailPhotoGroup1);
				RelativeLayout photoGroup2View = (RelativeLayout)findViewById(R.id.blogDetailPhotoGroup2);
				photoGroup1View.setVisibility(View.GONE);
				photoGroup2View.setVisibility(View.VISIBLE);

				ImageView photoView = (ImageView)findViewById(R.id.blogDetailPhoto2Image);
				AsyncImageLoader.g_asyncImageLoader.loadBitmap(photoView, mPhotoUrl);

				TextView photoNickname = (TextView)findViewById(R.id.blogDetailPhoto2Nickname);
				photoNickname.setText(mNickName);
				
				TextView topicName = (TextView)findViewById(R.id.blogDetailPhoto2Topicname);
				topicName.setText(mTopicName);
				
				TextView startTextView = (TextView)findViewById(R.id.blogDetailPhoto2Start);
				startTextView.setText(getString(R.string.point_starttime) + mTopicStartTime);
				
				TextView endTextView = (TextView)findViewById(R.id.blogDetailPhoto2End);
				endTextView.setText(getString(R.string.point_endtime) + mTopicEndTime);
			} else {
				ImageView photoView = (ImageView)findViewById(R.id.blogDetailPhoto1Image);
				AsyncImageLoader.g_asyncImageLoader.loadBitmap(photoView, mPhotoUrl);
				
				TextView photoNickname = (TextView)findViewById(R.id.blogDetailPhoto1Nickname);
				photoNickname.setText(mNickName);
			}
		}

		mMoreGroup = (RelativeLayout)findViewById(R.id.blogDetailMoreGroup);
		mMoreGroup.setVisibility(View.GONE);
		// Unlike the first load, a "more" click leaves mIsShowNotice false, so only the small
		// indicator shows and not the progress popup.
		mMoreGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mMoreImageView.setVisibility(View.VISIBLE);
				mIsRefresh = false;
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
			}
		});
		
		mMoreImageView = (ImageView)findViewById(R.id.blogDetailMoreImage);
		mMoreImageView.setVisibility(View.GONE);
		
		// The list must exist before the first request is scheduled, because the reply handler
		// adds to mListItems.
		InitListGroupView();

		// The first load shows the progress popup and is not a refresh, so it asks for
		// mNextPageNo, which is still 1.
		mIsShowNotice = true;
		mIsRefresh = false;
		NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}
	
	/**
	 * Records a page view for each post type: the user's own post, another user's post, or a brand
	 * post.
	 */
	protected void onResume() {
		if (mWbType == MainDataMan.CONSTANT_WEIBOTYPE_USER) {
			if(MainDataMan.g_mainDataMan.m_loginInfo.uid.equals(mUid) == true) {
				MyGoogleAnalytics.TrackPageView("MyBlogDetail");
			} else {
				MyGoogleAnalytics.TrackPageView("FriendBlogDetail");
			}
		} else if (mWbType == MainDataMan.CONSTANT_WEIBOTYPE_BRAND) {
			MyGoogleAnalytics.TrackPageView("GroupBlogDetail");
		}
		super.onResume();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from a child is passed up and this screen finishes too, so a close request
		// runs back through the whole chain of screens. RESULT_FIRST_USER is passed up as well,
		// but this screen stays open and reloads page 1 so that new comments show up.
		if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			} else if (resultCode == Activity.RESULT_FIRST_USER) {
				setResult(Activity.RESULT_FIRST_USER);
				mIsShowNotice = true;
				mIsRefresh = true;
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
			}
		}
	}

	/**
	 * Requests one page of comments for the post; the handler treats what 100 as this request's
	 * reply.
	 */
	private void InterfaceSingleWeiboComment(String wbid, String uid, String p) {
		String[] keys = { "wbid", "uid", "p" };
		int[] isImages = { 0, 0, 0 };
		String[] values = { wbid, uid, p };
		new NetworkMan(mHandler, 100).StartConnect("single_weibo_comment", keys, values, isImages, 0);
	}
	
	private void InterfaceJoin(String uid, String mid) {
		String[] keys = { "uid", "mid" };
		int[] isImages = { 0, 0 };
		String[] values = { uid, mid };
		new NetworkMan(mHandler, 102).StartConnect("get_ticket", keys, values, isImages, 0);
	}

	/**
	 * Message 1 starts a comment request, while 100, 101 and 102 are network replies. Every other
	 * code is ignored apart from the call to the base class.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((msg.what != 100) && (msg.what != 101) && (msg.what != 102)) {
				if (msg.what == 1) {
					if (mIsShowNotice) {
						mIsShowNotice = false;
						PopupMenuMan.showPopupProgMenu(BlogDetailActivity.this, R.id.blogDetailRoot, getString(R.string.connect_loading));
					}

					// Page loads ask for mNextPageNo; a refresh always asks for page 1, so only
					// comments newer than the current head are added.
					String p = "" + mNextPageNo;
					if (mIsRefresh) {
						p = "1";
					}
					InterfaceSingleWeiboComment(mWBid, mUid, p);
				}
			} else {
				int result = 0;
				
				// Any reply closes the progress popup, even if this request never opened it.
				PopupMenuMan.closePopupProgMenu();
				if (msg.what == 100) {
					mMoreImageView.setVisibility(View.GONE);
				}

				if (msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					
					if (msg.what == 100) {
						// result 1 means success; any other result, or success without data, goes
						// to the default notice.
						if ((result == 1) && (retData.obj != null)) {
							ArrayList<MainDataMan.ParsedWeiboComment> retInfo = (ArrayList<MainDataMan.ParsedWeiboComment>)retData.obj;
							int counts = retInfo.size();
							for (int i = 0; i < counts; i++) {
								MainDataMan.ParsedWeiboComment dataItem = retInfo.get(i);

								// FindListItemPosition also sets mIsNewListItem, so that flag must
								// be read straight after this call and before the next one.
								// Comments already in the list are skipped, so a page that
								// overlaps one already loaded adds no duplicates.
								int index = FindListItemPosition(dataItem.id, mIsRefresh);
								if (mIsNewListItem) {
									ListItem item = new ListItem();
									item.id = dataItem.id;
									item.name = dataItem.username;
									item.time = dataItem.inserttime;
									item.content = dataItem.content;
									// An index equal to the list size means the item goes at the
									// end.
									if (index < mListItems.size()) {
										mListItems.add(index, item);
									} else {
										mListItems.add(item);
									}
								}
							}
							
							// A page load with fewer than 15 comments is treated as the last page,
							// so the "more" row is hidden. A refresh always asks for page 1 and
							// leaves the row as it was.
							if (!mIsRefresh) {
								if (counts < MainDataMan.PAGE_ITEM_COUNT) {
									mMoreGroup.setVisibility(View.GONE);
								} else {
									mMoreGroup.setVisibility(View.VISIBLE);
								}
							}
							
							if (counts > 0) {
								if (!mIsRefresh) {
									// The page number only advances on a page load that returned
									// comments, so an empty page is asked for again next time.
									mNextPageNo++;
								}
								// Only items not yet on screen get a view, so calling this after
								// every batch adds no duplicate rows.
								ResetListGroupView();
							}							
						} else {
							NetworkMan.RetDefaultNotice(BlogDetailActivity.this, msg.arg1, result, retData.msg);
						}
					} else if (msg.what == 101) {
						// No request in this class uses code 101; if it arrives it only gets the
						// default notice.
						NetworkMan.RetDefaultNotice(BlogDetailActivity.this, msg.arg1, result, retData.msg);
					} else if (msg.what == 102) {
						if (result == 1) {
							// A successful join offers to open the ticket screen; only item 0 of
							// the popup does that.
							PopupMenuMan.showPopupDialogMenu(BlogDetailActivity.this, R.id.blogDetailRoot, getString(R.string.brand_join_popup), "点击查看", new PopupMenuMan.ClickItemCallback() {
								public void OnItemClick(int what, Object obj) {
									if (what == 0) {
										Intent intent = new Intent();
										intent.setClass(BlogDetailActivity.this, TicketMallActivity.class);
										startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
									}
								}
							});
						} else {
							NetworkMan.RetDefaultNotice(BlogDetailActivity.this, msg.arg1, result, retData.msg);
						}
					}
				} else {
					// On a network failure the result is still 0 and no server message is passed
					// on.
					NetworkMan.RetDefaultNotice(BlogDetailActivity.this, msg.arg1, result, null);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * mIsShowNotice makes the next message 1 show the progress popup once and then clears itself.
	 * mIsRefresh chooses page 1 and head insertion over page mNextPageNo and tail insertion.
	 */
	private boolean mIsShowNotice = false;
	private boolean mIsRefresh = false;
	private int mNextPageNo = 1;
	
	/**
	 * Comment items sorted by id, largest first. The views in mListGroupView are kept in the same
	 * order, one row per item that has hasAdded set.
	 */
	ArrayList<ListItem> mListItems = null;
	LinearLayout mListGroupView = null;
	/**
	 * Extra output of FindListItemPosition: false when the id is already in the list.
	 */
	private boolean mIsNewListItem = false;

	private void InitListGroupView() {
		mListGroupView = (LinearLayout)findViewById(R.id.blogDetailListGroup);
		mListItems = new ArrayList<ListItem>();
	}
	
	/**
	 * A new item at list index i is given view index i. This works because every item before it
	 * already has a row, so the rows above it match the list. Example: the list is [30,25,20,10]
	 * with 25 new and three rows on screen, so the row for 25 is added at index 1.
	 */
	private void ResetListGroupView() {
		int i;
		LayoutInflater inflater = getLayoutInflater(); 
		int count = mListItems.size(); //获取list集合的大小
		for (i = 0; i < count; i++) {
			ListItem itemInfo = mListItems.get(i); //获取List中存储的对象
			if (itemInfo.hasAdded) { //判断是否已添加到界面
				continue;
			}
			itemInfo.hasAdded = true;
			
			int listCount = mListGroupView.getChildCount();
			View layerView = inflater.inflate(R.layout.list_comment, null);
			if (i >= listCount) {
				mListGroupView.addView(layerView); //往现有的LinearLayout添加自定义layout
			} else {
				mListGroupView.addView(layerView, i);
			}
			
			TextView nameText =  (TextView) layerView.findViewById(R.id.listCommentName);
			TextView timeText =  (TextView) layerView.findViewById(R.id.listCommentTime);
			TextView contentText =  (TextView) layerView.findViewById(R.id.listCommentText);
			nameText.setText(itemInfo.name);
			timeText.setText(itemInfo.time);
			contentText.setText(Html.fromHtml(itemInfo.content, MainDataMan.GetImageGetterFromAssets(), null));
		}
	}

	/**
	 * Returns where id belongs in the descending list, or where it already is. Example with
	 * [30,20,10]: a refresh with 25 stops at 20 and returns 1, and a page load with 5 stops at 10
	 * and returns 3. For an empty list both directions return 0. If the id is found,
	 * mIsNewListItem is set to false.
	 */
	private int FindListItemPosition(int id, boolean searchFromHead) {
		int index = 0;
		mIsNewListItem = true;

		int counts = mListItems.size();
		if (searchFromHead) { //最近的在集合前面
			index = counts;
			for (int i = 0; i < counts; i++) {
				if (id > mListItems.get(i).id) {
					index = i;
					break;
				} else if (id == mListItems.get(i).id) {
					index = i;
					mIsNewListItem = false;
					break;
				}
			}
		} else { //最近的在集合后面
			// Scanning from the tail, an id larger than every item runs past the loop and goes to
			// index 0.
			index = 0;
			for (int i = counts-1; i >= 0; i--) {
				if (id < mListItems.get(i).id) {
					index = i + 1;
					break;
				} else if (id == mListItems.get(i).id) {
					index = i;
					mIsNewListItem = false;
					break;
				}
			}
		}

		return index;
	}
	
	/**
	 * One comment row. hasAdded becomes true once ResetListGroupView has inflated a view for it.
	 */
	class ListItem {
		int id = 0;
		String name = null;
		String time = null;
		String content = null;
		boolean hasAdded = false;
	};
}
