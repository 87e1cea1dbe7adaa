/*
 * Shows a flat list of groups two to a row in an Android list, with an optional last row that asks
 * for more data. A caller hands in the item list through SetListItems, which triggers a redraw.
 * getCount turns the item count into a row count, and getView inflates or reuses a row, fills both
 * slots from consecutive items and sets click listeners. Taps on a slot's background, on its
 * select mark or on the more row reach ClickAtCallback with a CLICK_WHAT code and the item's index
 * in the flat list. The more row's loading image is remembered so that ShowMoreLoadingImage can
 * toggle it later.
 */
package wj.pinke;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LVGroupListAdapter extends BaseAdapter {
	
	/**
	 * Number of items placed side by side in one row; the holder arrays and the four resource id
	 * arrays must each have this many entries.
	 */
	public static final int ListItemCount = 2;
	/**
	 * Codes passed as clickWhat to ClickAtCallback, telling which part of a row was tapped.
	 */
	public static final int CLICK_WHAT_IMAGE = 1;
	public static final int CLICK_WHAT_SELECT = 2;
	public static final int CLICK_WHAT_MORE = 3;
	
	/**
	 * Reassigned on every getView call, so it only describes the row being bound during that call.
	 */
	private itemViewHolder holder;
	
	private LayoutInflater mInflater;
	private ClickAtCallback mClickAtCallback = null;
	/**
	 * Parallel id tables: entry i finds the views of slot i inside an inflated row.
	 */
	final int [] bgResIds = new int[] {
			R.id.listGroupBG1, R.id.listGroupBG2
	};
	final int [] picResIds = new int[] {
			R.id.listGroupPhoto1, R.id.listGroupPhoto2
	};
	final int [] nameResIds = new int[] {
			R.id.listGroupName1, R.id.listGroupName2
	};
	final int [] selResIds = new int[] {
			R.id.listGroupSel1, R.id.listGroupSel2
	};
	
	/**
	 * When false, every select mark is hidden and no select click is ever reported.
	 */
	private boolean mHasSelect = true;
	private ArrayList<ListItem> mItems = null;
	private boolean mIsHasMore = false;
	
	/**
	 * Loading image of the most recently bound more row; null until such a row is bound.
	 */
	private ImageView mMoreImageView = null;
	
	public LVGroupListAdapter(Context context, boolean bHasSel, ClickAtCallback oClickAtCallback) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHasSelect = bHasSel;
		mClickAtCallback = oClickAtCallback;
	}
	
	/**
	 * Keeps the caller's list by reference and forgets the old more image, because the redraw
	 * rebinds a fresh more row.
	 */
	public void SetListItems(ArrayList<ListItem> items, boolean bIsHasMore) {
		mItems = items;
		mIsHasMore = bIsHasMore;
		mMoreImageView = null;
		notifyDataSetChanged();
	}
	
	public interface ClickAtCallback {
		public abstract void OnClick(int clickWhat, int clickItemIndex);
	}
	
	/**
	 * Has no effect until getView has bound a more row after the last SetListItems.
	 */
	public void ShowMoreLoadingImage(boolean bShow) {
		if (mMoreImageView != null) {
			System.out.println("change more image: " + bShow);
			if (bShow)
				mMoreImageView.setVisibility(View.VISIBLE);
			else
				mMoreImageView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getCount() {
		if (mItems == null)
			return 0;
		else {
			// Rounds the item count up to whole rows; for example, 5 items give (5 + 1) / 2 = 3
			// rows, and 4 rows when the more row is added.
			int itemCount = (mItems.size() + ListItemCount - 1) / ListItemCount;
			if (mIsHasMore)
				itemCount++;
			return itemCount;
		}
	}
	
	@Override
	public Object getItem(int position) {
		// Looks up mItems directly by the given position and returns null at or past the list's
		// end.
		if (mItems != null && position < mItems.size()) {
			return mItems.get(position);
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row gets its views looked up once and stored in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_group, null);
			holder.listGroup = (LinearLayout)convertView.findViewById(R.id.listGroupGroup);
			holder.moreGroup = (RelativeLayout)convertView.findViewById(R.id.listGroupMoreGroup);
			holder.moreImage = (ImageView)convertView.findViewById(R.id.listGroupMoreImage);
			for(int i = 0; i < ListItemCount; i++) {
				holder.picImages[i] = (ImageView)convertView.findViewById(picResIds[i]);
				holder.bgImages[i] = (ImageView)convertView.findViewById(bgResIds[i]);
				holder.nameTexts[i] = (TextView)convertView.findViewById(nameResIds[i]);
				holder.selImages[i] = (ImageView)convertView.findViewById(selResIds[i]);
			}
			convertView.setTag(holder);
		}
		else {
			holder = (itemViewHolder)convertView.getTag();
		}
		
		// Rows below this count show items; the row at this count is the more row. With 5 items,
		// rows 0 to 2 show items and row 3 is the more row.
		int groupItemCount = (mItems.size() + ListItemCount - 1) / ListItemCount;
		if (position < groupItemCount) {
			holder.listGroup.setVisibility(View.VISIBLE);
			holder.moreGroup.setVisibility(View.GONE);
			
			if (mItems != null) {
				
				// First flat item index of this row; row 2 starts at item 4.
				int index = position * ListItemCount;
				
				for(int i = 0; i < ListItemCount; i++, index++) {
					
					// A slot past the list's end hides all its views, as the second slot of the
					// last row does when the item count is odd.
					if (index < mItems.size()) {
						
						final ListItem itemInfo = mItems.get(index);
						holder.bgImages[i].setVisibility(View.VISIBLE);
						holder.picImages[i].setVisibility(View.VISIBLE);
						holder.nameTexts[i].setVisibility(View.VISIBLE);
						
						//set picImage
						if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.picImages[i], itemInfo.logoUrl)) {
							// The picture is hidden whenever loadBitmap returns false for this
							// item's logo URL.
							holder.picImages[i].setVisibility(View.GONE);
						}
						
						//set nameText
						holder.nameTexts[i].setText(itemInfo.name);
						
						if (mHasSelect) {
							holder.selImages[i].setVisibility(View.VISIBLE);
							//set selImage
							if(itemInfo.isSelect) {
								// sel02_02 marks a selected item, sel02_01 an unselected one.
								holder.selImages[i].setImageResource(R.drawable.sel02_02);
							}
							else {
								holder.selImages[i].setImageResource(R.drawable.sel02_01);
							}
							// Listeners are replaced on each bind, so a recycled row reports the
							// index of the item it now shows, not an earlier one.
							final int selectindex = index;
							holder.selImages[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (mClickAtCallback != null)
										mClickAtCallback.OnClick(CLICK_WHAT_SELECT, selectindex);
								}
							});
						}
						else {
							holder.selImages[i].setVisibility(View.GONE);
						}
						
						// Tapping the slot background reports CLICK_WHAT_IMAGE with the flat item
						// index.
						final int itemindex = index;
						holder.bgImages[i].setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (mClickAtCallback != null)
									mClickAtCallback.OnClick(CLICK_WHAT_IMAGE, itemindex);
							}
						});
					}
					else {
						holder.bgImages[i].setVisibility(View.GONE);
						holder.picImages[i].setVisibility(View.GONE);
						holder.nameTexts[i].setVisibility(View.GONE);
						holder.selImages[i].setVisibility(View.GONE);
					}
				}
			}
		}
		else {
			// The row past all item rows hides the item group and shows the more group.
			holder.listGroup.setVisibility(View.GONE);
			holder.moreGroup.setVisibility(View.VISIBLE);
			// Remembered so ShowMoreLoadingImage can reach this row's image after a tap.
			mMoreImageView = holder.moreImage;
			mMoreImageView.setVisibility(View.GONE);
			
			//set listener
			holder.moreGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("more click");
					// The loading image becomes visible before the callback runs; the item index
					// sent with CLICK_WHAT_MORE is always 0.
					ShowMoreLoadingImage(true);
					if (mClickAtCallback != null)
						mClickAtCallback.OnClick(CLICK_WHAT_MORE, 0);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * One group entry; fields start as null and unselected until a caller fills them.
	 */
	class ListItem
	{
		String id;
		String name;
		String logoUrl;
		String uid;
		boolean isSelect;
		ListItem() {
			id = null;
			name = null;
			logoUrl = null;
			uid = null;
			isSelect = false;
		}
	}
	
	/**
	 * Views of one row, looked up once at inflation and kept in the row's tag.
	 */
	private class itemViewHolder 
	{
		LinearLayout listGroup;
		RelativeLayout moreGroup;
		ImageView moreImage;
		
		ImageView[] bgImages = new ImageView[ListItemCount];
		ImageView[] picImages = new ImageView[ListItemCount];
		TextView[] nameTexts = new TextView[ListItemCount];
		ImageView[] selImages = new ImageView[ListItemCount];
	}
}
