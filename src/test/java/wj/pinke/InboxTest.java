/*
 * Checks the inbox's three tabs: brand notices, conversations and system messages. It then opens a
 * brand notice, a system message and a conversation, and deletes or replies from them. Rows are
 * read through the adapter, and tab switches wait until a known text is on top. clickRow peeks at
 * the request without consuming it, so next can still build the child screen and the test can hand
 * the child's result back with receiveResult. One test moves the default time zone to read the
 * hour of a sent message and restores it in finally.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** The inbox's three tabs, a brand notice, a system message and a conversation. */
public class InboxTest extends PinkeTestBase {
	/** 小明's newest brand notice, on top of the inbox's first tab. */
	private static final String NEWEST_NOTICE = "星巴克三里屯店圣诞当天任意饮品买一送一。";

	/** Opens the inbox from home and waits for its first tab to show first on top (null: nothing). */
	private static InboxActivity openInbox(PinKeActivity home, String first) {
		click(home, R.id.mainIcon6);
		InboxActivity inbox = next(home);
		// With no known first text, the test only lets pending work settle.
		if (first == null)
			settle();
		else
			waitFor(() -> showsFirst(inbox, first));
		return inbox;
	}

	private static void tab(InboxActivity inbox, int tabId, String first) {
		click(inbox, tabId);
		waitFor(() -> showsFirst(inbox, first));
	}

	private static boolean showsFirst(InboxActivity inbox, String text) {
		ListView l = list(inbox, R.id.inboxList);
		// The count check avoids drawing row 0 of an empty list.
		return l.getCount() > 0 && text(row(l, 0), R.id.listInboxText).equals(text);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Row i of a list, as its adapter draws it. */
	private static View row(ListView l, int i) {
		// A null convertView makes the adapter build a new row for i, whether or not it is on
		// screen.
		return l.getAdapter().getView(i, null, l);
	}

	/** Clicks row i of the inbox; the request it starts, to hand the child's result back. */
	private static Intent clickRow(InboxActivity inbox, int i) {
		ListView l = list(inbox, R.id.inboxList);
		l.performItemClick(row(l, i), i, i);
		// peekNextStartedActivityForResult leaves the request queued, so next(inbox) can still
		// open it.
		return shadowOf(inbox).peekNextStartedActivityForResult().intent;
	}

	@Test
	public void theThreeTabsListTheSeededMessages() {
		// 私信 is tapped before the first tab's load goes out (500 ms); each tab still gets its own rows
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainIcon6);
		InboxActivity inbox = next(home);
		tab(inbox, R.id.inboxTab2Bg, "到了给你打电话");
		settle();
		ListView l = list(inbox, R.id.inboxList);
		// the conversation's row shows the other person, here its latest sender
		assertEquals(1, l.getCount());
		assertEquals("来自：莉莉", text(row(l, 0), R.id.listInboxName));
		clickRow(inbox, 0);
		// This reads the same queued intent that clickRow peeked at, and consumes it.
		Intent chat = shadowOf(inbox).getNextStartedActivity();
		assertEquals(SendMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("tuid"));

		click(inbox, R.id.inboxTab1Bg);
		// The first tab already has its rows here, so its two notices are read without a wait.
		assertEquals(2, l.getCount());
		assertEquals("来自：星巴克三里屯店", text(row(l, 0), R.id.listInboxName));
		assertEquals("优衣库王府井店冬季新品到店，会员九折。", text(row(l, 1), R.id.listInboxText));

		// tapping what the list shows right after a switch, before the tab's reply, doesn't crash
		click(inbox, R.id.inboxTab3Bg);
		for (int i = 0; i < l.getCount(); i++)
			l.performItemClick(row(l, i), i, i);
		waitFor(() -> showsFirst(inbox, "积分商城上新了，快去看看吧。"));
		assertEquals(2, l.getCount());
		assertEquals("来自：品客", text(row(l, 0), R.id.listInboxName));
	}

	@Test
	public void aBrandNoticeOpensTheBrandAndIsDeleted() {
		InboxActivity inbox = openInbox(loginXiaoming(), NEWEST_NOTICE);
		Intent request = clickRow(inbox, 0);
		InboxGroupActivity notice = next(inbox);
		assertEquals("星巴克三里屯店", text(notice.getWindow().getDecorView(), R.id.inboxDetailTopTitle));
		assertEquals(NEWEST_NOTICE, text(notice.getWindow().getDecorView(), R.id.inboxDetailText));

		click(notice, R.id.inboxDetailPhotoGroup);
		Intent brand = shadowOf(notice).getNextStartedActivity();
		assertEquals(BrandDetailActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("13", brand.getStringExtra("bid"));
		click(notice, R.id.inboxDetailJoinGroup);
		Intent posts = shadowOf(notice).getNextStartedActivity();
		assertEquals(UserBlogListActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(1, posts.getIntExtra("isBrandBlog", 0));
		assertEquals("13", posts.getStringExtra("userid"));
		assertEquals("星巴克三里屯店", posts.getStringExtra("groupname"));

		click(notice, R.id.inboxDetailDelGroup);
		waitFor(notice::isFinishing);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(notice).getResultCode());
		// A result code of 1 is Activity.RESULT_FIRST_USER, which the notice set on delete. The
		// inbox then drops that row and stays open.
		shadowOf(inbox).receiveResult(request, 1, null);
		assertFalse(inbox.isFinishing());
		ListView l = list(inbox, R.id.inboxList);
		assertEquals(1, l.getCount());
		assertEquals("来自：优衣库王府井店", text(row(l, 0), R.id.listInboxName));
	}

	@Test
	public void deletingASystemMessageKeepsTheInboxOpen() {
		InboxActivity inbox = openInbox(loginXiaoming(), NEWEST_NOTICE);
		tab(inbox, R.id.inboxTab3Bg, "积分商城上新了，快去看看吧。");
		Intent request = clickRow(inbox, 1);
		InboxSystemActivity system = next(inbox);
		assertEquals("欢迎加入品客，完善资料可得50积分。", text(system.getWindow().getDecorView(), R.id.inboxDetailText));
		assertEquals(View.GONE, system.findViewById(R.id.inboxDetailJoinGroup).getVisibility());

		click(system, R.id.inboxDetailDelGroup);
		waitFor(system::isFinishing);
		// The system screen's own result code is passed back. The inbox stays open with one row
		// left.
		shadowOf(inbox).receiveResult(request, shadowOf(system).getResultCode(), null);
		assertFalse(inbox.isFinishing());
		ListView l = list(inbox, R.id.inboxList);
		assertEquals(1, l.getCount());
		assertEquals("积分商城上新了，快去看看吧。", text(row(l, 0), R.id.listInboxText));
	}

	@Test
	public void twoUsersExchangeMessages() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now 15:00 or so, to read the hour of a sent message
		int offset = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		try {
			InboxActivity inbox = openInbox(loginXiaoming(), NEWEST_NOTICE);
			tab(inbox, R.id.inboxTab2Bg, "到了给你打电话");
			clickRow(inbox, 0);
			SendMsgActivity chat = next(inbox);
			ListView l = list(chat, R.id.sendMsgList);
			// 15 of 16 seeded messages and the "more" row above them
			waitFor(() -> l.getCount() == 16);
			assertEquals("到了给你打电话", text(row(l, 15), R.id.listMsgLeftText));
			// The "more" row loads the oldest message into row 0, and the count remains 16.
			row(l, 0).findViewById(R.id.listMsgMoreGroup).performClick();
			waitFor(() -> text(row(l, 0), R.id.listMsgRightText).equals("莉莉，周末一起去逛街吗？"));
			assertEquals(16, l.getCount());

			type(chat, R.id.sendMsgSendInput, "明天见");
			click(chat, R.id.sendMsgSendBtnGroup);
			waitFor(() -> "发送成功".equals(lastToast()));
			// The sent message is appended after the 16 rows already there.
			View sent = row(l, 16);
			assertEquals(View.VISIBLE, sent.findViewById(R.id.listMsgRightGroup).getVisibility());
			assertEquals("明天见", text(sent, R.id.listMsgRightText));
			// Reads the two hour digits at positions 11 and 12 of the time text. A 12-hour clock
			// could not show 15 or more.
			int hour = Integer.parseInt(text(sent, R.id.listMsgRightTime).substring(11, 13));
			assertTrue("24-hour time: " + hour, hour >= 15);

			// Her first tab's top text is not asserted, so the inbox is only left to settle.
			inbox = openInbox(login("lili@pinke.cn", "654321"), null);
			tab(inbox, R.id.inboxTab2Bg, "明天见");
			assertEquals("来自：小明", text(row(list(inbox, R.id.inboxList), 0), R.id.listInboxName));
			clickRow(inbox, 0);
			SendMsgActivity chat2 = next(inbox);
			ListView l2 = list(chat2, R.id.sendMsgList);
			waitFor(() -> l2.getCount() == 16);
			assertEquals("明天见", text(row(l2, 15), R.id.listMsgLeftText));
			type(chat2, R.id.sendMsgSendInput, "不见不散");
			click(chat2, R.id.sendMsgSendBtnGroup);
			// Her reply adds a 17th row.
			waitFor(() -> l2.getCount() == 17);

			inbox = openInbox(loginXiaoming(), NEWEST_NOTICE);
			tab(inbox, R.id.inboxTab2Bg, "不见不散");
		} finally {
			// The default zone is restored even if an assertion fails, so later tests run in the
			// usual zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aRefusedSendShowsTheServersNotice() {
		InboxActivity inbox = openInbox(loginXiaoming(), NEWEST_NOTICE);
		tab(inbox, R.id.inboxTab2Bg, "到了给你打电话");
		server.db.table("user").remove(server.db.find("user", "uid", "2"));	// 莉莉 leaves meanwhile
		clickRow(inbox, 0);
		SendMsgActivity chat = next(inbox);
		// Opening the conversation already reports the missing user.
		waitFor(() -> "用户不存在".equals(lastToast()));
		type(chat, R.id.sendMsgSendInput, "你好");
		click(chat, R.id.sendMsgSendBtnGroup);
		waitFor(() -> "无法发送给该用户".equals(lastToast()));
		// A refused send adds no row and leaves the typed text in the input.
		assertEquals(0, list(chat, R.id.sendMsgList).getCount());
		assertEquals("你好", text(chat.getWindow().getDecorView(), R.id.sendMsgSendInput));
	}
}
