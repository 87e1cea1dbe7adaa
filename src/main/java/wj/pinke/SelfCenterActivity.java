/*
 * Shows the logged-in user's own profile, lets the user edit it, and uploads every field in one
 * request. On start it fetches the profile and fills the form. Fields are changed through popups,
 * a province and city can be picked for each of two addresses, and a birth date and a new photo
 * can be chosen. Each server call goes through NetworkMan with a request id, and the replies reach
 * mHandler as messages whose what equals that id, so the handler is where fetched data lands in
 * views and fields. Province and city lists are fetched on first use, cached in fields and shared
 * by both address rows; mCurSelectAddr1 tells a reply which row asked.
 */
package wj.pinke;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import wj.pinke.MainDataMan.ParsedData;
import wj.pinke.MainDataMan.ParsedDistrictCityInfo;
import wj.pinke.MainDataMan.ParsedUserInfo;
import wj.pinke.PopupMenuMan.ClickItemCallback;

public class SelfCenterActivity extends Activity{
	private ImageView mTab1Image = null;
	private ImageView mTab2Image = null;
	private ImageView mTab3Image = null;
    private ImageView mPhotoImageView = null;
    /**
     * Photo chosen by the user. It belongs to this activity and is recycled when replaced in
     * onActivityResult or when the activity is destroyed.
     */
    private Bitmap mSelectBitmap = null;
    /**
     * Path sent as the image part of the upload. Null means the upload carries no picture; it is
     * left non-null only after a picked picture was read and saved again.
     */
    private String mSelectImagePath = null;
	private TextView mPhotoNameView = null;
	private ImageView mPhotoSexView = null;
	private ImageView mSexBoySelect = null;
	private ImageView mSexGirlSelect = null;
	private int mSelectSex = 0;//0 boy,1 girl
    private TextView mSignatureText = null;
    private TextView mNickNameText = null;
    private TextView mNameText = null;
    private TextView mPhoneText = null;
    private TextView mMailText = null;
    private TextView mAddr1Text = null;
    private TextView mAddr2Text = null;
    private TextView mBirthText = null;
    private TextView mStarsignText = null;
    private TextView mHobbyText = null;
    private TextView mAddr1ProvinceText = null;
    private TextView mAddr1CityText = null;
    private TextView mAddr2ProvinceText = null;
    private TextView mAddr2CityText = null;
    private TextView mInfoGroupView = null;
    private TextView mInfoFriendsView = null;
    private TextView mInfoDynamicView = null;
    /**
     * Copies of the editable texts, used as the starting text of each edit popup. The save button
     * reads the TextViews instead, which hold the same values after each accepted edit.
     */
    private String mSignatureStr = null;
    private String mNickNameStr = null;
    private String mNameStr = null;
    private String mPhoneStr = null;
    private String mMailStr = null;
    private String mAddr1Str = null;
    private String mAddr2Str = null;
    private String mHobbyStr = null;
    /**
     * Server codes of the chosen province and city for each address row. Null means none is
     * chosen, and it is sent as an empty string on upload.
     */
    private String mSelectProvince1ID = null;
    private String mSelectCity1ID = null;
    private String mSelectProvince2ID = null;
    private String mSelectCity2ID = null;
    /**
     * Records which address row started the current province or city request, so the reply at code
     * 102 or 103 opens the drop-down under that row.
     */
    private boolean mCurSelectAddr1 = true;
    /**
     * Province code that the cached city list belongs to. A city click reuses the cache only when
     * this equals that row's province; otherwise it fetches again.
     */
    private String mCityWithProvinceID = null;
    /**
     * The province list is kept twice in the same order: as names for the drop-down and as full
     * records. A picked index therefore maps straight back to its code. Both address rows share
     * the lists.
     */
    private ArrayList<String> mProvinceListData = null;
    private ArrayList<String> mCityListData = null;
    private ArrayList<ParsedDistrictCityInfo> mProvinceData = null;
    private ArrayList<ParsedDistrictCityInfo> mCityData = null;
    /**
     * Codes 100 to 103 are the replies to the four requests below, and each of them closes the
     * progress popup first. Code 1 is the delayed start signal that onCreate asks for.
     */
    final Handler mHandler = new Handler(){//用于接收多线程更新UI消息
		public void handleMessage(Message msg){
			if((msg.what == 100)||(msg.what == 101)||(msg.what == 102)||(msg.what == 103)){
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				// A reply that did not arrive OK carries no parsed data, so only the transport
				// status is reported.
				if(msg.arg1 == HttpDownloader.RET_OK){
					ParsedData retData = (ParsedData)msg.obj;
					result = retData.result;
					if(msg.what == 100){
						// A result of 1 is the only success value checked. Any other result is
						// shown through the default notice together with the server message.
						if((result == 1)&&(retData.obj != null)){
							ParsedUserInfo retInfo = (ParsedUserInfo)retData.obj;
							AsyncImageLoader.g_asyncImageLoader.loadBitmap(mPhotoImageView, retInfo.headpic_small);
							mPhotoNameView.setText(retInfo.nickname);
							// SexSelect sets mSelectSex, and the icon choice just below depends on
							// it, so this call must come first.
							SexSelect(retInfo.gender);
							if(mSelectSex==MainDataMan.CONSTANT_GENDER_BOY){
								mPhotoSexView.setImageResource(R.drawable.icon_boy);
							}else {
								mPhotoSexView.setImageResource(R.drawable.icon_girl);
							}
							mSignatureText.setText(retInfo.sign);
							mNickNameText.setText(retInfo.nickname);
							mNameText.setText(retInfo.realname);
							mPhoneText.setText(retInfo.mobile);
							mMailText.setText(retInfo.email);
							mAddr1ProvinceText.setText(retInfo.province1_name);
							mAddr1CityText.setText(retInfo.city1_name);
							mAddr1Text.setText(retInfo.addr1);
							mAddr2ProvinceText.setText(retInfo.province2_name);
							mAddr2CityText.setText(retInfo.city2_name);
							mAddr2Text.setText(retInfo.addr2);
							mBirthText.setText(retInfo.birth);
							mStarsignText.setText(MainDataMan.GetConstellationByDate(retInfo.birth));
							mHobbyText.setText(retInfo.interest);
							mInfoGroupView.setText(""+retInfo.groupnums);
							mInfoFriendsView.setText(""+retInfo.att_nums);
							mInfoDynamicView.setText(""+retInfo.mic_nums);
							// The codes and strings are stored next to the views, so later edits
							// and the upload start from the fetched profile.
							mSelectProvince1ID = retInfo.province1;
							mSelectCity1ID = retInfo.city1;
							mSelectProvince2ID = retInfo.province2;
							mSelectCity2ID = retInfo.city2;
							mSignatureStr = retInfo.sign;
							mNickNameStr = retInfo.nickname;
							mNameStr = retInfo.realname;
							mPhoneStr = retInfo.mobile;
							mMailStr = retInfo.email;
							mAddr1Str = retInfo.addr1;
							mAddr2Str = retInfo.addr2;
							mHobbyStr = retInfo.interest;
							// Moves the date picker's starting date to the stored birth date when
							// that text parses.
							SetDefaultDate(retInfo.birth);
						}else{
							NetworkMan.RetDefaultNotice(SelfCenterActivity.this, msg.arg1, result, retData.msg);
						}
					}else if(msg.what == 101){
						// An update reply only shows the notice; the form is left as it is
						// whatever the result.
						NetworkMan.RetDefaultNotice(SelfCenterActivity.this, msg.arg1, result, retData.msg);
					}else if(msg.what == 102){//省列表返回
						if((result == 1)&&(retData.obj != null)){
						    mProvinceData = (ArrayList<ParsedDistrictCityInfo>)retData.obj;
						    int counts = mProvinceData.size();
						    mProvinceListData = new ArrayList<String>();
						    // The drop-down opens only when the list has entries. An empty list
						    // still counts as cached on the next click, because the click handlers
						    // test only for null.
						    if(counts > 0){
						    	for(int i = 0; i < counts; i++){
						    		mProvinceListData.add(mProvinceData.get(i).name);
						    	}
						    	ProvinceDropDownMenu(mCurSelectAddr1);
						    }else{
						    	PopupMenuMan.ShowToastText(SelfCenterActivity.this, "省数据为空");
						    }
						}else{
							NetworkMan.RetDefaultNotice(SelfCenterActivity.this, msg.arg1, result, retData.msg);
						}
					}else if(msg.what == 103){//市列表返回
						if((result == 1)&&(retData.obj != null)){
							// The reply carries no province code, so the list is tagged with the
							// province of the row that asked.
							if(mCurSelectAddr1){
							    mCityWithProvinceID = mSelectProvince1ID;//记录当前市列表所属的省ID
							}else {
							    mCityWithProvinceID = mSelectProvince2ID;
							}
							mCityData = (ArrayList<ParsedDistrictCityInfo>)retData.obj;
						    int counts = mCityData.size();
						    mCityListData = new ArrayList<String>();
						    if(counts > 0){
						    	for(int i = 0; i < counts; i++){
						    		mCityListData.add(mCityData.get(i).name);
						    	}
						    	CityDropDownMenu(mCurSelectAddr1);
						    }else{
						    	PopupMenuMan.ShowToastText(SelfCenterActivity.this, "市数据为空");
						    }
						}else{
							NetworkMan.RetDefaultNotice(SelfCenterActivity.this, msg.arg1, result, retData.msg);
						}
					}
				}else{
					NetworkMan.RetDefaultNotice(SelfCenterActivity.this, msg.arg1, result, null);
				}
			}else if(msg.what == 1){
				// The loading popup is shown only for the first start signal after onCreate,
				// because the flag is cleared here.
				if(mIsShowNotice){
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(SelfCenterActivity.this, R.id.selfCenterRoot, getString(R.string.connect_loading));
				}
	    		// Requests the logged-in user's profile; the reply comes back as code 100.
	    		InterfaceUserInfo(MainDataMan.g_mainDataMan.m_loginInfo.uid);
			}
			super.handleMessage(msg);
		}
    };
    /**
     * Set by onCreate so that the first start message shows a loading popup.
     */
    private boolean mIsShowNotice = false;
    /**
     * Starting date for the picker. The month is 0-based, as DatePickerDialog expects, so January
     * is 0.
     */
    private int mDateYear = 0;
	private int mDateMonth = 0;
	private int mDateDay = 0;
	private DatePickerDialog.OnDateSetListener mDateSetListener =  new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mDateYear = year;
			mDateMonth = monthOfYear;
			mDateDay = dayOfMonth;
			String monthStr;
			// Adds 1 because the picker month is 0-based, then pads month and day to two digits.
			// For example, year 1990, monthOfYear 2 and day 5 give 1990-03-05.
			int month = mDateMonth+1;
			if(month < 10){
				monthStr = "0"+month;
			}else{
				monthStr = ""+month;
			}
			String dayStr;
			if(mDateDay < 10){
				dayStr = "0"+mDateDay;
			}else{
				dayStr = ""+mDateDay;
			}
			mBirthText.setText(""+mDateYear+"-"+monthStr+"-"+dayStr);
			// The star sign is worked out from the 1-based month and the day, not from the text
			// just set.
			mStarsignText.setText(MainDataMan.GetConstellationByMD(month, mDateDay));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selfcenter);
		
		MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)this.findViewById(R.id.selfCenterTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)this.findViewById(R.id.selfCenterTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		topLBtnGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves the screen without sending anything.
				SelfCenterActivity.this.finish();
			}
		});
		topRBtnGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Updates the header sex icon from the current choice before sending. The sex rows
				// change only mSelectSex and the row marks.
				if(mSelectSex==MainDataMan.CONSTANT_GENDER_BOY){
					mPhotoSexView.setImageResource(R.drawable.icon_boy);
				}else {
					mPhotoSexView.setImageResource(R.drawable.icon_girl);
				}
				String nickname = mNickNameText.getText().toString();
				String sign = mSignatureText.getText().toString();
				String realname = mNameText.getText().toString();
				String email = mMailText.getText().toString();
				String mobile = mPhoneText.getText().toString();
				// Gender is sent as the number held in mSelectSex.
				String gender = ""+mSelectSex;
				String birth = mBirthText.getText().toString();
				String addr1 = mAddr1Text.getText().toString();
				String addr2 = mAddr2Text.getText().toString();
				String interest = mHobbyText.getText().toString();
				// The popup stays until the reply at code 101 reaches the handler, which closes
				// it.
				PopupMenuMan.showPopupProgMenu(SelfCenterActivity.this, R.id.selfCenterRoot, getString(R.string.connect_uploading));
				InterfaceUserUpdate(MainDataMan.g_mainDataMan.m_loginInfo.uid, nickname, sign, realname, email, mobile, gender, birth,
						addr1, addr2, interest, mSelectImagePath);
			}
		});
		
		mTab1Image = (ImageView)this.findViewById(R.id.selfCenterTab1Bg);
		mTab1Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("useruid", MainDataMan.g_mainDataMan.m_loginInfo.uid);
				intent.setClass(SelfCenterActivity.this, UserFriendsActivity.class);
				// Every child screen uses this request code. If a child returns RESULT_OK,
				// onActivityResult finishes this screen too and passes RESULT_OK on.
				startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		
		mTab2Image = (ImageView)this.findViewById(R.id.selfCenterTab2Bg);
		mTab2Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelfCenterActivity.this, ResetPswActivity.class);
				startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		
		mTab3Image = (ImageView)this.findViewById(R.id.selfCenterTab3Bg);
		mTab3Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelfCenterActivity.this, SyncSetActivity.class);
				startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		
		mPhotoImageView = (ImageView)this.findViewById(R.id.selfCenterPhotoImg);
		if(mSelectBitmap != null)mPhotoImageView.setImageBitmap(mSelectBitmap);
		mPhotoNameView = (TextView)this.findViewById(R.id.selfCenterPhotoName);
		mPhotoSexView = (ImageView)this.findViewById(R.id.selfCenterPhotoSex);
		
		mInfoGroupView = (TextView)this.findViewById(R.id.selfCenterBlogInfoLeftText);
		mInfoFriendsView = (TextView)this.findViewById(R.id.selfCenterBlogInfoMidText);
		mInfoDynamicView = (TextView)this.findViewById(R.id.selfCenterBlogInfoRightText);
		
		RelativeLayout groupView = (RelativeLayout)this.findViewById(R.id.selfCenterBlogInfoLeftGroup);
		groupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// This screen gets the uid under the key userid, while the friends screens use
				// useruid.
				intent.putExtra("userid", MainDataMan.g_mainDataMan.m_loginInfo.uid);
				intent.setClass(SelfCenterActivity.this, UserGroupListActivity.class);
				startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		RelativeLayout friendsView = (RelativeLayout)this.findViewById(R.id.selfCenterBlogInfoMidGroup);
		friendsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("useruid", MainDataMan.g_mainDataMan.m_loginInfo.uid);
				intent.setClass(SelfCenterActivity.this, UserFriendsActivity.class);
				startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		RelativeLayout blogView = (RelativeLayout)this.findViewById(R.id.selfCenterBlogInfoRightGroup);
		blogView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userid", MainDataMan.g_mainDataMan.m_loginInfo.uid);
				intent.putExtra("isBrandBlog", 0);
				intent.setClass(SelfCenterActivity.this, UserBlogListActivity.class);
				startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
			}
		});
		
		// The same nine background images are given to every form row view.
		int[] whiteBoxResIds = new int[9];
		whiteBoxResIds[0] = R.drawable.temp_nine01_01;
		whiteBoxResIds[1] = R.drawable.temp_nine01_02;
		whiteBoxResIds[2] = R.drawable.temp_nine01_03;
		whiteBoxResIds[3] = R.drawable.temp_nine01_04;
		whiteBoxResIds[4] = R.drawable.temp_nine01_05;
		whiteBoxResIds[5] = R.drawable.temp_nine01_06;
		whiteBoxResIds[6] = R.drawable.temp_nine01_07;
		whiteBoxResIds[7] = R.drawable.temp_nine01_08;
		whiteBoxResIds[8] = R.drawable.temp_nine01_09;
		MyComboNineLayoutView nicknameGroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterNicknameGroup);
		nicknameGroupView.SetComboRes(whiteBoxResIds);
		MyComboNineLayoutView nameGroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterNameGroup);
		nameGroupView.SetComboRes(whiteBoxResIds);
		MyComboNineLayoutView sexGroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterSexGroup);
		sexGroupView.SetComboRes(whiteBoxResIds);
		MyComboNineLayoutView phoneGroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterPhoneGroup);
		phoneGroupView.SetComboRes(whiteBoxResIds);
		MyComboNineLayoutView mailGroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterMailGroup);
		mailGroupView.SetComboRes(whiteBoxResIds);
		MyComboNineLayoutView addr1GroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterAddr1Group);
		addr1GroupView.SetComboRes(whiteBoxResIds);
		MyComboNineLayoutView addr2GroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterAddr2Group);
		addr2GroupView.SetComboRes(whiteBoxResIds);
		MyComboNineLayoutView birthGroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterBirthGroup);
		birthGroupView.SetComboRes(whiteBoxResIds);
		MyComboNineLayoutView hobbyGroupView = (MyComboNineLayoutView)this.findViewById(R.id.selfCenterHobbyGroup);
		hobbyGroupView.SetComboRes(whiteBoxResIds);
		
		RelativeLayout signatureGroupView = (RelativeLayout)this.findViewById(R.id.selfCenterSignatureGroup);
		RelativeLayout photoGroupView = (RelativeLayout)this.findViewById(R.id.selfCenterPhotoGroup);
		
		mSignatureText = (TextView)this.findViewById(R.id.selfCenterSignatureText);
		mNickNameText = (TextView)this.findViewById(R.id.selfCenterNicknameText);
		mNameText = (TextView)this.findViewById(R.id.selfCenterNameText);
		mPhoneText = (TextView)this.findViewById(R.id.selfCenterPhoneText);
		mMailText = (TextView)this.findViewById(R.id.selfCenterMailText);
		mAddr1Text = (TextView)this.findViewById(R.id.selfCenterAddr1Text);
		mAddr2Text = (TextView)this.findViewById(R.id.selfCenterAddr2Text);
		mBirthText = (TextView)this.findViewById(R.id.selfCenterBirthText);
		mStarsignText = (TextView)this.findViewById(R.id.selfCenterStarsignText);
		mHobbyText = (TextView)this.findViewById(R.id.selfCenterHobbyText);
		
		mSexBoySelect = (ImageView)this.findViewById(R.id.selfCenterSexSel1);
		mSexGirlSelect = (ImageView)this.findViewById(R.id.selfCenterSexSel2);
		// Boy stays marked until the profile reply calls SexSelect with the stored gender.
		SexSelect(MainDataMan.CONSTANT_GENDER_BOY);
		RelativeLayout sexBoyView = (RelativeLayout)this.findViewById(R.id.selfCenterSexSel1Group);
		sexBoyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SexSelect(MainDataMan.CONSTANT_GENDER_BOY);
			}
		});
		RelativeLayout sexGirlView = (RelativeLayout)this.findViewById(R.id.selfCenterSexSel2Group);
		sexGirlView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SexSelect(MainDataMan.CONSTANT_GENDER_GIRL);
			}
		});
		
		birthGroupView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				// The dialog is built by onCreateDialog from mDateYear, mDateMonth and mDateDay.
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		photoGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenuMan.showPopupPicMenu(SelfCenterActivity.this, R.id.selfCenterRoot, new ClickItemCallback() {
					
					@Override
					public void OnItemClick(int what, Object obj) {
						// Item 0 picks from the gallery and item 1 opens the camera; both report
						// back through onActivityResult.
						if(what == 0){
							doSelectImageFromLoacal();
						}else if(what == 1){
							doTakePhoto();
						}
					}
				});
			}
		});
		
		signatureGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup starts from the stored string. Item 0 with non-null text is an
				// accepted edit; anything else leaves the field unchanged. The rows below follow
				// the same pattern.
				PopupMenuMan.showPopupEditTextMenu(SelfCenterActivity.this, R.id.selfCenterRoot, PopupMenuMan.POPUP_EDITTEXT_TYPE_NORMAL, 0, mSignatureStr, "签名", new ClickItemCallback(){
					@Override
					public void OnItemClick(int what, Object obj) {
						if(what == 0){
			                if(obj != null){
			                	mSignatureStr = (String)obj;
			                	mSignatureText.setText(mSignatureStr);
			                }
						}
					}
				});
			}
		});
		
		nicknameGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenuMan.showPopupEditTextMenu(SelfCenterActivity.this, R.id.selfCenterRoot, PopupMenuMan.POPUP_EDITTEXT_TYPE_NORMAL, 0, mNickNameStr, "昵称", new ClickItemCallback(){
					@Override
					public void OnItemClick(int what, Object obj) {
						if(what == 0){
			                if(obj != null){
			                	mNickNameStr = (String)obj;
			                	mNickNameText.setText(mNickNameStr);
			                }
						}
					}
				});
			}
		});
		
		nameGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenuMan.showPopupEditTextMenu(SelfCenterActivity.this, R.id.selfCenterRoot, PopupMenuMan.POPUP_EDITTEXT_TYPE_NORMAL, 0, mNameStr, "姓名", new ClickItemCallback(){
					@Override
					public void OnItemClick(int what, Object obj) {
						if(what == 0){
							if(obj != null){
								mNameStr = (String)obj;
			                	mNameText.setText(mNameStr);
							}
						}
					}
				});
			}
		});
		
		phoneGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone row uses the phone input type and passes 16 where the other rows pass
				// 0.
				PopupMenuMan.showPopupEditTextMenu(SelfCenterActivity.this, R.id.selfCenterRoot, PopupMenuMan.POPUP_EDITTEXT_TYPE_PHONE, 
						16, mPhoneStr, "手机", new ClickItemCallback(){
					@Override
					public void OnItemClick(int what, Object obj) {
						if(what == 0){
							if(obj != null){
								mPhoneStr = (String)obj;
			                	mPhoneText.setText(mPhoneStr);
							}
						}
					}
				});
			}
		});
		
		mailGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenuMan.showPopupEditTextMenu(SelfCenterActivity.this, R.id.selfCenterRoot, PopupMenuMan.POPUP_EDITTEXT_TYPE_NORMAL, 0, mMailStr, "邮箱", new ClickItemCallback(){
					@Override
					public void OnItemClick(int what, Object obj) {
						if(what == 0){
							if(obj != null){
								mMailStr = (String)obj;
			                	mMailText.setText(mMailStr);
							}
						}
					}
				});
			}
		});
		
		addr1GroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenuMan.showPopupEditTextMenu(SelfCenterActivity.this, R.id.selfCenterRoot, PopupMenuMan.POPUP_EDITTEXT_TYPE_NORMAL, 0, mAddr1Str, "常用地址1", new ClickItemCallback(){
					@Override
					public void OnItemClick(int what, Object obj) {
						if(what == 0){
							if(obj != null){
								mAddr1Str = (String)obj;
			                	mAddr1Text.setText(mAddr1Str);
							}
						}
					}
				});
			}
		});
		
		addr2GroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenuMan.showPopupEditTextMenu(SelfCenterActivity.this, R.id.selfCenterRoot, PopupMenuMan.POPUP_EDITTEXT_TYPE_NORMAL, 0, mAddr2Str, "常用地址2", new ClickItemCallback(){
					@Override
					public void OnItemClick(int what, Object obj) {
						if(what == 0){
							if(obj != null){
								mAddr2Str = (String)obj;
			                	mAddr2Text.setText(mAddr2Str);
							}
						}
					}
				});
			}
		});
		
		hobbyGroupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupMenuMan.showPopupEditTextMenu(SelfCenterActivity.this, R.id.selfCenterRoot, PopupMenuMan.POPUP_EDITTEXT_TYPE_NORMAL, 0, mHobbyStr, "兴趣爱好", new ClickItemCallback(){
					@Override
					public void OnItemClick(int what, Object obj) {
						if(what == 0){
							if(obj != null){
								mHobbyStr = (String)obj;
			                	mHobbyText.setText(mHobbyStr);
							}
						}
					}
				});
			}
		});
		
		mAddr1ProvinceText = (TextView)this.findViewById(R.id.selfCenterAddr1Province);
		mAddr1CityText = (TextView)this.findViewById(R.id.selfCenterAddr1City);
		mAddr2ProvinceText = (TextView)this.findViewById(R.id.selfCenterAddr2Province);
		mAddr2CityText = (TextView)this.findViewById(R.id.selfCenterAddr2City);
		mAddr1ProvinceText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Province data is fetched once and then reused. mCurSelectAddr1 is set only on
				// the fetch path, because there the reply opens the menu later.
				if((mProvinceListData != null)&&(mProvinceData != null)){
					ProvinceDropDownMenu(true);
				}else{
					mCurSelectAddr1 = true;
					PopupMenuMan.showPopupProgMenu(SelfCenterActivity.this, R.id.selfCenterRoot, getString(R.string.connect_loading));
					InterfaceProvince();
				}
			}
		});
		mAddr2ProvinceText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if((mProvinceListData != null)&&(mProvinceData != null)){
					ProvinceDropDownMenu(false);
				}else{
					mCurSelectAddr1 = false;
					PopupMenuMan.showPopupProgMenu(SelfCenterActivity.this, R.id.selfCenterRoot, getString(R.string.connect_loading));
					InterfaceProvince();
				}
			}
		});
		mAddr1CityText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cached cities are reused only if they were fetched for this row's current
				// province. Otherwise they are fetched again, which needs a province to be chosen
				// first.
				if((mCityListData != null)&&(mCityData != null)&&(mCityWithProvinceID != null)&&(mCityWithProvinceID.equals(mSelectProvince1ID))){
					CityDropDownMenu(true);
				}else{
					if(mSelectProvince1ID != null){
						mCurSelectAddr1 = true;
						PopupMenuMan.showPopupProgMenu(SelfCenterActivity.this, R.id.selfCenterRoot, getString(R.string.connect_loading));
						InterfaceCity(mSelectProvince1ID);
					}else{
						PopupMenuMan.ShowToastText(SelfCenterActivity.this, "请先选择省");
					}
				}
			}
		});
		mAddr2CityText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if((mCityListData != null)&&(mCityData != null)&&(mCityWithProvinceID != null)&&(mCityWithProvinceID.equals(mSelectProvince2ID))){
					CityDropDownMenu(false);
				}else{
					if(mSelectProvince2ID != null){
						mCurSelectAddr1 = false;
						PopupMenuMan.showPopupProgMenu(SelfCenterActivity.this, R.id.selfCenterRoot, getString(R.string.connect_loading));
						InterfaceCity(mSelectProvince2ID);
					}else{
						PopupMenuMan.ShowToastText(SelfCenterActivity.this, "请先选择省");
					}
				}
			}
		});
		
		// The picker starts at today's date until the profile reply sets the stored birth date.
		InitDateDialog();
		mIsShowNotice = true;
		// Asks NetworkMan to send message 1 to the handler after a delay of 500; that message then
		// loads the profile.
		NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}
	
	/*程序进入*/
	@Override
	protected void onResume(){
		// Records a page view each time the screen comes to the front.
		MyGoogleAnalytics.TrackPageView("MyProfile");
		super.onResume();
	}
	    
	/*程序销毁*/
	@Override
	protected void onDestroy(){
	    // The picked bitmap belongs to this activity, so its memory is released here.
	    if(mSelectBitmap != null){
	    	mSelectBitmap.recycle();
	    	mSelectBitmap = null;
	    }
		super.onDestroy();
	}

	/**
	 * Keeps mSelectSex and the two row marks in step. The boy constant marks the boy row; any
	 * other value marks the girl row.
	 */
	private void SexSelect(int gender) {
		mSelectSex = gender;
		if(mSelectSex == MainDataMan.CONSTANT_GENDER_BOY){
			mSexBoySelect.setSelected(true);
			mSexGirlSelect.setSelected(false);
		}else{
			mSexBoySelect.setSelected(false);
			mSexGirlSelect.setSelected(true);
		}
	}
	
	/**
	 * uid and fuid carry the same id, so the profile requested is the user's own.
	 */
	private void InterfaceUserInfo(String uid){
		String[] keys = {"uid", "fuid"};
		int[] isImages = {0, 0};
		String[] values = {uid, uid};
        new NetworkMan(mHandler, 100).StartConnect("user_info", keys, values, isImages, 0);
	}
	
	/**
	 * Builds parallel key, flag and value arrays of 15 fields. A 16th image entry goes at index 15
	 * when imagePath is not null, and isImages set to 1 marks that entry as a file. Values are set
	 * by index, so they must follow the order of def_keys.
	 */
	private void InterfaceUserUpdate(String uid, String nickname, String sign, String realname, String email, String mobile,
			String gender, String birth, String addr1, String addr2, String interest, String imagePath){
		String[] def_keys = {"uid", "nickname", "sign", "realname", "email", "mobile", "gender", "birth", "province1", "city1", "addr1",
				"province2", "city2", "addr2", "interest"};
		int[] def_isImages = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		int counts = def_keys.length;
		// For example, with a path counts goes from 15 to 16, and keys[15] becomes i.
		if(imagePath != null){
			counts++;
		}
		String[] keys = new String[counts];
		int[] isImages = new int[counts];
		String[] values = new String[counts];
		System.arraycopy(def_keys, 0, keys, 0, def_keys.length);
	    System.arraycopy(def_isImages, 0, isImages, 0, def_keys.length);
	    
		values[0] = uid;
		values[1] = nickname;
		values[2] = sign;
		values[3] = realname;
		values[4] = email;
		values[5] = mobile;
		values[6] = gender;
		values[7] = birth;
		
		// A missing province or city code is sent as an empty string rather than null.
		if(mSelectProvince1ID != null){
			values[8] = mSelectProvince1ID;
		}else{
			values[8] = "";
		}
		if(mSelectCity1ID != null){
			values[9] = mSelectCity1ID;
		}else{
			values[9] = "";
		}
		values[10] = addr1;
		if(mSelectProvince2ID != null){
			values[11] = mSelectProvince2ID;
		}else{
			values[11] = "";
		}
		if(mSelectCity2ID != null){
			values[12] = mSelectCity2ID;
		}else{
			values[12] = "";
		}
		values[13] = addr2;
		values[14] = interest;
		if(imagePath != null){
			keys[15] = "i";
			isImages[15] = 1;
			values[15] = imagePath;
		}
        new NetworkMan(mHandler, 101).StartConnect("user_update", keys, values, isImages, 0);
	}
	
	/**
	 * The province request takes no parameters; the reply arrives as code 102.
	 */
	private void InterfaceProvince(){
        new NetworkMan(mHandler, 102).StartConnect("province", null, null, null, 0);
	}
	
	/**
	 * Fetches the cities of one province code; the reply arrives as code 103.
	 */
	private void InterfaceCity(String code){
		String[] keys = {"code"};
		int[] isImages = {0};
		String[] values = {code};
        new NetworkMan(mHandler, 103).StartConnect("city", keys, values, isImages, -1);
	}
	
	/**
	 * Opens the province list under the given row at that row's screen y position. A pick sets the
	 * province name. Only a code different from the current one clears that row's city, so
	 * choosing the same province again keeps the city.
	 */
	private void ProvinceDropDownMenu(boolean isFirst){
		if((mProvinceListData != null)&&(mProvinceData != null)){
			int location[] = new int[2];
			int resId = 0;
			if(isFirst){
				mAddr1ProvinceText.getLocationOnScreen(location);
				resId = R.id.selfCenterAddr1Province;
			}else{
				mAddr2ProvinceText.getLocationOnScreen(location);
				resId = R.id.selfCenterAddr2Province;
			}
			DropdownMenu dropmenu = new DropdownMenu();
			dropmenu.showPopupDropListMenu(SelfCenterActivity.this, resId, location[1], mProvinceListData, new ClickItemCallback(){
				@Override
				public void OnItemClick(int what, Object obj) {
					// Only indexes inside the province list are used.
					if((what >= 0)&&(what < mProvinceData.size())){
						String provinceId = mProvinceData.get(what).code;
						if(isFirst){
							mAddr1ProvinceText.setText(mProvinceData.get(what).name);
							if(!TextUtils.equals(mSelectProvince1ID, provinceId)){
								mSelectCity1ID = null;
								mAddr1CityText.setText("");
								mSelectProvince1ID = provinceId;
							}
						}else {
							mAddr2ProvinceText.setText(mProvinceData.get(what).name);
							if(!TextUtils.equals(mSelectProvince2ID, provinceId)){
								mSelectCity2ID = null;
								mAddr2CityText.setText("");
								mSelectProvince2ID = provinceId;
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Opens the cached city list under the given row. A pick stores the city code and name for
	 * that row only.
	 */
	private void CityDropDownMenu(boolean isFirst){
		if((mCityListData != null)&&(mCityData != null)){
			int location[] = new int[2];
			int resId = 0;
			if(isFirst){
				mAddr1CityText.getLocationOnScreen(location);
				resId = R.id.selfCenterAddr1City;
			}else{
				mAddr2CityText.getLocationOnScreen(location);
				resId = R.id.selfCenterAddr2City;
			}
			DropdownMenu dropmenu = new DropdownMenu();
			dropmenu.showPopupDropListMenu(SelfCenterActivity.this, resId, location[1], mCityListData, new ClickItemCallback(){
				@Override
				public void OnItemClick(int what, Object obj) {
					if((what >= 0)&&(what < mCityData.size())){
						if(isFirst){
							mSelectCity1ID = mCityData.get(what).code;
							mAddr1CityText.setText(mCityData.get(what).name);
						}else{
							mSelectCity2ID = mCityData.get(what).code;
							mAddr2CityText.setText(mCityData.get(what).name);
						}
					}
				}
			});
		}
	}
	
	//日期组件
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Fills the picker fields with today's date.
	 */
	private void InitDateDialog(){
		final Calendar c = Calendar.getInstance();
		mDateYear = c.get(Calendar.YEAR);
		mDateMonth = c.get(Calendar.MONTH);
		mDateDay = c.get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * Only DATE_DIALOG_ID makes a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		switch (id){
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mDateYear, mDateMonth, mDateDay);
		}
		return null;
	}
	
	/**
	 * Accepts only text shaped like yyyy-mm-dd with dashes at positions 4 and 7. Parts are parsed
	 * with 0 as the fallback and kept only for years 1901 to 2099, months 1 to 12 and days 1 to
	 * 31. For example, 1990-03-05 gives year 1990, mDateMonth 2 and day 5. Any other text leaves
	 * the current date in place.
	 */
	private void SetDefaultDate(String birth){
		if(birth != null){
			if((birth.length() >= 10)&&(birth.charAt(4)=='-')&&(birth.charAt(7)=='-')){
				int year = MainDataMan.ParseInt(birth.substring(0, 4), 0);
				int month = MainDataMan.ParseInt(birth.substring(5, 7), 0);
				int day = MainDataMan.ParseInt(birth.substring(8, 10), 0);
				if((year > 1900)&&(year < 2100)&&(month > 0)&&(month < 13)&&(day > 0)&&(day < 32)){
					mDateYear = year;
					mDateMonth = month-1;
					mDateDay = day;
				}
			}
		}
	}
	
    private final int CAMERA_WITH_DATA = 1001;//摄像头拍照标识
    private final int PHOTO_PICKED_WITH_DATA = 1002;//图库选取图片标识
    /**
     * File names under the app folder: the camera writes the first, and the upload sends the
     * second.
     */
    private final String TakePhotoFileName = "takephoto.jpg";
    private final String SendPhotoFileName = "sendphoto.jpg";
    private final int PICTURE_LIMIT_SIZE = 320;//像素大小
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result changes nothing, so the previous picture and path stay.
		if(resultCode == RESULT_OK){//OK
			if(requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE){
				setResult(RESULT_OK);
				finish();
			}else {
				// The old picture and path are dropped before the new result is read, so a failed
				// pick leaves no picture to show or upload.
				if(mSelectBitmap != null){
					mPhotoImageView.setImageResource(R.drawable.icon_user);
					mSelectBitmap.recycle();
					mSelectBitmap = null;
				}
				mSelectImagePath = null;
				switch (requestCode) {
				case PHOTO_PICKED_WITH_DATA://图库中选择
					Uri selectedImageUri = data.getData();
					if(selectedImageUri != null){
						System.out.println("select pic: " + selectedImageUri);
						try {
							// The content Uri is turned into a file path through the media store
							// before reading. A failure in either step leaves no picture.
							mSelectImagePath = getRealPathFromUri(selectedImageUri);
							mSelectBitmap = FileUtils.ReadPictureFromSD(mSelectImagePath, PICTURE_LIMIT_SIZE);
						} catch (Exception e) {
							System.out.println("error: file miss. " + e.getMessage());
							mSelectBitmap = null;
						}
					}
					break;
		        case CAMERA_WITH_DATA :
			        // The camera result is read from the fixed file that doTakePhoto asked the
			        // camera to write, not from the returned intent.
			        mSelectImagePath = FileUtils.getSDPATH()+FileUtils.APPDIR+TakePhotoFileName;
			        mSelectBitmap = FileUtils.ReadPictureFromSD(mSelectImagePath, PICTURE_LIMIT_SIZE);
			        break;
				}
				// The read picture is saved again as sendphoto.jpg, and that copy's path is what
				// gets uploaded. If the save fails, or no picture was read, the path is cleared and
				// no picture is sent.
				if(mSelectBitmap != null){
					mPhotoImageView.setImageBitmap(mSelectBitmap);
					//保存方便上传的图片
					mSelectImagePath = FileUtils.getSDPATH()+FileUtils.APPDIR+SendPhotoFileName;
					if(!FileUtils.SavePictureToSD(mSelectImagePath, mSelectBitmap)){
						mSelectImagePath = null;
					}
				}else{
					mSelectImagePath = null;
				}
			}
		}
	}
	
	//选取图片
	private void doSelectImageFromLoacal() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser's reply comes back under PHOTO_PICKED_WITH_DATA.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), PHOTO_PICKED_WITH_DATA);
    }

	//拍照
    protected void doTakePhoto() {
        // If no camera app exists, the error is only printed and nothing opens.
        try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// The camera writes the fixed takephoto.jpg that onActivityResult reads.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtils.creatSDFile(FileUtils.APPDIR+TakePhotoFileName)));
			} catch (IOException e) {
				// If the output file cannot be created, the camera is still started, without an
				// output location.
				System.out.println("error: create url. " + e.getMessage());
			}
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			System.out.println("error: take photo. " + e.getMessage());
		}
    }

    /**
     * Queries the media store for the DATA column of the Uri and returns the first row's value as
     * the file path.
     */
    public String getRealPathFromUri(Uri contentUri)
	{
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
}
