/*
 * Feeds blog posts to a ListView, with an optional extra "more" row at the end. SetListItems swaps
 * in the list and the has-more flag; getCount adds one row when the flag is set, and getView draws
 * every position below mItems.size() as a post and the position after them as the more key. Taps
 * on a post's comment or forward area, and on the more row, go to the ClickAtCallback with a
 * CLICK_WHAT_ code and the post index, or 0 for more. The more row's loading image is kept in
 * mMoreImageView so the caller can hide it through ShowMoreLoadingImage once the next page is in.
 */
package wj.pinke;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LVBlogListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	// 用来导入布局
	private itemViewHolder holder;

	// 构造函数
	private boolean mIsShowPhoto = true; // 是否显示文章类型图标
	/**
	 * With isShowPhoto false the photo group is hidden on every post row; a null callback makes
	 * all taps do nothing.
	 */
	public LVBlogListAdapter(Context c, boolean isShowPhoto, ClickAtCallback clickAtCallback) {
		super();
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIsShowPhoto = isShowPhoto;
		mClickAtCallback = clickAtCallback;
	}

	// 榜样列表数
	class ListItem {
		/**
		 * getView reads only name, content, comefrom, commentNum, forwardNum, photoImageUrl,
		 * contentImageUrl and contentTime; the other fields ride along with the item for the
		 * caller's use.
		 */
		int id = 0;
		String wbid = null;			// 文章id
		String brandid = null;		// 榜样id
		int wbtype = 0;
		int brandtype = 0;
		String uid = null;
		String photoImageUrl = null;
		String contentImageUrl = null;
		String name = null;
		String content = null;
		String contentTime = null;
		int commentNum = 0;
		int forwardNum = 0;
		String insertTime = null;
		int sourcefrom = 0;
		String comefrom = null;
		String starttime = null;
		String endtime = null;
	}
	/**
	 * Null until SetListItems is first called, and getCount reports 0 rows while it is.
	 */
	private ArrayList<ListItem> mItems = null;
	private boolean mIsHasMore = false;
	public boolean GetHasMore(){
		return mIsHasMore;
	}
    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to that list show
     * after the next notifyDataSetChanged.
     */
    public void SetListItems(ArrayList<ListItem> items, boolean isMore) {
    	mItems = items;
    	mIsHasMore = isMore;
    	
    	// getView stores the image again the next time it draws the more row.
    	mMoreImageView = null; // 变换布局后指针就作废了
        notifyDataSetChanged();
    }
    
    public interface ClickAtCallback{
        void OnClick(int which, int index);
    }
    /**
     * Values passed as the which argument of OnClick.
     */
    public final static int CLICK_WHAT_COMMENT = 1;
    public final static int CLICK_WHAT_FORWARD = 2;
    public final static int CLICK_WHAT_MORE = 3;
    private ClickAtCallback mClickAtCallback = null;
    
    // 更多的图片效果开关
    private ImageView mMoreImageView = null;
    /**
     * Does nothing until the more row has been drawn since the last SetListItems, since the field
     * is null until then.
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
	    RelativeLayout listGroup;
	    RelativeLayout moreGroup;
	    ImageView moreImage;
	    
	    RelativeLayout photoGroup;
	    ImageView photoImage;
	    ImageView contentImage;
	    TextView contentName;
	    TextView contentText;
	    TextView contentTime;
	    
	    TextView comefromText;
	    
	    RelativeLayout commentGroup;
	    RelativeLayout forwardGroup;
	    
	    TextView commentText;
	    TextView forwardText;
	}

	@Override
	public int getCount() {
		if (mItems == null) return 0;
		// Example: 10 posts with more set give 11 rows, and row 10 is the more row; without more
		// the count is 10.
		return mIsHasMore ? mItems.size() + 1 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// The more row's position equals mItems.size(), so it yields null here.
		if (mItems == null || position >= mItems.size()) return null;
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has its holder in the tag; only a new row is inflated and has its
		// views looked up once.
		if (convertView != null) {
			holder = (itemViewHolder) convertView.getTag();
		} else {
			holder = new itemViewHolder();
			convertView = mInflater.inflate(R.layout.list_blog, null);
			
			holder.listGroup = (RelativeLayout)convertView.findViewById(R.id.listBlogGroup);
			holder.moreGroup = (RelativeLayout)convertView.findViewById(R.id.listBlogMoreGroup);
			holder.moreImage = (ImageView)convertView.findViewById(R.id.listBlogMoreImage);

			holder.photoGroup = (RelativeLayout)convertView.findViewById(R.id.listBlogContentPhotoGroup);
			holder.photoImage = (ImageView)convertView.findViewById(R.id.listBlogContentPhoto);
			holder.contentImage = (ImageView)convertView.findViewById(R.id.listBlogContentImage);
			holder.contentName = (TextView)convertView.findViewById(R.id.listBlogContentName);
			holder.contentText = (TextView)convertView.findViewById(R.id.listBlogContentText);
			holder.contentTime = (TextView)convertView.findViewById(R.id.listBlogContentTime);
			
			holder.comefromText = (TextView)convertView.findViewById(R.id.listBlogInfoText);
			
			holder.commentGroup = (RelativeLayout)convertView.findViewById(R.id.listBlogCommentGroup);
			holder.forwardGroup = (RelativeLayout)convertView.findViewById(R.id.listBlogForwardGroup);
			
			holder.commentText = (TextView)convertView.findViewById(R.id.listBlogCommentText);
			holder.forwardText = (TextView)convertView.findViewById(R.id.listBlogForwardText);
			
			convertView.setTag(holder);
		}
		
		// 数据项，否则为“更多”项
		if (position < mItems.size()) {
			holder.listGroup.setVisibility(View.VISIBLE);
			holder.moreGroup.setVisibility(View.GONE);
			
			// Only ever hides the group; with mIsShowPhoto true its visibility is left as the
			// layout set it.
			if (!mIsShowPhoto) {
				holder.photoGroup.setVisibility(View.GONE);
			}
			
			ListItem itemInfo = mItems.get(position);
			if (itemInfo != null) {
				holder.contentName.setText(itemInfo.name);
				
				// The content is cut by MainDataMan.GetSubWebContent with a limit of 60 before it
				// is parsed as HTML with MainDataMan's image getter.
				String limitContent = MainDataMan.GetSubWebContent(itemInfo.content, 60);	
				holder.contentText.setText(Html.fromHtml(limitContent, MainDataMan.GetImageGetterFromAssets(), null));
				holder.comefromText.setText(itemInfo.comefrom);
				
				// Prefixing "" makes a String; passing the int itself to setText would be taken as
				// a string resource id.
				holder.commentText.setText("" + itemInfo.commentNum);
				holder.forwardText.setText("" + itemInfo.forwardNum);
				
				if (mIsShowPhoto) {
					// Made visible first because a recycled row may have had it hidden; when
					// loadBitmap returns false it is hidden again.
					holder.photoImage.setVisibility(View.VISIBLE);
					if (AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.photoImage, itemInfo.photoImageUrl) == false) {
						holder.photoImage.setVisibility(View.GONE);
					}
				}
				
				holder.contentImage.setVisibility(View.VISIBLE);
				if (AsyncImageLoader.g_asyncImageLoader.loadBitmap(holder.contentImage, itemInfo.contentImageUrl) == false) {
					holder.contentImage.setVisibility(View.GONE);
				}
				
				// A null time hides the view instead of leaving an empty gap in the row.
				if (itemInfo.contentTime == null) {
					holder.contentTime.setVisibility(View.GONE);
				} else {
					holder.contentTime.setVisibility(View.VISIBLE);
					holder.contentTime.setText(itemInfo.contentTime);
				}
			}
			
			// Copied to a final local so each listener reports this row's own position; new
			// listeners replace the old ones on a recycled row.
			final int index = position;
			holder.commentGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickAtCallback != null) {
						mClickAtCallback.OnClick(CLICK_WHAT_COMMENT, index);
					}
				}
			});
			holder.forwardGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickAtCallback != null) {
						mClickAtCallback.OnClick(CLICK_WHAT_FORWARD, index);
					}
				}
			});
		} else {
			holder.listGroup.setVisibility(View.GONE);
			holder.moreGroup.setVisibility(View.VISIBLE);
			
            // Each drawing of the more row re-points the field at this row's image and starts it
            // hidden.
            mMoreImageView = holder.moreImage;
            mMoreImageView.setVisibility(View.GONE);
            
            holder.moreGroup.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	System.out.println("more click");
                	// The loading image is shown before the callback runs; the index sent for more
                	// is always 0.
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
