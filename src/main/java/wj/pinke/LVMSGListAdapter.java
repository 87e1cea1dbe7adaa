/*
 * Shows a conversation as message bubbles, each on the left or the right side of its row, with an
 * optional more row at the top that asks for earlier messages. SetListItems stores the list and
 * triggers a redraw. getView shifts each position by one while the more row exists, so position 0
 * is the more row and position p shows message p - 1. Left bubbles use the white nine-part
 * background and show the sender photo; right bubbles use the green background and show only text
 * and time. Tapping the more row shows its loading image and reports CLICK_WHAT_MORE through
 * ClickAtCallback.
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

public class LVMSGListAdapter extends BaseAdapter {

	public static final int CLICK_WHAT_MORE = 1;
	
	/**
	 * Reassigned on every getView call, so it only describes the row being bound during that call.
	 */
	private itemViewHolder holder;

	private LayoutInflater mInflater;
	private ClickAtCallback mClickAtCallback = null;

	/**
	 * Nine drawables for left bubbles, set on each new row's left MyComboNineLayoutView.
	 */
	private final int [] mWhiteBoxResIds = new int [] {
			R.drawable.temp_nine02_01, R.drawable.temp_nine02_02, R.drawable.temp_nine02_03,
			R.drawable.temp_nine02_04, R.drawable.temp_nine02_05, R.drawable.temp_nine02_06,
			R.drawable.temp_nine02_07, R.drawable.temp_nine02_08, R.drawable.temp_nine02_09
	};
	/**
	 * Nine drawables for right bubbles, set on each new row's right MyComboNineLayoutView.
	 */
	private final int [] mGreenBoxResIds = new int [] {
			R.drawable.temp_nine03_01, R.drawable.temp_nine03_02, R.drawable.temp_nine03_03,
			R.drawable.temp_nine03_04, R.drawable.temp_nine03_05, R.drawable.temp_nine03_06,
			R.drawable.temp_nine03_07, R.drawable.temp_nine03_08, R.drawable.temp_nine03_09
	};
	
	private ArrayList<ListItem> mItems = null;
	private boolean mIsHasMore = false;
	
	/**
	 * Loading image of the last bound more row; null after SetListItems until the top row is bound
	 * again.
	 */
	private ImageView mMoreImageView = null;
	
	public LVMSGListAdapter(Context context, ClickAtCallback oClickAtCallback) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback = oClickAtCallback;
	}
	
	public boolean GetHasMore() {
		return mIsHasMore;
	}
	
	/**
	 * Keeps the caller's list by reference and drops the saved more image, since the redraw
	 * rebinds the top row.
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
	 * Has no effect until getView has bound the more row after the last SetListItems.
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
			// The extra row counts at the top: 3 messages with more data give 4 rows, positions 1
			// to 3 showing messages 0 to 2.
			if (mIsHasMore)
				return mItems.size() + 1;
			else
				return mItems.size();
		}
	}
	
	@Override
	public Object getItem(int position) {
		// Positions count the "more" row at 0, as in getView.
		int index = mIsHasMore ? position - 1 : position;
		if (mItems != null && index >= 0 && index < mItems.size()) {
			return mItems.get(index);
		}
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView != null) {
			holder = (itemViewHolder)convertView.getTag();
		}
		else {
			// A new row looks up both bubble layouts once, gives each its own nine drawables and
			// stores the holder in its tag.
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_msg, null);
			holder.listLeftGroup = (RelativeLayout)convertView.findViewById(R.id.listMsgLeftGroup);
			holder.listRightGroup = (RelativeLayout)convertView.findViewById(R.id.listMsgRightGroup);
			holder.moreGroup = (RelativeLayout)convertView.findViewById(R.id.listMsgMoreGroup);
			holder.moreImage = (ImageView)convertView.findViewById(R.id.listMsgMoreImage);
			holder.leftTextGroup = (MyComboNineLayoutView)convertView.findViewById(R.id.listMsgLeftTextGroup);
			holder.rightTextGroup = (MyComboNineLayoutView)convertView.findViewById(R.id.listMsgRightTextGroup);
			holder.leftPhoto = (ImageView)convertView.findViewById(R.id.listMsgLeftPhoto);
			holder.leftText = (TextView)convertView.findViewById(R.id.listMsgLeftText);
			holder.rightText = (TextView)convertView.findViewById(R.id.listMsgRightText);
			holder.leftTime = (TextView)convertView.findViewById(R.id.listMsgLeftTime);
			holder.rightTime = (TextView)convertView.findViewById(R.id.listMsgRightTime);
			
			holder.leftTextGroup.SetComboRes(mWhiteBoxResIds);
			holder.rightTextGroup.SetComboRes(mGreenBoxResIds);
			convertView.setTag(holder);
		}
		
		//set item data
		int index = position;
		// Shifts past the more row; with more data, position 0 becomes -1 and selects the more row
		// below.
		if (mIsHasMore)
			index = position - 1;
		
		if (index >= 0) {
			// The side groups are not touched here; the branch below sets them from isLeft.
			holder.moreGroup.setVisibility(View.GONE);
			final ListItem itemInfo = mItems.get(index);
			if (itemInfo != null) {
				
				// Both side groups are set on each bind because a recycled row may last have shown
				// the other side or the more row.
				if (itemInfo.isLeft) {
					holder.listLeftGroup.setVisibility(View.VISIBLE);
					holder.listRightGroup.setVisibility(View.GONE);
					
					// set leftText data.
					holder.leftText.setText(itemInfo.text);
					
					// set leftTime data
					holder.leftTime.setText(itemInfo.time);
					
					//set leftPhoto data
					AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.leftPhoto, itemInfo.photoUrl);
				}
				else {
					// Right bubbles show no photo, so only text and time are set.
					holder.listLeftGroup.setVisibility(View.GONE);
					holder.listRightGroup.setVisibility(View.VISIBLE);
					
					// set rightText data.
					holder.rightText.setText(itemInfo.text);
					
					// set rightTime data
					holder.rightTime.setText(itemInfo.time);
				}
			}
		}
		else {
			// Both bubbles are hidden so the top row shows only the more group.
			holder.listLeftGroup.setVisibility(View.GONE);
			holder.listRightGroup.setVisibility(View.GONE);
			holder.moreGroup.setVisibility(View.VISIBLE);
			// Saved so a later ShowMoreLoadingImage call reaches this row's image.
			mMoreImageView = holder.moreImage;
			mMoreImageView.setVisibility(View.GONE);
			
			//set listener
			holder.moreGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("more click");
					// The loading image shows before the callback runs; the index sent with
					// CLICK_WHAT_MORE is always 0.
					ShowMoreLoadingImage(true);
					if (mClickAtCallback != null) {
						mClickAtCallback.OnClick(CLICK_WHAT_MORE, 0);
					}
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * One message; isLeft starts true, so an entry shows on the left unless a caller sets it
	 * false.
	 */
	class ListItem
	{
		int id;
		String text;
		String time;
		String photoUrl;
		boolean isLeft;
		ListItem() {
			id = 0;
			text = null;
			time = null;
			photoUrl = null;
			isLeft = true;
		}
	}
	
	/**
	 * Views of one row holding both bubble sides and the more group, looked up once and kept in
	 * the row's tag.
	 */
	private class itemViewHolder 
	{
		RelativeLayout listLeftGroup;
		RelativeLayout listRightGroup;
		RelativeLayout moreGroup;
		ImageView moreImage;
		MyComboNineLayoutView leftTextGroup;
		MyComboNineLayoutView rightTextGroup;
		ImageView leftPhoto;
		TextView leftText;
		TextView rightText;
		TextView leftTime;
		TextView rightTime;
	}
}
