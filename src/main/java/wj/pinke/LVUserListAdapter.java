/*
 * Feeds a list view with rows that are either section titles or users with a name and photo, plus
 * one trailing "more" row when SetListItems is told that more data exists. getView reuses each row
 * layout through a cached holder and picks the row kind by showing or hiding three groups inside
 * it. The loading image of the bound "more" row is remembered so ShowMoreLoadingImage can toggle
 * it later. Tapping that row shows the image and reports CLICK_WHAT_MORE to the callback given at
 * construction.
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

public class LVUserListAdapter extends BaseAdapter {

	/**
	 * One row's data. For a title row, nickname holds the title text and photoUrl is not read.
	 */
	class ListItem{
		boolean		isTitle		=false;
		String		photoUrl 	=null;
		String		nickname	=null;
		String		uid			=null;
	}
	private		ArrayList<ListItem>	mItems	=null;
	private		boolean				mIsHasMore	=false;
	private		LayoutInflater		mInflater;
	/**
	 * Loading image of the most recently bound "more" row. SetListItems clears it so a row bound
	 * for the old list is not toggled.
	 */
	private		ImageView			mMoreImageView	=null;
	/**
	 * Reassigned on every getView call, so it carries no state from one row to the next.
	 */
	private		itemViewHolder 		holder;
	private class itemViewHolder {
		RelativeLayout	titleGroup;
		ImageView		photoImage;
		TextView		titleText;
		TextView		nameText;
		RelativeLayout	userGroup;
		RelativeLayout	moreGroup;
		ImageView		moreImage;
	}
	
	public static interface ClickAtCallback {     
        public void OnClick(int what, int arg);  
	}
	public static final int					CLICK_WHAT_MORE			=1;
	private	ClickAtCallback					mClickAtCallback		=null;
	
	
	public LVUserListAdapter(Context context, ClickAtCallback clickAtCallback) {
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClickAtCallback	=clickAtCallback;
	}

	public boolean GetHasMore() {
		return mIsHasMore;
	}
	
	/**
	 * Keeps the given list itself and redraws the view. When isMore is true, one extra row is
	 * added after the last item.
	 */
	public void SetListItems(ArrayList<ListItem> userList, boolean isMore) {
		mItems		=userList;
		mIsHasMore	=isMore;
		mMoreImageView	=null;
		notifyDataSetChanged();
	}
	
	public void ShowMoreLoadingImage(boolean isShow) {
		if (mMoreImageView!=null) {
		System.out.println("change more image: "+isShow);
			if (isShow==true)
				mMoreImageView.setVisibility(View.VISIBLE);
			else
				mMoreImageView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getCount() {
		// With more data, a 10-item list reports 11 rows, and position 10 is the "more" row.
		if (mItems==null)
			return 0;
		if (mIsHasMore==true)
			return mItems.size()+1;
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (mItems!=null && position<mItems.size())
			return mItems.get(position);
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
		} else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_user, null);
			
			holder.titleGroup =(RelativeLayout)convertView.findViewById(R.id.listUserTitleGroup);
			holder.userGroup =(RelativeLayout)convertView.findViewById(R.id.listUserUserGroup);
			holder.moreGroup =(RelativeLayout)convertView.findViewById(R.id.listUserMoreGroup);
			
			holder.moreImage =(ImageView)convertView.findViewById(R.id.listUserMoreImage);
			holder.titleText =(TextView)convertView.findViewById(R.id.listUserTitleText);
			holder.photoImage =(ImageView)convertView.findViewById(R.id.listUserPhoto);
			holder.nameText =(TextView)convertView.findViewById(R.id.listUserName);
			convertView.setTag(holder);
		}
		
		// Row views are reused across row kinds, so each branch sets the visibility of every group
		// it depends on.
		if (position<mItems.size()) {
			holder.moreGroup.setVisibility(View.GONE);
			ListItem itemInfo =mItems.get(position);
			if (itemInfo!=null) {
				if (itemInfo.isTitle) {
					holder.titleGroup.setVisibility(View.VISIBLE);
					holder.userGroup.setVisibility(View.GONE);
					holder.titleText.setText(itemInfo.nickname);
				} else {
					holder.titleGroup.setVisibility(View.GONE);
					holder.userGroup.setVisibility(View.VISIBLE);
					holder.nameText.setText(itemInfo.nickname);
					// When loadBitmap returns false, the default user icon is shown in the photo
					// view.
					if (!AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.photoImage, itemInfo.photoUrl)) {
						holder.photoImage.setImageResource(R.drawable.icon_user);
					}
				}
			}
		} else {
			holder.titleGroup.setVisibility(View.GONE);
			holder.userGroup.setVisibility(View.GONE);
			holder.moreGroup.setVisibility(View.VISIBLE);
			// The loading image starts hidden each time the "more" row is bound, and only a tap or
			// ShowMoreLoadingImage shows it.
			mMoreImageView =holder.moreImage;
			mMoreImageView.setVisibility(View.GONE);
			holder.moreGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("more click");
					ShowMoreLoadingImage(true);
					if (mClickAtCallback!=null)
						mClickAtCallback.OnClick(CLICK_WHAT_MORE, 0);
				}
			});
		}
		
		return convertView;
	}

}
