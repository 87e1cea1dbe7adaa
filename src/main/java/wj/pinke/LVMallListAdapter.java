/*
 * Shows one mall entry per row with a name, two text lines and an optional logo, plus an optional
 * last row that asks for more entries. SetListItems stores the list and triggers a redraw. getView
 * reuses rows through a holder kept in each row's tag, shows an entry for positions inside the
 * list and the more row for the position just past its end. Tapping the more row shows its loading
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

public class LVMallListAdapter extends BaseAdapter {

	public static final int CLICK_WHAT_MORE = 1;
	
	/**
	 * Reassigned on every getView call, so it is only meaningful while one row is being bound.
	 */
	private itemViewHolder holder;

	private LayoutInflater mInflater;
	private ClickAtCallback mClickAtCallback = null;

	/**
	 * Nine drawables handed to each new row's MyComboNineLayoutView through SetComboRes.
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
	
	public LVMallListAdapter(Context context, ClickAtCallback oClickAtCallback) {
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
			// With 6 entries and more data available there are 7 rows, position 6 being the more
			// row.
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
			convertView = mInflater.inflate(R.layout.list_mall, null);
			holder.listGroup = (MyComboNineLayoutView)convertView.findViewById(R.id.listMallGroup);
			holder.moreGroup = (RelativeLayout)convertView.findViewById(R.id.listMallMoreGroup);
			holder.moreImage = (ImageView)convertView.findViewById(R.id.listMallMoreImage);
			holder.photoImage = (ImageView)convertView.findViewById(R.id.listMallPhoto);
			holder.nameText = (TextView)convertView.findViewById(R.id.listMallName);
			holder.text1Text = (TextView)convertView.findViewById(R.id.listMallNeedPoint);
			holder.text2Text = (TextView)convertView.findViewById(R.id.listMallValidity);
			
			holder.listGroup.SetComboRes(mWhiteBoxResIds);
			convertView.setTag(holder);
		}
		
		//set item data
		if (position < mItems.size()) {
			// Visibility is set again on each bind because the row may be a recycled more row.
			holder.listGroup.setVisibility(View.VISIBLE);
			holder.moreGroup.setVisibility(View.GONE);
			
			final ListItem itemInfo = mItems.get(position);
			// A null entry leaves the row's texts and logo as they were from the row's earlier
			// use.
			if (itemInfo != null) {
				
				// set nameText data.
				holder.nameText.setText(itemInfo.name);
				
				// set text1Text data
				holder.text1Text.setText(itemInfo.text1);
				
				// set text2Text data
				holder.text2Text.setText("" + itemInfo.text2);
				
				//set photoImage data
				if (itemInfo.logoUrl != null && itemInfo.logoUrl.length() > 1) {
					// The logo is loaded only when logoUrl holds at least two characters; a null,
					// empty or one-character URL hides the image.
					holder.photoImage.setVisibility(View.VISIBLE);
					AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.photoImage, itemInfo.logoUrl);
				} else {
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
	 * One mall entry; only logoUrl, name, text1 and text2 are shown by getView, and a null text2
	 * is shown as the text null because of the string concatenation.
	 */
	class ListItem
	{
		String logoUrl;
		String name;
		String text1;
		String text2;
		String goodid;
		String gooddesc;
		String imageUrl;
		String startTime;
		String endTime;
		int needpoint;
		ListItem() {
			logoUrl = null;
			name = null;
			text1 = null;
			text2 = null;
			goodid = null;
			gooddesc = null;
			startTime = null;
			endTime = null;
			imageUrl = null;
			needpoint = 0;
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
		TextView text1Text = null;
		TextView text2Text = null;
	}
}
