/*
 * Shows the stores of one brand. The header address, phone and logo come from the launching
 * Intent, and the store rows are fetched page by page with the "brand_group_list" request.
 * onCreate schedules message 1 on mHandler, and that branch sends the request. The reply comes
 * back as message 100; its rows are appended to mMerchantStoreListItems and the whole row
 * container is rebuilt. The More row fetches the next page the same way. Picking a store finishes
 * with RESULT_FIRST_USER and the store's id, while the right top button or a RESULT_OK from a
 * child screen finishes with RESULT_OK.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BrandStoreListActivity extends Activity {

    /**
     * Extras from the launching Intent; each is null if its extra is absent. mBid is sent as the
     * "bid" parameter of every page request, and the other three only fill the header.
     */
    private String mBid = null;
    private String mGroupAddr = null;
    private String mGroupTelephone = null;
    private String mGroupLogoUrl = null;

    private ImageView mPhotoImageView = null;
    private TextView mAddrTextView = null;
    private TextView mPhoneTextView = null;

    /**
     * Visible only after a page comes back full, since a short page means there is nothing more to
     * fetch.
     */
    private RelativeLayout mMoreGroup = null; // 更多
    /**
     * Made visible by a More click and hidden again when any reply (what 100) arrives, whether it
     * succeeded or failed.
     */
    private ImageView mMoreImageView = null; // 更多图标
    
    /**
     * The same nine drawables are handed to every row's MyComboNineLayoutView in
     * ResetListGroupView.
     */
    private final int[] mWhiteBoxResIds = 
    { 
        R.drawable.temp_nine01_01,
        R.drawable.temp_nine01_02,
        R.drawable.temp_nine01_03,
        R.drawable.temp_nine01_04,
        R.drawable.temp_nine01_05,
        R.drawable.temp_nine01_06,
        R.drawable.temp_nine01_07,
        R.drawable.temp_nine01_08,
        R.drawable.temp_nine01_09
    };
    
    /**
     * HandleMsg方法
     */
    final Handler mHandler = new Handler()
    {
        // This method receives the message and processes it accordingly
        public void handleMessage(Message msg)
        {
            // Stays 0 when the network call itself fails, so RetDefaultNotice receives 0 as the
            // server result in that case.
            int result = 0;
            
            // 100 is the reply code given to NetworkMan in InterfaceBrandGroupList; 1 is the start
            // code given to WaitToStartTask.
            if (msg.what == 100)
            {
                // The popup and the More spinner are cleared on every reply, failures included, so
                // neither is left on screen.
                PopupMenuMan.closePopupProgMenu();
                mMoreImageView.setVisibility(View.GONE);

                if (msg.arg1 == HttpDownloader.RET_OK)
                {
                    MainDataMan.ParsedData retData = (MainDataMan.ParsedData)msg.obj;
                    
                    result = retData.result;
                    
                    if (msg.what == 100)
                    {
                        // Server success means result 1 and a non-null list; anything else shows
                        // the server's message through RetDefaultNotice.
                        if (result == 1 && retData.obj != null)
                        {
                            
                            ArrayList<MainDataMan.ParsedBrandGroupInfo> retInfo = (ArrayList<MainDataMan.ParsedBrandGroupInfo>)retData.obj;
                            int counts = retInfo.size();
                            
                            // New rows are appended to those already loaded, so earlier pages stay
                            // in the list.
                            for (int i = 0; i < counts; i++)
                            {
                                MerchantStoreListItem item = new MerchantStoreListItem();
                                MainDataMan.ParsedBrandGroupInfo dataItem = retInfo.get(i);
                                
                                item.id = dataItem.id;
                                item.uid = dataItem.uid;
                                item.name = dataItem.group_name;
                                
                                mMerchantStoreListItems.add(item);
                            }
                            
                            // Example: with a page size of 10, a reply of 10 rows keeps More
                            // visible, while a reply of 7 or 0 rows hides it.
                            if (counts < MainDataMan.PAGE_ITEM_COUNT)
                                mMoreGroup.setVisibility(View.GONE);
                            else
                                mMoreGroup.setVisibility(View.VISIBLE);
                            
                            // An empty page leaves both mNextPageNo and the displayed rows
                            // unchanged.
                            if (counts > 0)
                            {
                                // Only a non-refresh load advances the page. For example, after
                                // page 1 loads, mNextPageNo goes from 1 to 2, and the next More
                                // click requests "2".
                                if (mIsRefresh == false)
                                    mNextPageNo++;
                                
                                // 显示列表框
                                ResetListGroupView();
                            }
                        }
                        else
                        {
                            // 请求信息失败
                            NetworkMan.RetDefaultNotice(BrandStoreListActivity.this, msg.arg1, result, retData.msg);
                        }
                        
                    }
                }
                else
                {
                    // 网络通信出错
                    NetworkMan.RetDefaultNotice(BrandStoreListActivity.this, msg.arg1, result, null);
                }
            }
            else if (msg.what == 1)
            {
                // The popup is shown only for the first load armed in onCreate; More clicks show
                // only mMoreImageView instead.
                if (mIsShowNotice == true)
                {
                    mIsShowNotice = false;
                    PopupMenuMan.showPopupProgMenu(BrandStoreListActivity.this, R.id.brandStoreListRoot, getString(R.string.connect_loading));
                }
                
                // A refresh always requests page 1, whatever mNextPageNo holds.
                String p = "" + mNextPageNo;
                
                if (mIsRefresh == true)
                    p = "1";
                
                InterfaceBrandGroupList(mBid, p);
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
        
        setContentView(R.layout.brandstorelist);
        
        Intent intent = getIntent();
        
        mBid = intent.getStringExtra("bid");
        mGroupAddr = intent.getStringExtra("groupaddress");
        mGroupTelephone = intent.getStringExtra("grouptelephone");
        mGroupLogoUrl = intent.getStringExtra("grouplogourl");
        
        MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.brandStoreListTopRBtnGroup);
        
        topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
        
        MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView)findViewById(R.id.brandStoreListTopLBtnGroup);
        
        topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);

        // The left button finishes without setting a result, so the caller gets the default
        // canceled result.
        topLBtnGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandStoreListActivity.this.finish();
            }
        });

        // RESULT_OK is the signal that onActivityResult in this and the other list screens passes
        // upward to finish each screen in turn.
        topRBtnGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回到首页
                BrandStoreListActivity.this.setResult(Activity.RESULT_OK);
                BrandStoreListActivity.this.finish();
            }
        });
        
        mPhotoImageView = (ImageView)findViewById(R.id.brandStoreListPhoto);
        
        mAddrTextView = (TextView)findViewById(R.id.brandStoreListPhotoAddr);
        mPhoneTextView = (TextView)findViewById(R.id.brandStoreListPhotoPhone);
        
        mAddrTextView.setText(mGroupAddr);
        mPhoneTextView.setText(mGroupTelephone);

        // The logo is loaded into mPhotoImageView by the shared loader rather than on this call's
        // return.
        AsyncImageLoader.g_asyncImageLoader.loadBitmap(mPhotoImageView, mGroupLogoUrl);
        
        mMoreGroup = (RelativeLayout)findViewById(R.id.brandStoreListMoreGroup);
        // Kept hidden until the first reply shows whether a full page came back.
        mMoreGroup.setVisibility(View.GONE);
        mMoreGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner sits inside the More row and is hidden again by the reply handler.
                mMoreImageView.setVisibility(View.VISIBLE);
                
                mIsRefresh = false;
                NetworkMan.WaitToStartTask(mHandler, 1, 500);
            }
        });

        mMoreImageView = (ImageView)findViewById(R.id.brandStoreListMoreImage);
        mMoreImageView.setVisibility(View.GONE);
        
        // Must run before the first request is scheduled, because the reply handler appends to
        // mMerchantStoreListItems and rebuilds mMerchantStoreListGroupView.
        InitListGroupView();
        
        // The first load shows the popup and requests mNextPageNo, which starts at 1.
        mIsShowNotice = true;
        mIsRefresh = false;
        NetworkMan.WaitToStartTask(mHandler, 1, 500);
    }
    
    /**
     * onResume
     */
    @Override
    protected void onResume()
    {
        MyGoogleAnalytics.TrackPageView("BrandStoreList");
        super.onResume();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        
        // When a child finishes with RESULT_OK under this request code, this screen passes
        // RESULT_OK on and closes too, unwinding the stack toward the home screen.
        if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == RESULT_OK) {
            // 返回到首页
            this.setResult(Activity.RESULT_OK);

            BrandStoreListActivity.this.finish();
        }
    }

    /**
     * 请求品牌门店列表
     * @param bid   品牌id
     * @param p     页码
     */
    private void InterfaceBrandGroupList(String bid, String p)
    {
        // keys and values are parallel arrays; isImages holds one zeroed entry per key.
        String[] keys = {"bid", "p"};
        int[] isImages = new int[2];  
        String[] values = {bid, p};
        
        // The reply is delivered to mHandler as what 100, with arg1 holding the download status
        // and obj holding a MainDataMan.ParsedData.
        new NetworkMan(mHandler, 100).StartConnect("brand_group_list", keys, values, isImages, 0);        
    }
    
    // 列表类
    class MerchantStoreListItem {
        String id = null;       // id
        String uid = null;      // 用户id
        String name = null;     // 商户名称
    }
    
    /**
     * mNextPageNo is the page sent when not refreshing; it starts at 1 and rises only after a
     * non-empty page.
     */
    private boolean mIsShowNotice = false;  // 是否显示加载提示
    private boolean mIsRefresh = false;     // 是否正在刷新中
    private int mNextPageNo = 1;            // 下一页码
    
    ArrayList<MerchantStoreListItem> mMerchantStoreListItems = null;
    
    LinearLayout mMerchantStoreListGroupView = null;    // 列表的容器
    
    private void InitListGroupView()
    {
        mMerchantStoreListGroupView = (LinearLayout)findViewById(R.id.brandStoreListListGroup);
        mMerchantStoreListItems = new ArrayList<BrandStoreListActivity.MerchantStoreListItem>();
    }
    
    private void ResetListGroupView()
    {
        LayoutInflater inflater = getLayoutInflater();
        int count = mMerchantStoreListItems.size();
        
        // 列表项是累积的，重建前先清空旧的视图
        mMerchantStoreListGroupView.removeAllViews();
        
        for(int i = 0; i < count; i++)
        {
            // Each row is inflated without a parent and then added, so every accumulated item gets
            // a fresh view on each rebuild.
            View layerView = inflater.inflate(R.layout.list_brandstore, null);
            
            mMerchantStoreListGroupView.addView(layerView);
            
            TextView nameText = (TextView)layerView.findViewById(R.id.listBrandStoreName);
            
            MyComboNineLayoutView comboGroup = (MyComboNineLayoutView)layerView.findViewById(R.id.listBrandStoreGroup);
            
            comboGroup.SetComboRes(mWhiteBoxResIds);
            
            MerchantStoreListItem itemInfo = mMerchantStoreListItems.get(i);
            
            nameText.setText(itemInfo.name);
            
            // The loop index is copied into a final local so that each listener reads its own item
            // when clicked.
            final int index = i;
            
            comboGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MerchantStoreListItem itemInfo = mMerchantStoreListItems.get(index);

                    // 返回所选门店
                    Intent intent = new Intent();
                    
                    // The store's id goes back under the "bid" key, with RESULT_FIRST_USER to keep
                    // it distinct from RESULT_OK, which means return home.
                    intent.putExtra("bid", itemInfo.id);
                    
                    BrandStoreListActivity.this.setResult(Activity.RESULT_FIRST_USER, intent);

                    BrandStoreListActivity.this.finish();
                }
            });
        }
    }
}
