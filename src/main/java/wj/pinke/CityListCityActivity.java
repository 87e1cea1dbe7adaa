/*
 * Shows the cities under the code passed in as the cityCode extra and lets the user open one.
 * onCreate builds an empty list and calls WaitToStartTask; mHandler's message 1 then sends the
 * district_sync_city request, and the reply comes back as message 100. The reply fills
 * mGroup1ListItems, and ResetListGroupView turns those items into tappable rows. A tapped row
 * opens CityListAreaActivity, and a RESULT_OK coming back from it closes this screen too.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CityListCityActivity extends Activity
{
	private int mIsInitial = 0;
	private String mCityCode = null;
	/**
	 * Handles two message codes: 1 sends the request and 100 carries its reply, with the transfer
	 * status in msg.arg1 and the ParsedData in msg.obj.
	 */
	final Handler mHandler = new Handler()
    {
		public void handleMessage(Message msg)
		{
			if (msg.what == 100)
			{
				// The loading popup is closed before the status is checked, so it goes away on
				// failure as well as on success.
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if (msg.what == 100)
					{
						// Only result 1 with a non-null payload counts as success; any other reply
						// shows RetDefaultNotice with the server's message, even when the download
						// itself succeeded.
						if ((result == 1)&&(retData.obj != null))
						{
							@SuppressWarnings("unchecked")
							ArrayList<MainDataMan.ParsedDistrictCityInfo> retInfo = (ArrayList<MainDataMan.ParsedDistrictCityInfo>)retData.obj;
							final int counts = retInfo.size();
							for (int i = 0; i < counts; i++)
							{
								ListItem item = new ListItem();
								MainDataMan.ParsedDistrictCityInfo dataItem = retInfo.get(i);
								item.code = dataItem.code;
								item.name = dataItem.name;
								mGroup1ListItems.add(item);
							}
							// An empty list leaves the group view untouched.
							if (counts > 0)
								ResetListGroupView();
						}
						else
							NetworkMan.RetDefaultNotice(CityListCityActivity.this, msg.arg1, result, retData.msg);
					}
				}
				else
					NetworkMan.RetDefaultNotice(CityListCityActivity.this, msg.arg1, result, null);
			}
			else if (msg.what == 1)
			{
				// onCreate sets this flag once and this branch clears it, so a repeated message 1
				// resends the request without opening a second loading popup.
				if (mIsShowNotice)
				{
					mIsShowNotice = false;
		            PopupMenuMan.showPopupProgMenu(CityListCityActivity.this, R.id.cityListRoot,
		            		CityListCityActivity.this.getString(R.string.connect_loading));
				}
				InterfaceDistrictCity(mCityCode);
			}
			super.handleMessage(msg);
		}
    };
    private boolean mIsShowNotice = false;
	
	ArrayList<ListItem> mGroup1ListItems = null;
	LinearLayout mGroup1ListGroupView = null;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.citylist);
        
        Intent intent = getIntent();
        // isInitial is 0 when the extra is absent; this screen only forwards it to the next one.
        mIsInitial = intent.getIntExtra("isInitial", 0);
        mCityCode = intent.getStringExtra("cityCode");
		
		TextView title = (TextView)findViewById(R.id.cityListTopTitle);
		title.setText(R.string.pkgroup_city_title);
        
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.cityListTopLBtnGroup);
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,
        		MyComboThreeLayoutView.TopBtn02FocusResIds);
        topLBtnGroupView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				CityListCityActivity.this.finish();
			}
        });

        InitListGroupView();
        
		mIsShowNotice = true;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE)
	    {
	        if (resultCode == RESULT_OK)
	        {
	            setResult(Activity.RESULT_OK);
	            finish();
	        }
	    }
	}

	/**
	 * Sends district_sync_city with the single key code; isImages holds one zero per key, and the
	 * 100 makes the reply arrive in mHandler's result branch.
	 */
	private void InterfaceDistrictCity(String code)
    {
        String[] keys = new String[]{"code"};
        final int[] isImages = new int[keys.length];
        String[] values = new String[]{code};
        new NetworkMan(mHandler, 100).StartConnect("district_sync_city", keys, values, isImages, -1);
	}
	
	/**
	 * Must run before any reply arrives, because the handler appends to mGroup1ListItems and rows
	 * are added to mGroup1ListGroupView. The second group in the citylist layout is hidden.
	 */
	private void InitListGroupView()
	{
		mGroup1ListGroupView = (LinearLayout)findViewById(R.id.citylistGroup1List);
		mGroup1ListItems = new ArrayList<ListItem>();
		LinearLayout group2ListGroupView = (LinearLayout)findViewById(R.id.citylistGroup2List);
		group2ListGroupView.setVisibility(View.GONE);
		RelativeLayout group2ListBar = (RelativeLayout)findViewById(R.id.citylistGroup2Bar);
		group2ListBar.setVisibility(View.GONE);
		TextView group1Text = (TextView)findViewById(R.id.citylistGroup1Text);
		group1Text.setText(getString(R.string.pkgroup_city));
	}
	
	class ListItem
	{
		String code = null;
		String name = null;
	}
	
	/**
	 * Inflates one list_city row per item and appends it. Each listener captures its own index, so
	 * a tap opens the item at that position.
	 */
	private void ResetListGroupView()
	{
		LayoutInflater inflater = getLayoutInflater();
		final int count = mGroup1ListItems.size();
		for (int i = 0 ; i < count ; i++)
		{
			View layerView = inflater.inflate(R.layout.list_city, null);
			mGroup1ListGroupView.addView(layerView);
			TextView nameText = (TextView)layerView.findViewById(R.id.listCityName);
			nameText.setText(mGroup1ListItems.get(i).name);
			final int index = i;
			layerView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ListItem item = mGroup1ListItems.get(index);
					Intent intent = new Intent();
					intent.putExtra("isInitial", mIsInitial);
					intent.putExtra("cityCode", item.code);
					intent.setClass(CityListCityActivity.this, CityListAreaActivity.class);
					// Started for a result, so a RESULT_OK from the area screen reaches
					// onActivityResult and this screen finishes as well.
					startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
				}
			});
		}
	}
}
