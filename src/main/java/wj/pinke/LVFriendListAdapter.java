/*
 * Feeds a friend list (photo, nickname, signature) to a ListView with an optional extra "more" row
 * at the end. getCount adds one row when the has-more flag is set; getView draws positions below
 * mItems.size() as friends inside a nine-part frame and the position after them as the more key.
 * Tapping the more row shows its loading image and reports CLICK_WHAT_MORE through
 * ClickAtCallback; friend rows set no click handler of their own here.
 */
package wj.pinke;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LVFriendListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	// 用来导入布局
	private itemViewHolder holder;

	// 构造函数
	public LVFriendListAdapter(Context c, ClickAtCallback clickAtCallback) {
		super();
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null callback is allowed; the more tap then only shows the loading image.
		mClickAtCallback = clickAtCallback;
	}
	
	// 形状
    private final int[] mWhiteBoxResIds =  {
    	R.drawable.temp_nine01_01,
    	R.drawable.temp_nine01_02,
    	R.drawable.temp_nine01_03,
    	R.drawable.temp_nine01_04,
    	R.drawable.temp_nine01_05,
    	R.drawable.temp_nine01_06,
    	R.drawable.temp_nine01_07,
    	R.drawable.temp_nine01_08,
    	R.drawable.temp_nine01_09,
    };

	// 好友列表数据
	class ListItem {
		String userId = null;
		String photoUrl = null;
		String nickname = null;
		String signature = null;
	}
	/**
	 * Null until SetListItems, and getCount gives 0 rows while it is.
	 */
	private ArrayList<ListItem> mItems = null;
	private boolean mIsHasMore = false;
	public boolean GetHasMore(){
		return mIsHasMore;
	}
    /**
     * Keeps the caller's list object, not a copy; the cached more image is dropped because the
     * rows are rebuilt.
     */
    public void SetListItems(ArrayList<ListItem> items, boolean isMore) {
    	mItems = items;
    	mIsHasMore = isMore;
    	
    	mMoreImageView = null; // 变换布局后指针就作废了
        notifyDataSetChanged();
    }
    
    public interface ClickAtCallback{
        void OnClick(int which, int index);
    }
    public final static int CLICK_WHAT_MORE = 1;
    private ClickAtCallback mClickAtCallback = null;
    
    // 更多的图片效果开关
    private ImageView mMoreImageView = null;
    /**
     * Does nothing until the more row has been drawn since the last SetListItems.
     */
    public void ShowMoreLoadingImage(boolean isShow){
    	if (mMoreImageView != null) {
    		System.out.println("change more image: " + isShow);
            if (isShow)
            	mMoreImageView.setVisibility(View.VISIBLE);
            else
            	mMoreImageView.setVisibility(View.GONE);
    	}
    }
    
	// 控件数据
	private class itemViewHolder{
		MyComboNineLayoutView listGroup;
	    RelativeLayout moreGroup;
	    ImageView moreImage;
	    
	    ImageView photoImage;
	    TextView nameText;
	    TextView signatureText;
	}

	@Override
	public int getCount() {
		if (mItems == null) return 0;
		// Example: 20 friends with more set give 21 rows, with the more row at position 20.
		return mIsHasMore ? mItems.size() + 1 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (mItems == null || position >= mItems.size()) return null;
		// Null for the more row, whose position equals mItems.size().
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (itemViewHolder) convertView.getTag();
		} else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_friend, null);
			
			holder.listGroup = (MyComboNineLayoutView)convertView.findViewById(R.id.listFriendGroup);
			holder.moreGroup = (RelativeLayout)convertView.findViewById(R.id.listFriendMoreGroup);
			holder.moreImage = (ImageView)convertView.findViewById(R.id.listFriendMoreImage);

			holder.photoImage = (ImageView)convertView.findViewById(R.id.listFriendPhoto);
			holder.nameText = (TextView)convertView.findViewById(R.id.listFriendName);
			holder.signatureText = (TextView)convertView.findViewById(R.id.listFriendSignature);
			
			// The frame drawables are applied only when a row is first inflated; recycled rows
			// keep them.
			holder.listGroup.SetComboRes(mWhiteBoxResIds);
			
			convertView.setTag(holder);
		}
		
		// 数据项，否则为“更多”项
		if (position < mItems.size()) {
			holder.listGroup.setVisibility(View.VISIBLE);
			holder.moreGroup.setVisibility(View.GONE);
			
			ListItem itemInfo = mItems.get(position);
			if (itemInfo != null) {
				holder.nameText.setText(itemInfo.nickname);
				holder.signatureText.setText(itemInfo.signature);
				// The photo view is never hidden here, so a failed load leaves whatever the view
				// showed before.
				AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.photoImage, itemInfo.photoUrl);
			}
		} else {
			holder.listGroup.setVisibility(View.GONE);
			holder.moreGroup.setVisibility(View.VISIBLE);
			
            // Points the field at this row's image and starts it hidden each time the more row is
            // drawn.
            mMoreImageView = holder.moreImage;
            mMoreImageView.setVisibility(View.GONE);
            
            holder.moreGroup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	System.out.println("more click");
                	ShowMoreLoadingImage(true);
					if (mClickAtCallback != null) {
						mClickAtCallback.OnClick(CLICK_WHAT_MORE, 0);
					}
                }
            });
		}
		
		return convertView;
	}
}
