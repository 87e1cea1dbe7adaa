/*
 * Lays out groups six to a ListView row. getCount returns the number of rows, the item count
 * divided by six and rounded up, and getView fills slot i of row p from item p*6+i, hiding every
 * slot past the end of the list. Tapping a slot's background image reports CLICK_WHAT_IMAGE with
 * that item's index in the full list through ClickAtCallback.
 */
package wj.pinke;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LVGroupJoinListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	// 用来导入布局
	private itemViewHolder holder;

	// 构造函数
	public LVGroupJoinListAdapter(Context c, ClickAtCallback clickAtCallback) {
		super();
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback = clickAtCallback;
	}
	
	// 显示的控件对应资源ID
	final int[] bgResIds = new int[]{R.id.listGroupJoinImage1, R.id.listGroupJoinImage2, 
			R.id.listGroupJoinImage3, R.id.listGroupJoinImage4, R.id.listGroupJoinImage5, R.id.listGroupJoinImage6};
	/**
	 * These id arrays and bgResIds are indexed by slot, 0 to 5; each needs ListItemCount entries
	 * because getView reads slot i from all three for i below ListItemCount.
	 */
	final int[] picResIds = new int[]{R.id.listGroupJoinPhoto1, R.id.listGroupJoinPhoto2, 
			R.id.listGroupJoinPhoto3, R.id.listGroupJoinPhoto4, R.id.listGroupJoinPhoto5, R.id.listGroupJoinPhoto6};
	final int[] nameResIds = new int[]{R.id.listGroupJoinName1, R.id.listGroupJoinName2, 
			R.id.listGroupJoinName3, R.id.listGroupJoinName4, R.id.listGroupJoinName5, R.id.listGroupJoinName6};

	// 团队列表数
	class ListItem {
		/**
		 * getView reads only name and logoUrl; id travels with the item for the caller.
		 */
		String id = null;
		String name = null;
		String logoUrl = null;
	}
	private ArrayList<ListItem> mItems = null;
    /**
     * Keeps the caller's list object and redraws; no has-more row exists in this adapter.
     */
    public void SetListItems(ArrayList<ListItem> items) {
    	mItems = items;
        notifyDataSetChanged();
    }
    
    public interface ClickAtCallback{
        void OnClick(int which, int index);
    }
    public final static int CLICK_WHAT_IMAGE = 1;
    public final static int CLICK_WHAT_MORE = 2;
    private ClickAtCallback mClickAtCallback = null;
    
	// 控件数据，每行显示的项数
	public final static int ListItemCount = 6;
	private class itemViewHolder{
		/**
		 * One view per slot, filled once when the row is inflated.
		 */
		ImageView[] bgImages = new ImageView[ListItemCount];
		ImageView[] picImages = new ImageView[ListItemCount];
		TextView[] nameTexts = new TextView[ListItemCount];
	}

	@Override
	public int getCount() {
		if (mItems == null) return 0;
		// Rounds up: 13 groups give (13+5)/6 = 3 rows, 12 give 2, and an empty list gives 0.
		return (mItems.size() + ListItemCount - 1) / ListItemCount;
	}

	@Override
	public Object getItem(int position) {
		if (mItems == null || position >= mItems.size()) return null;
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row looks up the 18 slot views once and keeps them in the tag; recycled rows reuse
		// them.
		if (convertView == null) {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_groupjoin, null);
				
			for (int i = 0; i < ListItemCount; ++i) {
				holder.bgImages[i] = (ImageView)convertView.findViewById(bgResIds[i]);
				holder.picImages[i] = (ImageView)convertView.findViewById(picResIds[i]);
				holder.nameTexts[i] = (TextView)convertView.findViewById(nameResIds[i]);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (itemViewHolder) convertView.getTag();
		}
		
		// 每行显示ListItemCount项，多余的位置隐藏
		int counts = (mItems.size() + ListItemCount - 1) / ListItemCount;
		if (position < counts && mItems != null) {
			// Row 2 starts at item 12; with 13 groups, slot 0 shows item 12 and slots 1 to 5 are
			// hidden.
			int index = position * ListItemCount;
			for (int i = 0; i < ListItemCount; ++i) {
				if (index < mItems.size()) {
					ListItem itemInfo = mItems.get(index);
					holder.bgImages[i].setVisibility(View.VISIBLE);
					holder.picImages[i].setVisibility(View.VISIBLE);
					holder.nameTexts[i].setVisibility(View.VISIBLE);
					
					holder.nameTexts[i].setText(itemInfo.name);
					AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.picImages[i], itemInfo.logoUrl);
					
					// Final copy so the listener reports this slot's index in the full list, not
					// the row position.
					final int itemindex = index;
					holder.bgImages[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mClickAtCallback != null) {
								mClickAtCallback.OnClick(CLICK_WHAT_IMAGE, itemindex);
							}
						}
					});
				} else {
					// A hidden slot keeps its old listener, but a GONE view receives no taps.
					holder.bgImages[i].setVisibility(View.GONE);
					holder.picImages[i].setVisibility(View.GONE);
					holder.nameTexts[i].setVisibility(View.GONE);
				}
				// Advances for every slot, hidden or not, so slot i always maps to item
				// position*6+i.
				++index;
			}
		}
		
		return convertView;
	}
}
