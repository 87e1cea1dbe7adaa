/*
 * Drives the brand and store screens through the real UI. Each test logs in and walks the
 * province, city, area and business-district lists to reach a store list, then checks the store
 * grid with its drop-down filters, search and paging, first-run store picking, a store's detail,
 * its fans and its sibling stores. The layout-based lists are read from their child views. The
 * ListView grid is read by having its adapter draw each row, and each row holds two stores. The
 * helper after registers a DataSetObserver before acting, so a test waits for the grid's next
 * redraw instead of sleeping. Expected names and counts come from the data seeded into the test
 * server.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Districts, the store list and its filters, first-run picks, a store, its fans and branches. */
public class BrandsTest extends PinkeTestBase {
	/**
	 * The first of the two groups on the city list; walk looks for a name here first and falls
	 * back to the second group.
	 */
	private static final int G1 = R.id.citylistGroup1List;

	/** The names in a LinearLayout of rows, once it has any. */
	private static List<String> rows(Activity a, int listId) {
		// The wait means callers never read a layout that has not been filled yet.
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		waitFor(() -> list.getChildCount() > 0);
		List<String> names = new ArrayList<>();
		// A row is either a city row or a branch-store row, so text tries both name ids.
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(text(list.getChildAt(i), R.id.listCityName, R.id.listBrandStoreName));
		return names;
	}

	/**
	 * Returns the text of the first id that exists in row, or null when none does.
	 */
	private static String text(View row, int... ids) {
		for (int id : ids)
			if (row.findViewById(id) != null)
				return ((TextView) row.findViewById(id)).getText().toString();
		return null;
	}

	/** Clicks the row named name and returns the screen it opens. */
	private static <T extends Activity> T pick(Activity a, int listId, String name) {
		ViewGroup list = (ViewGroup) a.findViewById(listId);
		// indexOf gives -1 for a missing name, and the assertion then fails with that name as its
		// message.
		int i = rows(a, listId).indexOf(name);
		assertTrue(name, i >= 0);
		// Child i matches entry i of rows because rows reads the children in order.
		click(list.getChildAt(i));
		return next(a);
	}

	private static void click(View v) {
		assertTrue(v.performClick());
	}

	/** Row pos of a ListView as its adapter draws it. */
	private static View cell(Activity a, int listId, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		// A null convertView makes the adapter build a fresh row, so any position can be read even
		// if it is not laid out. A click on that row reaches the adapter's listeners, not a view
		// attached to the list.
		return list.getAdapter().getView(pos, null, list);
	}

	private static int listId(Activity a) {
		// The first-run pick screen and the store list draw the same kind of grid under different
		// list ids.
		return a instanceof GroupListActivity ? R.id.groupListList : R.id.groupTopListList;
	}

	/** The store names the grid shows. */
	private static List<String> stores(Activity a) {
		List<String> names = new ArrayList<>();
		// Each adapter row holds up to two stores. A name counts only when the row's
		// listGroupGroup and that slot are both visible, so a half-filled row gives one name and a
		// row with its group hidden gives none.
		for (int i = 0; i < ((ListView) a.findViewById(listId(a))).getAdapter().getCount(); i++) {
			View row = cell(a, listId(a), i);
			for (int id : new int[] { R.id.listGroupName1, R.id.listGroupName2 })
				if (row.findViewById(R.id.listGroupGroup).getVisibility() == View.VISIBLE
						&& row.findViewById(id).getVisibility() == View.VISIBLE)
					names.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return names;
	}

	/** Does action, waits for the store grid to be redrawn and returns what it shows. */
	private static List<String> after(Activity a, Runnable action) {
		Adapter adapter = ((ListView) a.findViewById(listId(a))).getAdapter();
		// A one-element array lets the anonymous observer count changes, because a captured local
		// must be effectively final.
		int[] changes = { 0 };
		DataSetObserver o = new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		};
		// The observer is registered before the action, so a change that the action fires at once
		// is still counted. With an empty action, the call waits for the first load.
		adapter.registerDataSetObserver(o);
		action.run();
		waitFor(() -> changes[0] > 0);
		// Unregistering keeps the next call to after from sharing this count.
		adapter.unregisterDataSetObserver(o);
		return stores(a);
	}

	/** Picks entry index of drop-down dropId of the store list. */
	private static void drop(GroupListActivity g, int dropId, int index) {
		click(g, dropId);
		// The drop-down opens as a popup window outside the activity's views, so its list is
		// reached through the latest popup the application shadow recorded.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupDropListList);
		MallTest.clickRow(list, index);
	}

	/** Picks the named rows in turn (province, city, area, business district); returns the screens, provinces first. */
	private static Activity[] walk(Activity provinces, String... names) {
		// chain has one more slot than names. chain[0] is the province screen and chain[i + 1] is
		// the screen that names[i] opens, so four names give five screens with the store list at
		// index 4.
		Activity[] chain = new Activity[names.length + 1];
		chain[0] = provinces;
		for (int i = 0; i < names.length; i++) {
			// On the district screen the rows sit in cityDistrictList. Elsewhere the name is
			// looked for in the first group and otherwise taken from the second, so 北京市 (first
			// group) and 广东省 (second group) both work.
			int id = chain[i] instanceof CityListDistrictActivity ? R.id.cityDistrictList
					: rows(chain[i], G1).contains(names[i]) ? G1 : R.id.citylistGroup2List;
			chain[i + 1] = pick(chain[i], id, names[i]);
		}
		return chain;
	}

	/** Opens 品牌商圈 from home and walks 北京市 to area and its business district: the store list there. */
	private static GroupListActivity storeList(PinKeActivity home, String area, String district) {
		click(home, R.id.mainIcon3);
		// 北京市 is picked twice because a municipality appears as both province and city.
		return (GroupListActivity) walk(next(home), "北京市", "北京市", area, district)[4];
	}

	/** Taps store name in the store list and returns its detail once loaded. */
	private static BrandDetailActivity detail(GroupListActivity g, String name) {
		// Stores are counted across rows two at a time, so store i is in adapter row i / 2. It is
		// the left slot (BG1) when i is even and the right slot (BG2) when it is odd. For example,
		// i = 5 gives row 2, BG2.
		waitFor(() -> stores(g).contains(name));
		int i = stores(g).indexOf(name);
		click(cell(g, R.id.groupListList, i / 2).findViewById(i % 2 == 0 ? R.id.listGroupBG1 : R.id.listGroupBG2));
		BrandDetailActivity d = next(g);
		// A non-empty address shows that the detail's data has arrived.
		waitFor(() -> ((TextView) d.findViewById(R.id.brandDetailPhotoAddr)).length() > 0);
		return d;
	}

	@Test
	public void aMunicipalityAndAProvinceBothReachTheirDistricts() {
		PinKeActivity home = loginXiaoming();
		click(home, R.id.mainIcon3);
		CityListActivity provinces = next(home);
		// Municipalities fill the first group and provinces the second.
		assertEquals(List.of("北京市", "天津市", "上海市", "重庆市"), rows(provinces, G1));
		assertEquals(List.of("广东省", "浙江省"), rows(provinces, R.id.citylistGroup2List));

		Activity[] bj = walk(provinces, "北京市", "北京市", "朝阳区", "国贸");
		assertEquals(List.of("全部商圈", "三里屯", "国贸"), rows(bj[3], R.id.cityDistrictList));
		Intent list = bj[4].getIntent();
		assertEquals(GroupListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("110105", list.getStringExtra("areaId"));
		assertEquals("5", list.getStringExtra("did"));
		assertEquals("国贸", list.getStringExtra("dname"));

		// For a province, the city row is a real choice, so the second name differs from the
		// first.
		Activity[] gd = walk(provinces, "广东省", "广州市", "天河区", "全部商圈");
		assertEquals(List.of("广州市", "深圳市"), rows(gd[1], G1));
		assertEquals(List.of("全部商圈", "天河城"), rows(gd[3], R.id.cityDistrictList));
		list = gd[4].getIntent();
		// Choosing 全部商圈 sends did "0" and the area's name as dname instead of a district name.
		assertEquals("0", list.getStringExtra("did"));
		assertEquals("天河区", list.getStringExtra("dname"));
	}

	@Test
	public void theStoreListFiltersByDistrictCategoryAndSearchAndPages() {
		PinKeActivity home = loginXiaoming();
		GroupListActivity g = storeList(home, "朝阳区", "全部商圈");
		assertEquals("朝阳区", text(g, R.id.groupListDrop1Text));
		// An empty action just waits for the first page, which holds 18 stores.
		assertEquals(18, after(g, () -> {}).size());
		// The last adapter row is the "more" row, so its position is the count minus one.
		int more = ((ListView) g.findViewById(R.id.groupListList)).getAdapter().getCount() - 1;
		List<String> all = after(g, () -> click(cell(g, R.id.groupListList, more).findViewById(R.id.listGroupMoreGroup)));
		// The second page is appended after the first 18 stores rather than replacing them.
		assertEquals(20, all.size());
		assertEquals(List.of("星巴克三里屯店", "优衣库三里屯店"), all.subList(18, 20));

		// Drop-down entries are picked by index, and the label check that follows shows that index
		// 2 of the district drop-down is 国贸.
		assertEquals(9, after(g, () -> drop(g, R.id.groupListDrop1, 2)).size());
		assertEquals("国贸", text(g, R.id.groupListDrop1Text));
		assertEquals(List.of("肯德基国贸店", "咖世家国贸店", "星巴克国贸店"), after(g, () -> drop(g, R.id.groupListDrop2, 2)));
		assertEquals("餐饮", text(g, R.id.groupListDrop2Text));
		assertEquals(List.of("星巴克国贸店"), after(g, () -> search(g, "星巴克")));

		click(cell(g, R.id.groupListList, 0).findViewById(R.id.listGroupBG1));
		// getNextStartedActivity only reads the queued intent, so the detail is never built here.
		assertEquals("40", shadowOf(g).getNextStartedActivity().getStringExtra("bid"));

		// a search tapped as page 1 shows, before the category names come back, still replaces the rows
		GroupListActivity fresh = storeList(home, "朝阳区", "全部商圈");
		// Counts the grid's changes. The first change triggers the search, placed at the front of
		// the main queue, and the second change is the search's reply.
		int[] changes = { 0 };
		((ListView) fresh.findViewById(R.id.groupListList)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				if (changes[0]++ == 0) // the category request goes out right after this page
					new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> search(fresh, "星巴克"));
			}
		});
		waitFor(() -> changes[0] == 2);
		// Only stores that match the search remain, so the search replaced the first page's rows
		// instead of being overwritten.
		assertEquals(List.of("星巴克臻选三里屯店", "星巴克国贸店", "星巴克三里屯店"), stores(fresh));
	}

	private static void search(GroupListActivity g, String k) {
		type(g, R.id.groupListSearchEdit, k);
		click(g, R.id.groupListSearchIcon);
	}

	@Test
	public void firstRunFollowsTheTickedStoresAndClosesBackHome() {
		// A new account starts on the province screen, and the walk ends on the first-run pick
		// screen at chain[4].
		PinKeActivity home = register("new@pinke.cn", "abc");
		Activity[] chain = walk(next(home), "北京市", "北京市", "朝阳区", "国贸");
		GroupTopListActivity top = (GroupTopListActivity) chain[4];
		List<String> picks = after(top, () -> {});
		assertEquals(9, picks.size());
		assertEquals(List.of("星巴克国贸店", "优衣库国贸店", "无印良品国贸店"), picks.subList(0, 3)); // recommended first
		View row = cell(top, R.id.groupTopListList, 0);
		// Row 0 holds picks 0 and 1. Sel1 ticks the first store, Sel2 ticks and then unticks the
		// second, and tapping the second's body (BG2) leaves it followed, as the detail checks
		// below expect.
		click(row.findViewById(R.id.listGroupSel1));
		click(row.findViewById(R.id.listGroupSel2));
		click(row.findViewById(R.id.listGroupSel2)); // ticked off again
		click(row.findViewById(R.id.listGroupBG2));
		click(top, R.id.groupTopListStartGroup);
		waitFor(top::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());

		// Results are handed back in reverse, each screen to the one that opened it, with the
		// province screen reporting to home. Home must still be open afterwards.
		for (int i = chain.length - 1; i >= 0; i--)
			returnResult(i > 0 ? chain[i - 1] : home, chain[i]);
		assertFalse(home.isFinishing());

		GroupListActivity g = storeList(home, "朝阳区", "国贸");
		assertEquals("退出品牌", text(detail(g, "星巴克国贸店"), R.id.brandDetailPhotoGroupBtnText));
		assertEquals("退出品牌", text(detail(g, "优衣库国贸店"), R.id.brandDetailPhotoGroupBtnText));
		assertEquals("加入品牌", text(detail(g, "无印良品国贸店"), R.id.brandDetailPhotoGroupBtnText));
	}

	@Test
	public void followAndUnfollowChangeTheFansCountAndList() {
		PinKeActivity home = loginXiaoming();
		// The store list is kept so the detail can be reopened to read the fans count fresh.
		GroupListActivity sanlitun = storeList(home, "朝阳区", "三里屯");
		BrandDetailActivity d = detail(sanlitun, "优衣库三里屯店");
		assertEquals("三里屯路19号", text(d, R.id.brandDetailPhotoAddr));
		assertEquals("010-65000002", text(d, R.id.brandDetailPhotoPhone));
		assertEquals("优衣库北京三里屯店。", text(d, R.id.brandDetailIntro));
		// a seeded user (uid 20) already follows it
		assertEquals("1", text(d, R.id.brandDetailBlogInfoFansNum));
		assertEquals("加入品牌", text(d, R.id.brandDetailPhotoGroupBtnText));

		// The button text flips once the follow request is answered. Reopening the detail then
		// shows the count going from 1 to 2.
		click(d, R.id.brandDetailPhotoGroupBtnGroup);
		waitFor(() -> text(d, R.id.brandDetailPhotoGroupBtnText).equals("退出品牌"));
		BrandDetailActivity again = detail(sanlitun, "优衣库三里屯店");
		assertEquals("2", text(again, R.id.brandDetailBlogInfoFansNum));
		click(again, R.id.brandDetailBlogInfoFansGroup);
		BrandFansActivity fans = next(again);
		waitFor(() -> ((ListView) fans.findViewById(R.id.brandFansList)).getAdapter().getCount() == 2);
		// The new follower is listed after the seeded one.
		assertEquals("小明", text(cell(fans, R.id.brandFansList, 1), R.id.listFriendName));
		click(again, R.id.brandDetailPhotoGroupBtnGroup);
		waitFor(() -> text(again, R.id.brandDetailPhotoGroupBtnText).equals("加入品牌"));
		assertEquals("1", text(detail(sanlitun, "优衣库三里屯店"), R.id.brandDetailBlogInfoFansNum));

		BrandDetailActivity uniqlo = detail(storeList(home, "东城区", "王府井"), "优衣库王府井店");
		assertEquals("2", text(uniqlo, R.id.brandDetailBlogInfoDynamicNum));
		assertEquals("1", text(uniqlo, R.id.brandDetailBlogInfoTopicNum));
		// The dynamic group opens the brand's posts with isBrandBlog 1 and the topic group opens
		// them with 2, both with userid "11".
		int[] groups = { R.id.brandDetailBlogInfoDynamicGroup, R.id.brandDetailBlogInfoTopicGroup };
		for (int i = 0; i < 2; i++) {
			click(uniqlo, groups[i]);
			Intent blog = shadowOf(uniqlo).getNextStartedActivity();
			assertEquals(UserBlogListActivity.class.getName(), blog.getComponent().getClassName());
			assertEquals(i + 1, blog.getIntExtra("isBrandBlog", 0));
			assertEquals("11", blog.getStringExtra("userid"));
		}
	}

	@Test
	public void aBrandsFansAreListedAndOpen() {
		BrandDetailActivity d = detail(storeList(loginXiaoming(), "东城区", "王府井"), "优衣库王府井店");
		click(d, R.id.brandDetailBlogInfoFansGroup);
		BrandFansActivity fans = next(d);
		assertEquals("优衣库王府井店", text(fans, R.id.brandFansPhotoName));
		ListView list = (ListView) fans.findViewById(R.id.brandFansList);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("小明", text(cell(fans, R.id.brandFansList, 0), R.id.listFriendName));
		assertEquals("阿强", text(cell(fans, R.id.brandFansList, 1), R.id.listFriendName));
		// The click is on position 1 (阿强), which opens the friend screen with fuid "3".
		list.performItemClick(null, 1, 1);
		Intent friend = shadowOf(fans).getNextStartedActivity();
		assertEquals(FriendDataActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("3", friend.getStringExtra("fuid"));
	}

	@Test
	public void aSiblingStoreOpensInTheDetail() {
		BrandDetailActivity d = detail(storeList(loginXiaoming(), "东城区", "王府井"), "优衣库王府井店");
		click(d, R.id.brandDetailPhotoBG);
		BrandStoreListActivity stores = next(d);
		assertEquals("王府井大街88号", text(stores, R.id.brandStoreListPhotoAddr));
		assertEquals(List.of("优衣库三里屯店", "优衣库国贸店", "优衣库东单店"), rows(stores, R.id.brandStoreListListGroup));
		// All three sibling stores fit on one page, so the "more" group stays hidden.
		assertEquals(View.GONE, stores.findViewById(R.id.brandStoreListMoreGroup).getVisibility());
		View row = ((ViewGroup) stores.findViewById(R.id.brandStoreListListGroup)).getChildAt(1);
		click(row.findViewById(R.id.listBrandStoreGroup));
		// Picking a sibling closes the list with RESULT_FIRST_USER. Handing that result back makes
		// the detail reload with the chosen store's address and phone.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(stores).getResultCode());
		returnResult(d, stores);
		waitFor(() -> text(d, R.id.brandDetailPhotoAddr).equals("建国门外大街1号"));
		assertEquals("010-65000006", text(d, R.id.brandDetailPhotoPhone));
	}
}
