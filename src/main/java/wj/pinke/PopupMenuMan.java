/*
 * Builds and shows full-screen modal popups over an Activity: a one-button notice, an OK/Cancel
 * dialog, a two-option toggle selector, a progress overlay, a picture-source chooser and a
 * text-entry screen, plus toast and soft-keyboard helpers. Each show method inflates its layout,
 * wraps it in a focusable PopupWindow and anchors it to the view found by rootResId in the given
 * Activity. Its OK, cancel or back controls dismiss the window first and then, where a callback
 * was given, report the choice through ClickItemCallback.OnItemClick with a position and an
 * optional payload. Only the progress popup lives in shared static state, so at most one is open
 * at a time. Callers pair showPopupProgMenu with closePopupProgMenu, as the register and
 * reset-password screens do from their network result handlers.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class PopupMenuMan {

	// the only progress popup window
	private static PopupWindow mPopupProgWindow = null;

	// interface: callback after item clicked
	public interface ClickItemCallback {

		// the order position of the button clicked
		public void OnItemClick(int pos, Object object);

	}

	// show notice menu, with one button
	public static void showPopupNoticeMenu(Activity theActivity, int rootResId, String text) {
		LayoutInflater mLayoutInfalter = (LayoutInflater) theActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInfalter.inflate(R.layout.popup_notice, null);
		// The last argument true makes the window focusable, so it takes key and touch input, and
		// the two MATCH_PARENT sizes make it cover the whole window it is anchored in.
		final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		TextView textTitle = (TextView) menuView.findViewById(R.id.popupNoticeTitle);
		textTitle.setText(text);

		Button btnSure = (Button) menuView.findViewById(R.id.popupNoticeBtOK);
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice takes no callback, so closing it is the only effect.
				popupWindow.dismiss();
			}
		});
		// rootResId must name a view in theActivity's current layout, because that view anchors
		// the popup.
		popupWindow.showAtLocation((View) theActivity.findViewById(rootResId), Gravity.CENTER, 0, 0);
	}

	// show dialog menu, with OK/Cancel button
	public static void showPopupDialogMenu(Activity theActivity, int rootResId, String text, String okText,
			final ClickItemCallback itemCallback) {
		LayoutInflater mLayoutInfalter = (LayoutInflater) theActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInfalter.inflate(R.layout.popup_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		TextView textTitle = (TextView) menuView.findViewById(R.id.popupDialogTitle);
		textTitle.setText(text);

		Button btnSure = (Button) menuView.findViewById(R.id.popupDialogBtnOK);
		btnSure.setText(okText);
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is closed before the callback runs, so any popup the callback opens
				// appears after this one is gone.
				popupWindow.dismiss();
				if (itemCallback != null) {
					itemCallback.OnItemClick(0, null);
				}
			}
		});

		Button btnCancel = (Button) menuView.findViewById(R.id.popupDialogBtnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes without telling the callback, unlike Cancel in the select menu.
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View) theActivity.findViewById(rootResId), Gravity.CENTER, 0, 0);
	}

	// show select menu, with two checkbox and two button
	public static void showPopupSelectMenu(Activity theActivity, int rootResId, String title, String item1Text, String item2Text,
			final ClickItemCallback itemCallback) {
		LayoutInflater mLayoutInfalter = (LayoutInflater) theActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInfalter.inflate(R.layout.popup_select, null);
		final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// Title
		TextView textTitle = (TextView) menuView.findViewById(R.id.popupSelectTitle);
		textTitle.setText(title);

		// item groups
		final RelativeLayout group1 = (RelativeLayout) menuView.findViewById(R.id.popupSelectItem1Group);
		final RelativeLayout group2 = (RelativeLayout) menuView.findViewById(R.id.popupSelectItem2Group);
		// A null label hides that option's whole row, so the menu can show one option or none; the
		// image of a hidden row stays unselected and adds nothing to the result.
		if (item1Text == null) {
			group1.setVisibility(View.GONE);
		} else {
			TextView textItem1 = (TextView) menuView.findViewById(R.id.popupSelectItem1Text);
			textItem1.setText(item1Text);
		}
		if (item2Text == null) {
			group2.setVisibility(View.GONE);
		} else {
			TextView textItem2 = (TextView) menuView.findViewById(R.id.popupSelectItem2Text);
			textItem2.setText(item2Text);
		}

		final ImageView item1SelectView = (ImageView) menuView.findViewById(R.id.popupSelectItem1Image);
		final ImageView item2SelectView = (ImageView) menuView.findViewById(R.id.popupSelectItem2Image);
		// The image's selected flag is the only record of the choice, and each tap on the row
		// flips it.
		group1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				item1SelectView.setSelected(!item1SelectView.isSelected());
			}
		});
		group2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				item2SelectView.setSelected(!item2SelectView.isSelected());
			}
		});

		// Buttons OK and Cancel
		Button btnSure = (Button) menuView.findViewById(R.id.popupSelectBtnOK);
		Button btnCancel = (Button) menuView.findViewById(R.id.popupSelectBtnCancel);
		btnSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemCallback != null) {
					// The selection is encoded as a bitmask string, where option 1 adds 1 and
					// option 2 adds 2: neither gives "0", only the first gives "1", only the
					// second gives "2" and both give "3".
					int value = 0;
					if (item1SelectView.isSelected())
						value += 1;
					if (item2SelectView.isSelected())
						value += 2;
					itemCallback.OnItemClick(0, "" + value);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemCallback != null) {
					// Unlike the notice and dialog menus, Cancel here is reported to the callback,
					// with pos 1.
					itemCallback.OnItemClick(1, null);
				}
			}
		});

		popupWindow.showAtLocation((View) theActivity.findViewById(rootResId), Gravity.CENTER, 0, 0);
	}

	// show progress dialog
	public static void showPopupProgMenu(Activity theActivity, int rootResId, String text) {
		// Any progress popup already open is dismissed first, so a second call replaces the window
		// rather than stacking another one.
		closePopupProgMenu();
		try {
			LayoutInflater mLayoutInfalter = (LayoutInflater) theActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View menuView = mLayoutInfalter.inflate(R.layout.popup_progress, null);
			mPopupProgWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			TextView textTitle = (TextView) menuView.findViewById(R.id.popupProgText);
			textTitle.setText(text);
			mPopupProgWindow.showAtLocation((View) theActivity.findViewById(rootResId), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			// If inflating or showing throws, the partly built window is dismissed and the shared
			// field is reset to null.
			closePopupProgMenu();
			System.out.println("+++++ showPopupProgMenu error: " + e.getMessage());
		}
	}

	// close progress menu (if exists)
	public static void closePopupProgMenu() {
		try {
			// Does nothing when no progress popup exists, and exceptions from dismiss are
			// swallowed, so callers may call it whether or not one is open, as showPopupProgMenu
			// does before each new one.
			if (mPopupProgWindow != null) {
				mPopupProgWindow.dismiss();
				mPopupProgWindow = null;
			}
		} catch (Exception e) {
		}
	}

	// show popup menu for choose photo or user's photo album
	public static void showPopupPicMenu(Activity theActivity, int rootResId, final ClickItemCallback itemCallback) {
		// init the menu popup window
		LayoutInflater mLayoutInfalter = (LayoutInflater) theActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInfalter.inflate(R.layout.popup_selpic, null);
		final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		// Button load from device
		Button btnUserAlbum = (Button) menuView.findViewById(R.id.popupSelPicBtUserAlbum);
		btnUserAlbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemCallback != null) {
					// pos 0 means load from the device album and pos 1 means take a photo; Cancel
					// reports nothing.
					itemCallback.OnItemClick(0, null);
				}
			}
		});

		// Button take photo
		Button btnPhoto = (Button) menuView.findViewById(R.id.popupSelPicBtPhoto);
		btnPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemCallback != null) {
					itemCallback.OnItemClick(1, null);
				}
			}
		});

		// Button cancel
		Button btnCancel = (Button) menuView.findViewById(R.id.popupSelPicBtCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// show the popup window
		popupWindow.showAtLocation((View) theActivity.findViewById(rootResId), Gravity.LEFT, 0, 0);
	}

	// popup menu input type
	public static int POPUP_EDITTEXT_TYPE_NORMAL = 0;
	/**
	 * Values for the inputType parameter of showPopupEditTextMenu; only PHONE changes the field,
	 * and any other value keeps the input type set in the layout.
	 */
	public static int POPUP_EDITTEXT_TYPE_PHONE = 1;

	// show popup menu for inputing
	public static void showPopupEditTextMenu(Activity theActivity, int rootResId, int inputType, int limitLen, String defaultText, String title,
			final ClickItemCallback itemCallback) {
		LayoutInflater mLayoutInfalter = (LayoutInflater) theActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInfalter.inflate(R.layout.popup_edittext, null);
		// Height is WRAP_CONTENT here; the explicit height set on the root view below decides the
		// real size.
		final PopupWindow popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// set the height of popup window to remove the notice bar
		RelativeLayout rootView = (RelativeLayout) menuView.findViewById(R.id.popupEditTextRoot);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
		// The height is the screen height minus the status-bar height, read from static fields on
		// LogoActivity that must already be set. For example, 1920 − 75 gives 1845 px, which
		// together with the y offset used at show time fills the screen below the status bar.
		layoutParams.height = LogoActivity.gScreenHeight - LogoActivity.gStatusBarHeight;
		rootView.setLayoutParams(layoutParams);

		// set the title in the top bar
		if (title != null) {
			TextView titleView = (TextView) menuView.findViewById(R.id.popupEditTextTopText);
			titleView.setText(title);
		}

		final EditText inputTextView = (EditText) menuView.findViewById(R.id.popupEditTextEdit);
		if (inputType == POPUP_EDITTEXT_TYPE_PHONE) {
			inputTextView.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		// A limitLen of 0 or less means no limit. A positive value replaces any filters from the
		// layout with a single LengthFilter, so 11 caps the input at 11 characters.
		if (limitLen > 0) {
			inputTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limitLen) });
		}
		if (defaultText != null) {
			inputTextView.setText(defaultText);
		}

		// Button save
		RelativeLayout saveView = (RelativeLayout) menuView.findViewById(R.id.popupEditTextTopRBtnGroup);
		saveView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (itemCallback != null) {
					// The text is read after dismissal; the EditText still holds it, so the
					// callback gets exactly what was typed, which may be empty.
					String text = inputTextView.getText().toString();
					itemCallback.OnItemClick(0, text);
				}
			}
		});

		// Button return back
		RelativeLayout backView = (RelativeLayout) menuView.findViewById(R.id.popupEditTextTopLBtnGroup);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Anchored at the top and moved down by the status-bar height, so the popup starts just
		// below the status bar.
		popupWindow.showAtLocation((View) theActivity.findViewById(rootResId), Gravity.TOP, 0, LogoActivity.gStatusBarHeight);

		// The keyboard is requested 500 ms later through OpenSoftKeyboard, not at once.
		OpenSoftKeyboard(theActivity);
	}

	// Show Toast Text
	public static void ShowToastText(Context context, String text) {
		// Any Context may be passed; the toast is built from its application context.
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	// open Soft Keyboard
	private static void OpenSoftKeyboard(final Activity theActivity) {
		// Each call creates a new Timer that fires once after 500 ms on its own background thread.
		// toggleSoftInput flips the keyboard state, so the keyboard opens only if it was hidden at
		// that moment.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	// hide Soft Keyboard
	public static void HideSoftKeyboard(Activity theActivity, EditText editView) {
		// editView must be attached to a window, because its window token selects the input
		// session to hide.
		InputMethodManager imm = (InputMethodManager) theActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}
}
