/*
 * Builds the home screen's click handlers. Each of the six icons, the help, about-us and score
 * buttons and the opinion button start a child screen through OpenChild, always with request code
 * REQUEST_CODE_MAIN_CLOSE. The small bottom button toggles the larger bottom group between visible
 * and gone. Logout asks for confirmation, clears the login state and replaces this screen with the
 * login screen. When started with the int extra isInitial equal to 1, the screen at once opens the
 * city list with the same extra.
 */
package wj.pinke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen, the root after login or registration: six icons open the sections, the small
 * bottom button shows and hides the help/opinion/score/about/logout group. Opened with isInitial 1
 * (after registration) it first walks the district chain to pick brands.
 */
public class PinKeActivity extends Activity {

	/**
	 * Parallel to ICON_IDS: the view at ICON_IDS[i] opens ICON_TARGETS[i], so both arrays must
	 * keep the same length and order.
	 */
	private static final Class<?> ICON_TARGETS[] = { PinkeBlogActivity.class, SelfCenterActivity.class,
			CityListActivity.class, TicketMallActivity.class, PointMallActivity.class, InboxActivity.class };
	private static final int ICON_IDS[] = { R.id.mainIcon1, R.id.mainIcon2, R.id.mainIcon3, R.id.mainIcon4,
			R.id.mainIcon5, R.id.mainIcon6 };

	private View mBottomLargeGroup = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// the login screen fills the account from this file next time
		MainDataMan.g_mainDataMan.SaveSeetingsToFile();

		for (int i = 0; i < ICON_IDS.length; i++) {
			// The anonymous listener can only capture a final local, so each icon gets its own
			// copy of the target class.
			final Class<?> target = ICON_TARGETS[i];
			findViewById(ICON_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					OpenChild(target, null, 0);
				}
			});
		}

		mBottomLargeGroup = findViewById(R.id.mainBottomLargeGroup);
		findViewById(R.id.mainBottomSmallBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBottomLargeGroup.setVisibility(mBottomLargeGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// Help, about-us and score share FunHelpActivity and differ only by the pagetype extra, 0,
		// 1 or 2.
		SetFunButton(R.id.mainBotBtHelp, 0);
		SetFunButton(R.id.mainBotBtAboutus, 1);
		SetFunButton(R.id.mainBotBtScore, 2);
		findViewById(R.id.mainBotBtOpinion).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenChild(FunOptionActivity.class, null, 0);
			}
		});
		findViewById(R.id.mainBotBtLogout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PopupMenuMan.showPopupDialogMenu(PinKeActivity.this, R.id.mainRoot, getString(R.string.all_logout_notice),
						getString(R.string.all_ok), new PopupMenuMan.ClickItemCallback() {
							public void OnItemClick(int pos, Object object) {
								// The session is dropped before the login screen starts, and
								// finish() keeps Back from returning here.
								MainDataMan.g_mainDataMan.m_loginInfo.isLogin = false;
								MainDataMan.g_mainDataMan.m_loginInfo.uid = null;
								Intent intent = new Intent();
								intent.setClass(PinKeActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});
			}
		});

		if (getIntent().getIntExtra("isInitial", 0) == 1)
			OpenChild(CityListActivity.class, "isInitial", 1);
	}

	private void SetFunButton(int resId, final int pageType) {
		findViewById(resId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenChild(FunHelpActivity.class, "pagetype", pageType);
			}
		});
	}

	private void OpenChild(Class<?> target, String extraName, int extraValue) {
		Intent intent = new Intent();
		intent.setClass(this, target);
		if (extraName != null)
			intent.putExtra(extraName, extraValue);
		startActivityForResult(intent, MainDataMan.REQUEST_CODE_MAIN_CLOSE);
	}

	@Override
	protected void onResume() {
		MyGoogleAnalytics.TrackPageView("Main");
		super.onResume();
	}
}
