/*
 * Shows a paged list of brand stores, filtered by district, category, sort order and a typed
 * keyword. Every fetch passes through mHandler: message 1 builds a request from the current
 * filters and page number, reply 100 replaces or extends the rows, and reply 101 fills the
 * category names for the second drop-down. mIsReset decides whether the next reply replaces the
 * rows and restarts at page 1, and mNextPageNo advances after each non-empty page. Categories are
 * requested once, after the first brand-list reply. A drop-down pick goes through
 * showPopupDropListMenu to DropListSelect, which stores the filter and schedules a reset fetch.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupListActivity extends Activity
{
	private String mAreaId = null;
	private String mDid = null;
	private String mDName = null;
	private String mInputKey = null;
	/**
	 * Index picked in the third drop-down, sent as "type"; the start value 1 is the position of
	 * the second sort entry that drop-down offers.
	 */
	private int mSelectType = 1; // 排序方式
	/**
	 * Sent as "fl"; it is a position in mHangyeLeibNames, so it only lines up while that array
	 * keeps the all entry at index 0.
	 */
	private int mSelectChannel = 0; // 按栏目。0：全部类别
	private TextView mDrop1Text = null;
	private TextView mDrop2Text = null;
	private TextView mDrop3Text = null;
	private EditText mSearchEditView = null;

	/**
	 * Holds only the all entry until reply 101 rebuilds it; index 0 stays the all entry, so popup
	 * positions map straight to mSelectChannel.
	 */
	private String[] mHangyeLeibNames = { "全部类别" };

	// 下拉列表的数据
	ArrayList<String> mDropItems = new ArrayList<String>();

	// 消息处理Handler
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100 is the brand-list reply and 101 the category reply, from the NetworkMan objects
			// built in InterfaceBrandStoreList and InterfaceLeibie; arg1 holds the network status
			// and obj a ParsedData.
			if (msg.what == 100 || msg.what == 101) {
				// 关闭进度对话框
				PopupMenuMan.closePopupProgMenu();
				// The More loading image is hidden on every reply, including failures, so a failed
				// More click does not leave it spinning.
				mListAdapter.ShowMoreLoadingImage(false);

				int result = 0;
				// 判断网络返回值
				if (msg.arg1 == HttpDownloader.RET_OK) {
					MainDataMan.ParsedData retData = (MainDataMan.ParsedData) msg.obj;
					result = retData.result;

					if(msg.what == 100){
						if(result == 1 && retData.obj != null){
							// 还原缓存数据
							if (mIsReset) {
								// Only reset mode drops the old rows; otherwise the page is
								// appended after them.
								mListItems.clear();
							}
							@SuppressWarnings("unchecked")
							ArrayList<MainDataMan.ParsedBrandStoreInfo> retInfo = (ArrayList<MainDataMan.ParsedBrandStoreInfo>) retData.obj;
							int counts = retInfo.size();
							for (int i = 0; i < counts; i++) {
								// ListItem is an inner class of the adapter, so each row must be
								// created through the mListAdapter instance.
								LVGroupListAdapter.ListItem item = mListAdapter.new ListItem();
								MainDataMan.ParsedBrandStoreInfo dataItem = retInfo.get(i);
								item.id = dataItem.id;
								item.name = dataItem.group_name;
								item.logoUrl = dataItem.logo;
								mListItems.add(item);
							}

							// 计算是否存在More按钮
							boolean isMore = true;
							// A page shorter than 18 rows is taken as the last one. For example,
							// 18 rows keep More shown, while 7 rows hide it.
							if (counts < 18) {
								isMore = false;
							}
							// An empty page leaves the counter unchanged, so a later request asks
							// for the same page again.
							if (counts > 0) {
								mNextPageNo += 1;
							}
							// 设置ListView的列表数据. An empty reply is pushed too: in reset mode the
							// old rows disappear, and More goes once no further rows come.
							mListAdapter.SetListItems(mListItems, isMore);
						}else{
							// 返回一个缺省提示信息对话框
							NetworkMan.RetDefaultNotice(GroupListActivity.this, msg.arg1, result, retData.msg);
						}
						
						// Runs after the first brand-list reply with an OK network status, whether
						// or not the result was 1, so categories are fetched once.
						if(mIsFirst){
							mIsFirst = false;
							InterfaceLeibie();
						}

					}else if(msg.what == 101){
						if(result == 1 && retData.obj != null){
							@SuppressWarnings("unchecked")
									ArrayList<String> retInfo = (ArrayList<String>) retData.obj;
							int counts = retInfo.size();
							// Slot 0 is reserved for the all entry. For example, 3 names give an
							// array of length 4, with the names at 1 to 3.
							mHangyeLeibNames = new String[counts+1];
							mHangyeLeibNames[0] = getString(R.string.brandlist_all_leibie);
							for (int i = 0; i < counts; i++) {
								mHangyeLeibNames[1+i] = retInfo.get(i);
							}
						}
					}

				} else {
					// 返回一个缺省提示信息对话框
					NetworkMan.RetDefaultNotice(GroupListActivity.this, msg.arg1, result, null);
				}
				// A brand-list reply ends reset mode, so later More clicks append rows. The
				// category reply leaves it, since it may arrive before a new list's page 1.
				if (msg.what == 100) {
					mIsReset = false;
				}

			}else if (msg.what == 1) {
				// The flag shows the progress popup once per scheduled request; More clicks leave
				// it false and rely on the list's loading image instead.
				if (mIsShowNotice) {
					mIsShowNotice = false;
					PopupMenuMan.showPopupProgMenu(GroupListActivity.this, R.id.groupListRoot, getString(R.string.connect_loading));
				}

				// 启动链接。
				// 判断是否为重置模式
				if (mIsReset == true) {
					// A reset always restarts paging, so a new filter or search begins at page 1.
					mNextPageNo = 1; // 恢复页码
				} 
				String p = "" + mNextPageNo;

				// The keyword is read when the delayed message fires, not when the search icon was
				// tapped.
				mInputKey = mSearchEditView.getText().toString();
				InterfaceBrandStoreList(MainDataMan.g_mainDataMan.m_loginInfo.uid, mAreaId, mDid, 
						mInputKey, "" + mSelectChannel, "" + mSelectType, p);
			}

			super.handleMessage(msg);
		}
	};
	private boolean mIsFirst = true;

	private boolean mIsShowNotice = false; // 是否显示正在加载
	private boolean mIsReset = false; // 是否为重置模式
	private int mNextPageNo = 1; // 当前请求的页码

	// ListView列表数据
	ArrayList<LVGroupListAdapter.ListItem> mListItems = null;

	// ListView列表数据适配
	LVGroupListAdapter mListAdapter = null;


	/**
	 * Reads the areaId, did and dname extras and wires the three drop-downs, the search icon and
	 * the list. It then schedules the first fetch with reset off, since the list starts empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grouplist);

		Intent intent = this.getIntent();
		mAreaId = intent.getStringExtra("areaId");
		mDid = intent.getStringExtra("did");
		mDName = intent.getStringExtra("dname");

		// 设置组件的不同显示状态
		MyComboThreeLayoutView topRBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.groupListTopRBtnGroup);
		topRBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn01ResIds, MyComboThreeLayoutView.TopBtn01FocusResIds);
		MyComboThreeLayoutView topLBtnGroupView = (MyComboThreeLayoutView) findViewById(R.id.groupListTopLBtnGroup);
		topLBtnGroupView.SetComboRes(MyComboThreeLayoutView.TopBtn02ResIds, MyComboThreeLayoutView.TopBtn02FocusResIds);
		MyComboThreeLayoutView searchGroupView = (MyComboThreeLayoutView) findViewById(R.id.groupListSearchGroup);
		searchGroupView.SetComboRes(MyComboThreeLayoutView.SearchBg01ResIds, null);

		topLBtnGroupView.setOnClickListener(new View.OnClickListener() { // 左按钮
					public void onClick(View v) {
						GroupListActivity.this.finish();
					}
				});
		// Returns RESULT_OK, the same result onActivityResult passes up when a detail screen asks
		// to close the chain.
		topRBtnGroupView.setOnClickListener(new View.OnClickListener() { // 右工具
					public void onClick(View v) {
						setResult(RESULT_OK);
						GroupListActivity.this.finish();
					}
				});

		mDrop1Text = (TextView) findViewById(R.id.groupListDrop1Text);
		mDrop2Text = (TextView) findViewById(R.id.groupListDrop2Text);
		mDrop3Text = (TextView) findViewById(R.id.groupListDrop3Text);
		mDrop1Text.setText(mDName);
		mDrop2Text.setText(R.string.brandlist_all_leibie);

		//第一个下拉菜单
		RelativeLayout dropList1View = (RelativeLayout) findViewById(R.id.groupListDrop1);
		dropList1View.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断是否为空
				mDropItems = new ArrayList<String>();
				// District names come from shared MainDataMan data; if they are null the popup
				// opens empty. Positions here must match m_tempDidCodes, which DropListSelect
				// indexes.
				if(MainDataMan.g_mainDataMan.m_tempDidNames != null){
					for(int i=0; i<MainDataMan.g_mainDataMan.m_tempDidNames.length; i++){
						mDropItems.add(MainDataMan.g_mainDataMan.m_tempDidNames[i]);
					}
				}
				// 显示下拉列表
				showPopupDropListMenu(R.id.groupListDrop1, 0, mDropItems);
			}
		});

		RelativeLayout dropList2View = (RelativeLayout) findViewById(R.id.groupListDrop2);
		dropList2View.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDropItems = new ArrayList<String>();
				for(int i=0; i<mHangyeLeibNames.length; i++){
					mDropItems.add(mHangyeLeibNames[i]);
				}
				showPopupDropListMenu(R.id.groupListDrop2, 1, mDropItems);
			}
		});

		RelativeLayout dropList3View = (RelativeLayout) findViewById(R.id.groupListDrop3);
		dropList3View.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDropItems = new ArrayList<String>();
				mDropItems.add(getString(R.string.brandlist_sort1));
				mDropItems.add(getString(R.string.brandlist_sort2));
				showPopupDropListMenu(R.id.groupListDrop3, 2, mDropItems);
			}
		});

		mSearchEditView = (EditText) findViewById(R.id.groupListSearchEdit);
		ImageView searchButton = (ImageView) findViewById(R.id.groupListSearchIcon);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mIsShowNotice = true;
				mIsReset = true;
				// Asks NetworkMan to deliver message 1 to mHandler with 500 as the delay argument;
				// with reset on, the reply replaces the list from page 1.
				NetworkMan.WaitToStartTask(mHandler, 1, 500);
				PopupMenuMan.HideSoftKeyboard(GroupListActivity.this, mSearchEditView); // 关闭软键盘
			}
		});

		// 初始化列表
		InitListView();

		// 开始网络链接
		mIsShowNotice = true;
		// The first load has nothing to replace, so it runs without reset.
		mIsReset = false;
		NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}

	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("GroupList");// 统计页面通知
		super.onResume();
	}

	/**
	 * Detail screens are started with REQUEST_CODE_MAIN_CLOSE; their RESULT_OK closes this screen
	 * too and passes the same result to its caller.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MainDataMan.REQUEST_CODE_MAIN_CLOSE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			GroupListActivity.this.finish();
		}
	}

	// 获取品牌列表
	private void InterfaceBrandStoreList(String uid, String areaId, String did, String k, 
			String fl, String type, String p){

		// keys and values are parallel by index; a null keyword is sent as empty, and isImages
		// stays all zeros.
		String[] keys = { "uid", "a", "did", "k", "fl", "type", "p" };
		int[] isImages = new int[7];
		String[] values = new String[7];
		values[0] = uid;
		values[1] = areaId;
		values[2] = did;
		if (k != null) {
			values[3] = k;
		} else {
			values[3] = "";
		}
		values[4] = fl;
		values[5] = type;
		values[6] = p;

		new NetworkMan(mHandler, 100).StartConnect("brand_store_list", keys, values, isImages, 0);
	}

	// 获取行业列表类别名称
	private void InterfaceLeibie(){

		// The category request takes no parameters; its reply arrives as message 101.
		new NetworkMan(mHandler, 101).StartConnect("hangye_leibie", null, null, null, 0);
	}


	// 初始化ListView
	private void InitListView() {
		// 设置ListView
		ListView listView = (ListView) findViewById(R.id.groupListList);
		// Rows report taps by position in mListItems, which is the list the adapter was given.
		mListAdapter = new LVGroupListAdapter(this, false, new LVGroupListAdapter.ClickAtCallback() {

			// 列表项被点击
			@Override
			public void OnClick(int what, int index) {
				// index is the row position in mListItems.
				if (what == LVGroupListAdapter.CLICK_WHAT_IMAGE) { // 列表某项整体点击
					Intent intent = new Intent();
					intent.putExtra("bid", mListItems.get(index).id);
					intent.setClass(GroupListActivity.this, BrandDetailActivity.class);
					startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
				} else if (what == LVGroupListAdapter.CLICK_WHAT_MORE) { // 更多被点击
					// More appends the next page with no progress popup, because mIsShowNotice
					// stays false.
					mIsReset = false;
					NetworkMan.WaitToStartTask(mHandler, 1, 500);
				}
			}

		});
		listView.setAdapter(mListAdapter);

		// Filled by the handler and handed to the adapter on each brand-list reply.
		mListItems = new ArrayList<LVGroupListAdapter.ListItem>();
	}

	// 下拉列表菜单被点击选中。0：Did。1：行业类别。2：排序方式。
	public void DropListSelect(int type, int index) {
		if (type == 0) {
			mDrop1Text.setText(mDropItems.get(index));
			mDid = MainDataMan.g_mainDataMan.m_tempDidCodes[index];
		} else if (type == 1) {
			mDrop2Text.setText(mDropItems.get(index));
			mSelectChannel = index;
		} else if (type == 2) {
			mDrop3Text.setText(mDropItems.get(index));
			mSelectType = index;
		}
		// 启动刷新
		mIsShowNotice = true;
		mIsReset = true;
		NetworkMan.WaitToStartTask(mHandler, 1, 500);
	}

	// 显示下拉菜单
	public void showPopupDropListMenu(int rootResId, int type, ArrayList<String> textItems) {
		// 用于PopupWindow的View
		LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = layoutInflater.inflate(R.layout.popup_droplist, null);

		// 创建PopupWindow实例
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 设置ListView
		ListView listView = (ListView) contentView.findViewById(R.id.popupDropListList);
		lvDropListAdapter dropListAdapter = new lvDropListAdapter(contentView.getContext(), textItems, R.layout.list_droplist,
				new int[] { R.id.listDropListText });
		listView.setAdapter(dropListAdapter);

		// Copied to a final local so the item listener can pass it on to DropListSelect.
		final int theType = type;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				DropListSelect(theType, position);
			}

		});

		// 显示PopupWindow
		popupWindow.showAsDropDown(findViewById(rootResId));

	}

	// 下拉菜单列表数据适配
	public class lvDropListAdapter extends BaseAdapter
	{
		private ArrayList<String> mItems = null; // 列表数据
		private int mResource; // List Item layout
		private int[] valueViewID; // id
		private LayoutInflater mInflater; // 用于加载布局文件

		/**
		 * Keeps a copy of the view-id array, but getView reads only its first entry.
		 */
		public lvDropListAdapter(Context c, ArrayList<String> items, int resource, int[] to) {
			mResource = resource;
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mItems = items;
			valueViewID = new int[to.length];
			System.arraycopy(to, 0, valueViewID, 0, to.length);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 用此方法ListView每个项的数据
		private itemViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its holder as a tag, so only new rows are inflated.
			if (convertView != null) {
				// 有缓存则直接使用
				holder = (itemViewHolder) convertView.getTag();
			} else {
				// 无缓存则初始化
				convertView = mInflater.inflate(mResource, null); // 加载布局文件
				holder = new itemViewHolder();
				holder.textView = (TextView) convertView.findViewById(valueViewID[0]);
				convertView.setTag(holder);
			}
			holder.textView.setText(mItems.get(position));

			return convertView;
		}

		// 对应List Item layout
		private class itemViewHolder {
			TextView textView = null;
		}
	}

}
