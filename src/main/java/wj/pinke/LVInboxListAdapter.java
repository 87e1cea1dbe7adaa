/*
 * Shows one inbox entry per row with a name, a text, a time and a photo, plus an optional last row
 * that asks for more entries. SetListItems stores the list and triggers a redraw. getView reuses
 * rows through a holder stored in each row's tag and shows an entry for positions inside the list
 * and the more row for the position just past its end. Tapping the more row shows its loading
 * image and reports CLICK_WHAT_MORE through ClickAtCallback; ShowMoreLoadingImage or a new
 * SetListItems hides it again.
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

public class LVInboxListAdapter extends BaseAdapter {

	public final static int INBOX_TYPE_GROUP	= 0;
	public final static int INBOX_TYPE_USER		= 1;
	public final static int INBOX_TYPE_SYSTEM	= 2;

	public static final int CLICK_WHAT_MORE = 1;
	
	/**
	 * Reassigned on every getView call, so it is only meaningful while one row is being bound.
	 */
	private itemViewHolder holder;

	private LayoutInflater mInflater;
	private ClickAtCallback mClickAtCallback = null;

	/**
	 * Nine drawables handed to each row's MyComboNineLayoutView through SetComboRes.
	 */
	private final int [] mWhiteBoxResIds = new int [] {
			R.drawable.temp_nine01_01, R.drawable.temp_nine01_02, R.drawable.temp_nine01_03,
			R.drawable.temp_nine01_04, R.drawable.temp_nine01_05, R.drawable.temp_nine01_06,
			R.drawable.temp_nine01_07, R.drawable.temp_nine01_08, R.drawable.temp_nine01_09
	};
	
	private ArrayList<ListItem> mItems = null;
	private boolean mIsHasMore = false;
	
	/**
	 * Loading image of the last bound more row; null after SetListItems until a more row is bound
	 * again.
	 */
	private ImageView mMoreImageView = null;
	
	public LVInboxListAdapter(Context context, ClickAtCallback oClickAtCallback) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback = oClickAtCallback;
	}
	
	public boolean GetHasMore() {
		return mIsHasMore;
	}
	
	/**
	 * Keeps the caller's list by reference and drops the saved more image, since the redraw binds
	 * a new more row.
	 */
	public void SetListItems(int inBoxType, ArrayList<ListItem> items, boolean bIsHasMore) {
		mItems = items;
		mIsHasMore = bIsHasMore;
		mMoreImageView = null;
		notifyDataSetChanged();
	}
	
	public interface ClickAtCallback {
		public abstract void OnClick(int clickWhat, int clickItemIndex);
	}
	
	/**
	 * Does nothing while no more row has been bound since the last SetListItems.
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
			// With 10 entries and more data available there are 11 rows, position 10 being the
			// more row.
			if (mIsHasMore)
				return mItems.size() + 1;
			else
				return mItems.size();
		}
	}
	
	@Override
	public Object getItem(int position) {
		// Returns null for any position at or past the list's size, which includes the more row.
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
		
		if (convertView != null) {
			holder = (itemViewHolder)convertView.getTag();
		}
		else {
			// A new row looks up its views once, sets its nine background drawables and stores the
			// holder in its tag.
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_inbox, null);
			holder.listGroup = (MyComboNineLayoutView)convertView.findViewById(R.id.listInboxGroup);
			holder.moreGroup = (RelativeLayout)convertView.findViewById(R.id.listInboxMoreGroup);
			holder.moreImage = (ImageView)convertView.findViewById(R.id.listInboxMoreImage);
			holder.photoImage = (ImageView)convertView.findViewById(R.id.listInboxPhoto);
			holder.nameText = (TextView)convertView.findViewById(R.id.listInboxName);
			holder.textText = (TextView)convertView.findViewById(R.id.listInboxText);
			holder.timeText = (TextView)convertView.findViewById(R.id.listInboxTime);
			
			holder.listGroup.SetComboRes(mWhiteBoxResIds);
			convertView.setTag(holder);
		}
		
		//set item data
		if (position < mItems.size()) {
			// Row views are recycled, so each visibility is set again on every bind rather than
			// left from an earlier use.
			holder.listGroup.setVisibility(View.VISIBLE);
			holder.moreGroup.setVisibility(View.GONE);
			
			final ListItem itemInfo = mItems.get(position);
			// A null entry leaves the row's texts and photo as they were from the row's earlier
			// use.
			if (itemInfo != null) {
				
				// set nameText data.
				holder.nameText.setText(itemInfo.name);
				
				// set textText data
				holder.textText.setText(itemInfo.text);
				
				// set timeText data
				holder.timeText.setText(itemInfo.time);
				
				//set photoImage data
				holder.photoImage.setVisibility(View.VISIBLE);
				// The photo is made visible first and then hidden when loadBitmap returns false
				// for picUrl.
				if (!AsyncImageLoader.g_asyncImageLoader.
						loadBitmap(holder.photoImage, itemInfo.picUrl)) {
					holder.photoImage.setVisibility(View.GONE);
				}
			}
		}
		else {
			// Only position mItems.size() reaches here, which exists when the has-more flag added
			// the extra row.
			holder.listGroup.setVisibility(View.GONE);
			holder.moreGroup.setVisibility(View.VISIBLE);
			// Saved so a later ShowMoreLoadingImage call reaches this row's image.
			mMoreImageView = holder.moreImage;
			mMoreImageView.setVisibility(View.GONE);
			
			//set listener
			holder.moreGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					System.out.println("more click");
					// The loading image shows before the callback runs; the index argument is
					// always 0 for this click.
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
	 * One inbox entry; every field starts as null until a caller fills it.
	 */
	class ListItem
	{
		String id;
		String picUrl;
		String name;
		String text;
		String time;
		String tuid;
		String nickname;
		ListItem() {
			id = null;
			picUrl = null;
			name = null;
			text = null;
			time = null;
			tuid = null;
			nickname = null;
		}
	}
	
	/**
	 * Views of one row, looked up once at inflation and kept in the row's tag.
	 */
	private class itemViewHolder 
	{
		MyComboNineLayoutView listGroup;
		RelativeLayout moreGroup;
		ImageView moreImage;
		ImageView photoImage;
		TextView nameText;
		TextView textText;
		TextView timeText;
	}
}
