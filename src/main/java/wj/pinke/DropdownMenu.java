/*
 * Builds a modal dropdown that shows a list of strings under an anchor view, and raises it above
 * the anchor when the anchor sits in the lower half of the screen. lvDropListAdapter draws each
 * string into a list_droplist row. Tapping a row dismisses the popup and reports the row's index
 * to the callback.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class DropdownMenu
{
	/**
	 * posy is the anchor's vertical position, compared against half of LogoActivity.gScreenHeight.
	 * In the lower half, the list's full height is capped at the space left after the title and
	 * extra margins, and offsetY lifts the popup by its height. For example, if dip2px doubled its
	 * input, with posy 900, 5 items need 5*61=305 of the 900-100-40=760 available, so offsetY is
	 * 305+40+8=353. With 20 items, 1220 exceeds 760, so the height is clamped to 760 and offsetY
	 * becomes 800.
	 */
	public void showPopupDropListMenu(final Activity theActivity,
			int rootResId, int posy, ArrayList<String> textItems,
			final PopupMenuMan.ClickItemCallback itemCallback)
	{
		int optionHeight = LogoActivity.dip2px(30)+1;
		int menuHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		int extraHeight = LogoActivity.dip2px(20);
		int titleHeight = LogoActivity.dip2px(50);
		int offsetY = 0;
		if (posy > LogoActivity.gScreenHeight/2)
		{
			menuHeight = optionHeight * textItems.size();
			if (menuHeight > (posy-titleHeight-extraHeight))
			{
				menuHeight = posy-titleHeight-extraHeight;
				offsetY = menuHeight + extraHeight;
			}
			else
			{
				offsetY = menuHeight + extraHeight + LogoActivity.dip2px(4);
				menuHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
		LayoutInflater mLayoutInflater = (LayoutInflater)theActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = mLayoutInflater.inflate(R.layout.popup_droplist, null);
		// The focusable flag makes the popup take touches, so outside taps and the back key reach
		// it.
		final PopupWindow popupWindow = new PopupWindow(menuView, 
				ViewGroup.LayoutParams.WRAP_CONTENT, menuHeight, true);
		
        BitmapDrawable dw = new BitmapDrawable();
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
		
		ListView listView = (ListView)menuView.findViewById(R.id.popupDropListList);
		lvDropListAdapter dropListAdapter = new lvDropListAdapter(menuView.getContext(), textItems, 
				R.layout.list_droplist, new int[]{R.id.listDropListText});
		listView.setAdapter(dropListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				popupWindow.dismiss();
				// The callback is optional, and it always gets null as its second argument.
				if (itemCallback != null)
					itemCallback.OnItemClick(index, null);
			}
		});
        // A negative y offset moves the popup up from its usual place below the anchor; offsetY
        // stays 0 in the upper half.
        popupWindow.showAsDropDown(theActivity.findViewById(rootResId),
        		0, - offsetY);
	}
	
	private class itemViewHolder
	{
		TextView textView = null;
	}
	
	/**
	 * Only the first id in valueViewID is used; it names the TextView in each row.
	 */
	public class lvDropListAdapter extends BaseAdapter
	{

		private int mResource = 0;
		private LayoutInflater mInflater = null;
		private ArrayList<String> mItems = null;
		private int[] valueViewID;
		private itemViewHolder holder;
		
		public lvDropListAdapter(Context context, ArrayList<String> items,
	            int resource, int[] to)
	    {
			mResource = resource;
		    mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mItems = items;
	        // The ids are copied, so later changes to the caller's array do not affect the
	        // adapter.
	        valueViewID = new int[to.length];
	        System.arraycopy(to, 0, valueViewID, 0, to.length);
	    }

		@Override
		public int getCount()
		{
			return mItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row keeps its holder in its tag, so findViewById runs only when a row is
			// first inflated. The holder field is reused on every call.
			if (convertView != null)
				holder = (itemViewHolder)convertView.getTag();
			else
			{
			    convertView = mInflater.inflate(mResource, null);
				holder = new itemViewHolder();
				holder.textView = (TextView)convertView.findViewById(valueViewID[0]);
				convertView.setTag(holder);
			}
			holder.textView.setText(mItems.get(position));
			
			return convertView;
		}
	}
}
