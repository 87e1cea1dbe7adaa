/*
 * Lists provinces fetched with the "district_sync_province" request in two sections and opens the
 * city list for the one tapped. onCreate schedules message 1 on mHandler, and that branch sends
 * the request. The reply comes back as message 100 and is split: items with four fixed codes go to
 * mGroup1ListItems and the rest to mGroup2ListItems. ResetListGroupView then draws both lists. A
 * tap starts CityListCityActivity for a result, and when that screen returns RESULT_OK this one
 * finishes with RESULT_OK as well.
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

public class CityListActivity extends Activity {

    /**
     * Read from the "isInitial" extra, defaulting to 0, and only forwarded to the next screen.
     */
    private int mIsInitial = 0;
    
    /**
     * HandleMsg方法
     */
    final Handler mHandler = new Handler()
    {
        // This method receives the message and processes it accordingly
        public void handleMessage(Message msg)
        {
            int result = 0;
            
            // 100 is the reply code given to NetworkMan in InterfaceDistrictProvince; 1 is the
            // start code given to WaitToStartTask.
            if (msg.what == 100)
            {
                // Closed on every reply, failures included, so the loading popup never stays up.
                PopupMenuMan.closePopupProgMenu();

                if (msg.arg1 == HttpDownloader.RET_OK)
                {
                    MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
                    
                    result = retData.result;
                    
                    if (msg.what == 100)
                    {
                        // Server success means result 1 and a non-null list; otherwise the
                        // server's message is shown.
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
                                
                                // Items whose code equals one of these four strings go to the
                                // first section and all others to the second; each section keeps
                                // the reply's order.
                                if ("110000".equals(item.code) || "120000".equals(item.code) || "310000".equals(item.code) || "500000".equals(item.code))
                                    mGroup1ListItems.add(item);
                                else
                                    mGroup2ListItems.add(item);
                            }
                            
                            // An empty reply draws nothing and leaves both sections empty.
                            if (counts > 0)
                            {
                                // 显示列表框
                                ResetListGroupView();
                            }
                        }
                        else
                        {
                            // 请求信息失败
                            NetworkMan.RetDefaultNotice(CityListActivity.this, msg.arg1, result, retData.msg);
                        }
                        
                    }
                }
                else
                {
                    // 网络通信出错
                    NetworkMan.RetDefaultNotice(CityListActivity.this, msg.arg1, result, null);
                }
            }
            else if (msg.what == 1)
            {
                // The flag is cleared as soon as it is used, so the popup appears only once.
                if (mIsShowNotice == true)
                {
                    mIsShowNotice = false;
                    PopupMenuMan.showPopupProgMenu(CityListActivity.this, R.id.cityListRoot,getString(R.string.connect_loading));
                }
                
                // The province request takes no parameters.
                InterfaceDistrictProvince();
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
        
        setContentView(R.layout.citylist);
        
        Intent intent = getIntent();
        
        mIsInitial = intent.getIntExtra("isInitial", 0);
        
        TextView textView = (TextView)findViewById(R.id.cityListTopTitle);
        
        // The province title is set here because the same layout is reused by the area screen with
        // a different title.
        textView.setText(R.string.pkgroup_province_title);
        
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.cityListTopLBtnGroup);
        
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);

        // The back button finishes without a result, so the caller sees a canceled result.
        topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityListActivity.this.finish();
            }
        });
        
        // Must run before the request is scheduled, because the reply handler adds to both item
        // lists.
        InitListGroupView();
        
        mIsShowNotice = true;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume()
    {
        // This screen is tracked under the page name "SearchGroup".
        MyGoogleAnalytics.TrackPageView("SearchGroup");
        super.onResume();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        
        // A RESULT_OK from the city screen is passed upward, and this screen closes too, so the
        // whole chain unwinds.
        if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == RESULT_OK) {
            // 返回到首页
            this.setResult(Activity.RESULT_OK);
            
            CityListActivity.this.finish();
        }
    }
    
    /**
     * 请求城市省级列表
     */
    private void InterfaceDistrictProvince()
    {
        // With no keys, null is passed for the keys, values and flags arrays; the reply comes to
        // mHandler as what 100.
        new NetworkMan(mHandler, 100).StartConnect("district_sync_province", null, null, null, 0);        
    }

    private boolean mIsShowNotice = false;  // 是否显示加载提示
    
    // 列表类
    class ListItem {
        String code = null; // 地区编号
        String name = null; // 地区名称
    }
    
    /**
     * Filled only by the reply handler; InitListGroupView must create both lists first.
     */
    ArrayList<ListItem> mGroup1ListItems = null;
    ArrayList<ListItem> mGroup2ListItems = null;
    
    // 以下为省份列表框
    LinearLayout mGroup1ListGroupView = null;   // 直辖市（北京，上海，天津，重庆，其余都是普通省份）
    LinearLayout mGroup2ListGroupView = null;   // 省
    
    /**
     * 初始化列表
     */
    private void InitListGroupView()
    {
        mGroup1ListGroupView = (LinearLayout)findViewById(R.id.citylistGroup1List);
        mGroup2ListGroupView = (LinearLayout)findViewById(R.id.citylistGroup2List);
        mGroup1ListItems = new ArrayList<CityListActivity.ListItem>();
        mGroup2ListItems = new ArrayList<CityListActivity.ListItem>();
    }
    
    /**
     * 刷新列表
     */
    private void ResetListGroupView()
    {
        // 直辖市（北京，上海，天津，重庆，其余都是普通省份）
        
        LayoutInflater inflater = getLayoutInflater();
        // Views are added without clearing the containers first, so each call appends one row per
        // item held.
        int count = mGroup1ListItems.size();
        
        for(int i = 0; i < count; i++)
        {
            View layerView = inflater.inflate(R.layout.list_city, null);
            
            mGroup1ListGroupView.addView(layerView);
            
            TextView nameText = (TextView)layerView.findViewById(R.id.listCityName);
            ListItem item = mGroup1ListItems.get(i);
            
            nameText.setText(item.name);
            
            // The index is copied into a final local so each listener looks up its own item.
            final int index = i;
            
            layerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is fetched again at click time, and only its code is passed on.
                    ListItem item = mGroup1ListItems.get(index);

                    // 显示城市列表
                    GotoCityList(item.code);
                }
            });
        }
        
        // 省
        count = mGroup2ListItems.size();
        
        for(int i = 0; i < count; i++)
        {
            View layerView = inflater.inflate(R.layout.list_city, null);
            
            mGroup2ListGroupView.addView(layerView);
            
            TextView nameText = (TextView)layerView.findViewById(R.id.listCityName);
            
            // Second section rows follow the same pattern as the first, bound to mGroup2ListItems.
            nameText.setText(mGroup2ListItems.get(i).name);
            
            final int index = i;
            
            layerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListItem item = mGroup2ListItems.get(index);

                    // 显示城市列表
                    GotoCityList(item.code);
                }
            });
        }
    }
    
    /**
     * 显示城市列表
     * @param cityCode  省份code
     */
    private void GotoCityList(String cityCode)
    {
        Intent intent = new Intent();
        
        // isInitial is forwarded unchanged, so the later screens see the value this screen
        // received.
        intent.putExtra("isInitial", mIsInitial);        // 初次起动 
        intent.putExtra("cityCode", cityCode);
        intent.setClass(this, CityListCityActivity.class);
        // REQUEST_CODE_MAIN_CLOSE is the request code that onActivityResult checks.
        startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
    }
}
