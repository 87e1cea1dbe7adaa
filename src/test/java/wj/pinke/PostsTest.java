/*
 * Exercises the square, post details, store pages and emoticon parsing through the base helpers.
 * square logs in as uid 1 and opens the first page; detail, ownerList and send build on it. Each
 * waits on the next started activity or on network replies before returning, so callers get
 * screens whose data has landed. row reads laid-out children of the current screen, while
 * MallTest.clickRow and adapter views reach rows by position. Where the screen is not enough,
 * server state is read back through server.db.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The square, a post with its comments, joining an activity, an owner's posts; emoticons. */
public class PostsTest extends PinkeTestBase {
	/** Home's icon 1, once the first page is in. */
	static PinkeBlogActivity square() {
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainIcon1);
		PinkeBlogActivity square = next(home);
		ListView list = square.findViewById(R.id.pinkeBlogList);
		// Waits for the first page to arrive over the network before handing the square back.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return square;
	}

	/** The row shown at position pos (the list's first screen). */
	static View row(ListView list, int pos) {
		// getChildAt counts from the first visible row, so pos is shifted by
		// getFirstVisiblePosition; the wait covers a layout that has not yet produced that child.
		waitFor(() -> list.getChildCount() > pos - list.getFirstVisiblePosition());
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Opens the detail of the post at row pos of the square. */
	static BlogDetailActivity detail(PinkeBlogActivity square, int pos) {
		ListView list = square.findViewById(R.id.pinkeBlogList);
		// The list may still be filling, so the wait holds off the click until row pos exists.
		waitFor(() -> list.getAdapter().getCount() > pos);
		MallTest.clickRow(list, pos);
		return next(square);
	}

	/** The list that counter (微博 or 活动) opens on the page of the store whose post is row pos of the square. */
	static UserBlogListActivity ownerList(PinkeBlogActivity square, int pos, int counter) {
		BlogDetailActivity post = detail(square, pos);
		// Tapping the author photo of a store's post opens the store page. The address text
		// filling in marks the store data as loaded, and only then is the counter clicked.
		click(post, R.id.blogDetailPhotoGroup);
		BrandDetailActivity store = next(post);
		waitFor(() -> text(store, R.id.brandDetailPhotoAddr).length() > 0);
		click(store, counter);
		return next(store);
	}

	/** Sends text from the send screen that from opens next, and hands its result back to from. */
	static void send(Activity from, String text) {
		// Callers must already have clicked the button that starts the send screen; next picks up
		// that pending intent.
		SendBlogActivity send = next(from);
		type(send, R.id.sendblogSendInput, text);
		click(send, R.id.sendblogTopRBtnGroup);
		// The send screen finishes once the server accepts the text. Handing its result to from is
		// what makes from refresh in the tests.
		waitFor(send::isFinishing);
		returnResult(from, send);
	}

	@Test
	public void theSquarePagesSeededPostsWithTheirPictures() {
		PinkeBlogActivity square = square();
		ListView list = square.findViewById(R.id.pinkeBlogList);
		assertEquals(16, list.getAdapter().getCount()); // 15 posts and "more"
		View first = row(list, 0);
		assertEquals("莉莉", text(first, R.id.listBlogContentName));
		assertEquals("16", text(first, R.id.listBlogCommentText));
		assertEquals(square.getString(R.string.blog_comefrome1_1), text(first, R.id.listBlogInfoText));
		ImageView pic = first.findViewById(R.id.listBlogContentImage);
		// The picture loads asynchronously; a non-null drawable shows that the seeded image was
		// fetched and set.
		waitFor(() -> pic.getDrawable() != null);

		list.getAdapter().getView(15, null, list).findViewById(R.id.listBlogMoreGroup).performClick();
		waitFor(() -> list.getAdapter().getCount() == 20); // the last 5, no "more"
		// Newest first, so the post with wbid 1 ends the list.
		assertEquals("1", ((LVBlogListAdapter.ListItem) list.getAdapter().getItem(19)).wbid);

		// a post written in 我的微博, then a forward from the square: the refresh tops both, newest first
		click(square, R.id.pinkeBlogTopRBtnGroup);
		UserBlogListActivity mine = next(square);
		// My posts list's top-right button opens a new post. Its top-left button returns to the
		// square, where row 0's forward button opens a second send screen.
		click(mine, R.id.userBlogTopRBtnGroup);
		send(mine, "第一条");
		click(mine, R.id.userBlogTopLBtnGroup);
		row(list, 0).findViewById(R.id.listBlogForwardGroup).performClick();
		send(square, "第二条");
		// The 20 loaded posts plus the two new ones. The forward is checked by prefix only,
		// because its content need not equal the typed text alone.
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertTrue(text(row(list, 0), R.id.listBlogContentText).startsWith("第二条"));
		assertEquals("第一条", text(row(list, 1), R.id.listBlogContentText));
	}

	@Test
	public void aPostShowsItsAuthorAndItsCommentsPageByPage() {
		PinkeBlogActivity square = square();
		BlogDetailActivity detail = detail(square, 0);
		assertEquals("莉莉", text(detail.getWindow().getDecorView(), R.id.blogDetailPhoto1Nickname));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.blogDetailContentText).startsWith("三里屯新开的甜品店"));

		LinearLayout comments = detail.findViewById(R.id.blogDetailListGroup);
		// 15 comments make the first page. More adds the one remaining comment and then hides,
		// since there is no further page.
		waitFor(() -> comments.getChildCount() == 15);
		assertEquals("小明", text(comments.getChildAt(0), R.id.listCommentName));
		assertEquals("拍得真好看", text(comments.getChildAt(0), R.id.listCommentText));
		click(detail, R.id.blogDetailMoreGroup);
		waitFor(() -> comments.getChildCount() == 16);
		assertEquals("看起来好好吃", text(comments.getChildAt(15), R.id.listCommentText));
		assertEquals(View.GONE, detail.findViewById(R.id.blogDetailMoreGroup).getVisibility());
		// a comment written here: on top after the refresh, no dead "more", and counted on the square
		click(detail, R.id.blogDetailSubmitCommentGroup);
		// The comment's result, handed back to the detail, refreshes the list to 17 with the new
		// comment on top, and more stays hidden.
		send(detail, "我也想去");
		waitFor(() -> comments.getChildCount() == 17);
		assertEquals("我也想去", text(comments.getChildAt(0), R.id.listCommentText));
		assertEquals(View.GONE, detail.findViewById(R.id.blogDetailMoreGroup).getVisibility());

		click(detail, R.id.blogDetailPhotoGroup);
		// The author's intent is inspected rather than started: it targets FriendDataActivity with
		// fuid 2, the post author's uid.
		Intent author = shadowOf(detail).getNextStartedActivity();
		assertEquals(FriendDataActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("2", author.getStringExtra("fuid"));
		click(detail, R.id.blogDetailTopLBtnGroup);
		// Leaving the detail and handing its result to the square raises row 0's comment count
		// from 16 to 17.
		returnResult(square, detail);
		ListView list = square.findViewById(R.id.pinkeBlogList);
		waitFor(() -> "17".equals(text(row(list, 0), R.id.listBlogCommentText)));
	}

	@Test
	public void joiningABrandActivityIssuesOneTicket() {
		UserBlogListActivity acts = ownerList(square(), 3, R.id.brandDetailBlogInfoTopicGroup); // 优衣库三里屯店
		ListView list = acts.findViewById(R.id.userBlogList);
		// newest first: this activity, then the store's ended one (mid 5)
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The activity row is clicked from its laid-out view, with 0 as both position and id.
		list.performItemClick(row(list, 0), 0, 0);
		BlogDetailActivity detail = next(acts);
		View root = detail.getWindow().getDecorView();
		assertEquals("三里屯店开业三周年", text(root, R.id.blogDetailPhoto2Topicname));
		assertEquals("结束时间：2099-03-31", text(root, R.id.blogDetailPhoto2End));

		click(detail, R.id.blogDetailSubmitJoinGroup);
		// The join popup follows a server reply, so the wait checks that the latest popup is
		// showing and holds the dialog title view, not some earlier popup.
		waitFor(() -> {
			PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return w != null && w.isShowing() && w.getContentView().findViewById(R.id.popupDialogTitle) != null;
		});
		assertEquals(detail.getString(R.string.brand_join_popup), popupText(R.id.popupDialogTitle));
		assertTrue(popupText(R.id.popupDialogTitle).contains("我的优惠券"));
		popupClick(R.id.popupDialogBtnOK);
		// Confirming starts the ticket mall. The server then holds an unused ticket for uid 1 and
		// activity mid 28 with an all-digit code.
		assertEquals(TicketMallActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> ticket = server.db.find("ticket", "uid", "1", "mid", "28");
		assertEquals("0", ticket.get("used"));
		assertTrue(ticket.get("code").matches("\\d+"));

		click(detail, R.id.blogDetailSubmitJoinGroup);
		// A second join brings the already-claimed toast, and the database still holds exactly one
		// ticket for that pair.
		waitFor(() -> "您已经领取过这个活动的优惠券了".equals(lastToast()));
		assertEquals(1, server.db.where("ticket", "uid", "1", "mid", "28").size());
	}

	@Test
	public void anOwnerABrandAndItsActivitiesListTheirPosts() {
		PinkeBlogActivity square = square();
		click(square, R.id.pinkeBlogTopRBtnGroup);
		UserBlogListActivity mine = next(square);
		ListView list = mine.findViewById(R.id.userBlogList);
		// The user's own list holds 4 posts; the header name and the newest row confirm whose list
		// it is.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("小明", text(mine.getWindow().getDecorView(), R.id.userBlogPhotoName));
		assertEquals("今天去优衣库买了件毛衣", text(row(list, 0), R.id.listBlogContentText));
		click(mine, R.id.userBlogTopRBtnGroup);
		Intent write = shadowOf(mine).getNextStartedActivity();
		// The write button is checked by its intent alone: the target class and a sendtype extra
		// of SEND_TYPE_NEW.
		assertEquals(SendBlogActivity.class.getName(), write.getComponent().getClassName());
		assertEquals(SendBlogActivity.SEND_TYPE_NEW, write.getIntExtra("sendtype", -1));

		// ownerList reuses the same square and opens row 10's store through its dynamic counter;
		// the brand title string tells this list apart from a user's.
		UserBlogListActivity brand = ownerList(square, 10, R.id.brandDetailBlogInfoDynamicGroup); // 优衣库王府井店
		ListView brandList = brand.findViewById(R.id.userBlogList);
		waitFor(() -> brandList.getAdapter().getCount() == 2);
		assertEquals(brand.getString(R.string.userblog_title_brand), text(brand.getWindow().getDecorView(), R.id.userBlogTopTitle));
		assertEquals("优衣库王府井店：会员日全场九折", text(row(brandList, 0), R.id.listBlogContentText));

		// Row 5's store has one activity. Its row shows the activity name in the name field and
		// the end date in the time field.
		UserBlogListActivity acts = ownerList(square, 5, R.id.brandDetailBlogInfoTopicGroup); // 屈臣氏天河城店
		ListView actList = acts.findViewById(R.id.userBlogList);
		waitFor(() -> actList.getAdapter().getCount() == 1);
		assertEquals("会员积分翻倍", text(row(actList, 0), R.id.listBlogContentName));
		assertEquals("2099-06-30", text(row(actList, 0), R.id.listBlogContentTime));
	}

	@Test
	public void emoticonTagsShowAsTheirDrawables() {
		// The instance is not kept; it is built for its effect before the static calls below.
		new MainDataMan(RuntimeEnvironment.getApplication());
		String parsed = MainDataMan.ParseWebContent("好<img src=\"哈哈\"/>和<img src=\"话筒\"/>及<img src=\"无此\"/>");
		// Known emoticon names in img src become drawable resource ids, and an unknown name is
		// left as it was.
		assertEquals("好<img src=\"" + R.drawable.laugh + "\"/>和<img src=\"" + R.drawable.m_thumb + "\"/>及<img src=\"无此\"/>", parsed);
		Spanned shown = Html.fromHtml(parsed, MainDataMan.GetImageGetterFromAssets(), null);
		ImageSpan[] icons = shown.getSpans(0, shown.length(), ImageSpan.class);
		// All three img tags become ImageSpans, the unknown one included; the first is created
		// from the laugh resource, and the second is bounded 20 pixels wide.
		assertEquals(3, icons.length);
		assertEquals(R.drawable.laugh, shadowOf(icons[0].getDrawable()).getCreatedFromResId());
		assertNotNull(icons[1].getDrawable());
		assertEquals(20, icons[1].getDrawable().getBounds().width());
	}
}
