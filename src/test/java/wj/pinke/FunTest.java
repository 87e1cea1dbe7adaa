/*
 * Checks the help, about and score pages and the feedback form, all reached from the home screen's
 * bottom group. One page class serves three page types, and each type is checked against its own
 * title and text strings. Feedback is checked twice: an empty submit must be refused, and a sent
 * submit must create the row the server stores.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

/** The help, about and score pages, and feedback. */
public class FunTest extends PinkeTestBase {
	@Test
	public void eachPageTypeShowsItsTitleAndText() {
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainBottomSmallBtn);
		int[] buttons = { R.id.mainBotBtHelp, R.id.mainBotBtAboutus, R.id.mainBotBtScore };
		// Each pair holds a title and a text string id, in the same order as buttons.
		int[][] pages = { { R.string.funhelp_title, R.string.funhelp_text }, { R.string.funabout_title, R.string.funabout_text },
				{ R.string.funscore_title, R.string.funscore_text } };
		for (int i = 0; i < pages.length; i++) {
			click(home, buttons[i]);
			FunHelpActivity page = next(home);
			assertEquals(page.getString(pages[i][0]), ((TextView) page.findViewById(R.id.funHelpTopTitle)).getText().toString());
			assertEquals(page.getString(pages[i][1]), ((TextView) page.findViewById(R.id.funHelpText)).getText().toString());
			click(page, R.id.funHelpTopLBtnGroup);
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndStoredWhenSent() {
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainBottomSmallBtn);
		click(home, R.id.mainBotBtOpinion);
		FunOptionActivity option = next(home);
		// An empty submit shows a toast and keeps the form open.
		click(option, R.id.funOptionSubmitBtnGroup);
		assertEquals("内容不能为空", lastToast());
		assertFalse(option.isFinishing());

		type(option, R.id.funOptionSendInput, "希望多些品牌");
		click(option, R.id.funOptionSubmitBtnGroup);
		waitFor(option::isFinishing);
		// The stored row is looked up by uid "1", and its c field holds the text. The test also
		// expects a t value of "2".
		Map<String, String> f = server.db.find("feedback", "uid", "1");
		assertEquals("希望多些品牌", f.get("c"));
		assertEquals("2", f.get("t"));
	}
}
