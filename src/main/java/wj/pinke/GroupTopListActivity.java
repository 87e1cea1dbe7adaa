/*
 * Lists brand stores for an area and district as a selectable list and follows the chosen ones in
 * one batch request. mHandler's message 1 sends a page request; reply 100 appends rows together
 * with their uid, and reply 101 carries the batch-follow result. That reply closes the screen with
 * RESULT_OK when its result is 1. Tapping a row toggles its selection. The start button joins the
 * selected uids with makeFollowUId, and finishes at once if none are selected.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class GroupTopListActivity extends Activity
{
	private String mAreaId = null;
	private String mDid = null;

	// 消息处理Handler
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100 || msg.what == 101) {
				// 关闭进度对话框
				PopupMenuMan.closePopupProgMenu();

				int result = 0;
				// 判断网络返回值
				if (msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
					result = retData.result;

					if(msg.what == 100){
						if(result == 1 && retData.obj != null){
							@SuppressWarnings("unchecked")
									ArrayList<MainDataMan.ParsedBrandStoreInfo> retInfo = (ArrayList<MainDataMan.ParsedBrandStoreInfo>) retData.obj;
							int counts = retInfo.size();
							for (int i = 0; i < counts; i++) {
								LVGroupListAdapter.ListItem item = mListAdapter.new ListItem();
								MainDataMan.ParsedBrandStoreInfo dataItem = retInfo.get(i);
								item.id = dataItem.id;
								item.name = dataItem.group_name;
								item.logoUrl = dataItem.logo;
								// The uid is what makeFollowUId sends in the follow request, not
								// the row id.
								item.uid = dataItem.uid;
								mListItems.add(item);
							}

							// 计算是否存在More按钮
							boolean isMore = true;
							if (counts < 18) {
								isMore = false;
							}
							if (counts > 0) {
								// Rows are always appended here; in refresh mode page 1 is asked
								// for and the counter is left as it was.
								if(!mIsRefresh){
									mNextPageNo += 1;
								}
							}
							// 设置列表数据 (an empty reply turns More off)
							mListAdapter.SetListItems(mListItems, isMore);
						}else{
							// 返回一个缺省提示信息对话框
							NetworkMan.RetDefaultNotice(GroupTopListActivity.this, msg.arg1, result, retData.msg);
						}
						
					}else if(msg.what == 101){
						// 返回一个缺省提示信息对话框
						NetworkMan.RetDefaultNotice(GroupTopListActivity.this, msg.arg1, result, retData.msg);
						if(result == 1){
							setResult(RESULT_OK);
							GroupTopListActivity.this.finish();
						}
					}

				} else {
					// 返回一个缺省提示信息对话框
					NetworkMan.RetDefaultNotice(GroupTopListActivity.this, msg.arg1, result, null);
				}

			}else if (msg.what == 1) {
				if (mIsShowNotice) {
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(GroupTopListActivity.this, R.id.groupTopListRoot, getString(R.string.connect_loading));
				}

				// 启动链接。
				String p = "" + mNextPageNo;
				// Refresh mode always asks for page 1, whatever mNextPageNo holds.
				if (mIsRefresh == true) {
					p = "1";
				}
				InterfaceBrandStoreList(MainDataMan.g_mainDataMan.m_loginInfo.uid, mAreaId, mDid, p);
			}

			super.handleMessage(msg);
		}
	};
	private boolean mIsShowNotice = false; // 是否显示正在加载
	private boolean mIsRefresh = false; // 是否为刷新模式
	private int mNextPageNo = 1; // 当前请求的页码

	// ListView列表数据
	ArrayList<LVGroupListAdapter.ListItem> mListItems = null;

	// ListView列表数据适配
	LVGroupListAdapter mListAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grouptoplist);

		Intent intent = this.getIntent();
		mAreaId = intent.getStringExtra("areaId");
		mDid = intent.getStringExtra("did");

		// 设置组件的不同显示状态
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.groupTopListTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);

		topLBtnGroupView.setOnClickListener(new View.OnClickListener() { // 左按钮
					public void onClick(View v) {
						GroupTopListActivity.this.finish();
					}
				});
		
		MyComboThreeLayoutView startView = (MyComboThreeLayoutView) findViewById(R.id.groupTopListStartGroup);
		startView.SetComboRes(MyComboThreeLayoutView.LargeGreenBtnResIds, MyComboThreeLayoutView.LargeGreenBtnFocusResIds);
		startView.setOnClickListener(new View.OnClickListener() { // 开始检索并完成
					public void onClick(View v) {
						//批量关注
						String fuids = makeFollowUId();
						// null means no selected row had a uid, so there is nothing to follow and
						// the screen simply returns RESULT_OK.
						if(fuids == null){
							setResult(RESULT_OK);
							GroupTopListActivity.this.finish();
						}else{
							PopupMenuMan.showPopupProgMenu(GroupTopListActivity.this, R.id.groupTopListRoot, 
									getString(R.string.connect_uploading));
							InterfaceBatchFollow(MainDataMan.g_mainDataMan.m_loginInfo.uid, fuids);
						}
					}
				});


		// 初始化列表
		InitListView();

		// 开始网络链接
		mIsShowNotice = true;
		NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			GroupTopListActivity.this.finish();
		}
	}

	// 获取品牌列表
	private void InterfaceBrandStoreList(String uid, String areaId, String did, String p){

		// Unlike the filtered list, this request carries only the user, area, district and page.
		String[] keys = { "uid", "a", "did", "p" };
		int[] isImages = new int[4];
		String[] values = new String[4];
		values[0] = uid;
		values[1] = areaId;
		values[2] = did;
		values[3] = p;
		
		new NetworkMan(mHandler, 100).StartConnect("brand_store_list", keys, values, isImages, 0);
	}

	// uid 当前登录用户的uid
	// fuidarr 要关注多个用户的uid用逗号分隔
	private void InterfaceBatchFollow(String uid, String fuidarr){

		String[] keys = { "uid", "fuidarr"};
		int[] isImages = new int[2];
		String[] values = new String[2];
		values[0] = uid;
		values[1] = fuidarr;

		// The reply comes back as message 101.
		new NetworkMan(mHandler, 101).StartConnect("batch_follow", keys, values, isImages, 0);
	}

	// 初始化ListView
	private void InitListView() {
		// 设置ListView
		ListView listView = (ListView) findViewById(R.id.groupTopListList);
		mListAdapter = new LVGroupListAdapter(this, true, new LVGroupListAdapter.ClickAtCallback() {

			// 列表项被点击
			@Override
			public void OnClick(int what, int index) {
				// An image tap and a select tap both toggle the row; notifyDataSetChanged redraws
				// its selected state.
				if (what == LVGroupListAdapter.CLICK_WHAT_IMAGE || what == LVGroupListAdapter.CLICK_WHAT_SELECT) { // 列表某项整体点击
					LVGroupListAdapter.ListItem itemInfo = mListItems.get(index);
					itemInfo.isSelect = itemInfo.isSelect ? false : true;
					mListAdapter.notifyDataSetChanged();
				} else if (what == LVGroupListAdapter.CLICK_WHAT_MORE) { // 更多被点击
					mIsRefresh = false;
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}

		});
		listView.setAdapter(mListAdapter);

		mListItems = new ArrayList<LVGroupListAdapter.ListItem>();
	}

	// 根据选择的品牌，转换为指定格式的文本
	private String makeFollowUId(){
		String fuids = null;

		if(mListItems != null){
			for(int i=0; i<mListItems.size(); i++){
				if(mListItems.get(i).isSelect){
					String uid = mListItems.get(i).uid;
					if(uid != null){
						if(fuids == null){
							fuids = uid;
						}else{
							fuids += ","+uid;
						}
					}
				}
			}
		}else{
			return null;
		}

		return fuids;
	}

}
