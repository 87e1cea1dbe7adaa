/*
 * Lists the districts of the city passed in as cityCode, with an extra "all districts" entry at
 * the top. onCreate builds an empty list and calls WaitToStartTask; mHandler's message 1 then
 * sends brand_district for page 1, and the reply comes back as message 100. ResetListGroupView
 * draws one row per item and also copies the codes and names into MainDataMan.g_mainDataMan's
 * temporary arrays. A tap opens GroupTopListActivity when isInitial is 1, and GroupListActivity
 * otherwise.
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
import android.widget.TextView;

import java.util.ArrayList;

public class CityListDistrictActivity extends Activity
{
	private int mIsInitial = 0;
	private String mCityCode = null;
	private String mCityName = null;
	final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The popup is closed before the status is checked. A reply with result other than 1,
			// or with no payload, is shown through RetDefaultNotice.
			if (msg.what == 100)
			{
				PopupMenuMan.closePopupProgMenu();
				int result = 0;
				if (msg.arg1 == HttpDownloader.RET_OK)
				{
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
					result = retData.result;
					if (msg.what == 100)
					{
						if ((result == 1)&&(retData.obj != null))
						{
							@SuppressWarnings("unchecked")
							ArrayList<MainDataMan.ParsedBrandDistrictInfo> retInfo = (ArrayList<MainDataMan.ParsedBrandDistrictInfo>)retData.obj;
							final int counts = retInfo.size();
							// The synthetic first row uses did "0" and the all-districts label, so
							// list position 0 never matches a server entry. For example, 3
							// districts give 4 rows, and the server entries sit at positions 1 to
							// 3.
							ListItem item = new ListItem();
							item.did = "0";
							item.name = CityListDistrictActivity.this.getString(R.string.brandlist_all_dist);
							mListItems.add(item);
							for (int i = 0; i < counts; i++)
							{
								ListItem item1 = new ListItem();
								MainDataMan.ParsedBrandDistrictInfo dataItem = retInfo.get(i);
								// The numeric id is turned into a string by concatenation, for
								// example 42 becomes "42".
								item1.did = ""+dataItem.id;
								item1.name = dataItem.name;
								mListItems.add(item1);
							}
							if (counts+1 > 0)
								ResetListGroupView();
						}
						else
							NetworkMan.RetDefaultNotice(CityListDistrictActivity.this, msg.arg1, result, retData.msg);
					}
				}
				else
					NetworkMan.RetDefaultNotice(CityListDistrictActivity.this, msg.arg1, result, null);
			}
			else if (msg.what == 1)
			{
				if (mIsShowNotice)
				{
					// Clearing the flag means only the first message 1 shows the loading popup.
					mIsShowNotice = false;
		            PopupMenuMan.showPopupProgMenu(CityListDistrictActivity.this, R.id.cityDistrictRoot,
		            		CityListDistrictActivity.this.getString(R.string.connect_loading));
				}
				// Always requests page "1", so only the first page of districts is loaded.
				InterfaceDistrictSync(mCityCode, "1");
			}
			super.handleMessage(msg);
		}
    };
    private boolean mIsShowNotice = false;
	
	ArrayList<ListItem> mListItems = null;
	LinearLayout mListGroupView = null;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.citydistrict);
        
        Intent intent = getIntent();
        mIsInitial = intent.getIntExtra("isInitial", 0);
        mCityCode = intent.getStringExtra("cityCode");
        mCityName = intent.getStringExtra("cityName");
        
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.cityDistrictTopLBtnGroup);
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds,
        		MyComboThreeLayoutView.TopBtn02FocusResIds);
        topLBtnGroupView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				CityListDistrictActivity.this.finish();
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
	    // A RESULT_OK from the group list screen is passed on to this screen's caller, and this
	    // screen closes, so the whole chain unwinds.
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
	 * Sends brand_district with areaId and the page number p; isImages is all zeros, and the reply
	 * arrives as message 100.
	 */
	private void InterfaceDistrictSync(String areaId, String page)
    {
        String[] keys = new String[]{"areaId", "p"};
        final int[] isImages = new int[keys.length];
        String[] values = new String[]{areaId, page};
        new NetworkMan(mHandler, 100).StartConnect("brand_district", keys, values, isImages, 0);
	}
	
	private void InitListGroupView()
	{
		mListGroupView = (LinearLayout)findViewById(R.id.cityDistrictList);
		mListItems = new ArrayList<ListItem>();
	}
	
	class ListItem
	{
		String did = null;
		String name = null;
	}
	
	private void ResetListGroupView()
	{
		LayoutInflater inflater = getLayoutInflater();
		final int count = mListItems.size();
		// The shared arrays are sized to match the rows, so index i in them matches row i. They
		// are set to null when the list is empty.
		if (count > 0)
		{
			MainDataMan.g_mainDataMan.m_tempDidCodes = new String[count];
			MainDataMan.g_mainDataMan.m_tempDidNames = new String[count];
		}
		else
		{
			MainDataMan.g_mainDataMan.m_tempDidCodes = null;
			MainDataMan.g_mainDataMan.m_tempDidNames = null;
		}
		for (int i = 0 ; i < count ; i++)
		{
			View layerView = inflater.inflate(R.layout.list_city, null);
			mListGroupView.addView(layerView);
			TextView nameText = (TextView)layerView.findViewById(R.id.listCityName);
			nameText.setText(mListItems.get(i).name);
			MainDataMan.g_mainDataMan.m_tempDidCodes[i] = mListItems.get(i).did; 
			// In the shared names array, row 0 holds the city name instead of the all-districts
			// label, matching the dname sent when row 0 is tapped.
			if (i == 0)
				MainDataMan.g_mainDataMan.m_tempDidNames[i] = mCityName;
			else
				MainDataMan.g_mainDataMan.m_tempDidNames[i] = mListItems.get(i).name;
			final int index = i;
			layerView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ListItem item = mListItems.get(index);
					// isInitial 1 sends only areaId and did; the other branch also sends dname,
					// which is the city name for row 0 and the district name otherwise.
					if (mIsInitial == 1)
					{
						Intent intent = new Intent();
						intent.putExtra("areaId", mCityCode);
						intent.putExtra("did", item.did);
						intent.setClass(CityListDistrictActivity.this, GroupTopListActivity.class);
						startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
					}
					else
					{
						Intent intent = new Intent();
						intent.putExtra("areaId", mCityCode);
						intent.putExtra("did", item.did);
						if (index == 0)
							intent.putExtra("dname", mCityName);
						else
							intent.putExtra("dname", item.name);
						intent.setClass(CityListDistrictActivity.this, GroupListActivity.class);
						startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
					}
				}
			});
		}
	}
}
