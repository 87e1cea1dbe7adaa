/*
 * Walks the points mall as the seeded uid 1 user with a balance of 500. openMall waits for the
 * first page before returning. Rows are read by building adapter views directly and clicked
 * through performItemClick. One test covers paging and the affordable-goods toggle. The other
 * follows a good through its detail, the exchange form and the hand-back of results, and checks
 * both the screen and the server's database.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The points mall, a good's detail and the exchange form. */
public class MallTest extends PinkeTestBase {
	/** The text of view id in row pos of the list. */
	static String rowText(ListView list, int pos, int id) {
		// Builds a fresh row view from the adapter instead of reading the list's laid-out
		// children, so any position can be read even off screen; the cast fails if id is not a
		// TextView.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	static void clickRow(ListView list, int pos) {
		// The position is passed as both position and id, so a listener reading either one gets
		// the row index.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static PointMallActivity openMall() {
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainIcon5);
		PointMallActivity mall = next(home);
		ListView list = mall.findViewById(R.id.pointMallList);
		// The list fills from a network reply; waiting here means callers receive a mall whose
		// first page is already in.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return mall;
	}

	@Test
	public void mallPagesAllGoodsAndTheToggleNarrowsToAffordableOnes() {
		PointMallActivity mall = openMall();
		ListView list = mall.findViewById(R.id.pointMallList);
		assertEquals("我的积分：500", text(mall, R.id.pointMallTitleMyPoint));
		assertEquals(16, list.getAdapter().getCount()); // 15 goods and the "more" row
		assertEquals("品客帆布袋", rowText(list, 0, R.id.listMallName));
		assertEquals("所需积分：100可兑换", rowText(list, 0, R.id.listMallNeedPoint));
		assertEquals("有效期：2099-12-31", rowText(list, 0, R.id.listMallValidity));

		list.getAdapter().getView(15, null, list).findViewById(R.id.listMallMoreGroup).performClick();
		// The count is already 16 before the click, so the wait keys on item 15 becoming non-null,
		// which marks the more row replaced by a good.
		waitFor(() -> list.getAdapter().getCount() == 16 && list.getAdapter().getItem(15) != null);
		assertEquals("笔记本电脑", rowText(list, 15, R.id.listMallName));
		assertEquals("", rowText(list, 15, R.id.listMallValidity));

		click(mall, R.id.pointMallTitleExchange);
		// The first press narrows the list to 4 goods while the title switches to the all-goods
		// string; a second press restores 16 rows and the can-exchange string.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(mall.getString(R.string.point_allgoods), text(mall, R.id.pointMallTitleText));
		assertEquals("优衣库50元代金券", rowText(list, 3, R.id.listMallName));
		click(mall, R.id.pointMallTitleExchange);
		waitFor(() -> list.getAdapter().getCount() == 16);
		assertEquals(mall.getString(R.string.point_canexchange), text(mall, R.id.pointMallTitleText));
	}

	@Test
	public void exchangingAGoodLowersTheBalanceAndTooExpensiveGoodsAreRefused() {
		PointMallActivity mall = openMall();
		ListView list = mall.findViewById(R.id.pointMallList);
		clickRow(list, 4); // 保温杯, 600 points
		PointDetailActivity tooDear = next(mall);
		assertEquals("保温杯", text(tooDear, R.id.pointDetailGroupName));
		click(tooDear, R.id.pointDetailSubmitGroup);
		// 600 points needed against a balance of 500 raises the notice popup and starts no further
		// screen.
		assertEquals("积分不够，共有积分：500\n兑换需要积分：600", popupText(R.id.popupNoticeTitle));
		assertNull(shadowOf(tooDear).getNextStartedActivity());

		clickRow(list, 3); // 优衣库50元代金券, 500 points
		PointDetailActivity detail = next(mall);
		click(detail, R.id.pointDetailSubmitGroup);
		popupClick(R.id.popupDialogBtnOK);
		PointSubmitActivity submit = next(detail);
		assertEquals("13800000001", text(submit, R.id.pointSubmitInputPhone));
		assertEquals("东城区1号", text(submit, R.id.pointSubmitAddrEdit));
		click(submit, R.id.pointSubmitAddrSel2Group);
		assertEquals("天河路2号", text(submit, R.id.pointSubmitAddrEdit));
		click(submit, R.id.pointSubmitSubmitGroup);
		assertEquals("姓名不能为空", lastToast());
		type(submit, R.id.pointSubmitInputName, "王小明");
		click(submit, R.id.pointSubmitSubmitGroup);
		waitFor(submit::isFinishing);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(submit).getResultCode());
		// Exchanging the 500-point voucher at a balance of 500 leaves 0, and the order row for gid
		// 4 stores the second address that was picked.
		assertEquals("0", server.db.find("user", "uid", "1").get("points"));
		assertEquals("天河路2号", server.db.find("goods_order", "uid", "1", "gid", "4").get("addr"));

		// Results are passed up by hand, submit to detail and then detail to mall, and only then
		// does the mall's balance text change.
		returnResult(detail, submit);
		returnResult(mall, detail);
		waitFor(() -> "我的积分：0".equals(text(mall, R.id.pointMallTitleMyPoint)));
	}
}
