/*
 * Follows a path from my profile through a joined brand and its fans to another user's friend
 * list, then checks its paging. The list loads 15 friends plus a "more" row. Tapping that row
 * fetches the next page. The last friend is read at position 15 once the adapter reports no more
 * pages.
 */
package wj.pinke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static wj.pinke.MallTest.rowText;
import static wj.pinke.ProfileTest.openProfile;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** A user's friends, 15 a page. */
public class UserFriendsTest extends PinkeTestBase {
	@Test
	public void friendsListPagesAndOpensAFriend() {
		// my brands, 优衣库王府井店, its fans, 小红 (uid 20, who follows 16 people and 4 stores), her friends
		SelfCenterActivity sc = openProfile(loginXiaoming());
		click(sc, R.id.selfCenterBlogInfoLeftGroup);
		UserGroupListActivity ug = next(sc);
		ViewGroup joined = ug.findViewById(R.id.userGroupJoinedGallery);
		waitFor(() -> joined.getChildCount() > 0);
		joined.getChildAt(0).findViewById(R.id.listGroupJoinImage1).performClick();
		BrandDetailActivity brand = next(ug);
		waitFor(() -> text(brand, R.id.brandDetailPhotoAddr).length() > 0);
		click(brand, R.id.brandDetailBlogInfoFansGroup);
		BrandFansActivity fans = next(brand);
		ListView fanList = fans.findViewById(R.id.brandFansList);
		waitFor(() -> fanList.getAdapter().getCount() == 3);
		assertEquals("小红", rowText(fanList, 2, R.id.listFriendName));
		// No view is passed, so the position 2 alone picks 小红.
		fanList.performItemClick(null, 2, 2);
		FriendDataActivity xiaohong = next(fans);
		// The middle group of her info bar opens her friend list, titled for another user.
		click(xiaohong, R.id.friendDataBlogInfoMidGroup);
		UserFriendsActivity uf = next(xiaohong);
		assertEquals("TA的好友", ((TextView) uf.findViewById(R.id.userFriendsTopTitle)).getText().toString());
		ListView list = uf.findViewById(R.id.userFriendsList);
		waitFor(() -> list.getAdapter().getCount() == 16);	// 15 and the "more" row

		list.getAdapter().getView(15, null, list).findViewById(R.id.listFriendMoreGroup).performClick();
		// With 16 friends, the second page adds one and drops the "more" row, so the count stays
		// 16.
		waitFor(() -> list.getAdapter().getCount() == 16 && ((LVFriendListAdapter) list.getAdapter()).GetHasMore() == false);
		TextView last = list.getAdapter().getView(15, null, list).findViewById(R.id.listFriendName);
		assertEquals("静静", last.getText().toString());

		// Tapping the first friend starts the friend screen, passing that friend's uid as fuid.
		list.performItemClick(null, 0, 0);
		Intent friend = shadowOf(uf).getNextStartedActivity();
		assertEquals(FriendDataActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("1", friend.getStringExtra("fuid"));
	}
}
