/*
 * Gallery that turns a mostly horizontal fling into a single step left or right, as a D-pad key
 * press would. A mostly vertical fling returns false.
 */
package wj.pinke;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		velocityX	=velocityX<0 ? -velocityX : velocityX;
		velocityY	=velocityY<0 ? -velocityY : velocityY;
		if (velocityX > velocityY) {
			// true is horizontal
			int		kEvent	=KeyEvent.KEYCODE_DPAD_RIGHT;
			// A finger moving right (e2 beyond e1) sends DPAD_LEFT, stepping to the previous item.
			if (e2.getX()>e1.getX())	kEvent	=KeyEvent.KEYCODE_DPAD_LEFT;
			onKeyDown(kEvent, null);
			return true;
		}
		return false;
	}

}
