/*
 * Composes a new post, a comment or a forward, chosen by the "sendtype" extra, and submits it
 * through NetworkMan; a server result of 1 finishes with RESULT_FIRST_USER. The confirm button
 * builds the "at" field from users picked in SelectUserActivity (request code 1) whose names still
 * appear in the text. New posts can also be sent to Sina and Tencent when their tokens allow,
 * chosen through a popup. A picture from the gallery or camera arrives in onActivityResult, is
 * read down to PICTURE_LIMIT_SIZE and saved as sendphoto.jpg, and that path is uploaded as field
 * "i"; mSelectBitmap is recycled when replaced and in onDestroy.
 */
package wj.pinke;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

public class SendBlogActivity extends Activity {
	public static int SEND_TYPE_NEW = 0;
	public static int SEND_TYPE_COMMENT = 1;
	public static int SEND_TYPE_FORWARD = 2;
	private int mSendType = 0;	//0:新微博；1:我的评论；2:我的转发
	private String mWBid = null;	//微博ID
	private String mPostUid = null;	//用户id
	
	private ImageView mSelectImageView = null;
	private Bitmap mSelectBitmap = null;
	private String mSelectImagePath = null;
	private EditText mInputTextView = null;
	private ImageView mSubmitSelectView = null;
	private boolean mSubmitSelect = false;	//是否同时提交
	/**
	 * Users picked through the @ button; entries are only added, so picking the same user twice
	 * stores it twice.
	 */
	private ArrayList<ATUserInfo> mATUserId = null;
	
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			// Every OK reply shows the default notice, but the activity closes only when result is
			// 1, so on failure the text stays for another try.
			if (msg.what == 100) {						
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				
				if(msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if(msg.what == 100)
					{
						NetworkMan.RetDefaultNotice(SendBlogActivity.this, msg.arg1, result, retData.msg);
						if(result == 1)
						{
                            setResult(RESULT_FIRST_USER);
							SendBlogActivity.this.finish();
						}			
					}
				}
				else
					NetworkMan.RetDefaultNotice(SendBlogActivity.this, msg.arg1, result, null);
			}
			super.handleMessage(msg);
		}
	};
	private final int CAMERA_WITH_DATA = 1001;
	private final int PHOTO_PICKED_WITH_DATA = 1002;
	
	private final String TakePhotoFileName = "takephoto.jpg";
	private final String SendPhotoFileName = "sendphoto.jpg";
	private final int PICTURE_LIMIT_SIZE = 640;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendblog);
		
		Intent intent = getIntent();
		// A missing extra gives 0, which is a new post.
		mSendType = intent.getIntExtra("sendtype", 0);
		mWBid = intent.getStringExtra("wbid");
		mPostUid = intent.getStringExtra("postuid");
		
		TextView titleText = (TextView)findViewById(R.id.sendblogTopText);
		RelativeLayout submitSelectGroupView = (RelativeLayout)findViewById(R.id.sendblogInfoSelectGroup);
		// New posts hide the "submit at the same time" toggle; comments and forwards only change
		// the title and, for forwards, the toggle's label.
		if(mSendType == SEND_TYPE_NEW)
		{
			submitSelectGroupView.setVisibility(View.GONE);
		}
		else
		{
			if(mSendType == SEND_TYPE_COMMENT)
			{
				titleText.setText(getString(R.string.all_comment));
			}
			else if(mSendType == SEND_TYPE_FORWARD)
			{
				titleText.setText(getString(R.string.all_forward));
				TextView selectText = (TextView)findViewById(R.id.sendblogInfoSelectText);
				selectText.setText(getString(R.string.userblog_comment_info));
			}
		}
		mSubmitSelectView = (ImageView)findViewById(R.id.sendblogInfoSelect);
		mSubmitSelectView.setSelected(mSubmitSelect);
		submitSelectGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSubmitSelect = !mSubmitSelect;
				mSubmitSelectView.setSelected(mSubmitSelect);
			}
		});
		MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.sendblogTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);  
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.sendblogTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendBlogActivity.this.finish();
			}
		});
		topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String inputText = mInputTextView.getText().toString();
				// A forward with the toggle off may be sent with empty text; every other case
				// needs at least one character.
				if((mSendType==SEND_TYPE_FORWARD&&!mSubmitSelect)||inputText.length()>=1)
				{
					if(mSendType == SEND_TYPE_NEW)
					{
						// Computed before the popup so the final value can be used inside its
						// callback.
						final String at = makeAtUid(inputText);
						if(TokenMan.GetUserInfo().isSinaTokenUseful()||TokenMan.GetUserInfo().isTencentTokenValid())
						{
							String firstText = "分享到微博：";
							String secondText = null;
							String thirdText = null;
							// The second menu line is Sina when its token is usable, otherwise
							// Tencent; a third line for Tencent appears only when both services
							// are usable.
							if(TokenMan.GetUserInfo().isSinaTokenUseful())
							{
								secondText = getString(R.string.syncset_sina);
								if(TokenMan.GetUserInfo().isTencentTokenValid())
									thirdText = getString(R.string.syncset_tencent);
							}
							else
								secondText = getString(R.string.syncset_tencent);
							PopupMenuMan.showPopupSelectMenu(SendBlogActivity.this, R.id.sendblogRoot, firstText,
									secondText, thirdText, new PopupMenuMan.ClickItemCallback() {
										public void OnItemClick(int what, Object obj)
										{
											boolean isSinaSend = false;
											boolean isTencentSend = false;
											// Any what other than 0 sends nothing, not even to the
											// app's own server.
											if(what == 0)
											{
												// Value 1 means whichever service was listed second,
												// 2 means Tencent only and 3 means both; any other
												// value still posts to the app's own server only.
												int value = MainDataMan.ParseInt((String)obj, 0);
												if(value == 1)
												{
													if(TokenMan.GetUserInfo().isSinaTokenUseful())
														isSinaSend = true;
													else
														isTencentSend = true;
												}
												else if(value == 2)
													isTencentSend = true;
												else if(value == 3)
												{
													isSinaSend = true;
													isTencentSend = true;
												}
												
												PopupMenuMan.showPopupProgMenu(SendBlogActivity.this, R.id.sendblogRoot, SendBlogActivity.this.getString(R.string.connect_uploading));
												// The app's own post is started before the external
												// sends, and its reply closes the activity through
												// the handler.
												InterfaceNewBlog(MainDataMan.g_mainDataMan.m_loginInfo.uid, inputText, at, mSelectImagePath);
												if(isSinaSend)
												{
													int ret = WeiboSina.getInstance().SendToSina(inputText, mSelectImagePath);
													// -2 removes the stored Sina token so the user must
													// bind again; any other negative result only shows a
													// toast.
													if(ret==-2)
													{
														TokenMan.RemoveWeiboToken(SendBlogActivity.this, true, TokenMan.GetUserInfo().getUserId());
														PopupMenuMan.ShowToastText(SendBlogActivity.this, "新浪令牌过期，需重新绑定");
													}
													else if(ret<0)
														PopupMenuMan.ShowToastText(SendBlogActivity.this, "发送到新浪失败");
												}
												if(isTencentSend)
												{
													int ret = WeiboTencent.getInstance().SendToTencent(SendBlogActivity.this, inputText, mSelectImagePath);
													if(ret<0)
														PopupMenuMan.ShowToastText(SendBlogActivity.this, "发送到腾讯失败");
												}
											}
										}
									});
						}
						else
						{
							PopupMenuMan.showPopupProgMenu(SendBlogActivity.this, R.id.sendblogRoot, SendBlogActivity.this.getString(R.string.connect_uploading));
							InterfaceNewBlog(MainDataMan.g_mainDataMan.m_loginInfo.uid, inputText, at, mSelectImagePath);
						}
					}
					else if(mSendType == SEND_TYPE_COMMENT||mSendType == SEND_TYPE_FORWARD)
					{
						// The toggle on gives "1"; off gives "2" for a forward and "3" for a
						// comment.
						String t = "1";
						if(!mSubmitSelect)
						{
							if(mSendType == SEND_TYPE_FORWARD)
								t = "2";
							else if(mSendType == SEND_TYPE_COMMENT)
								t = "3";
						}
						String at = makeAtUid(inputText);
						InterfaceCommentBlog(MainDataMan.g_mainDataMan.m_loginInfo.uid, mPostUid, mWBid, inputText, t, at);
					}
				}
				else
					PopupMenuMan.ShowToastText(SendBlogActivity.this, "内容不能为空");
			}
		});		
		mInputTextView = (EditText)findViewById(R.id.sendblogSendInput);
		mSelectImageView = (ImageView)findViewById(R.id.sendblogSelectImage);
		if(mSelectBitmap!=null)
			mSelectImageView.setImageBitmap(mSelectBitmap);
		
		ImageView atButton = (ImageView)findViewById(R.id.sendblogInfoBtnAt);
		atButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SendBlogActivity.this, SelectUserActivity.class);
				SendBlogActivity.this.startActivityForResult(intent, 1);
			}
		});
		ImageView imgButton = (ImageView)findViewById(R.id.sendblogInfoImage);
		// Pictures can be attached only to new posts; comments and forwards hide the image button.
		if(mSendType == SEND_TYPE_NEW)
			imgButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupMenuMan.showPopupPicMenu(SendBlogActivity.this, R.id.sendblogRoot,
							new PopupMenuMan.ClickItemCallback() {
								public void OnItemClick(int what, Object obj)
								{
									if(what == 0)
										doSelectImageFromLoacal();
									else if(what==1)
										doTakePhoto();
								}
							});
				}
			});
		else
			imgButton.setVisibility(View.GONE);
	}
	
	protected void onResume()
	{
		if(mSendType == SEND_TYPE_NEW)
			MyGoogleAnalytics.TrackPageView("NewBlog");
		else if(mSendType == SEND_TYPE_COMMENT)
			MyGoogleAnalytics.TrackPageView("MyComment");
		else if(mSendType == SEND_TYPE_FORWARD)
			MyGoogleAnalytics.TrackPageView("MyForward");
		
		super.onResume();
	}

	protected void onDestroy() {
		if(mSelectBitmap!=null)
		{
			mSelectBitmap.recycle();
			mSelectBitmap = null;
		}
		super.onDestroy();
	}
	
	private void InterfaceCommentBlog(String uid, String postuid, String wbid, String content, String type, String at) {
		String[] keys = new String[]{"uid", "postuid", "wbid", "c", "t", "at"};
		int[] isImages = new int[]{0, 0, 0, 0, 0, 0};

		String[] values = new String[] { uid, postuid, wbid, content, type, at };
		new NetworkMan(mHandler, 100).StartConnect("comment_recive", keys, values, isImages, 0);
	}
	
	private void InterfaceNewBlog(String uid, String content, String at, String imagePath) {
		String[] keys;
		int[] isImages;
		String[] values;
		// Three text fields are always sent; a fourth "i" marked as an image (isImages 1) is added
		// only when an image path exists. Entries of isImages not set here keep Java's default 0.
		int counts = 3;
		if(imagePath!=null)
			counts++;
		keys = new String[counts];
		isImages = new int[counts];
		values = new String[counts];
		keys[0] = "uid";
		keys[1] = "c";
		keys[2] = "at";
		isImages[0]=0;
		isImages[1]=0;
		isImages[1]=0;
		
		values[0]=uid;
		values[1]=content;
		values[2]=at;
		if(imagePath!=null)
		{
			keys[3] = "i";
			isImages[3]=1;
			values[3]=imagePath;
		}
		new NetworkMan(mHandler, 100).StartConnect("new_weibo", keys, values, isImages, 0);
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// Cancelled pickers and cameras are ignored, so the current text and image stay as they
		// are.
		if(resultCode == RESULT_OK)
		{
			if(requestCode==1)
			{
				String name = data.getStringExtra("username");
				String uid = data.getStringExtra("userid");
				// The name is inserted even when no uid came back, but doAtUser records a user
				// only when both values are present.
				doAtUser(uid, name);
				if(name!=null)
				{
					// A space is added after the name; it is inserted at the cursor, or appended
					// when the cursor is missing or at the end. With text "hi" and cursor 2, the
					// length, "@Tom " is appended.
					name = name + " ";
					int index = mInputTextView.getSelectionStart();//获取光标所在位置 
					Editable edit = mInputTextView.getEditableText();//获取EditText的文字
					if (index < 0 || index >= edit.length()) 
				         edit.append(name);
				    else   
				    	edit.insert(index, name);//光标所在位置插入文字
				}
            } 
			else
			{
				// The old image is dropped before loading the new one, so a failed load leaves no
				// image to show or send.
				if(mSelectBitmap!=null)
				{
					mSelectImageView.setImageDrawable(null);
					mSelectBitmap.recycle();
					mSelectBitmap = null;
				}
				mSelectImagePath = null;
				switch (requestCode) { 
					case CAMERA_WITH_DATA: 
					{
						// The camera wrote to this file because doTakePhoto passed its Uri as
						// EXTRA_OUTPUT.
						mSelectImagePath = FileUtils.getSDPATH()+FileUtils.APPDIR + TakePhotoFileName;
						mSelectBitmap= FileUtils.ReadPictureFromSD(mSelectImagePath, PICTURE_LIMIT_SIZE);
					}
					break; 
					case PHOTO_PICKED_WITH_DATA: { 
						Uri selectedImageUri = data.getData();
						if (selectedImageUri != null) { 
							try {
								// Resolves the gallery's content Uri to a file path through the
								// MediaStore DATA column.
								mSelectImagePath = getRealPathFromUri(selectedImageUri);
								mSelectBitmap= FileUtils.ReadPictureFromSD(mSelectImagePath, PICTURE_LIMIT_SIZE);
							} catch (Exception e) {
								System.out.println("error: file miss. " + e.getMessage());
								mSelectBitmap = null;
							}
														
						} 
					}
					break; 
	
				default:
					break; 
				} 
		
				// The loaded bitmap, limited by PICTURE_LIMIT_SIZE, is saved as sendphoto.jpg and
				// that path is uploaded. If saving fails, or no image was read, no image is sent.
				if(mSelectBitmap!=null)
				{
					mSelectImageView.setImageBitmap(mSelectBitmap);
					//存送用图片
					mSelectImagePath = FileUtils.getSDPATH()+FileUtils.APPDIR + SendPhotoFileName;
					if(!FileUtils.SavePictureToSD(mSelectImagePath, mSelectBitmap))
						mSelectImagePath = null;
				}
				else
					mSelectImagePath = null;
			}
		}
	} 
		
	private void doSelectImageFromLoacal() { 
		/* 开启Pictures画面Type设定为image */ 
		Intent intent = new Intent();
		/* 设置文件类型 */
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
	    startActivityForResult(Intent.createChooser(intent, "选择图片"), PHOTO_PICKED_WITH_DATA);
	} 
	
	protected void doTakePhoto() { 
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			Uri selectedImageUri = null;
			try {
				// If the file cannot be created, EXTRA_OUTPUT is null and the camera gets no
				// output file.
				selectedImageUri = Uri.fromFile(FileUtils.creatSDFile(FileUtils.APPDIR+TakePhotoFileName));
			} 
			catch (IOException e) {
				System.out.println("error: create url. " + e.getMessage());
			}
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri); 
			startActivityForResult(intent, CAMERA_WITH_DATA); 
		} catch (ActivityNotFoundException e) { 
			System.out.println("error: take photo. " + e.getMessage());
		} 
	} 
		
	/**
	 * managedQuery ties the cursor to this activity's lifecycle; the path is read from the first
	 * row.
	 */
	public String getRealPathFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
    } 
	
	private void doAtUser(String uid, String name)
	{
		if(uid==null||name==null)
			return;
		ATUserInfo info = new ATUserInfo();
		info.uid = uid;
		info.name = name;
		if(mATUserId==null)
			mATUserId = new ArrayList<ATUserInfo>();
		mATUserId.add(info);
	}
	
	private String makeAtUid(String inputText)
	{
		String atUid = null;
		if(mATUserId!=null&&inputText!=null)
		{
			for(int i=0;i<mATUserId.size();i++)
			{
				ATUserInfo info = mATUserId.get(i);
				if(info.uid!=null&&info.name!=null)
				{
					int index = inputText.indexOf(info.name);
					if(index>=0)
					{
						if(atUid==null)
							atUid = info.uid;
						else
							atUid = atUid + "," + info.uid;
					}
				}
			}
			if(atUid==null)
				atUid = "";
		}
		else
			atUid = "";
		return atUid;
	}
	
	class ATUserInfo
	{
		String uid = null;
		String name = null;
	}
}
