/*
 * Shows one point-exchange product from values passed in the starting Intent and checks the user's
 * points before an exchange. If the points are enough, a confirm dialog leads to
 * PointSubmitActivity, which receives the product id and the address and mobile extras. Results
 * from that screen are passed straight up, so it can close this screen and its caller.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PointDetailActivity extends Activity{

	private String mGoodId = null;	  // 商品ID 
	private String mImageUrl = null;  // 商品图片地址
	private String mGoodName = null;  // 商品名字
	private String mGoodDesc = null; // 商品描述
	private String mStartTime = null;  // 开始兑换时间
	private String mEndTime = null;  // 结束时间
	private int mTotalPoint = 0; // 用户总积分
	private int mNeedPoint = 0; // 兑换需要积分
	private String mMyAddr1 = null;  // 我的地址1
	private String mMyAddr2 = null; // 我的地址2
	/**
	 * Not shown on screen; only passed on to the submit screen.
	 */
	private String mMyMobile = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointdetail);
		
		Intent intent = getIntent();
		mGoodId = intent.getStringExtra("goodid");
		mImageUrl = intent.getStringExtra("imageurl");
		mGoodName = intent.getStringExtra("goodname");
		mGoodDesc = intent.getStringExtra("gooddesc");
		mStartTime = intent.getStringExtra("starttime");
		mEndTime = intent.getStringExtra("endtime");
		// Missing point extras default to 0. With both missing, 0 > 0 is false, so the confirm
		// dialog is shown.
		mTotalPoint = intent.getIntExtra("totalpoint", 0);
		mNeedPoint = intent.getIntExtra("needpoint", 0);
		mMyAddr1 = intent.getStringExtra("myaddr1");
		mMyAddr2 = intent.getStringExtra("myaddr2");
		mMyMobile = intent.getStringExtra("mymobile");
		
		MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.pointDetailTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.pointDetailTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		
		topLBtnGroupView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right button finishes with RESULT_OK, which a caller using REQUEST_CODE_MAIN_CLOSE
		// treats as a request to close as well.
		topRBtnGroupView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		MyComboThreeLayoutView submitView = (MyComboThreeLayoutView) findViewById(R.id.pointDetailSubmitGroup);
		submitView.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);
		submitView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Equal points are enough. With 80 total and 100 needed, only a notice is shown;
				// with 100 and 100, the confirm dialog appears.
				if( mNeedPoint > mTotalPoint ){
					String info = "积分不够，共有积分：" + mTotalPoint + "\n兑换需要积分：" + mNeedPoint;
					PopupMenuMan.showPopupNoticeMenu(PointDetailActivity.this, R.id.pointDetailRoot, info);
				}else{
					String info = "共有积分：" + mTotalPoint + "\n兑换需要积分：" + mNeedPoint + "\n确定兑换吗";
					PopupMenuMan.showPopupDialogMenu(PointDetailActivity.this, R.id.pointDetailRoot, info, getString(R.string.all_ok), new PopupMenuMan.ClickItemCallback() {
						@Override
						public void OnItemClick(int what, Object obj) {
							// Only dialog item 0 moves on to the submit screen; any other choice
							// does nothing.
							if (what == 0){

								Intent intent = new Intent();
								intent.putExtra("goodid", mGoodId);
								intent.putExtra("myaddr1", mMyAddr1);
								intent.putExtra("myaddr2", mMyAddr2);
								intent.putExtra("mymobile", mMyMobile);
								intent.setClass(PointDetailActivity.this, PointSubmitActivity.class);
								PointDetailActivity.this.startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
								
							}
						}
					});
				}
			}
		});
		
		ImageView photoImageView = (ImageView) findViewById(R.id.pointDetailGroupPhoto);    	
		// The image loads asynchronously into the view from the passed URL.
		AsyncImageLoader.g_asyncImageLoader.loadBitmap(photoImageView, mImageUrl);
		
		TextView nameTextView = (TextView) findViewById(R.id.pointDetailGroupName);
		nameTextView.setText(mGoodName);
		
		TextView needTextView = (TextView) findViewById(R.id.pointDetailGroupNeedPoint);
		needTextView.setText(getString(R.string.point_needpoints) + mNeedPoint);
		
		TextView startTextView = (TextView) findViewById(R.id.pointDetailGroupStart);
		// A start or end time is shown with its label only when MainDataMan.IsValidDate accepts
		// it; otherwise the line is left blank.
		if (MainDataMan.IsValidDate(mStartTime))
			startTextView.setText(getString(R.string.point_starttime)+mStartTime);
		else
			startTextView.setText("");
		
		TextView endTextView = (TextView) findViewById(R.id.pointDetailGroupEnd);
		if (MainDataMan.IsValidDate(mEndTime))
			endTextView.setText(getString(R.string.point_endtime)+mEndTime);
		else
			endTextView.setText("");
		
		TextView descTextView = (TextView) findViewById(R.id.pointDetailGroupText);
		descTextView.setText(mGoodDesc);
	}
	
	@Override
	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("GoodsDetail");
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE){
			// Both RESULT_OK and RESULT_FIRST_USER are forwarded unchanged and close this screen,
			// leaving the caller to decide whether to close or refresh.
			if( resultCode == RESULT_OK ){
				setResult(RESULT_OK);
				finish();
			}else if( resultCode == RESULT_FIRST_USER ){
				setResult(RESULT_FIRST_USER);
				finish();
			}
		}
	}
}
