/*
 * Layout that paints a nine-part frame behind its children, stretching the edges and centre to its
 * current size. SetComboRes loads up to nine drawables as bitmaps and records the sizes needed for
 * placement. On each draw, dispatchDraw paints the frame first and then the children on top. Until
 * SetComboRes gets a non-null array, nothing extra is drawn.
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

public class MyComboNineLayoutView extends RelativeLayout {
	
	/**
	 * The order is four corners (top-left, top-right, bottom-left, bottom-right), then the left,
	 * right, top and bottom edges, then the middle.
	 */
	private	Bitmap[]	subBmps			=null;
	/**
	 * Indexes 0 and 1 hold the top-left corner width and height, and 2 and 3 the bottom-right
	 * corner width and height. Index 4 is the top edge width and 5 the left edge height. Indexes 6
	 * and 7 are the middle width and height.
	 */
	private	int[]		subSizes		=null;
	
	public MyComboNineLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (subBmps!=null)
			DrawComboImage(canvas);
		super.dispatchDraw(canvas);
	}
	
	private void DrawComboImage(Canvas canvas) {
		int		dx, dy;
		int		tw, th;
		tw	=getWidth();
		th	=getHeight();
		// draw image
		if (true) {
			dx	=0;				dy	=0;
			// Each corner is drawn at its own size. The right corners are offset by the
			// bottom-right width and the bottom corners by the bottom-right height.
			canvas.drawBitmap(subBmps[0], dx, dy, null);
			dx	=tw-subSizes[2];
			canvas.drawBitmap(subBmps[1], dx, dy, null);
			dx	=0;				dy	=th-subSizes[3];
			canvas.drawBitmap(subBmps[2], dx, dy, null);
			dx	=tw-subSizes[2];
			canvas.drawBitmap(subBmps[3], dx, dy, null);
		}
		if (true) {
			Rect	srcRect	=new Rect();
			Rect	dstRect	=new Rect();
			// left
			srcRect.left	=0;		srcRect.top		=0;
			srcRect.right	=subSizes[0];
			// The whole left edge bitmap is stretched vertically between the top and bottom
			// corners. For example, a 60 px tall view with 10 px corners gives a 40 px strip.
			srcRect.bottom	=subSizes[5];
			dstRect.left	=0;		dstRect.right	=subSizes[0];
			dstRect.top		=subSizes[1];
			dstRect.bottom	=th-subSizes[3];
			canvas.drawBitmap(subBmps[4], srcRect, dstRect, null);
			// right
			srcRect.right	=subSizes[2];
			srcRect.bottom	=subSizes[5];
			dstRect.left	=tw-subSizes[2];	dstRect.right	=tw;
			canvas.drawBitmap(subBmps[5], srcRect, dstRect, null);
			// top
			srcRect.right	=subSizes[4];
			srcRect.bottom	=subSizes[1];
			dstRect.left	=subSizes[0];	dstRect.right	=tw-subSizes[2];
			dstRect.top		=0;				dstRect.bottom	=subSizes[1];
			canvas.drawBitmap(subBmps[6], srcRect, dstRect, null);
			// bottom
			srcRect.right	=subSizes[4];
			srcRect.bottom	=subSizes[3];
			dstRect.top		=th-subSizes[3];	dstRect.bottom	=th;
			canvas.drawBitmap(subBmps[7], srcRect, dstRect, null);
			// middle
			srcRect.right	=subSizes[6];
			srcRect.bottom	=subSizes[7];
			dstRect.left	=subSizes[0];		dstRect.top		=subSizes[1];
			dstRect.right	=tw-subSizes[2];	dstRect.bottom	=th-subSizes[3];
			canvas.drawBitmap(subBmps[8], srcRect, dstRect, null);
		}
	}
	
	public void SetComboRes(int[] r) {
		if (r==null)	return;
		subBmps			=new Bitmap[9];
		subSizes		=new int[8];
		
		int	count =r.length;
		if (count>9)
			count	=9;
		// Entries beyond nine are ignored, and each drawable is cast to BitmapDrawable to take its
		// bitmap.
		for (int i=0;i<count;i++) {
			Drawable	resDraw=getResources().getDrawable(r[i]);
			subBmps[i]	=((BitmapDrawable)resDraw).getBitmap();
			if (i==0) {
				subSizes[0]	=subBmps[i].getWidth();
				subSizes[1]	=subBmps[i].getHeight();
			} else if (i==3) {
				subSizes[2]	=subBmps[i].getWidth();
				subSizes[3]	=subBmps[i].getHeight();
			} else if (i==4)
				subSizes[5]	=subBmps[i].getHeight();
			else if (i==6)
				subSizes[4]	=subBmps[i].getWidth();
			else if (i==8) {
				subSizes[6]	=subBmps[i].getWidth();
				subSizes[7]	=subBmps[i].getHeight();
			}
		}
	}

}
