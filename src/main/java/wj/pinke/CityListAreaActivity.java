/*
 * Shows the areas under the code passed in as "cityCode", reusing the province layout with its
 * second section hidden. onCreate schedules message 1 on mHandler, and that branch sends
 * "district_sync_area" with that code. The reply, message 100, is appended to mGroup1ListItems and
 * drawn. Tapping an area starts CityListDistrictActivity with the area's code and name for a
 * result; if that screen returns RESULT_OK, this screen also closes with RESULT_OK.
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

public class CityListAreaActivity extends Activity {

    /**
     * Both come from the launching Intent: mIsInitial defaults to 0 and is only forwarded, and
     * mCityCode is null if the extra is absent.
     */
    private int mIsInitial = 0;
    private String mCityCode = null;
    
    /**
     * HandleMsg方法
     */
    final Handler mHandler = new Handler()
    {
        // This method receives the message and processes it accordingly
        public void handleMessage(Message msg)
        {
            int result = 0;
            
            // 100 is the reply code given to NetworkMan in InterfaceDistrictArea; 1 is the start
            // code from onCreate.
            if (msg.what == 100)
            {
                // Closed on every reply so the loading popup can't remain after a failure.
                PopupMenuMan.closePopupProgMenu();

                if (msg.arg1 == HttpDownloader.RET_OK)
                {
                    MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
                    
                    result = retData.result;
                    
                    if (msg.what == 100)
                    {
                        // Success needs result 1 and a non-null list; any other reply shows the
                        // server's message.
                        if (result == 1 && retData.obj != null)
                        {
                            
                            ArrayList<MainDataMan.ParsedDistrictCityInfo> retInfo = (ArrayList<MainDataMan.ParsedDistrictCityInfo>)retData.obj;
                            int counts = retInfo.size();
                            
                            for (int i = 0; i < counts; i++)
                            {
                                ListItem item = new ListItem();
                                MainDataMan.ParsedDistrictCityInfo dataItem = retInfo.get(i);
                                
                                item.code = dataItem.code;
                                item.name = dataItem.name;
                                
                                // All areas go into the single visible section, in reply order.
                                mGroup1ListItems.add(item);
                            }
                            
                            // With zero items, nothing is drawn and the section stays empty.
                            if (counts > 0)
                            {
                                // 显示列表框
                                ResetListGroupView();
                            }
                        }
                        else
                        {
                            // 请求信息失败
                            NetworkMan.RetDefaultNotice(CityListAreaActivity.this, msg.arg1, result, retData.msg);
                        }
                        
                    }
                }
                else
                {
                    // 网络通信出错
                    NetworkMan.RetDefaultNotice(CityListAreaActivity.this, msg.arg1, result, null);
                }
            }
            else if (msg.what == 1)
            {
                // The popup is shown only once, for the load armed in onCreate.
                if (mIsShowNotice == true)
                {
                    mIsShowNotice = false;
                    PopupMenuMan.showPopupProgMenu(CityListAreaActivity.this, R.id.cityListRoot,getString(R.string.connect_loading));
                }
                
                // mCityCode is passed exactly as received, including null.
                InterfaceDistrictArea(mCityCode);
            }
            
            super.handleMessage(msg);
        }
    };
    
    /**
     * OnCreate方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // This is the same layout as the province screen, which is why the root and list IDs carry
        // the cityList prefix.
        setContentView(R.layout.citylist);
        
        Intent intent = getIntent();
        
        mIsInitial = intent.getIntExtra("isInitial", 0);
        mCityCode = intent.getStringExtra("cityCode");
        
        TextView textView = (TextView)findViewById(R.id.cityListTopTitle);
        
        // The area title replaces the layout's header text.
        textView.setText(R.string.pkgroup_area_title);
        
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.cityListTopLBtnGroup);
        
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);

        topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityListAreaActivity.this.finish();
            }
        });
        
        // Must run before scheduling the request, since the handler appends to mGroup1ListItems.
        InitListGroupView();
        
        mIsShowNotice = true;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);

    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        
        // A RESULT_OK from the district screen is passed upward, and this screen finishes too.
        if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == RESULT_OK) {
            // 返回到首页
            this.setResult(Activity.RESULT_OK);
            
            CityListAreaActivity.this.finish();
        }
    }
    
    /**
     * 请求城市区域列表
     * @param code      地区 (province、city、area)的编号
     */
    private void InterfaceDistrictArea(String code)
    {
        // keys and values are parallel one-entry arrays; isImages is a single zeroed flag.
        String[] keys = {"code"};
        int[] isImages = new int[1];  
        String[] values = {code};
        
        // The reply arrives at mHandler as what 100.
        new NetworkMan(mHandler, 100).StartConnect("district_sync_area", keys, values, isImages, -1);        
    }
    
    private boolean mIsShowNotice = false;  // 是否显示加载提示
    
    // 列表类
    class ListItem {
        String code = null; // 地区编号
        String name = null; // 地区名称
    }
    
    ArrayList<ListItem> mGroup1ListItems = null;
    
    // 以下为区域列表框
    LinearLayout mGroup1ListGroupView = null;
    
    /**
     * 初始化列表
     */
    private void InitListGroupView()
    {
        mGroup1ListGroupView = (LinearLayout)findViewById(R.id.citylistGroup1List);
        mGroup1ListItems = new ArrayList<CityListAreaActivity.ListItem>();
        
        // Only one section is used, so the second list and its header bar are hidden, and the
        // first header is relabelled for areas.
        LinearLayout group2ListGroupView = (LinearLayout)findViewById(R.id.citylistGroup2List);
        
        // 直接隐藏省份列表框
        group2ListGroupView.setVisibility(View.GONE);
        
        // 直接隐藏省份列表标题
        RelativeLayout group2ListBar = (RelativeLayout)findViewById(R.id.citylistGroup2Bar);
        
        group2ListBar.setVisibility(View.GONE);
        
        TextView group1Text = (TextView)findViewById(R.id.citylistGroup1Text);
        
        group1Text.setText(getString(R.string.pkgroup_area));
    }
    
    /**
     * 刷新列表
     */
    private void ResetListGroupView()
    {
        LayoutInflater inflater = getLayoutInflater();
        // Rows are appended without clearing the container, one per item held.
        int count = mGroup1ListItems.size();
        
        for(int i = 0; i < count; i++)
        {
            View layerView = inflater.inflate(R.layout.list_city, null);
            
            mGroup1ListGroupView.addView(layerView);
            
            TextView nameText = (TextView)layerView.findViewById(R.id.listCityName);
            
            nameText.setText(mGroup1ListItems.get(i).name);
            
            // The index is captured in a final local so each row opens its own area.
            final int index = i;
            
            layerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListItem item = mGroup1ListItems.get(index);

                    Intent intent = new Intent();
                    
                    intent.putExtra("isInitial", mIsInitial);        // 初次起动
                    intent.putExtra("cityCode", item.code);
                    // The area's name is passed as well as its code, unlike the province screen,
                    // which passes only the code.
                    intent.putExtra("cityName", item.name);
                    intent.setClass(CityListAreaActivity.this, CityListDistrictActivity.class);
                    // REQUEST_CODE_MAIN_CLOSE is the request code that onActivityResult checks.
                    startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
                }
            });
        }
    }
}
