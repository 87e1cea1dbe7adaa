/*
 * Lets the user confirm a points exchange for one good by entering a name, address and mobile,
 * then sends them to the goods_exchange service. The good id, two saved addresses and the mobile
 * arrive as Intent extras. The two address rows act as a single choice that fills the address
 * field, which stays editable. Submit checks that no field is empty before calling
 * InterfaceGoodsExchange, and the reply in mHandler either closes the screen with
 * RESULT_FIRST_USER or shows a notice.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PointSubmitActivity extends Activity {
	private String mGoodId = null;
	private String mMyAddr1 = null;
	private String mMyAddr2 = null;
	private String mMyMobile = null;
	private EditText mInputNameView = null;
	private EditText mInputPhoneView = null;
	private EditText mInputAddrView = null;
	private ImageView mAddr1Select = null;
	private ImageView mAddr2Select = null;

	/**
	 * Handles only what 100, the reply to InterfaceGoodsExchange; closePopupProgMenu runs for
	 * every such reply, success or not.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				PopupMenuMan.closePopupProgMenu();
				int result = 0;

				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;

					if (msg.what == 100) {
						// On success the screen returns RESULT_FIRST_USER, which is distinct from the
						// RESULT_OK sent by the top right button.
						if (result == 1) {
							PopupMenuMan.ShowToastText(PointSubmitActivity.this, "兑换成功");
							setResult(Activity.RESULT_FIRST_USER);
							finish();
						} else {
							NetworkMan.RetDefaultNotice(PointSubmitActivity.this, msg.arg1, result, retData.msg);
						}
					}
				} else {
					// Transport failure: there is no parsed data, so result stays 0 and no server
					// message is passed on.
					NetworkMan.RetDefaultNotice(PointSubmitActivity.this, msg.arg1, result, null);
				}
			}
			super.handleMessage(msg);
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pointsubmit);

        Intent intent = this.getIntent();
        mGoodId = intent.getStringExtra("goodid");
        mMyAddr1 = intent.getStringExtra("myaddr1");
        mMyAddr2 = intent.getStringExtra("myaddr2");
        mMyMobile = intent.getStringExtra("mymobile");
        
        MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.pointSubmitTopRBtnGroup);
        topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.pointSubmitTopLBtnGroup);
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
        // The back button finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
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

        TextView addr1Text = (TextView)findViewById(R.id.pointSubmitAddrSel1Text);
        TextView addr2Text = (TextView)findViewById(R.id.pointSubmitAddrSel2Text);
        // Both address labels are filled once from the extras; only the edit field changes when a
        // row is selected.
        addr1Text.setText(getString(R.string.point_addr1_label)+mMyAddr1);
        addr2Text.setText(getString(R.string.point_addr2_label)+mMyAddr2);
        
        mInputNameView = (EditText)findViewById(R.id.pointSubmitInputName);
        mInputPhoneView = (EditText)findViewById(R.id.pointSubmitInputPhone);
        mInputAddrView = (EditText)findViewById(R.id.pointSubmitAddrEdit);
        // The phone field starts with the saved mobile and can be edited before submitting.
        mInputPhoneView.setText(mMyMobile);

        mAddr1Select = (ImageView)findViewById(R.id.pointSubmitAddrSel1Icon);
        mAddr2Select = (ImageView)findViewById(R.id.pointSubmitAddrSel2Icon);
        // Must run after the edit field and both icons are looked up, since AddrSelect writes to
        // all three; it preselects the first address.
        AddrSelect(true);
        
        RelativeLayout addr1GroupView = (RelativeLayout)findViewById(R.id.pointSubmitAddrSel1Group);
        addr1GroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddrSelect(true);
			}
		});

        RelativeLayout addr2GroupView = (RelativeLayout)findViewById(R.id.pointSubmitAddrSel2Group);
        addr2GroupView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddrSelect(false);
			}
		});

        MyComboThreeLayoutView submitView = (MyComboThreeLayoutView)findViewById(R.id.pointSubmitSubmitGroup);
        submitView.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);
        submitView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check the fields is blank
				String nameText = mInputNameView.getText().toString();
				String addrText = mInputAddrView.getText().toString();
				String phoneText = mInputPhoneView.getText().toString();
				
				// Checks run in the order name, address, phone, and only the first empty field is
				// reported. A field holding only spaces has a length above 0 and passes.
				if (nameText.length() < 1) {
					PopupMenuMan.ShowToastText(PointSubmitActivity.this, "姓名不能为空");
				} else if (addrText.length() < 1) {
					PopupMenuMan.ShowToastText(PointSubmitActivity.this, "地址不能为空");
				} else if (phoneText.length() < 1) {
					PopupMenuMan.ShowToastText(PointSubmitActivity.this, "手机号码不能为空");
				} else {
					// Values are sent as typed, without trimming.
					InterfaceGoodsExchange(MainDataMan.g_mainDataMan.m_loginInfo.uid, mGoodId, nameText, addrText, phoneText);
				}
			}
		});
    }
    
    /**
     * Selects one icon and clears the other, then replaces whatever is in the address field with
     * the chosen saved address.
     */
    private void AddrSelect(boolean isFirst) {
    	if (isFirst) {
    		mAddr1Select.setSelected(true);
    		mAddr2Select.setSelected(false);
    		mInputAddrView.setText(mMyAddr1);
    	} else {
    		mAddr1Select.setSelected(false);
    		mAddr2Select.setSelected(true);
    		mInputAddrView.setText(mMyAddr2);
    	}
    }

	@Override
	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("GoodsExchange");
		super.onResume();
	}

	private void InterfaceGoodsExchange(String uid, String id, String name, String addr, String mobile)
    {
	    // The name and value arrays line up one to one as uid, id, name, addr, mobile; the reply
	    // returns to mHandler as what 100.
	    String strArgNames[] = {"uid", "id", "name", "addr", "mobile"};
	    int bIsImages[] = {0, 0, 0, 0, 0};
	    String strArgValue[] = {uid, id, name, addr, mobile};

		new NetworkMan(mHandler, 100).StartConnect("goods_exchange", strArgNames, strArgValue, bIsImages, 0);
    }
}
