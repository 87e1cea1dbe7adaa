/*
 * Checks the ticket list behind home's fourth icon. It opens on the valid tab, each tab shows its
 * own tickets, and a row opens the ticket's detail with its code and activity. Tab switches that
 * reuse loaded rows are checked without waiting.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static wj.pinke.MallTest.clickRow;
import static wj.pinke.MallTest.rowText;

import android.widget.ListView;


import org.junit.Test;

/** My tickets on the valid, expired and used tabs, and a ticket's detail. */
public class TicketTest extends PinkeTestBase {
	@Test
	public void ticketsShowOnTheirTabsAndOpenWithTheirCode() {
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainIcon4);
		TicketMallActivity tickets = next(home);
		ListView list = tickets.findViewById(R.id.ticketMallList);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("星巴克三里屯店", rowText(list, 0, R.id.listMallName));
		assertEquals("圣诞买一送一", rowText(list, 0, R.id.listMallNeedPoint));
		assertEquals("优衣库王府井店", rowText(list, 1, R.id.listMallName));

		// 已过期 then 已使用 before the 500 ms load delay passes: each delayed load fetches its own tab
		click(tickets, R.id.ticketMallTab2Bg);
		click(tickets, R.id.ticketMallTab3Bg);
		// Wait for the first rows, then settle so any other pending load also lands before
		// counting.
		waitFor(() -> list.getAdapter().getCount() > 0);
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("星巴克三里屯店", rowText(list, 0, R.id.listMallName));
		// There is no wait here because the expired tab's single row was already fetched by its
		// own delayed load.
		click(tickets, R.id.ticketMallTab2Bg);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("夏季清仓七折", rowText(list, 0, R.id.listMallNeedPoint));
		assertEquals("有效期：2025-08-31", rowText(list, 0, R.id.listMallValidity));
		clickRow(list, 0);
		assertEquals("验证码：PK50D318", text(next(tickets), R.id.ticketDetailCodeText));

		// Back on the valid tab, both tickets show at once.
		click(tickets, R.id.ticketMallTab1Bg);
		assertEquals(2, list.getAdapter().getCount());
		clickRow(list, 1);
		TicketDetailActivity detail = next(tickets);
		assertEquals("验证码：PK3A7F21", text(detail, R.id.ticketDetailCodeText));
		assertEquals("冬季新品八折", text(detail, R.id.ticketDetailGroupActName));
		assertEquals("开始时间：2026-12-01", text(detail, R.id.ticketDetailGroupStart));
		assertEquals("凭券购买冬季新品享八折", text(detail, R.id.ticketDetailGroupText));
	}
}
