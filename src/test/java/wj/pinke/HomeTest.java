/*
 * Checks that the home screen's six icons open their screens and that the bottom group expands,
 * routes to the help pages and feedback, and collapses again. It also checks that logging out asks
 * for confirmation before it clears the login state and returns to the login screen.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** The home screen's sections, its bottom group and logging out. */
public class HomeTest extends PinkeTestBase {
	@Test
	public void iconsAndBottomButtonsOpenTheirScreens() {
		PinKeActivity home = loginXiaoming();
		// targets is parallel to icons, so icon i must open targets[i].
		int[] icons = { R.id.mainIcon1, R.id.mainIcon2, R.id.mainIcon3, R.id.mainIcon4, R.id.mainIcon5, R.id.mainIcon6 };
		Class<?>[] targets = { PinkeBlogActivity.class, SelfCenterActivity.class, CityListActivity.class,
				TicketMallActivity.class, PointMallActivity.class, InboxActivity.class };
		for (int i = 0; i < icons.length; i++) {
			click(home, icons[i]);
			// getNextStartedActivity consumes the intent, so each loop step sees only its own
			// click.
			assertEquals(targets[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		View large = home.findViewById(R.id.mainBottomLargeGroup);
		// The large group starts hidden, and each tap on the small button toggles it.
		assertEquals(View.GONE, large.getVisibility());
		click(home, R.id.mainBottomSmallBtn);
		assertEquals(View.VISIBLE, large.getVisibility());
		int[] pages = { R.id.mainBotBtHelp, R.id.mainBotBtAboutus, R.id.mainBotBtScore };
		for (int i = 0; i < pages.length; i++) {
			click(home, pages[i]);
			Intent help = shadowOf(home).getNextStartedActivity();
			assertEquals(FunHelpActivity.class.getName(), help.getComponent().getClassName());
			// The three pages share FunHelpActivity and differ only in pagetype, which is 0, 1 and
			// 2 in button order.
			assertEquals(i, help.getIntExtra("pagetype", -1));
		}
		click(home, R.id.mainBotBtOpinion);
		assertEquals(FunOptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.mainBottomSmallBtn);
		assertEquals(View.GONE, large.getVisibility());
	}

	@Test
	public void logoutAsksThenReturnsToLogin() {
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainBottomSmallBtn);
		click(home, R.id.mainBotBtLogout);
		// Logout first shows a popup dialog. Home finishes only after OK, and the login flag is
		// then cleared.
		assertFalse(home.isFinishing());
		assertEquals(home.getString(R.string.all_logout_notice), popupText(R.id.popupDialogTitle));
		popupClick(R.id.popupDialogBtnOK);
		assertTrue(home.isFinishing());
		assertFalse(MainDataMan.g_mainDataMan.m_loginInfo.isLogin);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
