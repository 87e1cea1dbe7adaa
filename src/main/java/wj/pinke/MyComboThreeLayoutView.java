/*
 * Layout for buttons and bars drawn from three bitmaps: a left cap, a right cap and a middle strip
 * stretched between them. An optional second set is shown while the view is pressed. The static
 * arrays give ready resource triples in that left, right, middle order for SetComboRes.
 * SetComboRes loads the bitmaps, records their sizes and sets the view's height to the left cap
 * height. dispatchDraw paints the combo under the children, and drawableStateChanged forces a
 * redraw so the pressed set appears and disappears.
 */
package wj.pinke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyComboThreeLayoutView extends RelativeLayout {
	// top1 left-right
	public static int		TopBtn01ResIds[]		={R.drawable.temp_bt01_01, R.drawable.temp_bt01_03, R.drawable.temp_bt01_02};
	public static int		TopBtn01FocusResIds[]	={R.drawable.temp_bt01_01f, R.drawable.temp_bt01_03f, R.drawable.temp_bt01_02f};
	// top2 left-right
	public static int		TopBtn02ResIds[]		={R.drawable.temp_bt01_04, R.drawable.temp_bt01_03, R.drawable.temp_bt01_02};
	public static int		TopBtn02FocusResIds[]	={R.drawable.temp_bt01_04f, R.drawable.temp_bt01_03f, R.drawable.temp_bt01_02f};
	// large green button
	public static int		LargeGreenBtnResIds[]		={R.drawable.temp_bt05_01, R.drawable.temp_bt05_03, R.drawable.temp_bt05_02};
	public static int		LargeGreenBtnFocusResIds[]	={R.drawable.temp_bt05_01f, R.drawable.temp_bt05_03f, R.drawable.temp_bt05_02f};
	// large blue button
	public static int		LargeBlueBtnResIds[]		={R.drawable.temp_bt04_01, R.drawable.temp_bt04_03, R.drawable.temp_bt04_02};
	public static int		LargeBlueBtnFocusResIds[]	={R.drawable.temp_bt04_01f, R.drawable.temp_bt04_03f, R.drawable.temp_bt04_02f};
	// small green button
	public static int		SmallGreenBtnResIds[]		={R.drawable.temp_bt03_01, R.drawable.temp_bt03_03, R.drawable.temp_bt03_02};
	public static int		SmallGreenBtnFocusResIds[]	={R.drawable.temp_bt03_01f, R.drawable.temp_bt03_03f, R.drawable.temp_bt03_02f};
	// small blue button
	public static int		SmallBlueBtnResIds[]		={R.drawable.temp_bt02_01, R.drawable.temp_bt02_03, R.drawable.temp_bt02_02};
	public static int		SmallBlueBtnFocusResIds[]	={R.drawable.temp_bt02_01f, R.drawable.temp_bt02_03f, R.drawable.temp_bt02_02f};
	// small gray button
	public static int		SmallGrayBtnResIds[]		={R.drawable.temp_bt06_01, R.drawable.temp_bt06_03, R.drawable.temp_bt06_02};
	public static int		SmallGrayBtnFocusResIds[]	={R.drawable.temp_bt06_01f, R.drawable.temp_bt06_03f, R.drawable.temp_bt06_02f};
	// search bg left-right
	public static int		SearchBg01ResIds[]	={R.drawable.temp_search01_01, R.drawable.temp_search01_03, R.drawable.temp_search01_02};
	
	private	Bitmap[]	subBmps			=null;
	private	Bitmap[]	subFocusBmps	=null;
	/**
	 * Index 0 is the left cap width, 1 the left cap height, 2 the right cap width and 3 the middle
	 * strip width.
	 */
	private	int[]		subSizes		=null;
	
	public MyComboThreeLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (subBmps!=null)
			DrawComboImage(canvas);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void drawableStateChanged() {
		// Without a pressed set the image looks the same in every state, so no redraw is
		// requested.
		if (subFocusBmps!=null)
			invalidate();
		super.drawableStateChanged();
	}
	
	private void DrawComboImage(Canvas canvas) {
		int		dx, dy;
		int		tw;
		tw	=getWidth();
		Bitmap[]	curBmps	=subBmps;
		// Pressing swaps in the focus bitmaps, but positions still come from the normal set's
		// sizes.
		if (subFocusBmps!=null && isPressed()==true)
			curBmps	=subFocusBmps;
		// draw image
		if (true) {
			dx	=0;				dy	=0;
			canvas.drawBitmap(curBmps[0], dx, dy, null);
			// For example, a 200 px wide view with a 12 px right cap puts that cap at x 188.
			dx	=tw-subSizes[2];
			canvas.drawBitmap(curBmps[1], dx, dy, null);
		}
		if (true) {
			Rect	srcRect	=new Rect();
			Rect	dstRect	=new Rect();
			// middle
			srcRect.left	=0;		srcRect.top		=0;
			// The full middle strip is stretched from the end of the left cap to the start of the
			// right cap, at the left cap's height. With 12 px caps on a 200 px view, it fills x 12
			// to 188.
			srcRect.right	=subSizes[3];
			srcRect.bottom	=subSizes[1];
			dstRect.left	=subSizes[0];	dstRect.right	=tw-subSizes[2];
			dstRect.top		=0;				dstRect.bottom	=subSizes[1];
			canvas.drawBitmap(curBmps[2], srcRect, dstRect, null);
		}
	}
	
	public void SetComboRes(int[] normalRes, int[] focusRes) {
		if (normalRes!=null) {
			subBmps			=new Bitmap[3];
			subSizes		=new int[4];
			
			int	count =normalRes.length;
			if (count>3)
				count	=3;
			for (int i=0;i<count;i++) {
				Drawable	resDraw=getResources().getDrawable(normalRes[i]);
				subBmps[i]	=((BitmapDrawable)resDraw).getBitmap();
				if (i==0) {
					subSizes[0]	=subBmps[i].getWidth();
					subSizes[1]	=subBmps[i].getHeight();
				} else if (i==1)
					subSizes[2]	=subBmps[i].getWidth();
				else if (i==2)
					subSizes[3]	=subBmps[i].getWidth();
			}
		}
		
		if (focusRes!=null) {
			subFocusBmps	=new Bitmap[3];
			// Only bitmaps are loaded for the focus set, and its sizes are taken from the normal
			// set.
			int	count =focusRes.length;
			if (count>3)
				count	=3;
			for (int i=0;i<count;i++) {
				Drawable	resDraw=getResources().getDrawable(focusRes[i]);
				subFocusBmps[i]	=((BitmapDrawable)resDraw).getBitmap();
			}
		}
		
		// set size
		LayoutParams	layoutParams=(LayoutParams)getLayoutParams();
		// The view takes the left cap's height. The cast needs the view to already hold
		// RelativeLayout layout params, for example after it is inflated inside a RelativeLayout.
		layoutParams.height	=subSizes[1];
		this.setLayoutParams(layoutParams);
	}

}
